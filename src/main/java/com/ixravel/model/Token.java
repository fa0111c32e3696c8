/*
 * Has no fields or methods; an instance holds no state at all.
 */
package com.ixravel.model;

public class Token {
}

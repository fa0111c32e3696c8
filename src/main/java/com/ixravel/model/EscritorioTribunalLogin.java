/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.ixravel.model;

public class EscritorioTribunalLogin {
}

/*
 * Mutable holder with public fields for a code, name, pin and salt.
 */
package com.ixravel.model;

public class Escritorio {
	public int cod;
	public String nome;
	public String pin;
	public String salt;
}

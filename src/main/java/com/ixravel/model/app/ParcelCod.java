/*
 * Pairs the device record with one int value named cod.
 */
package com.ixravel.model.app;

public class ParcelCod {
	public Device device;
	public int cod;
}

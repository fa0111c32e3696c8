/*
 * A Device together with the previous token string held in oldToken.
 */
package com.ixravel.model.app;

public class ParcelTokenUpdate {
	public Device device;
	public String oldToken;
}

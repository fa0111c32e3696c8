/*
 * A Device with a list of Integer values named listProcessoCod.
 */
package com.ixravel.model.app;

import java.util.ArrayList;

public class ParcelRequestProcList {
	public Device device;
	public ArrayList<Integer> listProcessoCod;
}

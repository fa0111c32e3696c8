/*
 * A Device with a Processo list; JsonUtil declares its Gson type.
 */
package com.ixravel.model.app;

import com.ixravel.model.Processo;

import java.util.ArrayList;

public class ParcelProcList {
	public Device device;
	public ArrayList<Processo> listProcesso;
}

package com.ixravel.model.app;

/**
 * A new process number, without formatting, for the device that registers it.
 */
public class ParcelRequestProc {
	public Device device;
	public String numeroProcesso;

	public ParcelRequestProc(String numeroProcesso) {
		this.numeroProcesso = numeroProcesso;
	}
}

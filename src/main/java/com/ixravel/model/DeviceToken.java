/*
 * Mutable holder with public fields describing one registered device: ids, device and user
 * details, operating system, app version and token.
 */
package com.ixravel.model;

public class DeviceToken {
	public int cod;
	public int codEscritorio;
	public String deviceUID;
	public String deviceName;
	public String email;
	public String nome;
	public String os;
	public String appVersion;
	public String token;
	public String whatsapp;
}

package com.ixravel.model.app;

/**
 * The device record that goes with every request to the office's server.
 */
public class Device {
	public String officePin;
	public String otok;
	public String uID;
	public String fcmToken;
	public String appVersion;
	public String os;
	public String deviceName;
	public String nome;
	public String email;
	public String whatsapp;
}

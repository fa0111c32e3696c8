/*
 * The device record plus a person's name, email, whatsapp and pwd text.
 */
package com.ixravel.model.app;

public class ParcelEntradaOffice {
	public Device device;
	public String nomePessoa;
	public String emailPessoa;
	public String whatsappPessoa;
	public String pwd;
}

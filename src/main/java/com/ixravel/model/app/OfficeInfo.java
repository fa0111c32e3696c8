package com.ixravel.model.app;

/**
 * The office's settings as the server sends them: identity, theme colours, contact channels and
 * the checksums of its images. Unset fields stay null.
 */
public class OfficeInfo {
	public String pin;
	public String officeTitle;
	public String processoTeste;
	public String colorTema1;
	public String colorTema2;
	public String colorFundo1;
	public String colorFundo2;
	public String colorBotao1;
	public String colorBotao2;
	public String colorTextoBotao;
	public String colorTexto;
	public String backgroundChk;
	public String logoChk;
	public String bannerChk;
	public String whatsapp;
	public String email;
	public String facebook;
	public String twitter;
	public String instagram;
	public String youtube;
	public String linkedin;
	public String website;
	public String location;

	@Override
	public String toString() {
		return "OfficeInfo pin: '" + pin + "' title: '" + officeTitle + "'";
	}
}

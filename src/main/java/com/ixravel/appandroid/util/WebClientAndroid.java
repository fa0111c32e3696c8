package com.ixravel.appandroid.util;

import android.util.Log;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.net.AbstractWebClient;

/**
 * Posts JSON to the office's app server with the platform's own TLS settings.
 */
public class WebClientAndroid extends AbstractWebClient {

	public String post(String endpoint, String json) {
		return doHttp(SERVER_ADDRESS_APP + endpoint, json, true);
	}

	@Override
	public SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException {
		return SSLContext.getDefault().getSocketFactory();
	}

	/**
	 * The device record in each body identifies the caller, so no Authorization header is sent.
	 */
	@Override
	public String getAuth() {
		return null;
	}

	@Override
	public void infoLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void errorLog(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void error(Exception e, String msg) {
		UtilAndroid.handleError(e, msg);
	}

	@Override
	public void warningLog(String tag, String msg) {
		Log.w(tag, msg);
	}
}

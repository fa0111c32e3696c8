/*
 * Builds the Device record that identifies this install and its user. It combines the office pin
 * and token from string resources, the FCM token, the app version, ANDROID_ID, the OS level and
 * the device model. The user's name, email and WhatsApp number are read from default shared
 * preferences, where saveNomeEmailWhatsapp stores them. Failures are replaced by marker strings
 * instead of being thrown.
 */
package com.ixravel.appandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ixravel.appandroid.R;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;
import com.ixravel.model.app.Device;

import com.jaredrummler.android.device.DeviceName;

public class DeviceUtil {
	/**
	 * These keys are shared by the getters and saveNomeEmailWhatsapp; each getter returns "" until
	 * a value is saved.
	 */
	private static final String PREF_WHATSAPP_PESSOA = "PREFWHATSAPPPESSOA";
	private static final String PREF_EMAIL_PESSOA = "PREFEMAILPESSOA";
	private static final String PREF_NOME_PESSOA = "PREFNOMEPESSOA";

	public static Device getDevice(Context context) {
		Device device = new Device();
		
		device.officePin = context.getString(R.string.office_pin);
		device.fcmToken = MyFirebaseMessagingService.getFcmToken(context);
		device.appVersion = getVersion(context);
		device.uID = getDeviceUniqueID(context);
		device.otok=context.getString(R.string.office_otok);
		// Combines the API level and release name; for example, level 29 with release "10" gives
		// "29 (10)".
		device.os="" + Build.VERSION.SDK_INT+ " (" + Build.VERSION.RELEASE+ ")";
		device.email=getEmailPessoa(context);
		device.nome=getNomePessoa(context);
		device.whatsapp=getWhatsappPessoa(context);
		// DeviceName is initialised with the application context; any failure there gives
		// "DESCONHECIDO" instead of failing the whole record.
		try {
			DeviceName.init(context.getApplicationContext());
			device.deviceName=DeviceName.getDeviceName();
		} catch(Exception e){
			device.deviceName="DESCONHECIDO";
		}
		return device;
	}

	/**
	 * Reads Settings.Secure.ANDROID_ID, returning "ERROR" after reporting any exception.
	 */
	private static String getDeviceUniqueID(Context context){
		String device_unique_id="";
	    try{
	    	device_unique_id= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			UtilAndroid.handleError(e, "DeviceUtil.getDeviceUniqueID");
			device_unique_id= "ERROR";
		}
		return device_unique_id;
	}

	private static String getIMEI(Context context) {
		return null;
	}

	public static String getEmailPessoa(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getString(PREF_EMAIL_PESSOA, "");
	}

	public static String getNomePessoa(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getString(PREF_NOME_PESSOA, "");
	}

	/**
	 * Returns the package versionName, or "ERROR NNFE" or "ERROR" after reporting the failure.
	 */
	private static String getVersion(Context context){
		String version;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    version=pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			UtilAndroid.handleError(e, "DeviceUtil.getVersion NameNotFoundException - ERROR NNFE");
			version="ERROR NNFE";
		} catch (Exception e) {
			UtilAndroid.handleError(e, "DeviceUtil.getVersion Exception");
			version="ERROR";
		}
		return version;
	}
	
    /**
     * Cuts the version at its first hyphen: "2.4.1-prod" gives "2.4.1". A version without a
     * hyphen, including both error markers, makes substring throw on index -1, and the result is
     * "".
     */
    public static String getVersionSimple(Context context){
    	String simple;
    	try {
    		String version=getVersion(context);
    		simple=version.substring(0,version.indexOf("-"));
    	} catch (Exception e) {
    		e.printStackTrace();
    		simple="";
    	}
    	return simple;
    }

	public static String getWhatsappPessoa(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getString(PREF_WHATSAPP_PESSOA, "");
	}

	/**
	 * Writes all three values in one editor; commit() stores them synchronously before returning.
	 */
	public static void saveNomeEmailWhatsapp(Context context, String nome, String email, String whatsapp){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=sharedPref.edit();
		editor.putString(PREF_NOME_PESSOA, nome);
		editor.putString(PREF_EMAIL_PESSOA, email);
		editor.putString(PREF_WHATSAPP_PESSOA, whatsapp);
		editor.commit();
	}
}

/*
 * Registers and refreshes this device's token with the server. newToken posts the bare device from
 * DeviceUtil to /newtoken, and updateToken posts the device together with the previous token to
 * /updatetoken. Both return the checked reply, passing false to ResponseChecker.check where the
 * process requests pass true.
 */
package com.ixravel.appandroid.data;

import android.content.Context;

import com.ixravel.appandroid.util.DeviceUtil;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.WebClientAndroid;
import com.ixravel.model.app.ParcelTokenUpdate;

import jsonutil.JsonUtil;

public class DataManagerToken {
	private static final String TAG = "DataManagerToken";
	
	public static ResponseChecker newToken(Context context) {
		String json = JsonUtil.toJson(DeviceUtil.getDevice(context));
		
		WebClientAndroid webClient = new WebClientAndroid();
		String resp = webClient.post("/newtoken", json);
		
		return ResponseChecker.check(resp, false);
	}
	
	public static ResponseChecker updateToken(Context context, String oldToken) {
		ParcelTokenUpdate parcelTokenUpdateDeviceCloud = new ParcelTokenUpdate();
		parcelTokenUpdateDeviceCloud.device = DeviceUtil.getDevice(context);
		parcelTokenUpdateDeviceCloud.oldToken = oldToken;
		
		String json = JsonUtil.toJson(parcelTokenUpdateDeviceCloud);
		
		String resp = new WebClientAndroid().post("/updatetoken", json);
		
		return ResponseChecker.check(resp, false);
	}
	
}

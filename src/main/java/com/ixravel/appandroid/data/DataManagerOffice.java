/*
 * Holds the office information in one static field, fetched from the server with the device
 * description and falling back to the file cache in CacheOffice when the request fails.
 * getOfficeInfoOrCache performs the fetch-or-cache step and returns the field; getOI and
 * getOInullable only read it, the first substituting an empty OfficeInfo for null. sendUserdata
 * posts the user's contact details with the device and reports only whether the server accepted
 * them.
 */
package com.ixravel.appandroid.data;

import android.content.Context;
import android.util.Log;

import com.ixravel.appandroid.util.DeviceUtil;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.appandroid.util.WebClientAndroid;
import com.ixravel.model.app.OfficeInfo;
import com.ixravel.model.app.ParcelEntradaOffice;

import com.google.gson.Gson;

import jsonutil.JsonUtil;

public class DataManagerOffice {
    private static final String TAG = "DataManagerOffice";

    /**
     * Null until a load or tryLoadFromCache succeeds, and can become null again when the request
     * fails and the cache is empty.
     */
    private static OfficeInfo officeInfo;


    /**
     * The substitute is not stored, so while the field is null each call returns a fresh empty
     * object and changes to it are lost.
     */
    public static OfficeInfo getOI() {
        OfficeInfo current = officeInfo;
        if (current == null) {
            Log.e(TAG, " ERROR: getOI officeInfo NULL");
            current = new OfficeInfo();
        }
        return current;
    }

    public static OfficeInfo getOInullable() {
        if (officeInfo == null) {
            Log.w(TAG, " WARNING: getOInullable officeInfo NULL");
        }
        return officeInfo;
    }

    /**
     * Makes a server request on every call before returning the field.
     */
    public static OfficeInfo getOfficeInfoOrCache(Context ctx) {
        loadOfficeInfoOrCache(ctx);
        return officeInfo;
    }

    private static ResponseChecker loadOfficeInfo(Context ctx) {
        UtilAndroid.logDebug(TAG, "STARTING GETTING loadOfficeInfo");
        WebClientAndroid webClient = new WebClientAndroid();
        String json = JsonUtil.toJson(DeviceUtil.getDevice(ctx));
        String response = webClient.post("/getofficeinfo", json);
        ResponseChecker rc = ResponseChecker.check(response, true);

        if (rc.success) {
            Gson gson = new Gson();
            // A null parse result leaves the previous value in place.
            OfficeInfo fromServer = gson.fromJson(response, JsonUtil.OFFICE_INFO_TYPE);
            if (fromServer == null) {
                UtilAndroid.informUnexpectedStateToDev(null, "ERROR: officeInfo null");
                Log.e(TAG, "ERROR: officeInfo null");
            } else {
                DataManagerOffice.officeInfo = fromServer;
                UtilAndroid.logDebug(TAG, "DataManagerOffice-officeInfo: " + DataManagerOffice.officeInfo.toString());
            }
        } else {
            UtilAndroid.logDebug(TAG, "DataManagerOffice-loadOfficeInfo NOT success: " + rc.infoText);
        }
        return rc;
    }

    private static ResponseChecker loadOfficeInfoOrCache(Context ctx) {
        ResponseChecker rc = loadOfficeInfo(ctx);
        try {
            // A failed request overwrites the field with the cache, which may be null and discards
            // a previously loaded value; success with a null parse still saves the earlier value.
            if (rc.success && DataManagerOffice.officeInfo != null) {
                CacheOffice.saveCache(ctx, DataManagerOffice.officeInfo);
            } else {
                DataManagerOffice.officeInfo = CacheOffice.readCache(ctx);
            }
        } catch (Exception e) {
            UtilAndroid.handleError(e, "DataManagerOffice-.loadOfficeInfoOrCache");
        }
        return rc;
    }

    /**
     * Sends name, e-mail and WhatsApp number together with the device description and a fixed pwd
     * field; only the success flag is returned.
     */
    public static boolean sendUserdata(Context ctx, String nomePessoa, String emailPessoa, String whatsappPessoa) {
        UtilAndroid.logDebug(TAG, "STARTING sendUserdata");
        WebClientAndroid webClient = new WebClientAndroid();
        ParcelEntradaOffice parcelEntradaOffice = new ParcelEntradaOffice();
        parcelEntradaOffice.device = DeviceUtil.getDevice(ctx);
        parcelEntradaOffice.nomePessoa = nomePessoa;
        parcelEntradaOffice.emailPessoa = emailPessoa;
        parcelEntradaOffice.whatsappPessoa = whatsappPessoa;
        parcelEntradaOffice.pwd = "<PASSWORD>";
        String json = JsonUtil.toJson(parcelEntradaOffice);
        String response = webClient.post("/userdata", json);
        ResponseChecker rc = ResponseChecker.check(response,false);
        UtilAndroid.logDebug(TAG, "COMPLETED sendReadMessage success=" + rc.success);
        return rc.success;
    }

    /**
     * Reads the cache only when nothing is in memory, so a value already loaded from the server is
     * never replaced; errors are only logged.
     */
    public static void tryLoadFromCache(Context ctx) {
        if (DataManagerOffice.officeInfo == null) {
            try {
                DataManagerOffice.officeInfo = CacheOffice.readCache(ctx);
            } catch (Exception e) {
                UtilAndroid.logDebug(TAG, "ERROR: tryLoadFromCache: " + e.getMessage());
            }
        }
    }

}

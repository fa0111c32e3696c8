/*
 * Fetches office messages from the server, marks which are new by comparing with the file cache,
 * and keeps the result in the static messagesOffice list shared with CacheMessageOffice and
 * ActivityListMessageOffice. loadMessageOfficeListOrCache drives the flow: on success it flags new
 * messages, saves them to the cache (which reassigns messagesOffice to the same list) and sets the
 * activity's updated flag; on failure it falls back to the cached list. Read receipts are sent
 * separately by cod through sendReadMessage.
 */
package com.ixravel.appandroid.data;

import android.content.Context;
import android.util.Log;

import com.ixravel.appandroid.ActivityListMessageOffice;
import com.ixravel.appandroid.util.DeviceUtil;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.appandroid.util.WebClientAndroid;
import com.ixravel.model.MessageOffice;
import com.ixravel.model.app.ParcelCod;
import com.ixravel.model.app.ParcelMessageOfficeList;

import java.util.ArrayList;

import com.google.gson.Gson;

import jsonutil.JsonUtil;

public class DataManagerMsgOffice {
    private static final String TAG = "DataManagerMsgOffice";
    /**
     * Replaced as a whole by loadMessageOfficeList, CacheMessageOffice.saveCache and the cache
     * fallback, rather than edited in place.
     */
    public static ArrayList<MessageOffice> messagesOffice = new ArrayList<>();


    /**
     * Must run after the fresh server list is in messagesOffice but before it is saved, since it
     * compares with the previous cache. A message becomes new if its cod is absent from the cache
     * or its cached copy is still new; otherwise its flag is left as received. Example: server
     * cods 1, 2, 3 with cache holding 1 (read) and 2 (new) leaves 1 as received and marks 2 and 3
     * new.
     */
    private static void checkNovoMessageOffice(Context ctx) {
        try {
            ArrayList<MessageOffice> listCache = CacheMessageOffice.readCache(ctx);
            if (listCache == null || DataManagerMsgOffice.messagesOffice == null) {
                return;
            }

            for (int i = 0; i < DataManagerMsgOffice.messagesOffice.size(); i++) {
                MessageOffice mo = DataManagerMsgOffice.messagesOffice.get(i);
                boolean found = false;
                for (MessageOffice internoCache : listCache) {
                    // Messages are matched only by cod.
                    if (internoCache.cod != mo.cod) {
                        continue;
                    }
                    if (internoCache.isNovo()) {
                        mo.setNovo(true);
                    }
                    found = true;
                    break;
                }
                if (! found) {
                    mo.setNovo(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int getUnreadMessages(Context ctx) {
        int totalNovas = 0;
        for (int i = 0; i < messagesOffice.size(); i++) {
            if (messagesOffice.get(i).isNovo())
                totalNovas++;
        }
        UtilAndroid.logDebug(TAG, "getUnreadMessages: " + totalNovas);
        return totalNovas;
    }

    public static ResponseChecker loadMessageOfficeList(Context ctx) {
        UtilAndroid.logDebug(TAG, "STARTING GETTING MessageOffice List");
        WebClientAndroid webClient = new WebClientAndroid();
        String json = JsonUtil.toJson(DeviceUtil.getDevice(ctx));
        // The request body is the device description as JSON; the reply is checked before parsing.
        String response = webClient.post("/updatemsgs", json);
        ResponseChecker rc = ResponseChecker.check(response,true);

        if (rc.success) {
            Gson gson = new Gson();
            // On a parsed reply messagesOffice is replaced by a new list holding the server's
            // messages in order, so flags from the previous in-memory list are dropped.
            ParcelMessageOfficeList parcelMessageOfficeList = gson.fromJson(response,
                    JsonUtil.PARCEL_MESSAGE_OFFICE_LIST_TYPE);
            if (parcelMessageOfficeList == null) {
                UtilAndroid.informUnexpectedStateToDev(null, "ERROR: parcelMessageOfficeList null");
                Log.e(TAG, "ERROR: parcelMessageOfficeList null");
            } else {
                ArrayList<MessageOffice> fromServerMessageOfficeList = new ArrayList<>(parcelMessageOfficeList.listMessageOffice);
                DataManagerMsgOffice.messagesOffice = new ArrayList<>();
                for (MessageOffice interno: fromServerMessageOfficeList) {
                    DataManagerMsgOffice.messagesOffice.add(interno);
                }
                UtilAndroid.logDebug(TAG, "DataManagerMsgOffice-messagesOffice size: "
                        + DataManagerMsgOffice.messagesOffice.size());
            }
        }
        return rc;
    }

    /**
     * On failure the cached list, with the new flags saved last time, becomes the current list.
     */
    public static ResponseChecker loadMessageOfficeListOrCache(Context ctx) {
        ResponseChecker rc = loadMessageOfficeList(ctx);
        try {
            if (rc.success) {
                checkNovoMessageOffice(ctx);
                getUnreadMessages(ctx);
                // saveCache also assigns messagesOffice to this same list object.
                CacheMessageOffice.saveCache(ctx, DataManagerMsgOffice.messagesOffice);
                ActivityListMessageOffice.updated = true;
            } else {
                DataManagerMsgOffice.messagesOffice = CacheMessageOffice.readCache(ctx);
            }
            // The activity's list is only replaced when there is at least one message, so an empty
            // result keeps what it showed before.
            if (DataManagerMsgOffice.messagesOffice != null && DataManagerMsgOffice.messagesOffice.size() > 0) {
                ActivityListMessageOffice.listMessageOffice = DataManagerMsgOffice.messagesOffice;
            }
        } catch (Exception e) {
            UtilAndroid.handleError(e, "DataManagerMsgOffice-.loadMessageOfficeListOrCache");
        }
        return rc;
    }


    /**
     * Posts the device and message cod; only the success flag is returned and the local new flags
     * are not changed here.
     */
    public static boolean sendReadMessage(Context ctx, int codMessageOffice) {
        UtilAndroid.logDebug(TAG, "STARTING sendReadMessage");
        WebClientAndroid webClient = new WebClientAndroid();
        ParcelCod parcelCod = new ParcelCod();
        parcelCod.device = DeviceUtil.getDevice(ctx);
        parcelCod.cod = codMessageOffice;
        String json = JsonUtil.toJson(parcelCod);
        String response = webClient.post("/readmsg", json);
        ResponseChecker rc = ResponseChecker.check(response,false);
        UtilAndroid.logDebug(TAG, "COMPLETED sendReadMessage success=" + rc.success);
        return rc.success;
    }


    /**
     * Returns the live shared list, not a copy.
     */
    public static ArrayList<MessageOffice> getMessagesOffice() {
        return messagesOffice;
    }

}

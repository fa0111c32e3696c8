/*
 * Persists the list of office messages as one JSON array in a private app file, and mirrors each
 * save into the in-memory list held by DataManagerMsgOffice. Reading joins the file's lines,
 * parses them with Gson and falls back to an empty list, so a successful read never returns null.
 * Adding an item is a read-modify-write of the whole file, and clearing writes an empty list
 * instead of deleting the file.
 */
package com.ixravel.appandroid.data;

import android.content.Context;
import android.util.Log;

import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.MessageOffice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.google.gson.Gson;

import jsonutil.JsonUtil;

public class CacheMessageOffice {
    private static final String TAG = "CacheMessageOffice";
    /**
     * File name inside the app's files directory, shared by every read and write in this class.
     */
    private static final String CACHE_LISTKEY = "messageofficelistcache";


    /**
     * Reads the whole cached list, appends newItem and rewrites the file; there is no check by
     * cod, so adding the same message twice stores it twice.
     */
    public static void addToCache(Context ctx, MessageOffice newItem) {
        ArrayList<MessageOffice> listCache = readCache(ctx);
        listCache.add(newItem);
        saveCache(ctx, listCache);
    }

    public static ArrayList<MessageOffice> readCache(Context ctx) {
        String ret = "";
        try {
            // Checking existence first lets a missing file yield an empty list quietly instead of
            // going through the FileNotFoundException branch.
            boolean fileExists = new File(ctx.getFilesDir(), CACHE_LISTKEY).exists();
            if (fileExists) {
                try (InputStream inputStream = ctx.openFileInput(CACHE_LISTKEY)) {

                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String receiveString = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        // readLine drops line breaks, so the lines are concatenated without
                        // separators, which JSON does not need between tokens.
                        while ( (receiveString = bufferedReader.readLine()) != null ) {
                            stringBuilder.append(receiveString);
                        }

                        ret = stringBuilder.toString();
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            Log.w(TAG, "readCache-File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "readCache-Can not read file: " + e.toString());
            UtilAndroid.handleError(e, "readCache IOException");
        }

        // A missing or empty file leaves ret empty, so parsing is skipped; a null parse result is
        // also turned into an empty list below.
        ArrayList<MessageOffice> messageOfficesCache = null;
        if (! UtilAndroid.empty(ret)) {
            Gson gson = new Gson();
            messageOfficesCache = gson.fromJson(ret, JsonUtil.MESSAGE_OFFICE_LIST_TYPE);
        }
        if (messageOfficesCache == null)
            messageOfficesCache = new ArrayList<>();
        UtilAndroid.logDebug(TAG, CACHE_LISTKEY+" read content (readCache) - total now: " + messageOfficesCache.size()
                + " items");

        return messageOfficesCache;
    }

    public static void saveCache(Context ctx, ArrayList<MessageOffice> messageOfficesCache) {
        if (messageOfficesCache == null)
            return;

        // MODE_PRIVATE replaces any existing content, so every save writes the complete list;
        // getBytes uses the platform default charset.
        try (FileOutputStream outputStream = ctx.openFileOutput(CACHE_LISTKEY, Context.MODE_PRIVATE)) {
            String cacheJson = JsonUtil.toJson(messageOfficesCache);
            outputStream.write(cacheJson.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilAndroid.logDebug(TAG,
                CACHE_LISTKEY +" saved content (saveCache) - total now: " + messageOfficesCache.size()+" items");
        // The saved list object itself becomes the in-memory list, even when the write above
        // failed, so later changes to the caller's list also show there.
        DataManagerMsgOffice.messagesOffice = messageOfficesCache;
    }

    public static void clearCache(Context ctx) {
        // Leaves the file in place holding an empty list and, through saveCache, also empties
        // DataManagerMsgOffice.messagesOffice.
        ArrayList<MessageOffice> messageOfficesCache = new ArrayList<>();
        saveCache(ctx, messageOfficesCache);
    }
}

/*
 * Stores a single OfficeInfo object as JSON in a private app file and reads it back. Reading
 * returns null when the file is missing or empty, so callers must handle null. Saving first
 * deletes the old file, then writes the new JSON; a null argument is ignored, keeping the previous
 * cache. There is no in-memory copy here; DataManagerOffice holds the loaded value.
 */
package com.ixravel.appandroid.data;

import android.content.Context;
import android.util.Log;

import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.app.OfficeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.google.gson.Gson;

import jsonutil.JsonUtil;

public class CacheOffice {
    private static final String TAG = "CacheOffice";
    /**
     * File name inside the app's files directory, used by clearCache, readCache and saveCache.
     */
    private static final String CACHE_OFFICEINFO = "officeinfo";

    /**
     * Deletes the file outright; the result of delete is ignored, so a missing file is not an
     * error and later reads return null.
     */
    public static void clearCache(Context ctx) {
        try {
            File file = new File(ctx.getFilesDir(), CACHE_OFFICEINFO);
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static OfficeInfo readCache(Context ctx) {
        String ret = "";
        try {
            // When the file does not exist ret stays empty and parsing is skipped, giving a null
            // result.
            boolean fileExists = new File(ctx.getFilesDir(), CacheOffice.CACHE_OFFICEINFO).exists();
            if (fileExists) {
                try (InputStream inputStream = ctx.openFileInput(CACHE_OFFICEINFO)) {

                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String receiveString = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        // Lines are joined without separators; JSON needs none between tokens.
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

        // Null is returned as is rather than replaced by a default object; DataManagerOffice
        // stores this value directly.
        OfficeInfo officeInfoCache = null;
        if (! UtilAndroid.empty(ret)) {
            Gson gson = new Gson();
            officeInfoCache = gson.fromJson(ret, JsonUtil.OFFICE_INFO_TYPE);
        }
        if (officeInfoCache == null) {
            UtilAndroid.logDebug(TAG, CACHE_OFFICEINFO + " read content (readCache) - OfficeInfo NULL");
        }
        else {
            UtilAndroid.logDebug(TAG, CACHE_OFFICEINFO + " read content (readCache) - OfficeInfo now: " +
                    officeInfoCache.toString());
        }

        return officeInfoCache;
    }

    public static void saveCache(Context ctx, OfficeInfo officeInfo) {
        // Ignoring null keeps whatever was cached before.
        if (officeInfo == null)
            return;

        // The old file is removed before writing, so if opening or writing then fails no cache
        // remains and readCache returns null.
        clearCache(ctx);

        // MODE_PRIVATE creates the file anew; getBytes uses the platform default charset.
        try (FileOutputStream outputStream = ctx.openFileOutput(CACHE_OFFICEINFO, Context.MODE_PRIVATE)) {
            String cacheJson = JsonUtil.toJson(officeInfo);
            outputStream.write(cacheJson.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilAndroid.logDebug(TAG, CACHE_OFFICEINFO + " saved content (saveCache) - officeInfo now: " + officeInfo.toString());
    }

}

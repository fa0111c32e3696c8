/*
 * Keeps two private JSON files: the cached list of Processo records, mirrored into
 * DataManagerProcesso.procs on each save, and a list of PrefProc entries counting how often each
 * processo is viewed within one calendar day. Both readers join the file's lines, parse them with
 * Gson and return an empty list when nothing is stored. The view counter is a read-modify-write
 * over the whole PrefProc list keyed by cod, and resetting removes the entry so the next view
 * starts again at one. Exceptions in the two counter methods are logged and swallowed rather than
 * passed to the caller.
 */
package com.ixravel.appandroid.data;

import android.content.Context;
import android.util.Log;

import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.Processo;
import com.ixravel.model.app.PrefProc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import com.google.gson.Gson;

import jsonutil.JsonUtil;

public class CacheProcesso {
    private static final String TAG = "CacheProcesso";
    /**
     * File holding the Processo list; only the methods up to clearCache touch it.
     */
    private static final String CACHE_LISTKEY = "processolistcache";
    /**
     * Separate file for the per-processo view counters, with no in-memory mirror.
     */
    private static final String PREFPROC_LISTKEY = "prefproclist";


    /**
     * Appends without checking for an existing cod and rewrites the whole file; through saveCache
     * it also replaces DataManagerProcesso.procs.
     */
    public static void addToCache(Context ctx, Processo newProc) {
        ArrayList<Processo> procListCache = readCache(ctx);
        procListCache.add(newProc);
        saveCache(ctx, procListCache);
    }

    public static ArrayList<Processo> readCache(Context ctx) {
        String ret = "";
        try {
            // A missing file skips reading, so ret stays empty and an empty list is returned.
            boolean fileExists = new File(ctx.getFilesDir(), CACHE_LISTKEY).exists();
            if (fileExists) {
                try (InputStream inputStream = ctx.openFileInput(CACHE_LISTKEY)) {

                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String receiveString = "";
                        StringBuilder stringBuilder = new StringBuilder();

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

        // Parsing only runs on non-empty text, and a null parse result is replaced by an empty
        // list, so callers can add to the result directly.
        ArrayList<Processo> procListCache = null;
        if (! UtilAndroid.empty(ret)) {
            Gson gson = new Gson();
            procListCache = gson.fromJson(ret, JsonUtil.PROCESSO_LIST_TYPE);
        }
        if (procListCache == null)
            procListCache = new ArrayList<>();
        UtilAndroid.logDebug(TAG, CACHE_LISTKEY+" read content (readCache) - total now: " + procListCache.size() + " items");

        return procListCache;
    }

    public static void saveCache(Context ctx, ArrayList<Processo> listCache) {
        if (listCache == null)
            return;

        // MODE_PRIVATE replaces the file content, so the full list is written each time.
        try (FileOutputStream outputStream = ctx.openFileOutput(CACHE_LISTKEY, Context.MODE_PRIVATE)) {
            String cacheJson = JsonUtil.toJson(listCache);
            outputStream.write(cacheJson.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilAndroid.logDebug(TAG, CACHE_LISTKEY +" saved content (saveCache) - total now: " + listCache.size()+" items");
        // The same list object becomes the in-memory list, even if the write failed, so later
        // changes by the caller show there too.
        DataManagerProcesso.procs = listCache;
    }

    /**
     * Writes an empty list rather than deleting the file, and empties DataManagerProcesso.procs as
     * well.
     */
    public static void clearCache(Context ctx) {
        ArrayList<Processo> listCache = new ArrayList<>();
        saveCache(ctx, listCache);
    }


    /**
     * Same read pattern as readCache but on the counter file; an absent or empty file gives an
     * empty list.
     */
    public static ArrayList<PrefProc> readPrefProcList(Context ctx) {
        String ret = "";
        try {
            boolean fileExists = new File(ctx.getFilesDir(), PREFPROC_LISTKEY).exists();
            if (fileExists) {
                try (InputStream inputStream = ctx.openFileInput(PREFPROC_LISTKEY)) {

                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String receiveString = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        while ( (receiveString = bufferedReader.readLine()) != null ) {
                            stringBuilder.append(receiveString);
                        }

                        ret = stringBuilder.toString();
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            Log.w(TAG, "readPrefProcList-File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "readPrefProcList-Can not read file: " + e.toString());
            UtilAndroid.handleError(e, "readPrefProcList IOException");
        }

        ArrayList<PrefProc> procListCache = null;
        if (! UtilAndroid.empty(ret)) {
            Gson gson = new Gson();
            procListCache = gson.fromJson(ret, JsonUtil.PREF_PROC_LIST_TYPE);
        }
        if (procListCache == null)
            procListCache = new ArrayList<>();
        UtilAndroid.logDebug(TAG, PREFPROC_LISTKEY + " read content (readPrefProcList) - total now: " + procListCache.size() + " items");

        return procListCache;
    }

    /**
     * Unlike saveCache, nothing in memory is updated; a null list is ignored and leaves the file
     * unchanged.
     */
    public static void savePrefProcList(Context ctx, ArrayList<PrefProc> listCache) {
        if (listCache == null)
            return;

        try (FileOutputStream outputStream = ctx.openFileOutput(PREFPROC_LISTKEY, Context.MODE_PRIVATE)) {
            String cacheJson = JsonUtil.toJson(listCache);
            outputStream.write(cacheJson.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilAndroid.logDebug(TAG, PREFPROC_LISTKEY +" saved content (savePrefProcList) - total now: " + listCache.size()+" items");
    }


    /**
     * Returns how many times codProcesso has been viewed today including this call, and stores the
     * new count. Example: an entry with views 3 and lastView earlier today gives 4; the same entry
     * last viewed on a previous day gives 1; no entry gives a new entry with 1.
     */
    public static int getAndIncrementViewsProcesso(Context ctx, int codProcesso) {
        int views = 0;
        try {
            Calendar today = UtilAndroid.getCurrentCalendar();

            ArrayList<PrefProc> prefProcList = CacheProcesso.readPrefProcList(ctx);
            int indexList = -1;
            // Linear search by cod stopping at the first match, so only that entry is ever
            // updated.
            for (int i = 0; i < prefProcList.size(); i++) {
                PrefProc prefProc = prefProcList.get(i);
                if (prefProc.cod == codProcesso) {
                    indexList = i;
                    break;
                }
            }
            // First view of this processo: a new entry starts at one with today's time.
            if (indexList == -1) {
                PrefProc newPrefProc = new PrefProc();
                newPrefProc.cod = codProcesso;
                views = 1;
                newPrefProc.views = views;
                newPrefProc.lastView = today.getTimeInMillis();
                prefProcList.add(newPrefProc);
            }
            else {
                // the view count restarts when the last view was on another day
                Calendar calPrefProcList = UtilAndroid.getCurrentCalendar();
                calPrefProcList.setTimeInMillis(prefProcList.get(indexList).lastView);
                // Both year and day of year are compared, so the same day number in two different
                // years still counts as another day.
                if (calPrefProcList.get(Calendar.YEAR) != today.get(Calendar.YEAR) ||
                        calPrefProcList.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
                    views = 1;
                }
                else {
                    views = prefProcList.get(indexList).views + 1;
                }
                // lastView is refreshed together with views so the next call compares against this
                // view.
                prefProcList.get(indexList).views = views;
                prefProcList.get(indexList).lastView = today.getTimeInMillis();
            }

            // The whole list is written back after either branch.
            CacheProcesso.savePrefProcList(ctx, prefProcList);
        } catch (Exception ex) {
            Log.w(TAG, "ERROR (WARNING) NON-CRITICAL CacheProcesso.getAndIncrementViewsProcesso");
            ex.printStackTrace();
        }

        // views stays 0 if an exception occurs before a count is assigned.
        return views;
    }

    /**
     * Removes the first counter entry for codProcesso, so its next view counts as 1; with no entry
     * the list is rewritten unchanged.
     */
    public static void resetViewsProcesso(Context ctx, int codProcesso) {
        try {
            ArrayList<PrefProc> prefProcList = CacheProcesso.readPrefProcList(ctx);
            int indexList = -1;
            for (int i = 0; i < prefProcList.size(); i++) {
                PrefProc prefProc = prefProcList.get(i);
                if (prefProc.cod == codProcesso) {
                    indexList = i;
                    break;
                }
            }
            if (indexList != -1) {
                prefProcList.remove(indexList);
            }
            CacheProcesso.savePrefProcList(ctx, prefProcList);
        } catch (Exception ex) {
            Log.w(TAG, "ERROR (WARNING) NON-CRITICAL CacheProcesso.resetViewsProcesso");
            ex.printStackTrace();
        }
    }


}

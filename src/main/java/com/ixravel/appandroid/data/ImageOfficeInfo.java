/*
 * Each of the three getters follows the same path. It reads the office info from DataManagerOffice
 * and stops with null when that info or the image's checksum is missing. It then compares the
 * checksum with the one saved under that image's key and returns a URL under the office pin's
 * resource folder. readCache, saveCache and clearCache form a small store keyed by file name in
 * the app's private files directory.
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

import app.net.BlobUrls;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds URLs for the office images and stores the last seen checksum of each in a private file.
 * When a checksum changes, the image loader's memory and disk caches are cleared before the new
 * checksum is saved.
 */
public class ImageOfficeInfo {
	private static final String TAG = "ImageOfficeInfo";
	/**
	 * File names in the private files directory, each holding one checksum as plain text.
	 */
	private static final String CACHE_CHK_IMG_BACKGROUND = "chkimgbackground";
	private static final String CACHE_CHK_IMG_LOGO = "chkimglogo";
	private static final String CACHE_CHK_IMG_BANNER = "chkimgbanner";

	public static String getUrlImageBackground(Context context) {
		OfficeInfo oi = DataManagerOffice.getOI();
		if (oi == null || UtilAndroid.empty(oi.backgroundChk))
			return null;
		
		// A checksum equal to this fixed value is treated like a missing one, and no URL is
		// returned.
		if (oi.backgroundChk.equals("d41d8cd98f00b204e9800998ecf8427e")) {
			return null;
		}
		
		// The first checksum seen is only stored. Caches are cleared only when a stored checksum
		// exists and differs: stored "abc" with new "abd" clears and saves "abd", while nothing
		// stored saves without clearing.
		String chkCacheBackground = readCache(context, CACHE_CHK_IMG_BACKGROUND);
		if (UtilAndroid.empty(chkCacheBackground)) {
			//nada em cache ainda, salvando...
			saveCache(context, CACHE_CHK_IMG_BACKGROUND, oi.backgroundChk);
		} else {
			if (!chkCacheBackground.equals(oi.backgroundChk)) {
				//background diferente do cache, limpando cache e salvando novo
				ImageLoader imgLoader = ImageLoader.getInstance();
				// Both caches are wiped entirely, not just this image. The returned URL never
				// changes with the checksum, and the loader keys its caches by URL, so an old copy
				// would otherwise keep being served.
				imgLoader.clearMemoryCache();
				imgLoader.clearDiskCache();
				
				saveCache(context, CACHE_CHK_IMG_BACKGROUND, oi.backgroundChk);
			}
		}
		
		// The file name is fixed per image, so the URL depends only on the office pin.
		String url = BlobUrls.getResourceUrl(oi.pin) + "custom_bg.png";
		return url;
	}
	
	public static String getUrlImageBanner(Context context) {
		OfficeInfo oi = DataManagerOffice.getOI();
		if (oi == null || UtilAndroid.empty(oi.bannerChk))
			return null;
		
		// Same flow as the background image, using the banner key and banner.png.
		if (oi.bannerChk.equals("d41d8cd98f00b204e9800998ecf8427e")) {
			return null;
		}
		
		String chkCacheBanner = readCache(context, CACHE_CHK_IMG_BANNER);
		if (UtilAndroid.empty(chkCacheBanner)) {
			//nada em cache ainda, salvando...
			saveCache(context, CACHE_CHK_IMG_BANNER, oi.bannerChk);
		} else {
			if (!chkCacheBanner.equals(oi.bannerChk)) {
				//banner diferente do cache, limpando cache e salvando novo
				ImageLoader imgLoader = ImageLoader.getInstance();
				imgLoader.clearMemoryCache();
				imgLoader.clearDiskCache();
				
				saveCache(context, CACHE_CHK_IMG_BANNER, oi.bannerChk);
			}
		}
		
		String url = BlobUrls.getResourceUrl(oi.pin) + "banner.png";
		return url;
	}
	
	public static String getUrlImageLogo(Context context) {
		OfficeInfo oi = DataManagerOffice.getOI();
		if (oi == null || UtilAndroid.empty(oi.logoChk))
			return null;
		
		// Same flow again, using the logo key and logo_screen.png.
		if (oi.logoChk.equals("d41d8cd98f00b204e9800998ecf8427e")) {
			return null;
		}
		
		String chkCacheLogo = readCache(context, CACHE_CHK_IMG_LOGO);
		if (UtilAndroid.empty(chkCacheLogo)) {
			//nada em cache ainda, salvando...
			saveCache(context, CACHE_CHK_IMG_LOGO, oi.logoChk);
		} else {
			if (!chkCacheLogo.equals(oi.logoChk)) {
				//logo diferente do cache, limpando cache e salvando novo
				ImageLoader imgLoader = ImageLoader.getInstance();
				imgLoader.clearMemoryCache();
				imgLoader.clearDiskCache();
				
				saveCache(context, CACHE_CHK_IMG_LOGO, oi.logoChk);
			}
		}
		
		String url = BlobUrls.getResourceUrl(oi.pin) + "logo_screen.png";
		return url;
	}
	
	/**
	 * Returns an empty string when the file is missing or unreadable, which the getters treat as
	 * nothing stored. Lines are joined without separators.
	 */
	private static String readCache(Context context, String key) {
		String ret = "";
		try {
			File file = new File(context.getFilesDir(), key);
			if (file.exists()) {
				try (InputStream inputStream = context.openFileInput(key)) {
				
					if (inputStream != null) {
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						StringBuilder stringBuilder = new StringBuilder();
						String receiveString = "";
						while ((receiveString = bufferedReader.readLine()) != null) {
							stringBuilder.append(receiveString);
						}
					
						ret = stringBuilder.toString();
					}
				}
			}
		} catch (FileNotFoundException e) {
			// Reached only if the file disappears between the exists check and opening it. It is
			// logged as a warning and not reported further.
			Log.w(TAG, "readCache-File not found: " + e.toString());
		} catch (IOException e) {
			Log.e(TAG, "readCache-Can not read file: " + e.toString());
			UtilAndroid.handleError(e, "readCache IOException");
		}
		
		UtilAndroid.logDebug(TAG, key + " read content: " + ret);
		return ret;
	}
	
	/**
	 * A null checksum is ignored and the old file is kept. The file is deleted before writing, and
	 * write errors are only printed, so a failed write leaves no file and the next checksum is
	 * treated as first seen.
	 */
	private static void saveCache(Context context, String key, String content) {
		if (content == null)
			return;
		
		clearCache(context, key);
		
		try (FileOutputStream outputStream = context.openFileOutput(key, Context.MODE_PRIVATE)) {
			outputStream.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		UtilAndroid.logDebug(TAG, key + " saved content (saveCache): " + content);
	}
	
	private static void clearCache(Context context, String key) {
		try {
			File file = new File(context.getFilesDir(), key);
			// The boolean result is ignored, and a missing file simply makes delete return false.
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

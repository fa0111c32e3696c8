/*
 * Answers device-type questions from PackageManager system features and the SDK level. Each answer
 * is cached in a static Boolean, where null means not yet computed, so the first Context passed
 * decides the cached value.
 */
package util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.common.util.PlatformVersion;

public final class DeviceProperties {
  public static Boolean watchCache;
  public static Boolean featureFlagCache;
  public static Boolean platformFlagCache;
  public static Boolean googleCache;

  @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
  public static boolean isWearable(Context context) {
    PackageManager packageManager = context.getPackageManager();
    if (watchCache == null) {
      watchCache =
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
              && packageManager.hasSystemFeature("android.hardware.type.watch");
    }

    return watchCache;
  }

  @TargetApi(Build.VERSION_CODES.O)
  public static boolean isWearableWithoutPlayStore(Context context) {
    // Wearables below N return true without further checks. Every other device needs the
    // "cn.google" feature on O or later and, on Q or later, an SDK of at least R, so an SDK of
    // exactly Q gives false.
    if (!isWearable(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (googleCache == null) {
        googleCache =
            PlatformVersion.isAtLeastO()
                && context.getPackageManager().hasSystemFeature("cn.google");
      }

      return googleCache
          && (!PlatformVersion.isAtLeastQ() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
    } else {
      return true;
    }
  }
}

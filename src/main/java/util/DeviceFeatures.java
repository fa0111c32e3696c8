package util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceFeatures {
  public static Boolean watchCache;
  public static Boolean featureFlagCache;
  public static Boolean platformFlagCache;
  public static Boolean googleCache;

  @TargetApi(20)
  public static boolean isWatch(Context context) {
    PackageManager packageManager = context.getPackageManager();
    // Filled on the first call and then reused for the life of the process.
    if (watchCache == null) {
      watchCache =
          Build.VERSION.SDK_INT >= 20
              && packageManager.hasSystemFeature("android.hardware.type.watch");
    }

    return watchCache;
  }

  @TargetApi(26)
  public static boolean isLimitedGoogleDevice(Context context) {
    // Below API 24, a watch is always reported as limited without querying features.
    if (!isWatch(context) || Build.VERSION.SDK_INT >= 24) {
      if (googleCache == null) {
        googleCache =
            VersionChecks.supportsGoogleFeatureQuery()
                && context.getPackageManager().hasSystemFeature("cn.google");
      }

      // Only the feature check is cached; the API 30 condition is checked on every call.
      return googleCache
          && (!VersionChecks.blocksBelowApi30() || Build.VERSION.SDK_INT >= 30);
    } else {
      return true;
    }
  }
}

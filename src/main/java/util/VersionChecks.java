package util;

import android.os.Build;

/**
 * The API-level answers that DeviceFeatures asks for.
 */
public final class VersionChecks {
  /** The "cn.google" system feature can be queried from API 26 (O) on. */
  public static boolean supportsGoogleFeatureQuery() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  /** From API 29 (Q) on, a limited Google device counts only from API 30. */
  public static boolean blocksBelowApi30() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }
}

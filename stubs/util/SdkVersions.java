package util;

import android.os.Build;

/**
 * Stand-in for the support library's SDK version checks: reads Build.VERSION.
 */
public final class SdkVersions {
  public static boolean isAtLeastT() {
    return Build.VERSION.SDK_INT >= 33;
  }
}

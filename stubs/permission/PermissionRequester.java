package permission;

import android.app.Activity;

/**
 * Stand-in for the support library's runtime permission request: hands on to the framework call.
 */
public final class PermissionRequester {
  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}

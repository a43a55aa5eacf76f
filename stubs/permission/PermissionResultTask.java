package permission;

import android.app.Activity;
import android.os.Process;

/**
 * Stand-in for the support library's pre-API-23 permission result: reports the install-time grant
 * state of each permission to the activity under request code 1.
 */
public final class PermissionResultTask implements Runnable {
  public final Activity activity;
  public final String[] permissions;

  public PermissionResultTask(Activity activity, String[] permissions) {
    this.activity = activity;
    this.permissions = permissions;
  }

  @Override
  public void run() {
    int[] results = new int[permissions.length];
    for (int i = 0; i < permissions.length; i++) {
      results[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
    }
    activity.onRequestPermissionsResult(1, permissions, results);
  }
}

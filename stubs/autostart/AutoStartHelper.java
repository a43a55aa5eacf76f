package autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import common.ValueStore;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a vendor auto-start library: knows the packages of a few vendors' security apps
 * and their auto-start screens, and opens the first screen the device has.
 */
public final class AutoStartHelper {
  public static final ValueStore instance = new ValueStore(0);

  public final List<String> packages = Arrays.asList(
      "com.miui.securitycenter", "com.coloros.safecenter", "com.vivo.permissionmanager",
      "com.huawei.systemmanager", "com.asus.mobilemanager");

  public final List<ComponentName> screens = Arrays.asList(
      new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
      new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
      new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
      new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
      new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"));

  /** True when a vendor screen exists; with open it is also started. */
  public boolean tryAutoStart(Context context, boolean open, boolean newTask) {
    for (ComponentName screen : screens) {
      Intent intent = new Intent().setComponent(screen);
      if (context.getPackageManager().resolveActivity(intent, 0) == null) {
        continue;
      }
      if (open) {
        if (newTask) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
          context.startActivity(intent);
        } catch (Exception e) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}

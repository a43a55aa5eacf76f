/*
 * Dialog button handler whose behavior is chosen by the action code given at construction. Code 0
 * opens this app's system details page, code 1 tries to enable autostart through AutoStartHelper,
 * and any other code starts a storage-read permission request for the widget designer. The cast
 * depends on the code: 0 and 1 need a BaseBatteryActivity and other codes a
 * WidgetDesignerActivity, or onClick throws ClassCastException.
 */
package app.battery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import autostart.AutoStartHelper;

import it.brivivik.android.batteryace.R;

import permission.PermissionResultTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; BaseBatteryActivity.showAutostart passes 0 and 1.
     */
    public final int action;
    public final Activity activity;

    public ButtonClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                BaseBatteryActivity settingsActivity = (BaseBatteryActivity) this.activity;
                try {
                    // Opens this package's app-info screen through a package: URI. If no activity
                    // handles that, the general applications settings list is opened instead.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + settingsActivity.getPackageName()));
                    settingsActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    settingsActivity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                    return;
                }
            case 1:
                BaseBatteryActivity autoStartActivity = (BaseBatteryActivity) this.activity;
                // Here the first flag is true, whereas the probe in showAutostart passed false. A
                // false result shows the failure toast.
                if (((AutoStartHelper) AutoStartHelper.instance.getValue()).tryAutoStart(autoStartActivity, true, false)) {
                    return;
                }
                Toast.makeText(autoStartActivity, autoStartActivity.getString(R.string.autoStart_dialog_failed), Toast.LENGTH_SHORT).show();
                return;
            default:
                WidgetDesignerActivity widgetDesignerActivity = (WidgetDesignerActivity) this.activity;
                String permission = "android.permission.READ_EXTERNAL_STORAGE";

                // The array holds one permission, so each loop below runs exactly once.
                String[] permissions = {permission};
                // indices of permissions that are not requested on this platform version
                Set<Integer> skipped = new HashSet<>();
                int index = 0;
                // Empty or null entries are rejected with IllegalArgumentException. The index of
                // the notification permission is recorded when the device is below API 33, where
                // that runtime permission does not exist.
                while (index < 1) {
                    if (!TextUtils.isEmpty(permissions[index])) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissions[index], "android.permission.POST_NOTIFICATIONS")) {
                            skipped.add(index);
                        }
                        index++;
                    } else {
                        throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
                    }
                }
                int size = skipped.size();
                // With no skipped index, remaining is the same array. With one entry, any skipped
                // index means every entry is skipped, so the method returns without requesting
                // anything.
                String[] remaining = size > 0 ? new String[(1 - size)] : permissions;
                if (size > 0) {
                    if (size != 1) {
                        int source = 0;
                        int target = 0;
                        while (source < 1) {
                            if (!skipped.contains(source)) {
                                remaining[target] = permissions[source];
                                target++;
                            }
                            source++;
                        }
                    } else {
                        return;
                    }
                }
                // From API 23 the request goes through the runtime permission dialog with request
                // code 1. Below that the runtime API does not exist, so a PermissionResultTask
                // with the names is posted to the main looper instead.
                if (Build.VERSION.SDK_INT >= 23) {
                    widgetDesignerActivity.requestPermissions(permissions, 1);
                    return;
                } else {
                    new Handler(Looper.getMainLooper()).post(new PermissionResultTask(widgetDesignerActivity, remaining));
                    return;
                }
        }
    }
}

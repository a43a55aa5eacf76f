/*
 * Shared base for the app's battery screens, handling resume and pause and the click handlers for
 * the mini menu. On resume it applies the theme, registers batteryReceiver for battery-change
 * broadcasts, and then either asks a running BatteryService to stop or sends it an updateWidget
 * command, depending on the widget count and a notification flag read through MultiProvider. On
 * pause it hides the mini menu and unregisters that receiver, so onResume and onPause must stay
 * paired. The public methods that take a View are click handlers: they toggle or hide the menu and
 * open settings, widget design, the system battery screen, the store listing, the policy page and
 * dialogs. Subclasses must set preferences before onResume runs, and their layout must contain
 * miniMenu, historyLongSeekBar and textHistoryLenght.
 */
package app.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import autostart.AutoStartHelper;

import base.BatteryStateReceiver;

import theme.ThemeApplier;

import it.brivivik.android.batteryace.BatteryService;
import it.brivivik.android.batteryace.BatteryWidget;
import it.brivivik.android.batteryace.DesignActivity;
import it.brivivik.android.batteryace.R;
import it.brivivik.android.batteryace.SettingsActivity;
import it.brivivik.android.batteryace.multipreferences.MultiProvider;

import listeners.SeekBarChangeListener;

import java.util.Iterator;
import java.util.List;

public abstract class BaseBatteryActivity extends Activity {
    public static final int DEFAULT_MODE = 0;

    public TextView temperatureView;
    public TextView voltageView;
    public TextView healthView;
    public SharedPreferences preferences;
    public TextView historyView;
    public TextView estimateView;
    public TextView levelView;
    /**
     * Built with mode value 3 and this activity. It is registered for BATTERY_CHANGED in onResume
     * and unregistered in onPause.
     */
    public final BatteryStateReceiver batteryReceiver = new BatteryStateReceiver(3, this);

    /**
     * Click handler that leaves the screen the same way the system back action does.
     */
    public void closeActivity(View view) {
        onBackPressed();
    }

    /**
     * GONE also releases the menu's layout space, unlike INVISIBLE.
     */
    public final void hideMiniMenu() {
        findViewById(R.id.miniMenu).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the history-length label, because the text is set in code rather than taken from
     * resources. The bar is zero-based, so progress 4 is shown as 5.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TextView textView = findViewById(R.id.textHistoryLenght);
        String string = getString(R.string.days_left, ((SeekBar) findViewById(R.id.historyLongSeekBar)).getProgress() + 1);
        textView.setText(string);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Hides the menu first so it is not left open when the screen comes back. It then removes the
     * receiver added in onResume; unregistering a receiver that is not registered would throw
     * IllegalArgumentException.
     */
    @Override
    public final void onPause() {
        hideMiniMenu();
        BatteryStateReceiver receiver = this.batteryReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ThemeApplier is created only for its effect on this activity; the instance is not
        // kept.
        new ThemeApplier(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        // Battery changes are sent as a sticky broadcast, so registering also delivers the latest
        // battery state at once.
        registerReceiver(this.batteryReceiver, intentFilter);
        // This is the default shared-preferences file name, read through MultiProvider rather than
        // through the local preferences object.
        String preferencesName = getPackageName() + "_preferences";
        ContentResolver contentResolver = getContentResolver();
        int countWidgets = BatteryWidget.countWidgets(this);
        // Query code 4 for the notification key. The flag is true only when the first row's value
        // column is 1; a null cursor or an empty result leaves it false, and the cursor is closed
        // in both branches.
        Cursor cursor = MultiProvider.query(MultiProvider.createQueryUri(4, preferencesName, "notification"), contentResolver);
        boolean notificationEnabled = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("value")) == 1) {
                    notificationEnabled = true;
                }
                cursor.close();
            } else {
                cursor.close();
            }
        }
        // When the service may not run in the foreground for this widget count and notification
        // setting, a running instance is looked up and sent the stop action. Otherwise it is only
        // asked to refresh the widgets.
        if (!BatteryService.canRunForeground(countWidgets, notificationEnabled)) {
            // Passing Integer.MAX_VALUE asks for every entry. The loop ends at the first entry
            // whose class matches BatteryService, or when the list runs out, so at most one intent
            // is sent.
            Iterator<ActivityManager.RunningServiceInfo> it = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
            while (true) {
                if (it.hasNext()) {
                    if (BatteryService.class.getName().equals(it.next().service.getClassName())) {
                        Intent intent = new Intent(this, BatteryService.class);
                        // The service receives this action string through its start command.
                        intent.setAction("stopMyService");
                        // From API 26, a start request for this command goes through
                        // startForegroundService rather than startService, because of Android 8's
                        // limits on background service starts.
                        if (Build.VERSION.SDK_INT >= 26) {
                            startForegroundService(intent);
                            break;
                        } else {
                            startService(intent);
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        } else {
            BatteryService.sendCommand(this, "updateWidget");
        }
        // The listener is attached before setProgress so that restoring the saved value also
        // reaches it. The stored historylenght is one-based with a default of 4, while the bar is
        // zero-based, so 4 becomes progress 3.
        SeekBar seekBar = findViewById(R.id.historyLongSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(1, this));
        seekBar.setProgress(this.preferences.getInt("historylenght", 4) - 1);
    }

    public void openMenu(View view) {
        View menu = findViewById(R.id.miniMenu);
        // Each call toggles the menu.
        if (menu.getVisibility() == View.GONE) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the most specific battery-usage screen available, and each attempt catches
     * ActivityNotFoundException. Devices whose manufacturer string matches get that maker's
     * battery activity and fall back to general settings. Other devices use the power-usage
     * summary from SDK 22 and general settings below that. A failure of the last fallback is
     * ignored.
     */
    public void openSystemBattery(View view) {
        boolean failed;
        int sdk = Build.VERSION.SDK_INT;
        if (Build.MANUFACTURER.equals("samsung")) {
            Intent intent2 = new Intent();
            // Above SDK 24 the newer package is used, and from 22 to 24 the older one. At 21 or
            // below no component is set.
            if (sdk > 24) {
                intent2.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
            } else if (sdk > 21) {
                intent2.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
            }
            try {
                startActivity(intent2);
                failed = false;
            } catch (ActivityNotFoundException e) {
                failed = true;
            }
            if (failed) {
                Intent intent3 = new Intent("android.settings.SETTINGS");
                try {
                    startActivity(intent3);
                    return;
                } catch (ActivityNotFoundException e) {
                    return;
                }
            } else {
                return;
            }
        } else if (sdk >= 22) {
            Intent intent4 = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
            try {
                startActivity(intent4);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            Intent intent5 = new Intent("android.settings.SETTINGS");
            try {
                startActivity(intent5);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Builds the autostart dialog. The positive button opens this app's details screen through
     * ButtonClickListener action 0, and cancel only closes the dialog. The neutral button, action
     * 1, is added only when some installed package is in the helper's package list and a trial
     * tryAutoStart(this, false, false) returns true. The loop stops at the first such match.
     */
    public void showAutostart(View view) {
        hideMiniMenu();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.generalnotitle));
        View inflate = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.autostart_dialog, null, false);
        builder.setTitle(getString(R.string.autoStart_dialog_title));
        builder.setView(inflate);
        builder.setPositiveButton(getString(R.string.autoStart_button_main), new ButtonClickListener(this, 0));
        builder.setNegativeButton(getString(R.string.app_cancel), null);
        AutoStartHelper autoStart = (AutoStartHelper) AutoStartHelper.instance.getValue();
        // Flag 0 returns basic info for the installed applications visible to this app.
        List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : installedApplications) {
            if (autoStart.packages.contains(applicationInfo.packageName) && autoStart.tryAutoStart(this, false, false)) {
                builder.setNeutralButton(getString(R.string.autoStart_button_auto), new ButtonClickListener(this, 1));
                break;
            }
        }
        builder.show();
    }

    /**
     * Info dialog that explains the time-left estimate. OK only dismisses it, and no cancel
     * listener is attached.
     */
    public void showEstimateExplanation(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.generalnotitle));
        builder.setMessage(R.string.nodatatimeleft);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.setOnCancelListener(null);
        builder.create().show();
    }

    /**
     * Tries the market scheme first. If nothing handles it, the same intent is reused with the web
     * address, and a short toast appears if that fails too.
     */
    public void startMoreApps(View view) {
        hideMiniMenu();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://dev?id=DEVELOPER_ID"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, "Could not open Android Google PlayStore, please install the Google play app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startPrivacyScreen(View view) {
        hideMiniMenu();
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.batteryapp.example/policy/policy_en.html")));
    }

    /**
     * Each menu entry hides the mini menu before starting the next screen, so the menu is closed
     * when this screen resumes.
     */
    public void startSettings(View view) {
        hideMiniMenu();
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void startWidgetDesign(View view) {
        hideMiniMenu();
        startActivity(new Intent(this, DesignActivity.class));
    }
}

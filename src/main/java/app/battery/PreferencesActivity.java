/*
 * Settings screen whose switches and spinners write each choice as soon as it changes. Most values
 * live in the shared SettingsStore, opened under the package name plus "_preferences" through the
 * content resolver; the plain main-view flag and the forced dark mode go to the local
 * "localPreferences" file instead. onResume registers the battery receiver and loads every control
 * from stored values. onPause unregisters that receiver and sends BatteryService an "updateWidget"
 * command only when BatteryService.canRunForeground accepts the current widget count and
 * notification flag, as the compact and colored notification handlers also do.
 */
package app.battery;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import base.BatteryStateReceiver;

import it.brivivik.android.batteryace.BatteryService;
import it.brivivik.android.batteryace.BatteryWidget;
import it.brivivik.android.batteryace.R;

import storage.SettingsStore;

public abstract class PreferencesActivity extends Activity {
    public SettingsStore prefs;
    public int darkMode;
    public final BatteryStateReceiver batteryReceiver = new BatteryStateReceiver(2, this);

    public void closeActivity(View view) {
        onBackPressed();
    }

    public final void setSwitchChecked(int id, boolean chk) {
        ((SwitchCompat) findViewById(id)).setChecked(chk);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // darkMode is read from ThemeApplier before super.onCreate; SpinnerSelectionListener later
        // compares the chosen index with it to decide whether a theme recreate is needed.
        darkMode = new theme.ThemeApplier(this).darkMode;
        super.onCreate(savedInstanceState);
        prefs = new SettingsStore(getPackageName() + "_preferences", getContentResolver(), 15);
        setContentView(R.layout.app_preferences);
    }

    @Override
    public final void onPause() {
        // Pairs with the registerReceiver call in onResume, so the receiver is only held while the
        // screen is in the foreground.
        BatteryStateReceiver receiver = batteryReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (BatteryService.canRunForeground(BatteryWidget.countWidgets(this),
                prefs.getBoolean("notification", false))) {
            BatteryService.sendCommand(this, "updateWidget");
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        registerReceiver(batteryReceiver, intentFilter);

        Spinner spinner = findViewById(R.id.spinnerDarkMode);
        spinner.setSelection(this.darkMode);
        spinner.setPopupBackgroundResource(R.drawable.shape_gray_white);
        // Kind 0 makes the listener store the dark mode choice; kind 1 at the next spinner stores
        // the default view into "mode".
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));

        spinner = findViewById(R.id.spinnerDefaultView);
        spinner.setSelection(prefs.getInt("mode", 0));
        spinner.setPopupBackgroundResource(R.drawable.shape_gray_white);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));

        final boolean cycleTap = this.prefs.getBoolean("cycletap", true);
        // The default view block is shown only while tap cycling is on; setSwitchTapInfo keeps it
        // in step when the switch changes.
        this.setBlockVisible(R.id.defview_block, 0, cycleTap);
        // The notification switch is offered when there are no widgets or the API level is below
        // 26, so with two widgets on API 30 it is hidden.
        this.setBlockVisible(R.id.show_notification, 0, BatteryWidget.countWidgets(this) <= 0 || Build.VERSION.SDK_INT < 26);
        this.setBlockVisible(R.id.show_notif_settings, 26, Build.VERSION.SDK_INT >= 26);
        // Passing false keeps the channel block hidden on every API level.
        this.setBlockVisible(R.id.show_notif_channel, 26, false);

        SharedPreferences sharedPref = getSharedPreferences("localPreferences", MODE_PRIVATE);
        this.setSwitchChecked(R.id.switch_tapinfo, cycleTap);
        this.setSwitchChecked(R.id.switch_useCelsius, prefs.getBoolean("celsius", false));
        this.setSwitchChecked(R.id.switch_show_notification, prefs.getBoolean("notification", false));
        this.setSwitchChecked(R.id.switch_lowwarning, prefs.getBoolean("showlowwarnings", false));
        this.setSwitchChecked(R.id.switch_midwarning, prefs.getBoolean("showmidwarnings", false));
        // Any nonzero style counts as compact, while setSmallerNotification only ever writes 1 or
        // 0.
        this.setSwitchChecked(R.id.switch_compact_notification, prefs.getInt("notification_style", 0) != 0);
        this.setSwitchChecked(R.id.switch_mainview, sharedPref.getBoolean("usewidgetmain", false));
        this.setSwitchChecked(R.id.switch_colornotif, prefs.getBoolean("usecolornotif", false));
    }

    /**
     * Shows the view only when cond holds and the running API level is at least apiLevel,
     * otherwise removes it from layout with GONE; an apiLevel of 0 makes this a plain condition
     * check.
     */
    public final void setBlockVisible(int id, int apiLevel, boolean cond) {
        View v = this.findViewById(id);
        if (cond && Build.VERSION.SDK_INT >= apiLevel && Build.VERSION.SDK_INT < Integer.MAX_VALUE) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public void setSmallerNotification(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        prefs.putInt("notification_style", switchCompat.isChecked() ? 1 : 0);
        if (BatteryService.canRunForeground(BatteryWidget.countWidgets(this), prefs.getBoolean("notification", false))) {
            BatteryService.sendCommand(this, "updateWidget");
        }
    }

    public void setSwitchColoredNotif(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        prefs.putBoolean("usecolornotif", switchCompat.isChecked());
        if (BatteryService.canRunForeground(BatteryWidget.countWidgets(this), prefs.getBoolean("notification", false))) {
            BatteryService.sendCommand(this, "updateWidget");
        }
    }

    public void setSwitchLowWarn(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        prefs.putBoolean("showlowwarnings", switchCompat.isChecked());
    }

    public void setSwitchMidWarn(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        prefs.putBoolean("showmidwarnings", switchCompat.isChecked());
    }

    /**
     * Enabling asks for a refresh with the notification flag passed as true directly. Disabling
     * cancels notification id 1 and, when no widget remains, sends the service a "stopMyService"
     * action; any exception from starting the service is printed and dropped.
     */
    public void setSwitchNotification(View view) {
        boolean chk = ((SwitchCompat) view).isChecked();
        prefs.putBoolean("notification", chk);
        if (chk) {
            if (BatteryService.canRunForeground(BatteryWidget.countWidgets(this), true)) {
                BatteryService.sendCommand(this, "updateWidget");
            }
        } else {
            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            if (BatteryWidget.countWidgets(this) <= 0) {
                try {
                    Intent i = new Intent(this, BatteryService.class);
                    i.setAction("stopMyService");
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(i);
                    } else {
                        startService(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This flag is kept in the local "localPreferences" file rather than the shared store, and
     * apply writes it asynchronously.
     */
    public void setSwitchPlainMainView(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        SharedPreferences sharedPref = getSharedPreferences("localPreferences", MODE_PRIVATE);
        sharedPref.edit().putBoolean("usewidgetmain", switchCompat.isChecked()).apply();
    }

    public void setSwitchTapInfo(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        prefs.putBoolean("cycletap", switchCompat.isChecked());
        this.setBlockVisible(R.id.defview_block, 0, switchCompat.isChecked());
    }

    public void setSwitchUseCelsius(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        prefs.putBoolean("celsius", switchCompat.isChecked());
    }

    /**
     * Opens the system settings page for this app's notification channel with id "BA01".
     */
    public void showNotificationChannel(View view) {
        startActivity(new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                .putExtra("android.provider.extra.APP_PACKAGE", getPackageName())
                .putExtra("android.provider.extra.CHANNEL_ID", "BA01"));
    }

    public void showNotificationSettings(View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // The empty branch means the "app_package" and "app_uid" extras are added only for API 21
        // to 25; from 26 the standard package extra is added instead, and below 21 the intent
        // carries just the action.
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT > 25) {
        } else {
            intent.putExtra("app_package", this.getPackageName());
            intent.putExtra("app_uid", this.getApplicationInfo().uid);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
        }

        this.startActivity(intent);
    }
}

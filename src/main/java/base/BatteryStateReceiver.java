/*
 * Fills the main screen from each battery broadcast, using a BatteryInfo parsed from the intent,
 * settings read through SettingsStore and the views held by BaseBatteryActivity. The
 * "usewidgetmain" flag decides whether the saved widget design is drawn as a gauge bitmap or the
 * percent text is shown. Voltage, temperature, health and technology go to the other views. Each
 * broadcast then starts a fresh HistoryGraphThread for the current status and level, handing it an
 * OwnerCallback that carries the activity.
 */
package base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.battery.OwnerCallback;

import app.battery.BaseBatteryActivity;
import app.battery.BatteryInfo;
import app.battery.BatteryRenderer;
import app.battery.HistoryGraphThread;
import it.brivivik.android.batteryace.R;
import storage.SettingsStore;

import java.util.Locale;

/**
 * Battery broadcasts for a screen. Mode 3, the main screen, shows the reading and redraws the
 * history graph; the settings (2) and designer (4) screens show no reading.
 */
public final class BatteryStateReceiver extends BroadcastReceiver {
  public final int mode;
  public final Activity owner;

  public BatteryStateReceiver(int mode, Activity owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any mode other than 3 returns before touching the owner, so the cast below runs only for the
    // main screen.
    if (mode != 3) {
      return;
    }
    BaseBatteryActivity activity = (BaseBatteryActivity) owner;
    BatteryInfo info = new BatteryInfo();
    info.updateFromIntent(intent);
    SettingsStore prefs = new SettingsStore(activity.getPackageName() + "_preferences", activity.getContentResolver(), 15);
    ImageView gauge = activity.findViewById(R.id.levelGauge);
    // This flag and the history length come from the activity's own preferences, while "celsius"
    // is read through the shared store.
    boolean useGauge = activity.preferences.getBoolean("usewidgetmain", false);
    if (useGauge) {
      // The widget's gauge in the saved design, at the current level.
      BatteryRenderer renderer = new BatteryRenderer(activity.getResources(), prefs);
      // The renderer takes its whole design from the store; only the level comes from this
      // reading.
      renderer.level = info.level;
      gauge.setImageBitmap(renderer.renderBitmap(renderer.model.widgetStyle, 0));
    }
    gauge.setVisibility(useGauge ? View.VISIBLE : View.GONE);
    activity.levelView.setVisibility(useGauge ? View.GONE : View.VISIBLE);
    activity.levelView.setText(info.level + "%");
    // Voltage arrives in millivolts, so 4123 shows as "4.12V". In the Fahrenheit branch below, /10
    // and *9/5 are folded into *9/50: 305 tenths gives 305 * 9 / 50 + 32 = 86 in whole-number
    // arithmetic.
    activity.voltageView.setText(String.format(Locale.getDefault(), "%.2fV", info.voltage * 0.001f));
    // Tenths of a degree Celsius.
    activity.temperatureView.setText(prefs.getBoolean("celsius", false) ? info.temperature / 10 + "\u00b0 C"
        : info.temperature * 9 / 50 + 32 + "\u00b0 F");
    activity.healthView.setText(info.getHealthStringId());
    activity.historyView.setText(info.technology);
    // The history defaults to 4 days. The main-screen slider stores progress + 1 under this same
    // key.
    new HistoryGraphThread(activity, info.status, info.level, activity.preferences.getInt("historylenght", 4),
        new OwnerCallback(3, activity)).start();
  }
}

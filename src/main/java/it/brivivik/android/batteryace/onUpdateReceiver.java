package it.brivivik.android.batteryace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import storage.SettingsStore;

/**
 * Brings BatteryService back after it was destroyed without being stopped on purpose, while a
 * widget or the notification still needs it.
 */
public class onUpdateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (!"it.brivivik.android.batteryace.restart".equals(intent.getAction())) {
      return;
    }
    SettingsStore prefs = new SettingsStore(context.getPackageName() + "_preferences", context.getContentResolver(), 15);
    if (BatteryService.canRunForeground(BatteryWidget.countWidgets(context), prefs.getBoolean("notification", false))) {
      BatteryService.sendCommand(context, "updateWidget");
    }
  }
}

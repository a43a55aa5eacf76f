/*
 * Handles battery broadcasts in one of two modes. Mode 0 only tracks screen on and off, toggling
 * the widgetsEnabled flag kept in BatteryService. Other modes handle battery-changed broadcasts,
 * comparing the new level, status and temperature with the values stored in prefs. A level or
 * status change starts a LevelLogger thread, may post a low or mid warning, then saves the reading
 * and refreshes the widgets.
 */
package app.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import it.brivivik.android.batteryace.BatteryService;
import it.brivivik.android.batteryace.MainActivity;
import it.brivivik.android.batteryace.R;
import notification.NotificationBuilder;
import storage.SettingsStore;

public final class BatteryReceiver extends BroadcastReceiver {
	public final int mode;

	public final BatteryService service;

	public BatteryReceiver(BatteryService service, int mode) {
		super();
		this.mode = mode;
		this.service = service;
	}

	/**
	 * Posts the warning on channel BA02 with id 2, so a newer warning replaces an older one.
	 * Tapping it opens MainActivity, and FLAG_AUTO_CANCEL removes it once tapped.
	 */
	public static void showLevelWarning(Context context, int level) {
		long now = System.currentTimeMillis();
		String title = context.getString(R.string.levelwarning_title);
		String levelText = context.getString(R.string.levelwarning_level);
		String text = context.getString(R.string.levelwarning_text, level) + "%";
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction("BatteryAce");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Result unused; constructed only for its side effects on the channel
		new ChannelContext(context, "BA02");

		NotificationBuilder builder = new NotificationBuilder(context, "BA02");
		builder.contentIntent = pendingIntent;
		Notification notification = builder.notification;
		notification.icon = R.drawable.ico_w_battlow;
		notification.tickerText = NotificationBuilder.limitLength(title);
		builder.contentTitle = NotificationBuilder.limitLength(levelText);
		builder.contentText = NotificationBuilder.limitLength(text);
		builder.number = level;
		builder.channelId = "BA02";
		notification.when = now;
		builder.setFlag(Notification.FLAG_AUTO_CANCEL);
		Notification built = builder.build();
		built.flags |= Notification.FLAG_SHOW_LIGHTS;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, built);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Screen on sets the shared flag and refreshes the widgets at once; screen off only clears
		// the flag.
		if (this.mode == 0) {
			String action = intent.getAction();
			if ("android.intent.action.SCREEN_ON".equals(action)) {
				BatteryService.widgetsEnabled = true;
				BatteryService.updateWidgets(context, true);
			}
			else if ("android.intent.action.SCREEN_OFF".equals(action)) {
				BatteryService.widgetsEnabled = false;
			}

			return;
		}
		if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
			SettingsStore prefs = BatteryService.prefs;
			// Without stored preferences there is no earlier reading to compare against, so the
			// broadcast is ignored.
			if (prefs == null) {
				return;
			}

			BatteryInfo info = new BatteryInfo();
			info.readFrom(prefs);
			int oldLevel = info.level;
			int oldStatus = info.status;
			// Temperature arrives in tenths of a degree. Dividing by ten means only whole-degree
			// changes count: 301 to 309 is no change, but 309 to 310 is.
			int oldTemperature = info.temperature / 10;
			info.updateFromIntent(intent);
			int newLevel = info.level;
			int newStatus = info.status;
			int newTemperature = info.temperature / 10;
			// With the same level and status nothing is logged. A whole-degree temperature change
			// is saved and shown only while the widgets flag is set.
			if (oldLevel == newLevel && oldStatus == newStatus) {
				if (BatteryService.widgetsEnabled && newTemperature != oldTemperature) {
					info.writeTo(BatteryService.prefs);
					BatteryService.updateWidgets(context, true);
				}
				return;
			}

			// Logging runs on its own thread. The callback carries this receiver, so the logger
			// can reach the service afterwards.
			new LevelLogger(this.service, BatteryService.prefs, newLevel, newStatus, new OwnerCallback(5, this)).start();
			// Warnings fire only when the level crosses a limit downward. With the default 14, a
			// drop from 15 to 14 warns but 14 to 13 doesn't. The low check wins, so a drop past
			// both limits shows one warning. Charging and full never warn.
			if (oldLevel != newLevel && newStatus != BatteryManager.BATTERY_STATUS_FULL) {
				int lowLimit = BatteryService.prefs.getInt("wlimitlow", 14);
				int midLimit = BatteryService.prefs.getInt("wlimitmed", 29);
				if (newStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
					if (BatteryService.prefs.getBoolean("showlowwarnings", false) && newLevel < lowLimit + 1 && oldLevel > lowLimit) {
						BatteryReceiver.showLevelWarning(context, newLevel);
					}
					else if (BatteryService.prefs.getBoolean("showmidwarnings", false) && newLevel < midLimit + 1 && oldLevel > midLimit) {
						BatteryReceiver.showLevelWarning(context, newLevel);
					}
				}
			}

			// The new reading is saved before the refresh, so the widgets and the next broadcast
			// both compare against it.
			info.writeTo(BatteryService.prefs);
			BatteryService.updateWidgets(context, true);
		}
	}
}

/*
 * Runs a sticky background service that keeps the home-screen battery widgets and an optional
 * status notification up to date. Callers reach it through sendCommand with an action string.
 * onStartCommand then either redraws, advances the display mode or stops the service. onCreate
 * loads the shared prefs store, registers the battery and screen receivers and, on API 26+, enters
 * the foreground with a placeholder notification under id 1, which updateWidgets later reposts
 * under the same id. The static prefs field is shared by the service instance and the static
 * helpers. onDestroy unregisters the receivers and, unless the stop action cleared
 * restartOnDestroy, broadcasts a restart request.
 */
package it.brivivik.android.batteryace;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import storage.SettingsStore;

import java.util.Locale;

import app.battery.BatteryGaugeDrawer;
import app.battery.BatteryInfo;
import app.battery.BatteryReceiver;
import app.battery.BatteryRenderer;
import app.battery.BatterySettings;
import app.battery.ChannelContext;

import notification.NotificationBuilder;

public class BatteryService extends Service {

  /**
   * Shared by the static helpers. It is set in onCreate, and also set lazily in updateWidgets'
   * notification branch if it is still null there.
   */
  public static SettingsStore prefs;
  /**
   * When false, updateWidgets returns at once, so neither the widgets nor the notification are
   * redrawn.
   */
  public static boolean widgetsEnabled = true;
  public BatteryReceiver batteryReceiver = null;
  /**
   * Created eagerly, so it is never null. It is registered for screen on/off in onCreate and
   * unregistered in onDestroy.
   */
  public final BatteryReceiver screenReceiver = new BatteryReceiver(this, 0);

  /**
   * True when at least one widget exists or the notification is enabled. For example, (0, false)
   * gives false, which is the case where the widget provider stops the service.
   */
  public static boolean canRunForeground(int widgetCount, boolean notification) {
    if (Build.VERSION.SDK_INT >= 26 && widgetCount > 0) {
      return true;
    }
    return widgetCount > 0 || notification;
  }

  /**
   * Starts the service with the given action, using startForegroundService on API 26+. If the
   * start throws, the widgets fall back to the loading layout so they still show a tappable view.
   */
  public static void sendCommand(Context context, String command) {
    try {
      Intent intent = new Intent(context, BatteryService.class);
      intent.setAction(command);
      if (Build.VERSION.SDK_INT >= 26) {
        context.startForegroundService(intent);
      } else {
        context.startService(intent);
      }
    } catch (Exception e) {
      showLoadingWidget(context);
      Log.d("Battery", e.toString());
    }
  }

  /**
   * Puts the loading layout on every placed widget, and a tap on it opens MainActivity in a fresh
   * task. Does nothing if no AppWidgetManager is available.
   */
  public static void showLoadingWidget(Context context) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
    Intent intent = new Intent(context, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    views.setOnClickPendingIntent(R.id.mainWidget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    if (manager != null) {
      int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryWidget.class));
      for (int id : ids) {
        manager.updateAppWidget(id, views);
      }
    }
  }

  /**
   * Redraws all widgets from the shared prefs. When force is set, and either a widget exists on
   * API 26+ or the notification preference is on, it also rebuilds and reposts the status
   * notification.
   */
  public static void updateWidgets(Context context, boolean force) {
    if (!widgetsEnabled) {
      return;
    }
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    if (manager != null) {
      int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryWidget.class));
      // The widget layout is built only when at least one widget is placed. The notification check
      // below runs either way.
      if (ids.length > 0) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        BatteryRenderer batteryRenderer = new BatteryRenderer(context.getResources(), prefs);
        // One bitmap, rendered from the prefs-backed model's widget style, is shared by every
        // widget id.
        views.setImageViewBitmap(R.id.battery, batteryRenderer.renderBitmap(batteryRenderer.model.widgetStyle, 0));
        // With cycletap on (the default), a tap opens MainActivity. Otherwise the tap broadcasts
        // NEXT to BatteryWidget, which sends the widgetNextMode command back to this service.
        if (prefs.getBoolean("cycletap", true)) {
          Intent intent = new Intent(context, MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          views.setOnClickPendingIntent(R.id.mainWidget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));

        } else {
          Intent intent = new Intent(context, BatteryWidget.class);
          intent.setAction("it.brivivik.android.batteryace.NEXT");
          views.setOnClickPendingIntent(R.id.mainWidget, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        for (int id : ids) {
          manager.updateAppWidget(id, views);
        }
      }
      if (force && ((Build.VERSION.SDK_INT >= 26 && ids.length > 0) || prefs.getBoolean("notification", false))) {
        if (prefs == null) {
          prefs = new SettingsStore(context.getPackageName() + "_preferences", context.getContentResolver(), 15);
        }
        BatterySettings settings = new BatterySettings(prefs);
        var res = context.getResources();
        BatteryGaugeDrawer gaugeDrawer = new BatteryGaugeDrawer(context.getResources(), settings);
        final BatteryInfo info = new BatteryInfo();
        info.readFrom(prefs);
        // A notification_style of 0 selects the small layout, and any other value selects the
        // smaller one.
        var notificationStyleId = prefs.getInt("notification_style", 0) == 0 ? R.layout.notification_small : R.layout.notification_smaller;
        RemoteViews notificationMini = new RemoteViews(context.getPackageName(), notificationStyleId);
        notificationMini.setImageViewBitmap(R.id.imagenotileft, gaugeDrawer.renderBitmap(res.getInteger(R.integer.notif_size_small)));
        String title;
        // "???" means no estimate yet and is checked first.
        if ((settings.timeLeftText).equals("???"))
          title = "Calculating...";
        else if (settings.batteryStatus == BatteryManager.BATTERY_STATUS_FULL)
          title = "Fully charged";
        else if (settings.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING)
          title = "Full in: " + settings.timeLeftText;
        else
          title = "Usage left: " + settings.timeLeftText;
        notificationMini.setTextViewText(R.id.title, title);
        notificationMini.setTextViewText(R.id.infoPerc, settings.formatTemperature());
        notificationMini.setTextViewText(R.id.infoHealt, context.getString(info.getHealthStringId()));
        // The stored voltage is scaled by 0.001 for display, so 3850 formats as 3.85V in the
        // default locale.
        notificationMini.setTextViewText(R.id.infoVoltage, String.format(Locale.getDefault(), "%.2fV", info.voltage * 0.001f));
        // The small icon is the drawable named i plus the level, for example i57 for level 57.
        // getIdentifier returns 0 if no such resource exists.
        final int icon = res.getIdentifier("i" + info.level, "drawable", context.getPackageName());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        new ChannelContext(context, "BA01");
        final NotificationBuilder builder = new NotificationBuilder(context, "BA01");
        builder.contentIntent = pIntent;
        Notification notification = builder.notification;
        notification.icon = icon;
        notification.contentView = notificationMini;
        builder.foregroundServiceBehavior(Notification.FOREGROUND_SERVICE_DEFERRED);
        builder.applyDefaults();
        final Notification nm = builder.build();
        NotificationManager notif = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notif.notify(1, nm);
      }
    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // Every start re-arms the restart on destroy. Only the stop action clears it.
    restartOnDestroy = true;
    if (intent != null) {
      String action = intent.getAction();
      if (action != null) {
        switch (action) {
          case "stopMyService":
            // Cleared before stopping so that onDestroy skips the restart broadcast.
            restartOnDestroy = false;
            stopForeground(true);
            stopSelfResult(startId);
            break;
          case "updateWidget":
            updateWidgets(this, true);
            break;
          case "widgetNextMode": {
            // Cycles the mode through 0, 1, 2 and back to 0: for example, 2 becomes 3 and wraps to
            // 0. It then redraws the widgets without forcing the notification.
            int modeIndex = prefs.getInt("mode", 0);
            modeIndex++;
            if (modeIndex > 2)
              modeIndex = 0;
            prefs.putInt("mode", modeIndex);
            updateWidgets(this, false);
            break;
          }
        }
      }
    }
    // START_STICKY lets the system recreate the service after it is killed, possibly with a null
    // intent, which the checks above tolerate.
    return Service.START_STICKY;
  }

  public boolean restartOnDestroy = true;

  @Override
  public final void onCreate() {
    super.onCreate();
    // Recreated on every onCreate, replacing any store that updateWidgets set lazily.
    prefs = new SettingsStore(getPackageName() + "_preferences", getContentResolver(), 15);
    if (batteryReceiver == null) {
      // The battery receiver handles changed, low and okay battery events and is registered only
      // if this instance has none yet.
      batteryReceiver = new BatteryReceiver(this, 1);
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
      intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
      intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
      registerReceiver(batteryReceiver, intentFilter);
    }
    IntentFilter screenOnOffFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
    screenOnOffFilter.setPriority(1000);
    registerReceiver(screenReceiver, screenOnOffFilter);
    // A service started with startForegroundService must call startForeground promptly, so a
    // placeholder notification is posted right away on API 26+.
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      new ChannelContext(this, "BA01");
      var nb = new NotificationBuilder(this, "BA01");
      nb.notification.icon = R.drawable.ic_settings;
      nb.channelId = "service";
      nb.foregroundServiceBehavior(Notification.FOREGROUND_SERVICE_DEFERRED);
      nb.contentTitle = NotificationBuilder.limitLength("Battery Ace");
      nb.contentText = NotificationBuilder.limitLength("Battery ace is initializing please wait...\n" +
          "If this doesn't get replaced with the battery stats, try to open and then close the main app.");
      nb.applyDefaults();
      var nm = nb.build();
      startForeground(1, nm);
    }
  }

  @Override
  public final void onDestroy() {
    // unregisterReceiver throws for a receiver that is not registered. Catching that lets
    // super.onDestroy and the restart broadcast still run.
    try {
      if (batteryReceiver != null) {
        unregisterReceiver(batteryReceiver);
      }
      if (screenReceiver != null) {
        unregisterReceiver(screenReceiver);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    super.onDestroy();
    if (restartOnDestroy) {
      // The restart request is an explicit broadcast to onUpdateReceiver carrying the restart
      // action.
      Intent broadcastIntent = new Intent(this, onUpdateReceiver.class);
      broadcastIntent.setAction("it.brivivik.android.batteryace.restart");
      sendBroadcast(broadcastIntent);
    }
  }
}

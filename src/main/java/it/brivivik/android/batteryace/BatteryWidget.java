/*
 * Receives widget lifecycle broadcasts and turns them into service commands. Enabling the first
 * widget starts the service and then requests a redraw, and an update also requests a redraw. A
 * NEXT tap advances the display mode. Disabling the last widget stops the service unless the
 * notification preference still needs it. A size change stores a render quality in the preferences
 * provider before requesting a redraw.
 */
package it.brivivik.android.batteryace;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import it.brivivik.android.batteryace.multipreferences.MultiProvider;

public class BatteryWidget extends AppWidgetProvider {

  /**
   * Returns how many widgets of this provider are placed, counting a null id array as 0.
   */
  public static int countWidgets(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryWidget.class));
    return ids != null ? ids.length : 0;
  }

  @Override
  public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
    // Quality is the smaller of the minimum width and height (240 if the width is unset), times
    // density, times 1.2. For example, 200 at density 2.0 gives 480.
    int qualityRate = (int) ((minWidth > 0 ? Math.min(minWidth, minHeight) : 240)
            * context.getResources().getDisplayMetrics().density * 1.2f);

    // Odd values are rounded up to even: 125 at density 1.5 gives 225, which becomes 226.
    if (qualityRate % 2 != 0)
      qualityRate++;
    String uri = context.getPackageName() + "_preferences";
    // The value is written through the content resolver under the widgetquality key rather than
    // through the service's store.
    context.getContentResolver().update(
            MultiProvider.createQueryUri(2, uri, "widgetquality"),
            MultiProvider.createContentValues(qualityRate, "widgetquality"),
            null,
            null
    );
    // Goes through sendCommand, so a failed start shows the loading layout.
    BatteryService.sendCommand(context, "updateWidget");
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    String action = intent.getAction();
    if (action == null)
      return;
    switch (action) {
      case AppWidgetManager.ACTION_APPWIDGET_ENABLED: {
        // If starting the service throws, the loading layout is shown instead. Either way, control
        // falls into the update case below, so a redraw is requested as well.
        try {
          Intent serviceIntent = new Intent(context, BatteryService.class);
          serviceIntent.setAction("startMyService");
          if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(serviceIntent);
          } else {
            context.startService(serviceIntent);
          }
        } catch (Exception e) {
          BatteryService.showLoadingWidget(context);
          Log.d("Battery", e.toString());

        }
      }
      // fall through
      case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
        BatteryService.sendCommand(context, "updateWidget");
        break;
      case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
        try {
          String uri = context.getPackageName() + "_preferences";
          ContentResolver resolver = context.getContentResolver();

          int widgetCount = countWidgets(context);
          boolean notification = false;
          // Reads the notification flag through the provider. It counts as on only when the value
          // column is 1, and as off when the cursor is null or empty.
          Cursor c = MultiProvider.query(MultiProvider.createQueryUri(4, uri, "notification"),
                  resolver);
          if (c != null) {
            if (c.moveToFirst()) {
              int num = c.getInt(c.getColumnIndex("value"));
              notification = num == 1;
            }
            c.close();
          }
          // The disabled broadcast arrives once the last widget is removed, so the widget count is
          // normally 0 and the notification flag decides.
          if (!BatteryService.canRunForeground(widgetCount, notification)) {
            Intent serviceIntent = new Intent(context, BatteryService.class);
            serviceIntent.setAction("stopMyService");
            if (Build.VERSION.SDK_INT >= 26) {
              // The stop action is sent as a start intent, so on API 26+ it also goes through
              // startForegroundService.
              context.startForegroundService(serviceIntent);
            } else {
              context.startService(serviceIntent);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      // Sent by widget taps when cycletap is off.
      case "it.brivivik.android.batteryace.NEXT":
        BatteryService.sendCommand(context, "widgetNextMode");
        break;
    }
  }
}

/*
 * Drives a full start in the Robolectric host. A sticky battery broadcast is sent first, so that
 * later registrations get the reading straight away. Placing a widget queues service starts, which
 * are drained into BatteryService instances. MainActivity is then set up, and the main looper is
 * idled until the estimate text appears. Both screens are drawn into bitmaps by the save helper.
 */
package it.brivivik.android.batteryace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app in its host: a battery reading is present, one widget is placed and the service
 * draws it, then the main screen opens. Saves target/main-screen.png and target/widget.png and
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Status 3 is discharging, temperature is in tenths of a degree Celsius (30.5) and voltage is
    // in millivolts.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
        .putExtra("status", 3).putExtra("voltage", 4123).putExtra("temperature", 305)
        .putExtra("health", 2).putExtra("technology", "Li-ion"));
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int widget = widgets.createWidget(BatteryWidget.class, R.layout.widget_loading);
    Intent command;
    // The loop polls again after each command, so starts queued while a command runs are also
    // picked up. Each command gets its own service instance, with flags 0 and start id 1.
    while ((command = shadowOf(app).getNextStartedService()) != null) {
      Robolectric.buildService(BatteryService.class, command).create().startCommand(0, 1);
    }
    // setup runs create, start, resume and makes the activity visible, which registers the battery
    // receiver that fills the views.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    // The loop waits at most 100 rounds of 50 ms, about 5 s, idling the main looper each time so
    // posted UI work can run. It continues even if the estimate never arrives.
    for (int i = 0; i < 100 && main.estimateView.getText().length() == 0; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    save(main.getWindow().getDecorView(), "target/main-screen.png");
    View widgetView = widgets.getViewFor(widget);
    // The widget view is not attached to a window, so it gets an exact 300 by 300 pixel size.
    // Without this its width stays 0, and save would write a 1 by 1 image.
    widgetView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    widgetView.layout(0, 0, 300, 300);
    save(widgetView, "target/widget.png");
    for (TextView view : new TextView[]{main.levelView, main.voltageView, main.temperatureView,
        main.healthView, main.historyView, main.estimateView}) {
      System.out.println(app.getResources().getResourceEntryName(view.getId()) + ": " + view.getText());
    }
    System.out.println("Saved target/main-screen.png and target/widget.png");
  }

  private static void save(View view, String path) throws Exception {
    // createBitmap rejects a zero width or height, hence the floor of 1.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}

/*
 * Runs BatteryService, BatteryWidget and onUpdateReceiver together in the Robolectric host and
 * checks what they leave behind: widget images, notifications, stored settings, logged levels and
 * restart broadcasts. The store writes settings through MultiProvider under the same preference
 * name the app reads. setUp resets the service's static fields so one test's state does not reach
 * the next. Tests usually place a widget or start the service and then feed readings with send.
 * send and runCommands both call idle, so LevelLogger threads finish before anything is asserted.
 */
package it.brivivik.android.batteryace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.battery.BatteryDbHelper;
import app.battery.BatteryRenderer;
import app.battery.LevelLogger;
import storage.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
  /**
   * This action is broadcast when the service is destroyed without a deliberate stop, and
   * onUpdateReceiver acts on it. restarts() counts it.
   */
  private static final String RESTART = "it.brivivik.android.batteryace.restart";
  private Application app;
  private SettingsStore store;
  private ShadowAppWidgetManager widgets;
  private ShadowNotificationManager notifications;
  private ServiceController<BatteryService> service;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // These are static and outlive a single test, so they are reset on every run.
    BatteryService.widgetsEnabled = true;
    BatteryService.prefs = null;
    // Same preference name and flags as the app code, so writes here are what the service and
    // receivers read.
    store = new SettingsStore(app.getPackageName() + "_preferences", app.getContentResolver(), 15);
    widgets = shadowOf(AppWidgetManager.getInstance(app));
    notifications = shadowOf(app.getSystemService(NotificationManager.class));
  }

  private static Intent reading(int level, int status, int temperature) {
    // Voltage and health are fixed (4123 mV and 2, shown as "Good"). Status 3 is discharging, 2
    // charging and 5 full, as the notification titles below show.
    return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("status", status)
        .putExtra("voltage", 4123).putExtra("temperature", temperature).putExtra("health", 2);
  }

  /** Idles the main looper until no LevelLogger thread runs. */
  private void idle() throws InterruptedException {
    // Up to 200 rounds of 50 ms, about 10 s. The looper is idled before each check so posted work
    // can start a logger, and a thread still running after the last round does not fail the test.
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof LevelLogger)) return;
      Thread.sleep(50);
    }
  }

  private void send(Intent intent) throws InterruptedException {
    app.sendBroadcast(intent);
    idle();
  }

  private void startService() throws InterruptedException {
    service = Robolectric.buildService(BatteryService.class).create();
    idle();
  }

  /** Runs the queued start commands through one BatteryService; returns the last action. */
  private String runCommands() throws InterruptedException {
    String last = null;
    for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
      // The first command builds the service with its own intent. Later commands reuse that
      // instance through withIntent, so state carries over between commands as it would in one
      // running service. The method returns null when nothing was queued.
      if (service == null) service = Robolectric.buildService(BatteryService.class, command).create();
      service.withIntent(command).startCommand(0, 1);
      last = command.getAction();
      idle();
    }
    return last;
  }

  private int placeWidget() {
    return widgets.createWidget(BatteryWidget.class, R.layout.widget_loading);
  }

  private long restarts() {
    // The broadcast list only grows during a test, so this counts every restart sent so far.
    return shadowOf(app).getBroadcastIntents().stream().filter(i -> RESTART.equals(i.getAction())).count();
  }

  private void widgetEvent(String action) {
    // The widget receives the action by a direct call, so it runs at once without a broadcast.
    new BatteryWidget().onReceive(app, new Intent(action));
  }

  private Notification notification(int id) {
    return notifications.getNotification(id);
  }

  private static Bitmap image(View view, int id) {
    // This expects the ImageView to hold a BitmapDrawable and throws ClassCastException otherwise.
    return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
  }

  private Bitmap widgetImage(int id) {
    return image(widgets.getViewFor(id), R.id.battery);
  }

  private View notificationView() {
    // The notification's RemoteViews are inflated into real views so their texts and images can be
    // read.
    return notification(1).contentView.apply(app, null);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void firstWidgetStartsForegroundServiceThatDrawsSavedStyle() throws Exception {
    // The style is stored before the widget is placed, so the first draw already uses it.
    store.putInt("wstyle", 3);
    // Placing the first widget delivers APPWIDGET_ENABLED and APPWIDGET_UPDATE to BatteryWidget.
    int id = placeWidget();
    // peek does not consume the start, so runCommands still runs startMyService before the
    // updateWidget it leads to.
    assertEquals("startMyService", shadowOf(app).peekNextStartedService().getAction());
    assertEquals("updateWidget", runCommands());
    assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
    send(reading(57, 3, 305));
    // sameAs compares pixel for pixel against a reference drawn from the same stored settings
    // after the 57 % reading.
    assertTrue(new BatteryRenderer(app.getResources(), store).renderBitmap(3, 0).sameAs(widgetImage(id)));
    // API 26+ with a widget: the stats notification replaces the initializing one.
    assertEquals(R.layout.notification_small, notification(1).contentView.getLayoutId());
  }

  @Test
  public void tapOpensMainScreenOrCyclesMode() throws Exception {
    int id = placeWidget();
    runCommands();
    widgets.getViewFor(id).performClick();
    assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

    // An update and its commands run after the setting changes, so the following taps act under
    // it.
    store.putBoolean("cycletap", false);
    widgetEvent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    runCommands();
    for (int mode : new int[]{1, 2, 0}) {
      Bitmap before = widgetImage(id);
      widgets.getViewFor(id).performClick();
      idle();
      // Each tap leads to widgetNextMode. The stored mode goes 1, 2 and then wraps to 0, and every
      // step changes the image.
      assertEquals("widgetNextMode", runCommands());
      assertEquals(mode, store.getInt("mode", -1));
      assertFalse(before.sameAs(widgetImage(id)));
    }
    // No tap in this mode opened the main screen.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void optionsChangeStoresEvenQualityAndRedraws() throws Exception {
    int id = placeWidget();
    Bundle options = new Bundle();
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 71);
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 90);
    new BatteryWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    // 71 dp x density 3 x 1.2 = 255.6 -> 255 -> even 256
    assertEquals(256, store.getInt("widgetquality", 0));
    // The redraw uses the stored quality, so the bitmap is 256 pixels wide.
    assertEquals("updateWidget", runCommands());
    assertEquals(256, widgetImage(id).getWidth());
  }

  @Test
  public void removingLastWidgetStopsServiceUnlessNotificationIsOn() {
    store.putBoolean("notification", true);
    widgetEvent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
    // getNextStartedService consumes the start, so the second check sees only the start from the
    // second DISABLED.
    assertNull(shadowOf(app).getNextStartedService());
    store.putBoolean("notification", false);
    widgetEvent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
    assertEquals("stopMyService", shadowOf(app).getNextStartedService().getAction());
  }

  @Test
  public void refusedStartShowsLoadingWidget() {
    // The widget starts with the normal layout, so a switch to the loading layout is visible.
    int id = widgets.createWidget(BatteryWidget.class, R.layout.widget);
    ContextWrapper refusing = new ContextWrapper(app) {
      @Override
      public ComponentName startForegroundService(Intent intent) {
        // The refused start is modelled by IllegalStateException, which is what the platform's
        // refusal of a foreground start extends.
        throw new IllegalStateException("start not allowed");
      }
    };
    new BatteryWidget().onReceive(refusing, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
    View view = widgets.getViewFor(id);
    // The loading layout has no battery image; its first child holds the loading text.
    assertNull(view.findViewById(R.id.battery));
    assertEquals(app.getString(R.string.loading), ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
  }

  @Test
  public void readingIsStoredLoggedAndEstimatedFromLastWeek() throws Exception {
    long now = System.currentTimeMillis();
    SQLiteDatabase db = new BatteryDbHelper(app).getWritableDatabase();
    // The rows are 8 days, 3 minutes and 1 minute old, in milliseconds.
    for (long[] row : new long[][]{{now - 8 * 86_400_000L, 100}, {now - 180_000, 60}, {now - 60_000, 58}}) {
      ContentValues values = new ContentValues();
      values.put("time", row[0]);
      values.put("level", row[1]);
      db.insert("batterylevelentries", null, values);
    }
    // The database is closed before the service starts and opens its own.
    db.close();
    startService();
    send(reading(57, 3, 305));
    assertEquals(57, store.getInt("level", 0));
    try (Cursor c = new BatteryDbHelper(app).getReadableDatabase()
        .rawQuery("SELECT level FROM batterylevelentries ORDER BY time DESC", null)) {
      // The three seeded rows plus the one just logged; the newest holds 57.
      assertEquals(4, c.getCount());
      c.moveToFirst();
      assertEquals(57, c.getInt(0));
    }
    // 60 -> 58 -> 57 over 3 minutes: 1 %/min, so 57 min; the 8-day-old row is left out.
    assertEquals("0h 57m", store.getString("time_left", null));
  }

  @Test
  public void temperatureOnlyChangeRedrawsWhileScreenIsOn() throws Exception {
    store.putBoolean("notification", true);
    store.putBoolean("celsius", true);
    startService();
    send(reading(57, 3, 305));
    send(reading(57, 3, 355));
    // 355 tenths shows as 35 degrees.
    assertEquals("35° C", text(notificationView(), R.id.infoPerc));
    Notification shown = notification(1);
    send(reading(57, 3, 358)); // same whole degree
    // assertSame shows that the notification was not rebuilt for a change within the same whole
    // degree.
    assertSame(shown, notification(1));
    send(new Intent(Intent.ACTION_SCREEN_OFF));
    send(reading(57, 3, 405));
    // While the screen is off, even a five-degree change leaves the notification untouched.
    assertSame(shown, notification(1));
    send(new Intent(Intent.ACTION_SCREEN_ON));
    // Screen on rebuilds it with the pending reading.
    assertNotSame(shown, notification(1));
  }

  @Test
  public void onlyStopMyServiceEndsWithoutRestart() throws Exception {
    startService();
    // Start id 7 is handed to stopSelfResult, which the shadow records.
    service.withIntent(new Intent(app, BatteryService.class).setAction("stopMyService")).startCommand(0, 7);
    assertEquals(7, shadowOf(service.get()).getStopSelfResultId());
    service.destroy();
    idle();
    assertEquals(0, restarts());
    // Destroyed otherwise: the restart goes out, but with no widget and no notification
    // onUpdateReceiver starts nothing.
    Robolectric.buildService(BatteryService.class).create().destroy();
    idle();
    assertEquals(1, restarts());
    assertNull(shadowOf(app).getNextStartedService());
    placeWidget();
    // The services queued by placing the widget are cleared, so the next start seen is the one
    // from onUpdateReceiver.
    shadowOf(app).clearStartedServices();
    Robolectric.buildService(BatteryService.class).create().destroy();
    idle();
    assertEquals("updateWidget", shadowOf(app).getNextStartedService().getAction());
  }

  @Test
  public void notificationShowsEstimateTemperatureHealthVoltageGaugeAndIcon() throws Exception {
    store.putBoolean("notification", true);
    startService();
    send(reading(57, 3, 305));
    assertEquals(R.layout.notification_small, notification(1).contentView.getLayoutId());
    assertEquals(R.drawable.i57, notification(1).getSmallIcon().getResId());
    View view = notificationView();
    assertEquals("Calculating...", text(view, R.id.title));
    assertEquals("86° F", text(view, R.id.infoPerc));
    assertEquals("Good", text(view, R.id.infoHealt));
    assertEquals("4.12V", text(view, R.id.infoVoltage));
    // The pixel at 64, 100 lies inside the gauge ring.
    assertEquals(0, image(view, R.id.imagenotileft).getPixel(64, 100)); // plain gauge: nothing inside the ring

    // commit writes synchronously to the file MultiProvider serves, so the next redraw reads "1h
    // 5m".
    app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
        .putString("time_left", "1h 5m").commit();
    String[] titles = {"Full in: 1h 5m", "Fully charged", "Usage left: 1h 5m"};
    int[] statuses = {2, 5, 3};
    // Each SCREEN_ON rebuilds the title from the stored status: 2 gives "Full in", 5 "Fully
    // charged" and 3 "Usage left".
    for (int i = 0; i < 3; i++) {
      store.putInt("status", statuses[i]);
      send(new Intent(Intent.ACTION_SCREEN_ON));
      assertEquals(titles[i], text(notificationView(), R.id.title));
    }
    store.putBoolean("celsius", true);
    store.putBoolean("usecolornotif", true);
    store.putInt("notification_style", 1);
    send(new Intent(Intent.ACTION_SCREEN_ON));
    // Style 1 selects the smaller layout, and celsius turns 305 into "30° C".
    assertEquals(R.layout.notification_smaller, notification(1).contentView.getLayoutId());
    view = notificationView();
    assertEquals("30° C", text(view, R.id.infoPerc));
    // The coloured gauge fills the ring with an opaque dark disc.
    assertEquals(0xFF111111, image(view, R.id.imagenotileft).getPixel(64, 100)); // coloured gauge: dark disc
  }

  @Test
  public void fallAcrossLimitWarnsOnlyWhenOnAndDischarging() throws Exception {
    store.putInt("wlimitlow", 20);
    store.putInt("wlimitmed", 40);
    startService();
    send(reading(41, 3, 305));
    send(reading(40, 3, 305));
    // With warnings switched off, falling from 41 to 40 posts nothing under id 2.
    assertNull(notification(2));
    store.putBoolean("showlowwarnings", true);
    store.putBoolean("showmidwarnings", true);
    // level, status, warned level (0: none)
    int[][] steps = {{41, 3, 0}, {40, 3, 40}, {21, 3, 0}, {20, 2, 0}, {21, 3, 0}, {20, 5, 0}, {21, 3, 0}, {20, 3, 20}};
    // A warning appears only on a fall onto a limit while discharging: 40 from 41, and 20 from 21
    // with status 3. Reaching 20 while charging or full, or rising back to 21, warns nothing.
    for (int[] step : steps) {
      send(reading(step[0], step[1], 305));
      Notification warning = notification(2);
      assertEquals(step[2] == 0 ? null : "Battery level is " + step[2] + "%",
          warning == null ? null : warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      // Cancelling after each step means the next check sees only a warning posted by that step.
      app.getSystemService(NotificationManager.class).cancel(2);
    }
  }
}

/*
 * Robolectric tests for SettingsActivity: each test opens the screen through open(), acts on its
 * views, and checks the values that reach SettingsStore (a provider-backed store under the app's
 * default preferences name) or the "localPreferences" SharedPreferences. They also check the
 * service intents, activity intents, toasts and night-mode changes that follow. Started-service
 * intents queue up in the shadow application, and nextServiceAction() removes one per call, so a
 * test's checks must follow the order its taps happen in. Robolectric resets app state between
 * tests, so each test begins with empty stores and no widgets.
 */
package it.brivivik.android.batteryace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.battery.BatterySettings;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import storage.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Writes seed and read back the same stored values that the activity uses, as the
   * BatterySettings and getBoolean checks below show.
   */
  private final SettingsStore store =
      new SettingsStore(app.getPackageName() + "_preferences", app.getContentResolver(), 15);
  /**
   * Mode 0 is MODE_PRIVATE; per these tests this file holds the keys "usewidgetmain" and
   * "force_dark_mode".
   */
  private final SharedPreferences local = app.getSharedPreferences("localPreferences", 0);

  /**
   * setup() takes the activity through create, start and resume. Idling the main looper then runs
   * the work it posted, such as spinner selection callbacks, before any assertion.
   */
  private ActivityController<SettingsActivity> open() {
    ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return c;
  }

  /**
   * performClick flips the switch and fires its listener, so the returned state is the value the
   * listener just stored.
   */
  private boolean tap(SettingsActivity a, int id) {
    Switch s = a.findViewById(id);
    s.performClick();
    return s.isChecked();
  }

  /**
   * Consumes the next queued start, so two calls check two separate starts; gives null when
   * nothing was started.
   */
  private String nextServiceAction() {
    Intent i = shadowOf(app).getNextStartedService();
    return i == null ? null : i.getAction();
  }

  @Test
  public void switchesShowStoredValuesAndStoreTheirKeys() {
    // With "cycletap" false the default-view block starts hidden, and turning the tap switch on
    // shows it again.
    store.putBoolean("cycletap", false);
    for (String k : new String[]{"celsius", "notification", "showlowwarnings", "showmidwarnings", "usecolornotif"}) {
      store.putBoolean(k, true);
    }
    // Style 1 shows as the compact switch on; tapping it stores 0, checked through BatterySettings
    // below.
    store.putInt("notification_style", 1);
    // This key lives in local preferences, not the store, and also switches the main-view label to
    // its "gauge" text.
    local.edit().putBoolean("usewidgetmain", true).commit();
    SettingsActivity a = open().get();
    assertEquals(View.GONE, a.findViewById(R.id.defview_block).getVisibility());
    assertFalse(((Switch) a.findViewById(R.id.switch_tapinfo)).isChecked());
    for (int id : new int[]{R.id.switch_useCelsius, R.id.switch_show_notification, R.id.switch_lowwarning,
        R.id.switch_midwarning, R.id.switch_compact_notification, R.id.switch_mainview, R.id.switch_colornotif}) {
      assertTrue(((Switch) a.findViewById(id)).isChecked());
    }
    assertTrue(((Switch) a.findViewById(R.id.switch_mainview)).getText().toString().contains("gauge"));

    assertTrue(tap(a, R.id.switch_tapinfo));
    assertEquals(View.VISIBLE, a.findViewById(R.id.defview_block).getVisibility());
    tap(a, R.id.switch_useCelsius);
    tap(a, R.id.switch_lowwarning);
    tap(a, R.id.switch_midwarning);
    tap(a, R.id.switch_mainview);
    // None of the first five taps started the service; only compact and colour changes redraw, and
    // they do so because "notification" is on.
    assertNull(nextServiceAction());
    tap(a, R.id.switch_compact_notification); // notification on: the service redraws
    assertEquals("updateWidget", nextServiceAction());
    tap(a, R.id.switch_colornotif);
    assertEquals("updateWidget", nextServiceAction());
    BatterySettings read = new BatterySettings(store);
    assertTrue(read.cycleTap);
    assertFalse(read.useCelsius);
    assertEquals(0, read.notificationStyle);
    assertFalse(read.useColoredNotif);
    assertFalse(store.getBoolean("showlowwarnings", true));
    assertFalse(store.getBoolean("showmidwarnings", true));
    assertFalse(local.getBoolean("usewidgetmain", true));
    assertFalse(tap(a, R.id.switch_tapinfo));
    assertFalse(store.getBoolean("cycletap", true));
    assertEquals(View.GONE, a.findViewById(R.id.defview_block).getVisibility());

    // A notification with id 1 is posted first so the test can check that switching the
    // notification off cancels it as well as stopping the service.
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(1, new Notification.Builder(app, "BA01").setSmallIcon(R.drawable.ic_settings).build());
    assertFalse(tap(a, R.id.switch_show_notification));
    assertFalse(store.getBoolean("notification", true));
    assertNull(shadowOf(nm).getNotification(1));
    assertEquals("stopMyService", nextServiceAction());
    assertTrue(tap(a, R.id.switch_show_notification));
    assertTrue(store.getBoolean("notification", false));
    assertEquals("updateWidget", nextServiceAction());
  }

  @Test
  public void spinnersStoreModeAndDarkModeRecreatesScreen() {
    ActivityController<SettingsActivity> c = open();
    SettingsActivity a = c.get();
    ((Spinner) a.findViewById(R.id.spinnerDefaultView)).setSelection(2);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, store.getInt("mode", 0));

    ((Spinner) a.findViewById(R.id.spinnerDarkMode)).setSelection(2);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, local.getInt("force_dark_mode", 0));
    assertEquals("Applying theme...", ShadowToast.getTextOfLatestToast());
    UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
    assertNotEquals(2, shadowOf(ui).getApplicationNightMode());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertEquals(2, shadowOf(ui).getApplicationNightMode());
    assertNotSame(a, c.get());
    assertEquals(2, c.get().darkMode);
  }

  @Test
  public void darkModeSpinnerIgnoresItsCurrentValue() {
    // A stored 1 is applied as the night mode at startup and preselects spinner position 1.
    local.edit().putInt("force_dark_mode", 1).commit();
    ActivityController<SettingsActivity> c = open();
    SettingsActivity a = c.get();
    UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
    assertEquals(1, shadowOf(ui).getApplicationNightMode());
    Spinner s = a.findViewById(R.id.spinnerDarkMode);
    assertEquals(1, s.getSelectedItemPosition());
    // the listener did run for the reported selection (it recolours the shown item)
    assertEquals(app.getColor(R.color.accentInverted), ((TextView) s.getChildAt(0)).getCurrentTextColor());
    // Even after a full second no toast appears and the activity is not recreated, because the
    // reported selection equals the stored value.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertNull(ShadowToast.getLatestToast());
    assertSame(a, c.get());
  }

  @Test
  public void notificationButtonsAndLeavingTheScreen() {
    store.putBoolean("notification", false);
    ActivityController<SettingsActivity> c = open();
    SettingsActivity a = c.get();
    ((ViewGroup) a.findViewById(R.id.show_notif_settings)).getChildAt(0).performClick();
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", i.getAction());
    assertEquals(app.getPackageName(), i.getStringExtra("android.provider.extra.APP_PACKAGE"));
    ((ViewGroup) a.findViewById(R.id.show_notif_channel)).getChildAt(0).performClick();
    i = shadowOf(a).getNextStartedActivity();
    assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", i.getAction());
    assertEquals(app.getPackageName(), i.getStringExtra("android.provider.extra.APP_PACKAGE"));
    // The channel screen targets "BA01", the same channel id used for the notification in the
    // first test.
    assertEquals("BA01", i.getStringExtra("android.provider.extra.CHANNEL_ID"));

    // Leaving the screen starts the service only when there is something to redraw.
    c.pause(); // no widget, notification off: nothing sent
    assertNull(shadowOf(app).getNextStartedService());
    c.resume();
    // The store is changed directly, not through the switch, so the pause decision reads the
    // stored value at that moment.
    store.putBoolean("notification", true);
    c.pause();
    assertEquals("updateWidget", nextServiceAction());
  }

  @Test
  public void notificationRowsFollowWidgetCount() {
    // With notification on and no widget, the show-notification row is visible and the channel row
    // stays hidden.
    store.putBoolean("notification", true);
    SettingsActivity a = open().get();
    assertEquals(View.VISIBLE, a.findViewById(R.id.show_notification).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.show_notif_settings).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.show_notif_channel).getVisibility());

    // Placing a widget hides the show-notification row. Clearing the queue drops the starts left
    // over from the first screen, so the null check below sees only the tap.
    shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget.class, R.layout.widget_loading);
    shadowOf(app).clearStartedServices();
    a = open().get();
    assertEquals(View.GONE, a.findViewById(R.id.show_notification).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.show_notif_settings).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.show_notif_channel).getVisibility());
    // with a widget placed, turning the notification off keeps the service running
    assertFalse(tap(a, R.id.switch_show_notification));
    assertNull(shadowOf(app).getNextStartedService());
  }
}

/*
 * Tests the provider-backed preference path end to end. Values written by one SettingsStore are
 * read by a fresh one, and MultiProvider is also queried and updated directly through the content
 * resolver. Two tests follow a setting from its source to its consumer: the celsius switch on
 * SettingsActivity to the notification's temperature text, and a widget resize to
 * BatterySettings.widgetQuality. The others pin down storage rules: defaults for missing keys,
 * booleans kept as 1 or 0, and an empty single-column cursor for an absent key.
 */
package it.brivivik.android.batteryace.multipreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.battery.BatterySettings;
import it.brivivik.android.batteryace.BatteryService;
import it.brivivik.android.batteryace.BatteryWidget;
import it.brivivik.android.batteryace.R;
import it.brivivik.android.batteryace.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storage.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MultiProviderTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final String name = app.getPackageName() + "_preferences";

  /**
   * A new instance on every call, so reads prove the value went through the provider rather than
   * one object's memory.
   */
  private SettingsStore store() {
    return new SettingsStore(name, app.getContentResolver(), 15);
  }

  /**
   * Bypasses SettingsStore; the type number is passed straight to createQueryUri, so the raw
   * stored form can be inspected.
   */
  private Cursor raw(int type, String key) {
    return MultiProvider.query(MultiProvider.createQueryUri(type, name, key), app.getContentResolver());
  }

  private String notificationTemperature() {
    // Redraws with the notification on, then inflates notification 1's custom view into a
    // throwaway FrameLayout to read its text.
    BatteryService.updateWidgets(app, true);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    return ((TextView) shadowOf(nm).getNotification(1).contentView.apply(app, new FrameLayout(app))
        .findViewById(R.id.infoPerc)).getText().toString();
  }

  @Test
  public void celsiusSwitchOnSettingsScreenReachesNotificationTemperature() {
    SettingsStore prefs = store();
    prefs.putBoolean("notification", true);
    prefs.putInt("temperature", 305);
    // The service reads this static store, so both the service and the activity see the same
    // provider data.
    BatteryService.prefs = prefs;
    BatteryService.widgetsEnabled = true;
    assertEquals("86\u00b0 F", notificationTemperature());

    // The activity writes the switch change to the provider, and the next redraw picks it up
    // without the service being told.
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    settings.findViewById(R.id.switch_useCelsius).performClick();

    assertEquals("30\u00b0 C", notificationTemperature());
  }

  @Test
  public void widgetOptionsQualityReachesBatterySettings() {
    Bundle options = new Bundle();
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 81);
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
    // Called directly with widget id 1 and no widget host; the computed quality is written to the
    // store and read back by a new BatterySettings.
    new BatteryWidget().onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), 1, options);

    // 81 dp x 3.0 (xxhdpi) x 1.2 = 291.6 -> 291, rounded up to even
    assertEquals(292, new BatterySettings(store()).widgetQuality);
  }

  @Test
  public void missingKeysGiveCallersDefaults() {
    // The store is empty here, so each value is BatterySettings' own fallback.
    BatterySettings settings = new BatterySettings(store());
    assertEquals(150, settings.widgetQuality);
    assertTrue(settings.cycleTap);
    assertEquals("???", settings.timeLeftText);
  }

  @Test
  public void eachTypeRoundTripsAndBooleanIsStoredAsOneOrZero() {
    SettingsStore writer = store();
    writer.putInt("mode", 2);
    writer.putBoolean("cycletap", false);
    writer.putBoolean("celsius", true);
    // The string value is written with a raw resolver update built by createContentValues(value,
    // key).
    app.getContentResolver().update(MultiProvider.createQueryUri(1, name, "time_left"),
        MultiProvider.createContentValues("2h 05m", "time_left"), null, null);

    SettingsStore reader = store();
    assertEquals(2, reader.getInt("mode", 0));
    assertFalse(reader.getBoolean("cycletap", true));
    assertTrue(reader.getBoolean("celsius", false));
    assertEquals("2h 05m", reader.getString("time_left", "???"));
    for (String[] kv : new String[][]{{"celsius", "1"}, {"cycletap", "0"}}) {
      // Type 4 queries return booleans as the int 1 or 0 in the "value" column.
      try (Cursor c = raw(4, kv[0])) {
        assertTrue(c.moveToFirst());
        assertEquals(Integer.parseInt(kv[1]), c.getInt(c.getColumnIndex("value")));
      }
    }
  }

  @Test
  public void missingKeyQueryHasValueColumnAndNoRow() {
    // An absent key still yields the "value" column but no row, which is how readers know to use
    // their default.
    try (Cursor c = raw(2, "widgetquality")) {
      assertArrayEquals(new String[]{"value"}, c.getColumnNames());
      assertEquals(0, c.getCount());
    }
  }
}

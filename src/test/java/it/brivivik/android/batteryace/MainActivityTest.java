/*
 * Robolectric tests for the main battery screen. A sticky ACTION_BATTERY_CHANGED broadcast
 * supplies the reading, then each test launches the activity and inspects its views, started
 * intents, dialogs and localPreferences. The history graph and time estimate are computed on
 * HistoryGraphThread workers that post results back to the main looper. drawn() therefore polls
 * until no such thread remains and idles the looper again before assertions. One test inserts rows
 * into the battery database so the estimate depends on how many days of history are read.
 */
package it.brivivik.android.batteryace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.battery.BatteryDbHelper;
import app.battery.HistoryGraphThread;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import storage.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Application app;

  @Before
  public void battery() {
    app = RuntimeEnvironment.getApplication();
    // Sticky, so the activity's receiver gets it immediately. Level 57 is shown as "57%" and
    // voltage 4123 mV as "4.12V". Temperature 305 is in tenths of a degree, 30.5 °C, shown as "30°
    // C" or as "86° F" from 86.9. Status 3 is discharging and health 2 is BATTERY_HEALTH_GOOD.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
        .putExtra("status", 3).putExtra("voltage", 4123).putExtra("temperature", 305)
        .putExtra("health", 2).putExtra("technology", "Li-ion"));
  }

  private MainActivity launch() throws InterruptedException {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    drawn();
    return main;
  }

  /** Waits (bounded) until no HistoryGraphThread runs, then runs what they posted. */
  private static void drawn() throws InterruptedException {
    idle();
    // Polls at most 200 times at 50 ms, about 10 seconds, so a stuck draw can't hang the test.
    for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream()
        .anyMatch(t -> t instanceof HistoryGraphThread); i++) {
      Thread.sleep(50);
    }
    // The second idle runs the results the finished threads posted.
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Counts the estimates that history draws hand to the screen, and keeps a draw that dies. */
  private static final class Draws implements TextWatcher, Thread.UncaughtExceptionHandler {
    int shown;
    Throwable died;

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
      // Each text change on the estimate view counts as one delivered draw result.
      shown++;
    }

    public void afterTextChanged(Editable text) {
    }

    public void uncaughtException(Thread thread, Throwable error) {
      // Installed as the default handler, this keeps a failure on a draw thread, which would
      // otherwise not fail the test.
      died = error;
    }
  }

  private SharedPreferences local() {
    return app.getSharedPreferences("localPreferences", 0);
  }

  private static View find(View view, String text) {
    // contentEquals compares the characters, so Spanned and String labels both match.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void click(MainActivity main, int text) {
    // Throws NullPointerException if no view shows the label; idling afterwards runs what the
    // click posted.
    find(main.getWindow().getDecorView(), main.getString(text)).performClick();
    idle();
  }

  private static Intent started(MainActivity main) {
    return shadowOf(main).getNextStartedActivity();
  }

  @Test
  public void resumeShowsReadingInFahrenheitOrCelsiusAndAsGauge() throws Exception {
    MainActivity main = launch();
    assertEquals("57%", main.levelView.getText().toString());
    assertEquals("4.12V", main.voltageView.getText().toString());
    assertEquals("86\u00b0 F", main.temperatureView.getText().toString());
    assertEquals("Good", main.healthView.getText().toString());
    assertEquals("Li-ion", main.historyView.getText().toString());
    assertEquals("Calculating...", main.estimateView.getText().toString());
    assertNotNull(((ImageView) main.findViewById(R.id.historyGraph)).getDrawable());
    ImageView gauge = main.findViewById(R.id.levelGauge);
    assertEquals(View.GONE, gauge.getVisibility());

    // Same settings store the design screen uses; rebroadcasting the battery intent below makes
    // the screen refresh with celsius and the gauge on.
    new SettingsStore(app.getPackageName() + "_preferences", app.getContentResolver(), 15).putBoolean("celsius", true);
    local().edit().putBoolean("usewidgetmain", true).commit();
    battery();
    drawn();
    assertEquals("30\u00b0 C", main.temperatureView.getText().toString());
    assertEquals(View.VISIBLE, gauge.getVisibility());
    assertNotNull(gauge.getDrawable());
    assertEquals(View.GONE, main.levelView.getVisibility());
  }

  @Test
  public void freshInstallFirstLaunchDrawsHistoryOnce() throws Exception {
    // Only create() runs first, so the listener and handler are in place before start and resume
    // trigger the first draw.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
    MainActivity main = controller.get();
    Draws draws = new Draws();
    main.estimateView.addTextChangedListener(draws);
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(draws);
    try {
      controller.start().postCreate(null).resume().visible();
      drawn();
    } finally {
      // Restored in finally so a failing launch doesn't leave this handler installed for later
      // tests.
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
    assertNull(draws.died);
    // A fresh install must produce exactly one draw, and it must not crash.
    assertEquals(1, draws.shown);
    assertEquals("57%", main.levelView.getText().toString());
    assertEquals("4 days", ((TextView) main.findViewById(R.id.textHistoryLenght)).getText().toString());
    assertEquals("Calculating...", main.estimateView.getText().toString());
  }

  @Test
  public void graphReadsHistoryDaysAndSliderStoresOneBasedDays() throws Exception {
    // 1 %/h three days ago, 10 %/h in the last hours: the estimate depends on the days read.
    long now = System.currentTimeMillis(), hour = 3600000L;
    SQLiteDatabase db = new BatteryDbHelper(app).getWritableDatabase();
    // Over all four rows the level drops 30% in 72 h. At 57% that gives 57 × 72 / 30 = 136.8 h,
    // the "136h 48m" expected for four days.
    long[][] rows = {{now - 73 * hour, 100}, {now - 72 * hour, 99}, {now - 2 * hour, 80}, {now - hour, 70}};
    for (long[] row : rows) {
      ContentValues values = new ContentValues();
      values.put("time", row[0]);
      values.put("level", row[1]);
      db.insert("batterylevelentries", null, values);
    }
    db.close();

    MainActivity main = launch();
    SeekBar slider = main.findViewById(R.id.historyLongSeekBar);
    TextView label = main.findViewById(R.id.textHistoryLenght);
    ImageView graph = main.findViewById(R.id.historyGraph);
    // Progress 3 is labelled "4 days", so the label shows progress + 1.
    assertEquals(3, slider.getProgress());
    assertEquals("4 days", label.getText().toString());
    assertEquals("136h 48m", main.estimateView.getText().toString());
    Object fourDays = graph.getDrawable();
    assertNotNull(fourDays);

    Draws draws = new Draws();
    main.estimateView.addTextChangedListener(draws);
    slider.onKeyDown(KeyEvent.KEYCODE_MINUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
    // The minus key lowers progress to 2. The stored value is one-based: 3.
    assertEquals(3, local().getInt("historylenght", -1));
    assertEquals("3 days", label.getText().toString());
    drawn();
    assertEquals(1, draws.shown);
    // With three days only the two recent rows count: 10 %/h, so 57 / 10 = 5.7 h, or 5h 42m.
    assertEquals("5h 42m", main.estimateView.getText().toString());
    assertNotSame(fourDays, graph.getDrawable());
  }

  @Test
  public void menuTogglesAndOpensScreensAndIntents() throws Exception {
    MainActivity main = launch();
    View menu = main.findViewById(R.id.miniMenu);
    click(main, R.string.menu);
    assertEquals(View.VISIBLE, menu.getVisibility());
    click(main, R.string.menu);
    assertEquals(View.GONE, menu.getVisibility());
    click(main, R.string.menu);
    // A tap on the open menu panel itself closes it.
    menu.performClick();
    assertEquals(View.GONE, menu.getVisibility());

    click(main, R.string.menu);
    click(main, R.string.settings);
    // Choosing an item also closes the menu.
    assertEquals(View.GONE, menu.getVisibility());
    assertEquals(SettingsActivity.class.getName(), started(main).getComponent().getClassName());
    click(main, R.string.widget_designer);
    assertEquals(DesignActivity.class.getName(), started(main).getComponent().getClassName());
    click(main, R.string.battery_usage);
    assertEquals("android.intent.action.POWER_USAGE_SUMMARY", started(main).getAction());
    click(main, R.string.privacy);
    Intent privacy = started(main);
    assertEquals(Intent.ACTION_VIEW, privacy.getAction());
    assertEquals("https://www.batteryapp.example/policy/policy_en.html", privacy.getDataString());

    main.estimateView.performClick();
    // Without history data, tapping the estimate explains why no time is shown.
    assertEquals(main.getString(R.string.nodatatimeleft),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    click(main, R.string.exit);
    assertTrue(main.isFinishing());
  }

  private void handle(String uri) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.android.vending";
    info.activityInfo.name = "Store";
    // Makes a VIEW intent for exactly this URI resolve to a fake activity, so only registered URIs
    // can be started.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
  }

  @Test
  public void moreAppsTriesStoreThenWebThenToast() throws Exception {
    MainActivity main = launch();
    // With this on, starting an unresolvable intent fails, which is what pushes the screen to its
    // next fallback.
    shadowOf(app).checkActivities(true);
    click(main, R.string.more_apps);
    assertNull(started(main));
    assertEquals("Could not open Android Google PlayStore, please install the Google play app.",
        ShadowToast.getTextOfLatestToast());

    handle("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
    click(main, R.string.more_apps);
    // With only the web URI resolvable, the web page is opened.
    assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", started(main).getDataString());

    handle("market://dev?id=DEVELOPER_ID");
    click(main, R.string.more_apps);
    // Once the market URI also resolves it is preferred over the web URI.
    assertEquals("market://dev?id=DEVELOPER_ID", started(main).getDataString());
  }

  @Test
  public void autostartDialogOpensAppSettingsAndVendorScreenWhenFound() throws Exception {
    MainActivity main = launch();
    click(main, R.string.autoStart_dialog_title);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The neutral button is hidden until the vendor's autostart screen exists on the device.
    assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    Intent settings = started(main);
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getDataString());

    ComponentName vendor = new ComponentName("com.miui.securitycenter",
        "com.miui.permcenter.autostart.AutoStartManagementActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(vendor);
    click(main, R.string.autoStart_dialog_title);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    idle();
    assertEquals(vendor, started(main).getComponent());
  }

  @Test
  public void firstLaunchSchedulesReviewAndShowsNoticeOnlyOnce() throws Exception {
    long before = System.currentTimeMillis() / 1000L;
    launch();
    long after = System.currentTimeMillis() / 1000L;
    long ask = local().getLong("askForReview", -1);
    // The review is scheduled 604800 s (7 × 86400) after launch, measured in seconds.
    assertTrue(ask >= before + 604800 && ask <= after + 604800);
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(notice.isShowing());
    assertEquals(app.getString(R.string.autoStart_dialog_title), shadowOf(notice).getTitle().toString());
    notice.dismiss();

    launch();
    // A second launch shows no new notice and leaves the review time unchanged.
    assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(ask, local().getLong("askForReview", -1));
  }

  @Test
  public void dueReviewFailsWithoutStoreAndIsPostponedAWeek() throws Exception {
    long before = System.currentTimeMillis() / 1000L;
    // A review that is already due fails with no store available, so it is postponed a week from
    // now.
    local().edit().putLong("askForReview", before - 10).putBoolean("oneTimeIssueDialog", false).commit();
    launch();
    long after = System.currentTimeMillis() / 1000L;
    long ask = local().getLong("askForReview", -1);
    assertTrue(ask >= before + 604800 && ask <= after + 604800);
  }
}

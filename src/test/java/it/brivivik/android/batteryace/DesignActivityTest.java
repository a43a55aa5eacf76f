/*
 * Robolectric tests that drive the widget design screen through its real views. Each test seeds a
 * SettingsStore, opens the activity, and clicks buttons, tabs, spinners and dialogs. It then
 * checks the activity's BatterySettings fields, the keys written back to the store and the
 * rendered preview bitmaps. The colour picker is driven by synthetic touches whose coordinates
 * come from its margin, size and bandHeight fields. The LockedWallpaper shadow's static flag
 * outlives a single test, so a test must set it before opening the activity.
 */
package it.brivivik.android.batteryace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import app.battery.*;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import storage.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class DesignActivityTest {
  /** A wallpaper that can't be read until the storage permission is granted. */
  @Implements(WallpaperManager.class)
  public static class LockedWallpaper extends ShadowWallpaperManager {
    /**
     * Static, so it carries over between tests. The wallpaper test sets it to true before opening
     * and flips it to false just before reporting the permission as granted.
     */
    static boolean locked = true;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
      // Throwing here makes wallpaper lookup fail, and the test then expects wallpaperAvailable to
      // be false.
      if (locked) throw new SecurityException("no storage access");
      return super.getWallpaperInfo();
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Uses the same store name the activity reads on open. Values put here before open() become the
   * starting design, and the save test reads its results back from here.
   */
  private final SettingsStore store =
      new SettingsStore(app.getPackageName() + "_preferences", app.getContentResolver(), 15);

  private static DesignActivity open() {
    DesignActivity a = Robolectric.buildActivity(DesignActivity.class).setup().get();
    // Runs the main-looper tasks queued within the next second, including delayed ones, so the
    // previews and swatches exist before any assertion.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return a;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void click(DesignActivity a, int text) {
    ArrayList<View> found = new ArrayList<>();
    a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
    // Exactly one match is required so a label shared by two views can't make the click land on
    // the wrong one.
    assertEquals(1, found.size());
    // performClick returns true only when a click listener handled it, so a view without a
    // listener fails here.
    assertTrue(found.get(0).performClick());
  }

  private static Bitmap bitmap(ImageView view) {
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  private static int solid(View view) {
    // The background must be a GradientDrawable; its ColorStateList's default colour is the solid
    // fill compared in the tests.
    return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
  }

  private static void touch(ColorPickerView v, float x, float y, int action) {
    // Calls onTouchEvent directly, skipping dispatch, with both times set to 0 and no meta state.
    v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  /** The open picker's view. A tap in the bottom band's OK (true) or Cancel (false) half. */
  private static ColorPickerView picker() {
    // The picker is taken as the first child of the latest dialog's container, so it must be
    // called while that dialog is the newest one.
    return (ColorPickerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogcontainer)).getChildAt(0);
  }

  private static void tapButton(ColorPickerView v, boolean ok) {
    // Action 1 is ACTION_UP. The layout implied by the touches is a band, a margin, the square, a
    // margin, then a second band. So y = bandHeight + margin + size + margin + bandHeight/2 hits
    // the middle of the bottom band. x is 10 px in from the left edge for OK and 10 px in from the
    // right edge for Cancel.
    touch(v, ok ? v.margin + 10 : v.margin + v.size - 10, 2 * v.margin + 1.5f * v.bandHeight + v.size, 1);
  }

  @Test
  public void opensOnSavedDesignAndDrawsThreePreviews() {
    store.putInt("wstyle", 3);
    store.putInt("wdirection", 1);
    store.putInt("wlimitlow", 20);
    store.putInt("wlimitmed", 50);
    store.putBoolean("wusegradient", false);
    store.putInt("wfontsize", 30);
    DesignActivity a = open();
    TabLayout tabs = a.findViewById(R.id.tabLayout);
    // Six style tabs. Stored style 3 must both move the indicator and mark the fourth tab view as
    // selected.
    assertEquals(6, tabs.tabs.size());
    assertEquals(3, tabs.indicatorPosition);
    assertTrue(tabs.tabs.get(3).view.isSelected());
    assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerDirection)).getSelectedItemPosition());
    // With gradient off, the checkbox background shows the "off" fill, the same value the toggle
    // test sees after switching gradient off.
    assertEquals(0xFF3A3A3A, solid(a.findViewById(R.id.gradientCheckBox)));
    assertEquals(30, ((SeekBar) a.findViewById(R.id.fontSizeSeekBar)).getProgress());
    // The three previews are expected at the low limit, the mid limit and 100%. Each one must
    // match a fresh renderer set to that level.
    int[] levels = {20, 50, 100};
    ImageView[] previews = {a.previewImage1, a.previewImage2, a.previewImage3};
    for (int i = 0; i < 3; i++) {
      // A new renderer per level reads the same store, so any difference from the activity's
      // preview fails sameAs.
      BatteryRenderer r = new BatteryRenderer(a.getResources(), store);
      r.level = levels[i];
      assertTrue("preview " + i, r.renderBitmap(3, 260).sameAs(bitmap(previews[i])));
    }
  }

  @Test
  public void colourButtonsOpenPickerOnCurrentColourAndOkHandsItBack() {
    DesignActivity a = open();
    BatterySettings s = a.settings;
    int[] buttons = {R.id.buttonLowCol, R.id.buttonMidCol, R.id.buttonHiCol, R.id.buttonBgColor, R.id.buttonFont};
    // The touches below must produce this colour exactly: hue 180, saturation 0.5, value 0.75.
    int chosen = Color.HSVToColor(new float[]{180f, 0.5f, 0.75f});
    for (int i = 0; i < buttons.length; i++) {
      int[] before = {s.lowColor, s.midColor, s.hiColor, s.bgColor, s.fontColor};
      Object preview = a.previewImage3.getDrawable();
      Button button = a.findViewById(buttons[i]);
      button.performClick();
      var dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
      assertEquals(before[i], dialog.initialColor);
      ColorPickerView v = picker();
      // A press at the horizontal middle of the top band picks the middle hue. The drag into the
      // square at mid-width and a quarter of its height then sets saturation and value.
      touch(v, v.margin + v.size / 2, v.bandHeight / 2, MotionEvent.ACTION_DOWN);
      touch(v, v.margin + v.size / 2, v.bandHeight + v.margin + v.size / 4, MotionEvent.ACTION_MOVE);
      tapButton(v, true);
      int[] after = {s.lowColor, s.midColor, s.hiColor, s.bgColor, s.fontColor};
      for (int j = 0; j < buttons.length; j++) {
        // Only the field tied to the clicked button may change; the other four keep their earlier
        // values.
        assertEquals("field " + j + " after button " + i, j == i ? chosen : before[j], after[j]);
      }
      assertFalse(dialog.isShowing());
      Bitmap swatch = ((BitmapDrawable) button.getCompoundDrawables()[0]).getBitmap();
      // The button's left compound drawable is redrawn as a swatch whose centre pixel is the new
      // colour.
      assertEquals(chosen, swatch.getPixel(35, 35));
      assertNotSame(preview, a.previewImage3.getDrawable());
    }
  }

  @Test
  public void cancelInPickerReturnsInitialColour() {
    DesignActivity a = open();
    int initial = a.settings.midColor;
    a.findViewById(R.id.buttonMidCol).performClick();
    ColorPickerView v = picker();
    touch(v, v.margin + v.size / 3, v.bandHeight / 2, MotionEvent.ACTION_DOWN);
    // Changing the field while the dialog is open proves that Cancel actively writes the initial
    // colour back rather than just leaving the field untouched.
    a.settings.midColor = Color.BLUE;
    tapButton(v, false);
    assertEquals(initial, a.settings.midColor);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
  public void pickerFitsLandscapeScreenAndOkStaysReachable() {
    DesignActivity a = open();
    a.findViewById(R.id.buttonHiCol).performClick();
    ColorPickerView v = picker();
    // Both specs are 0, which is UNSPECIFIED, so this is the picker's natural height; it must
    // still fit the landscape screen.
    v.measure(0, 0);
    assertTrue(v.getMeasuredHeight() <= a.getResources().getDisplayMetrics().heightPixels);
    tapButton(v, true);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void limitsGradientDirectionStylesFontAndSize() {
    DesignActivity a = open();
    BatterySettings s = a.settings;
    Object low = a.previewImage1.getDrawable();
    click(a, R.string.low_plus);
    click(a, R.string.mid_minus);
    assertEquals(15, s.lowLimit);
    assertEquals(28, s.midLimit);
    // A limit change redraws the low preview with a new drawable object.
    assertNotSame(low, a.previewImage1.getDrawable());

    TextView gradient = a.findViewById(R.id.gradientCheckBox);
    assertEquals(0xFFFF9800, solid(gradient));
    ImageView[] views = {a.previewImage1, a.previewImage2, a.previewImage3};
    Object[] previews = {views[0].getDrawable(), views[1].getDrawable(), views[2].getDrawable()};
    gradient.performClick();
    assertFalse(s.useGradient);
    assertEquals(0xFF3A3A3A, solid(gradient));
    for (int i = 0; i < 3; i++) assertNotSame(previews[i], views[i].getDrawable());
    gradient.performClick();
    assertTrue(s.useGradient);
    assertEquals(0xFFFF9800, solid(gradient));

    ((Spinner) a.findViewById(R.id.spinnerDirection)).setSelection(4);
    idle();
    assertEquals(4, s.widgetDirection);
    TabLayout tabs = a.findViewById(R.id.tabLayout);
    assertEquals("Pie", tabs.tabs.get(5).view.getText().toString());
    // The tab labelled "Pie" is index 5; tapping it sets the style and moves the indicator.
    tabs.tabs.get(5).view.performClick();
    assertEquals(5, s.widgetStyle);
    assertEquals(5, tabs.indicatorPosition);

    assertEquals(View.GONE, a.fontList.getVisibility());
    a.findViewById(R.id.buttonShowFonts).performClick();
    assertEquals(View.VISIBLE, a.fontList.getVisibility());
    assertEquals(2, a.fontList.getAdapter().getCount());
    assertEquals("digital-7.ttf", a.fontList.getAdapter().getItem(1));
    // Picking item 0 stores the literal string "null" as the font type and collapses the list
    // again.
    a.fontList.performItemClick(null, 0, 0);
    assertEquals("null", s.fontType);
    assertEquals(View.GONE, a.fontList.getVisibility());

    ((SeekBar) a.findViewById(R.id.fontSizeSeekBar)).setProgress(70);
    assertEquals(70, s.fontSize);
  }

  @Test
  public void limitBounds() {
    DesignActivity a = open();
    BatterySettings s = a.settings;
    s.lowLimit = 1;
    click(a, R.string.low_minus);
    // Low limit can't go below 1.
    assertEquals(1, s.lowLimit);
    s.lowLimit = 28;
    click(a, R.string.low_plus);
    // Raising it stops at 28 here.
    assertEquals(28, s.lowLimit);
    click(a, R.string.mid_minus);
    // While low is 28, lowering mid leaves it at 29, so mid stays above low.
    assertEquals(29, s.midLimit);
    s.midLimit = 99;
    click(a, R.string.mid_plus);
    // Mid limit can't exceed 99.
    assertEquals(99, s.midLimit);
  }

  @Test
  @Config(shadows = LockedWallpaper.class)
  public void backgroundTilesAndWallpaperPermission() {
    // Reset explicitly because the flag may have been cleared by an earlier test in the same JVM.
    LockedWallpaper.locked = true;
    DesignActivity a = open();
    View tiles = a.findViewById(R.id.preview_bg);
    View lightSwitch = a.findViewById(R.id.switchPreviewBg);
    assertFalse(a.wallpaperAvailable);
    assertEquals(View.VISIBLE, lightSwitch.getVisibility());
    assertEquals(0xFFE0E0E0, solid(tiles));
    lightSwitch.performClick();
    // Without wallpaper access the switch flips the preview tiles between a light and a dark fill.
    assertEquals(0xFF202020, solid(tiles));

    click(a, R.string.wallpaper);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.wallpaper_dialog_description), shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    var request = shadowOf(a).getLastRequestedPermission();
    assertEquals(1, request.requestCode);
    // Confirming the dialog asks for storage read permission with request code 1.
    assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, request.requestedPermissions);

    // -1 is PERMISSION_DENIED, so wallpaper stays unavailable.
    a.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1});
    assertFalse(a.wallpaperAvailable);
    // Unlocked before the granted (0) result so the retried wallpaper lookup now succeeds. The
    // tiles then lose their fill and the switch hides.
    LockedWallpaper.locked = false;
    a.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0});
    assertTrue(a.wallpaperAvailable);
    assertNull(tiles.getBackground());
    assertEquals(View.INVISIBLE, lightSwitch.getVisibility());
  }

  @Test
  public void restoreOkResetsColoursFontAndLimits() {
    DesignActivity a = open();
    BatterySettings s = a.settings;
    // Every value is set away from its default so the restore must overwrite each one.
    s.lowColor = s.midColor = s.hiColor = s.fontColor = s.bgColor = Color.BLUE;
    s.fontType = "null";
    s.fontSize = 10;
    s.lowLimit = 40;
    s.midLimit = 60;
    click(a, R.string.restore);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // Order is low, mid, hi, font and background colours, then font size, low limit and mid limit.
    assertArrayEquals(new int[]{-1436395, -1381868, -8328684, -1, Color.BLACK, 46, 14, 29},
        new int[]{s.lowColor, s.midColor, s.hiColor, s.fontColor, s.bgColor, s.fontSize, s.lowLimit, s.midLimit});
    assertEquals("digital-7.ttf", s.fontType);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void saveWritesEveryKeyUpdatesWidgetAndCloses() {
    // Mode and celsius are not part of the design. The checks below confirm that save keeps them
    // while writing every design key.
    store.putInt("mode", 2);
    store.putBoolean("celsius", true);
    // The first pass runs with no widget placed, the second with one.
    for (boolean widget : new boolean[]{false, true}) {
      if (widget) {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget.class, R.layout.widget_loading);
        // Drains services started by placing the widget, so the only service seen afterwards is
        // one started by save.
        while (shadowOf(app).getNextStartedService() != null) { }
      }
      DesignActivity a = open();
      BatterySettings s = a.settings;
      s.fontType = widget ? "null" : "digital-7.ttf";
      // Different per pass, so each pass must write fresh values rather than leave the first
      // pass's values in place.
      s.lowLimit = widget ? 7 : 8;
      s.midLimit = 61;
      s.widgetStyle = 4;
      s.widgetDirection = 6;
      s.useGradient = false;
      s.lowColor = Color.RED;
      s.bgColor = Color.BLUE;
      s.fontSize = 33;
      click(a, R.string.save);
      assertTrue(a.isFinishing());
      assertEquals(s.fontType, store.getString("wfonttype", "?"));
      BatterySettings saved = new BatterySettings(store);
      assertArrayEquals(
          new int[]{s.lowLimit, 61, 4, 6, Color.RED, s.midColor, s.hiColor, s.fontColor, Color.BLUE, 33},
          new int[]{saved.lowLimit, saved.midLimit, saved.widgetStyle, saved.widgetDirection, saved.lowColor,
              saved.midColor, saved.hiColor, saved.fontColor, saved.bgColor, saved.fontSize});
      assertFalse(saved.useGradient);
      assertTrue(saved.useCelsius && saved.cycleTap && saved.displayMode == 2);
      var started = shadowOf(app).getNextStartedService();
      // The widget update service starts only when a widget exists.
      assertEquals(widget ? "updateWidget" : null, started == null ? null : started.getAction());
    }
  }
}

/*
 * Widget designer screen that edits a BatterySettings snapshot in memory and redraws three
 * previews with one shared BatteryRenderer, at the low limit, the mid limit and level 100. Color
 * pickers, limit buttons, the gradient toggle, style tabs, the direction spinner, the font list
 * and the font-size seek bar change that snapshot. Nothing is persisted until save writes the
 * editable fields back and finishes; closeActivity finishes without saving. The preview background
 * is the wallpaper when it can be read, otherwise a light or dark tile chosen with a switch.
 */
package app.battery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import base.BatteryStateReceiver;

import it.brivivik.android.batteryace.BatteryService;
import it.brivivik.android.batteryace.BatteryWidget;
import it.brivivik.android.batteryace.R;
import it.brivivik.android.batteryace.multipreferences.MultiProvider;

import util.ItemSelectedDispatcher;
import storage.SettingsStore;

import java.util.ArrayList;

public abstract class WidgetDesignerActivity extends Activity {
    public static final int STATE_NONE = 0;
    public BatterySettings settings;
    public SettingsStore prefs;
    public RecyclerView fontList;
    public ImageView previewImage1;
    public ImageView previewImage2;
    public ImageView previewImage3;
    /**
     * Shared by the three preview refreshes; each sets level and model before rendering, so the
     * renderer holds the state of whichever ran last.
     */
    public BatteryRenderer previewRenderer;
    /**
     * Becomes true once tryWallpaperAccess succeeds; showWallpaperPermission then toggles the tile
     * instead of asking again.
     */
    public boolean wallpaperAvailable = false;
    /**
     * When true, refreshBackground clears the preview tile and hides the tile switch.
     */
    public boolean previewBgHidden = false;
    public int lastCount;
    public final BatteryStateReceiver batteryReceiver = new BatteryStateReceiver(4, this);

    public void closeActivity(View view) {
        finish();
    }

    /**
     * Each picker opens on the current color, and ColorChosenListener gets a distinct kind per
     * target: 0 low, 1 background, 2 high, 3 mid, 4 font.
     */
    public void getHiColor(View view) {
        new ColorPickerDialog(this, new ColorChosenListener(this, 2), settings.hiColor).show();
    }

    public void getLowColor(View view) {
        new ColorPickerDialog(this, new ColorChosenListener(this, 0), settings.lowColor).show();
    }

    public void getMidColor(View view) {
        new ColorPickerDialog(this, new ColorChosenListener(this, 3), settings.midColor).show();
    }

    /**
     * Draws a 70 by 70 swatch centered at 35,35: an outer circle of radius about 31.8 in the
     * titles color, then an inner one of radius about 29.2 in the given color, leaving a ring
     * about 2.65 pixels wide. The buttons show it as their left drawable.
     */
    public final BitmapDrawable createColorDrawable(int color) {
        Resources resources = getResources();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(getResources().getColor(R.color.titles));
        canvas.drawCircle(35.0f, 35.0f, 31.818182f, paint);
        paint.setColor(color);
        canvas.drawCircle(35.0f, 35.0f, 29.166666f, paint);
        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_design);
        // When the wallpaper cannot be read, the switch lets the user pick a light or dark tile
        // instead. It starts checked (light tile) only when the night bits of uiMode say not
        // night mode.
        if (!tryWallpaperAccess()) {
            SwitchCompat switchCompat = findViewById(R.id.switchPreviewBg);
            switchCompat.setVisibility(View.VISIBLE);
            // Applies the tile matching the switch as inflated, before the night check below may
            // check it and apply the light tile.
            setSwitchDarkBg(switchCompat);
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                switchCompat.setChecked(true);
                setSwitchDarkBg(findViewById(R.id.switchPreviewBg));
            }
        }
        // The store must exist before BatterySettings reads from it and before the renderer is
        // built.
        prefs = new SettingsStore(getPackageName() + "_preferences", getContentResolver(), 15);
        previewImage1 = findViewById(R.id.wimage1);
        previewImage2 = findViewById(R.id.wimage2);
        previewImage3 = findViewById(R.id.wimage3);
        settings = new BatterySettings(prefs);
        TextView checkBox = findViewById(R.id.gradientCheckBox);
        // The orange background marks gradient on; setGradient swaps the same two backgrounds when
        // toggled.
        if (settings.useGradient) {
            checkBox.setBackgroundResource(R.drawable.shape_orange);
        } else {
            checkBox.setBackgroundResource(R.drawable.shape_designer);
        }
        Spinner spinner = findViewById(R.id.spinnerDirection);
        spinner.setSelection(settings.widgetDirection);
        spinner.setPopupBackgroundResource(R.drawable.shape_gray_white);
        spinner.setOnItemSelectedListener(new ItemSelectedDispatcher(3, this));
        previewRenderer = new BatteryRenderer(getResources(), prefs);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Style names come from a resource array that is recycled once the loop has made every
        // tab.
        TypedArray styleNames = getResources().obtainTypedArray(R.array.Styles);
        // One tab per widget style, appended and positioned by hand
        for(int i = 0; i < styleNames.length(); i++) {
            TabLayout.Tab tabEntry = tabLayout.newTab();
            CharSequence text = styleNames.getText(i);
            // The view gets a content description only when the tab has none and the style name is
            // not empty.
            if (TextUtils.isEmpty(tabEntry.contentDescription) && !TextUtils.isEmpty(text)) {
                tabEntry.view.setContentDescription(text);
            }
            tabEntry.text = text;
            TabLayout.TabView tabView = tabEntry.view;
            if (tabView != null) {
                tabView.update();
            }
            ArrayList tabList = tabLayout.tabs;
            boolean wasEmpty = tabList.isEmpty();
            int position = tabList.size();
            // A tab whose parent is another TabLayout is rejected; otherwise its position is the
            // current list size, so it is appended.
            if (tabEntry.parent != tabLayout) {
                throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
            }
            tabEntry.position = position;
            tabList.add(position, tabEntry);
            int count = tabList.size();
            // The tab was appended at the end, so position now equals count. The renumbering loop
            // never runs here, and tabLayout.indicatorPosition is always set to -1.
            position++;
            int newIndicatorPosition = -1;
            for (; position < count; position++) {
                if (((TabLayout.Tab) tabList.get(position)).position == tabLayout.indicatorPosition) {
                    newIndicatorPosition = position;
                }
                ((TabLayout.Tab) tabList.get(position)).position = position;
            }
            tabLayout.indicatorPosition = newIndicatorPosition;
            TabLayout.TabView entryView = tabEntry.view;
            // Each new view starts unselected and inactive; only the first tab is then selected
            // through selectTab.
            entryView.setSelected(false);
            entryView.setActivated(false);
            int index = tabEntry.position;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // When mode is 1 (fixed) and tabGravity 0 (fill), each tab gets width 0 and weight 1, so
            // the tabs split the row equally. Otherwise each tab wraps its content.
            if (tabLayout.mode == 1 && tabLayout.tabGravity == 0) {
                params.width = 0;
                params.weight = 1.0f;
            } else {
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.weight = 0.0f;
            }
            // The view goes into the strip at the tab's own index, so strip order matches the tab
            // list.
            tabLayout.slidingTabIndicator.addView(entryView, index, params);
            // Only the tab that went into an empty list is passed to selectTab, so it runs once, for
            // the first style.
            if (wasEmpty) {
                TabLayout parentLayout = tabEntry.parent;
                if (parentLayout == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                parentLayout.selectTab(tabEntry);
            }
        }
        styleNames.recycle();
        tabs.StyleTabListener tabListener = new tabs.StyleTabListener(this);
        ArrayList listeners = tabLayout.selectedListeners;
        // The style listener is added only if an equal one is not already registered.
        if (!listeners.contains(tabListener)) {
            listeners.add(tabListener);
        }
        tabLayout.setSmoothScrollingEnabled(true);
        // Runs util.DeferredRunnable with the tab layout 500 ms after this point, once every tab
        // above has been added.
        tabLayout.postDelayed(new util.DeferredRunnable(this, 15, tabLayout), 500);
        fontList = findViewById(R.id.recyclerFonts);
        final Button fontShowBtn = findViewById(R.id.buttonShowFonts);
        // The font list stays hidden until FontListListener, attached to the button below, changes
        // it.
        fontList.setVisibility(View.GONE);
        fontShowBtn.setOnClickListener(new listeners.FontListListener(4, this));

        SeekBar spinnerFontSize = findViewById(R.id.fontSizeSeekBar);
        spinnerFontSize.setOnSeekBarChangeListener(new listeners.SeekBarChangeListener(2, this));
        // Progress is set after the listener is attached, so the listener hears about it whenever
        // fontSize differs from the bar's starting progress; SeekBar clamps the value to its
        // range.
        spinnerFontSize.setProgress(settings.fontSize);
    }

    @Override
    public final void onPause() {
        BatteryStateReceiver receiver = batteryReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with the first result granted retries the wallpaper. A denial leaves the tile switch in place.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On success tryWallpaperAccess sets previewBgHidden, so refreshBackground then clears
            // the tile and hides the switch; if it fails, refreshBackground follows whatever
            // previewBgHidden already holds.
            tryWallpaperAccess();
            refreshBackground();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        new theme.ThemeApplier(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * Hidden mode removes the tile, leaving whatever the main layout shows, and hides the switch;
     * otherwise the switch returns and its current state picks the tile.
     */
    public final void refreshBackground() {
        if (previewBgHidden) {
            findViewById(R.id.preview_bg).setBackground(null);
            findViewById(R.id.switchPreviewBg).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.switchPreviewBg).setVisibility(View.VISIBLE);
            setSwitchDarkBg(findViewById(R.id.switchPreviewBg));
        }
    }

    /**
     * Renders the low preview at the low limit, so with lowLimit 14 the renderer draws level 14 in
     * the chosen widget style; the low color button swatch is refreshed too.
     */
    public final void refreshLowPreview() {
        BatteryRenderer batteryRenderer = previewRenderer;
        BatterySettings batterySettings = settings;
        batteryRenderer.level = batterySettings.lowLimit;
        batteryRenderer.model = batterySettings;
        // A null typeface clears any typeface set on the paint before this render.
        batteryRenderer.textPaint.setTypeface(null);
        Button button = findViewById(R.id.buttonLowCol);
        button.setCompoundDrawablesWithIntrinsicBounds(createColorDrawable(batterySettings.lowColor), null, null, null);

        previewImage1.setImageBitmap(batteryRenderer.renderBitmap(batterySettings.widgetStyle, 260));
    }

    /**
     * Used when a change affects every preview: refreshes the font and background swatches, then
     * the low, mid and high previews in that order.
     */
    public final void refreshAllPreviews() {
        Button button = findViewById(R.id.buttonFont);
        button.setCompoundDrawablesWithIntrinsicBounds(createColorDrawable(settings.fontColor), null, null, null);
        button = findViewById(R.id.buttonBgColor);
        button.setCompoundDrawablesWithIntrinsicBounds(createColorDrawable(settings.bgColor), null, null, null);

        refreshLowPreview();
        refreshMidPreview();
        refreshHiPreview();
    }

    /**
     * Only confirms; OK hands off to HowToClickListener with kind 1, and Cancel just dismisses the
     * dialog.
     */
    public void restore(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Widget Designer");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage("Restore to default settings?");
        builder.setPositiveButton("OK", new HowToClickListener(this, 1));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    public final void refreshMidPreview() {
        BatteryRenderer batteryRenderer = previewRenderer;
        BatterySettings batterySettings = settings;
        batteryRenderer.level = batterySettings.midLimit;
        batteryRenderer.model = batterySettings;
        batteryRenderer.textPaint.setTypeface(null);
        Button button = findViewById(R.id.buttonMidCol);
        button.setCompoundDrawablesWithIntrinsicBounds(createColorDrawable(batterySettings.midColor), null, null, null);
        previewImage2.setImageBitmap(batteryRenderer.renderBitmap(batterySettings.widgetStyle, 260));
    }

    /**
     * mode, cycletap, celsius and notification_style are final in BatterySettings, so those writes
     * put back the values read at onCreate. Battery readings, the time-left text and widget
     * quality are not written. The widget refresh then follows the same canRunForeground gate as
     * the settings screen, and the activity finishes.
     */
    public void save(View view) {
        BatterySettings batterySettings = settings;
        SettingsStore settingsStore = prefs;
        settingsStore.putInt("mode", batterySettings.displayMode);
        settingsStore.putBoolean("cycletap", batterySettings.cycleTap);
        settingsStore.putBoolean("celsius", batterySettings.useCelsius);
        settingsStore.putBoolean("wusegradient", batterySettings.useGradient);
        settingsStore.putInt("notification_style", batterySettings.notificationStyle);
        settingsStore.putInt("wdirection", batterySettings.widgetDirection);
        settingsStore.putInt("wlimitlow", batterySettings.lowLimit);
        settingsStore.putInt("wlimitmed", batterySettings.midLimit);
        settingsStore.putInt("wstyle", batterySettings.widgetStyle);
        settingsStore.putInt("wlowcolor", batterySettings.lowColor);
        settingsStore.putInt("wmidcolor", batterySettings.midColor);
        settingsStore.putInt("whicolor", batterySettings.hiColor);
        settingsStore.putInt("wfontcolor", batterySettings.fontColor);
        // The font type string goes straight to the content provider
        ((ContentResolver) settingsStore.handle).update(MultiProvider.createQueryUri(1, (String) settingsStore.source, "wfonttype"), MultiProvider.createContentValues(batterySettings.fontType, "wfonttype"), null, null);
        settingsStore.putInt("wfontsize", batterySettings.fontSize);
        settingsStore.putInt("wbgcolor", batterySettings.bgColor);
        if (BatteryService.canRunForeground(BatteryWidget.countWidgets(this), prefs.getBoolean("notification", false))) {
            BatteryService.sendCommand(this, "updateWidget");
        }
        finish();
    }

    public void setBgColor(View view) {
        new ColorPickerDialog(this, new ColorChosenListener(this, 1), settings.bgColor).show();
    }

    public void setFontColor(View view) {
        new ColorPickerDialog(this, new ColorChosenListener(this, 4), settings.fontColor).show();
    }

    /**
     * Flips the gradient flag and its indicator, then redraws every preview since the flag is
     * shared by all three.
     */
    public void setGradient(View view) {
        TextView button = (TextView) view;
        BatterySettings batterySettings = settings;
        if (batterySettings.useGradient) {
            button.setBackgroundResource(R.drawable.shape_designer);
            batterySettings.useGradient = false;
        } else {
            button.setBackgroundResource(R.drawable.shape_orange);
            batterySettings.useGradient = true;
        }
        refreshAllPreviews();
    }

    /**
     * The low limit never drops below 1: from 1 the step gives 0, which is raised back to 1. With
     * gradient on every preview is redrawn, otherwise only the low one.
     */
    public void setLowMinus(View view) {
        BatterySettings batterySettings = settings;
        int newLimit = batterySettings.lowLimit - 1;
        batterySettings.lowLimit = newLimit >= 1 ? newLimit : 1;
        if (batterySettings.useGradient) {
            refreshAllPreviews();
        } else {
            refreshLowPreview();
        }
    }

    /**
     * Keeps the low limit below the mid limit: with low 28 and mid 29 the step gives 29, which is
     * not below 29, so low stays 28.
     */
    public void setLowPlus(View view) {
        BatterySettings batterySettings = settings;
        int newLimit = batterySettings.lowLimit + 1;
        int midLimit = batterySettings.midLimit;
        batterySettings.lowLimit = newLimit >= midLimit ? midLimit - 1 : newLimit;
        if (batterySettings.useGradient) {
            refreshAllPreviews();
        } else {
            refreshLowPreview();
        }
    }

    /**
     * Keeps the mid limit above the low limit: with low 14 and mid 15 the step gives 14, which is
     * raised to 15.
     */
    public void setMidMinus(View view) {
        BatterySettings batterySettings = settings;
        int newLimit = batterySettings.midLimit - 1;
        int lowLimit = batterySettings.lowLimit;
        if (newLimit <= lowLimit) {
            newLimit = lowLimit + 1;
        }
        batterySettings.midLimit = newLimit;
        if (batterySettings.useGradient) {
            refreshAllPreviews();
        } else {
            refreshMidPreview();
        }
        // A mid limit of 80 or more also redraws the high preview; with gradient on it was already
        // redrawn by refreshAllPreviews.
        if (newLimit >= 80) {
            refreshHiPreview();
        }
    }

    public void setMidPlus(View view) {
        BatterySettings batterySettings = settings;
        int newLimit = batterySettings.midLimit + 1;
        // The mid limit is capped at 99, so a step from 99 leaves it at 99.
        if (newLimit > 99) {
            newLimit = 99;
        }
        batterySettings.midLimit = newLimit;
        if (batterySettings.useGradient) {
            refreshAllPreviews();
        } else {
            refreshMidPreview();
        }
        if (newLimit >= 80) {
            refreshHiPreview();
        }
    }

    /**
     * Checked selects the light tile and unchecked the dark tile, both set on the preview
     * background layout.
     */
    public void setSwitchDarkBg(View view) {
        SwitchCompat switchCompat = (SwitchCompat) view;
        if (switchCompat.isChecked()) {
            LinearLayout linearLayout = findViewById(R.id.preview_bg);
            linearLayout.setBackground(getResources().getDrawable(R.drawable.tile_light_background, null));
        } else {
            LinearLayout linearLayout2 = findViewById(R.id.preview_bg);
            linearLayout2.setBackground(getResources().getDrawable(R.drawable.tile_dark_background, null));
        }
    }

    /**
     * Once the wallpaper is available this only toggles between hiding the tile and showing the
     * tile switch; otherwise it shows a dialog whose OK button is handled by ButtonClickListener
     * with kind 2 and whose cancel does nothing.
     */
    public void showWallpaperPermission(View view) {
        if (wallpaperAvailable) {
            previewBgHidden = !previewBgHidden;
            refreshBackground();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.generalnotitle));
        builder.setTitle(getString(R.string.wallpaper_dialog_title));
        builder.setMessage(R.string.wallpaper_dialog_description);
        builder.setPositiveButton(R.string.common_ok, new ButtonClickListener(this, 2));
        builder.setNegativeButton(R.string.app_cancel, null);
        builder.show();
    }

    public final void refreshHiPreview() {
        BatteryRenderer batteryRenderer = previewRenderer;
        BatterySettings batterySettings = settings;
        batteryRenderer.level = 100;
        batteryRenderer.model = batterySettings;
        batteryRenderer.textPaint.setTypeface(null);
        Button button = findViewById(R.id.buttonHiCol);
        button.setCompoundDrawablesWithIntrinsicBounds(createColorDrawable(batterySettings.hiColor), null, null, null);
        previewImage3.setImageBitmap(batteryRenderer.renderBitmap(batterySettings.widgetStyle, 260));
    }

    /**
     * getWallpaperInfo returns null for a static wallpaper, which is then drawn behind the whole
     * screen with the tile switch hidden; with a live wallpaper nothing is drawn, yet both flags
     * are still set. Any exception returns false and leaves both flags unchanged.
     */
    public final boolean tryWallpaperAccess() {
        try {
            WallpaperManager instance = WallpaperManager.getInstance(this);
            if (instance.getWallpaperInfo() == null) {
                Drawable drawable = instance.getDrawable();
                findViewById(R.id.relativemain).setBackground(drawable);
                findViewById(R.id.switchPreviewBg).setVisibility(View.INVISIBLE);
            }
            wallpaperAvailable = true;
            previewBgHidden = true;
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}

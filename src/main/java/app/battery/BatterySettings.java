/*
 * Loads a snapshot of battery readings and widget appearance settings from a SettingsStore,
 * falling back to a default for each missing key. The widget designer edits the non-final fields
 * in memory and writes them back on save, while the final ones keep the values read here.
 */
package app.battery;

import android.graphics.Color;

import storage.SettingsStore;

public final class BatterySettings {
    public int batteryLevel;
    public final int batteryStatus;
    public final int displayMode;
    public final int notificationStyle;
    public final int temperature;
    public final int widgetQuality;
    public final String timeLeftText;
    public int fontSize;
    public int bgColor;
    public int fontColor;
    public int hiColor;
    public int lowColor;
    public final boolean cycleTap;
    public boolean useColoredNotif;
    public int midColor;
    public int midLimit;
    public int lowLimit;
    public int widgetDirection;
    public int widgetStyle;
    public boolean useGradient;
    public final boolean useCelsius;
    public String fontType;

    public BatterySettings(SettingsStore prefs) {
        this.batteryLevel = prefs.getInt("level", 0);
        this.batteryStatus = prefs.getInt("status", -1);
        prefs.getInt("plugged", 3);
        this.temperature = prefs.getInt("temperature", 0);
        this.displayMode = prefs.getInt("mode", 0);
        this.cycleTap = prefs.getBoolean("cycletap", true);
        this.useCelsius = prefs.getBoolean("celsius", false);
        this.useGradient = prefs.getBoolean("wusegradient", true);
        this.notificationStyle = prefs.getInt("notification_style", 0);
        this.useColoredNotif = prefs.getBoolean("usecolornotif", false);
        this.widgetDirection = prefs.getInt("wdirection", 0);
        this.lowLimit = prefs.getInt("wlimitlow", 14);
        this.midLimit = prefs.getInt("wlimitmed", 29);
        try {
            // If reading the style throws, the stack trace is printed and widgetStyle keeps the
            // int default 0, so construction still completes.
            this.widgetStyle = prefs.getInt("wstyle", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.lowColor = prefs.getInt("wlowcolor", -1436395);
        this.midColor = prefs.getInt("wmidcolor", -1381868);
        this.hiColor = prefs.getInt("whicolor", -8328684);
        this.fontColor = prefs.getInt("wfontcolor", Color.WHITE);
        this.fontType = prefs.getString("wfonttype", "digital-7.ttf");
        this.fontSize = prefs.getInt("wfontsize", 46);
        this.bgColor = prefs.getInt("wbgcolor", Color.BLACK);
        this.timeLeftText = prefs.getString("time_left", "???");
        this.widgetQuality = prefs.getInt("widgetquality", 150);
    }

    // temperature is stored in tenths of a degree Celsius
    public final String formatTemperature() {
        // Integer division truncates both results, and in the Fahrenheit branch the two int
        // additions run before string concatenation because evaluation goes left to right. For
        // temperature 253: Celsius gives 253 / 10 = 25, so "25° C"; Fahrenheit gives 253 * 9 / 50
        // = 45, plus 32 is 77, so "77° F".
        return this.useCelsius ? this.temperature / 10 + "\u00b0 C" :
                (this.temperature * 9 / 50) + 32 + "\u00b0 F";
    }
}

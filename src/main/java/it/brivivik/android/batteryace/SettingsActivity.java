package it.brivivik.android.batteryace;

import app.battery.PreferencesActivity;

/**
 * Settings screen; all behaviour comes from the base class.
 */
public class SettingsActivity extends PreferencesActivity {

}

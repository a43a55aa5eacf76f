/*
 * Reacts to selections in the two preference spinners, choosing its behaviour by the kind passed
 * in. Kind 0 stores the forced dark mode in "localPreferences" and recreates the theme when the
 * choice differs from the activity's current darkMode; every other kind stores the index under
 * "mode" in the activity's SettingsStore.
 */
package app.battery;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import it.brivivik.android.batteryace.R;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int spinnerKind;
    public final PreferencesActivity owner;

    public SpinnerSelectionListener(PreferencesActivity preferencesActivity, int kind) {
        spinnerKind = kind;
        owner = preferencesActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int selectedIndex, long id) {
        final PreferencesActivity activity;
        switch (spinnerKind) {
            case 0: {
                // With no adapter view or no displayed child yet, the selection is ignored and
                // nothing is saved.
                if (adapterView == null || adapterView.getChildAt(0) == null) {
                    return;
                }

                activity = owner;
                ((TextView) adapterView.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.accentInverted, null));
                activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putInt("force_dark_mode", selectedIndex).apply();
                // With darkMode 0, choosing index 2 saves 2, shows the toast and schedules the
                // recreate; choosing 0 only saves.
                if (selectedIndex != activity.darkMode) {
                    Toast toast = Toast.makeText(activity, "Applying theme...", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The recreate task runs 500 ms later on this thread's looper, after the toast
                    // has been shown.
                    new Handler().postDelayed(new theme.ThemeRecreateTask(12, this), 500L);
                }
                break;
            }
            default: {
                if (adapterView == null || adapterView.getChildAt(0) == null) {
                    return;
                }
                activity = owner;
                ((TextView) adapterView.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.accentInverted, null));
                activity.prefs.putInt("mode", selectedIndex);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}

package listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SeekBar;
import android.widget.TextView;

import app.battery.BaseBatteryActivity;
import app.battery.WidgetDesignerActivity;
import it.brivivik.android.batteryace.R;

/**
 * Mode 1, the main screen's history slider: stores the days (progress + 1), shows them and, on a
 * move by the user, redraws the graph for the current battery state. Mode 2, the designer's size
 * bar: sets the font size and redraws the previews.
 */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
  public final int mode;
  public final Activity owner;

  public SeekBarChangeListener(int mode, Activity owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (mode == 2) {
      WidgetDesignerActivity designer = (WidgetDesignerActivity) owner;
      designer.settings.fontSize = progress;
      designer.refreshAllPreviews();
      return;
    }
    BaseBatteryActivity activity = (BaseBatteryActivity) owner;
    int days = progress + 1;
    activity.preferences.edit().putInt("historylenght", days).apply();
    ((TextView) activity.findViewById(R.id.textHistoryLenght)).setText(activity.getString(R.string.days_left, days));
    if (!fromUser) {
      // Restoring the saved days: the battery receiver registered in onResume draws the graph.
      return;
    }
    // The battery broadcast is sticky: registering no receiver returns the current state.
    Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (battery != null) {
      activity.batteryReceiver.onReceive(activity, battery);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}

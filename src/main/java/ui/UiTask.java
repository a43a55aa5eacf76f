package ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.battery.OwnerCallback;

import app.battery.BaseBatteryActivity;
import it.brivivik.android.batteryace.R;

/**
 * Runs on the UI thread: shows the time-left text and the history graph on the main screen held
 * by the holder.
 */
public final class UiTask implements Runnable {
  public final OwnerCallback holder;
  public final String text;
  public final Bitmap bitmap;
  public final int mode;

  public UiTask(OwnerCallback holder, String text, Bitmap bitmap, int mode) {
    this.holder = holder;
    this.text = text;
    this.bitmap = bitmap;
    this.mode = mode;
  }

  @Override
  public void run() {
    BaseBatteryActivity activity = (BaseBatteryActivity) holder.owner;
    activity.estimateView.setText(text);
    ((ImageView) activity.findViewById(R.id.historyGraph)).setImageBitmap(bitmap);
  }
}

package listeners;

import android.view.View;

import it.brivivik.android.batteryace.MainActivity;

/**
 * Mode 4: a tap on the open mini menu hides it.
 */
public final class ClickDispatcher implements View.OnClickListener {
  public final int mode;
  public final MainActivity activity;

  public ClickDispatcher(int mode, MainActivity activity) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.hideMiniMenu();
  }
}

package androidx.activity;

import app.battery.SpinnerSelectionListener;
import theme.ThemeApplier;

/**
 * Mode 12, run after a new dark-mode choice: applies it and recreates the settings screen.
 */
public final class j_2 implements Runnable {
  public final int mode;
  public final SpinnerSelectionListener listener;

  public j_2(int mode, SpinnerSelectionListener listener) {
    this.mode = mode;
    this.listener = listener;
  }

  @Override
  public void run() {
    new ThemeApplier(listener.owner);
    listener.owner.recreate();
  }
}

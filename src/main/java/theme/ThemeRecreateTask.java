package theme;

import app.battery.SpinnerSelectionListener;

/**
 * Mode 12, run after a new dark-mode choice: applies it and recreates the settings screen.
 */
public final class ThemeRecreateTask implements Runnable {
  public final int mode;
  public final SpinnerSelectionListener listener;

  public ThemeRecreateTask(int mode, SpinnerSelectionListener listener) {
    this.mode = mode;
    this.listener = listener;
  }

  @Override
  public void run() {
    new ThemeApplier(listener.owner);
    listener.owner.recreate();
  }
}

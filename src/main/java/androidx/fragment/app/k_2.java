package androidx.fragment.app;

import app.battery.ColorListener;
import app.battery.ColorPickerDialog;

/**
 * Carries b for its owner: the BatteryReceiver for LevelLogger (mode 5), the main screen for the
 * history graph. In mode 6 b is a ColorPickerDialog: a picked colour goes to the dialog's
 * listener and the dialog closes.
 */
public final class k_2 implements ColorListener {
  public final int mode;
  public final Object b;

  public k_2(int mode, Object b) {
    this.mode = mode;
    this.b = b;
  }

  @Override
  public void onColorPicked(int color) {
    if (mode == 6) {
      ColorPickerDialog dialog = (ColorPickerDialog) b;
      dialog.listener.onColorPicked(color);
      dialog.dismiss();
    }
  }
}

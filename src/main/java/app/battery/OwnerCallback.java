package app.battery;

/**
 * Carries its owner: the BatteryReceiver for LevelLogger (mode 5), the main screen for the
 * history graph. In mode 6 the owner is a ColorPickerDialog: a picked colour goes to the dialog's
 * listener and the dialog closes.
 */
public final class OwnerCallback implements ColorListener {
  public final int mode;
  public final Object owner;

  public OwnerCallback(int mode, Object owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onColorPicked(int color) {
    if (mode == 6) {
      ColorPickerDialog dialog = (ColorPickerDialog) owner;
      dialog.listener.onColorPicked(color);
      dialog.dismiss();
    }
  }
}

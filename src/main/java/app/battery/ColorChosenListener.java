package app.battery;

/**
 * Takes a picked colour into the designer's field named by which (0 low, 1 background, 2 high,
 * 3 mid, 4 font) and redraws the previews that show it.
 */
public final class ColorChosenListener implements ColorListener {
  public final WidgetDesignerActivity activity;
  public final int which;

  public ColorChosenListener(WidgetDesignerActivity activity, int which) {
    this.activity = activity;
    this.which = which;
  }

  @Override
  public void onColorPicked(int color) {
    BatterySettings settings = activity.settings;
    switch (which) {
      case 0:
        settings.lowColor = color;
        break;
      case 2:
        settings.hiColor = color;
        break;
      case 3:
        settings.midColor = color;
        break;
      case 1:
        settings.bgColor = color;
        activity.refreshAllPreviews();
        return;
      default:
        settings.fontColor = color;
        activity.refreshAllPreviews();
        return;
    }
    // With a gradient every preview shows all three colours.
    if (settings.useGradient) {
      activity.refreshAllPreviews();
    } else if (which == 0) {
      activity.refreshLowPreview();
    } else if (which == 3) {
      activity.refreshMidPreview();
    } else {
      activity.refreshHiPreview();
    }
  }
}

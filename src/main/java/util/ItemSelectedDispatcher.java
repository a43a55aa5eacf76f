package util;

import android.view.View;
import android.widget.AdapterView;

import app.battery.WidgetDesignerActivity;

/**
 * Mode 3, the designer's direction spinner: the chosen position becomes the widget direction and
 * the previews are redrawn.
 */
public final class ItemSelectedDispatcher implements AdapterView.OnItemSelectedListener {
  public final int mode;
  public final WidgetDesignerActivity designer;

  public ItemSelectedDispatcher(int mode, WidgetDesignerActivity designer) {
    this.mode = mode;
    this.designer = designer;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    designer.settings.widgetDirection = position;
    designer.refreshAllPreviews();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}

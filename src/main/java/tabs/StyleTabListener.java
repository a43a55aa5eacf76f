package tabs;

import com.google.android.material.tabs.TabLayout;

import app.battery.WidgetDesignerActivity;

/**
 * A selected style tab becomes the widget style, and the previews are redrawn.
 */
public final class StyleTabListener implements TabLayout.OnTabSelectedListener {
  public final WidgetDesignerActivity designer;

  public StyleTabListener(WidgetDesignerActivity designer) {
    this.designer = designer;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    designer.settings.widgetStyle = tab.position;
    designer.refreshAllPreviews();
  }
}

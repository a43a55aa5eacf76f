package util;

import com.google.android.material.tabs.TabLayout;

import app.battery.WidgetDesignerActivity;

/**
 * Mode 15, run once the designer is laid out: selects the tab of the saved widget style.
 */
public final class DeferredRunnable implements Runnable {
  public final WidgetDesignerActivity designer;
  public final int mode;
  public final TabLayout tabLayout;

  public DeferredRunnable(WidgetDesignerActivity designer, int mode, TabLayout tabLayout) {
    this.designer = designer;
    this.mode = mode;
    this.tabLayout = tabLayout;
  }

  @Override
  public void run() {
    tabLayout.selectTab(tabLayout.tabs.get(designer.settings.widgetStyle));
  }
}

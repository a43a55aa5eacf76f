package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the Material tab row (an AAR-only library): a scrolling strip of tab views. A tap
 * on a tab, or selectTab(tab), selects it and tells the selectedListeners. mode 1 is fixed and
 * tabGravity 0 is fill.
 */
public class TabLayout extends HorizontalScrollView {
  public interface OnTabSelectedListener {
    void onTabSelected(Tab tab);
  }

  /** A tab: its text, view, layout and position. */
  public static final class Tab {
    public CharSequence contentDescription;
    public TabView view;
    public CharSequence text;
    public TabLayout parent;
    public int position = -1;
  }

  /** A tab's view: shows the tab's text; a tap selects the tab. */
  public static final class TabView extends TextView {
    public final Tab tab;

    public TabView(Context context, Tab tab) {
      super(context);
      this.tab = tab;
      setGravity(Gravity.CENTER);
      setPadding(16, 16, 16, 16);
      setOnClickListener(v -> tab.parent.selectTab(tab));
    }

    /** The selected tab shows on an orange ground. */
    @Override
    public void setSelected(boolean selected) {
      super.setSelected(selected);
      setBackgroundColor(selected ? 0xFFFF9800 : 0);
    }

    public void update() {
      setText(tab.text);
    }
  }

  public int indicatorPosition = -1;
  public final ArrayList<Tab> tabs = new ArrayList<>();
  public int mode = 1;
  public int tabGravity = 0;
  public final LinearLayout slidingTabIndicator;
  public final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();

  public TabLayout(Context context) {
    this(context, null);
  }

  public TabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFillViewport(true);
    slidingTabIndicator = new LinearLayout(context);
    addView(slidingTabIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  /** A new tab of this layout, not yet added. */
  public Tab newTab() {
    Tab tab = new Tab();
    tab.parent = this;
    tab.view = new TabView(getContext(), tab);
    return tab;
  }

  public void selectTab(Tab tab) {
    for (Tab other : tabs) {
      other.view.setSelected(other == tab);
    }
    indicatorPosition = tab.position;
    for (OnTabSelectedListener listener : new ArrayList<>(selectedListeners)) {
      listener.onTabSelected(tab);
    }
  }
}

package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tabs.TabEntry;
import tabs.TabEntryView;

/**
 * Stand-in for the Material tab row (an AAR-only library): a scrolling strip of tab views. A tap
 * on a tab, or g(tab), selects it and tells the listeners in L. a is the selected position, b the
 * tabs, C the mode (1 fixed), z the gravity (0 fill), d the strip.
 */
public class TabLayout extends HorizontalScrollView {
  public interface OnTabSelectedListener {
    void onTabSelected(TabEntry tab);
  }

  public int a = -1;
  public final ArrayList<TabEntry> b = new ArrayList<>();
  public int C = 1;
  public int z = 0;
  public final LinearLayout d;
  public final ArrayList<OnTabSelectedListener> L = new ArrayList<>();

  public TabLayout(Context context) {
    this(context, null);
  }

  public TabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFillViewport(true);
    d = new LinearLayout(context);
    addView(d, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  /** A new tab of this layout, not yet added. */
  public TabEntry e() {
    TabEntry tab = new TabEntry();
    tab.parent = this;
    tab.view = new TabEntryView(getContext(), tab);
    return tab;
  }

  public void g(TabEntry tab) {
    for (TabEntry other : b) {
      other.view.setSelected(other == tab);
    }
    a = tab.position;
    for (OnTabSelectedListener listener : new ArrayList<>(L)) {
      listener.onTabSelected(tab);
    }
  }
}

package tabs;

import com.google.android.material.tabs.TabLayout;

/**
 * Stand-in for the Material tab row's tab: its text, view, layout and position.
 */
public final class TabEntry {
  public CharSequence contentDescription;
  public TabEntryView view;
  public CharSequence text;
  public TabLayout parent;
  public int position = -1;
}

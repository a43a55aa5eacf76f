package tabs;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Material tab row's tab view: shows the tab's text; a tap selects the tab.
 */
public final class TabEntryView extends TextView {
  public final TabEntry tab;

  public TabEntryView(Context context, TabEntry tab) {
    super(context);
    this.tab = tab;
    setGravity(Gravity.CENTER);
    setPadding(16, 16, 16, 16);
    setOnClickListener(v -> tab.parent.g(tab));
  }

  /** The selected tab shows on an orange ground. */
  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    setBackgroundColor(selected ? 0xFFFF9800 : 0);
  }

  public void refresh() {
    setText(tab.text);
  }
}

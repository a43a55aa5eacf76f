package themes;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Stand-in for the support library's themed context wrapper: a framework ContextThemeWrapper.
 */
public class ThemedContext extends ContextThemeWrapper {
  public ThemedContext(Context base, int themeResId) {
    super(base, themeResId);
  }
}

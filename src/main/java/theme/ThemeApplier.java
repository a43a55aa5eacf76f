package theme;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;

import app.battery.IndexValues;

/**
 * Applies the dark-mode choice stored as "force_dark_mode" (0 system, 1 light, 2 dark) as the
 * app's night mode.
 */
public final class ThemeApplier {
  public final int darkMode;

  public ThemeApplier(Activity activity) {
    darkMode = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getInt("force_dark_mode", 0);
    int nightMode = IndexValues.indexValues[darkMode];
    if (Build.VERSION.SDK_INT >= 31) {
      // -1 follows the system, which the framework calls MODE_NIGHT_AUTO.
      ((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE))
          .setApplicationNightMode(nightMode < 0 ? UiModeManager.MODE_NIGHT_AUTO : nightMode);
    }
  }
}

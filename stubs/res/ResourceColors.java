package res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's resource helpers: hands on to the framework calls.
 */
public final class ResourceColors {
  public static int getColor(Resources resources, int id) {
    return resources.getColor(id, null);
  }

  public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
    return resources.getDrawable(id, theme);
  }
}

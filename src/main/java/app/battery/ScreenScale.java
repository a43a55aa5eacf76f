/*
 * Measures the activity's default display and keeps one scale factor: width in pixels divided by
 * 480. A 1080-pixel-wide display gives 2.25.
 */
package app.battery;

import android.util.DisplayMetrics;

public final class ScreenScale {
	public final float scale;

	public ScreenScale(final BaseBatteryActivity baseBatteryActivity) {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		baseBatteryActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		final int widthPixels = displayMetrics.widthPixels;
		final int heightPixels = displayMetrics.heightPixels;
		final int n2 = widthPixels / 2;
		this.scale = widthPixels / 480.0f;
		final int n4 = widthPixels / heightPixels;
	}
}

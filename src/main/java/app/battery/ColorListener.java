/*
 * Callback that receives the color a picker reports.
 */
package app.battery;

public interface ColorListener {
	void onColorPicked(int color);
}

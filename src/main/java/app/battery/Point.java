/*
 * Graph coordinate pair whose x smoothPoints shifts in place while y stays fixed.
 */
package app.battery;

public final class Point {

  public float x;
  public final float y;

  public Point(final float x, final float y) {
    this.x = x;
    this.y = y;
  }
}

/*
 * Turns battery level samples taken over time into screen points for a plot, sized from a 512 by
 * 200 design multiplied by the ScreenScale factor. addPoint maps each value and time to x and y
 * and keeps an anchor point. smoothPoints then pulls x positions toward even spacing. buildPath
 * turns the list into a line, or a closed shape down to the baseline for filling. x runs from
 * rightMargin to rightMargin + plotWidth.
 */
package app.battery;

import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;

import it.brivivik.android.batteryace.R;

import java.util.ArrayList;
import java.util.Date;

public final class GraphPlot {
  public final float width;
  public final float height;

  public final float leftMargin;
  public final float rightMargin;
  public final float topMargin;
  public final float bottomMargin;
  public final float plotWidth;
  public final float plotHeight;
  public final float centerX;
  public final float unitHeight;

  public final ArrayList<Point> points = new ArrayList<Point>();

  public boolean first = true;
  public float speed;
  public final Paint paint;
  public float anchorX;
  public float anchorY;
  public int lastValue;
  public long startTime;
  public int anchorValue = -1;
  public long anchorTime = 0;
  public int anchorIndex;
  public int stepCount;
  public final int titleColor;
  public final int graphColor;

  public GraphPlot(final BaseBatteryActivity context) {
    final ScreenScale scale = new ScreenScale(context);

    titleColor = context.getResources().getColor(R.color.titles);
    graphColor = context.getResources().getColor(R.color.graph);

    width = 512 * scale.scale;
    height = 200 * scale.scale;

    leftMargin = 80 * scale.scale;
    rightMargin = 40 * scale.scale;

    topMargin = 28 * scale.scale;
    bottomMargin = 50 * scale.scale;

    plotWidth = width - (leftMargin + rightMargin);
    plotHeight = height - (topMargin + bottomMargin);

    centerX = rightMargin + (plotWidth * 0.5f);
    unitHeight = plotHeight / 100;

    paint = new Paint();

    paint.setDither(true);
    paint.setStyle(Style.FILL);
    paint.setStrokeJoin(Join.ROUND);
    paint.setStrokeCap(Cap.ROUND);
    paint.setPathEffect(null);
    paint.setAntiAlias(true);

    paint.setTextAlign(Align.RIGHT);
    paint.setTextSize(unitHeight * 14);
    paint.setAntiAlias(true);
  }

  public synchronized void addPoint(final int value, final long time) {
    float x;

    if (first) {
      first = false;
      startTime = time;

      // Pixels per millisecond chosen so the span from the first sample to now fills plotWidth.
      // Example: a 392 px plot and a first sample 2 hours old give 392 / 7,200,000.
      this.speed = plotWidth / (new Date().getTime() - startTime);
      x = rightMargin;
    } else {
      x = rightMargin + ((time - startTime) * speed);
    }
    // Value 100 maps to topMargin and 0 to the bottom of the plot.
    final float y = topMargin + plotHeight - (value * unitHeight);

    if (value > lastValue) {
      // On a rise, the anchor moves to this point if it exceeds the current anchor value or the
      // run of rises has passed 8. Any sample that does not rise resets the run.
      if (stepCount > 8 || anchorValue < value) {
        final int index = points.size();

        anchorValue = value;
        anchorTime = time;
        anchorX = x;
        anchorY = y;
        anchorIndex = index;
        stepCount = 0;
      }
      stepCount++;
    } else {
      stepCount = 0;
    }
    // The first sample becomes the anchor even if it is not a rise.
    if (anchorValue == -1) {
      anchorValue = value;
      anchorTime = time;
      anchorX = x;
      anchorY = y;
      anchorIndex = points.size();
    }

    // commit data
    lastValue = value;
    points.add(new Point(x, y));
  }

  /**
   * Moves each x 20% of the way toward evenly spaced slots between the first and last x, and moves
   * the anchor the same way by its index. Example: a point at offset 50 whose slot is 60 moves to
   * 52.
   */
  public void smoothPoints() {
    final ArrayList<Point> points = this.points;
    if (points.size() < 1) return;

    final float min = points.get(0).x;
    final float range = points.get(points.size() - 1).x - min;
    final float step = range / (points.size() - 1);

    for (int i = 0; i < points.size(); i++) {
      final Point point = points.get(i);
      final float dx = point.x - min;
      final float x = step * i;

      point.x += 0.2f * (x - dx);
      points.set(i, point);
    }
    final float dx = anchorX - min;
    final float x = step * anchorIndex;

    anchorX += 0.2f * (x - dx);
  }

  /**
   * Needs at least one point. The line is carried flat from the last point to the plot's right
   * edge, and closing adds the baseline back to rightMargin.
   */
  public Path buildPath(final ArrayList<Point> points, final boolean closed) {
    final Path path = new Path();
    Point point = points.get(0);

    path.moveTo(point.x, point.y);

    for (int i = 1; i < points.size(); i++) {
      point = points.get(i);
      path.lineTo(point.x, point.y);
    }

    // stretch last point
    final Point lastPoint = points.get(points.size() - 1);
    final float x = plotWidth + rightMargin;

    path.lineTo(x, lastPoint.y);

    if (closed) {
      final float y = topMargin + plotHeight;
      path.lineTo(x, y);
      path.lineTo(rightMargin, y);
    }
    return path;
  }
}

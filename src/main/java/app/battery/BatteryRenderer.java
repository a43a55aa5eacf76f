/*
 * Draws a round battery gauge into a new square ARGB bitmap, using settings loaded through
 * BatterySettings from the store. renderBitmap picks a style by type and sets the geometry through
 * setSize, in some styles from a drawable's height. It then runs updateShader, drawArcs and
 * drawLabels in that order on the two shared paints. textPaint serves as arc paint, fill paint and
 * text paint, so each branch resets style, stroke width, shadow and shader before each step, and
 * anything left on a paint carries into the next call. level and labelMode are copied from the
 * model once, at construction.
 */
package app.battery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.BatteryManager;

import it.brivivik.android.batteryace.R;
import storage.SettingsStore;

/**
 * Renders the round battery indicator bitmaps.
 */
public final class BatteryRenderer {
  /**
   * Paints the level arcs and the labels. updateColor or updateShader overwrite its color or
   * shader on each render, and drawLabels changes its size, typeface and align.
   */
  public final Paint textPaint;
  /**
   * Translucent stroke (alpha 170) used for the bgColor segment in direction 6; renderBitmap
   * changes its width and style per branch.
   */
  public final Paint strokePaint;

  /**
   * Scratch rectangle that every measurement in drawLabels writes into.
   */
  public final Rect textBounds = new Rect();
  public final Resources resources;

  public BatterySettings model;

  /**
   * Snapshots taken in the constructor, so later changes to model are not seen here. The arc maths
   * assumes level runs from 0 to 100, with 3.6 degrees per point.
   */
  public int level, labelMode;

  /**
   * Set by setSize. Every length is in units of scale, a hundredth of the canvas side. The canvas
   * is square, so centerX also serves as the center's y.
   */
  public float centerX, textY;
  public float canvasSize, scale;

  public int size;

  public float inset, strokeWidth, radius;

  public BatteryRenderer(final Resources resources, final SettingsStore store) {
    this.resources = resources;

    textPaint = new Paint();
    textPaint.setColor(Color.BLACK);
    textPaint.setTextAlign(Align.CENTER);
    textPaint.setAntiAlias(true);

    strokePaint = new Paint();
    strokePaint.setColor(Color.BLACK);
    strokePaint.setAntiAlias(true);
    strokePaint.setAlpha(170);
    strokePaint.setStyle(Style.STROKE);

    model = new BatterySettings(store);

    level = model.batteryLevel;
    labelMode = model.displayMode;
  }

  /**
   * Paints the filled part of the ring with textPaint, whose color comes from updateColor unless a
   * shader from updateShader overrides it. Android angles run clockwise from three o'clock, so -90
   * is the top. Passing solid as true draws pie wedges through the center instead of open arcs.
   */
  public void drawArcs(final Canvas canvas, final RectF oval, final boolean solid) {
    updateColor();

    switch (model.widgetDirection) {
      case 1:
        // clockwise from the top
        canvas.drawArc(oval, -90, 3.6f * level, solid, textPaint);
        break;
      case 2:
        // symmetric from bottom
        canvas.drawArc(oval, -270 + 1.8f * (100 - level), 3.6f * level, solid, textPaint);
        break;
      case 3:
        // symmetric from top
        canvas.drawArc(oval, -90 + 1.8f * (100 - level), 3.6f * level, solid, textPaint);
        break;
      case 4:
        // quad
        canvas.drawArc(oval, 90 + 0.9f * (100 - level), 180 - 1.8f * (100 - level), solid, textPaint);
        canvas.drawArc(oval, -90 + 0.9f * (100 - level), 180 - 1.8f * (100 - level), solid, textPaint);
        break;
      case 5:
        // inverted
        canvas.drawArc(oval, 180 + 0.9f * (100 - level), 180 - 1.8f * (100 - level), solid, textPaint);
        canvas.drawArc(oval, +0.9f * (100 - level), 180 - 1.8f * (100 - level), solid, textPaint);
        break;
      case 6:
        // three-quarter arc
        strokePaint.setColor(model.bgColor);
        canvas.drawArc(oval, 45, 90, solid, strokePaint);
        canvas.drawArc(oval, 135, 2.7f * level, solid, textPaint);
        break;
      default:
        // rotating from top
        canvas.drawArc(oval, -90 + 3.6f * (100 - level), 3.6f * level, solid, textPaint);
        break;
    }
  }

  /**
   * Draws the optional second line at textY (labelMode 2 temperature, 1 time left). It then draws
   * the level number sized to the canvas, then a bolt while charging.
   */
  public void drawLabels(final Canvas canvas) {
    final Paint textPaint = this.textPaint;

    textPaint.setColor(model.fontColor);

    // The second line is 15 units high, drawn centered at textY before the typeface is switched,
    // so it uses the typeface left on the paint by the previous call.
    textPaint.setTextSize(scale * 15);
    textPaint.setStyle(Style.FILL);
    textPaint.setShadowLayer(0.8f * scale, 0.0f, 0.2f * scale, Color.BLACK);

    textPaint.setTextAlign(Align.CENTER);

    switch (labelMode) {
      case 2:
        canvas.drawText(model.formatTemperature(), centerX, textY, textPaint);
        break;
      case 1:
        if (model.timeLeftText != null) {
          canvas.drawText(model.timeLeftText, centerX, textY, textPaint);
        }
        break;
    }

    // The literal text "null" selects the default typeface. Any other value is loaded as an asset
    // path, and a new Typeface is created on each call.
    if (model.fontType.equals("null")) {
      textPaint.setTypeface(null);
    } else {
      textPaint.setTypeface(Typeface.createFromAsset(resources.getAssets(), model.fontType));
    }

    final String text = String.valueOf(level);

    // A sizing sample, two digits or three at level 100; the real text is measured separately
    // below.
    final String sample = (level == 100) ? "100" : "00";

    final BatteryRenderer renderer = this;

    final Rect textBounds = renderer.textBounds;

    // Measuring at a fixed size of 10 makes the box size proportional to the text size. scale * 10
    // / diagonal is then the text size per scale unit of diagonal. Example: with fontSize 20 in
    // the one-line branch, the sample's diagonal spans 50 units, half the canvas.
    textPaint.setTextSize(10.0f);

    float textSize;
    if (renderer.labelMode > 0) {
      textPaint.getTextBounds(sample, 0, sample.length(), textBounds);
      // With a second line below, only half the width counts in the diagonal, and the result is
      // halved again so the number fits above textY.
      textSize = renderer.scale * 10 /
              (float) Math.sqrt((textBounds.width() * 0.5f * (textBounds.width() * 0.5f)) + (textBounds.height() * textBounds.height()));
      textPaint.setTextSize((renderer.model.fontSize + 30) * 0.5f * textSize);

      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      textPaint.setTextAlign(Align.LEFT);
      // Left align with x at centerX minus the glyph box's center centers the digits horizontally.
      // Putting the baseline at centerX plus the descent keeps the digits just above the center.
      canvas.drawText(text, renderer.centerX - textBounds.exactCenterX(), renderer.centerX + textBounds.bottom, textPaint);
    } else {
      textPaint.getTextBounds(sample, 0, sample.length(), textBounds);
      textSize = renderer.scale * 10 /
              (float) Math.sqrt((textBounds.height() * textBounds.height()) + (textBounds.width() * textBounds.width()));
      textPaint.setTextSize((renderer.model.fontSize + 30) * textSize);

      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      textPaint.setTextAlign(Align.LEFT);
      // Subtracting exactCenterY from centerX puts the middle of the glyph box on the center of
      // the canvas.
      canvas.drawText(text, renderer.centerX - textBounds.exactCenterX(), renderer.centerX - textBounds.exactCenterY(), textPaint);
    }

    final BatterySettings settings = this.model;

    // The bolt is laid out on a grid of 0.028 * scale around (centerX, 1.58 * centerX), 79% of the
    // way down. Its ±213 grid units span about ±6 scale units. It uses textPaint as drawLabels
    // left it, including fontColor and the shadow.
    if (settings.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
      // bolt shape below the level text
      final float lx = centerX;
      final float ly = 1.58f * centerX;
      final float unit = 0.028f * scale;
      final Path bolt = new Path();
      bolt.moveTo(lx - unit * 26, ly - unit * 213);
      bolt.lineTo(lx + unit * 121, ly - unit * 213);
      bolt.lineTo(lx + unit * 12, ly - unit * 57);
      bolt.lineTo(lx + unit * 121, ly - unit * 57);
      bolt.lineTo(lx - unit * 121, ly + unit * 213);
      bolt.lineTo(lx - unit * 21, ly - unit * 10);
      bolt.lineTo(lx - unit * 119, ly - unit * 10);

      canvas.drawPath(bolt, textPaint);
    }
  }

  /**
   * A sweep gradient's position 0 lies at three o'clock, and positions 0 to 1 cover the full 360
   * degrees. rotate turns stop 0 about the center to where the matching arc begins.
   */
  public SweepGradient createSweepGradient(float rotate, float[] positions, int[] colors) {
    final SweepGradient sweepGradient = new SweepGradient(centerX, centerX, colors, positions);

    if (rotate != 0) {
      final Matrix gradientMatrix = new Matrix();
      gradientMatrix.preRotate(rotate, centerX, centerX);

      sweepGradient.setLocalMatrix(gradientMatrix);
    }

    return sweepGradient;
  }

  /**
   * The limits are strict, so a level equal to midLimit gets midColor and a level equal to
   * lowLimit gets lowColor.
   */
  public void updateColor() {
    if (level > model.midLimit) {
      textPaint.setColor(model.hiColor);
    } else if (level > model.lowLimit) {
      textPaint.setColor(model.midColor);
    } else {
      textPaint.setColor(model.lowColor);
    }
  }

  /**
   * Example: a canvas of 200 gives scale 2, centerX 100, textY 137, inset 12, strokeWidth 18 and
   * radius 86. radius equals centerX minus the 7-unit inset that renderBitmap's default style
   * uses.
   */
  public void setSize(final float canvasSize) {
    this.canvasSize = canvasSize;

    size = (int) canvasSize;
    scale = canvasSize / 100.0f;

    centerX = canvasSize / 2;

    textY = centerX + (18.5f * scale);

    inset = 6.0f * scale;
    strokeWidth = 9.0f * scale;

    radius = centerX - scale * 7;
  }

  /**
   * Does nothing unless useGradient is set, and never clears a shader, so callers reset it with
   * setShader(null) after drawing arcs. p0 is midLimit as a fraction, and p1 is the point halfway
   * between lowLimit and midLimit. Example: limits 20 and 50 give l = 35, p0 = 0.5 and p1 = 0.35.
   */
  public void updateShader() {
    if (!model.useGradient) return;

    final int m = model.midLimit;
    final float l = ((model.midLimit - model.lowLimit) * 0.5f) + model.lowLimit;

    float p0 = m * 0.01f;
    float p1 = l * 0.01f;

    switch (model.widgetDirection) {
      case 1:
        // Rotated -90 so stop 0 sits at the top, where the clockwise arc starts: lowColor there,
        // midColor at p0, hiColor at the full circle.
        textPaint.setShader(createSweepGradient(-90,
                new float[]{0, p0, 1},
                new int[]{model.lowColor, model.midColor, model.hiColor}));
        break;
      case 2:
        // Five stops mirrored about 0.5, with hiColor at the halfway point, opposite the rotated
        // start.
        textPaint.setShader(createSweepGradient(-90,
                new float[]{0, p1, 0.5f, 1 - p1, 1},
                new int[]{model.lowColor, model.midColor, model.hiColor, model.midColor, model.lowColor}));
        break;
      case 3:
        textPaint.setShader(createSweepGradient(90,
                new float[]{0, p1, 0.5f, 1 - p1, 1},
                new int[]{model.lowColor, model.midColor, model.hiColor, model.midColor, model.lowColor}));
        break;
      case 4:
        // p1 shrinks so the mid bands fit inside each quarter of the nine mirrored stops. Example:
        // 0.35 becomes 0.14.
        p1 = p1 * 0.4f;
        textPaint.setShader(createSweepGradient(0,
                new float[]{0, p1, 0.25f, 0.5f - p1, 0.5f, 0.5f + p1, 0.75f, 1 - p1, 1},
                new int[]{model.lowColor, model.midColor, model.hiColor, model.midColor, model.lowColor, model.midColor, model.hiColor, model.midColor, model.lowColor}));
        break;
      case 5:
        p1 = p1 * 0.4f;
        textPaint.setShader(createSweepGradient(90,
                new float[]{0, p1, 0.25f, 0.5f - p1, 0.5f, 0.5f + p1, 0.75f, 1 - p1, 1},
                new int[]{model.lowColor, model.midColor, model.hiColor, model.midColor, model.lowColor, model.midColor, model.hiColor, model.midColor, model.lowColor}));
        break;
      case 6:
        // Rotated 135 to match the three-quarter arc's start. The last stop at 0.75 is 270 degrees
        // on, where a full arc ends.
        textPaint.setShader(createSweepGradient(135,
                new float[]{0f, p0, 0.75f},
                new int[]{model.lowColor, model.midColor, model.hiColor}));
        break;
      default:
        // The colors are reversed because this fill always ends at the top: hiColor at the top,
        // midColor at 1 - p0, then lowColor all the way around.
        textPaint.setShader(createSweepGradient(-90,
                new float[]{0, 1 - p0, 1},
                new int[]{model.hiColor, model.midColor, model.lowColor}));
        break;
    }
  }

  /**
   * Returns a new bitmap on each call. A positive size sets the geometry, and zero or less falls
   * back to widgetQuality. Types 2, 4 and 5 then resize to their drawable's height, so size only
   * shapes type 3 and the default style. Each branch draws arcs first, then clears the shader so
   * labels are not painted with the gradient.
   */
  public Bitmap renderBitmap(final int type, final int size) {
    final BatteryRenderer renderer = this;

    if (size > 0) {
      renderer.setSize(size);
    } else {
      setSize(model.widgetQuality);
    }

    final Paint textPaint, strokePaint;

    final BatterySettings settings = renderer.model;

    final Resources resources = renderer.resources;

    strokePaint = renderer.strokePaint;
    textPaint = renderer.textPaint;

    switch (type) {
      case 5:
        // Solid wedges under the light drawable. SRC_IN tints the drawable to bgColor while
        // keeping its own alpha, and it is drawn over the arcs before the labels.
        final Bitmap bg = BitmapFactory.decodeResource(resources, R.drawable.light);

        renderer.setSize(bg.getHeight());
        textPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

        // The inset has to follow the setSize call above, because that call changed scale.
        renderer.inset = 4 * scale;
        final RectF oval = new RectF(renderer.inset, renderer.inset, canvasSize - renderer.inset, canvasSize - renderer.inset);
        final Bitmap indicator = Bitmap.createBitmap(renderer.size, renderer.size, Config.ARGB_8888);

        final Canvas canvas = new Canvas(indicator);

        strokePaint.setStyle(Style.FILL);
        textPaint.setStyle(Style.FILL);

        updateShader();
        drawArcs(canvas, oval, true);

        textPaint.setShader(null);

        strokePaint.setStyle(Style.STROKE);

        textPaint.setShadowLayer(2 * scale, 0f, 0f, 0xff000000);
        textPaint.setStrokeWidth(7 * scale);
        textPaint.setStyle(Style.FILL);

        final Paint bitmapPaint = new Paint();
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(settings.bgColor, Mode.SRC_IN));
        canvas.drawBitmap(bg, 0, 0, bitmapPaint);

        drawLabels(canvas);

        return indicator;

      case 4:
        // Unlike type 5, the tinted drawable goes under the ring, and the arcs are stroked.
        final Bitmap bg0 = BitmapFactory.decodeResource(resources, R.drawable.light);

        renderer.setSize(bg0.getHeight());

        renderer.inset = 3.4f * scale;
        final RectF oval0 = new RectF(renderer.inset, renderer.inset, canvasSize - renderer.inset, canvasSize - renderer.inset);

        final Bitmap indicator0 = Bitmap.createBitmap(renderer.size, renderer.size, Bitmap.Config.ARGB_8888);

        final Canvas canvas0 = new Canvas(indicator0);

        strokePaint.setStrokeWidth(6f * scale);
        textPaint.setStrokeWidth(6.6f * scale);
        textPaint.setColor(0x70000010);
        textPaint.setShadowLayer(0f, 0f, 0f, 0x00000000);
        // Round caps add a half-width round end beyond each arc end. They are used only when the
        // ring is drawn in a single color.
        textPaint.setStrokeCap(settings.useGradient ? Cap.BUTT : Cap.ROUND);
        textPaint.setStyle(Style.STROKE);

        final Paint bgPaint0 = new Paint();

        bgPaint0.setColorFilter(new PorterDuffColorFilter(settings.bgColor, Mode.SRC_IN));
        canvas0.drawBitmap(bg0, 0, 0, bgPaint0);

        updateShader();
        drawArcs(canvas0, oval0, false);

        textPaint.setShader(null);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(0x70000010);

        drawLabels(canvas0);

        return indicator0;

      case 3:
        // Draws no background image and keeps the size chosen above.
        renderer.inset = 5.0f * scale;

        final RectF oval1 = new RectF(renderer.inset,
                renderer.inset,
                renderer.canvasSize - renderer.inset,
                renderer.canvasSize - renderer.inset);

        final Bitmap indicator1 = Bitmap.createBitmap(renderer.size, renderer.size, Bitmap.Config.ARGB_8888);
        final Canvas canvas1 = new Canvas(indicator1);

        strokePaint.setStrokeWidth(7.0f * renderer.scale);
        textPaint.setStrokeWidth(7.0f * renderer.scale);

        if (settings.useGradient) {
          textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
        } else {
          textPaint.setShadowLayer(1.0f * renderer.scale, 0.0f, 0.5f * renderer.scale, Color.BLACK);
        }
        textPaint.setStrokeCap(settings.useGradient ? Cap.BUTT : Cap.ROUND);
        textPaint.setStyle(Style.STROKE);
        renderer.updateShader();
        renderer.drawArcs(canvas1, oval1, false);
        textPaint.setShader(null);

        textPaint.setStyle(Style.FILL);
        renderer.drawLabels(canvas1);
        return indicator1;

      case 2:
        // The transp drawable, tinted to bgColor, is drawn over the stroked arcs and under the
        // labels.
        final Bitmap bg2 = BitmapFactory.decodeResource(resources, R.drawable.transp);

        renderer.setSize(bg2.getHeight());

        renderer.inset = renderer.scale * 7.0f;

        final RectF oval2 = new RectF(
                renderer.inset,
                renderer.inset,
                renderer.canvasSize - renderer.inset,
                renderer.canvasSize - renderer.inset);

        final Bitmap indicator2 = Bitmap.createBitmap(renderer.size, renderer.size, Config.ARGB_8888);
        final Canvas canvas2 = new Canvas(indicator2);

        strokePaint.setStrokeWidth(renderer.strokeWidth);
        textPaint.setStrokeWidth(renderer.strokeWidth);

        textPaint.setColor(0x70000010);
        textPaint.setShadowLayer(0f, 0f, 0f, 0x00000000);
        textPaint.setStrokeCap(settings.useGradient ? Cap.BUTT : Cap.ROUND);
        textPaint.setStyle(Style.STROKE);

        renderer.updateShader();
        renderer.drawArcs(canvas2, oval2, false);

        textPaint.setShader(null);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(0x70000010);

        final Paint bgPaint2 = new Paint();
        bgPaint2.setColorFilter(new PorterDuffColorFilter(settings.bgColor, Mode.SRC_IN));

        canvas2.drawBitmap(bg2, 0, 0, bgPaint2);

        renderer.drawLabels(canvas2);

        return indicator2;

      default:
        textPaint.clearShadowLayer();

        // The layers are a translucent bgColor disc, a wider bgColor ring, a full ring in the
        // level color or gradient, a darker arc over the unfilled part, optional ticks, then the
        // labels.
        final Bitmap indicator3 = Bitmap.createBitmap(renderer.size, renderer.size, Bitmap.Config.ARGB_8888);
        final Canvas canvas3 = new Canvas(indicator3);

        // NOTE: inset must be recalculated after resize...
        renderer.inset = 7.0f * renderer.scale;

        final int bgColor = settings.bgColor;
        textPaint.setColor(Color.argb(240, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
        textPaint.setStyle(Style.FILL);

        canvas3.drawCircle(renderer.centerX, renderer.centerX, renderer.centerX * 0.746f, textPaint);

        /* background ring */
        textPaint.setStyle(Style.STROKE);
        textPaint.setColor(settings.bgColor);
        textPaint.setStrokeWidth(renderer.strokeWidth * 1.28f);
        // centerX - inset is the same as radius here, so this ring lies under the indicator ring
        // and is 28% wider.
        canvas3.drawCircle(renderer.centerX, renderer.centerX, renderer.centerX - renderer.inset, textPaint);

        /* indicator */
        renderer.updateShader();
        renderer.updateColor();
        textPaint.setStyle(Style.STROKE);
        textPaint.setStrokeWidth(renderer.strokeWidth);
        // A full circle: the darker arc below repaints the part beyond the level.
        canvas3.drawCircle(renderer.centerX, renderer.centerX, renderer.radius, textPaint);

        final int indicatorColor = textPaint.getColor();
        textPaint.setColor(
                Color.rgb((int) (Color.red(indicatorColor) * 0.3f), (int) (Color.green(indicatorColor) * 0.3f), (int) (Color.blue(indicatorColor) * 0.3f)));
        textPaint.setShader(null);
        strokePaint.setStrokeWidth(renderer.strokeWidth);

        /* darker arc over the empty part of the ring */
        textPaint.setStrokeWidth(renderer.strokeWidth);
        textPaint.setStrokeCap(Cap.BUTT);
        textPaint.setStyle(Style.STROKE);
        final RectF oval3 = new RectF(renderer.inset, renderer.inset, renderer.canvasSize - renderer.inset, renderer.canvasSize - renderer.inset);

        switch (settings.widgetDirection) {
          case 1:
            // clockwise from the top
            canvas3.drawArc(oval3, 270, -3.6f * (100 - renderer.level), false, textPaint);
            break;
          case 2:
            // symmetric from bottom
            canvas3.drawArc(oval3, 270 + 1.8f * (renderer.level), 3.6f * (100 - renderer.level), false, textPaint);
            break;
          case 3:
            // symmetric from top
            canvas3.drawArc(oval3, 90 + 1.8f * (renderer.level), 3.6f * (100 - renderer.level), false, textPaint);
            break;
          case 4:
            // quad
            canvas3.drawArc(oval3, 180 + 0.9f * (renderer.level), 1.8f * (100 - renderer.level), false, textPaint);
            canvas3.drawArc(oval3, 0 + 0.9f * (renderer.level), 1.8f * (100 - renderer.level), false, textPaint);
            break;
          case 5:
            // inverted
            canvas3.drawArc(oval3, 90 + 0.9f * (renderer.level), 1.8f * (100 - renderer.level), false, textPaint);
            canvas3.drawArc(oval3, -90 + 0.9f * (renderer.level), 1.8f * (100 - renderer.level), false, textPaint);
            break;
          case 6:
            // three-quarter arc
            canvas3.drawArc(oval3, 135, -2.7f * (100 - renderer.level) - 90, false, textPaint);
            strokePaint.setColor(settings.bgColor);
            canvas3.drawArc(oval3, 45, 90, false, strokePaint);
            break;
          default:
            // rotating from top
            canvas3.drawArc(oval3, 270, 3.6f * (100 - renderer.level), false, textPaint);
            break;
        }

        // Style 0 overlays ticks. The circumference is split into 20 segments, each 10% dash and
        // 90% gap. The phase of half a dash centers a tick on the path's start, because the circle
        // holds exactly 20 patterns.
        if (renderer.model.widgetStyle == 0) {
          float intervals[] = new float[]{0f, 0f};

          final float segment = (float) (renderer.radius * 2.0 * Math.PI / 20);
          intervals[0] = 0.1f * segment;
          intervals[1] = 0.9f * segment;

          DashPathEffect effect = new DashPathEffect(intervals, intervals[0] * 0.5f);

          textPaint.setPathEffect(effect);
          // & binds tighter than |, so this keeps bgColor's RGB and sets alpha to 0xaa.
          textPaint.setColor(settings.bgColor & 0x00FFFFFF | 0xaa << 24);
          textPaint.setStyle(Style.STROKE);
          textPaint.setStrokeWidth(strokeWidth);
          canvas3.drawCircle(centerX, centerX, radius, textPaint);

          intervals = new float[]{0f, 0f};

          // Four short opaque marks, each 3% of a quarter circle, drawn over the ticks.
          final float quarter = (float) (renderer.radius * 2.0 * Math.PI / 4);
          intervals[0] = 0.03f * quarter;
          intervals[1] = 0.97f * quarter;

          effect = new DashPathEffect(intervals, intervals[0] * 0.5f);

          textPaint.setPathEffect(effect);
          textPaint.setColor(settings.bgColor);
          canvas3.drawCircle(centerX, centerX, radius, textPaint);

          // textPaint is shared, and nothing else in the renderer resets its path effect.
          textPaint.setPathEffect(null);
        }

        renderer.drawLabels(canvas3);
        return indicator3;
    }
  }
}

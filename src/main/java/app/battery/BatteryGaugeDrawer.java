/*
 * Renders a square battery gauge: a ring arc whose length follows the battery level, with the
 * level number centered inside. renderBitmap sets center and the sizes from the requested side,
 * then picks one of two styles. The colored style draws a dark disc, an optional sweep gradient
 * and white text. The plain style uses resource colors. Both then call drawGauge and drawValue.
 * Those two methods share one Paint and the center field, so center must be set first. The order
 * of style, shader and color changes also matters, because paint state carries over between calls.
 */
package app.battery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;

import it.brivivik.android.batteryace.R;

public final class BatteryGaugeDrawer {
	public final BatterySettings settings;
	public final Paint paint;
	public final Paint strokePaint;
	/**
	 * Level captured at construction. drawValue prints this, while drawGauge reads
	 * settings.batteryLevel on every call.
	 */
	public final int value;
	public final Rect textBounds;
	public final int titleColor;
	public final int buttonColor;
	/**
	 * Half the bitmap side, set by renderBitmap. drawValue and createSweepGradient read it, so it
	 * must be set before either runs.
	 */
	public float center;

	public BatteryGaugeDrawer(final Resources resources, final BatterySettings settings) {
		super();
		this.textBounds = new Rect();
		this.titleColor = resources.getColor(R.color.titles, null);
		this.buttonColor = resources.getColor(R.color.miniButtons, null);
		this.settings = settings;
		this.paint = new Paint();
		// A font setting holding the string "null" selects the default typeface; any other value
		// is loaded as an asset path.
		if (settings.fontType.equals("null")) {
			this.paint.setTypeface(null);
		}
		else {
			this.paint.setTypeface(Typeface.createFromAsset(resources.getAssets(), settings.fontType));
		}
		this.paint.setColor(Color.BLACK);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setAntiAlias(true);
		this.paint.setStrokeCap(Paint.Cap.BUTT);
		(this.strokePaint = new Paint()).setColor(Color.BLACK);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setAlpha(170);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.value = settings.batteryLevel;
	}

	/**
	 * Angles are degrees, with 0 at three o'clock and positive values turning clockwise. Levels
	 * run 0 to 100, so 3.6 degrees per percent makes a full circle.
	 */
	public final void drawGauge(final Canvas canvas, final RectF rectF) {
		switch (this.settings.widgetDirection) {
			// The arc ends at twelve o'clock and grows counterclockwise: level 75 starts at 0
			// (three o'clock) and sweeps 270. This also covers any direction value not listed.
			default: {
				canvas.drawArc(rectF, 3.6f * (100 - this.settings.batteryLevel) - 90.0f, 3.6f * this.settings.batteryLevel, false, this.paint);
				break;
			}
			// Starts at twelve o'clock and grows clockwise.
			case 1: {
				canvas.drawArc(rectF, -90.0f, 3.6f * this.settings.batteryLevel, false, this.paint);
				break;
			}
			// Centered on twelve o'clock, since the midpoint, start + 1.8 × level, is -90 for
			// every level. Level 50 spans nine to three o'clock over the top.
			case 2: {
				canvas.drawArc(rectF, 1.8f * (100 - this.settings.batteryLevel) - 270.0f, 3.6f * this.settings.batteryLevel, false, this.paint);
				break;
			}
			// Same growth, but the midpoint is 90, so the arc is centered on six o'clock.
			case 3: {
				canvas.drawArc(rectF, 1.8f * (100 - this.settings.batteryLevel) - 90.0f, 3.6f * this.settings.batteryLevel, false, this.paint);
				break;
			}
			// Two arcs, each 1.8 × level long, centered at nine o'clock (180) and three o'clock
			// (0). At level 100 they meet as a full ring.
			case 4: {
				canvas.drawArc(rectF, 0.9f * (100 - this.settings.batteryLevel) + 90.0f, 180.0f - 1.8f * (100 - this.settings.batteryLevel), false, this.paint);
				canvas.drawArc(rectF, 0.9f * (100 - this.settings.batteryLevel) + -90.0f, 180.0f - 1.8f * (100 - this.settings.batteryLevel), false, this.paint);
				break;
			}
			// The same pair of arcs, centered at twelve and six o'clock.
			case 5: {
				canvas.drawArc(rectF, 0.9f * (100 - this.settings.batteryLevel) + 180.0f, 180.0f - 1.8f * (100 - this.settings.batteryLevel), false, this.paint);
				canvas.drawArc(rectF, 0.9f * (100 - this.settings.batteryLevel), 180.0f - 1.8f * (100 - this.settings.batteryLevel), false, this.paint);
				break;
			}
			// A 270-degree dial with its gap at the bottom. The dark gray track fills 45 to 135,
			// and the level arc starts at 135, so level 100 sweeps 270 and ends at 45.
			case 6: {
				this.strokePaint.setColor(Color.DKGRAY);
				canvas.drawArc(rectF, 45.0f, 90.0f, false, this.strokePaint);
				canvas.drawArc(rectF, 135.0f, 2.7f * this.settings.batteryLevel, false, this.paint);
				break;
			}
		}
	}

	/**
	 * Draws this.value centered on (center, center) in the paint's current color. It leaves the
	 * paint in FILL style, left-aligned, at the fitted text size.
	 */
	public final void drawValue(final Canvas canvas, final float scale) {
		final String string = String.valueOf(this.value);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setTextSize(10.0f);
		this.paint.getTextBounds(string, 0, string.length(), this.textBounds);
		// Text is measured once at size 10, then scaled so the bounds' diagonal is about 68 times
		// scale. With scale as the bitmap side over 100, that is about 68% of the width.
		this.paint.setTextSize(10.0f * scale / (float)Math.sqrt(this.textBounds.height() * this.textBounds.height() + this.textBounds.width() * this.textBounds.width()) * 68.0f);
		this.paint.getTextBounds(string, 0, string.length(), this.textBounds);
		// Left alignment plus subtracting the bounds' exact center puts the glyphs' visible box,
		// not the baseline, on the bitmap center.
		this.paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(string, this.center - this.textBounds.exactCenterX(), this.center - this.textBounds.exactCenterY(), this.paint);
	}

	/**
	 * Returns a new size × size bitmap on each call, with everything scaled from a 100-unit
	 * square. Size 200 gives scale 2, a 14-pixel inset and an 18-pixel stroke, so the arc runs on
	 * the rectangle 14..186.
	 */
	public final Bitmap renderBitmap(final int size) {
		if (this.settings.useColoredNotif) {
			final float scale = size / 100.0f;
			this.center = size / 2.0f;
			final float inset = scale * 7.0f;
			final float strokeWidth = scale * 9.0f;
			final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(-15658735);
			canvas.drawCircle(this.center, this.center, this.center, this.paint);
			this.strokePaint.setStrokeWidth(strokeWidth);
			this.paint.setStrokeWidth(strokeWidth);
			this.paint.setStyle(Paint.Style.STROKE);
			final RectF rectF = new RectF(inset, inset, size - inset, size - inset);
			if (this.settings.useGradient) {
				final float midPosition = this.settings.midLimit * 0.01f;
				// lowMid lies halfway between the low and mid limits: 14 and 29 give 21.5, so
				// lowMidPosition is 0.215.
				final float lowMid = (this.settings.midLimit - this.settings.lowLimit) * 0.5f + this.settings.lowLimit;
				final float lowMidPosition = lowMid * 0.01f;
				// Each gradient is laid out so the color at the arc's moving end matches the
				// level's band. Sweep position 0 sits at three o'clock, turned by the rotation
				// passed in.
				switch (this.settings.widgetDirection) {
					// Position 0 is at twelve, running clockwise. The arc's free end lies at 1 -
					// level/100, so a level equal to midLimit lands on the mid color.
					default: {
						this.paint.setShader(this.createSweepGradient(-90.0f, new float[] { 0.0f, 1.0f - midPosition, 1.0f }, new int[] { this.settings.hiColor, this.settings.midColor, this.settings.lowColor }));
						break;
					}
					// The arc grows clockwise from twelve, so its end at position level/100 passes
					// low, mid and high in order.
					case 1: {
						this.paint.setShader(this.createSweepGradient(-90.0f, new float[] { 0.0f, midPosition, 1.0f }, new int[] { this.settings.lowColor, this.settings.midColor, this.settings.hiColor }));
						break;
					}
					// Colors mirror about position 0.5 to match the arc centered on twelve. Low
					// sits at the top, high at six o'clock, and mid at lowMidPosition on either
					// side.
					case 2: {
						this.paint.setShader(this.createSweepGradient(-90.0f, new float[] { 0.0f, lowMidPosition, 0.5f, 1.0f - lowMidPosition, 1.0f }, new int[] { this.settings.lowColor, this.settings.midColor, this.settings.hiColor, this.settings.midColor, this.settings.lowColor }));
						break;
					}
					// The same mirror, turned so it starts at six o'clock, to match the arc
					// centered there.
					case 3: {
						this.paint.setShader(this.createSweepGradient(90.0f, new float[] { 0.0f, lowMidPosition, 0.5f, 1.0f - lowMidPosition, 1.0f }, new int[] { this.settings.lowColor, this.settings.midColor, this.settings.hiColor, this.settings.midColor, this.settings.lowColor }));
						break;
					}
					// Four mirrored quarters for the two-arc gauge. Low sits at three and nine
					// o'clock, where the arcs are centered, and high at six and twelve. The mid
					// stops use lowMidPosition × 0.4 as their offset within each quarter.
					case 4: {
						this.paint.setShader(this.createSweepGradient(0.0f, new float[] { 0.0f, lowMidPosition * 0.4f, 0.25f, 0.5f - lowMidPosition * 0.4f, 0.5f, lowMidPosition * 0.4f + 0.5f, 0.75f, 1.0f - lowMidPosition * 0.4f, 1.0f }, new int[] { this.settings.lowColor, this.settings.midColor, this.settings.hiColor, this.settings.midColor, this.settings.lowColor, this.settings.midColor, this.settings.hiColor, this.settings.midColor, this.settings.lowColor }));
						break;
					}
					// The same quarters, turned 90 degrees so the low stops sit at six and twelve
					// o'clock.
					case 5: {
						this.paint.setShader(this.createSweepGradient(90.0f, new float[] { 0.0f, lowMidPosition * 0.4f, 0.25f, 0.5f - lowMidPosition * 0.4f, 0.5f, lowMidPosition * 0.4f + 0.5f, 0.75f, 1.0f - lowMidPosition * 0.4f, 1.0f }, new int[] { this.settings.lowColor, this.settings.midColor, this.settings.hiColor, this.settings.midColor, this.settings.lowColor, this.settings.midColor, this.settings.hiColor, this.settings.midColor, this.settings.lowColor }));
						break;
					}
					// Position 0 is at 135 degrees, where the dial starts. Position 0.75 is the
					// 270-degree end, so the stops follow levels 0 to 100 along the dial.
					case 6: {
						this.paint.setShader(this.createSweepGradient(135.0f, new float[] { 0.0f, midPosition, 0.75f }, new int[] { this.settings.lowColor, this.settings.midColor, this.settings.hiColor }));
						break;
					}
				}
			}
			this.drawGauge(canvas, rectF);
			// Cleared before the text is drawn, so the number is plain white rather than
			// gradient-filled.
			this.paint.setShader(null);
			this.paint.setColor(Color.WHITE);
			this.drawValue(canvas, scale);
			return bitmap;
		}
		final float scale = size / 100.0f;
		this.center = size / 2.0f;
		final float inset = scale * 7.0f;
		final float strokeWidth = scale * 9.0f;
		final Bitmap bitmap2 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas2 = new Canvas(bitmap2);
		// Plain style: a button-colored ring on the arc's own radius, center - inset, serves as a
		// track. The title-colored arc and number are drawn over it.
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(strokeWidth);
		this.paint.setColor(this.buttonColor);
		canvas2.drawCircle(this.center, this.center, this.center - inset, this.paint);
		this.paint.setStrokeWidth(strokeWidth);
		this.paint.setStyle(Paint.Style.STROKE);
		final RectF rectF2 = new RectF(inset, inset, size - inset, size - inset);
		this.paint.setColor(this.titleColor);
		this.drawGauge(canvas2, rectF2);
		this.drawValue(canvas2, scale);
		return bitmap2;
	}

	/**
	 * Builds a sweep centered on this.center; positions and colors must be the same length. A
	 * nonzero rotate turns position 0 clockwise from three o'clock by that many degrees around the
	 * center.
	 */
	public final SweepGradient createSweepGradient(final float rotate, final float[] positions, final int[] colors) {
		final SweepGradient sweepGradient = new SweepGradient(this.center, this.center, colors, positions);
		if (rotate != 0.0f) {
			final Matrix matrix = new Matrix();
			matrix.preRotate(rotate, this.center, this.center);
			sweepGradient.setLocalMatrix(matrix);
		}
		return sweepGradient;
	}
}

/*
 * Draws an HSV color picker: a hue band on top, then a square for saturation and value in the
 * chosen hue, then an OK and a Cancel button. Both bitmaps are built once in the constructor.
 * Touches edit selectedHsv and redraw, and only a release over a button reports a color to the
 * listener. OK reports the current pick, while Cancel reports the starting color.
 */
package app.battery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public final class ColorPickerView extends View {
	/**
	 * Starting color. It fills the Cancel button and is what Cancel reports.
	 */
	public final int color;
	public final ColorListener listener;
	public final Bitmap shadeBitmap;
	public final float size;
	public final float margin;
	public final float bandHeight;
	public final float markerWidth;
	public final Paint paint;

	public final Bitmap hueBitmap;
	/**
	 * Scratch HSV for building pure-hue colors; selectedHsv holds the current choice.
	 */
	public final float[] baseHsv;
	public final float[] selectedHsv;

	public ColorPickerView(final Context context, final OwnerCallback listener, final int color) {
		super(context);
		this.baseHsv = new float[3];
		this.selectedHsv = new float[3];
		this.setBackgroundColor(-14540254);
		this.listener = listener;

		Color.colorToHSV(color, this.selectedHsv);
		Color.colorToHSV(color, this.baseHsv);
		final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		// Integer division: a 1080-pixel-wide screen gives 2, so the square is 720 pixels with
		// 40-pixel margins. A 1079-pixel screen gives 1. The picker is 520 units tall, so the scale
		// is capped at height / 800, which keeps it inside a landscape screen.
		final float scale = Math.min(displayMetrics.widthPixels / 480, displayMetrics.heightPixels / 800.0f);
		this.size = 360.0f * scale;
		this.margin = 20.0f * scale;
		this.bandHeight = 60.0f * scale;
		this.markerWidth = 4.0f * scale;
		this.color = color;
		(this.paint = new Paint(Paint.ANTI_ALIAS_FLAG)).setTextAlign(Paint.Align.CENTER);
		this.paint.setTextSize(this.size / 20.0f);
		final Bitmap hueBitmap = Bitmap.createBitmap((int)this.size, (int)this.bandHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(hueBitmap);
		this.paint.setAntiAlias(false);
		this.baseHsv[0] = 0.0f;
		this.baseHsv[1] = 1.0f;
		this.baseHsv[2] = 1.0f;
		// Column i gets hue 360 × i / size, so the band runs once around the hue circle.
		for (int i = 0; i <= this.size; ++i) {
			this.baseHsv[0] = 360.0f / this.size * i;
			this.paint.setColor(Color.HSVToColor(this.baseHsv));
			this.paint.setStrokeWidth(1.0f);
			canvas.drawLine(i, 0.0f, i, this.bandHeight, this.paint);
		}
		this.hueBitmap = hueBitmap;
		final Bitmap shadeBitmap = Bitmap.createBitmap((int)this.size, (int)this.size, Bitmap.Config.ARGB_8888);
		final Canvas canvas2 = new Canvas(shadeBitmap);
		final Paint shadePaint = new Paint();
		shadePaint.setAntiAlias(false);
		float x = 0.0f;
		// Each column fades from white at the top, whose alpha drops from 255 at the left to 0 at
		// the right, to opaque black at the bottom. Over a pure-hue fill, saturation rises with x
		// and value falls with y, matching onTouchEvent. Halfway across, the white alpha is about
		// 127.
		while (x <= this.size) {
			final float alphaStep = 255.0f / this.size;
			final int[] colors = new int[2];
			colors[0] = Color.argb((int)(255.0f - x * alphaStep), 255, 255, 255);
			colors[1] = Color.argb(255, 0, 0, 0);
			shadePaint.setShader(new LinearGradient(x, 0.0f, x, this.size, colors, null, Shader.TileMode.REPEAT));
			canvas2.drawLine(x, 0.0f, x, this.size, shadePaint);
			++x;
		}
		shadePaint.setShader(null);
		this.shadeBitmap = shadeBitmap;
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		// Hue 180 puts the marker at margin + size/2.
		final float hueX = this.size / 360.0f * this.selectedHsv[0] + this.margin;
		canvas.drawBitmap(this.hueBitmap, this.margin, 0.0f, this.paint);
		this.paint.setColor(Color.BLACK);
		this.paint.setStrokeWidth(3.0f);
		this.paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(hueX - this.markerWidth, 0.0f, this.markerWidth + hueX, this.bandHeight, this.paint);
		this.baseHsv[0] = this.selectedHsv[0];
		this.baseHsv[1] = 1.0f;
		this.baseHsv[2] = 1.0f;
		this.paint.setColor(Color.HSVToColor(this.baseHsv));
		this.paint.setStrokeWidth(0.0f);
		this.paint.setStyle(Paint.Style.FILL);
		// The full-saturation hue fill under the shade bitmap lets the square show every
		// saturation and value for that hue.
		canvas.drawRect(this.margin, this.bandHeight + this.margin, this.margin + this.size, this.bandHeight + this.margin + this.size, this.paint);
		canvas.drawBitmap(this.shadeBitmap, this.margin, this.bandHeight + this.margin, null);
		this.paint.setStrokeWidth(3.0f);
		this.paint.setStyle(Paint.Style.STROKE);
		// The marker turns white when the picked value is below 0.5, so it stays visible on dark
		// picks.
		if (this.selectedHsv[2] < 0.5) {
			this.paint.setColor(Color.WHITE);
		}
		else {
			this.paint.setColor(Color.BLACK);
		}
		// The circle sits at x = saturation × size and y = (1 - value) × size inside the square,
		// with a radius of twice the marker width.
		canvas.drawCircle(this.margin + this.size * this.selectedHsv[1], this.margin + this.bandHeight + (1.0f - this.selectedHsv[2]) * this.size, this.markerWidth * 2.0f, this.paint);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(Color.HSVToColor(this.selectedHsv));
		canvas.drawRect(this.margin, this.margin + this.bandHeight + this.size + this.margin, (this.size + this.margin) * 0.5f, this.margin + this.bandHeight + this.size + this.margin + this.bandHeight, this.paint);
		if (this.selectedHsv[2] < 0.5) {
			this.paint.setColor(Color.WHITE);
		}
		else {
			this.paint.setColor(Color.BLACK);
		}
		canvas.drawText("OK", this.margin + 0.25f * this.size, this.margin + this.bandHeight + this.size + this.margin + this.bandHeight * 0.6f, this.paint);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(this.color);
		// Its label turns white when red + green + blue is below 256.
		canvas.drawRect((this.size + this.margin) * 0.5f + this.margin, this.margin + this.bandHeight + this.size + this.margin, this.margin + this.size, this.margin + this.bandHeight + this.size + this.margin + this.bandHeight, this.paint);
		if (Color.red(this.color) + Color.green(this.color) + Color.blue(this.color) < 256) {
			this.paint.setColor(Color.WHITE);
		}
		else {
			this.paint.setColor(Color.BLACK);
		}
		canvas.drawText("Cancel", this.margin + 0.75f * this.size, this.margin + this.bandHeight + this.size + this.margin + this.bandHeight * 0.6f, this.paint);
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension((int)(this.margin + this.size + this.margin), (int)(this.margin + this.bandHeight + this.size + this.margin + this.bandHeight + this.margin));
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent motionEvent) {
		final float x = motionEvent.getX();
		final float y = motionEvent.getY();
		if (x > this.margin && x < this.margin + this.size && y > 0.0f && y < this.bandHeight) {
			// A touch at x = margin + size/2 gives hue 180. The strict bounds keep the hue below
			// 360.
			this.selectedHsv[0] = (x - this.margin) * (360.0f / this.size);
			this.invalidate();
		}
		if (x > this.margin && x < this.margin + this.size && y > this.bandHeight + this.margin && y < this.bandHeight + this.margin + this.size) {
			this.selectedHsv[1] = (x - this.margin) * (1.0f / this.size);
			this.selectedHsv[2] = 1.0f - (y - this.margin - this.bandHeight) * (1.0f / this.size);
			this.invalidate();
		}
		// Only ACTION_UP reports a pick, so moving within a button doesn't fire repeatedly.
		if (x > this.margin && x < (this.size + this.margin) * 0.5f && y > this.margin + this.bandHeight + this.size + this.margin && y < this.margin + this.bandHeight + this.size + this.margin + this.bandHeight && motionEvent.getAction() == MotionEvent.ACTION_UP) {
			this.listener.onColorPicked(Color.HSVToColor(this.selectedHsv));
		}
		if (x > (this.size + this.margin) * 0.5f + this.margin && x < this.margin + this.size && y > this.margin + this.bandHeight + this.size + this.margin && y < this.margin + this.bandHeight + this.size + this.margin + this.bandHeight && motionEvent.getAction() == MotionEvent.ACTION_UP) {
			this.listener.onColorPicked(this.color);
		}
		return true;
	}
}

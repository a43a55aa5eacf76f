/*
 * Background worker that builds the battery history chart and the time-left text, then hands both
 * to the UI thread. It reads the last days of samples through SettingsStore and passes each level
 * and timestamp to a GraphPlot for drawing and to a LevelHistory for the estimate. It then draws
 * the grid, the filled and stroked curve, the axis labels and a marker for the plot's anchor point
 * onto a new bitmap. The result is posted with runOnUiThread as a UiTask on the holder's owner
 * activity, so no view is touched from this thread.
 */
package app.battery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.format.DateUtils;

import storage.SettingsStore;

import ui.UiTask;

import java.util.Date;

public final class HistoryGraphThread extends Thread {
    /**
     * Receives the result; its owner is cast to BaseBatteryActivity for runOnUiThread.
     */
    public final OwnerCallback holder;
    public final BaseBatteryActivity activity;
    /**
     * status and level are the current battery values, used for the estimate and for padding a
     * sparse graph; days limits the query.
     */
    public final int status;
    public final int level;
    public final int days;

    public HistoryGraphThread(BaseBatteryActivity activity, int status, int level, int days, OwnerCallback holder) {
        this.activity = activity;
        this.status = status;
        this.level = level;
        this.days = days;
        this.holder = holder;
    }

    @Override
    public final void run() {
        GraphPlot graph = new GraphPlot(this.activity);
        LevelHistory history = new LevelHistory();
        SettingsStore store = null;
        Cursor cursor = null;
        try {
            store = new SettingsStore(this.activity);
            // The database is opened with getReadableDatabase before queryEntries and closed in
            // the finally block.
            store.handle = ((BatteryDbHelper) store.source).getReadableDatabase();
            cursor = store.queryEntries(this.days);
            store.finishQuery();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 1 holds the sample time in milliseconds and column 2 the level, and
                    // the same pair goes to both the plot and the estimator.
                    long timeMs = cursor.getLong(1);
                    int sampleLevel = cursor.getInt(2);
                    graph.addPoint(sampleLevel, timeMs);
                    history.addEntry(sampleLevel, timeMs);
                    cursor.moveToNext();
                }
                // The path is only drawn with at least two points. With 0 or 1 rows, padding
                // points at the current level are added 1 ms apart, starting at now - 1, until there
                // are two.
                if (cursor.getCount() < 2) {
                    long time = new Date().getTime() - 1;
                    for (int count = cursor.getCount(); count < 2; count++) {
                        graph.addPoint(this.level, time);
                        time++;
                    }
                }
                // Smoothing runs only when a cursor came back. With a null cursor the plot stays
                // empty, and the drawing code below then skips both curve passes.
                graph.smoothPoints();
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        } finally {
            // The handle is unset when the store constructor or the database open failed, so
            // closing is skipped in that case.
            if (store != null && store.handle != null) {
                ((SQLiteDatabase) store.handle).close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // The estimate uses only the rows from the database, not the padding points added to the
        // plot.
        history.calculate();
        String estimate = history.formatTimeLeft(this.status, this.level);
        Bitmap bitmap;
        // Holds the plot's monitor while reading its fields and changing its shared paint.
        synchronized (graph) {
            // The bitmap size is the plot's width and height, truncated to ints.
            bitmap = Bitmap.createBitmap((int) graph.width, (int) graph.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF121212);
            if (graph.points.size() > 1) {
                Paint paint = graph.paint;
                int graphColor = graph.graphColor;
                // Vertical gradient in the graph color, fully transparent at the plot bottom and
                // 178 of 255 alpha (178.5 truncated, about 70%) at the top.
                paint.setShader(new LinearGradient(0.0f, graph.topMargin + graph.plotHeight, 0.0f, graph.topMargin, new int[]{
                        Color.argb(0, Color.red(graphColor), Color.green(graphColor), Color.blue(graphColor)),
                        Color.argb((int) 178.5f, Color.red(graphColor), Color.green(graphColor), Color.blue(graphColor))}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
                // The true variant is filled with the gradient shader; the false variant below is
                // drawn as a stroked line.
                canvas.drawPath(graph.buildPath(graph.points, true), graph.paint);
                graph.paint.setShader(null);
                graph.paint.setStyle(Paint.Style.STROKE);
            }
            graph.paint.setColor(0xFF555555);
            graph.paint.setStrokeWidth(1.0f);
            graph.paint.setPathEffect(null);
            // Three horizontal guides at the top, middle and bottom of the plot area, which the
            // labels mark as 100%, 50% and 0%.
            canvas.drawLine(graph.rightMargin, graph.topMargin, graph.rightMargin + graph.plotWidth, graph.topMargin, graph.paint);
            canvas.drawLine(graph.rightMargin, graph.topMargin + (graph.plotHeight * 0.5f), graph.rightMargin + graph.plotWidth, graph.topMargin + (graph.plotHeight * 0.5f), graph.paint);
            canvas.drawLine(graph.rightMargin, graph.topMargin + graph.plotHeight, graph.rightMargin + graph.plotWidth, graph.topMargin + graph.plotHeight, graph.paint);
            if (graph.points.size() > 1) {
                graph.paint.setColor(graph.graphColor);
                graph.paint.setPathEffect(new CornerPathEffect(10.0f));
                graph.paint.setStrokeWidth(2.0f * graph.unitHeight);
                canvas.drawPath(graph.buildPath(graph.points, false), graph.paint);
                graph.paint.setPathEffect(null);
            }
            graph.paint.setColor(graph.titleColor);
            graph.paint.setStyle(Paint.Style.FILL);
            Rect rect = new Rect();
            // Only the first character, 0, is measured. exactCenterY of that box centers all three
            // percent labels vertically on their guide lines.
            graph.paint.getTextBounds("0%", 0, 1, rect);
            canvas.drawText("0%", graph.rightMargin + graph.plotWidth + (graph.leftMargin * 0.9f), (graph.topMargin + graph.plotHeight) - rect.exactCenterY(), graph.paint);
            canvas.drawText("50%", graph.rightMargin + graph.plotWidth + (graph.leftMargin * 0.9f), (graph.topMargin + (graph.plotHeight * 0.5f)) - rect.exactCenterY(), graph.paint);
            canvas.drawText("100%", graph.rightMargin + graph.plotWidth + (graph.leftMargin * 0.9f), graph.topMargin - rect.exactCenterY(), graph.paint);
            graph.paint.setTextAlign(Paint.Align.LEFT);
            // The start-time label is left-aligned under the plot, halfway into the bottom margin.
            canvas.drawText(DateUtils.getRelativeTimeSpanString(graph.startTime, new Date().getTime(), 0L, DateUtils.FORMAT_ABBREV_WEEKDAY).toString(), graph.rightMargin, (graph.height - (graph.bottomMargin * 0.5f)) - rect.exactCenterY(), graph.paint);
            String label = DateUtils.getRelativeTimeSpanString(graph.anchorTime, new Date().getTime(), 0L, DateUtils.FORMAT_ABBREV_RELATIVE).toString() + " (" + graph.anchorValue + "%)";
            graph.paint.getTextBounds(label, 0, label.length(), rect);
            // When the anchor is right of center the label is right-aligned, and otherwise
            // left-aligned, so the text extends toward the middle. labelOffset uses the mirrored
            // test so the leader line runs under the text.
            graph.paint.setTextAlign(graph.centerX < graph.anchorX ? Paint.Align.RIGHT : Paint.Align.LEFT);
            int labelOffset = graph.centerX > graph.anchorX ? rect.right : -rect.right;
            canvas.drawText(label, graph.anchorX, graph.unitHeight * 11.0f, graph.paint);
            graph.paint.setColor(0xFF555555);
            // The leader line's y is the label height plus three units. A vertical line joins it
            // to the circle at the anchor, and a horizontal line runs along the label.
            float height = rect.height() + (graph.unitHeight * 3.0f);
            canvas.drawCircle(graph.anchorX, graph.anchorY, graph.unitHeight * 4.0f, graph.paint);
            canvas.drawLine(graph.anchorX, height, graph.anchorX, graph.anchorY, graph.paint);
            canvas.drawLine(graph.anchorX, height, graph.anchorX + labelOffset, height, graph.paint);
        }
        String s;
        // ??? from formatTimeLeft means there is no estimate yet, so placeholder text is shown
        // instead.
        if (estimate.equals("???")) {
            s = "Calculating...";
        } else {
            s = estimate;
        }
        BaseBatteryActivity activity = (BaseBatteryActivity) holder.owner;
        // UiTask mode 6 carries the text and the bitmap to the holder on the UI thread.
        activity.runOnUiThread(new UiTask(holder, s, bitmap, 6));
    }
}

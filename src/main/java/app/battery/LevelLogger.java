/*
 * Runs on a background thread to record one battery reading and refresh the time-left estimate. It
 * inserts the current time and percent into batterylevelentries, closes that handle, and reopens
 * the database for reading. The entries from queryEntries then feed a LevelHistory. The resulting
 * text is written as time_left through the content resolver in the given settings. Widgets are
 * refreshed when the mode preference is 1. If the database can't be opened for writing, the thread
 * stops before any of this.
 */
package app.battery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.brivivik.android.batteryace.BatteryService;
import it.brivivik.android.batteryace.multipreferences.MultiProvider;
import storage.SettingsStore;

import java.util.Date;

public final class LevelLogger extends Thread {
    public final BatteryService service;
    public final int percent;
    public final int status;
    public final SettingsStore settings;
    public final OwnerCallback callback;

    public LevelLogger(BatteryService service, SettingsStore settings, int percent, int status, OwnerCallback callback) {
        super();
        this.service = service;
        this.settings = settings;

        this.percent = percent;
        this.status = status;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Record the new level, then publish the updated time-left estimate
        SettingsStore settingsStore = new SettingsStore(this.service.getApplicationContext());
        try {
            settingsStore.handle = ((BatteryDbHelper) settingsStore.source).getWritableDatabase();
        } catch (Exception exception) {
            // Nothing can be stored or read without the database.
            exception.printStackTrace();
            return;
        }
        int level = this.percent;
        long time = new Date().getTime();
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", time);
        contentValues.put("level", level);
        ((SQLiteDatabase) settingsStore.handle).insert("batterylevelentries", null, contentValues);
        // The writable handle is closed and a readable one opened on the same helper before
        // querying.
        settingsStore.closeDatabase();
        settingsStore.handle = ((BatteryDbHelper) settingsStore.source).getReadableDatabase();
        Cursor cursor = settingsStore.queryEntries(7L);
        LevelHistory levelHistory = new LevelHistory();
        // Columns 1 and 2 are read as time and level, matching the table's column order. An empty
        // result skips the loop.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long entryTime = cursor.getLong(1);
                levelHistory.addEntry(cursor.getInt(2), entryTime);
                cursor.moveToNext();
            }
            cursor.close();
        }
        levelHistory.calculate();
        ((SQLiteDatabase) settingsStore.handle).close();
        // Synchronized on the service, so logger threads publish time_left one at a time.
        synchronized (this.service) {
            SettingsStore settings = this.settings;
            String timeLeft = levelHistory.formatTimeLeft(this.status, this.percent);
            ((ContentResolver) settings.handle)
                    .update(MultiProvider.createQueryUri(1, (String) settings.source, "time_left"), MultiProvider.createContentValues(timeLeft, "time_left"), null,
                    null);
        }

        // Relies on the callback's owner being a BatteryReceiver, as BatteryReceiver builds it.
        if (BatteryService.prefs.getInt("mode", 0) == 1) {
            BatteryService.updateWidgets(((BatteryReceiver) callback.owner).service, true);
        }
    }
}

package storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;

import app.battery.BatteryDbHelper;
import inappreview.ReviewClient;
import it.brivivik.android.batteryace.multipreferences.MultiProvider;

/**
 * One store in three roles. Built on a preference name and a resolver, it reads and writes
 * settings through MultiProvider (source is the name, handle the resolver). Built on a context,
 * it reads the level history (source is the database helper, handle the database the caller
 * opens). Built on a review client, it hands review flows on to it.
 */
public final class SettingsStore {
  public Object source;
  public Object handle;
  public Object delegate;
  public Cursor cursor;

  public SettingsStore(String prefName, ContentResolver resolver, int flags) {
    this.source = prefName;
    this.handle = resolver;
  }

  public SettingsStore(Context context) {
    this.source = new BatteryDbHelper(context);
  }

  public SettingsStore(ReviewClient client) {
    this.delegate = client;
  }

  /** The stored value, an Integer for types 2 and 4 or a String for type 1, or the default. */
  private Object read(int type, String key, Object defaultValue) {
    Cursor cursor = MultiProvider.query(MultiProvider.createQueryUri(type, (String) source, key), (ContentResolver) handle);
    if (cursor == null) {
      return defaultValue;
    }
    Object value = !cursor.moveToFirst() ? defaultValue : type == 1 ? cursor.getString(0) : (Object) cursor.getInt(0);
    cursor.close();
    return value;
  }

  public int getInt(String key, int defaultValue) {
    return (Integer) read(2, key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return (Integer) read(4, key, defaultValue ? 1 : 0) == 1;
  }

  public String getString(String key, String defaultValue) {
    return (String) read(1, key, defaultValue);
  }

  public void putInt(String key, int value) {
    write(2, key, value);
  }

  public void putBoolean(String key, boolean value) {
    write(4, key, value ? 1 : 0);
  }

  private void write(int type, String key, int value) {
    ((ContentResolver) handle).update(MultiProvider.createQueryUri(type, (String) source, key),
        MultiProvider.createContentValues(value, key), null, null);
  }

  public void closeDatabase() {
    ((SQLiteDatabase) handle).close();
  }

  /** Rows (_id, time, level) of the last days, oldest first. */
  public Cursor queryEntries(long days) {
    long since = System.currentTimeMillis() - days * 24L * 3600L * 1000L;
    cursor = ((SQLiteDatabase) handle).query("batterylevelentries", new String[]{"_id", "time", "level"},
        "time > ?", new String[]{String.valueOf(since)}, null, null, "time ASC");
    return cursor;
  }

  /** Runs the pending query, so its rows stay readable; the caller closes cursor and database. */
  public void finishQuery() {
    if (cursor != null) {
      cursor.getCount();
    }
  }

  public Task launchReviewFlow(Activity activity, ReviewInfo info) {
    return ((ReviewClient) delegate).launchReviewFlow(activity, info);
  }
}

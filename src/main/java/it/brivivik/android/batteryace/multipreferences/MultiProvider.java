/*
 * Serves preference reads and writes to other processes through URIs built by its static helpers,
 * which SettingsStore uses on the calling side. Each call opens the SharedPreferences file named
 * by the second path segment and works on the key in the third. The first segment picks String
 * access for "1" and int access for anything else. A read answers with a one-column MatrixCursor,
 * and writes go only through update.
 */
package it.brivivik.android.batteryace.multipreferences;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Shares SharedPreferences across processes. A URI names authority / type / prefName / key, with
 * type 1 a String and 2 an int; type 4 is a boolean kept as the int 1 or 0. A query gives one
 * column "value", with no row when the key is missing.
 */
public final class MultiProvider extends ContentProvider {
  public static final String AUTHORITY = "it.brivivik.android.batteryace.multiprovider";

  /**
   * For example, createQueryUri(2, "x_preferences", "level") yields the path segments "2",
   * "x_preferences", "level", which query and update read by index 0, 1 and 2.
   */
  public static Uri createQueryUri(int type, String prefName, String key) {
    return new Uri.Builder().scheme("content").authority(AUTHORITY)
        .appendPath(String.valueOf(type)).appendPath(prefName).appendPath(key).build();
  }

  /**
   * Integers are stored as ints, and anything else is cast to String, so a value of another type
   * throws ClassCastException.
   */
  public static ContentValues createContentValues(Object value, String key) {
    ContentValues values = new ContentValues();
    if (value instanceof Integer) {
      values.put(key, (Integer) value);
    } else {
      values.put(key, (String) value);
    }
    return values;
  }

  /**
   * ContentResolver.query may return null, and SettingsStore.read then falls back to its default.
   */
  public static Cursor query(Uri uri, ContentResolver resolver) {
    return resolver.query(uri, null, null, null, null);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  private SharedPreferences preferences(Uri uri) {
    // Mode 0 is MODE_PRIVATE. The file is opened on every call rather than kept, so nothing needs
    // setting up in onCreate.
    return getContext().getSharedPreferences(uri.getPathSegments().get(1), 0);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    List<String> path = uri.getPathSegments();
    String key = path.get(2);
    SharedPreferences preferences = preferences(uri);
    MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
    // A missing key gives a cursor with no row, which callers take as "use the default".
    if (preferences.contains(key)) {
      // Types 2 and 4 both read through getInt, so booleans must have been written as 1 or 0. A
      // key stored under another type makes SharedPreferences throw ClassCastException.
      cursor.addRow(new Object[]{path.get(0).equals("1") ? preferences.getString(key, null) : preferences.getInt(key, 0)});
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    List<String> path = uri.getPathSegments();
    String key = path.get(2);
    SharedPreferences.Editor editor = preferences(uri).edit();
    if (path.get(0).equals("1")) {
      editor.putString(key, values.getAsString(key));
    } else {
      editor.putInt(key, values.getAsInteger(key));
    }
    // apply updates the in-memory map at once and writes to disk in the background, so a query
    // right after sees the new value.
    editor.apply();
    // One row is reported as changed whatever the key held before.
    return 1;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }
}

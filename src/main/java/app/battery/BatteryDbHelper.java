/*
 * Opens the SQLite file batterywidget.db at schema version 3. It holds one table of battery
 * readings, each a time and a level under an autoincrement id.
 */
package app.battery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BatteryDbHelper extends SQLiteOpenHelper {
	public BatteryDbHelper(final Context context) {
		super(context, "batterywidget.db", null, 3);
	}

	@Override
	public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE batterylevelentries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, level INTEGER NOT NULL);");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS batterylevelentries");
		this.onCreate(sqLiteDatabase);
	}
}

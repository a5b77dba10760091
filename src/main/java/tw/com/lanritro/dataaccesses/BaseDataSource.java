/*
 * The constructor opens a writable database through FoodSQLiteHelper, and subclasses query it
 * through the protected database field. close releases the helper only once.
 */
package tw.com.lanritro.dataaccesses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zendarel.dao.FoodSQLiteHelper;

import java.io.IOException;

/**
 * Opens the food database (FoodDataBase.db, copied from the assets by FoodSQLiteHelper) for one
 * data source. Each public method of a data source closes it when done, so callers make a new
 * data source for each call.
 */
public class BaseDataSource {

	protected SQLiteDatabase database;
	private FoodSQLiteHelper dbHelper;

	public BaseDataSource(Context context) {
		try {
			dbHelper = new FoodSQLiteHelper(context);
			database = dbHelper.getWritableDatabase();
		} catch (IOException e) {
			// On failure database stays null, so subclass methods have to expect that.
			Log.e("BaseDataSource", "open FoodDataBase.db failed", e);
		}
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			// Clearing the reference makes any later close do nothing.
			dbHelper = null;
		}
	}
}

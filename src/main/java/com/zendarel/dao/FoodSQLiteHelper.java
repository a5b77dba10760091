/*
 * Provides a food database that ships as an app asset. The first time the class is constructed,
 * the asset file is copied into the app's database folder, and the constructor then opens its own
 * read-write handle on that file. Table and column names are exposed as constants for callers. The
 * schema comes only from the copied file, which is why onCreate and onUpgrade are empty. close
 * releases both the private handle and the one the helper manages.
 */
package com.zendarel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FoodSQLiteHelper extends SQLiteOpenHelper {

	// region 宣告成員靜態常數
	private static final String DB_NAME = "FoodDataBase.db";
	/**
	 * Stays 1. Because onUpgrade is empty and createDataBase copies only when no file exists, a
	 * newer asset does not replace an existing install's file.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_FOODTYPE = "FoodType";
	public static final String FOODTYPE_FOODTYPE = "FoodType";
	public static final String FOODTYPE_TYPENAME = "TypeName";
	public static final String FOODTYPE_SEQUENCE = "Sequence";
	public static final String FOODTYPE_ISON = "isOn";

	public static final String TABLE_FOODUNITS = "FoodUnits";
	public static final String FOODUNITS_FOODNO = "FoodNo";
	public static final String FOODUNITS_FOODUNITSID = "FoodUnitsId";
	public static final String FOODUNITS_UNITSVALUE = "UnitsValue";
	public static final String FOODUNITS_SEQUENCE = "Sequence";
	public static final String FOODUNITS_UNITS = "Units";
	public static final String FOODUNITS_ISON = "isOn";

	public static final String TABLE_FOODDATA = "FoodData";
	public static final String FOODDATA_FOODNO = "FoodNo";
	public static final String FOODDATA_SKINDNO = "SKindNo";
	public static final String FOODDATA_FOODNAME = "FoodName";
	public static final String FOODDATA_CHO = "CHO";
	public static final String FOODDATA_FAT = "Fat";
	public static final String FOODDATA_PROTEIN = "Protein";
	public static final String FOODDATA_CALORY = "Calory";
	public static final String FOODDATA_ISFAVORITE = "isFavorite";
	public static final String FOODDATA_SELECTTIME = "selectTime";
	public static final String FOODDATA_ISON = "isOn";

	public static final String TABLE_DAILYFOODINFO = "DailyFoodInfo";
	public static final String DAILYFOODINFO_ID = "_id";
	public static final String DAILYFOODINFO_USER = "user";
	public static final String DAILYFOODINFO_MEALTIME = "MealTime";
	public static final String DAILYFOODINFO_MEALRECORDID = "MealRecordId";
	public static final String DAILYFOODINFO_MEALNAME = "MealName";
	public static final String DAILYFOODINFO_MEALQUANTITY = "MealQuantity";
	public static final String DAILYFOODINFO_MEALUNITVALUE = "MealUnitValue";
	public static final String DAILYFOODINFO_MEALUNIT = "MealUnit";
	public static final String DAILYFOODINFO_MEALCAL = "MealCal";
	public static final String DAILYFOODINFO_FOODNO = "FoodNo";
	// endregion
	
	// region 宣告成員變數
	private SQLiteDatabase myDataBase;
	private final Context myContext;
	private String DB_PATH;
	// endregion

	public FoodSQLiteHelper(Context context) throws IOException {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;

		// The folder where getReadableDatabase puts this helper's own file.
		this.DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
		createDataBase();
		// Read-write access, no LOCALIZED collator created, and the file created if absent;
		// createDataBase has normally put the file in place already.
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	public void createDataBase() throws IOException {
		boolean blStatus = checkDataBase();
		if (!blStatus) {
			// Lets the helper create the database folder and a file, then closes that handle
			// before the file is overwritten.
			this.getReadableDatabase();
			super.close();
			// Deletes the write-ahead-log and shared-memory files that the open may have left, so
			// SQLite does not pair them with the copied file.
			new File(DB_PATH + DB_NAME + "-wal").delete();
			new File(DB_PATH + DB_NAME + "-shm").delete();
			try {
				copyDataBase();
			} catch (IOException e) {
				// Turned into an unchecked Error, so the failure leaves the constructor without
				// being caught.
				throw new Error("Error copy database");
			}
		}
	}

	private boolean checkDataBase() {
		// Checks only that the file exists, so a partial file counts as present and is never
		// copied again.
		File dbFile = new File(DB_PATH + DB_NAME);
		boolean blCheck = dbFile.exists();
		
		//已存在則返回true；不存在則返回false
		return blCheck;
	}

	private void copyDataBase() throws IOException {
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Copies in 1 KB chunks; the loop ends when read returns -1 at the end of the asset.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	/**
	 * Empty because the tables arrive with the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	@Override
	  public synchronized void close() {
	    // Closes the private handle first, then the handle the helper manages.
	    if(myDataBase != null)
	    	myDataBase.close();
	    super.close();
	}
}

package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	// 取得體重組合資料
	public WeightRecord[] getNotUploadWeightRecordByUserName(String aStrUserName, WeightRecord aWeightRecord) {
		// All methods lock on the literal "DB_LOCK". Java interns string literals, so this is one
		// shared object in the whole process, and every method here runs one at a time against the
		// others.
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			
			Cursor tCursor = tSQLiteDatabase
					.rawQuery("SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, "
							+ "wgt_BodyFat, wgt_WaistLine, wgt_Buttock, wgt_Bone, wgt_Muscle, "
							+ "wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR,"
							+ "wgt_VisceralFat, wgt_Status, wgt_AutoMeasure, wgt_MacAddress, "
							+ "wgt_LastUpdate, wgt_Protein "							
							+ " FROM wgt_Weight " + "WHERE wgt_UserName = ? "
							+ " AND wgt_UpdateFlag = 1 "
							+ " ORDER BY wgt_Date DESC ",
							new String[] { aStrUserName });

			int tCount = tCursor.getCount();
			// When a leading record is given it takes slot 0 and the rows shift up by one. For
			// example, 3 pending rows plus a leading record give an array of length 4 with the
			// rows at 1..3.
			int startIndex = aWeightRecord == null ? 0 : 1;
			WeightRecord[] tRecords = new WeightRecord[tCount+startIndex];
			if (aWeightRecord != null){
				tRecords[0] = aWeightRecord;
			}
			tCursor.moveToFirst();

			for (int i = 0; i < tCount; i++) {
				// The update flag is passed as the constant 1 because the query only returns rows
				// whose wgt_UpdateFlag is 1.
				tRecords[i+startIndex] = new WeightRecord(aStrUserName,
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Date")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_Weight")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_BodyFat")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_WaistLine")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_Buttock")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Bone")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_Muscle")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Water")), 1,
						tCursor.getString(tCursor
								.getColumnIndex("wgt_ServerId")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Impedance")), tCursor
								.getString(tCursor.getColumnIndex("wgt_BMR")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_VisceralFat")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Status")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_AutoMeasure")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_MacAddress")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_LastUpdate")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Protein")));
				tCursor.moveToNext();
			}

			tCursor.close();
			tSQLiteDatabase.close();
			return tRecords;
		}
	}
	
	// 取得要上傳的體重資料數
	public int getNotUploadWeightRecordCountByUserName(String aStrUserName) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase
					.rawQuery(
							"SELECT wgt_WeightRecordId, wgt_Date, wgt_Weight, "
									+ "wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
									+ "wgt_UpdateFlag "
									+ " FROM wgt_Weight "
									+ "WHERE wgt_UserName = ? "
									+ " AND wgt_UpdateFlag = 1 "
									+ " ORDER BY wgt_Date DESC ",
							new String[] { aStrUserName });
			// Uses the same filter as getNotUploadWeightRecordByUserName, so this equals that
			// array's length when no leading record is passed.
			int tCount = tCursor.getCount();
			tCursor.close();
			tSQLiteDatabase.close();
			return tCount;
		}
	}
	
	// 更新體脂機資料的Status值	
	public void updateWeightRecordStatusByDate(String aStrDate, String aStrUserName,
                                               String aStrStatus) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("wgt_Status", aStrStatus);
			// Setting the flag to 0 removes the row from both not-uploaded queries above.
			tContentValues.put("wgt_UpdateFlag", "0");
			tSQLiteDatabase
					.update("wgt_Weight", tContentValues,
							"wgt_Date = ? AND wgt_UserName = ?",
							new String[] { aStrDate, aStrUserName });
			tSQLiteDatabase.close();
		}
	}	

	// 更新骨骼肌指標
	public void updateProtein(String aProtein, String aDate) {		
		synchronized("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("wgt_Protein", aProtein);
			// Matches on date alone, so rows of every user with that wgt_Date get the new value.
			tSQLiteDatabase.update("wgt_Weight", tContentValues, "wgt_Date = ?", new String[]{aDate});
			tSQLiteDatabase.close();
		}
	}
		
	// 建立基本體重設定表
	private void createBasicWeightTable(SQLiteDatabase aSQLiteDatabase) {
		
		// The table is dropped before it is created, so calling this erases all basic weight rows.
		aSQLiteDatabase.execSQL("DROP TABLE IF EXISTS bw_BasicWeight");
		aSQLiteDatabase.execSQL("CREATE TABLE bw_BasicWeight ("
				+ "bw_UserName TEXT NOT NULL, "
				+ "bw_Weight TEXT NOT NULL, "
				+ "bw_BodyFat TEXT NOT NULL, "
				+ "bw_WaistLine TEXT NOT NULL, "
				+ "bw_Buttock TEXT NOT NULL,"
				+ "bw_Target TEXT NOT NULL) ");
	}
	
	// 新增/更新 基本體重紀錄
	public void addBasicWeightRecord(String aUserName, String aWeight, String aBodyFat, 
			String aWaistLine, String aButtock, String aTarget) {
		
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();
			
			// Get record count
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = ? ",
					new String[] { aUserName, aTarget });
			int tCount = tCursor.getCount();
			tCursor.close();
								
			// The "0.0" checks compare exact text only. "0.00" or "0" pass through unchanged.
			if (aWeight.equals("0.0"))
				aWeight = "0";
			if (aBodyFat.equals("0.0"))
				aBodyFat = "0";
			if (aWaistLine.equals("0.0"))
				aWaistLine = "0";
			if (aButtock.equals("0.0"))
				aButtock = "0";
			// A body fat below 1 is read as a fraction and stored as a percent, e.g. "0.25"
			// becomes "25.0". A zero value also goes through this step, so "0" is stored as "0.0".
			// aBodyFat must parse as a float.
			if (Float.parseFloat(aBodyFat) < 1) {
				aBodyFat = String.valueOf((Float
						.parseFloat(aBodyFat) * 100));
			}
			
			// One row per user and target. The earlier count decides between insert and update, so
			// aUserName and aTarget are never changed on an existing row.
			if (tCount == 0) {
				tContentValues.put("bw_UserName", aUserName);
				tContentValues.put("bw_Weight", aWeight);
				tContentValues.put("bw_BodyFat", aBodyFat);
				tContentValues.put("bw_WaistLine", aWaistLine);
				tContentValues.put("bw_Buttock", aButtock);
				tContentValues.put("bw_Target", aTarget);
				tSQLiteDatabase.insert("bw_BasicWeight", null, tContentValues);
			} else if (tCount > 0) {
				String sql = "UPDATE bw_BasicWeight SET "
						+ "bw_Weight = ?, "
						+ " bw_BodyFat = ?, "
						+ " bw_WaistLine = ?, "
						+ " bw_Buttock = ? "
						+ " WHERE bw_UserName = ? AND bw_Target = ? ";
				tSQLiteDatabase.execSQL(sql, new String[] { aWeight, aBodyFat,
						aWaistLine, aButtock, aUserName, aTarget });
			}
				
			tSQLiteDatabase.close();
		}
	}
	
	// 取得體重基本資料
	public String[] getBasicWwightRecord(String aUserName, String aTarget) {		
		synchronized ("DB_LOCK") {
			
			// With no row, seven "0" entries are returned. With a row, only four are returned
			// (weight, body fat, waist, buttock), so callers can rely on indices 0 to 3 only.
			String[] tRecord = { "0", "0", "0", "0", "0", "0", "0" };			
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			
			// Get record count
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = ? ",
					new String[] { aUserName, aTarget });
			int tCount = tCursor.getCount();
			
			if (tCount > 0) {
				tCursor.moveToFirst();
				tRecord = new String[] {
						tCursor.getString(tCursor.getColumnIndex("bw_Weight")),
						tCursor.getString(tCursor.getColumnIndex("bw_BodyFat")),
						tCursor.getString(tCursor.getColumnIndex("bw_WaistLine")),
						tCursor.getString(tCursor.getColumnIndex("bw_Buttock"))};
			}			
			
			tCursor.close();
			tSQLiteDatabase.close();
			
			return tRecord;
		}
	}	
	
	// 取得目標體重
	public String getTargetWeight(String aUserName) {

		synchronized ("DB_LOCK") {

			String tWeight = null;
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();

			// The target row is the one stored with bw_Target 'T'. Returns null when that user has
			// none.
			Cursor tCursor = tSQLiteDatabase
					.rawQuery(
							"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = 'T' ",
							new String[] { aUserName });

			if (tCursor.getCount() > 0) {
				tCursor.moveToFirst();
				tWeight = tCursor.getString(tCursor
						.getColumnIndex("bw_Weight"));
			}

			tCursor.close();
			tSQLiteDatabase.close();

			return tWeight;
		}
	}
	
	// 取得目標體脂率
	public String getTargetBodyFat(String aUserName) {

		synchronized ("DB_LOCK") {

			String tBodyFat = null;
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();

			Cursor tCursor = tSQLiteDatabase
					.rawQuery(
							"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = 'T' ",
							new String[] { aUserName });

			if (tCursor.getCount() > 0) {
				tCursor.moveToFirst();
				tBodyFat = tCursor.getString(tCursor
						.getColumnIndex("bw_BodyFat"));
			}

			tCursor.close();
			tSQLiteDatabase.close();

			return tBodyFat;
		}
	}
	
	// 是否有基本體重資料存在
	public boolean hasBasicWeightData() {
		
		synchronized ("DB_LOCK") {
			
			boolean isCreated = false;
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			
			// Checks for rows of any user, not of a given one.
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM bw_BasicWeight",
					new String[] {});
			if (tCursor.getCount() > 0) {
				isCreated = true;
			}
			
			tCursor.close();
			tSQLiteDatabase.close();
			
			return isCreated;
		}
	}	

	// 建立飲食紀錄表
	private void createMealRecordTable(SQLiteDatabase aSQLiteDatabase) {

		// This creates the current full schema. The alter methods below add columns that this
		// statement already contains. They only apply when upgrading a table made before those
		// columns existed. On a fresh table SQLite rejects them as duplicate columns.
		aSQLiteDatabase
				.execSQL("CREATE TABLE ml_MealRecord ("
						+ "ml_MealRecordId INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "ml_User INTEGER NOT NULL, "
						+ "ml_MealType TEXT, "
						+ "ml_MealDate TEXT, "
						+ "ml_MealUpdateDate TEXT, "
						+ "ml_MealTime TEXT, "
						+ "ml_Img1 BLOB, "
						+ "ml_Img2 BLOB, "
						+ "ml_Img3 BLOB, "
						+ "ml_Img4 BLOB, "
						+ "ml_Img5 BLOB, "
						+ "ml_Img6 BLOB, "
						+ "ml_Img7 BLOB, "
						+ "ml_Img8 BLOB, "
						+ "ml_Img9 BLOB, "
						+ "ml_Memo TEXT, "
						+ "ml_ServerId INTEGER, "
						+ "ml_MealFoodDataBase TEXT, "
						+ "ml_UpdateFlag INTEGER, "
						+ "CommentID INTEGER, "
						+ "HEAT NUMERIC, "
						+ "FOREIGN KEY (ml_User) REFERENCES u_User (u_UserId));");
	}

	// 更新飲食紀錄表(新增foodDataBase欄位)
	private void AlterMealTable(SQLiteDatabase aSQLiteDatabase) {
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD ml_MealFoodDataBase TEXT");
	}
	
	// 更新飲食紀錄表(新增MealUpdateDate欄位)
	private void AlterMealTable_V5(SQLiteDatabase aSQLiteDatabase) {
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD ml_MealUpdateDate TEXT");
	}
	
	// 更新飲食紀錄表(新增CommentID和HEAT欄位)
	private void alterMealTableV10(SQLiteDatabase aSQLiteDatabase) {
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD COLUMN CommentID INTEGER");
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD COLUMN HEAT NUMERIC");
	}	
	
	// 新增飲食紀錄
	public long addMealRecord(MealRecord aMealRecord) {
		synchronized ("DB_LOCK") {

			long tResult = -1;
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();

			tContentValues.put("ml_User", aMealRecord.getUserId());
			tContentValues.put("ml_MealType", aMealRecord.getMealType());
			tContentValues.put("ml_MealDate", aMealRecord.getMealDate());
			tContentValues.put("ml_MealTime", aMealRecord.getMealTime());
			// An empty or null update date is left out of the insert, so the column stays NULL.
			// updateMealRecord, by contrast, always writes the value it is given.
			if (aMealRecord.getMealUpdateDate() != null && aMealRecord.getMealUpdateDate().length() > 0)
				tContentValues.put("ml_MealUpdateDate", aMealRecord.getMealUpdateDate());
			tContentValues.put("ml_Img1", aMealRecord.getBtImg1());
			tContentValues.put("ml_Img2", aMealRecord.getBtImg2());
			tContentValues.put("ml_Img3", aMealRecord.getBtImg3());
			tContentValues.put("ml_Img4", aMealRecord.getBtImg4());
			tContentValues.put("ml_Img5", aMealRecord.getBtImg5());
			tContentValues.put("ml_Img6", aMealRecord.getBtImg6());
			tContentValues.put("ml_Img7", aMealRecord.getBtImg7());
			tContentValues.put("ml_Img8", aMealRecord.getBtImg8());
			tContentValues.put("ml_Img9", aMealRecord.getBtImg9());
			tContentValues.put("ml_Memo", aMealRecord.getMemo());
			tContentValues.put("ml_ServerId", aMealRecord.getServerId());
			tContentValues.put("ml_MealFoodDataBase", aMealRecord.get_foodDataBase());
			tContentValues.put("ml_UpdateFlag", aMealRecord.getUpdateFlag());
			tContentValues.put("CommentID", aMealRecord.getCommentID());
			tContentValues.put("HEAT", aMealRecord.getHeat());
			// insert returns the new row id, or -1 if the row could not be inserted.
			tResult = tSQLiteDatabase.insert("ml_MealRecord", null,
					tContentValues);

			tSQLiteDatabase.close();

			return tResult;
		}
	}

	// 修改飲食紀錄
	public int updateMealRecord(MealRecord aMealRecord) {
		synchronized ("DB_LOCK") {

			int tResult = -1;
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();

			tContentValues.put("ml_User", aMealRecord.getUserId());
			tContentValues.put("ml_MealType", aMealRecord.getMealType());
			tContentValues.put("ml_MealDate", aMealRecord.getMealDate());
			tContentValues.put("ml_MealTime", aMealRecord.getMealTime());
			tContentValues.put("ml_MealUpdateDate", aMealRecord.getMealUpdateDate());
			tContentValues.put("ml_Img1", aMealRecord.getBtImg1());
			tContentValues.put("ml_Img2", aMealRecord.getBtImg2());
			tContentValues.put("ml_Img3", aMealRecord.getBtImg3());
			tContentValues.put("ml_Img4", aMealRecord.getBtImg4());
			tContentValues.put("ml_Img5", aMealRecord.getBtImg5());
			tContentValues.put("ml_Img6", aMealRecord.getBtImg6());
			tContentValues.put("ml_Img7", aMealRecord.getBtImg7());
			tContentValues.put("ml_Img8", aMealRecord.getBtImg8());
			tContentValues.put("ml_Img9", aMealRecord.getBtImg9());

			tContentValues.put("ml_Memo", aMealRecord.getMemo());
			tContentValues.put("ml_ServerId", aMealRecord.getServerId());
			tContentValues.put("ml_MealFoodDataBase", aMealRecord.get_foodDataBase());
			tContentValues.put("ml_UpdateFlag", aMealRecord.getUpdateFlag());
			tContentValues.put("CommentID", aMealRecord.getCommentID());
			tContentValues.put("HEAT", aMealRecord.getHeat());
			// Returns the number of rows changed. That is 0 when no row has this ml_MealRecordId.
			tResult = tSQLiteDatabase
					.update("ml_MealRecord", tContentValues,
							"ml_MealRecordId = ?",
							new String[] { String.valueOf(aMealRecord
									.getMealRecordId()) });

			tSQLiteDatabase.close();

			return tResult;
		}
	}
	
	// 更新Meal之熱量
	public void updateMealCalorie(String aRecordID,
			String aCalorie) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = this
					.getReadableDatabase();
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("HEAT", aCalorie);
			// Matches by server id, not by the local ml_MealRecordId.
			tSQLiteDatabase.update("ml_MealRecord", tContentValues,
					"ml_ServerId = ?", new String[] { String.valueOf(aRecordID) });
			tSQLiteDatabase.close();
		}
	}
	
	// 更新某MealServerId的熱量
	public void updateCalorieRecord(String aSoInstitutionMealProductId,
			String aValue) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = this.getWritableDatabase();

			// check record exist or not
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM ml_MealRecord WHERE ml_ServerId = ? ",
					new String[] { aSoInstitutionMealProductId });

			// Only existing rows are updated. An unknown server id leaves the table unchanged and
			// inserts nothing.
			if (tCursor.getCount() > 0) {
				// update record
				ContentValues tContentValues = new ContentValues();
				tContentValues.put("HEAT", aValue);
				tSQLiteDatabase.update("ml_MealRecord", tContentValues,
						"ml_ServerId = ?",
						new String[] { aSoInstitutionMealProductId });
			}

			tCursor.close();
			tSQLiteDatabase.close();
		}
	}
	
	// 更新Meal之CommentID
	public void updateMealCommentID(String aRecordID, String aCommentID) {
		synchronized ("DB_LOCK") {
			
			SQLiteDatabase tSQLiteDatabase = this.getReadableDatabase();
			
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("CommentID", aCommentID);
			tSQLiteDatabase.update("ml_MealRecord", tContentValues, "ml_ServerId = ?", new String[] { String.valueOf(aRecordID) });
			
			tSQLiteDatabase.close();
		}
	}
	
	// 刪除資料庫中90天前且UpdateFlag為1的飲食紀錄
	public void deleteAgedMealRecord() {
		
		// The cutoff uses zero-padded yyyy/MM/dd, so SQLite's text comparison on ml_MealDate
		// orders dates correctly. This holds only if dates are stored in the same format.
		SimpleDateFormat tDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Calendar tCal = Calendar.getInstance();
		tCal.add(Calendar.DAY_OF_MONTH, -90);
		String tStrDate = tDateFormat.format(tCal.getTime());		
		
		synchronized ("DB_LOCK") {
			
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			
			// Rows with ml_UpdateFlag other than 1 are kept no matter how old they are.
			tSQLiteDatabase.delete(
					"ml_MealRecord", 
					"ml_MealDate < ? AND ml_UpdateFlag = 1",
					new String[] { tStrDate });
			
			tSQLiteDatabase.close();
		}	
	}
	
	// 取得餐別重覆否
	public boolean getMealTypeDuplicateResult(int aUserId, String aMealType, String aMealDate) {

		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();

			boolean hasData = false;
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM ml_MealRecord WHERE ml_User = ? AND ml_MealType = ? AND ml_MealDate = ? ",
					new String[] { String.valueOf(aUserId), aMealType, aMealDate });

			if (tCursor.getCount() > 0) { hasData = true; }
			tCursor.close();
			tSQLiteDatabase.close();
			return hasData;
		}
	}

	// 取得飲食紀錄,不帶圖檔
	public MealRecord[] getMealRecordByUserName(int aUserId) {
		synchronized ("DB_LOCK") {
			
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			// The 90-day cutoff is compared as text in yyyy/MM/dd form, the same as in
			// deleteAgedMealRecord.
			SimpleDateFormat tformatDate = new SimpleDateFormat("yyyy/MM/dd");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -90);

			Cursor tCursor = tSQLiteDatabase.rawQuery("SELECT "
					+ "ml_MealRecordId, ml_User, ml_MealType, ml_MealDate, ml_MealUpdateDate, "
					+ "ml_MealTime, ml_Memo, ml_ServerId, ml_MealFoodDataBase, "
					+ "ml_UpdateFlag, CommentID, HEAT FROM ml_MealRecord "
					+ "WHERE ml_User = ?  "
					+ "AND ( "
					+ "ml_MealDate >= ?  "
					+ "OR ml_ServerId = 0  "
					+ "OR ml_UpdateFlag = 1 )  "
					+ "ORDER BY ml_MealDate DESC, ml_MealTime ASC ",
					new String[] { String.valueOf(aUserId),	tformatDate.format(cal.getTime()) });

			int tCount = tCursor.getCount();
			// Image columns are not selected here. The image arguments stay null, and pictures are
			// loaded separately through the Part1 and Part2 methods.
			MealRecord[] tmpMealRecordList = new MealRecord[tCursor.getCount()];

			for (int i = 0; i < tCount; i++) {
				tCursor.moveToPosition(i);

				// Times with seconds are cut to hours and minutes, e.g. "12:30:45" becomes
				// "12:30". Values with fewer than three parts, such as "12:30", are kept as they
				// are.
				String tStrMealTime = (tCursor.getString(tCursor
						.getColumnIndex("ml_MealTime")).split(":").length < 3) ? 
								tCursor.getString(tCursor.getColumnIndex("ml_MealTime")) : 
								tCursor.getString(tCursor.getColumnIndex("ml_MealTime")).split(":")[0] + 
								 ":" + tCursor.getString(tCursor.getColumnIndex("ml_MealTime")).split(":")[1];

				MealRecord tMealRecord = new MealRecord(aUserId, tCursor
						.getString(tCursor.getColumnIndex("ml_MealType")),
						tCursor.getString(tCursor.getColumnIndex("ml_MealDate")), tStrMealTime, 
						null, null, null, null, null,
						null, null, null, null,
						tCursor.getString(tCursor.getColumnIndex("ml_Memo")), 
						tCursor.getInt(tCursor.getColumnIndex("ml_ServerId")),
						tCursor.getInt(tCursor.getColumnIndex("ml_UpdateFlag")), 
						null,
						tCursor.getInt(tCursor.getColumnIndex("CommentID")),
						tCursor.getDouble(tCursor.getColumnIndex("HEAT")));

				tMealRecord.set_foodDataBase(tCursor.getString(tCursor.getColumnIndex("ml_MealFoodDataBase")));
				// The record id, food database and update date are not constructor arguments, so
				// they are set after construction.
				tMealRecord.setMealRecordId(tCursor.getInt(tCursor.getColumnIndex("ml_MealRecordId")));
				tMealRecord.setMealUpdateDate(tCursor.getString(tCursor.getColumnIndex("ml_MealUpdateDate")));
				tmpMealRecordList[i] = tMealRecord;
			}

			tCursor.close();
			tSQLiteDatabase.close();

			return tmpMealRecordList;
		}
	}

	// 取得MealRecordId by ServerId
	public String getMealRecordIdByServerId(String aMealServerId) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase.query("ml_MealRecord",
					new String[] { "ml_MealRecordId" }, "ml_ServerId = ?",
					new String[] { aMealServerId }, null, null, null);
			// Reads the first matching row. aMealServerId must match at least one row.
			tCursor.moveToFirst();
			String tMealRecordId = tCursor.getString(tCursor
					.getColumnIndex("ml_MealRecordId"));
			tCursor.close();
			tSQLiteDatabase.close();

			return tMealRecordId;
		}
	}
	
	// 刪除飲食紀錄
	public void deleteMealRecord(int aMealRecordId) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			tSQLiteDatabase.delete("ml_MealRecord", "ml_MealRecordId = ?",
					new String[] { String.valueOf(aMealRecordId) });
			tSQLiteDatabase.close();
		}
	}

	// 取得飲食紀錄對應的前三張圖
	public byte[][] getMealPicturesByMealRecordIdPart1(int aMealRecordId) {
		synchronized ("DB_LOCK") {
			// Images are read three per call. Part1 covers ml_Img1 to ml_Img3 and Part2 covers
			// ml_Img4 to ml_Img6. Splitting them keeps less blob data in one cursor. A slot is
			// null when that image column is NULL.
			byte[][] tMealPictures = new byte[3][];

			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT ml_MealRecordId, ml_Img1, ml_Img2, ml_Img3 FROM ml_MealRecord WHERE ml_MealRecordId = ? ",
					new String[] { String.valueOf(aMealRecordId) });

			// aMealRecordId must refer to an existing row.
			tCursor.moveToFirst();

			tMealPictures[0] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img1"));
			tMealPictures[1] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img2"));
			tMealPictures[2] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img3"));

			tCursor.close();
			tSQLiteDatabase.close();

			return tMealPictures;
		}
	}
	
	// 取得飲食紀錄對應的第四到第六張圖
	public byte[][] getMealPicturesByMealRecordIdPart2(int aMealRecordId) {
		synchronized ("DB_LOCK") {
			byte[][] tMealPictures = new byte[3][];

			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT ml_MealRecordId, ml_Img4, ml_Img5, ml_Img6 FROM ml_MealRecord WHERE ml_MealRecordId = ? ",
					new String[] { String.valueOf(aMealRecordId) });

			// aMealRecordId must refer to an existing row.
			tCursor.moveToFirst();

			tMealPictures[0] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img4"));
			tMealPictures[1] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img5"));
			tMealPictures[2] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img6"));

			tCursor.close();
			tSQLiteDatabase.close();

			return tMealPictures;
		}
	}
}

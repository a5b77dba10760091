/*
 * Reads and writes rows of the DailyFoodInfo table, the individual foods that belong to one meal
 * record, through the database handle inherited from BaseDataSource. Reads copy each cursor row
 * into a DailyFoodInfoEntity by column position, so the cursor indices must follow the order of
 * allColumns. Writes either insert a batch of entities under one meal record ID or delete rows by
 * row ID or by meal record ID. Every method calls the base close() before it returns.
 */
package tw.com.lanritro.dataaccesses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;

public class DailyFoodInfoDataSource extends BaseDataSource {

	/**
	 * Column order is significant: getDailyFoodInfo reads positions 0 to 9 in exactly this
	 * sequence, so adding or reordering a column means changing the getInt/getString/getFloat
	 * indices with it.
	 */
	private String[] allColumns = { "_id", "FoodNo", "MealRecordId", "user",
			"MealTime", "MealName", "MealUnitValue", "MealUnit", "MealCal",
			"MealQuantity" };
	Context mContext;

	public DailyFoodInfoDataSource(Context context) {
		super(context);
		this.mContext = context;
	}

	// 取得某次飲食紀錄內的詳細食物資料
	public ArrayList<DailyFoodInfoEntity> getDailyFoodInfo(int _mealRecoredId) {
		ArrayList<DailyFoodInfoEntity> entities = new ArrayList<DailyFoodInfoEntity>();

		// Selects every food row of one meal; for example an ID of 7 gives the clause
		// MealRecordId=7.
		String Constraint = "MealRecordId=" + _mealRecoredId;

		Cursor cursor = super.database.query("DailyFoodInfo", allColumns,
				Constraint, null, null, null, null);

		// On an empty result moveToFirst leaves the cursor after the last row, the loop body never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DailyFoodInfoEntity entity = new DailyFoodInfoEntity();

			entity.set_id(cursor.getInt(0));
			entity.setFoodNo(cursor.getInt(1));
			entity.setMealRecordId(cursor.getInt(2));
			entity.setUser(cursor.getInt(3));
			entity.setMealTime(cursor.getString(4));
			entity.setMealName(cursor.getString(5));
			entity.setMealUnitValue(cursor.getFloat(6));
			entity.setMealUnit(cursor.getString(7));
			entity.setMealCal(cursor.getFloat(8));
			entity.setMealQuantity(cursor.getFloat(9));

			entities.add(entity);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		super.close();

		return entities;
	}

	// 增加飲食記錄 

	public void InsertAndReplaceDailyFood(long _newMealRecoredId,
			ArrayList<DailyFoodInfoEntity> _entity) {
		Log.i("appdev", "InsertAndReplaceDailyFood recordId=" + _newMealRecoredId);
		
		// Every item is written under _newMealRecoredId rather than its own meal record ID, and
		// _id is not put, so the database assigns a new row ID to each insert; an empty list
		// inserts nothing.
		for (DailyFoodInfoEntity item : _entity) {
			ContentValues values = new ContentValues();

			values.put("FoodNo", item.getFoodNo());
			values.put("MealRecordId", _newMealRecoredId);
			values.put("user", item.getUser());
			values.put("MealTime", item.getMealTime());
			values.put("MealName", item.getMealName());
			values.put("MealUnitValue", item.getMealUnitValue());
			values.put("MealUnit", item.getMealUnit());
			values.put("MealCal", item.getMealCal());
			values.put("MealQuantity", item.getMealQuantity());

			super.database.insert("DailyFoodInfo", null, values);
		}

		super.close();
		super.close();

	}

	// 刪除單一食物記錄
	public boolean DeleteDailyFood(int _DailyFoodInfoID) {
		String where = "_id=" + _DailyFoodInfoID;

		// delete returns the number of rows removed, so the result is true only when a row with
		// this _id existed.
		boolean r = super.database.delete("DailyFoodInfo", where, null) > 0;
		super.close();
		return r;
	}

	// 刪除某次飲食紀錄內的所有食物
	public boolean DeleteDailyFoodByMealRecoredId(int _mealRecoredId) {
		Log.i("appdev", "DeleteDailyFoodByMealRecoredId _mealRecoredId=" + _mealRecoredId);
		String where = "MealRecordId=" + _mealRecoredId;
		// Removes every food of the meal at once; the result is false when the meal had no food
		// rows.
		boolean r = super.database.delete("DailyFoodInfo", where, null) > 0;
		super.close();
		return r;
	}

	// 刪除指定的飲食記錄
	public void DeleteDailyFood(ArrayList<Integer> _DailyFoodInfoIDs) {
		// One delete statement per ID; IDs that match no row are skipped silently and no count is
		// reported back.
		for (Integer DailyFoodID : _DailyFoodInfoIDs) {
			String where = "_id=" + DailyFoodID;
			super.database.delete("DailyFoodInfo", where, null);
		}
		super.close();
	}

}

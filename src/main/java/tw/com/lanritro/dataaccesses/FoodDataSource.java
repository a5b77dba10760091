/*
 * Serves the FoodData catalogue: it looks up one food or all enabled foods, lists foods by kind,
 * favourite flag or recent use, and writes back selectTime and isFavorite. Results come in two row
 * shapes. getFoodData and getAllFoodDate read the columns of allColumns by position. The raw SQL
 * joins select a fixed nine-column list that cursorToFoodDataEntity maps, except
 * getRecordFoodDate, which adds the meal quantity at index 7 and maps its rows itself. Every
 * method calls the base close() after its query or update.
 */
package tw.com.lanritro.dataaccesses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FavoriteInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;

public class FoodDataSource extends BaseDataSource {

	/**
	 * getFoodData and getAllFoodDate read positions 0 to 8 in this order; the raw queries do not
	 * use this array.
	 */
	private String[] allColumns = { "FoodNo", "isOn", "FoodName", "SKindNo",
			"Calory", "Protein", "Fat", "CHO", "isFavorite" };

	public FoodDataSource(Context context) {
		super(context);
	}

	// 透過foodNo找對應食物資料
	public FoodDataEntity getFoodData(int foodNo) {
		FoodDataEntity entity = new FoodDataEntity();

		String Constraint = "FoodNo=" + foodNo;

		Cursor cursor = super.database.query("FoodData", allColumns,
				Constraint, null, null, null, null);

		// Only the first matching row is mapped; any further rows with the same FoodNo are
		// ignored.
		cursor.moveToFirst();

		entity.setFoodNo(cursor.getInt(0));
		entity.setIsOn(cursor.getInt(1));
		entity.setFoodName(cursor.getString(2));
		entity.setSKindNo(cursor.getInt(3));
		entity.setCalory(cursor.getFloat(4));

		entity.setProtein(cursor.getFloat(5));
		entity.setFat(cursor.getFloat(6));
		entity.setCHO(cursor.getFloat(7));

		entity.setIsFavorite(cursor.getInt(8));

		// make sure to close the cursor
		cursor.close();
		super.close();

		return entity;
	}

	// 取得全部啟用的FoodData資料
	public ArrayList<FoodDataEntity> getAllFoodDate() {
		ArrayList<FoodDataEntity> entities = new ArrayList<FoodDataEntity>();

		// Only rows flagged isOn=1 are returned, with no ORDER BY, so the order is whatever the
		// table yields.
		String Constraint = "isOn=1";

		Cursor cursor = super.database.query("FoodData", allColumns,
				Constraint, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FoodDataEntity entity = new FoodDataEntity();

			entity.setFoodNo(cursor.getInt(0));
			entity.setIsOn(cursor.getInt(1));
			entity.setFoodName(cursor.getString(2));
			entity.setSKindNo(cursor.getInt(3));
			entity.setCalory(cursor.getFloat(4));

			entity.setProtein(cursor.getFloat(5));
			entity.setFat(cursor.getFloat(6));
			entity.setCHO(cursor.getFloat(7));

			entity.setIsFavorite(cursor.getInt(8));

			entities.add(entity);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		super.close();

		return entities;
	}

	// 依類別編號取得其下食物
	public ArrayList<FoodDataEntity> getFoodDate(int SKindNo) {
		ArrayList<FoodDataEntity> entities = new ArrayList<FoodDataEntity>();

		// The LEFT JOIN keeps a food that has no active unit row, with null Units and UnitsValue,
		// while a food with several active unit rows appears once per unit. The selected column
		// order must match the indices in cursorToFoodDataEntity.
		String select = "SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,"
				+ "FoodData.Protein,FoodData.CHO,FoodData.Fat,FoodData.isFavorite,"
				+ "FoodUnits.Units,FoodUnits.UnitsValue " + "FROM FoodData "
				+ "LEFT JOIN FoodUnits "
				+ "ON FoodData.FoodNo=FoodUnits.FoodNo AND FoodUnits.isOn=1 "
				+ "WHERE FoodData.SKindNo=" + SKindNo + " AND FoodData.isOn=1";

		Cursor cursor = super.database.rawQuery(select, new String[] {});

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			entities.add(cursorToFoodDataEntity(cursor));
			cursor.moveToNext();

		}

		cursor.close();
		super.close();

		return entities;
	}

	// 取得之前記錄的食物
	public ArrayList<FoodDataEntity> getRecordFoodDate(int SKindNo,
			int mealRecordId) {
		ArrayList<FoodDataEntity> entities = new ArrayList<FoodDataEntity>();

		// DailyFoodInfo is joined on the meal record and on a matching food name rather than
		// FoodNo, and ifnull turns the quantity of foods absent from that meal into 0. For
		// example, with mealRecordId 5 a food not eaten in meal 5 still appears, with quantity 0.
		// Several matching daily rows produce duplicate foods.
		String Constraint = "SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,"
				+ "FoodData.Protein,FoodData.CHO,FoodData.Fat,FoodData.isFavorite,"
				+ "ifnull(DailyFoodInfo.MealQuantity,0),"
				+ "FoodUnits.Units,FoodUnits.UnitsValue "
				+ "FROM FoodData "
				+ "LEFT JOIN DailyFoodInfo "
				+ "ON DailyFoodInfo.MealRecordId="
				+ mealRecordId
				+ " AND FoodData.FoodName=DailyFoodInfo.MealName "
				+ "LEFT JOIN FoodUnits "
				+ "ON FoodData.FoodNo=FoodUnits.FoodNo AND FoodUnits.isOn=1 "
				+ "WHERE FoodData.SKindNo="
				+ SKindNo
				+ " AND FoodData.isOn=1";
		Cursor cursor = super.database.rawQuery(Constraint, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FoodDataEntity foodDataEntity = new FoodDataEntity();
			foodDataEntity.setFoodNo(cursor.getInt(0));
			foodDataEntity.setFoodName(cursor.getString(1));
			foodDataEntity.setCalory(cursor.getFloat(2));
			foodDataEntity.setProtein(cursor.getFloat(3));
			foodDataEntity.setCHO(cursor.getFloat(4));
			foodDataEntity.setFat(cursor.getFloat(5));
			foodDataEntity.setIsFavorite(cursor.getInt(6));
			// Index 7 holds the meal quantity here, which moves Units and UnitsValue to 8 and 9;
			// this is why these rows are not mapped by cursorToFoodDataEntity.
			foodDataEntity.setMealQuantity(cursor.getFloat(7));
			foodDataEntity.setUnits(cursor.getString(8));
			foodDataEntity.setUnitsValue(cursor.getFloat(9));
			entities.add(foodDataEntity);
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
		super.close();

		return entities;
	}

	// 取得我的最愛的食物
	public ArrayList<FoodDataEntity> getFavoriteFoodDate() {
		ArrayList<FoodDataEntity> entities = new ArrayList<FoodDataEntity>();

		// Same nine-column shape as getFoodDate, filtered to enabled foods whose isFavorite is 1.
		String select = "SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,"
				+ "FoodData.Protein,FoodData.CHO,FoodData.Fat,FoodData.isFavorite,"
				+ "FoodUnits.Units,FoodUnits.UnitsValue "
				+ "FROM FoodData "
				+ "LEFT JOIN FoodUnits "
				+ "ON FoodData.FoodNo=FoodUnits.FoodNo AND FoodUnits.isOn=1 "
				+ "WHERE FoodData.isFavorite=1 AND FoodData.isOn=1";

		Cursor cursor = super.database.rawQuery(select, new String[] {});

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			entities.add(cursorToFoodDataEntity(cursor));
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
		super.close();

		return entities;
	}

	// 取得最近使用的記錄
	public ArrayList<FoodDataEntity> getRecent(int count) {
		ArrayList<FoodDataEntity> entities = new ArrayList<FoodDataEntity>();

		// Only foods that have a selectTime take part, newest first. LIMIT counts joined rows, so
		// a food with two active unit rows uses two of the count slots. For example, count 10 can
		// return fewer than 10 distinct foods. In SQLite a negative LIMIT means no limit.
		String select = "SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,"
				+ "FoodData.Protein,FoodData.CHO,FoodData.Fat,FoodData.isFavorite,"
				+ "FoodUnits.Units,FoodUnits.UnitsValue "
				+ "FROM FoodData "
				+ "LEFT JOIN FoodUnits "
				+ "ON FoodData.FoodNo=FoodUnits.FoodNo AND FoodUnits.isOn=1 "
				+ "WHERE FoodData.selectTime IS NOT NULL AND FoodData.isOn=1 "
				+ "ORDER BY FoodData.selectTime DESC " + "LIMIT " + count;

		Cursor cursor = super.database.rawQuery(select, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			entities.add(cursorToFoodDataEntity(cursor));
			cursor.moveToNext();

		}

		cursor.close();
		super.close();

		return entities;
	}

	// 更新食物選擇時間
	public void updateSeleteTime(
			ArrayList<CandidateDailyFoodInfoEntity> entities) {

		// One ContentValues is reused; each pass overwrites its only key, selectTime, so each
		// update writes only the current item's time.
		ContentValues light_drv_fv = new ContentValues();

		for (CandidateDailyFoodInfoEntity item : entities) {
			light_drv_fv.put("selectTime", item.getSelectedTime());

			// The row is matched by the FoodNo of the wrapped FoodDataEntity, so each candidate
			// updates exactly the catalogue food it came from.
			String Constraint = "FoodNo=" + item.getEntity().getFoodNo();

			super.database.update("FoodData", light_drv_fv, Constraint, null);
		}

		super.close();

	}

	// 更新代表我的最愛的食物
	public void updateFavoriteFoodDate(ArrayList<FavoriteInfoEntity> entities) {

		// Same reuse pattern as updateSeleteTime: isFavorite is overwritten on each pass and
		// written to the food with the item's FoodNo.
		ContentValues light_drv_fv = new ContentValues();

		for (FavoriteInfoEntity item : entities) {
			light_drv_fv.put("isFavorite", item.getIsFavorite());

			String Constraint = "FoodNo=" + item.getFoodNo();

			super.database.update("FoodData", light_drv_fv, Constraint, null);
		}

		super.close();

	}
	
	// 更新代表我的最愛的食物
	public void updateFavoriteFoodDate(int foodNo,boolean isFavorite) {

		ContentValues light_drv_fv = new ContentValues();

		
		// The boolean is stored as 1 or 0, the integer form that getFavoriteFoodDate filters on
		// with isFavorite=1.
		if (isFavorite == true)
		{
			light_drv_fv.put("isFavorite", 1);	
		}else
		{
			light_drv_fv.put("isFavorite", 0);
		}
			

			String Constraint = "FoodNo=" + foodNo;

			super.database.update("FoodData", light_drv_fv, Constraint, null);
		

		super.close();

	}

	// cursor to FoodDataEntity
	private FoodDataEntity cursorToFoodDataEntity(Cursor cursor) {
		// Expects the raw-query order FoodNo, FoodName, Calory, Protein, CHO, Fat, isFavorite,
		// Units, UnitsValue. CHO comes before Fat here, unlike in allColumns.
		FoodDataEntity foodDataEntity = new FoodDataEntity();
		foodDataEntity.setFoodNo(cursor.getInt(0));
		foodDataEntity.setFoodName(cursor.getString(1));
		foodDataEntity.setCalory(cursor.getFloat(2));
		foodDataEntity.setProtein(cursor.getFloat(3));
		foodDataEntity.setCHO(cursor.getFloat(4));
		foodDataEntity.setFat(cursor.getFloat(5));
		foodDataEntity.setIsFavorite(cursor.getInt(6));
		foodDataEntity.setUnits(cursor.getString(7));
		foodDataEntity.setUnitsValue(cursor.getFloat(8));
		return foodDataEntity;
	}

}

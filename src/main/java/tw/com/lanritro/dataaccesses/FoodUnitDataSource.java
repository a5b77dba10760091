/*
 * Lists the active unit choices of one food from the FoodUnits table as FoodUnitEntity objects,
 * reading the cursor by the positions in allColumns and calling the base close() afterwards.
 */
package tw.com.lanritro.dataaccesses;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.FoodUnitEntity;

public class FoodUnitDataSource extends BaseDataSource {

	private String[] allColumns = { "FoodUnitsId", "FoodNo", "Units",
			"UnitsValue", "isOn", "Sequence" };

	public FoodUnitDataSource(Context context) {
		super(context);
	}

	// 取得所有與食物相關聯單位
	public ArrayList<FoodUnitEntity> getFoodUnits(int SKindNo) {
		ArrayList<FoodUnitEntity> entities = new ArrayList<FoodUnitEntity>();

		// The argument is compared with the FoodNo column, so it must be a food number; for
		// example 12 gives isOn=1 AND FoodNo=12. A food with no active units returns an empty
		// list.
		String Constraint = "isOn=1" + " AND " + "FoodNo=" + SKindNo;

		Cursor cursor = super.database.query("FoodUnits", allColumns,
				Constraint, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FoodUnitEntity entity = new FoodUnitEntity();

			entity.setFoodUnitsId(cursor.getInt(0));
			entity.setFoodNo(cursor.getInt(1));
			entity.setUnits(cursor.getString(2));
			entity.setUnitsValue(cursor.getInt(3));
			entity.setIsOn(cursor.getInt(4));
			entity.setSequence(cursor.getInt(5));

			entities.add(entity);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		super.close();

		return entities;
	}
}

/*
 * Lists the enabled rows of the FoodType table as FoodTypeEntity objects by reading the cursor
 * columns in the order of allColumns, then calls the base close().
 */
package tw.com.lanritro.dataaccesses;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.FoodTypeEntity;

public class FoodTypeDataSource extends BaseDataSource {

	private String[] allColumns = { "FoodType", "TypeName", "isOn", "Sequence" };

	public FoodTypeDataSource(Context context) {
		super(context);
	}

	// 取得全部啟用的類型
	public ArrayList<FoodTypeEntity> getFoodType() {
		ArrayList<FoodTypeEntity> entities = new ArrayList<FoodTypeEntity>();

		// Only isOn=1 rows are returned, in the order the query yields them. Sequence is read into
		// each entity but is not used to sort, and an empty table gives an empty list.
		String Constraint = "isOn=1";

		Cursor cursor = super.database.query("FoodType", allColumns,
				Constraint, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FoodTypeEntity entity = new FoodTypeEntity();

			entity.setFoodType(cursor.getInt(0));

			entity.setTypeName(cursor.getString(1));
			entity.setIsOn(cursor.getInt(2));
			entity.setSequence(cursor.getInt(3));

			entities.add(entity);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		super.close();

		return entities;
	}

}

/*
 * A holder filled through setters one field at a time; fields start at 0 or null, and each setter
 * overwrites one field with no checks.
 */
package tw.com.lanritro.dataaccesses.entities;

/**
 * One portion unit of a food (a FoodUnits row).
 */
public class FoodUnitEntity {
	private int FoodUnitsId;
	private int FoodNo;
	private String Units;
	/**
	 * An int, unlike the float UnitsValue of FoodDataEntity.
	 */
	private int UnitsValue;
	private int isOn;
	private int Sequence;

	public void setFoodUnitsId(int foodUnitsId) {
		FoodUnitsId = foodUnitsId;
	}

	public void setFoodNo(int foodNo) {
		FoodNo = foodNo;
	}

	public void setUnits(String units) {
		Units = units;
	}

	public void setUnitsValue(int unitsValue) {
		UnitsValue = unitsValue;
	}

	public void setIsOn(int isOn) {
		this.isOn = isOn;
	}

	public void setSequence(int sequence) {
		Sequence = sequence;
	}
}

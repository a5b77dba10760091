/*
 * A mutable holder for one food type row; of its four fields, only the type number and the name
 * can be read back through getters.
 */
package tw.com.lanritro.dataaccesses.entities;

/**
 * One food type (a FoodType row).
 */
public class FoodTypeEntity {
	private int FoodType;
	private String TypeName;
	private int isOn;
	private int Sequence;

	public int getFoodType() {
		return FoodType;
	}

	public void setFoodType(int foodType) {
		FoodType = foodType;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public void setIsOn(int isOn) {
		this.isOn = isOn;
	}

	public void setSequence(int sequence) {
		Sequence = sequence;
	}
}

/*
 * Serializable so a pick can be put into an Intent or Bundle; the DailyFoodInfoEntity it wraps is
 * Serializable as well, which serialization requires.
 */
package tw.com.lanritro.dataaccesses.entities;

import java.io.Serializable;

/**
 * A food picked in the food picker: the meal's food row, when it was picked and whether it is new
 * or changed (1) or as stored (0).
 */
public class CandidateDailyFoodInfoEntity implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private DailyFoodInfoEntity entity;
	private String selectedTime;
	/**
	 * Starts at 0, the value for "as stored", until set.
	 */
	private int isNeworUpdate;

	public DailyFoodInfoEntity getEntity() {
		return entity;
	}

	public void setEntity(DailyFoodInfoEntity entity) {
		this.entity = entity;
	}

	public String getSelectedTime() {
		return selectedTime;
	}

	public void setSelectedTime(String selectedTime) {
		this.selectedTime = selectedTime;
	}

	public int getIsNeworUpdate() {
		return isNeworUpdate;
	}

	public void setIsNeworUpdate(int isNeworUpdate) {
		this.isNeworUpdate = isNeworUpdate;
	}
}

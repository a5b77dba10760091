package tw.com.lanritro.dataaccesses.entities;

/**
 * Whether a food is a favourite (1) or not (0).
 */
public class FavoriteInfoEntity {
	private int FoodNo;
	private int isFavorite;

	public int getFoodNo() {
		return FoodNo;
	}

	public int getIsFavorite() {
		return isFavorite;
	}
}

/*
 * Holds the before-meal and after-meal minimum, maximum and sum as public int fields. It keeps
 * sums rather than averages.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

/** 血糖數值統計量 */
public final class BSStatistics {
    /** 飯前最小值 */
    public int minBeforeMeal;
    
    /** 飯前最大值 */
    public int maxBeforeMeal;
    
    /** 飯前加總值 */
    public int sumBeforeMeal;
    
    
    /** 飯後最小值 */
    public int minAfterMeal;
    
    /** 飯後最大值 */
    public int maxAfterMeal;
    
    /** 飯後加總值 */
    public int sumAfterMeal;


    /**
     * Builds a new instance and copies all six fields by hand, without super.clone.
     */
    @Override
    public BSStatistics clone() {
        final BSStatistics copy = new BSStatistics();
        copy.minAfterMeal = this.minAfterMeal;
        copy.maxAfterMeal = this.maxAfterMeal;
        copy.minBeforeMeal = this.minBeforeMeal;
        copy.maxBeforeMeal = this.maxBeforeMeal;
        copy.sumBeforeMeal = this.sumBeforeMeal;
        copy.sumAfterMeal = this.sumAfterMeal;
        return copy;
    }
}

package tw.org.pribeno.www.android.threeheight.views;

/**
 * How the chart generators label the date axis.
 */
public enum LabelMode {
	Day, NextDay, Week, Month
}

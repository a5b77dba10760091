/*
 * One callback that takes the update time as a String, in no fixed format.
 */
package tw.com.lanritro;

/**
 * A screen whose fragments download data: the fragment reports the time of the last update and
 * the screen shows it.
 */
public interface onUpdateTimeListener {
    void onUpdateTime(String date);
}

/*
 * Contract for a screen's title bar: show or hide a back button with an icon and label, set the
 * title, and handle back clicks.
 */
package tw.com.meldarix.commonlibrary.title;

import android.view.View;

public interface TitleSetting {

    /**
     * 設定 back button
     * @param iconResId 自己從資源匯入的 icon 圖(例：R.drawable.btn_back_arrow_transparent_white)
     * @param title title (例：返回)
     */
    public void showBackButton(int iconResId, String title);

    public void hideBackButton();

    public void setTitle(String title);

    public void onBackClick(View view);

}

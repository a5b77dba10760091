package tw.com.lanritro;

/**
 * The service-provider screen's fragments tell their activity what to show.
 */
public interface OnFragmentListener {
    /**
     * 通知 Activity，Fragment 顯示/隱藏 Titlebar 右邊的按鈕與事件
     */
    void onTitleBtnVisible(boolean visible);

    /** Asks the activity to load the service provider's data again. */
    void onLoadSPData();
}

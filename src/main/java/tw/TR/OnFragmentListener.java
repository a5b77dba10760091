package tw.TR;

/**
 * Package-private, so only classes in tw.TR can implement or use it.
 */
interface OnFragmentListener {
    /**
     * 通知 Activity，Fragment 顯示/隱藏 Titlebar 右邊的按鈕與事件
     *
     * @param visible
     */
    void onTitleBtnVisible(boolean visible);
}

/*
 * Shows a picker popup anchored at the bottom of the screen, on top of a full-screen dimming
 * popup, and reports the chosen item to an OnePickerPopWindowListener. Each constructor sets the
 * static starting index from itemPickerId and stores the context, listener and anchor view. It
 * then fills the static _pickerArray either with the given strings or with "1" through strCount,
 * and calls createPopupWindows, which shows both windows immediately. Confirm reads the wheel
 * index, reports it three ways and dismisses both windows, while cancel only dismisses them.
 * Because _pickerArray and oneItemPickerId are static, every instance shares them.
 */
package tw.org.pribeno.n400.android.views;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import tw.org.pribeno.n400.android.exts.landaNix.picker.OneItemPicker;
import tw.org.pribeno.n400.android.interfaces.OnePickerPopWindowListener;

public class OneItemPickerPopupWindow extends PopupWindow {

    private OnePickerPopWindowListener mListener;
    private Context mContext;

    /**
     * Static, so a newer popup replaces the array that an earlier, still-open popup uses when its
     * confirm button is pressed.
     */
    private  static String[] _pickerArray;
    public PopupWindow AlphapopupWindow;
    private View _showView;
    private int alpha_color = -1879048192;

    public OneItemPickerPopupWindow(Context context,
            OnePickerPopWindowListener listener, View showView, String strCount,String itemPickerId)
            throws InterruptedException {
        // Integer.valueOf throws NumberFormatException on non-numeric text; the parsed value
        // becomes the row that createPopupWindows selects.
        oneItemPickerId = Integer.valueOf(itemPickerId);
        this.mContext = context;
        this.mListener = listener;
        this._showView = showView;

        // A count of "3" yields {"1","2","3"}, and "0" yields an empty array; a negative count
        // throws NegativeArraySizeException.
        String[] pickerArray = new String[Integer.valueOf(strCount)];
        for (int i = 0; i < Integer.valueOf(strCount); ++i)
            pickerArray[i] = String.valueOf(i + 1);
        _pickerArray = pickerArray;

        closeSoftInput();

        // 創建PopupWindow 框/pick
        createPopupWindows();
    }

    public OneItemPickerPopupWindow(Context context,
                                    OnePickerPopWindowListener listener, View showView, String[] pickerArray,String itemPickerId)
            throws InterruptedException {
        oneItemPickerId = Integer.valueOf(itemPickerId);
        this.mContext = context;
        _pickerArray = pickerArray;
        this.mListener = listener;
        this._showView = showView;

        closeSoftInput();

        // 創建PopupWindow 框/pick
        createPopupWindows();
    }

    public OneItemPickerPopupWindow(Context context,
            OnePickerPopWindowListener listener, View showView, View popupView,String strCount,String itemPickerId) throws InterruptedException {
        // The content view given here is replaced by setContentView in createPopupWindows; the
        // size arguments are set again there as well.
        super(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        oneItemPickerId = Integer.valueOf(itemPickerId);
        this.mContext = context;
        this.mListener = listener;
        this._showView = showView;
        String[] pickerArray = new String[Integer.valueOf(strCount)];
        for (int i = 0; i < Integer.valueOf(strCount); ++i)
            pickerArray[i] = String.valueOf(i + 1);
        _pickerArray = pickerArray;

        closeSoftInput();

        // 創建PopupWindow 框/pick
        createPopupWindows();
    }

    public OneItemPickerPopupWindow(Context context,
                                    OnePickerPopWindowListener listener, View showView, View popupView,String[] pickerArray,String itemPickerId) throws InterruptedException {
        super(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        oneItemPickerId = Integer.valueOf(itemPickerId);
        this.mContext = context;
        _pickerArray = pickerArray;
        this.mListener = listener;
        this._showView = showView;

        closeSoftInput();

        // 創建PopupWindow 框/pick
        createPopupWindows();
    }
    /**
     * Assigned in createPopupWindows and read by checklistener to get the selected index.
     */
    OneItemPicker oneItemPickerView;
    private void closeSoftInput() {
    }

    /** 最近一次選取的項目索引 */
    public static int oneItemPickerId = 0;
    /**
     * Stores the wheel's index in the shared static field before notifying, so the listener and
     * later popups see the same value.
     */
    private View.OnClickListener checklistener = new View.OnClickListener() {

        public void onClick(View v) {
            // 觸發  oneItemPickerPopupListener 事件
            oneItemPickerId =oneItemPickerView.getClassIdx();
            // Calls the listener three times in a fixed order: with the index, then with the item
            // text, then with the anchor view and the item text.
            mListener.onPostQuery(oneItemPickerId);
            mListener.onPostQuery(_pickerArray[oneItemPickerId]);
            mListener.onPostQuery(_showView,_pickerArray[oneItemPickerId]);
            Log.i("pickeronclick_check","oneItemPickerId="+oneItemPickerId);
            // Dismisses the picker before the dimming window; both must be dismissed, or the
            // full-screen dim layer stays on screen.
            dismiss();
            setFocusable(false);
            AlphapopupWindow.dismiss();
            AlphapopupWindow.setFocusable(false);
        }
    };

    private View.OnClickListener cancallistener = new View.OnClickListener() {

        public void onClick(View v) {
            // Leaves oneItemPickerId as it was, because cancel reports nothing to the listener.
            Log.i("pickeronclick_cancel","oneItemPickerId="+oneItemPickerId);
            dismiss();
            setFocusable(false);
            AlphapopupWindow.dismiss();
            AlphapopupWindow.setFocusable(false);
        }
    };

    /**
     * The dimming window is shown first and the picker second, so the picker is added on top of
     * the dim layer. The picker's buttons and wheel are wired only after setContentView, because
     * they are looked up in the newly inflated content.
     */
    private void createPopupWindows() {
        // alpha
        LayoutInflater factory = LayoutInflater.from(mContext);
        View alphaView = factory
                .inflate(R.layout.alpha_color, null);
        // FILL_PARENT has the same value as MATCH_PARENT, so the dim layer covers the whole window
        // of the anchor view.
        AlphapopupWindow = new PopupWindow(alphaView,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        AlphapopupWindow.showAtLocation(_showView, Gravity.FILL, 0, 0);
        AlphapopupWindow.setFocusable(true);
        AlphapopupWindow.update();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.oneitempickerpopupwindow,
                null);
        // Replaces any content view that a constructor passed to super.
        this.setContentView(popView);

        // 層疊窗口大小
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.PopupAnimation);

        // Anchors the picker at the bottom edge with no offset; the animation style set just above
        // applies when the window appears.
        showAtLocation(_showView, Gravity.BOTTOM, 0, 0);

        // 刷新窗口狀態
        this.update();
        this.setTouchable(true);
        this.setFocusable(true);

        Button btn_check = (Button) getContentView().findViewById(
                R.id.btn_check);
        Button btn_cancel = (Button) getContentView().findViewById(
                R.id.btn_cancel);

        btn_check.setOnClickListener(checklistener);
        btn_cancel.setOnClickListener(cancallistener);

        // The picker comes from the popup layout, so setInitOneItemPicker must supply the array
        // before the wheel has any rows.
        oneItemPickerView = (OneItemPicker) getContentView()
                .findViewById(R.id.One_Picker);
        // 傳遞值到選擇器中
        oneItemPickerView.setInitOneItemPicker(mContext, _pickerArray);
        // Restores the starting row taken from the itemPickerId constructor argument.
        oneItemPickerView.setItem(oneItemPickerId);

    }
}

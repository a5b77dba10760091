/*
 * Builds a four-wheel numeric picker that reports a decimal number: the first three wheels supply
 * the integer digits and the fourth supplies the single decimal digit. onCreate inflates the
 * layout, binds digit adapters, sets the start positions and registers the shared onScrolling
 * listener on all four wheels. When any wheel stops scrolling, the listener reads the four current
 * indices, builds a value such as 12.5 and passes it to every listener added through
 * addScrollFinishListener, in the order they were added. Indices can also be read and set
 * directly, and each wheel can be enabled or disabled.
 */
package com.landaNix.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;
import com.landaNix.util.WheelView3;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GLU_FourItemPicker extends RelativeLayout {
    private Context context;
    private String[] strone = new String[] { "0", "1", "2", "3", "4", "5" };
    private String[] strtwo = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
    private String[] strthree = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
    private String[] strfour = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
    private boolean scrolling = false;

    /**
     * Listeners are notified in registration order. Adding the same listener twice makes it fire
     * twice, and no method here removes a listener.
     */
    private List<OnWheelScrollFinishListener> scrollFinishListeners = new LinkedList<>();

    public void addScrollFinishListener(OnWheelScrollFinishListener listener) {
        scrollFinishListeners.add(listener);
    }

    public interface OnWheelScrollFinishListener {
        /**
         * Called when scrolling finished.
         *
         * @param value the value which the widget is stopped on (button up)
         */
        void onScrollingFinished(float value);
    }

    public GLU_FourItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onCreate();
    }

    public GLU_FourItemPicker(Context context) {
        super(context);
        this.context = context;
        onCreate();
    }

    /**
     * Custom arrays change what the wheels show, but the reported value is still built from the
     * wheel positions, not from these texts.
     */
    public GLU_FourItemPicker(Context context, String[] strone, String[] strtwo,
            String[] strthree, String[] strfour) {
        super(context);
        this.context = context;
        this.strone = strone;
        this.strtwo = strtwo;
        this.strthree = strthree;
        this.strfour = strfour;
        onCreate();
    }

    private void onCreate() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.glu_fouritempicker, this, true);
        WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
        wv_one.setVisibleItems(5);
        wv_one.setViewAdapter(new GLU_FourItemPicker.ClassAdapter(context, strone));

        WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
        wv_two.setVisibleItems(5);
        wv_two.setViewAdapter(new GLU_FourItemPicker.ClassAdapter(context, strtwo));

        WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
        wv_three.setVisibleItems(5);
        wv_three.setViewAdapter(new ClassAdapter(context, strthree));

        WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
        wv_four.setVisibleItems(5);
        wv_four.setViewAdapter(new ClassAdapter(context, strfour));

        // The start positions 0, 0, 2 and 0 correspond to the reported value "002.0", that is 2.0.
        wv_one.setCurrentItem(0);
        wv_two.setCurrentItem(0);
        wv_three.setCurrentItem(2);
        wv_four.setCurrentItem(0);

        // onScrolling is already assigned when onCreate runs, because field initializers run
        // before the constructor body.
        wv_one.addScrollingListener(onScrolling);
        wv_two.addScrollingListener(onScrolling);
        wv_three.addScrollingListener(onScrolling);
        wv_four.addScrollingListener(onScrolling);
    }

    /**
     * One listener instance is shared by all four wheels, so it ignores which wheel stopped and
     * always rereads every wheel.
     */
    public OnWheelScrollListener onScrolling = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
            WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
            WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
            WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
            // Worked example: indices 1, 2, 5 and 3 give "125.3". Leading zeros are harmless, so
            // 0, 0, 7 and 4 give "007.4", which parses as 7.4. An index of 10 or more, which only
            // longer custom arrays allow, adds two characters and shifts the digit places.
            String res = String.valueOf(wv_one.getCurrentItem())
                    + String.valueOf(wv_two.getCurrentItem())
                    + String.valueOf(wv_three.getCurrentItem()) +"."+ String.valueOf(wv_four.getCurrentItem());
            for (OnWheelScrollFinishListener listener : scrollFinishListeners) {
                // The string is parsed again for each listener; when no listener is registered,
                // nothing is parsed.
                listener.onScrollingFinished(Float.parseFloat(res));
            }
        }

        // The callbacks for the other wheel type do nothing here, since all four wheels are cast
        // to WheelView.
        @Override
        public void onScrollingStarted(WheelView3 wheel3) {
        }

        @Override
        public void onScrollingFinished(WheelView3 wheel3) {
        }
    };

    /**
     * Returns a position; with the default arrays the position equals the digit shown on that
     * wheel.
     */
    public int getONEIdx() {
        WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
        return wv_one.getCurrentItem();
    }

    public int getTWOIdx() {
        WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
        return wv_two.getCurrentItem();
    }

    public int getTHREEIdx() {
        WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
        return wv_three.getCurrentItem();
    }

    public int getFOURIdx() {
        WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
        return wv_four.getCurrentItem();
    }

    /**
     * Positions are applied in order from the first wheel to the fourth, with no range check here.
     */
    public void setItem(int one, int two, int three, int four) {
        WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
        wv_one.setCurrentItem(one);

        WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
        wv_two.setCurrentItem(two);

        WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
        wv_three.setCurrentItem(three);

        WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
        wv_four.setCurrentItem(four);
    }

    /**
     * Moves only the decimal wheel and leaves the three integer digits as they are.
     */
    public void setFOURIdx(int four) {
        WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
        wv_four.setCurrentItem(four);
    }

    /**
     * Each flag is applied to its own wheel, so the wheels can be locked independently.
     */
    public void setItemEnable(boolean one, boolean two, boolean three,
                              boolean four) {
        WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
        wv_one.setEnabled(one);

        WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
        wv_two.setEnabled(two);

        WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
        wv_three.setEnabled(three);

        WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
        wv_four.setEnabled(four);
    }

    private class ClassAdapter2 extends AbstractWheelTextAdapter {
        String[] stritem;

        protected ClassAdapter2(Context ctx, String[] str) {
            super(ctx, R.layout.classpicker, 0);
            setItemTextResource(R.id.class_name);
            this.stritem = str;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView cls = (TextView) view.findViewById(R.id.class_name);
            if(Locale.getDefault().getLanguage().equals("th")){
                cls.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }else{
                cls.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return stritem != null ? stritem.length : 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return stritem[index];
        }
    }

    /**
     * Adapter used by all four wheels. Item views come from the classpicker layout at 28dip, with
     * text taken straight from the array, and a null array yields zero items.
     */
    private class ClassAdapter extends AbstractWheelTextAdapter {
        String[] stritem;

        protected ClassAdapter(Context ctx, String[] str) {
            super(ctx, R.layout.classpicker, 0);
            setItemTextResource(R.id.class_name);
            this.stritem = str;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView cls = (TextView) view.findViewById(R.id.class_name);
            cls.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            return view;
        }

        @Override
        public int getItemsCount() {
            return stritem != null ? stritem.length : 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return stritem[index];
        }
    }
}

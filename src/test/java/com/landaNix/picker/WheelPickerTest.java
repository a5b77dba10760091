package com.landaNix.picker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landaNix.util.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void datePickerShowsScrollsAndReadsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePicker picker = new DatePicker(activity, "2015/03/20", "2017/05/15");
        activity.setContentView(picker);
        picker.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        assertEquals("2017/05/15", picker.getDate());

        WheelView month = picker.findViewById(R.id.wv_month);
        int h = month.getHeight() / 5;
        // The middle row shows the current item.
        assertEquals("05 May", ((TextView) month.getChildAt(3)).getText().toString());
        // Dragging up by one row moves to the next month.
        drag(month, month.getHeight() / 2f, month.getHeight() / 2f - h);
        assertEquals("2017/06/15", picker.getDate());
        // A tap two rows above the middle goes back two months.
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h / 2f, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, h / 2f, 0));
        assertEquals("2017/04/15", picker.getDate());
    }
}

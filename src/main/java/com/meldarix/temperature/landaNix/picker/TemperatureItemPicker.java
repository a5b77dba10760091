/*
 * Sets adapters on the first two wheels in the constructor, and wraps each scroll-finish listener
 * added later so callers get a number rather than wheel indices.
 */
package com.meldarix.temperature.landaNix.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.picker.GLU_FourItemPicker;
import com.landaNix.util.WheelView;

import cn.com.tianruihealth.R;

/**
 * The thermometer's picker: GLU_FourItemPicker with the wheels place of measuring (ear,
 * forehead), tens digit (index 0 is 3), units and tenths. Its scroll-finish listeners get the
 * temperature these wheels show.
 */
public class TemperatureItemPicker extends GLU_FourItemPicker {

    public TemperatureItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        String pkg = context.getPackageName();
        // The place names come from the host app's strings tempsdk_type0 and tempsdk_type1.
        // getString throws if either one is missing.
        setWheelItems(R.id.wv_one, new String[] {
                res.getString(res.getIdentifier("tempsdk_type0", "string", pkg)),
                res.getString(res.getIdentifier("tempsdk_type1", "string", pkg)) });
        setWheelItems(R.id.wv_two, new String[] { "3", "4" });
    }

    private void setWheelItems(int wheelId, String[] items) {
        // Each wheel gets its own adapter, which draws items with the classpicker layout and its
        // class_name text view.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), items);
        adapter.setItemResource(R.layout.classpicker);
        adapter.setItemTextResource(R.id.class_name);
        ((WheelView) findViewById(wheelId)).setViewAdapter(adapter);
    }

    @Override
    public void addScrollFinishListener(final OnWheelScrollFinishListener listener) {
        super.addScrollFinishListener(new OnWheelScrollFinishListener() {
            @Override
            public void onScrollingFinished(float value) {
                // The number is built as text: the tens from wheel two's index plus 3, then the
                // indices of wheels three and four as units and tenths. For example, indices 0, 6
                // and 5 give 36.5.
                listener.onScrollingFinished(Float.parseFloat(
                        (getTWOIdx() + 3) + "" + getTHREEIdx() + "." + getFOURIdx()));
            }
        });
    }
}

/*
 * Chart marker that writes the touched entry's y value into the tvContent text of the given layout
 * as a whole number.
 */
package com.zendarel.utility;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import cn.com.tianruihealth.R;

/** Marker that shows the value of the touched chart entry. */
public class CustomMarkerView extends MarkerView {

    private TextView tvContent;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e) {
        // The int cast drops the fraction toward zero, so 72.9 shows as 72 and -3.7 as -3.
        tvContent.setText(String.valueOf((int) e.getY()));
    }
}

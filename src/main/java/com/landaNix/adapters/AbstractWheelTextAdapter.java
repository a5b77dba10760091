/*
 * Turns an item index into a row view for a wheel. Subclasses supply the count and the text;
 * getItem builds or reuses a view, finds the TextView in it and fills it. Which view is built
 * depends on itemResourceId, and where the text goes depends on itemTextResourceId. Both can be
 * changed through the setters and apply from the next getItem call.
 */
package com.landaNix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters: makes one row view per item and puts the item's text in it. The
 * row is a plain TextView, or the given item layout with the text view of the given id in it.
 */
public abstract class AbstractWheelTextAdapter {

    /** Item resource that stands for a plain TextView made by the adapter */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    /**
     * Id of the TextView inside an inflated row; 0 means the row view itself must be the TextView.
     */
    protected int itemTextResourceId;
    /** Text size (sp) of the plain TextView rows */
    protected int textSize = 24;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * The row view of an item, or null for an index outside the items.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // WheelView puts an empty placeholder view in the slot when this returns null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed convertView is reused as it is and only its text is replaced, so it must have
        // the same structure as a newly made row.
        View view = convertView;
        if (view == null) {
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                TextView textView = new TextView(context);
                textView.setTextColor(0xFF101010);
                textView.setGravity(Gravity.CENTER);
                // setTextSize(int) takes scaled pixels (sp), so the row text follows the user's
                // font scale.
                textView.setTextSize(textSize);
                textView.setLines(1);
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                // Padding is in raw pixels, not dp, so it looks thinner on dense screens.
                textView.setPadding(0, 8, 0, 8);
                view = textView;
            } else {
                view = inflater.inflate(itemResourceId, parent, false);
            }
        }
        TextView textView = null;
        // With id 0 and an inflated row that is not a TextView, no text is set and the row is
        // returned without text.
        if (itemTextResourceId == 0 && view instanceof TextView) {
            textView = (TextView) view;
        } else if (itemTextResourceId != 0) {
            textView = (TextView) view.findViewById(itemTextResourceId);
        }
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null item text shows as an empty row rather than failing in setText.
            textView.setText(text == null ? "" : text);
        }
        return view;
    }
}

/*
 * A TextView that passes each touch event to the normal TextView handling first. Only when that
 * handling reports the event consumed does it ask two containers, reached through static fields of
 * other screen classes, to stop intercepting touches. onDraw only delegates, so drawing matches a
 * plain TextView.
 */
package com.zendarel.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import tw.com.lanritro.UrgeMessageReplyPage;
import tw.quarevex.UrgeMainFragment;

public class MyDispatchTouchTextView extends TextView {

    public MyDispatchTouchTextView(Context context)
    {
        super(context);
    }
    public MyDispatchTouchTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MyDispatchTouchTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The super call must come first because its return value decides whether the containers
        // are told anything. Events it does not handle leave the containers' interception as it
        // was.
        final boolean handled = super.dispatchTouchEvent(event);

        // 處理觸控時不讓外層列表攔截事件；避免引發錯誤，所以判斷 !=null
        if( handled == true )
        {
            if(UrgeMainFragment.spListView!=null)
                UrgeMainFragment.spListView.requestDisallowInterceptTouchEvent(true);
            if(UrgeMessageReplyPage.mGridMain!=null)
                UrgeMessageReplyPage.mGridMain.requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }


}

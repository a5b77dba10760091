/*
 * Sets how each reply row shows its message and time. The base adapter calls setContent and
 * setDateTime with the row's UrgeMessageReplyInfo and the TextView to fill, and the overrides
 * write into that view. TR_UrgeMessageReplyPage creates this adapter for its reply list.
 */
package tw.TR;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.UrgeMessageReplyInfoAdapter;

import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.UrgeMessageReplyInfo;

public class TR_UrgeMessageReplyInfoAdapter extends UrgeMessageReplyInfoAdapter {

    public TR_UrgeMessageReplyInfoAdapter(Context context, List<Parcelable> urgeMessageReplyInfos) {
        super(context, urgeMessageReplyInfos);
    }

    @Override
    protected void setContent(UrgeMessageReplyInfo info, TextView tv) {
        // The message goes through parseMultiLanguageCheerMessage and is wrapped in a font tag, so
        // Html.fromHtml renders it in colour #4169E1. The scrolling movement method lets long text
        // scroll inside the row's TextView.
        tv.setText(Html.fromHtml("<font color='#4169E1'>" + CommonFunction.parseMultiLanguageCheerMessage(mContext, info.getMessage()) + "</font>"), TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void setDateTime(UrgeMessageReplyInfo info, TextView tv) {
        String createDate = info.getCreateDate();
        // The relative time from compareJsonCurrentTime is shown in parentheses, e.g. "(" + s +
        // ")".
        tv.setText("(" + new GetDateTimeUtil().compareJsonCurrentTime(createDate,mContext) + ")");
    }
}

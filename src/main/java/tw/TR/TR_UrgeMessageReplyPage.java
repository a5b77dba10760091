/*
 * Fills the reply page for one recent message. setContent and setDateTime write the parsed message
 * and its relative time into tvContent and tvMinutesAgo. setListAdapter shows the replies in
 * mGridMain through TR_UrgeMessageReplyInfoAdapter, so the page and its rows use the same message
 * parsing and time format.
 */
package tw.TR;

import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.GetDateTimeUtil;

import java.util.List;

import tw.com.lanritro.UrgeMessageReplyPage;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;

public class TR_UrgeMessageReplyPage extends UrgeMessageReplyPage {

    @Override
    protected void setContent(UrgeRecentlyMsgInfo data)
    {
        TextView tv = (TextView) findViewById(R.id.tvContent);
        tv.setText(CommonFunction.parseMultiLanguageCheerMessage(this, data.getMessage()));
        // Long messages scroll inside the TextView; the text here is plain, unlike the coloured
        // HTML in reply rows.
        tv.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void setDateTime(UrgeRecentlyMsgInfo data)
    {
        TextView tv = (TextView)findViewById(R.id.tvMinutesAgo);
        String createDate = data.getCreateDate();
        // The relative time is wrapped in parentheses, matching the format of the reply rows.
        tv.setText("(" + new GetDateTimeUtil().compareJsonCurrentTime(createDate,this) + ")");
    }

    @Override
    protected void setListAdapter(List<Parcelable> urgeMessageReplyInfos) {
        TR_UrgeMessageReplyInfoAdapter adapter = new TR_UrgeMessageReplyInfoAdapter(this, urgeMessageReplyInfos);
        mGridMain.setAdapter(adapter);
    }
}

/*
 * Formats each row of the recent-message list. The base adapter keeps the row's views in holder
 * and calls setContent and setDateTime for each item. setContent writes the parsed message, and
 * setDateTime writes the relative time. TR_UrgeMainFragment creates this adapter.
 */
package tw.TR;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.UrgeRecentlyMsgInfoAdapter;

import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;

public class TR_UrgeRecentlyMsgInfoAdapter extends UrgeRecentlyMsgInfoAdapter {

    public TR_UrgeRecentlyMsgInfoAdapter(Context context, List<Parcelable> urgeRecentlyMsgInfo, Activity activity, String GroupId_) {
        super(context, urgeRecentlyMsgInfo, activity, GroupId_);
    }

    @Override
    protected void setContent(UrgeRecentlyMsgInfo data) {
        holder.tvContent.setText(CommonFunction.parseMultiLanguageCheerMessage(this.mContext, data.getMessage()));
    }

    @Override
    protected void setDateTime(UrgeRecentlyMsgInfo data) {
        String createDate = data.getCreateDate();
        // compareJsonCurrentTime turns the create date into a relative string, which is shown in
        // parentheses in tvMinutesAgo.
        String s = new GetDateTimeUtil().compareJsonCurrentTime(createDate,mContext);
        this.holder.tvMinutesAgo.setText("(" + s + ")");
    }
}

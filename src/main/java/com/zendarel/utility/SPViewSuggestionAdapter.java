/*
 * Fills a ListView-style list with one row per SPViewSuggestionInfo entry. A row layout is
 * inflated only when no recycled view is passed in, and every field is rebound on each call. Rows
 * alternate between a dark and a light background by position. Each row shows the entry's avatar
 * bitmap, the name followed by a fixed reminder string, the comment date above the abstract, and
 * the transaction date.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.SPViewSuggestionInfo;

public class SPViewSuggestionAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stored as given, not copied, so getCount and getView read the caller's list directly and it
     * must not be null.
     */
    private List<SPViewSuggestionInfo> mListSPViewSuggestionInfo;

    public SPViewSuggestionAdapter(Context mContext, List<SPViewSuggestionInfo> mListSPViewSuggestionInfo) {
        this.mContext = mContext;
        this.mListSPViewSuggestionInfo = mListSPViewSuggestionInfo;
    }

    @Override
    public int getCount() {
        return mListSPViewSuggestionInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mListSPViewSuggestionInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Read before any inflation, so an out-of-range position throws before a view is built.
        SPViewSuggestionInfo recordInfo = mListSPViewSuggestionInfo.get(position);
        if(view == null) {
            // Inflated with a null parent, so layout params from the XML root are not applied;
            // reused views skip this and rely on every field being reset below.
            view = LayoutInflater.from(mContext).inflate(R.layout.sp_viewsuggestion_layout, null);
        }

        // Set on every call, not only at inflation, because a recycled view keeps the previous
        // row's background; positions 0 and 2 get the dark image, 1 and 3 the light one.
        if(position % 2 == 0)
            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_70x540_dark));
        else
            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_70x540));

        // No holder is cached, so these lookups run again for every row shown.
        ImageView ivAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
        TextView tvSPName = (TextView)view.findViewById(R.id.tvSPName);
        TextView tvContent = (TextView)view.findViewById(R.id.tvContent);
        TextView tvDate = (TextView)view.findViewById(R.id.tvDate);

        ivAvatar.setImageBitmap(recordInfo.getAvatar());
        tvSPName.setText(recordInfo.getSPName() + " " + mContext.getResources().getString(R.string.company_reminds_you));
        // Gives two lines: the date label and comment date, then the abstract.
        tvContent.setText(mContext.getResources().getString(R.string.ask_date) + ": " +
                recordInfo.getCommentDate() + "\n" + recordInfo.getAbstract());
        tvDate.setText(recordInfo.getTxDate());
        Log.d("dev0926","帳號：" + recordInfo.getSPName() + " url = " + recordInfo.getProfileImgUrl());
        return view;
    }
}

/*
 * Adapter over the caller's list of providers. getView reuses a recycled cell or inflates a new
 * one, then looks up the four views and fills them from the SPMainInfo at that position. The list
 * is held by reference, so changes show after notifyDataSetChanged.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.SPMainInfo;

/**
 * Backs the provider grid with the caller's list: one cell per provider with avatar, name, content
 * and phone.
 */
public class SPMainInfoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must not be null, since getCount reads its size directly.
     */
    private List<SPMainInfo> mListSPMainInfo;

    public SPMainInfoAdapter(Context mContext, List<SPMainInfo> mListSPMainInfo) {
        this.mContext = mContext;
        this.mListSPMainInfo = mListSPMainInfo;
    }

    @Override
    public int getCount() {
        return mListSPMainInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mListSPMainInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SPMainInfo info = mListSPMainInfo.get(position);
        if (view == null) {
            // Inflated without a parent, so the root's layout_ attributes in the XML are dropped
            // and the grid's default cell params apply.
            view = LayoutInflater.from(mContext).inflate(R.layout.sp_main_item, null);
        }

        // The views are looked up on every bind, since no holder is kept in the tag.
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        TextView tvSPName = (TextView) view.findViewById(R.id.tvSPName);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        TextView tvPhone = (TextView) view.findViewById(R.id.tvPhone);

        // Every field is set on every bind, so a recycled cell keeps nothing from its previous
        // provider.
        ivAvatar.setImageBitmap(info.getAvatar());
        tvSPName.setText(info.getSPName());
        tvContent.setText(info.getContent());
        tvPhone.setText(info.getPhone());
        return view;
    }
}

/*
 * Lists messages, each with a title, a release-date line and a dot that marks unread ones. clear
 * and add swap the list reference that every other method reads.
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

import java.util.ArrayList;

import tw.com.meldarix.wghserieslibrary.entity.MessageInfo;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read by getCount, getItem and getView; add replaces it and clear sets it to null.
	 */
	ArrayList<MessageInfo> msgDataList;
	
	public MessageAdapter(Context context, ArrayList<MessageInfo> msgDataList) {
        this.context = context;
        this.msgDataList = msgDataList;       
    }
	@Override
	public int getCount() {
		return msgDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.program_message_list_item, null);		
			holder = new Holder();
			holder.tvRecordTime = (TextView)convertView.findViewById(R.id.tvRecordTime);
			holder.tvMessageTitle = (TextView)convertView.findViewById(R.id.tvMessageTitle);
			holder.ivDot = (ImageView)convertView.findViewById(R.id.ivDot);
			convertView.setTag(holder) ;
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tvMessageTitle.setText(msgDataList.get(position).getTitle());
		// The T separator in the record date is replaced by a space, so a value shaped like
		// dateTtime shows as date time, after the release_date string and a colon.
		String strRecordDate = context.getResources().getString(R.string.release_date) + ":" + msgDataList.get(position).getRecordDate().replace("T", " ");;
		holder.tvRecordTime.setText(strRecordDate);
		
		// An isRead of 1 hides the dot and any other value shows it. Visibility is set both ways
		// because recycled rows keep their previous state.
		if(msgDataList.get(position).getIsRead() == 1)
			holder.ivDot.setVisibility(View.INVISIBLE);
		else
			holder.ivDot.setVisibility(View.VISIBLE);
	
		return convertView;
	}
	public void clear()
	{
		msgDataList = null;
	}
	public void add(ArrayList<MessageInfo> msgDataList)
	{
		this.msgDataList = msgDataList;
	}
	public class Holder
	{
		TextView tvRecordTime;
		TextView tvMessageTitle;
		ImageView ivDot;
	}
}

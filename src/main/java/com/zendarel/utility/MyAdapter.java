/*
 * Shows a list of maps as either bold header rows or content rows, chosen for each position from a
 * parallel type array; both kinds take their text from the map's data key.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.util.HashMap;
import java.util.List;

// extend BaseAdapter for ListViews
public class MyAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;
	/**
	 * Must have an entry for every list position: 0 marks a header, and any other value marks a
	 * content row.
	 */
	private int[] type;
	
	public MyAdapter(Context context,List<HashMap<String, String>> list,int[] type) {
	    this.context = context;
	    this.list =list;
	    this.type = type;
	}
	
	@Override
	public int getCount() {
	    return list.size();
	}
	@Override
	public Object getItem(int arg0) {
	    return list.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
	    return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	   
	    // Each call inflates a fresh row and ignores convertView, so the two row layouts are never
	    // mixed up on reuse.
	    LayoutInflater inflater = LayoutInflater.from(context);
	    // render different view to cover two type of information
	    if(type[position]==0){
	    	convertView = inflater.inflate(R.layout.title_item, null);
		    String data = list.get(position).get("data");
		    TextView tv = (TextView)convertView.findViewById(R.id.tvDate);
		    tv.setText(data);
		    tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	    }else{
	    	convertView = inflater.inflate(R.layout.content_item, null);
	    	String data = list.get(position).get("data");
	    	// Content data must hold at least three comma-separated parts, e.g. "Rice,200,300"
	    	// shows Rice and 200 / 300.
	    	String[] dataCom = data.split(",");
	    	((TextView)convertView.findViewById(com.hbb20.R.id.content)).setText(dataCom[0]);
		    ((TextView)convertView.findViewById(R.id.calories)).setText(dataCom[1]+" / "+dataCom[2]);
	    }
	    return convertView;
	}
	
}

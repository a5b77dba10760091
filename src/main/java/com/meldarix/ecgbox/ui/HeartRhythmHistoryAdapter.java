/*
 * Binds a list of heart-rhythm record entities to list rows, inflating the row layout by resource
 * name and keeping the row's child views in a holder stored as the row's tag, so recycled rows
 * skip the lookups. Each row gets striped backgrounds by position, the record's time, heart rate,
 * vitality age and stress, a mood level from 1 to 5, and an edit icon that depends on whether the
 * memo is blank. Listeners given to setEvent and setListItemEvent are attached to the right and
 * left halves of each row while it is bound, with the row's entity as the view tag.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.helper.RHelper;

import java.util.ArrayList;

public class HeartRhythmHistoryAdapter extends BaseAdapter {
	/**
	 * Held by reference as passed in; getCount and getItem treat null as empty, but getView reads
	 * it directly.
	 */
	private ArrayList<ECGHRRecordDataEntity> mList = null;
	private Context mContext = null;	
	/**
	 * Receives clicks on a row's right half; the clicked view's tag is that row's entity.
	 */
	private View.OnClickListener onEditEvent = null;
	private View.OnClickListener onListItemEvent = null;
	public HeartRhythmHistoryAdapter(Context c, ArrayList<ECGHRRecordDataEntity> list ) {
		mContext = c;
		mList = list;
	}

	/**
	 * Listeners are attached in getView, so only rows bound after this call receive it.
	 */
	public void setEvent(View.OnClickListener l) {
		onEditEvent = l;
	}
	
	public void setListItemEvent(View.OnClickListener l) {
		onListItemEvent = l;
	}
	
	@Override
	public int getCount() {
		if(mList != null)
			return mList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mList != null)
			return mList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are found once and kept in a new holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(RHelper.getIdByName(mContext, "layout", "ecg_listitem_heart_rhythm_history"), null);
            holder = new ViewHolder();
            holder.tv_record_time = (TextView) convertView.findViewById(getIdByName("tv_record_time"));
            holder.tv_HR = (TextView) convertView.findViewById(getIdByName("tv_HR"));
            holder.tv_VA = (TextView) convertView.findViewById(getIdByName("tv_VA"));
            holder.tv_stress = (TextView) convertView.findViewById(getIdByName("tv_stress"));
            holder.tv_mood = (TextView) convertView.findViewById(getIdByName("tv_mood"));
            holder.iv_stress = (ImageView) convertView.findViewById(getIdByName("iv_stress"));
            holder.iv_mood = (ImageView) convertView.findViewById(getIdByName("iv_mood"));
            holder.iv_edit = (ImageView) convertView.findViewById(getIdByName("iv_edit"));
            holder.lnleft = (LinearLayout)convertView.findViewById(getIdByName("linear_left"));
            holder.lnright = (LinearLayout)convertView.findViewById(getIdByName("linear_right"));
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder as the tag, so no id lookups are repeated.
            holder = (ViewHolder)convertView.getTag();
        }

        ECGHRRecordDataEntity entity = mList.get(position);		        
        // Even positions get bg1 on the left and bg2 on the right, odd positions bg3 and bg1,
        // giving alternating stripes; for example row 0 starts with bg1 and row 1 with bg3.
        if(position%2==0) {
        	holder.lnleft.setBackgroundColor(getColorByName("ecg_history_list_bg1"));
        	holder.lnright.setBackgroundColor(getColorByName("ecg_history_list_bg2"));
        } else {
        	holder.lnleft.setBackgroundColor(getColorByName("ecg_history_list_bg3"));
        	holder.lnright.setBackgroundColor(getColorByName("ecg_history_list_bg1"));
        }
        
        holder.tv_record_time.setText(entity.getRecordTimeHistory());
        // Numbers are joined to an empty string so setText gets text; the int overload of setText
        // would treat the number as a resource id.
        holder.tv_HR.setText(""+entity.getHeartbeat());
        holder.tv_VA.setText(""+entity.getVitalityAge());
        holder.tv_stress.setText(""+entity.getPressure());
                
        // set mood text
        int moodIndex = entity.getEmoIndex();
        // Buckets the emotion index into five levels with upper bounds included: 0 to 20 shows 1,
        // 21 to 40 shows 2, and so on, so 45 shows 3 and anything above 80 shows 5; a negative
        // index matches no range and sets no text.
        if(moodIndex>=0 && moodIndex<=20)
        	holder.tv_mood.setText("1");
        
        if(moodIndex>20 && moodIndex<=40)
        	holder.tv_mood.setText("2");
        
        if(moodIndex>40 && moodIndex<=60)
        	holder.tv_mood.setText("3");
        
        if(moodIndex>60 && moodIndex<=80)
        	holder.tv_mood.setText("4");
        
        if(moodIndex>80 )
        	holder.tv_mood.setText("5");
        
        // A null, empty or whitespace-only memo shows the off edit icon, any other memo the on
        // icon; for example a memo of three spaces trims to empty and counts as blank.
        if(null==entity.getMemo() || ""==entity.getMemo() || entity.getMemo().trim().equals("")){
        	holder.iv_edit.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_off_edit_btn"));
        }
	       
        else {
        	holder.iv_edit.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_on_edit_btn"));
        }
        if(null!=onEditEvent){
        	// The entity rides on the view tag so the one shared listener can tell which record
        	// was clicked.
        	holder.lnright.setTag(entity);	
        	holder.lnright.setOnClickListener(onEditEvent);
        }
        
        // The left listener is attached only while the left half is clickable.
        if( (null!=onListItemEvent) && holder.lnleft.isClickable() ){
        	holder.lnleft.setTag(entity);	
        	holder.lnleft.setOnClickListener(onListItemEvent);
        }
        
        // The icons are chosen by RHelper from the raw emotion and stress values, not from the 1
        // to 5 level shown as text.
        holder.iv_mood.setImageResource( RHelper.getMoodId(mContext, entity.getEmoIndex()) );
        holder.iv_stress.setImageResource( RHelper.getStressId(mContext, entity.getPressure()));
        return convertView;
    }
	 private int getIdByName(String id) {
			return RHelper.getId(mContext, id);
		}
	 private int getColorByName(String name) {
			// Below Android M the color is read from Resources directly, from M on through
			// ContextCompat; both use the color id RHelper resolves from the name.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
				return mContext.getResources().getColor(RHelper.getColorId(mContext, name));
			} else {
				return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, name));
			}
		}
	/**
	 * Holds one row's child views so each is found once per inflated row rather than on every
	 * bind.
	 */
	public class ViewHolder  {
		TextView tv_record_time;
		TextView tv_HR;
		TextView tv_VA;
		TextView tv_stress;
		TextView tv_mood;
		ImageView iv_stress;
		ImageView iv_mood;
		ImageView iv_edit;
		LinearLayout lnleft;
		LinearLayout lnright;
	}

}

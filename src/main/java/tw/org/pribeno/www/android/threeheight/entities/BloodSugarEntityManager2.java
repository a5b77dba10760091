/*
 * Reads the logged-in user's blood glucose records of one measurement type over a window of one to
 * three months ending now, and maps each to a BloodSugarEntity. getDateBloodSugars passes the
 * caller's mode and type id to getLinesVales. getLinesVales picks one of two database helper
 * queries by the type id and returns the raw records for mapping. The helper and the user are
 * fixed at construction, and each call overwrites startDate, endDate and entity.
 */
package tw.org.pribeno.www.android.threeheight.entities;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;

public class BloodSugarEntityManager2 {
	
	protected DatabaseHelper dbHelper;
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	protected UserInfo userinfo;
	protected Calendar startDate;
	protected Calendar endDate;
	BloodSugarEntity entity;
	
	private Context mContext;	
	
	public BloodSugarEntityManager2(Context c){	
		mContext = c;
		dbHelper = DatabaseProvider.getInstance(mContext).getDatabaseHelper();
		userinfo = dbHelper.getLoginUserInfo();
	}
	
	public enum ActionMode{
		MONTH_MODE, TWO_MONTH_MODE, THREE_MONTH_MODE
	};
		
	//取得起始日期
		private Calendar getStartDate(ActionMode mode){
			// The month modes move the calendar month back 1, 2 or 3.
			Calendar c = Calendar.getInstance();
			switch(mode){
				case MONTH_MODE:
					c.add(Calendar.MONTH, -1);
					break;
				case TWO_MONTH_MODE:
					c.add(Calendar.MONTH, -2);
					break;
				case THREE_MONTH_MODE:
					c.add(Calendar.MONTH, -3);
					break;					
			}
			
	    	return c;
	    }

		//資料內容，typeId 為 "13" 時改查空腹資料
		public BloodGlucoseData[] getLinesVales( ActionMode mode , String typeId){
					
			// The log tag is BloodSugarEntityManager's simple name, so these lines share that
			// class's tag.
			Log.i(BloodSugarEntityManager.class.getSimpleName(), mode.toString());
			
			startDate = getStartDate( mode );
			endDate =  Calendar.getInstance();

			String start_date = dateFormat.format(startDate.getTime());
			String end_date = dateFormat.format(endDate.getTime()); 
			
			// typeId must be non-null because equals is called on it. Only the exact string "13"
			// takes the first query, and every other value takes the second.
			if(typeId.equals("13"))
				return dbHelper.getGLURecordStomachEmptyByTypeId(userinfo.getUserName() , typeId, start_date, end_date);
			else
				return dbHelper.getGLURecordInTimeIntervalByTypeId(userinfo.getUserName() , typeId, start_date, end_date);
		}
		
		
		/**
		 * 取資料
		 * @return 血糖資料集合
		 */
		public List<BloodSugarEntity> getDateBloodSugars(ActionMode mode ,String flag){
			// flag is passed through as the type id. Each returned record becomes one entity, with
			// no per-day filtering, and a ParseException returns the entities built before it.
			List<BloodSugarEntity> data = new ArrayList<BloodSugarEntity>();
			try {
				BloodGlucoseData[] rec = getLinesVales(mode, flag);
				if ( rec != null ) {			
					for( int i=0; i<rec.length ; i++ ){
						entity = new BloodSugarEntity();
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
						// parseInt differs from valueOf in the other managers only in returning a
						// primitive int. Both throw NumberFormatException on non-numeric text,
						// which this catch does not handle.
						entity.setConsistency(Integer.parseInt(rec[i].getGLU()));
						entity.setTypeId(rec[i].getMeasurePeriodIndex());
						entity.setMemo(rec[i].getRemark());
						data.add(entity);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return data;
		}         

}

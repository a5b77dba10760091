/*
 * Reads the logged-in user's blood glucose records for a window ending now and maps each one to a
 * BloodSugarEntity. Each public getter fixes an ActionMode. getLinesVales converts that mode into
 * day strings and queries the shared database helper. The getter then copies every returned
 * record, so several readings on one day all appear. The helper and the user are set once in the
 * constructor, and each call rewrites startDate, endDate and entity.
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

public class BloodSugarEntityManager {
	
	protected DatabaseHelper dbHelper;
	/**
	 * The day-only pattern drops the time of day from both query bounds.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	protected UserInfo userinfo;
	protected Calendar startDate;
	protected Calendar endDate;
	BloodSugarEntity entity;
	
	private Context mContext;	
	
	public BloodSugarEntityManager(Context c){	
		// The user is captured here once, so a later login change is not seen by this instance.
		mContext = c;
		dbHelper = DatabaseProvider.getInstance(mContext).getDatabaseHelper();
		userinfo = dbHelper.getLoginUserInfo();
	}
	
	public enum ActionMode{
		DOUBLE_WEEK_MODE, MONTH_MODE, THREE_MONTH_MODE, SIX_MONTH_MODE
	};
		
	//取得起始日期
		private Calendar getStartDate(ActionMode mode){
			// DOUBLE_WEEK_MODE subtracts 13 days, and today plus 13 earlier days gives 14. The
			// month modes move the calendar month back 1, 3 or 6.
			Calendar c = Calendar.getInstance();
			switch(mode){
				case DOUBLE_WEEK_MODE:
					c.add(Calendar.DATE, -13);
					break;
				case MONTH_MODE:
					c.add(Calendar.MONTH, -1);
					break;
				case THREE_MONTH_MODE:
					c.add(Calendar.MONTH, -3);
					break;					
				case SIX_MONTH_MODE:
					c.add(Calendar.MONTH, -6);
					break;
					
			}
			
	    	return c;
	    }

		//線圖資料內容	
		public BloodGlucoseData[] getLinesVales( ActionMode mode ){
					
			Log.i(BloodSugarEntityManager.class.getSimpleName(), mode.toString());
			
			// The window is kept in fields, so the range of the latest query stays readable after
			// the call.
			startDate = getStartDate( mode );
			endDate =  Calendar.getInstance();

			String start_date = dateFormat.format(startDate.getTime());
			String end_date = dateFormat.format(endDate.getTime()); 
			
			// If userinfo is null, this line throws NullPointerException.
			return dbHelper.getGLURecordInTimeIntervalByUserName(userinfo.getUserName() , start_date, end_date);
		}
		
		
		/**
		 * 取得14日的血糖數據
		 */
		public List<BloodSugarEntity> get14dBloodSugars(){
			// Unlike the blood pressure manager, this does no per-day filtering, so every record
			// in the 14-day window becomes one entity. A ParseException stops the loop and returns
			// the entities built so far. A non-numeric GLU value throws NumberFormatException,
			// which this catch does not handle.
			List<BloodSugarEntity> data = new ArrayList<BloodSugarEntity>();
			try {
				BloodGlucoseData[] rec = getLinesVales(ActionMode.DOUBLE_WEEK_MODE);
				if ( rec != null ) {			
					for( int i=0; i<rec.length ; i++ ){
						entity = new BloodSugarEntity();
						// The first ten characters are the day, and convertFrom can raise the
						// ParseException caught below.
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
						entity.setConsistency(Integer.valueOf(rec[i].getGLU()));
						// The measure period index is used directly as the type id, unlike blood
						// pressure entities, which always get 0.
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
				
				//取得1個月的血糖數據
				public List<BloodSugarEntity> get1mBloodSugars(){
					// Applies the same mapping, one entity per record, over the one-month window.
					List<BloodSugarEntity> data = new ArrayList<BloodSugarEntity>();
					try {
						BloodGlucoseData[] rec = getLinesVales(ActionMode.MONTH_MODE);
						if ( rec != null ) {					
							for( int i=0; i<rec.length ; i++ ){
								entity = new BloodSugarEntity();
								entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
								entity.setConsistency(Integer.valueOf(rec[i].getGLU()));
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

				//取得3個月的血糖數據
		public List<BloodSugarEntity> get3mBloodSugars(){
			// Applies the same mapping over the three-month window.
			List<BloodSugarEntity> data = new ArrayList<BloodSugarEntity>();
			try {
				BloodGlucoseData[] rec = getLinesVales(ActionMode.THREE_MONTH_MODE);
				if ( rec != null ) {					
					for( int i=0; i<rec.length ; i++ ){
						entity = new BloodSugarEntity();
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
						entity.setConsistency(Integer.valueOf(rec[i].getGLU()));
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
		
		//取得6個月的血糖數據
		public List<BloodSugarEntity> get6mBloodSugars(){
			// Applies the same mapping over the six-month window.
			List<BloodSugarEntity> data = new ArrayList<BloodSugarEntity>();
			try {
				BloodGlucoseData[] rec = getLinesVales(ActionMode.SIX_MONTH_MODE);
				if ( rec != null ) {					
					for( int i=0; i<rec.length ; i++ ){
						entity = new BloodSugarEntity();
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
						entity.setConsistency(Integer.valueOf(rec[i].getGLU()));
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

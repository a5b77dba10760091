/*
 * Reads the logged-in user's blood pressure records from the shared database helper for a window
 * ending now, and turns them into BloodPressureEntity lists. Each public getter picks an
 * ActionMode. getLinesVales turns that mode into start and end day strings and queries the helper.
 * The getter then keeps one entity for each run of equal dates. The helper and the user are fixed
 * in the constructor, while each call overwrites startDate, endDate and entity, so after a getter
 * returns they hold that call's window and its last built entity.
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
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;

public class BloodPressureEntityManager {
	
	protected DatabaseHelper dbHelper;
	/**
	 * The pattern keeps only the day and always yields ten characters. The query bounds therefore
	 * carry no time of day.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	protected UserInfo userinfo;
	protected Calendar startDate;
	protected Calendar endDate;
	BloodPressureEntity entity;
	
	private Context mContext;	
	
	public BloodPressureEntityManager(Context c){	
		// The login user is read once in this constructor, so a user who logs in after this
		// manager is built is not seen by it.
		mContext = c;
		dbHelper = DatabaseProvider.getInstance(mContext).getDatabaseHelper();
		userinfo = dbHelper.getLoginUserInfo();
	}
	
	public enum ActionMode{
		WEEK_MODE, DOUBLE_WEEK_MODE, MONTH_MODE, DOUBLE_MONTH_MODE
	};
	
	//取得起始日期
		private Calendar getStartDate(ActionMode mode){
			// Returns now moved back by the mode's span. Day modes subtract one less than the day
			// count because today counts as a day: WEEK_MODE goes back 6 days, and today plus 6
			// earlier days gives 7. Month modes move the calendar month. DOUBLE_MONTH_MODE moves
			// back three months, which is the window get3mBloodPressurs uses.
			Calendar c = Calendar.getInstance();
			switch(mode){
				case WEEK_MODE:
					c.add(Calendar.DATE, -6);
					break;
				case DOUBLE_WEEK_MODE:
					c.add(Calendar.DATE, -13);
					break;
				case MONTH_MODE:
					c.add(Calendar.MONTH, -1);
					break;
				case DOUBLE_MONTH_MODE:
					c.add(Calendar.MONTH, -3);
					
					break;					
			}
			
	    	return c;
	    }

		//線圖資料內容	
		public BloodPressureData[] getLinesVales( ActionMode mode ){
					
			Log.i(BloodPressureEntityManager.class.getSimpleName(), mode.toString());
			
			// The window is stored in protected fields before the query, so the range used by the
			// latest call stays readable after it returns.
			startDate = getStartDate( mode );
			endDate =  Calendar.getInstance();

			// Both bounds are formatted to days, so the current hour and minute are dropped from
			// each end of the range.
			String start_date = dateFormat.format(startDate.getTime());
			String end_date = dateFormat.format(endDate.getTime()); 
			
			// If userinfo is null, this line throws NullPointerException before any query runs.
			return dbHelper.getBPRecordInTimeIntervalByUserName(userinfo.getUserName() , start_date, end_date);
		}
		
		
		/**
		 * 取得7日的血壓數據
		 */
		public List<BloodPressureEntity> get7dBloodPressurs(){
			// Builds the 7-day list. On ParseException the list built so far is returned, so a
			// failure partway through yields a partial list. A NumberFormatException from a
			// non-numeric reading is not caught here.
			List<BloodPressureEntity> data = new ArrayList<BloodPressureEntity>();
			try {
				BloodPressureData[] rec = getLinesVales(ActionMode.WEEK_MODE);
				if ( rec != null ) {					
					// The empty string marks that no record has been kept yet.
					String prevDate = "";
					for( int i=0; i<rec.length ; i++ ){
						// The first ten characters are taken as the day. A date string shorter
						// than that throws StringIndexOutOfBoundsException.
						String recDate = rec[i].getDate().substring(0, 10);
						// Keeps a record only when its day differs from the last kept day, and the
						// first half of the test already covers the empty case. Only the previous
						// kept day is compared: days A, A, B yield two entities, while A, B, A
						// yield three.
						if (prevDate.equalsIgnoreCase("") || (!prevDate.equalsIgnoreCase("") && !prevDate.equalsIgnoreCase(recDate))) {
							entity = new BloodPressureEntity();
							// convertFrom is the call that can raise the ParseException caught
							// below.
							entity.setRecordTime(ItriDateTimeUtil.convertFrom(recDate));
							entity.setSystolic(Integer.valueOf(rec[i].getSBP()));
							entity.setDiastolic(Integer.valueOf(rec[i].getDBP()));
							entity.setPulse(Integer.valueOf(rec[i].getPulse()));
							// Every blood pressure entity gets type id 0.
							entity.setTypeID(0);
							entity.setMemo(rec[i].getRemark());
							data.add(entity);
							prevDate = recDate;

						}
						
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return data;
		}
		
		
		//取得14日的血壓數據
				public List<BloodPressureEntity> get14dBloodPressurs(){
					// Applies the same first-record-per-day filtering as get7dBloodPressurs over
					// the 14-day window.
					List<BloodPressureEntity> data = new ArrayList<BloodPressureEntity>();
					try {				
						BloodPressureData[] rec = getLinesVales(ActionMode.DOUBLE_WEEK_MODE);
						if ( rec != null ) {
							
							String prevDate = "";
							for( int i=0; i<rec.length ; i++ ){
								String recDate = rec[i].getDate().substring(0, 10);
								if ( prevDate.equalsIgnoreCase("") || (!prevDate.equalsIgnoreCase("") && !prevDate.equalsIgnoreCase(recDate)) ){

									entity = new BloodPressureEntity();
									entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
									entity.setSystolic(Integer.valueOf(rec[i].getSBP()));
									entity.setDiastolic(Integer.valueOf(rec[i].getDBP()));
									entity.setPulse(Integer.valueOf(rec[i].getPulse()));
									entity.setTypeID(0);
									entity.setMemo(rec[i].getRemark());
									data.add(entity);
									prevDate = recDate;
								}
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					return data;
				}
				
				//取得1個月的血壓數據
				public List<BloodPressureEntity> get1mBloodPressurs(){
					// Applies the same per-day filtering over the one-month window.
					List<BloodPressureEntity> data = new ArrayList<BloodPressureEntity>();
					try {
						BloodPressureData[] rec = getLinesVales(ActionMode.MONTH_MODE);
						if ( rec != null ) {					
							String prevDate = "";
							for( int i=0; i<rec.length ; i++ ){
								String recDate = rec[i].getDate().substring(0, 10);
								if ( prevDate.equalsIgnoreCase("") || (!prevDate.equalsIgnoreCase("") && !prevDate.equalsIgnoreCase(recDate)) ){

									entity = new BloodPressureEntity();
									entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
									entity.setSystolic(Integer.valueOf(rec[i].getSBP()));
									entity.setDiastolic(Integer.valueOf(rec[i].getDBP()));
									entity.setPulse(Integer.valueOf(rec[i].getPulse()));
									entity.setTypeID(0);
									entity.setMemo(rec[i].getRemark());
									data.add(entity);
									prevDate = recDate;
								}
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					return data;
				}

				//取得3個月的血壓數據
		public List<BloodPressureEntity> get3mBloodPressurs(){
			// Applies the same per-day filtering over the three-month window that
			// DOUBLE_MONTH_MODE produces.
			List<BloodPressureEntity> data = new ArrayList<BloodPressureEntity>();
			try {
				BloodPressureData[] rec = getLinesVales(ActionMode.DOUBLE_MONTH_MODE);
				if ( rec != null ) {					
					String prevDate = "";
					for( int i=0; i<rec.length ; i++ ){
						String recDate = rec[i].getDate().substring(0, 10);
						if ( prevDate.equalsIgnoreCase("") || (!prevDate.equalsIgnoreCase("") && !prevDate.equalsIgnoreCase(recDate)) ){

							entity = new BloodPressureEntity();
							entity.setRecordTime(ItriDateTimeUtil.convertFrom(rec[i].getDate().substring(0, 10)));
							entity.setSystolic(Integer.valueOf(rec[i].getSBP()));
							entity.setDiastolic(Integer.valueOf(rec[i].getDBP()));
							entity.setPulse(Integer.valueOf(rec[i].getPulse()));
							entity.setTypeID(0);
							entity.setMemo(rec[i].getRemark());
							data.add(entity);
							prevDate = recDate;
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return data;
		}

}

/*
 * Stores configuration in static fields of this class and others, then launches
 * TemperatureNewActivityV2. The first constructed instance becomes instant, while every
 * construction replaces the static context. start copies the user name, password, service URL,
 * service name, certificate-pinning path and database name into static holders before starting the
 * activity, so code reading them must run after start. setClassNameConfig fills the class-name
 * strings for one of two recognised keys.
 */
package com.meldarix.temperature.utility;

import android.content.Context;
import android.content.Intent;

import com.meldarix.temperature.database.IHealthSQLiteHelper;
import com.meldarix.temperature.service.TemperatureServiceParamete;
import com.meldarix.temperature.ui.TemperatureNewActivityV2;

public class TemperatureStartup{
	
	public String db_path="";
	
	private static Context mContext;
	
	public static TemperatureStartup instant;
	
	private Context mReturnActivity = null;
	
	private Class<?> returnClass = null;
	
	public static String username = "";
	public static String password = "";
    public static String wgt_addClass = "";
    public static String me_mainClass = "";
    public static String NewOrEditSportRecordClass = "";
    public static String NewOrEditMealRecordClass = "";
    public static String MyMainPageClass = "";
    public static String tabView = "";
    public String fileProviderAuthority = "";
    
	public TemperatureStartup(Context context){
		// Only the first instance is kept in instant; later constructions do not replace it.
		if(instant==null){
			instant = this;
		}
		
		mReturnActivity = context;
		// The static context always refers to the most recently constructed instance's context.
		mContext = mReturnActivity;
	}

	
	public void setReturnClass(String clsName){
		try {
			// An unknown class name prints the stack trace and leaves returnClass unchanged, which
			// is null if it was never set.
			returnClass = Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public Class<?> getReturnClass(){
        return returnClass;
     }
	
	
	public void start(String username, String password, String wsUrl, String wsName, String certificatePinningPath, String db_path,String fileProviderAuthority){
		TemperatureStartup.username = username;
		TemperatureStartup.password = password;
		this.db_path = db_path;
		this.fileProviderAuthority = fileProviderAuthority;
		
		TemperatureServiceParamete.WSServerURL = wsUrl;
		TemperatureServiceParamete.WSServername = wsName;
		TemperatureServiceParamete.CertificatePinningPath = certificatePinningPath;
		
        // The database name is taken from db_path as passed, with no change.
        IHealthSQLiteHelper.DB_NAME = this.db_path ;

		
		Intent i1 = new Intent();
		i1.setClass(mReturnActivity, TemperatureNewActivityV2.class);
		// FLAG_ACTIVITY_NEW_TASK allows the start when the stored context is not an Activity.
		i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mReturnActivity.startActivity(i1);
	}
	
	public void setClassNameConfig(String where){
		// where must not be null; any value other than the two keys leaves every field as it was.
		if(where.equals("tr")){
			wgt_addClass = "tw.TR.TR_wgt_add";
        	me_mainClass = "tw.com.lanritro.me_main";
        	NewOrEditSportRecordClass = "tw.TR.TR_NewOrEditSportRecord";
        	NewOrEditMealRecordClass = "tw.TR.TR_NewOrEditMealRecord";
        	MyMainPageClass = "tw.TR.TR_MyMainPage";
        	tabView = "tr_tabbar";
		}else if(where.equals("wgh")){
			wgt_addClass = "tw.com.lanritro.wgt_add";
        	me_mainClass = "tw.com.lanritro.me_main";
        	NewOrEditSportRecordClass = "tw.com.lanritro.NewOrEditSportRecord";
        	NewOrEditMealRecordClass = "tw.com.lanritro.NewOrEditMealRecord";
        	MyMainPageClass = "tw.com.lanritro.MyMainPage";
        	tabView = "layout_custom_tab";
		}
	}
}

/*
 * Base for IntentServices that call the web service. onCreate loads the shared database helper and
 * the logged-in user before any intent is handled, because IntentService runs onCreate once before
 * its queued work. Subclasses supply onHandleIntent.
 */
package com.zendarel.utility;

import android.app.IntentService;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * Base of the web-service IntentServices: the app's database, the logged-in user and the service
 * parameters, ready when onHandleIntent runs.
 */
public abstract class MainService extends IntentService {
	protected DatabaseHelper dbHelper;
	protected UserInfo userinfo;
	protected SoHappyParameter par = new SoHappyParameter();
	protected CommonFunction commfunc = new CommonFunction();

	public MainService() {
		// The worker thread gets the name "MainService" for every subclass.
		super("MainService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
		userinfo = dbHelper.getLoginUserInfo();
	}
}

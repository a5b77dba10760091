/*
 * Holds the user profile, server URL, database name and return target for one ECG session. ECGBox
 * shares a single instance through a static field, start() fills it, and setup and resetECG read
 * the profile to initialise the algorithm SDK.
 */
package com.meldarix.ecgbox;

import android.content.Context;

public class ECGBoxStartup {

	public String username = "";
	public String password = "";
	public String url = "";
	public int Height = 0;
	public String Age = "";
	public int Weight = 0;
	public String db_path = "";
	public boolean gender = false;
	public Context mReturnActivity = null;
	public Class<?> returnClass = null;
	public String fileProviderAuthority = "";

	@Override
	public String toString() {
		// Masks the password. Prints null when mReturnActivity is null.
		return String.format("username:%s password:%s\n age:%s w:%d h:%d  %s",
				username, "***", Age, Weight, Height, mReturnActivity == null ? null : mReturnActivity
						.getClass().toString());
	}

	/**
	 * Builds a separate profile filled with fixed sample values and the given context; it does not
	 * replace the instance shared through ECGBox.startup.
	 */
	public static ECGBoxStartup Fake(Context mReturnActivity) {
		ECGBoxStartup s = new ECGBoxStartup();
		s.username = "";
		s.password = "";
		s.url = "http://cloud1.example";
		s.Height = 170;
		s.Age = "1986-1-1";
		s.Weight = 68;
		s.db_path = "iHealthDB.db";
		s.gender = false;
		s.mReturnActivity = mReturnActivity;
		s.fileProviderAuthority = "";
		return s;
	}
}

/*
 * Checks which of a caller-chosen set of runtime permissions the activity still lacks, and whether
 * a location provider is on. setCheckPermissionArray must be called before needRequestPermission,
 * which iterates that array and, when something is missing, fills the array returned by
 * getNeedRequestPermissionArray. The constants alias platform Manifest permission names so that
 * RequestPermissionActivity can switch on them.
 */
package com.meldarix.temperature.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionCheck {
	public static final String CAMERA = Manifest.permission.CAMERA;
	public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
	public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
	public static final String RECEIVE_SMS = Manifest.permission.RECEIVE_SMS;
	public static final String READ_SMS = Manifest.permission.READ_SMS;
	public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
	public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
	
	private Activity mActivity;
	/*指定檢測清單*/
	private String checkPermissionArray[] = null;
	/*需要請求的清單*/
	private String needRequestPermissionArray[] = null;

	public PermissionCheck(Activity activity) {
		mActivity = activity;
	}
	
	public void setCheckPermissionArray(String[] arr) {
		checkPermissionArray = arr;
	}
	
	public String[] getCheckPermissionArray() {
		return checkPermissionArray;
	}

	/*
	 * 是否需要請求權限, true:需要請求 false:不需要
	 */
    public boolean needRequestPermission() {
    	// When every permission is granted, the missing list from an earlier call is left in place
    	// and not cleared.
    	boolean needRequest = false;
    	ArrayList<String> list = new ArrayList<>();
    	//檢查是否還有權限未取得
    	for (String permission : checkPermissionArray) {
			int permissionCheck = ActivityCompat.checkSelfPermission(mActivity, permission);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				list.add(permission);
			}
		}
    	if (list.size() > 0) {
    		needRequest = true;
    	}
    	if (needRequest) {
    		needRequestPermissionArray = new String[list.size()];
        	needRequestPermissionArray = list.toArray(needRequestPermissionArray);
    	}
    	return needRequest;
    }
    
    /*
     * 判斷GPS是否開啟, true: GPS 開啟, false: GPS關閉
     */
    public boolean isGpsEnable() {
    	LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
    	boolean isGpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	return isGpsEnable || isNetworkEnable;
    }
    
    //取得需要請求的權限
    public String[] getNeedRequestPermissionArray() {
    	return needRequestPermissionArray;
    }
    
    
}

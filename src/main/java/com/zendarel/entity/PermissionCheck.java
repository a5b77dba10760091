/*
 * Finds which permissions in a caller-chosen set the given activity still lacks, and separately
 * reports whether any location provider is on. Callers set the array to check, call
 * needRequestPermission, and read the missing ones with getNeedRequestPermissionArray only after
 * it returns true. The instance keeps both arrays between calls, and nothing here asks the user
 * for a permission.
 */
package com.zendarel.entity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionCheck {

    private Activity mActivity;
    private String[] checkPermissionArray = null;
    private String[] needRequestPermissionArray = null;

    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String RECEIVE_SMS = Manifest.permission.RECEIVE_SMS;
    public static final String READ_SMS = Manifest.permission.READ_SMS;
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String READ_CALL_LOG = Manifest.permission.READ_CALL_LOG;
    public static final String CAMERA = Manifest.permission.CAMERA;

    public PermissionCheck(Activity activity) {
        mActivity = activity;
    }

    public void setCheckPermissionArray(String[] array) {
        checkPermissionArray = array;
    }

    public String[] getCheckPermissionArray() {
        return checkPermissionArray;
    }

    /**
     * Collects every permission in the check array whose self-check is not granted. A null check
     * array makes the for-each throw, so setCheckPermissionArray must be called first; an empty
     * array returns false.
     */
    public boolean needRequestPermission() {
        ArrayList<String> needRequestPermissionList = new ArrayList<>();
        boolean bNeedRequestPermission = false;

        for (String permission : checkPermissionArray) {
            int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
            int hasPermission = ActivityCompat.checkSelfPermission(mActivity, permission);

            if (hasPermission != PERMISSION_GRANTED) {
                needRequestPermissionList.add(permission);
            }
        }

        if (needRequestPermissionList.size() > 0)
            bNeedRequestPermission = true;

        // The missing list is copied into the field only when it is non-empty. When everything is
        // granted, the field keeps whatever an earlier call left. For example, after checking
        // CAMERA and READ_SMS with only CAMERA missing, it holds {CAMERA} until a later call finds
        // something missing again.
        if (bNeedRequestPermission) {
            needRequestPermissionArray = new String[needRequestPermissionList.size()];
            needRequestPermissionArray = needRequestPermissionList.toArray(needRequestPermissionArray);
        }

        return bNeedRequestPermission;
    }

    /**
     * Returns true when either the GPS provider or the network provider is enabled, so
     * network-only location counts as enabled.
     */
    public static boolean isGpsEnable(Context context){
        boolean GpsEnable = false;
        boolean NetworkEnable = false;

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        GpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        NetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(GpsEnable || NetworkEnable) {
            return true;
        } else {
            return false;
        }
    }

    public String[] getNeedRequestPermissionArray() {
        return needRequestPermissionArray;
    }
}

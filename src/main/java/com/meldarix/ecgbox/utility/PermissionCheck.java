/*
 * Tracks which of a caller-supplied set of Android permissions an activity still lacks, and
 * whether any location provider is on. A caller sets the permission array first, then calls
 * needRequestPermission, which rebuilds the missing-permission array that
 * getNeedRequestPermissionArray reads back; both arrays are state shared between those calls.
 */
package com.meldarix.ecgbox.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheck {

    public static final String CAMERA = "android.permission.CAMERA";

    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";

    public static final String READ_SMS = "android.permission.READ_SMS";

    public static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";

    private Activity mActivity;

    private String[] checkPermissionArray = null;

    private String[] needRequestPermissionArray = null;


    public PermissionCheck(Activity activity) {
        this.mActivity = activity;
    }

    public void setCheckPermissionArray(String[] array) {
        checkPermissionArray = array;
    }

    public String[] getCheckPermissionArray() {
        return checkPermissionArray;
    }

    /**
     * Returns true when at least one checked permission is not granted, and stores those
     * permissions in their original order. setCheckPermissionArray must run first, since iterating
     * a null array throws here. An empty array yields false. When everything is granted the stored
     * missing array is left as it was, so it may still hold an earlier result.
     */
    public boolean needRequestPermission() {
        boolean ret = false;
        List<String> needList = new ArrayList<>();
        for (String permission : checkPermissionArray) {
            if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                needList.add(permission);
            }
        }

        if (needList.size() > 0) {
            ret = true;
        }

        if (ret) {
            needRequestPermissionArray = new String[needList.size()];
            needRequestPermissionArray = needList.toArray(needRequestPermissionArray);
        }

        return ret;
    }

    /**
     * True when either the GPS or the network provider is enabled, e.g. GPS off with network on
     * still counts as enabled.
     */
    public boolean isGpsEnable() {
        boolean retGps = false;
        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // check the location providers.
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            retGps = true;
        }

        return retGps;
    }

    public String[] getNeedRequestPermissionArray() {
        return needRequestPermissionArray;
    }

}

/*
 * Base activity that drives runtime permission requests and a location-settings prompt, reporting
 * outcomes through overridable hooks. startRequest builds a PermissionCheck and, on API 23 and
 * above, asks the system for the missing permissions; below that it sends the user to the app's
 * settings page through a dialog. Permissions denied with no rationale to show take that same
 * settings path, and on return onActivityResult re-checks and reports SUCCESS or FAILURE. The
 * checked array is saved with instance state so the PermissionCheck can be rebuilt if the activity
 * is recreated before a result arrives.
 */
package com.meldarix.ecgbox.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.meldarix.ecgbox.helper.RHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionActivity extends FragmentActivity {

    /**
     * Outcome values passed to onRequestResult and onGpsEnableResult.
     */
    public static final int SUCCESS = 334;

    public static final int FAILURE = 335;

    /**
     * Request code shared by the system permission prompt and the app-details settings screen, so
     * both results are routed by the same value.
     */
    private static final int REQUEST_PERMISSION = 333;

    private static final int REQUEST_LOCATION_SOURCE = 340;

    private static final String KEY_CHECK_PERMISSIONS = "check_permissions";

    private PermissionCheck permissionCheck;

    private String[] checkPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the permission list and rebuilds the PermissionCheck so onActivityResult can
        // re-check permissions on a recreated instance; without this permissionCheck would be null
        // there.
        if (savedInstanceState != null) {
            checkPermissions = savedInstanceState.getStringArray(KEY_CHECK_PERMISSIONS);
            if (checkPermissions != null) {
                permissionCheck = new PermissionCheck(RequestPermissionActivity.this);
                permissionCheck.setCheckPermissionArray(checkPermissions);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(KEY_CHECK_PERMISSIONS, checkPermissions);
    }

    /**
     * Hook for subclasses, called with SUCCESS or FAILURE once a permission request settles; empty
     * by default.
     */
    protected void onRequestResult(int result) {

    }

    /**
     * Hook called with SUCCESS or FAILURE after returning from the location settings screen.
     */
    protected void onGpsEnableResult(int result) {

    }

    protected void onRequestError(String message) {
        Log.d("RequestPermission", message);
    }

    /**
     * A null array is reported as an error, an array with nothing missing reports SUCCESS at once,
     * and otherwise the missing permissions are requested. Keeping the array in checkPermissions
     * lets onSaveInstanceState store it.
     */
    public void startRequest(String[] permissions) {
        if (permissions == null) {
            onRequestError("no permission to request");
            return;
        }

        permissionCheck = new PermissionCheck(RequestPermissionActivity.this);
        permissionCheck.setCheckPermissionArray(permissions);
        checkPermissions = permissions;

        if (permissionCheck.needRequestPermission()) {
            String[] requestPermission = permissionCheck.getNeedRequestPermissionArray();
            if (requestPermission != null) {

                // Below API 23 permissions cannot be requested at runtime, so the user is pointed
                // to the settings screen instead.
                if (Build.VERSION.SDK_INT < 23) {
                    requestPermissionByManual(requestPermission);
                } else {
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, requestPermission, REQUEST_PERMISSION);
                }
            } else {
                onRequestError("check failed");
            }

        } else {
            onRequestResult(SUCCESS);
        }
    }

    /**
     * Builds the prompt as a prefix string, one label per permission and a suffix, then shows a
     * dialog that either opens this app's settings page or reports FAILURE. Permissions outside
     * the listed constants add no label.
     */
    private void requestPermissionByManual(String[] permissions) {
        StringBuilder message = new StringBuilder();
        message.append(getResources().getString(getStringId("open_permission_message")));
        for (String permission : permissions) {
            String part = null;
            switch (permission) {
                case PermissionCheck.READ_PHONE_STATE:
                    part = getResources().getString(getStringId("phone"));
                    message.append(part);
                    break;
                case PermissionCheck.READ_SMS:
                // Both SMS permissions share one label, so the contains check appends it once;
                // READ_SMS and RECEIVE_SMS together still add it a single time.
                case PermissionCheck.RECEIVE_SMS:
                    part = getResources().getString(getStringId("sms"));
                    if (!message.toString().contains(part)) {
                        message.append(part);
                    }
                    break;
                case PermissionCheck.READ_CONTACTS:
                    part = getResources().getString(getStringId("contact"));
                    message.append(part);
                    break;
                case PermissionCheck.WRITE_EXTERNAL_STORAGE:
                    part = getResources().getString(getStringId("storage"));
                    message.append(part);
                    break;
                case PermissionCheck.CAMERA:
                    part = getResources().getString(getStringId("camera"));
                    message.append(part);
                    break;
                case PermissionCheck.ACCESS_COARSE_LOCATION:
                case PermissionCheck.ACCESS_FINE_LOCATION:
                    part = getResources().getString(getStringId("location"));
                    if (!message.toString().contains(part)) {
                        message.append(part);
                    }
                    break;

            }

        }
        message.append(getResources().getString(getStringId("strPermission")));

        AlertDialog.Builder builder = new AlertDialog.Builder(RequestPermissionActivity.this);
        builder.setMessage(message);
        // The settings page result comes back to onActivityResult under REQUEST_PERMISSION, where
        // the permissions are checked again.
        builder.setPositiveButton(getStringId("ecg_submit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivityForResult(intent, REQUEST_PERMISSION);
            }
        });
        builder.setNegativeButton(getStringId("ecg_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRequestResult(FAILURE);
            }
        });

        AlertDialog alertDialog = builder.create();
        // With both flags off, the dialog can only be left through one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Returns RHelper's id for the named string, using this activity as the context; every dialog
     * text goes through it.
     */
    private int getStringId(String name) {
        return RHelper.getStringId(RequestPermissionActivity.this, name);
    }

    /**
     * True only on API 23 and above when neither location provider is on. It requires
     * permissionCheck to have been set by startRequest or by state restore, or it throws.
     */
    public boolean needGps() {
        boolean needGps = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permissionCheck.isGpsEnable()) {
                needGps = true;
            }
        }
        return needGps;
    }

    public void requestForGps() {
        requestForGpsDialog();
    }

    /**
     * Offers only a positive button and cannot be dismissed, so leaving it means opening location
     * settings; the result comes back under REQUEST_LOCATION_SOURCE.
     */
    private void requestForGpsDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(RequestPermissionActivity.this);
        dialog.setTitle(getResources().getString(getStringId("remind")));
        dialog.setMessage(getResources().getString(getStringId("need_turn_on_gps")));
        dialog.setPositiveButton(getStringId("ecg_submit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SOURCE);
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty grantResults means the request was interrupted, so nothing is reported.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {

            boolean allGranted = true;
            List<String> neverShowList = new ArrayList<>();

            for (String per : permissions) {
                // Each permission is re-checked directly. One that is denied and for which no
                // rationale should be shown is treated as no longer promptable and collected for
                // the settings dialog.
                if (ActivityCompat.checkSelfPermission(RequestPermissionActivity.this, per) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    if (!shouldShowRequestPermissionRationale(per)) {
                        neverShowList.add(per);
                    }
                }
            }

            if (allGranted) {

                onRequestResult(SUCCESS);

            } else {

                // Any such permission sends the user to settings; otherwise a plain denial reports
                // FAILURE.
                if (neverShowList.size() > 0) {

                    String[] neverShowPermission = neverShowList.toArray(new String[neverShowList.size()]);
                    requestPermissionByManual(neverShowPermission);

                } else {

                    onRequestResult(FAILURE);
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CANCELED result is handled; other result codes produce no callback.
        if (resultCode == Activity.RESULT_CANCELED) {

            if (requestCode == REQUEST_PERMISSION) {

                // Re-runs the check against the saved array, so SUCCESS means every originally
                // requested permission is now granted, not just those named in the dialog.
                if (permissionCheck.needRequestPermission()) {
                    onRequestResult(FAILURE);
                } else {

                    onRequestResult(SUCCESS);
                }

            } else if (requestCode == REQUEST_LOCATION_SOURCE) {
                if (permissionCheck.isGpsEnable()) {
                    onGpsEnableResult(SUCCESS);
                } else {
                    onGpsEnableResult(FAILURE);
                }
            }
        }
    }

}

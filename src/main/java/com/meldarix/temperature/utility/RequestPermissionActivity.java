/*
 * A base activity that runs the runtime-permission flow and reports SUCCESS or FAILURE through the
 * overridable onRequestResult. startRequest stores the permissions, then asks the system for the
 * missing ones on API 23 and later, or shows a dialog leading to the app's settings page below
 * that. Results arrive in onRequestPermissionsResult or, after a settings screen, in
 * onActivityResult, which checks the permissions again. Location provider state is checked by
 * needGps and, after the location settings screen, reported through onGpsEnableResult. The
 * requested array survives recreation through the saved instance state.
 */
package com.meldarix.temperature.utility;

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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.meldarix.temperature.helper.RHelper;

import java.util.ArrayList;

public class RequestPermissionActivity extends FragmentActivity {
	
	/**
	 * The two request codes tell onActivityResult whether the app settings or the location
	 * settings screen returned.
	 */
	private static final int REQUEST_PERMISSION = 333;
	private static final int REQUEST_LOCATION_SOURCE = 340;
	public static final int SUCCESS = 334;
	public static final int FAILURE = 335;
	private static final String KEY_CHECK_PERMISSIONS = "check_permissions";
	
	private PermissionCheck permissionCheck;
	private String[] checkPermissions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilds permissionCheck after recreation so the checks in onActivityResult still have
		// the requested list.
		if (savedInstanceState != null) {
			checkPermissions = savedInstanceState.getStringArray(KEY_CHECK_PERMISSIONS);
			if (checkPermissions != null) {
				permissionCheck = new PermissionCheck(this);
				permissionCheck.setCheckPermissionArray(checkPermissions);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores null if startRequest was never called.
		outState.putStringArray(KEY_CHECK_PERMISSIONS, checkPermissions);
	}
	
	protected void onRequestError(String message) {
		Log.d("RequestPermission", message);
	}
	
	/*開始請求權限*/
	public void startRequest(String permissions[]) {
		// An empty array is not an error; it reaches onRequestResult(SUCCESS) immediately.
		if (permissions == null) {
			onRequestError("no permission to request");
			return;
		}
		permissionCheck = new PermissionCheck(this);
		permissionCheck.setCheckPermissionArray(permissions);
		checkPermissions = permissions;
		
		if (permissionCheck.needRequestPermission()) {
			String[] needRequestArr = permissionCheck.getNeedRequestPermissionArray();
			if (needRequestArr != null) {
				// Below API 23 permissions cannot be requested at runtime, so the user is sent to
				// the settings page instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					requestPermissionByManual(needRequestArr);
				} else {
					ActivityCompat.requestPermissions(RequestPermissionActivity.this
							, needRequestArr, REQUEST_PERMISSION);
				}
			} else {
				onRequestError("check failed");
			}
		} else {
			onRequestResult(SUCCESS);
		}
	}
	
	/*
	 * 權限控制開放在not allow and don't ask again 
	 * 的狀況下可以使用這種方式
	 */
	private void requestPermissionByManual(String[] permissions) {
		// The message is a prefix, then one label per missing permission, then a suffix;
		// permissions not in the switch add nothing.
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(getStringId("open_permission_message")));
		for (String permission : permissions) {
			switch (permission) {
			case PermissionCheck.WRITE_EXTERNAL_STORAGE: {
				builder.append(getResources().getString(getStringId("storage")));
				break;
			}
			case PermissionCheck.CAMERA: {
				builder.append(getResources().getString(getStringId("camera")));
				break;
			}
			case PermissionCheck.ACCESS_FINE_LOCATION:
			case PermissionCheck.ACCESS_COARSE_LOCATION: {
				//GPS, Location只允許出現1次
				String location_str = getResources().getString(getStringId("location"));
				// Fine and coarse location share one label, which is appended at most once.
				if (!builder.toString().contains(location_str)) {
					builder.append(location_str);
				}
				break;
			}
			case PermissionCheck.RECEIVE_SMS:
			case PermissionCheck.READ_SMS: {
				//SMS只允許出現1次
				String sms_str = getResources().getString(getStringId("sms"));
				if (!builder.toString().contains(sms_str)) {
					builder.append(sms_str);
				}
				break;
			}
			case PermissionCheck.READ_CONTACTS: {
				builder.append(getResources().getString(getStringId("contact")));
				break;
			}
			case PermissionCheck.READ_PHONE_STATE: {
				builder.append(getResources().getString(getStringId("phone")));
				break;
			}
			default: {
				break;
			}
			}
		}
		builder.append(getResources().getString(getStringId("strPermission")));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(builder);
		dialogBuilder.setPositiveButton(getStringId("tempsdk_submit"),
            new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens this app's details settings page; on return, onActivityResult checks
					// the permissions again under REQUEST_PERMISSION.
					Uri uri = Uri.parse("package:" + getPackageName());

					Intent intent = new Intent(
							"android.settings.APPLICATION_DETAILS_SETTINGS", uri);
					startActivityForResult(intent, REQUEST_PERMISSION);
				}

			});

		dialogBuilder.setNegativeButton(getStringId("tempsdk_cancel"),
            new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onRequestResult(FAILURE);
				}
			});

		AlertDialog dialog = dialogBuilder.create();
		// Back and outside touches cannot dismiss the dialog, so the user must pick one of the two
		// buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private int getStringId(String key) {
		return RHelper.getStringId(this, key);
	}
	
	/*是否需要GPS*/
	public boolean needGps() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// permissionCheck comes from startRequest, so this and onActivityResult must run after
			// it.
			return !permissionCheck.isGpsEnable();
		} else {
			return false;
		}
	}
	
	/*請求開啟GPS*/
	public void requestForGps() {
		// The dialog has only a confirm button and cannot be dismissed, so the user must go to the
		// location settings.
		requestForGpsDialog();
	}
	
	private void requestForGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String remind = getResources().getString(getStringId("remind"));
		String needTurnOnGps = getResources().getString(getStringId("need_turn_on_gps"));
		builder.setTitle(remind);
		builder.setMessage(needTurnOnGps);
		int ok_id = getStringId("tempsdk_submit");
		builder.setPositiveButton(ok_id, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_LOCATION_SOURCE);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	//請求權限結果，於APP點選同意或手動於設定中開啟時會被呼叫
	protected void onRequestResult(int result) {
		//do override this
	}
	
	//請求GPS狀態結果，於APP點選同意或手動於設定中開啟時會被呼叫
	protected void onGpsEnableResult(int result) {
		//do override this
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, such as from an interrupted request, is ignored and no callback
		// fires.
		if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
			boolean isAllRequestPermissionGrant = true;
			ArrayList<String> callDialogPermissionList = new ArrayList<>();
			for (int i=0; i<permissions.length; i++) {
				// Checks each permission's current state again instead of reading grantResults.
				if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					// A denied permission with no rationale to show is routed to the settings
					// dialog, where the user must enable it by hand.
					if (!shouldShowRequestPermissionRationale(permissions[i])){
						callDialogPermissionList.add(permissions[i]);
					}
					isAllRequestPermissionGrant = false;
				}
			}
			if (isAllRequestPermissionGrant) {
				onRequestResult(SUCCESS);
			} else {
				// If any permission needs the settings dialog, FAILURE is not reported here; the
				// dialog's buttons decide the result.
				if (callDialogPermissionList.size() > 0) {
					String[] dialogPermissionArr = new String[callDialogPermissionList.size()];
					dialogPermissionArr = callDialogPermissionList.toArray(dialogPermissionArr);
					requestPermissionByManual(dialogPermissionArr);
				} else {
					onRequestResult(FAILURE);
				}
			}
		}
	}
	
	/*使用於點選同意開啟後回傳之狀態*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CANCELED returns are handled; other result codes produce no callback.
		if (resultCode == Activity.RESULT_CANCELED) {
			/*默認RESULT_CANCELED的狀況下做檢查*/
			if (requestCode == REQUEST_PERMISSION) {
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

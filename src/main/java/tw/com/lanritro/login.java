/*
 * Signs a user in and prepares local data before opening the main page. A login request from the
 * form, the Enter key or an auto-login extra starts the login service, and ResponseReceiver
 * handles its broadcast result. On success it stores the user and, when the account changed or was
 * just registered, wipes old records and preferences, then BaseDataService starts five data
 * services. Each service reply sets one boolean flag, and CheckToMain opens the main page only
 * once all five are set. A shared progress dialog blocks the screen from the request until that
 * point or until an error is shown.
 */
package tw.com.lanritro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUserInfoEncryptedService;
import com.zendarel.service.GetUserSettingService;
import com.zendarel.service.GetWgtBeginService;
import com.zendarel.service.SendVerificationEmailService;
import com.zendarel.utility.RequestPermissionActivity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.temperature.database.TemperatureRecordDataSource;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.TR.TR_MemberRegister;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class login extends RequestPermissionActivity {
	private static final String TAG = login.class.getSimpleName();

	/**
	 * Broadcast actions that the receiver is registered for; each is prefixed with the app name so
	 * it only matches this app's actions.
	 */
	public static final String GetLoginService = SoHappyParameter.appName + "_GET_LOGIN_SERVICE";
	public static final String GetWeightService = SoHappyParameter.appName + "_GET_WEIGHT_SERVICE";
	public static final String GetSportClassService = SoHappyParameter.appName + "_GET_SPORTCLASS_SERVICE";
	public static final String SendVerificationEmailService = SoHappyParameter.appName + "_SEND_VERIFICATION_EMAIL_SERVICE";
	public static final String GetUrgeCurrentGroupService = SoHappyParameter.appName + "_GET_URGECURRENTGROUP_SERVICE";
	public static final String GetUserInfoService = SoHappyParameter.appName + "_GET_USERINFO_SERVICE";

	/**
	 * One instance serves every network check on this screen.
	 */
	private final CommonFunction commonFun = new CommonFunction();
	/**
	 * Set in onCreate before anything else uses it; every user, weight, meal and group write goes
	 * through it.
	 */
	private DatabaseHelper dbHelper;

	private ProgressDialog progressDialog;
	/**
	 * One receiver instance is registered for all seven actions in registerReceivers, so the
	 * single unregister in onDestroy removes all of them.
	 */
	private ResponseReceiver receiver;

	private EditText etUserName;
	private EditText etUserPwd;

	/**
	 * Completion flags, one per service started by BaseDataService; only set to true here, and
	 * CheckToMain requires all five.
	 */
	private boolean blIsGetWgtBeginService = false;
	private boolean blIsGetMemberPlan = false;
	private boolean blIsCheckGroup = false;
	private boolean blIsGetUserInfo = false;
	private boolean blIsGetUnitType = false;

	/**
	 * Kept as a string because it is copied from the broadcast extra and passed on unchanged to
	 * the main page in GoToMain.
	 */
	private String isRegister = "false";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ClassNameInfo.login);

		dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
		// The measurement screens take their web-service APIs from this singleton.
		SoapProvider.getInstance(this);
		try {
			RelativeLayout rlLoginMain = findViewById(R.id.rlLoginMain);
			// Tapping the background dismisses the keyboard.
			rlLoginMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideSoftKeyboard(login.this);
				}
			});

			// 開啟硬體加速
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

			// Must run before CheckAccount can be reached, because showProgressDialog does nothing
			// while the dialog is null.
			initProgressDialog();

			etUserName = findViewById(R.id.etUserName);
			etUserName.setOnKeyListener(keyListener);

			// A "login" extra triggers an immediate login with the passed credentials, flagged as
			// a post-registration login so the success path wipes old data.
			if (getIntent().getStringExtra("login") != null) {
				String username = getIntent().getStringExtra("username");
				if (username != null) {
					// Names are lowercased here and in the receiver, so a later comparison with
					// the stored previous user ignores case in the typed name.
					username = username.toLowerCase();
				}
				etUserName.setText(username);
				String password = getIntent().getStringExtra("password");

				CheckAccount(username, password, true);
			}
			// A "name" extra only pre-fills the field, without logging in.
			if (getIntent().getStringExtra("name") != null)
				etUserName.setText(getIntent().getStringExtra("name"));

			etUserPwd = findViewById(R.id.etPwd);
			etUserPwd.setOnKeyListener(keyListener);

			TextView tvRegister = findViewById(R.id.tvRegister);
			tvRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (commonFun.haveInternet(login.this, false)) {
						Intent intent = new Intent();
						intent.setClass(login.this, TR_MemberRegister.class);
						intent.putExtra("VerificationPhone", "");
						startActivity(intent);
					} else {
						showAlertMessageDialog(getResources().getString(R.string.network_not_stable));
					}
				}
			});

			TextView tvGetAcdAndPwd = findViewById(R.id.tvGetAcdAndPwd);
			tvGetAcdAndPwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (commonFun.haveInternet(login.this, false)) {
						Intent intent = new Intent();
						intent.setClass(login.this, GetAccountAndPasswordActivity.class);
						startActivity(intent);
					} else {
						showAlertMessageDialog(getResources().getString(R.string.network_not_stable));
					}
				}
			});

			TextView tvLogin = findViewById(R.id.tvLogin);
			tvLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideSoftKeyboard(login.this);

					String userName = etUserName.getText().toString();
					String userPwd = etUserPwd.getText().toString();

					// Both fields must be non-empty; focus goes to the first empty one, the
					// account field before the password.
					if (userName.equals("") || userPwd.equals("")) {
						if (userName.equals("")) {
							etUserName.requestFocus();
						} else {
							etUserPwd.requestFocus();
						}
						Toast.makeText(login.this,getResources().getString(R.string.enter_account_password),Toast.LENGTH_SHORT).show();
					} else {
						CheckAccount(userName, userPwd, false);
					}
				}
			});

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// The privacy dialog appears on every launch until the user agrees; agreeing also
			// triggers the one-time permission request.
			boolean initialPrivacyPolicy = settings.getBoolean("initialPrivacyPolicy", false);
			if (!initialPrivacyPolicy) {
				showPrivacyPolicyDialog();
			}

			// Registered last, so any exception earlier in the try block skips registration, and
			// the receiver field stays null for onDestroy.
			registerReceivers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The catch covers the case where registration never happened and the receiver was
			// null or unregistered.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 覆寫系統的Back鍵
	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing this activity, so the login
		// screen stays in the task.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	private void registerReceivers() {
		receiver = new ResponseReceiver();

		// Every filter adds the default category; all use the same receiver, which tells the
		// actions apart in onReceive.
		IntentFilter filter1 = new IntentFilter(GetLoginService);
		filter1.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(filter1);

		IntentFilter filter2 = new IntentFilter(GetWeightService);
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(filter2);

		IntentFilter filterGetMemberPlanService = new IntentFilter(GetMemberPlanService.ServiceName);
		filterGetMemberPlanService.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(filterGetMemberPlanService);

		IntentFilter filterSendVerificationEmail = new IntentFilter(SendVerificationEmailService);
		filterSendVerificationEmail.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(filterSendVerificationEmail);

		IntentFilter filterGetUrgeCurrentGroupService = new IntentFilter(GetUrgeCurrentGroupService);
		filterGetUrgeCurrentGroupService.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(filterGetUrgeCurrentGroupService);

		IntentFilter filterGetUserInfoService = new IntentFilter(GetUserInfoEncryptedService.ServiceName);
		filterGetUserInfoService.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(filterGetUserInfoService);

		IntentFilter filterGetUserSettingService = new IntentFilter(GetUserSettingService.ServiceName);
		filterGetUserSettingService.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(filterGetUserSettingService);
	}

	private void registerAppReceiver(IntentFilter filter) {
		// From Android 13 on, a runtime-registered receiver must state whether it is exported; not
		// exported limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only key-down is handled, so one Enter press starts one login request, not two.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				String userName = etUserName.getText().toString();
				String userPwd = etUserPwd.getText().toString();

				switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						// Unlike the login button, only the account field is checked here; an
						// empty password goes on to CheckAccount, which then sends nothing.
						if (userName.equals("")) {
							etUserName.requestFocus();
							Toast.makeText(login.this,getResources().getString(R.string.enter_account_password),Toast.LENGTH_SHORT).show();
						} else {
							CheckAccount(userName, userPwd, false);
						}
						// Returning true consumes Enter so the field does not also act on it.
						return true;
					default:
						break;
				}
			}
			return false;
		}
	};

	/**
	 * The five services started here each answer with a broadcast that sets one flag in
	 * ResponseReceiver, and CheckToMain moves on only after all five replies. They are started
	 * together, so their replies may arrive in any order.
	 */
	private void BaseDataService() {
		try {
			// GetMemberPlanService
			Intent intentGetMemberPlanService = new Intent();
			intentGetMemberPlanService.setClass(login.this, GetMemberPlanService.class);
			startService(intentGetMemberPlanService);

			Intent intentGetWgtBeginService = new Intent();
			intentGetWgtBeginService.setClass(login.this, GetWgtBeginService.class);
			startService(intentGetWgtBeginService);

			Intent intentGetUrgeCurrentGroupService = new Intent();
			intentGetUrgeCurrentGroupService.setClass(login.this, GetUrgeCurrentGroupService.class);
			startService(intentGetUrgeCurrentGroupService);

			Intent intentGetUserInfoService = new Intent();
			intentGetUserInfoService.setClass(login.this, GetUserInfoEncryptedService.class);
			startService(intentGetUserInfoService);

			Intent intentGetUserSettingService = new Intent();
			intentGetUserSettingService.setClass(login.this, GetUserSettingService.class);
			startService(intentGetUserSettingService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears data left by the previous account. Each store has its own try so one failure does not
	 * stop the others; the meal-limit reset is outside any try, so its exception reaches the
	 * caller.
	 */
	private void deleteDatabaseData() {
		try {
			ECGHRRecordDataSource eCGHRRecordDataSource = new ECGHRRecordDataSource(this);
			eCGHRRecordDataSource.deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			TemperatureRecordDataSource temperatureRecordDataSource = new TemperatureRecordDataSource(this);
			temperatureRecordDataSource.deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			WristbandDatabaseHelper wristbandDatabaseHelper = new WristbandDatabaseHelper(this);
			wristbandDatabaseHelper.deleteDeviceListTable();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//重置餐別時間
		dbHelper.resetMealLimit();
	}

	private void CheckPermission() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean initialPermissionCheck = settings.getBoolean("initialPermissionCheck", false);
		// The flag is saved before the request, so the permission prompt is shown at most once
		// even if the user denies everything.
		if (!initialPermissionCheck) {
			settings.edit().putBoolean("initialPermissionCheck", true).apply();
			startRequest(new String[]{
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_SMS,
					Manifest.permission.RECEIVE_SMS,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.CAMERA,
					Manifest.permission.READ_CALL_LOG
			});
		}
	}

	/**
	 * Starts the login service with the credentials as extras, behind the progress dialog. Blank
	 * name or password after trimming sends no request and shows nothing. Without internet only an
	 * alert is shown. The register flag becomes the "isRegister" extra, which the receiver uses to
	 * pick the new-account path.
	 */
	public void CheckAccount(String userName, String userPwd, boolean register) {
		try {
			if (commonFun.haveInternet(this, true)) {
				if (!(userName.trim().length() == 0) && !(userPwd.trim().length() == 0)) {
					showProgressDialog();

					Intent intentLoginService = new Intent();
					intentLoginService.putExtra("name", userName);
					intentLoginService.putExtra("pwd", userPwd);

					if (register)
						intentLoginService.putExtra("isRegister", "true");

					intentLoginService.setClass(this, ClassNameInfo.LoginServiceClass);
					startService(intentLoginService);
				}
			} else {
				showAlertMessageDialog(this.getResources().getString(R.string.no_connect_to_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void CheckToMain() {
		// Called after every service reply; e.g. with four flags true and the user-setting reply
		// outstanding it returns silently, and that last reply triggers navigation.
		if (blIsGetWgtBeginService && blIsGetMemberPlan && blIsCheckGroup && blIsGetUserInfo && blIsGetUnitType) {
			dismissProgressDialog();
			GoToMain();
		}
	}

	public void GoToMain() {
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.MyMainPageClass);
		intent.putExtra("isRegister", isRegister);
		startActivity(intent);
		// Finishing removes the login screen, so Back from the main page does not return here.
		finish();
	}

	/**
	 * Handles every broadcast this screen listens for. Login results choose between storing the
	 * user and starting BaseDataService, or showing an error. The five data-service replies each
	 * set their flag once and call CheckToMain. The resend-email reply only reports success or
	 * failure.
	 */
	public class ResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any broadcast carrying "isRegister" overwrites the field that GoToMain passes on,
			// not only the login reply.
			if (intent.hasExtra("isRegister"))
				isRegister = intent.getStringExtra("isRegister");

			// Dismissing here keeps the non-cancelable progress dialog from blocking the screen.
			if (intent.getAction() == null) {
				dismissProgressDialog();
				return;
			}
			if (intent.getAction().equals(GetLoginService)) {
				dismissProgressDialog();
				// The result arrives as a string and is parsed here; 0 and 3 both count as
				// success, and other codes pick an error message below.
				int loginResult = Integer.parseInt(intent.getStringExtra("result"));
				if (loginResult == 0 || loginResult == 3) {
					// Shown again because base data loading follows; CheckToMain dismisses it when
					// all replies are in.
					showProgressDialog();

					// 是否為註冊後按登入按鈕
					if (intent.getStringExtra("isRegister") != null) {
						String userName = intent.getStringExtra("name");
						if (userName != null)
							userName = userName.toLowerCase();
						String userPwd = intent.getStringExtra("pwd");

						// After registration the new user is stored and old local data is always
						// wiped, with no confirmation.
						dbHelper.insertUser(userName, userPwd, login.this);

						//刪除資料
						deleteDatabaseData();
						BaseDataService();
					} else {
						String userName = intent.getStringExtra("name");
						if (userName != null)
							userName = userName.toLowerCase();
						String userPwd = intent.getStringExtra("pwd");

						//不是第一次登入且帳號不同
						UserInfo preUserInfo = dbHelper.getPreLoginUserInfo();
						// A stored previous user with a non-empty, different name needs
						// confirmation before switching; a first login, or the same user again, is
						// stored directly without wiping data.
						if (!(preUserInfo.getUserName() == null) && !(preUserInfo.getUserName().length() == 0)
								&& !preUserInfo.getUserName().equals(userName)) {
							//不同帳號登入
							if (!preUserInfo.getUserName().equals(userName)) {
								showChangeUserAlertDialog(userName, userPwd);
							}
						} else {
							dbHelper.insertUser(userName, userPwd, login.this);
							BaseDataService();
						}
					}
				} else if (loginResult == 2) {
					// 密碼錯誤
					showAlertMessageDialog(getResources().getString(R.string.login_result_error_code_2));
					// The password is cleared so the user can type it again.
					etUserPwd.setText("");
				} else if (loginResult == 6) {
					showAlertMessageDialog(getResources().getString(R.string.login_result_error_code_6));
				} else if (loginResult == 4) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(login.this);
					View outerView = LayoutInflater.from(login.this).inflate(R.layout.center_titled_on_dialog, null);
					dialog.setView(outerView);

					TextView title = outerView.findViewById(R.id.tvTitle);
					TextView line2 = outerView.findViewById(R.id.tvLine2);

					// A null listener means the button only closes the dialog.
					dialog.setPositiveButton(login.this.getResources().getString(R.string.submit), null);

					// 註冊成功, 后台未开通
					if (intent.getStringExtra("isRegister") != null) {
						title.setText(login.this.getString(R.string.register_complete_title));
						line2.setText(login.this.getString(R.string.register_complete));
						// 账号尚未通过email认证
					} else {
						title.setText(login.this.getString(R.string.account_not_activated_title));
						line2.setText(login.this.getString(R.string.account_not_activated));

						// Only an existing, unactivated account gets the resend button; it sends
						// the name currently in the field, not the one from the broadcast.
						dialog.setNegativeButton(R.string.account_resent_activate_email, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog();

								Intent intent = new Intent();
								intent.setClass(login.this, SendVerificationEmailService.class);
								intent.putExtra("userAccount", etUserName.getText().toString());
								startService(intent);
							}
						});
					}
					dialog.show();
				} else if (loginResult == 5) {
					showAlertMessageDialog(getResources().getString(R.string.account_not_exist));
				} else {
					// Unrecognised codes show the number after the generic message, e.g. code 7
					// gives "...(7)".
					showAlertMessageDialog(getResources().getString(R.string.wrong_unknown) + "(" + loginResult + ")");
				}
			} else if (!blIsGetWgtBeginService && intent.getAction().equals(GetWeightService)) {
				blIsGetWgtBeginService = true;
				CheckToMain();
			} else if (!blIsGetMemberPlan && intent.getAction().equals(GetMemberPlanService.ServiceName)) {
				blIsGetMemberPlan = true;
				String result = intent.getStringExtra("result");
				// The flag is set even when the result is not "0", so a failed plan fetch still
				// lets navigation happen, just without updating local data.
				if ("0".equals(result)) {
					MemberPlan memberPlan = intent.getParcelableExtra("data");
					updateLocalData(memberPlan);
				}
				CheckToMain();
			} else if (!blIsCheckGroup && intent.getAction().equals(GetUrgeCurrentGroupService)) {
				blIsCheckGroup = true;
				setIsGroupFlag(intent);
				CheckToMain();
			} else if (intent.getAction().equals(SendVerificationEmailService)) {
				dismissProgressDialog();
				String result = intent.getStringExtra("result");
				if ("0".equals(result)) {
					showAlertMessageDialog(getResources().getString(R.string.account_activate_email_resend));
				} else {
					showAlertMessageDialog(getResources().getString(R.string.account_activate_email_resend_error));
				}
			} else if (!blIsGetUserInfo && intent.getAction().equals(GetUserInfoEncryptedService.ServiceName)) {
				blIsGetUserInfo = true;
				CheckToMain();
			} else if (!blIsGetUnitType && intent.getAction().equals(GetUserSettingService.ServiceName)) {
				blIsGetUnitType = true;
				CheckToMain();
			}
		}
	}

	/**
	 * Copies a fetched member plan into the local database for the logged-in user. Weight-record,
	 * weight/height and meal-limit updates each have their own try, so one failing does not stop
	 * the others.
	 */
	public void updateLocalData(MemberPlan memberPlan) {
		UserInfo loginUserInfo = dbHelper.getLoginUserInfo();

		try {
			//新增量體
			dbHelper.addBasicWeightRecord(loginUserInfo.getUserName(), String.valueOf(memberPlan.getFtWeight()), String.valueOf(memberPlan.getFtBodyFat()), String.valueOf(memberPlan.getFtWaistline()), String.valueOf(memberPlan.getFtButtocks()), "B");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			//更新用戶體重
			dbHelper.updateUserWeight(loginUserInfo.getUserName(), String.valueOf(memberPlan.getCurWeight()));
			//更新用戶身高
			dbHelper.updateUserHeight(loginUserInfo.getUserName(), String.valueOf(memberPlan.getHeight()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		//更新目標餐別時間
		try {
			MealLimit[] mLimits = new MealLimit[5];
			//禁止飲食
			String mealET2 = memberPlan.getForbiddenET2().substring(11, 16);
			// The forbidden period wraps midnight, so it is stored as two type "0" windows: from
			// 00:00 to ForbiddenET2, and from ForbiddenST1 to 23:59.
			mLimits[0] = new MealLimit("0", "00:00", mealET2);

			String mealST1 = memberPlan.getForbiddenST1().substring(11, 16);
			mLimits[1] = new MealLimit("0", mealST1, "23:59");

			//早餐
			String mealST2 = memberPlan.getBreakfastST().substring(11, 16);
			String mealET3 = memberPlan.getBreakfastET().substring(11, 16);
			mLimits[2] = new MealLimit("1", mealST2, mealET3);

			//午餐
			String mealST3 = memberPlan.getLunchST().substring(11, 16);
			String mealET4 = memberPlan.getLunchET().substring(11, 16);
			mLimits[3] = new MealLimit("2", mealST3, mealET4);

			//晚餐
			String mealST4 = memberPlan.getDinnerST().substring(11, 16);
			String mealET5 = memberPlan.getDinnerET().substring(11, 16);
			mLimits[4] = new MealLimit("3", mealST4, mealET5);

			dbHelper.updateMealLimit(mLimits);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records whether the user belongs to a group, but only when the trimmed result is "0"; a
	 * missing or other result leaves the stored flag unchanged.
	 */
	public void setIsGroupFlag(Intent intent) {
		UserInfo loginUserInfo = dbHelper.getLoginUserInfo();
		String result = "";
		if (intent.hasExtra("result")) {
			result = intent.getStringExtra("result");
			if (result != null)
				result = result.trim();
		}
		if ("0".equals(result)) {
			// 是否有群組
			String groupName = intent.getStringExtra("groupName");
			if (groupName != null)
				groupName = groupName.trim();
			// Only the exact literal anyType{} after trimming stores "N"; any other value,
			// including a missing groupName (null), stores "Y".
			if (!"anyType{}".equals(groupName))
				dbHelper.updateHasGroup(loginUserInfo.getUserId(), "Y");
			else
				dbHelper.updateHasGroup(loginUserInfo.getUserId(), "N");
		}
	}

	/**
	 * Does nothing when no view has focus, since there is no window token to hide the keyboard
	 * from.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (inputMethodManager != null && view != null)
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.processing));
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it and send a second request; only the code
		// paths that call dismissProgressDialog close it.
		progressDialog.setCancelable(false);
	}

	private void showProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissProgressDialog() {
		try {
			// The isShowing check lets this be called freely, e.g. from onStop and from several
			// receiver branches.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPrivacyPolicyDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_ios_style);

		String strDialogTitle = getString(R.string.privacy_policy_title);
		TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(strDialogTitle);

		final String agreementHeader = getString(R.string.privacy_policy_header);
		final String agreementTerms = getString(R.string.agreement_terms);
		final String agreementAnd = getString(R.string.agreement_and);
		final String agreementPolicy = getString(R.string.agreement_policy);
		final String agreementEnd = getString(R.string.privacy_policy_end);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(agreementHeader);
		builder.append(agreementTerms);
		// Each span runs from the builder length minus the piece just appended to the current
		// length, so it covers exactly that piece; e.g. a 10-character header and 4-character
		// terms give the range 10 to 14.
		builder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(login.this, RegisterTreaty.class);
				intent.putExtra("type", "terms");
				startActivity(intent);
			}
		}, builder.length() - agreementTerms.length(), builder.length(), 0);
		builder.append(agreementAnd);
		builder.append(agreementPolicy);
		builder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(login.this, RegisterTreaty.class);
				intent.putExtra("type", "policy");
				startActivity(intent);
			}
		}, builder.length() - agreementPolicy.length(), builder.length(), 0);
		builder.append("\n");
		builder.append(agreementEnd);

		TextView tvDialogMessage = dialog.findViewById(R.id.tvDialogMessage);
		tvDialogMessage.setGravity(Gravity.START);
		// Without LinkMovementMethod the clickable spans would not receive taps.
		tvDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
		tvDialogMessage.setText(builder, TextView.BufferType.SPANNABLE);

		TextView tvDialogSend = dialog.findViewById(R.id.tvDialogSend);
		tvDialogSend.setText(R.string.agree);
		tvDialogSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(login.this);
				settings.edit().putBoolean("initialPrivacyPolicy", true).apply();
				// Only agreeing leads to the permission request; cancelling closes the login
				// screen, and the dialog appears again on next launch.
				CheckPermission();
			}
		});
		TextView tvDialogCancel = dialog.findViewById(R.id.tvDialogCancel);
		tvDialogCancel.setText(R.string.strCancel);
		tvDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
		// Neither Back nor an outside tap can dismiss it, so the user must pick agree or cancel.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Asks before replacing the previous account's data. Confirming stores the new user, wipes old
	 * records and many preferences, then starts BaseDataService. Cancelling only dismisses the
	 * progress dialog shown for the login.
	 */
	private void showChangeUserAlertDialog(final String userName, final String userPwd) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View outerView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		dialog.setView(outerView);

		TextView message = outerView.findViewById(R.id.tvMessage);
		message.setText(getResources().getString(R.string.login_again_ornot));

		dialog.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Internet is checked again because the wipe is followed directly by service
				// calls; without it nothing is written or wiped.
				if (commonFun.haveInternet(login.this, false)) {
					try {
						// 儲存使用者資料(userName,userPwd)到資料庫
						dbHelper.insertUser(userName, userPwd, login.this);

						//刪除資料
						deleteDatabaseData();

						// 刪除Shareference資料
						SharedPreferences prefs = getSharedPreferences("GSH420_SET", Context.MODE_PRIVATE);
						// The whole "GSH420_SET" file is cleared, while the default preferences
						// are reset key by key so other settings remain.
						prefs.edit().clear().apply();

						SharedPreferences prefSetting = PreferenceManager.getDefaultSharedPreferences(login.this);
						prefSetting.edit().putBoolean("PREF_SCALE_LEARNED", false).apply();
						prefSetting.edit().putBoolean("IS_PHONE_INFO_UPDATE", false).apply();
						prefSetting.edit().putString("CURRENT_APP_VERSION", "").apply();
						prefSetting.edit().putString("PHONE_OS_VERSION", "").apply();
						prefSetting.edit().putString("PHONE_BRAND", "").apply();
						prefSetting.edit().putString("PHONE_MODEL", "").apply();
						prefSetting.edit()
								.putString("Steps_temp", "")
								.putString("ExerciseTime_temp", "")
								.putString("Calories_temp", "")
								.putString("Distance_temp", "")
								.putString("HeartRate_temp", "")
								.putString("HeartRateTime_temp", "").apply();

						getSharedPreferences(ProgramMessageActivity.prefProgramMsgFileName, MODE_PRIVATE)
								.edit()
								.putBoolean(ProgramMessageActivity.prefProgramMsgHasNews, false)
								.apply();

						getSharedPreferences("prefOnlineAdvice", MODE_PRIVATE)
								.edit()
								.putBoolean("prefOnlineAdviceHasNews", false)
								.apply();

						BaseDataService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showAlertMessageDialog(getResources().getString(R.string.network_not_stable_try_again_later));
					dismissProgressDialog();
				}
			}
		});

		dialog.setNegativeButton(getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissProgressDialog();
			}
		});

		// Not cancelable, so the progress dialog is always dismissed through one of the two
		// buttons.
		AlertDialog alertDialog = dialog.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Shows a single-button message; every error path on this screen goes through it.
	 */
	private void showAlertMessageDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View outerView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		dialog.setView(outerView);

		TextView textView = outerView.findViewById(R.id.tvMessage);
		textView.setText(message);
		dialog.setPositiveButton(getResources().getString(R.string.submit), null);
		dialog.create().show();
	}
}

/*
 * Runs a registration screen that collects a serial number, account, nickname, birth year, gender,
 * email, phone, password and an optional avatar, validates them and starts a service that creates
 * the user. The serial number is first resolved to an account prefix, either from a local table
 * filled from the Excel asset prefix2.xls or through GetSpidPrewordService. Until a prefix is
 * known the account field cannot take focus, and after that its text must keep starting with the
 * prefix. The avatar is captured or picked, then cropped, then uploaded as JPEG bytes, and a
 * counter of pending uploads makes registration wait for them. Service results come back through
 * three broadcast receivers that are registered in onCreate and unregistered in onDestroy. The
 * flow is coordinated through fields that several callbacks share, some of them static, so their
 * values outlive a single instance of the screen.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetSpidPrewordService;
import com.zendarel.service.UploadProfileImageToTempService;
import com.zendarel.utility.RequestPermissionActivity;
import com.landaNix.picker.YearPicker;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import org.selvotor.utility.NameInputFilter;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;

@SuppressLint("SdCardPath")
@SuppressWarnings("deprecation")
public class MemberRegister extends RequestPermissionActivity {
	/**
	 * Action string that setIntentFilter registers the onCreateNewUserService receiver for.
	 */
	public final static String CreateNewUserService = SoHappyParameter.appName + "_CREATE_NEW_USER_SERVICE";
	/**
	 * Camera output Uri built by setsFilePath; it is passed as EXTRA_OUTPUT and read back when the
	 * PHOTOGRAPH result arrives.
	 */
	public static Uri CurrentUri = null;
	/**
	 * Request codes for startActivityForResult: PHOTOGRAPH is camera capture, PHOTO_ZOOM is
	 * gallery pick, PHOTO_RESULT is crop.
	 */
	public static final int PHOTOGRAPH = 1;
	public static final int PHOTO_ZOOM = 2;
	public static final int PHOTO_RESULT = 3;
	/**
	 * Compared against resultCode; 0 is the value of Activity.RESULT_CANCELED, so a cancelled
	 * camera, picker or crop ends onActivityResult early.
	 */
	public static final int NONE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private static final String TAG = "MemberRegister";
	protected CommonFunction commonfun = new CommonFunction();

	private Button ivMale;
	private Button ivFemale;
	private EditText etSN;	//Serial Number
	private EditText etAccount;
	private EditText etPhone;
	private EditText etPwd;
	private EditText etPwdCfm;
	private EditText etNickname;
	private EditText etBirDay;
	protected EditText etEmail;
	private ImageView ivAvatar;
	protected ImageView ivStar_Phone;
	protected ImageView ivStar_Mail;
	protected TextView tvSNNote;
	
	/**
	 * File Uri under DCIM/CropTemp that the crop activity writes into whenever startPhotoZoom does
	 * not ask for return-data; a fresh timestamped name is made for each capture or pick.
	 */
	public static Uri mCropImageUri = null;
	/**
	 * Plain file path of the camera photo, needed because ExifInterface reads orientation from a
	 * path rather than from CurrentUri.
	 */
	public static String mTempImagePath = null;
	/**
	 * Held per instance, so each new screen starts unselected like its gender buttons. It
	 * is sent as the string "true" or "false".
	 */
	private boolean isMale = false;
	/**
	 * Toggled by the agreement checkbox; it only enables or disables the register button, and
	 * getMemberData always sends the agreement as "true".
	 */
	private boolean isAgreement = false;

	/**
	 * Set by checkDataFormat even when other checks fail, then passed to the login screen after a
	 * successful registration.
	 */
	private static String mUsername = "";
	/**
	 * Set only when both password fields match and are at least 7 characters long.
	 */
	private static String mPassword = "";
	/**
	 * Avatar URL returned by the upload service; it stays "" when no avatar is uploaded.
	 */
	private static String mProfileImgUrl = "";
	/**
	 * Initial year for the year picker; it becomes "yyyy/01/01" after a valid pick and is cleared
	 * in onStop.
	 */
	private static String TargetDate = "";
	/**
	 * Birth date sent to the server, in the form "yyyy/01/01"; validation relies on etBirDay
	 * instead of this field.
	 */
	private String BirthDay = "";
	/**
	 * Raised for each upload started and lowered for each upload result received, so zero means no
	 * upload is pending.
	 */
	private int avatarUploadingCount = 0;
	/**
	 * True while a confirmed registration is waiting for pending avatar uploads; the upload
	 * receiver clears it and starts registration.
	 */
	private boolean isCreateNewUser=false;
	private SharedPreferences sp;

	public final static String GetSpidPrewordService = "GetSpidPrewordService";
	/**
	 * Set once a prefix is known; the account field becomes editable and later serial number
	 * lookups stop.
	 */
	private boolean isGetPrefixSuccess = false;
	/**
	 * Keeps a second service call from starting while one is running; the failure branches of
	 * onGetSpidPrewordService reset it.
	 */
	private boolean isCallPrefixApi = false;
	private ProgressDialog progressDialog;
		
	private Button myTitleBtn;
	
	private String prefixWord;
	public DatabaseHelper dbHelper;
	private ProgressBar pbPrompt;
	private TextView tvPrompt;
	
	/**
	 * ARGB colours for gender button text: brownish for unselected, black for selected.
	 */
	public final int genderNonSelectColor = 0xFF827041;
	public final int genderSelectColor = 0xFF000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView; its result tells setTitleBar
		// whether the custom title layout can be applied.
		boolean isSetTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.my_register);
		// dbHelper must exist before updatePrefixInfoList and the prefix listeners use it.
		dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
		setTitleBar(isSetTitleBar);
		initProgressDialog();
		updatePrefixInfoList();
		// Receivers are registered before any service can be started from this screen, so no
		// result broadcast is missed.
		setIntentFilter();
		
		// initialViews must come before setEdit, setEvents and setVisibility, which all use the
		// view fields it assigns.
		initialViews();
		setEdit(false);
		setEvents();
		setVisibility();
		
		Intent intent = getIntent();
		// A phone number passed in by the caller is pre-filled in the phone field.
		String VerificationPhone = intent.getStringExtra("VerificationPhone");
		etPhone.setText(VerificationPhone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The prefix table is imported from the asset only when the stored flag says it is
		// missing; importExcel sets that flag even when it fails, so it runs once per flag reset.
		sp = getSharedPreferences("register", MODE_PRIVATE);
		boolean isExistPrefixInfo = sp.getBoolean("isExistPrefixInfo", false);
		if (!isExistPrefixInfo) {
			importExcel();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the static target year makes the next picker open at the default age again.
		TargetDate = "";
		
		dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * Applies the custom title layout when available; the register button starts disabled and half
	 * transparent until the agreement box is ticked.
	 */
	private void setTitleBar(boolean isSetTitleBar) {
		if (isSetTitleBar) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		
		TextView tvTitle = (TextView) findViewById(R.id.textView1);
		if (tvTitle != null)
			tvTitle.setText(R.string.strMemberRegister);
		
		myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if(myTitleBtn != null)
		{
			myTitleBtn.setText(R.string.strRegister);
			myTitleBtn.setVisibility(View.VISIBLE);
			myTitleBtn.setEnabled(false);
			myTitleBtn.setTextColor(getResources().getColor(R.color.transparent_white_50));
		}
		
		ImageView imgView_title = (ImageView) findViewById(R.id.imgView_title);
		if(imgView_title!= null)
			imgView_title.setVisibility(View.INVISIBLE);
	}

	
	private void initialViews() {
		etSN = (EditText) findViewById(R.id.etSN);
		// Focus starts on the serial number, because leaving that field triggers the prefix
		// lookup.
		etSN.requestFocus();
		etAccount = (EditText) findViewById(R.id.etAccount);
		etNickname = (EditText) findViewById(R.id.etNickname);
		// Nickname input goes through NameInputFilter and is capped at 20 characters.
		etNickname.setFilters(new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(20)});
		etBirDay = (EditText) findViewById(R.id.etBirDay);
		etEmail = (EditText) findViewById(R.id.etEmail);
		ivStar_Mail = (ImageView) findViewById(R.id.iv_star_mail);
		etPhone = (EditText) findViewById(R.id.etPhone);
		ivStar_Phone = (ImageView) findViewById(R.id.iv_star_phone);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etPwdCfm = (EditText) findViewById(R.id.etPwdCfm);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatarRegister);
		ivFemale = (Button) findViewById(R.id.ivFemale);
		ivMale = (Button) findViewById(R.id.ivMale);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		pbPrompt = (ProgressBar) findViewById(R.id.pbPrompt);
		tvSNNote = (TextView) findViewById(R.id.tvSNNote);
		TextView tvVerify = (TextView) findViewById(R.id.VerificationIconImage);
		// The verification label is hidden for the whole life of this screen.
		tvVerify.setVisibility(View.GONE);
		
		etPhone.setFocusableInTouchMode(true);
		etPhone.setFocusable(true);
	}
	
	/**
	 * Lets the account field take focus (only once a prefix is known).
	 */
	protected void setEdit(boolean isLet){
		// With isLet false the account field cannot receive focus, so it cannot be typed into; a
		// click still reaches its click listener.
		etAccount.setFocusable(isLet);
		etAccount.setFocusableInTouchMode(isLet);
	}
	
	private void setEvents() {
		// Prefix listeners are attached first; they depend on etSN, etAccount and the prompt views
		// set up in initialViews.
		setPrefixEvents();
		if (etBirDay != null)
			etBirDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimeDialogWithWheel();
				// keep the soft keyboard from showing
				etBirDay.setInputType(InputType.TYPE_NULL);
			}
		});
		// A female click changes state only when male is currently selected; isMale starts false,
		// so a first click on female does nothing and both buttons keep their layout look.
		ivFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				ivFemale.setSoundEffectsEnabled(true);
				ivMale.setSoundEffectsEnabled(true);
				if (isMale) {
					ivFemale.setBackgroundResource(R.drawable.btn_female_blue);
					ivFemale.setTextColor(genderSelectColor);
					
					ivMale.setBackgroundResource(R.drawable.btn_male_gray);
					ivMale.setTextColor(genderNonSelectColor);
					
					isMale = false;
				}
			}
		});
		// A male click switches both buttons' backgrounds and text colours and sets isMale;
		// clicking again while already male does nothing.
		ivMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				ivFemale.setSoundEffectsEnabled(true);
				ivMale.setSoundEffectsEnabled(true);
				if (!isMale) {
					ivFemale.setBackgroundResource(R.drawable.btn_female_gray);
					ivFemale.setTextColor(genderNonSelectColor);
					
					ivMale.setBackgroundResource(R.drawable.btn_male_blue);
					ivMale.setTextColor(genderSelectColor);
					
					isMale = true;
				}
			}
		});
		
		View tvAvatar = findViewById(R.id.tvSetAvatar);
		if(tvAvatar!= null)
			tvAvatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
	                // Storage and camera permissions are requested together; the outcome arrives
	                // in onRequestResult.
	                String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
	                startRequest(PERMISSIONS);
				}
			});
		
		final ImageView ivAgreement = (ImageView) findViewById(R.id.ivAgreement);
		ivAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				// Each tap flips the flag and updates the checkbox image and the register button's
				// enabled state and colour together.
				isAgreement = !isAgreement;
				if (isAgreement) {
					ivAgreement.setImageResource(R.drawable.checkbox_select);
					if(myTitleBtn != null){
						myTitleBtn.setEnabled(true);
						myTitleBtn.setTextColor(MemberRegister.this.getResources().getColor(android.R.color.white));
					}
				} else {
					ivAgreement.setImageResource(R.drawable.checkbox_unselect);
					if(myTitleBtn != null){
						myTitleBtn.setEnabled(false);
						myTitleBtn.setTextColor(MemberRegister.this.getResources().getColor(R.color.transparent_white_50));
					}
				}
			}
		});
		// Makes links work
		TextView tvServiceRule = (TextView) findViewById(R.id.tvServiceRule);
		final String agreementHeader = getResources().getString(R.string.agreement_header);
		final String agreementTerms = getResources().getString(R.string.agreement_terms);
		final String agreementAnd = getResources().getString(R.string.agreement_and);
		final String agreementPolicy = getResources().getString(R.string.agreement_policy);
		// The text is built as header, terms, joiner, policy, and each clickable span covers
		// exactly the piece just appended, from tip.length() minus its length to tip.length(); for
		// example a 10-char header followed by 6-char terms gives a span from 10 to 16.
		SpannableStringBuilder tip = new SpannableStringBuilder();
		tip.append(agreementHeader);
		
		tip.append(agreementTerms);
		tip.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(MemberRegister.this, RegisterTreaty.class);
				// The "type" extra tells RegisterTreaty whether to show the terms or the policy.
				intent.putExtra("type", "terms");
				startActivity(intent);
			}
		}, tip.length() - agreementTerms.length(), tip.length(),
		0);
		
		tip.append(agreementAnd);
		
		tip.append(agreementPolicy);
		tip.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(MemberRegister.this, RegisterTreaty.class);
				intent.putExtra("type", "policy");
				startActivity(intent);
			}
		}, tip.length() - agreementPolicy.length(), tip.length(),
		0);
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		tvServiceRule.setMovementMethod(LinkMovementMethod.getInstance());
		tvServiceRule.setText(tip, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Looks up the account prefix for the serial number, locally first and
	 * through GetSpidPrewordService otherwise, and keeps the prefix fixed.
	 */
	protected void setPrefixEvents(){
		
		// Runs the lookup when focus leaves a non-empty serial number and no prefix is known yet;
		// the text watcher below does the same once 8 characters are typed, whichever comes first.
		etSN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && !isGetPrefixSuccess && etSN.getText().toString().length() > 0){
					prefixWord = dbHelper.getPrefix(etSN.getText().toString());
					// A non-empty result counts as a local hit; otherwise the service is asked, at
					// most once until a failure resets isCallPrefixApi.
					if (prefixWord.length() > 0) {
						// "\u7a7a" (empty) marks a serial number without prefix
						if(prefixWord.equals("\u7a7a")) prefixWord = "";
						isGetPrefixSuccess = true;
						setEdit(true);
						etAccount.setText(prefixWord);
						setEditBackground(etAccount,prefixWord.length());
						etAccount.requestFocus();
						// The cursor is placed after the prefix so typing continues the account
						// name.
						etAccount.setSelection(prefixWord.length());
					} else if(!isCallPrefixApi){	
						isCallPrefixApi = true;
						callGetSpidPrewordService();
						tvPrompt.setVisibility(View.GONE);
						pbPrompt.setVisibility(View.VISIBLE);
					}
					
					// The serial number field is locked after every attempt; only the failure
					// branches of onGetSpidPrewordService make it focusable again.
					etSN.setFocusable(false);
					etSN.setFocusableInTouchMode(false);
				}
			}
		});	
		etSN.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Fires at 8 or more characters, while checkDataFormat accepts exactly 8; a local
				// lookup re-runs on every further edit while the field can still change.
				if(etSN.getText().toString().length() >= 8){
					prefixWord = dbHelper.getPrefix(etSN.getText().toString());
					if (prefixWord.length() > 0) {
						if(prefixWord.equals("\u7a7a")) prefixWord = "";
						isGetPrefixSuccess = true;
						setEdit(true);
						etAccount.setText(prefixWord);
						setEditBackground(etAccount,prefixWord.length());
						etAccount.requestFocus();
						etAccount.setSelection(prefixWord.length());
					} else if(!isCallPrefixApi){
						isCallPrefixApi = true;
						callGetSpidPrewordService();
						tvPrompt.setVisibility(View.GONE);
						pbPrompt.setVisibility(View.VISIBLE);
					}
					
					etSN.setFocusable(false);
					etSN.setFocusableInTouchMode(false);
				}
			}
		});
		etAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the prefix fixed: text longer than the prefix that does not start with it,
				// or text shorter than the prefix, is reset to the prefix. With prefix "AB", "AXC"
				// and "A" both become "AB", while "AC" passes because it has the same length.
				String account = etAccount.getText().toString();
				String p = prefixWord;
				// Empty text and a null prefix (before any lookup) skip the check; with an empty
				// prefix neither branch can fire.
				if(account.length() > 0 && p != null){
					if(account.length() > p.length() && !account.startsWith(p)){
						// setText here and in setEditBackground runs this watcher again, but the
						// text then equals the prefix, so neither branch fires and the recursion
						// stops.
						etAccount.setText(p);
						etAccount.setSelection(etAccount.getText().toString().length());
						setEditBackground(etAccount,p.length());
						Toast.makeText(MemberRegister.this,getResources().getString(R.string.prefix_not_fix), Toast.LENGTH_SHORT).show();
					} else if(account.length() < p.length()){
						etAccount.setText(p);
						etAccount.setSelection(etAccount.getText().toString().length());
						setEditBackground(etAccount,p.length());
						Toast.makeText(MemberRegister.this,getResources().getString(R.string.prefix_not_fix), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Because the field is not focusable before a prefix is known, a tap only shows a hint to
		// enter a correct serial number.
		etAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isGetPrefixSuccess){
					Toast.makeText(MemberRegister.this,getResources().getString(R.string.input_correct_serial_number), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void setVisibility() {
		// The phone field's required-marker is hidden, though checkPhoneFormat still rejects an
		// empty phone number.
		ivStar_Phone.setVisibility(View.GONE);
	}

	
		/**
		 * Registers one receiver per service action, each filter with CATEGORY_DEFAULT; onDestroy
		 * removes the same three objects.
		 */
		private void setIntentFilter(){
			final IntentFilter onCreateNewUserService = new IntentFilter(CreateNewUserService);
			onCreateNewUserService.addCategory(Intent.CATEGORY_DEFAULT);
			registerAppReceiver(this.onCreateNewUserService, onCreateNewUserService);
			
			final IntentFilter onUploadProfileImageToTempService = new IntentFilter(UploadProfileImageToTempService.ServiceName);
			onUploadProfileImageToTempService.addCategory(Intent.CATEGORY_DEFAULT);
			registerAppReceiver(this.onUploadProfileImageToTempService, onUploadProfileImageToTempService);
			
			final IntentFilter onGetSpidPrewordService = new IntentFilter(GetSpidPrewordService);
			onGetSpidPrewordService.addCategory(Intent.CATEGORY_DEFAULT);
			registerAppReceiver(this.onGetSpidPrewordService, onGetSpidPrewordService);
		}
		
		/**
		 * From API 33 the receivers are registered as not exported, so only broadcasts from inside
		 * this app reach them.
		 */
		private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
			if (Build.VERSION.SDK_INT >= 33) {
				this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.registerReceiver(receiver, filter);
			}
		}
		
		/**
		 * Each receiver is unregistered in its own try, so an exception for one, such as
		 * IllegalArgumentException for a receiver not registered, does not skip the others.
		 */
		private void unregisterReceiver(){
			try{
				this.unregisterReceiver(this.onCreateNewUserService);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				this.unregisterReceiver(this.onUploadProfileImageToTempService);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				this.unregisterReceiver(this.onGetSpidPrewordService);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Handles the create-user result: "0" and "11" open the login screen with the stored
		 * credentials and close this one; "50", "51" and "60" show the message sent with the
		 * result; "10" shows the already-a-member text; any other value, including null, shows a
		 * toast and writes a timestamped file under CrashLog on external storage.
		 */
		private final BroadcastReceiver onCreateNewUserService  = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The progress dialog shown by createNewUser is dismissed before any branch runs.
				dismissProgressDialog();
				String result = intent.getStringExtra("result");
				String sMsg = intent.getStringExtra("Message");
				 if ("0".equals(result)) {
					 Intent intentLogin = new Intent();
					 intentLogin.setClass(MemberRegister.this, login.class);
					 intentLogin.putExtra("login", "true");
					 intentLogin.putExtra("username", mUsername);
					 intentLogin.putExtra("password", mPassword);

					 startActivity(intentLogin);
					 finish();
				 } else if ("50".equals(result)) {
					 showMsgDialog(sMsg);
				 } else if("51".equals(result)){
					 showMsgDialog(sMsg);
				 } else if ("10".equals(result)) {
					 showMsgDialog(getResources().getString(R.string.str_already_member));
				 } else if ("11".equals(result)) {
					 Intent intentLogin = new Intent();
					 intentLogin.setClass(MemberRegister.this, login.class);
					 intentLogin.putExtra("login", "true");
					 intentLogin.putExtra("username", mUsername);
					 intentLogin.putExtra("password", mPassword);

					 startActivity(intentLogin);
					 finish();
				 } else if("60".equals(result)){
					 showMsgDialog(sMsg);
				 } else {
					 Toast.makeText(MemberRegister.this, getResources().getString(R.string.strRegister_failed)+ result, Toast.LENGTH_SHORT).show();
						String pathName = Environment.getExternalStorageDirectory().getPath() + "/CrashLog/";
						File dir = new File(pathName);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						long time = System.currentTimeMillis();
						try {
							// The file name carries currentTimeMillis, so each failure gets its
							// own file, and false means an existing file of that name is
							// overwritten rather than appended to.
							FileWriter fileWritter = new FileWriter(pathName+"LoginFailed_" + time + ".txt",false);
				    		BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
							bufferWritter.write("\u8a3b\u518a\u5931\u6557\uff0cServer\u56de\u50b3 " +result);
							bufferWritter.newLine();
							bufferWritter.close();
				    	}catch (IOException e) {
				    		Log.e(TAG, "\u8a3b\u518a\u5931\u6557\u6587\u4ef6\u6a94\u5efa\u7acb\u5931\u6557"+e.toString());
				    	} 
				 }
			}
		};
		
		/**
		 * Handles the prefix lookup result: "0" stores the returned prefix and unlocks the account
		 * field; "4" and every other value show an error with the code and unlock the serial
		 * number field so the user can try again.
		 */
		private final BroadcastReceiver onGetSpidPrewordService  = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String result = intent.getStringExtra("result");
				Log.d(TAG, "GetSpidPrewordService result = "+result);
				// The progress bar started by the lookup and the prompt text are both hidden
				// whatever the outcome.
				pbPrompt.setVisibility(View.GONE);
				tvPrompt.setVisibility(View.GONE);
				if ("0".equals(result)) {
					isGetPrefixSuccess = true;
					setEdit(true);
					prefixWord = intent.getStringExtra("prefixWord");
					etAccount.setText(prefixWord);
					setEditBackground(etAccount,prefixWord.length());
				} else if ("4".equals(result)) {
					showMsgDialog(getResources().getString(R.string.serial_number_expired)+"("+result+")");
					// Resetting isCallPrefixApi allows the next lookup to call the service again.
					isCallPrefixApi = false;
					etSN.requestFocus();
					etSN.setFocusable(true);
					etSN.setFocusableInTouchMode(true);
				} else {
					showMsgDialog(getResources().getString(R.string.input_correct_serial_number)+"("+result+")");
					isCallPrefixApi = false;
					etSN.requestFocus();
					etSN.setFocusable(true);
					etSN.setFocusableInTouchMode(true);
				}
			}
		};
		
		/**
		 * Stores the avatar URL when the result is not the empty string; a missing extra yields
		 * null, which also takes this branch and stores null.
		 */
		private final BroadcastReceiver onUploadProfileImageToTempService  = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String result = intent.getStringExtra("result");
				if (!"".equals(result)) {
					mProfileImgUrl = intent.getStringExtra("result");
					Log.i(TAG, "UploadProfileImageToTempService: " + mProfileImgUrl);
					Log.i(TAG, "result: " + result);
				} else {
					// An empty result cancels any waiting registration and closes the progress
					// dialog.
					isCreateNewUser = false;
					dismissProgressDialog();
					Toast.makeText(MemberRegister.this, getResources().getString(R.string.personal_photo_upload_fail) + result, Toast.LENGTH_SHORT).show();
				}
				// The count drops on success and on failure alike, so it returns to zero once
				// every upload has answered.
				avatarUploadingCount--;
				// registration was waiting for the last upload to finish
				if (isCreateNewUser && avatarUploadingCount == 0) {
					// The flag is cleared before registering, so a later upload result cannot
					// start registration a second time.
					isCreateNewUser = false;
					createNewUserService();
				}
			}
		};
		
	/**
	 * Shows a year-only picker whose range starts 101 years back and which opens 42 years back
	 * unless a previous pick is remembered; a pick is kept only when the resulting age is between
	 * 6 and 99.
	 */
	protected void showDateTimeDialogWithWheel() {

		Calendar c = Calendar.getInstance();
		int nowYear = c.get(Calendar.YEAR);

		String MinYear = String.valueOf(nowYear - 101);
		if("".equals(TargetDate)){
			TargetDate = String.valueOf(nowYear - 42);
		}
		final YearPicker yearPicker = new YearPicker(this, MinYear, TargetDate);
		DialogInterface.OnClickListener OnClickListener = null;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.born_year));
		dialog.setView(yearPicker);
		dialog.setPositiveButton(getResources().getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String date = yearPicker.getDate();
						// getAge reads the first four characters as the year; for example a year
						// picked 5 years back gives age 5 and shows the age-limit message instead.
						if(getAge(date) >=6 && getAge(date) <= 99){
							etBirDay.setText(date);
							// Reopening the picker passes this full date string to YearPicker as
							// its starting value.
							TargetDate = date + "/01/01";
							BirthDay = TargetDate;
						}else{
							showMsgDialog(getResources().getString(R.string.age_limit));
						}
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.strCancel),
				OnClickListener);
		dialog.show();
	}

	/**
	 * Register button handler: only error-free data with a working connection reaches the
	 * confirmation dialog, otherwise a message dialog explains what is wrong.
	 */
	public void onClickTitleBarButton(View v) {

		String sCheck = checkDataFormat();
		if (sCheck.equals("")) {
			if (commonfun.haveInternet(MemberRegister.this, true)) {
				showRegisterMemberConfirmDialog();
			} else {
				showMsgDialog(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		} else {
			showMsgDialog(sCheck);
		}
	}

	/**
	 * Collects every problem into one message and returns "" only when all checks pass; most
	 * failures also set isVerified false, which prepends the data-incomplete header.
	 */
	private String checkDataFormat() {
		String result = "";
		boolean isVerified = true;
		try {
			// The serial number must be exactly 8 characters; its content is not checked here.
			if (etSN.getText().toString().length() == 8) {
				// serial number has the required length
			} else {
				isVerified = false;
				result += "*" + getResources().getString(R.string.please_input_8_num) + "\n";
			}

			String account = etAccount.getText().toString();
			if (!account.equals("")) {
				mUsername = account;
			} else {
				isVerified = false;
				result += getResources().getString(R.string.account_at_least_one_letter);
			}
			
			if (etNickname.getText().toString().equals("")) {
				isVerified = false;
				result += getResources().getString(R.string.nick_name_limit);
			}
			if (etBirDay.getText().toString().equals("")) {
				isVerified = false;
				result += getResources().getString(R.string.no_pick_birthyear);
			}
			
			String strEmail = checkEmailFormat();
			if (!strEmail.isEmpty()) {
				isVerified = false;
				result += strEmail;
			}

			String strPhone = checkPhoneFormat(etPhone);
			if (!strPhone.isEmpty()) {
				isVerified = false;
				result += strPhone;
			}
			
			String strPwd = etPwd.getText().toString();
			String strPwdCfm = etPwdCfm.getText().toString();
			// With both password fields filled, a short password or a mismatch adds a message
			// without clearing isVerified, so the result is non-empty and still blocks
			// registration, just without the header.
			if(!"".equals(strPwd) && !"".equals(strPwdCfm)){
				if(strPwd.length() < 7){
					result += "*" + getResources().getString(R.string.password_limit_hint) + "\n";
				}else if(!strPwd.equals(strPwdCfm)){
					result += getResources().getString(R.string.second_password_format_error);
				}else{
					mPassword  = strPwd;
				}
			}else if(!"".equals(strPwd)){
				if (strPwd.length() < 7) {
					isVerified = false;
					result += "*" + getResources().getString(R.string.password_limit_hint) + "\n";
				}else{
					isVerified = false;
					result += getResources().getString(R.string.second_password_format_empty);
				}
			}else{
				isVerified = false;
				result += getResources().getString(R.string.password_format_error);
			}
			if (isVerified == false) {
				result = getResources().getString(R.string.data_incomplete) + result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	
	/**
	 * An empty email asks for one and a malformed one asks for a correct one; when there is no
	 * email view the check returns "" and passes.
	 */
	protected String checkEmailFormat() {
		String result = "";
		if (etEmail != null) {
			String account = etEmail.getText().toString();
			boolean isCorrectEmailFormat = CommonFunction
					.checkEmailAddressFormat(account);
			if (!account.equals("")) {
				if(!isCorrectEmailFormat){
					result = "*" + getResources().getString(R.string.please_input_correct_email) + "\n";
				}
			} else {
				result = "*" + getResources().getString(R.string.enter_email) + "\n";
			}
		}
		return result;
	}
	
	/**
	 * An empty number and a number rejected by checkPhoneNumberFormat2 give the same message.
	 */
	protected String checkPhoneFormat(EditText phoneEt) {
		String result = "";
		String account = phoneEt.getText().toString();
		if (!account.equals("")) {
			
			if(!commonfun.checkPhoneNumberFormat2(account)){
				result = getResources().getString(R.string.phone_err)+"\n";
			}
		} else {
			result = getResources().getString(R.string.phone_err)+"\n";
		}
		return result;
	}
	
	/**
	 * The confirmation dialog cannot be cancelled by touching outside it; only submit goes on to
	 * createNewUser.
	 */
	private void showRegisterMemberConfirmDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);

		LayoutInflater in = LayoutInflater.from(this);
		View  dialogLayout = in.inflate(R.layout.center_titled_on_dialog, null);
		TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.strSPTreaty));
		String line2 = getResources().getString(R.string.done_reading_treaty) + 
				getResources().getText(R.string.company_name) + " " +
				getResources().getText(R.string.health_manager);
		TextView tvLine2 = (TextView) dialogLayout.findViewById(R.id.tvLine2);
		tvLine2.setText(line2);

		builder.setView(dialogLayout)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.submit),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						createNewUser();
					}
				})
				.setNegativeButton(getResources().getString(R.string.strCancel), null);
		Dialog dialog=builder.create();
		dialog.show();
	}

	/**
	 * Rechecks the connection at submit time and shows progress; if uploads are pending,
	 * registration is left to the upload receiver, otherwise it starts at once.
	 */
	private void createNewUser() {
		if (commonfun.haveInternet(MemberRegister.this, true)) {
			showProgressDialog();
			// wait for pending avatar uploads before creating the user
			if(avatarUploadingCount > 0)
				isCreateNewUser = true;
			else
				createNewUserService();
		} else {
			showMsgDialog(getResources().getString(R.string.network_not_stable_try_again_later));
		}
	}

	@Override
	protected void onRequestResult(int code) {
		switch(code){
		case 334:
			showSetAvatarDialog();
			break;
		default:
			Toast.makeText(MemberRegister.this, getResources().getString(R.string.feature_need_permission), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Offers camera or gallery; setView is applied to the created dialog and the dialog is
	 * dismissed after either choice.
	 */
	public void showSetAvatarDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.meal_addpicturedialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false).setNegativeButton(getResources().getString(R.string.strCancel), null);
		final AlertDialog alert = builder.create();

		alert.setView(v);
		alert.show();

		Button SnapshotBt = (Button) v.findViewById(R.id.btnSnapshot);
		Button AlbumBt = (Button) v.findViewById(R.id.btnAlbum);

		SnapshotBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);				
				// The camera writes to CurrentUri, made from a new temp path, while mTempImagePath
				// keeps the plain path for the EXIF read.
				mTempImagePath = getTempFileString();
				
				setsFilePath(mTempImagePath);

                mCropImageUri = null;
                File delFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
                if (!delFolder.exists()) {
                    delFolder.mkdir();
                }
                // A new timestamped crop target is made before each capture, so an earlier crop
                // file is not reused.
                mCropImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp", System.currentTimeMillis()
                        + ".jpg"));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
				startActivityForResult(cameraIntent, PHOTOGRAPH);
				
				alert.dismiss();
			}
		});

		AlbumBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                mCropImageUri = null;
                File delFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
                if (!delFolder.exists()) {
                    delFolder.mkdir();
                }
                mCropImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp", System.currentTimeMillis()
                        + ".jpg"));

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(IMAGE_UNSPECIFIED);
				// The picked image's Uri comes back in the result data and goes straight to the
				// crop step.
				startActivityForResult(intent, PHOTO_ZOOM);
				
				alert.dismiss();
			}
		});
	}

	/**
	 * Returns a timestamped path under DCIM/Temp without creating the file; mkdir creates only the
	 * last folder level.
	 */
	private String getTempFileString()
	{
		File delFolder = new File(Environment.getExternalStorageDirectory()+ "/DCIM/Temp");

		if(!delFolder.exists()) {
			delFolder.mkdir();
		}
		
		File tempFile = new File(delFolder, System.currentTimeMillis() + ".jpg");

		return tempFile.getPath();
	}

	/**
	 * Below API 23 a plain file Uri is used; from 23 on, FileProvider gives a content Uri under
	 * this app's provider authority. An empty path leaves CurrentUri null.
	 */
	public void setsFilePath(String path) {
		CurrentUri = null;
		
		if(!path.equalsIgnoreCase("")) {
			File mFilePath = new File(path);

			if (android.os.Build.VERSION.SDK_INT < 23) {
				CurrentUri = Uri.fromFile(mFilePath);
			} else {
				CurrentUri = FileProvider.getUriForFile(MemberRegister.this, "cn.com.tianruihealth.fileprovider", mFilePath);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled result from any of the three requests stops here.
		if(resultCode == NONE) {
			return;
		}
		if (requestCode == PHOTOGRAPH)
		{			
			try {
				// EXIF orientation "6" means the image is stored rotated by 90 degrees; for the
				// listed brand only, the photo is rotated by 90 and rewritten at JPEG quality 50
				// before cropping.
				ExifInterface m = new ExifInterface(mTempImagePath);
				String orientationStr  = m.getAttribute(ExifInterface.TAG_ORIENTATION);
				
				// MOTO cameras store the photo rotated; rotate it back before cropping
				if("6".equals(orientationStr) && "MOTO".equals(android.os.Build.BRAND)) {					
					Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), CurrentUri);
					int w = b.getWidth();
					int h = b.getHeight();
					
					Matrix mtx = new Matrix();
					mtx.postRotate(90);
					
					try {
						Bitmap rotatedBmp = Bitmap.createBitmap(b, 0, 0, w, h, mtx, true);
						
						File saveSign = new File(CurrentUri.getPath());
						FileOutputStream outStream = new FileOutputStream(saveSign);
						
						rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
						outStream.flush();
						outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
								
				// Any exception during this step is shown in a dialog with its text rather than
				// starting the crop.
				startPhotoZoom(CurrentUri);
			
			} catch (Exception e) {
				AlertDialog.Builder a = new AlertDialog.Builder(this);
				a.setMessage(e.toString());
				a.show();
			}
		}
		
		// The null-data check comes after the camera branch because a capture with EXTRA_OUTPUT
		// can return no data; the gallery and crop results need data.
		if (data == null) {
			return;
		}

		if (requestCode == PHOTO_ZOOM)
		{           
            startPhotoZoom(data.getData());
		}
		
		// Turns the cropped image into a bitmap, shows it, compresses it to JPEG quality 50 and
		// uploads the bytes under a timestamped name; the temp and crop folders are then cleared.
		if (requestCode == PHOTO_RESULT){
			Bitmap photo = null;
			try {
				// on MOTO the cropped image comes back in the result data
				if("MOTO".equals(android.os.Build.BRAND)) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						photo = bundle.getParcelable("data");
					}
				} else{
					photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mCropImageUri);
				}
				
				if (photo != null) {
					if(ivAvatar != null)
						ivAvatar.setImageBitmap(photo);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
					byte[] data1 = baos.toByteArray();
					baos.close();
					uploadProfileImageToTempService(data1, System.currentTimeMillis() + ".jpg");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();				
			}
			
			deleteFolder(Environment.getExternalStorageDirectory() + "/DCIM/Temp");
			deleteFolder(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop action for a 1:1 area scaled to 500 by 500, with read permission on
	 * the Uri granted; the result returns under PHOTO_RESULT.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		
		// square crop
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		
		// Must match the brand check in onActivityResult, which reads the bitmap from the extras
		// on one path and from mCropImageUri on the other.
		if("MOTO".equals(android.os.Build.BRAND)) {
			intent.putExtra("return-data", true);
		} else{
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImageUri);
		}

		startActivityForResult(intent, PHOTO_RESULT);
	}
	
	/**
	 * Deletes the direct entries of a folder, not recursively, and then the folder itself once it
	 * is empty; a missing folder makes list return null and the method stop.
	 */
	public void deleteFolder(String path) {
		File dir = new File(path);
		if (dir.isDirectory() == true) {
			String[] s = dir.list();
			if (s == null) return;
			for (String fname : s) {
				File file = new File(dir, fname);
				file.delete();
			}
		}

		String[] s = dir.list();
		if (s == null) return;
		if (s.length == 0) {
			dir.delete();
		}
	}

	
	/**
	 * For version code 113 only, when code_judge is not yet stored, empties the prefix table and
	 * clears isExistPrefixInfo so onResume imports it again; importExcel then sets code_judge, so
	 * this happens once.
	 */
	protected void updatePrefixInfoList(){
		int code = 0;
		try{
			code = getVersionCode();
			// Runs in onCreate before onResume, so a cleared flag is seen by the import check in
			// the same start.
			if(code==113){
				sp = getSharedPreferences("register", MODE_PRIVATE);
				boolean judgeCode = sp.getBoolean("code_judge",false);
				if(!judgeCode){
					dbHelper.cleanPrefixInfoTable();
					sp.edit().putBoolean("isExistPrefixInfo", false).apply();
				}			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private int getVersionCode() throws Exception{
		PackageManager pkManager=getPackageManager();
		PackageInfo pkInfo=pkManager.getPackageInfo(getPackageName(), 0);   
		// versionCode is the integer from the package manifest that updatePrefixInfoList compares
		// against.
		return pkInfo.versionCode;
	}

	/**
	 * Imports the prefix table from assets/prefix2.xls; the first row is a header.
	 */
	public void importExcel() {
		 try {
			 InputStream is = getResources().getAssets().open("prefix2.xls");
			 Workbook book = Workbook.getWorkbook(is);
			 Sheet sheet = book.getSheet(0);
			 // Starts at row 1 to skip the header and passes columns 0 to 3 of each row in order
			 // to addPrefixInfoData.
			 for (int i = 1; i < sheet.getRows(); i++) {
				 dbHelper.addPrefixInfoData(sheet.getCell(0, i).getContents(),
						 sheet.getCell(1, i).getContents(),
						 sheet.getCell(2, i).getContents(),
						 sheet.getCell(3, i).getContents());
			 }
			 
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 // The flags are set in finally, so a failed import is still recorded as done and is
			 // not retried unless updatePrefixInfoList clears it.
			 sp = getSharedPreferences("register", MODE_PRIVATE);
			 sp.edit().putBoolean("isExistPrefixInfo", true).apply();
			 sp.edit().putBoolean("code_judge",true).apply();
		
		 }
	 }

	// highlights the fixed prefix of the account
	private void setEditBackground(EditText editText, int prefixLength) {
		// Greys characters 0 to prefixLength; INCLUSIVE_EXCLUSIVE makes text inserted at the start
		// of the span grey as well. Setting the text runs the account watcher again, and a length
		// of 0 gives an empty span.
		Spannable spannable = new SpannableString(editText.getText());
		spannable.setSpan(new BackgroundColorSpan(0xFFCCCCCC), 0, prefixLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		editText.setText(spannable);
	}

	private int getAge(String date) {
		// Throws NumberFormatException when the first four characters are not digits and
		// StringIndexOutOfBoundsException when the string is shorter than four.
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(date.substring(0, 4));
	}

	/**
	 * Shows a message in a centred layout with a single submit button that only closes the dialog.
	 */
	private void showMsgDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		builder.setView(dialogLayout);
		builder.setPositiveButton(getResources().getString(R.string.submit), null);
		builder.create().show();
	}

	public MemberData getMemberData() {
		// The MemberData is built empty, then filled from the fields; the account text is used for
		// both account and name.
		MemberData memberData = new MemberData("", "", "", "", "", "", "", "", "", "", "", "");
		memberData.setAccount(etAccount.getText().toString());
		memberData.setName(etAccount.getText().toString());
		memberData.setNickname(etNickname.getText().toString());
		memberData.setBirDay(BirthDay);
		// Gender is sent as the string "true" for male and "false" otherwise, including when
		// neither button was pressed.
		memberData.setGender(String.valueOf(isMale));
		memberData.setAggrement("true");
		memberData.setPhone(etPhone.getText().toString());
		memberData.setEmail(etEmail.getText().toString());
		memberData.setPassword(etPwd.getText().toString());
		memberData.setProfileImg(mProfileImgUrl);
		memberData.setSearialNumber(etSN.getText().toString());
		return memberData;
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.processing));
		progressDialog.setIndeterminate(true);
		// Indeterminate and not cancellable, so only dismissProgressDialog closes it.
		progressDialog.setCancelable(false);
	}

	private void showProgressDialog() {
		// The showing checks make repeated show or dismiss calls harmless no-ops.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void createNewUserService() {
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.CreateUserNoVerificationService);
		// The member data goes as a one-element array under "MemberData", and "VerifiCation" is
		// set to 0.
		intent.putExtra("MemberData", new MemberData[]{getMemberData()});
		intent.putExtra("VerifiCation", 0);
		startService(intent);
	}

	private void callGetSpidPrewordService() {
		Intent intent = new Intent(this, GetSpidPrewordService.class);
		// The service gets the current serial number text under "shNameSN".
		intent.putExtra("shNameSN", etSN.getText().toString());
		startService(intent);
	}

	public void uploadProfileImageToTempService(byte[] profileImg, String fileName) {
		// Without a connection nothing is started and the counter is not raised, so registration
		// does not wait for this image.
		if (commonfun.haveInternet(this, true)) {
			avatarUploadingCount++;
			Intent intent = new Intent();
			intent.setClass(this, UploadProfileImageToTempService.class);
			intent.putExtra("profileimg", profileImg);
			intent.putExtra("filename", fileName);
			startService(intent);
		}
	}
}

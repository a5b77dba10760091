/*
 * Provides the screen for creating a new meal record or editing an existing one, chosen by the
 * NewOrEdit intent extra. The form holds the meal type, the meal time, a memo, up to nine photos
 * and a list of foods picked in a food database screen. onCreate fills the form from the current
 * clock or from the MealRecord passed in. The photo grid, type dialog, time picker and food list
 * then edit shared fields such as listBtImgs, selected_meal_type_id, strTargetDate and
 * dailyFoodList. Saving first runs a same-day duplicate check, then writes the record and its food
 * rows through dbHelper, and either starts NewMealRecordUploadService, whose broadcast reply
 * onUploadMealRecordService handles, or leaves through Back.
 */
package tw.com.lanritro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.NewMealRecordUploadService;
import com.zendarel.utility.DailyFoodDateAdapter;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MealImageAdapter;
import com.zendarel.utility.MealTypeAdapter;
import com.landaNix.picker.DateTimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.lanritro.dataaccesses.DailyFoodInfoDataSource;
import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;
import tw.com.meldarix.wghserieslibrary.entity.MealTypeInfo;
import tw.org.pribeno.n400.android.interfaces.Predicate;
import tw.org.pribeno.www.android.utils.ArrayListUtils;
import tw.org.pribeno.www.android.utils.ListHeightUtils;

public class NewOrEditMealRecord extends MainActivity {
	private final String TAG = "NewOrEditMealRecord";
	/**
	 * True for a new record and false when editing the MealRecord passed as melData. It is read
	 * once from the intent in onCreate and then steers saving, navigation and the duplicate check.
	 */
	private boolean NewOrEdit = true;
	/**
	 * When deletePic is false, a save also writes each photo to the phone album. shot_or_share
	 * tells onRequestResult what to do once permission is granted: true opens the add-photo dialog
	 * and false takes the share screenshot.
	 */
	private boolean deletePic = true, shot_or_share = true;
	/**
	 * The record being edited. It stays null in new mode, so the code that dereferences it runs
	 * only when NewOrEdit is false.
	 */
	private MealRecord SelectedMel = null;

	/**
	 * mealR, arr_meal_type_name and arr_meal_type_id are parallel arrays: index i is dialog row i
	 * and its id is i+1, so index 3 gives the beverage name and id "4".
	 */
	private final int[] mealR = { R.string.breakfast, R.string.lunch, R.string.dinner, R.string.beverage, R.string.dessert };
	private final String[] arr_meal_type_name = new String[mealR.length];
	private final String[] arr_meal_type_id = { "1", "2", "3", "4", "5" };
	/**
	 * These fields are static, so they belong to the class and keep their values from one instance
	 * of this screen to the next until onCreate or a dialog reassigns them.
	 */
	private static String selected_meal_type_id = "1";
	/**
	 * editMT and editDATE keep the type and date the record was loaded with, so checkDuplicate can
	 * let an edit keep its own slot.
	 */
	private static String editMT = "1", editDATE = "";
	/**
	 * Index of the checked row in the type dialog. Here it starts as 0, derived from the initial
	 * id "1".
	 */
	private static int selected = Integer.parseInt(selected_meal_type_id) - 1;

	/**
	 * Zero-padded parts fed to the time picker. They are seeded in onCreate and rewritten when the
	 * time dialog is confirmed.
	 */
	private String mYear, mMonth, mDay, mHour, mMinute;
	/**
	 * The current date and time split on the space. Index 0 holds the yyyy/MM/dd part that the
	 * duplicate check uses, and both editing and the time picker overwrite it.
	 */
	private String[] mDates;

	private MealTypeAdapter mtAdapter;
	private TextView mealTypeText, mealTimeText, mealTimeLabelText, mealPictureNumText;
	private EditText textRemark;
	private GridView mGridMain;

	/**
	 * Meal date and time as "yyyy/MM/dd HH:mm". Saving splits it on the space into the date and
	 * time fields.
	 */
	private String strTargetDate;
	TextView et_fooddata;
	ListView list_fooddata;
	/**
	 * Time windows per meal type, loaded in onCreate and passed to commonfun.isLegalMealType by
	 * updateMealTimeUI.
	 */
	private List<MealLimit> listMelLimit = new ArrayList<MealLimit>();
	/**
	 * The calorie sum shown in et_fooddata. It is set from the adapter when the food database
	 * returns, and lowered as items are deleted.
	 */
	float total_cal = 0;
	NumberFormat nf = null;
	/**
	 * Food picks keyed by food number, as returned from MealFoodDataBaseActivity. They are sent
	 * back to it the next time it opens.
	 */
	HashMap<Integer, CandidateDailyFoodInfoEntity> hashmapResult;
	/**
	 * Built in the same loop as dailyFoodList, so position i refers to the same food in both
	 * lists.
	 */
	ArrayList<CandidateDailyFoodInfoEntity> candidateDailyResult;
	ArrayList<DailyFoodInfoEntity> dailyFoodList;
	DailyFoodDateAdapter dfadapter;
	/**
	 * Maps a food number to the daily food row id of a row to delete on save. The food database
	 * result and deleteDailyFoodInfoItem both fill it.
	 */
	HashMap<Integer, Integer> hashmapFoeDelete;
	/**
	 * take photo code
	 */
	public final static int NONE = 0;
	/**
	 * Request codes passed to startActivityForResult and dispatched on in onActivityResult. NONE
	 * is compared with the result code instead of a request code.
	 */
	public final static int PHOTOGRAPH = 1;
	public final static int PHOTO_ZOOM = 2;
	public final static int PHOTO_RESULT = 3;
	public final static int FOOD_DATABASE_RESULT = 4;
	public final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * sFilePath, CurrentFile and CurrentUri are static and are set together by setsFilePath before
	 * the camera starts. They are read again when the PHOTOGRAPH result arrives.
	 */
	public static String sFilePath = "";
	public static File CurrentFile = null;
	public static Uri CurrentUri = null;
	/**
	 * The file the crop activity writes to. For the single device brand checked in startPhotoZoom,
	 * the cropped bitmap comes back in the intent instead.
	 */
	public static Uri mCropImageUri = null;
	/**
	 * Filled by FillPhotoList with display names from the shared image store just before the
	 * camera opens.
	 */
	public ArrayList<String> GalleryList = new ArrayList<String>();
	private ProgressDialog progressDialog;
	/**
	 * Path of the camera's temp file. ExifInterface reads it on the PHOTOGRAPH result.
	 */
	private static String mTempImagePath = null;
	/**
	 * Compressed JPEG bytes of the attached photos in grid order, nine at most. The grid, the save
	 * path and the delete receiver all index into this list.
	 */
	private final List<byte[]> listBtImgs = new ArrayList<byte[]>();

	/**
	 * Broadcast action names, each prefixed with the app name. registerFilter listens for the
	 * first two.
	 */
	public static final String UploadMealRecordService = SoHappyParameter.appName + "_UPLOAD_MEAL_RECORD_SERVICE";
	public static final String ImageDeleteNotification = SoHappyParameter.appName + "_IMAGE_DELETE_NOTIFICATION";
	public static final String GetMealTypeService = SoHappyParameter.appName + "_GET_MEAL_TYPE_SERVICE";

	/**
	 * Handles the upload service's reply: it closes the progress dialog, then maps the result
	 * string to a screen. The contains checks run in order, so a result holding both "0" and "2"
	 * takes the success branch.
	 */
	private final BroadcastReceiver onUploadMealRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			String result = intent.getStringExtra("result");
			// A missing result counts as a failure. Back passes the message on, and the next
			// onCreate shows it.
			if (result == null) {
				Back(getResources().getString(R.string.mealRecord_upload_failed));
				return;
			}
			if (result.contains("0")) {
				Back(getResources().getString(R.string.mealRecord_upload));
			} else if (result.contains("2")) {
				/** cert失效，清空使用者資料，登出系統 **/
				dbHelper.logoutUser();
				// The dialog cannot be dismissed except through its button, so after the logout
				// the user always reaches the login screen with their name as an extra.
				AlertDialog.Builder dialog = new AlertDialog.Builder(NewOrEditMealRecord.this);
				View view = LayoutInflater.from(NewOrEditMealRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
				tvMessage.setText(getString(R.string.cert_error));
				dialog.setView(view);
				dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent launchIntent = new Intent();
						launchIntent.putExtra("name", userinfo.getUserName());
						launchIntent.setClass(NewOrEditMealRecord.this, login.class);
						startActivity(launchIntent);
						finish();
					}
				});
				AlertDialog alert = dialog.create();
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(false);
				alert.show();
			} else if (result.contains("A5")) {
				Back(getString(R.string.meal_add_havecomment));
			} else if (result.contains("A3") || result.contains("B3")) {
				// The record already exists. The button sends a new entry to the main page and an
				// edit to ViewMealRecord, then closes this screen.
				AlertDialog.Builder dialog = new AlertDialog.Builder(NewOrEditMealRecord.this);
				View view = LayoutInflater.from(NewOrEditMealRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
				tvMessage.setText(getString(R.string.data_exists_please_see_fooddata_again));
				dialog.setView(view);
				dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent launchIntent = new Intent();
						if (NewOrEdit)
							launchIntent.setClass(NewOrEditMealRecord.this, ClassNameInfo.MyMainPageClass);
						else {
							launchIntent.setClass(NewOrEditMealRecord.this, ViewMealRecord.class);
							launchIntent.putExtra("NewOrEdit", true);
						}
						startActivity(launchIntent);
						finish();
					}
				});
				AlertDialog alert = dialog.create();
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(false);
				alert.show();
			} else {
				Back(getResources().getString(R.string.mealRecord_upload_failed));
			}
		}
	};
	/**
	 * Handles the reply from MealPictureMaintain. The index it carries is the grid position that
	 * the grid click sent, not the list index.
	 */
	private final BroadcastReceiver onImageDeleteNotification = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("yes".equals(intent.getStringExtra("delete"))) {
				int index = intent.getIntExtra("index", -1);
				if (index == -1)
					return;
				// Below nine photos the grid's first cell is the add tile, so the position is
				// shifted back by one. For example, with 5 photos grid position 3 becomes list
				// index 2. With nine photos there is no tile and the position is used as is.
				int position = (listBtImgs.size() != 9) ? index - 1 : index;
				if (position >= 0 && position < listBtImgs.size()) {
					listBtImgs.remove(position);
				}
			}
			// The grid reloads even when nothing was removed, so the grid and the count text stay
			// in step with listBtImgs.
			loadMealPicture();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Names are read from resources on each create, so they follow the current locale.
		for (int i = 0; i < arr_meal_type_name.length; i++) {
			arr_meal_type_name[i] = getResources().getString(mealR[i]);
		}
		// requestWindowFeature must be called before setContentView. Its result decides whether
		// initTitleBar installs the custom title layout.
		final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meal_add);
		// Any exception during setup is only printed, which can leave the form partly set up.
		try {
			Intent getIntent = getIntent();
			NewOrEdit = getIntent.getBooleanExtra("NewOrEdit", true);
			initTitleBar(customTitleSupported, NewOrEdit);
			setTabView(); // 設定最下方分頁籤相關資料
			// 隱藏食物資料list
			View relativelayout = findViewById(R.id.rl_fooddata_add);
			relativelayout.setVisibility(View.GONE);
			View icon_fooddata_add = findViewById(R.id.icon_fooddata_add);
			icon_fooddata_add.setVisibility(View.GONE);
			if (!NewOrEdit) {
				SelectedMel = (MealRecord) getIntent().getParcelableExtra("melData");
			}
			// 設定廣播事件接收類別
			registerFilter();
			// The header shows how many meal records this user has not yet uploaded.
			setNotUploadCount();
			mealTypeText = (TextView) findViewById(R.id.textView2);
			mealTimeText = (TextView) findViewById(R.id.textView4);
			mealTimeLabelText = (TextView) findViewById(R.id.textView3);
			mealPictureNumText = (TextView) findViewById(R.id.textView6);
			textRemark = (EditText) findViewById(R.id.etMemo);

			// 取得食物資料顯示list
			list_fooddata = (ListView) findViewById(R.id.list_fooddata);
			// The list stays hidden until the food database returns at least one item.
			list_fooddata.setVisibility(View.GONE);

			// 設置小數點末兩位
			nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);

			// 初始化所提供的資料總和熱量顯示為0
			et_fooddata = (TextView) findViewById(R.id.et_fooddata);
			et_fooddata.setText("0");
			et_fooddata.setVisibility(View.INVISIBLE);
			TextView tvfooddata = (TextView) findViewById(R.id.tvfooddata);
			tvfooddata.setVisibility(View.INVISIBLE);
			TextView cal = (TextView) findViewById(R.id.fooddata_cal);
			cal.setVisibility(View.INVISIBLE);

			// getDateTime is split on the space into the date and time. substring(5) drops the
			// "yyyy/" prefix, so the label reads MM/dd HH:mm.
			mDates = (GetDateTimeUtil.getDateTime()).split(" ");
			strTargetDate = (mDates[0] + " " + mDates[1]);
			mealTimeText.setText(mDates[0].substring(5) + " " + mDates[1]);

			mGridMain = (GridView) findViewById(R.id.gvMealPicture);
			try {
				mGridMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						try {
							byte[] byteArr = null;
							// Below nine photos, cell 0 opens the add-photo flow and every other
							// cell reads adapter item position - 1. The raw grid position is sent
							// as index, and onImageDeleteNotification receives it back.
							if (listBtImgs.size() != 9 && position == 0) {
								onAddMealPictureClick(null);
							} else {
								if (listBtImgs.size() == 9)
									byteArr = (byte[]) parent.getItemAtPosition(position);
								else
									byteArr = (byte[]) parent.getItemAtPosition(position - 1);
								Intent launchIntent = new Intent();
								launchIntent.setClass(NewOrEditMealRecord.this, MealPictureMaintain.class);
								launchIntent.putExtra("byteArr", byteArr);
								launchIntent.putExtra("index", position);
								startActivity(launchIntent);
							}
						} catch (Exception e) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(NewOrEditMealRecord.this);
							dialog.setMessage(e.toString());
							dialog.show();
						}
					}
				});
			} catch (Exception e) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(NewOrEditMealRecord.this);
				dialog.setMessage(e.toString());
				dialog.show();
			}

			// 取得用餐時間限制
			listMelLimit = dbHelper.getAllMealLimit();

			// Edit mode loads the form from the record. The substring offsets assume strTargetDate
			// is exactly yyyy/MM/dd HH:mm, so offsets 11 to 13 give the hour and 14 to 16 the
			// minute.
			if (!NewOrEdit) {
				selected_meal_type_id = SelectedMel.getMealType();
				editMT = selected_meal_type_id;
				selected = Integer.parseInt(selected_meal_type_id) - 1;
				String tmpMealType = dbHelper.getNameByMealTypeId(selected_meal_type_id);
				tmpMealType = commonfun.getMealRealName(this, tmpMealType);
				mealTypeText.setText(tmpMealType);
				strTargetDate = (SelectedMel.getMealDate() + " " + SelectedMel.getMealTime());
				mealTimeText.setText(SelectedMel.getMealDate().substring(5) + " " + SelectedMel.getMealTime());
				textRemark.setText(SelectedMel.getMemo());
				editDATE = SelectedMel.getMealDate();
				mDates[0] = SelectedMel.getMealDate();
				updateMealTimeUI(strTargetDate);
				mYear = strTargetDate.substring(0, 4);
				mMonth = strTargetDate.substring(5, 7);
				mDay = strTargetDate.substring(8, 10);
				mHour = strTargetDate.substring(11, 13);
				mMinute = strTargetDate.substring(14, 16);
				// Pictures come back in three queries of three slots each, which fill the record's
				// nine image slots in order.
				byte[][] imgs1 = dbHelper.getMealPicturesByMealRecordIdPart1(SelectedMel.getMealRecordId());
				byte[][] imgs2 = dbHelper.getMealPicturesByMealRecordIdPart2(SelectedMel.getMealRecordId());
				byte[][] imgs3 = dbHelper.getMealPicturesByMealRecordIdPart3(SelectedMel.getMealRecordId());
				SelectedMel.setBtImg1(imgs1[0]);
				SelectedMel.setBtImg2(imgs1[1]);
				SelectedMel.setBtImg3(imgs1[2]);
				SelectedMel.setBtImg4(imgs2[0]);
				SelectedMel.setBtImg5(imgs2[1]);
				SelectedMel.setBtImg6(imgs2[2]);
				SelectedMel.setBtImg7(imgs3[0]);
				SelectedMel.setBtImg8(imgs3[1]);
				SelectedMel.setBtImg9(imgs3[2]);

				// Non-null slots are copied in slot order, so gaps close up: images in slots 1 and
				// 4 become list entries 0 and 1.
				if (SelectedMel.getBtImg1() != null)
					listBtImgs.add(SelectedMel.getBtImg1());
				if (SelectedMel.getBtImg2() != null)
					listBtImgs.add(SelectedMel.getBtImg2());
				if (SelectedMel.getBtImg3() != null)
					listBtImgs.add(SelectedMel.getBtImg3());
				if (SelectedMel.getBtImg4() != null)
					listBtImgs.add(SelectedMel.getBtImg4());
				if (SelectedMel.getBtImg5() != null)
					listBtImgs.add(SelectedMel.getBtImg5());
				if (SelectedMel.getBtImg6() != null)
					listBtImgs.add(SelectedMel.getBtImg6());
				if (SelectedMel.getBtImg7() != null)
					listBtImgs.add(SelectedMel.getBtImg7());
				if (SelectedMel.getBtImg8() != null)
					listBtImgs.add(SelectedMel.getBtImg8());
				if (SelectedMel.getBtImg9() != null)
					listBtImgs.add(SelectedMel.getBtImg9());
			} else {
				// The default meal type comes from the clock, with both ends inclusive: 06:00 to
				// 09:00 gives "1", 11:00 to 14:00 gives "2" and 17:00 to 21:00 gives "3". Any
				// other time, such as 10:30 or 22:15, gives "5".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
				try {
					// 依目前時間預設餐別
					Date s0 = sdf.parse(mDates[0] + " " + "06:00");
					Date s1 = sdf.parse(mDates[0] + " " + "09:00");
					Date s2 = sdf.parse(mDates[0] + " " + "11:00");
					Date s3 = sdf.parse(mDates[0] + " " + "14:00");
					Date s4 = sdf.parse(mDates[0] + " " + "17:00");
					Date s5 = sdf.parse(mDates[0] + " " + "21:00");
					Date now = sdf.parse(mDates[0] + " " + mDates[1]);
					if ((now.equals(s0) || now.after(s0)) && (now.equals(s1) || now.before(s1))) {
						selected_meal_type_id = "1";
					} else if ((now.equals(s2) || now.after(s2)) && (now.equals(s3) || now.before(s3))) {
						selected_meal_type_id = "2";
					} else if ((now.equals(s4) || now.after(s4)) && (now.equals(s5) || now.before(s5))) {
						selected_meal_type_id = "3";
					} else {
						selected_meal_type_id = "5";
					}
				} catch (ParseException e) {
					// On a parse failure the static id keeps whatever value it held before,
					// possibly from an earlier instance.
					e.printStackTrace();
				}

				selected = Integer.parseInt(selected_meal_type_id) - 1;
				String tmpMealType = dbHelper.getNameByMealTypeId(selected_meal_type_id);
				tmpMealType = commonfun.getMealRealName(this, tmpMealType);
				mealTypeText.setText(tmpMealType);
				updateMealTimeUI(mDates[0] + " " + mDates[1]);
				// mDates[0] is yyyy/MM/dd, so substring(8) is the day. mDates[1] starts with
				// HH:mm.
				mYear = mDates[0].substring(0, 4);
				mMonth = mDates[0].substring(5, 7);
				mDay = mDates[0].substring(8);
				mHour = mDates[1].substring(0, 2);
				mMinute = mDates[1].substring(3, 5);
			}

			loadMealPicture();
			// Rows are in the same order as mealR, so the dialog row index maps straight to
			// arr_meal_type_id.
			MealTypeInfo[] data = { new MealTypeInfo(getImg(R.drawable.icon_food1_l), getResources().getString(R.string.breakfast)), new MealTypeInfo(getImg(R.drawable.icon_food2_l), getResources().getString(R.string.lunch)), new MealTypeInfo(getImg(R.drawable.icon_food3_l), getResources().getString(R.string.dinner)), new MealTypeInfo(getImg(R.drawable.icon_food4_l), getResources().getString(R.string.beverage)), new MealTypeInfo(getImg(R.drawable.icon_food5_l), getResources().getString(R.string.dessert)) };
			mtAdapter = new MealTypeAdapter(this, data);
			// Message passed by Back after a save or an upload reply. It is shown once the form is
			// ready.
			String upload_msg = getIntent().getStringExtra("upload_msg");
			if (upload_msg != null)
				showMessageDialog(upload_msg);
			// The note is hidden in new mode and for a record whose heat value is negative.
			if (SelectedMel == null || SelectedMel.getHeat() < 0)
				findViewById(R.id.tvNote).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
		// Closes the upload progress dialog when the screen leaves view, so the dialog does not
		// outlive its window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerFilter in onCreate.
		unregisterFilter();
	}

	/**
	 * title bar
	 * 
	 * @param customTitleSupported
	 * @param isNew
	 */
	private void initTitleBar(boolean customTitleSupported, boolean isNew) {
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);

		TextView title = (TextView) findViewById(R.id.textView1);
		if (title != null) {
			if (isNew) {
				title.setText(R.string.strNewMealRecord);
			} else {
				title.setText(R.string.strEditMealRecord);
			}
			// A Thai locale gets a smaller 18dip title.
			if (Locale.getDefault().getLanguage().equals("th"))
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}

		RelativeLayout rList = (RelativeLayout) findViewById(R.id.rl_btnlist);
		// The list button is hidden only in edit mode. Chart and settings are always hidden, and
		// share is always shown.
		if (rList != null && !isNew) {
			rList.setVisibility(View.GONE);
		}

		RelativeLayout rGraph = (RelativeLayout) findViewById(R.id.rl_btnchart);
		if (rGraph != null) {
			// 隱藏圖表連結
			rGraph.setVisibility(View.GONE);
		}

		RelativeLayout rShare = (RelativeLayout) findViewById(R.id.rl_btnshare);
		if (rShare != null) {
			rShare.setVisibility(View.VISIBLE);
		}

		RelativeLayout rSet = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (rSet != null) {
			rSet.setVisibility(View.GONE);
		}

		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			// The title bar button is labelled as save.
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * set footer bar
	 */
	private void setTabView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_tabbar);
		setTabbar(layout);
		// The bottom tab bar is hidden while editing.
		if (!NewOrEdit) {
			layout.setVisibility(View.GONE);
		}
		// 預設tab圖片
		setTabPhoto();
	}

	public void goToChartActivity(View v) {

	}

	/**
	 * display uploading status
	 */
	public void setNotUploadCount() {
		String postMsg = "";
		// The count comes from dbHelper for the logged-in user and is placed between two resource
		// strings.
		int count = dbHelper.getNotUploadMealRecordCountByUserId(userinfo.getUserId());
		postMsg = getResources().getString(R.string.mealRecord_) + count + getResources().getString(R.string.how_many_not_uploaded);
		TextView tvCount = (TextView) findViewById(R.id.tvHeader);
		tvCount.setText(postMsg);
	}

	/**
	 * back button
	 */
	@Override
	public void onBackPressed() {
		Intent launchIntent = new Intent();
		// Back from a new entry goes to the main page. Back from an edit goes to ViewMealRecord
		// with NewOrEdit set to false.
		if (NewOrEdit)
			launchIntent.setClass(this, ClassNameInfo.MyMainPageClass);
		else {
			launchIntent.setClass(this, ViewMealRecord.class);
			launchIntent.putExtra("NewOrEdit", false);
		}
		startActivity(launchIntent);
		finish();
	}

	public void Back() {
		Back(null);
	}

	/**
	 * Opens the class ClassNameInfo.NewOrEditMealRecordClass in new mode, or ViewMealRecord in
	 * edit mode, then finishes this instance. A non-null msg travels as upload_msg, and the next
	 * onCreate shows it.
	 */
	public void Back(String msg) {
		Intent launchIntent = new Intent();
		if (NewOrEdit) {
			launchIntent.setClass(this, ClassNameInfo.NewOrEditMealRecordClass);
			launchIntent.putExtra("NewOrEdit", true);
		} else {
			launchIntent.setClass(this, ViewMealRecord.class);
			launchIntent.putExtra("NewOrEdit", false);
		}
		if (msg != null)
			launchIntent.putExtra("upload_msg", msg);
		startActivity(launchIntent);
		finish();
	}

	/**
	 * move to meal records
	 * 
	 * @param view
	 */
	public void goToHistoryList(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ViewMealRecord.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
	}

	public void goToSportSet(View v) {

	}

	@Override
	public void goToTabMeal(View v) {

	}

	protected void setTabPhoto() {

	}

	@Override
	public void goToTabMeasure(View v) {
		// Opens the weight entry screen in new mode and closes this one. goToTabSport does the
		// same for the sport record screen.
		Bundle bundle = new Bundle();
		bundle.putBoolean("NewOrEdit", true);
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.wgt_addClass);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void goToTabSport(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("NewOrEdit", true);
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.NewOrEditSportRecordClass);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void goToTabMenu(View v) {
		Intent launchIntent = new Intent();
		launchIntent.setClass(this, ClassNameInfo.MyMainPageClass);
		startActivity(launchIntent);
		finish();
	}

	@Override
	public void goToTabMe(View v) {
		Intent launchIntent = new Intent();
		launchIntent.setClass(this, me_main.class);
		startActivity(launchIntent);
		finish();
	}
	
	public void goToShare(View v){
		// Setting this to false routes the granted permission to goShare instead of the photo
		// dialog. Only storage permission is requested.
		shot_or_share = false;
		startRequest(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
	}
	
	public void goShare(){
		// Shares a screenshot of the whole window, taken from the decor view's drawing cache. It
		// is saved as MealResult.png in external storage or, if that returns null, in internal
		// storage.
		String strCheckinfo = getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_meal_from)+"\n\n";
		View v = getWindow().getDecorView().getRootView();
		v.setDrawingCacheEnabled(true);
		// The bitmap is copied before the cache is switched off.
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		File dest = CommonFunction.saveBmpToExternal(bitmap, "MealResult.png");
		if(dest == null)
			dest = CommonFunction.saveBmpToInternal(this, bitmap, "MealResult.png");
		Uri uri;
		// Below API 23 a plain file URI is used. From API 23 on, a content URI comes from the
		// app's FileProvider authority.
		if(Build.VERSION.SDK_INT < 23){
			uri = Uri.fromFile(dest);
		}else{
			uri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", dest);
		}
		CommonFunction.shareCheckResult(this, strCheckinfo, (getString(R.string.str_share_link)), uri);
	}

	/**
	 * header save button
	 */
	public void onClickTitleBarButton(View v) {
		// The duplicate check runs before the mode dialog. On a clash it shows its own dialog and
		// nothing is saved.
		if (!checkDuplicate(NewOrEdit, mDates[0]))
			return;
		View dialogView = LayoutInflater.from(NewOrEditMealRecord.this).inflate(R.layout.meal_savemodedialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancel only closes the dialog. Each of the three buttons starts a save and then closes
		// it.
		builder.setCancelable(false).setNegativeButton(R.string.strCancel, null);
		final AlertDialog alert = builder.create();
		TextView tvHeaderMsg = (TextView) dialogView.findViewById(R.id.tvTitle);
		tvHeaderMsg.setText(R.string.choose_save_mode);
		alert.setView(dialogView);
		alert.show();

		Button btnSaveAndUpload = (Button) dialogView.findViewById(R.id.btnSaveAndUpload);
		btnSaveAndUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save and upload now. Photos are not copied to the album.
				deletePic = true;
				combineAndUploadMealRecordData(true);
				alert.dismiss();
			}
		});
		Button btnSaveAndUploadLater = (Button) dialogView.findViewById(R.id.btnSaveAndUploadLater);
		btnSaveAndUploadLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save locally and upload later. Photos are not copied to the album.
				deletePic = true;
				combineAndUploadMealRecordData(false);
				alert.dismiss();
			}
		});
		Button btnSaveToPhoneAlbum = (Button) dialogView.findViewById(R.id.btnSaveToPhoneAlbum);
		btnSaveToPhoneAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save locally, and also write each photo to the phone album through
				// saveMealPictures.
				deletePic = false;
				combineAndUploadMealRecordData(false);
				alert.dismiss();
			}
		});
	}

	/**
	 * Builds a MealRecord from the form and writes it. uploadFlag asks for an immediate upload,
	 * which also needs an internet connection; otherwise the record is stored and the screen
	 * leaves through Back. Any exception is shown in a plain dialog.
	 */
	public void combineAndUploadMealRecordData(boolean uploadFlag) {
		try {
			String mTypeId = selected_meal_type_id;

			String[] _meal_time = strTargetDate.split(" ");

			String mealDate = _meal_time[0];
			GetDateTimeUtil get_target_time = new GetDateTimeUtil();
			// Seconds come from the current clock, so an HH:mm time becomes HH:mm:ss.
			String targetTime = _meal_time[1] + ":" + get_target_time.getSecond();
			// Backslashes and double quotes are stripped from the memo.
			String remark = textRemark.getText().toString().replace("\\", "").replace("\"", "");
			List<byte[]> tmpListImgs = new ArrayList<byte[]>();
			// Pads the list to exactly nine entries, with null after the last photo, to match the
			// record's nine image slots.
			for (int i = 0; i < 9; i++) {
				if (i < listBtImgs.size())
					tmpListImgs.add(listBtImgs.get(i));
				else
					tmpListImgs.add(null);
			}

			// Serializes the picked foods; a null dailyFoodList gives an empty array.
			String foodDataStr = toParseJson(dailyFoodList);

			if (NewOrEdit) {
				int uId = userinfo.getUserId();
				byte[] bi1 = tmpListImgs.get(0);
				byte[] bi2 = tmpListImgs.get(1);
				byte[] bi3 = tmpListImgs.get(2);
				byte[] bi4 = tmpListImgs.get(3);
				byte[] bi5 = tmpListImgs.get(4);
				byte[] bi6 = tmpListImgs.get(5);
				byte[] bi7 = tmpListImgs.get(6);
				byte[] bi8 = tmpListImgs.get(7);
				byte[] bi9 = tmpListImgs.get(8);

				MealRecord mealRecord = new MealRecord(uId, mTypeId, mealDate, targetTime, bi1, bi2, bi3, bi4, bi5, bi6, bi7, bi8, bi9, remark, 0, 1, null, -1, -1.0);

				mealRecord.set_foodDataBase(foodDataStr);

				if (commonfun.haveInternet(this, false) && uploadFlag) {
					// The upload starts only when the insert returns a row id other than -1.
					// uploadService(null) passes a null record on to getData.
					long resultMealRecordId = saveMealRecord(mealRecord);
					saveFoodDateBaseToDB(resultMealRecordId);
					if (resultMealRecordId != -1)
						uploadService(null);
				} else {
					long resultMealRecordId = saveMealRecord(mealRecord);
					saveFoodDateBaseToDB(resultMealRecordId);
					// Only the save-to-album choice writes the photos out.
					if (!deletePic)
						saveMealPictures(mealRecord);
					Back();
				}
			} else {
				// The loaded record is updated in place with the form values, including a fresh
				// update time.
				SelectedMel.setMealType(mTypeId);
				SelectedMel.setMealDate(mealDate);
				SelectedMel.setMealTime(targetTime);
				SelectedMel.setBtImg1(tmpListImgs.get(0));
				SelectedMel.setBtImg2(tmpListImgs.get(1));
				SelectedMel.setBtImg3(tmpListImgs.get(2));
				SelectedMel.setBtImg4(tmpListImgs.get(3));
				SelectedMel.setBtImg5(tmpListImgs.get(4));
				SelectedMel.setBtImg6(tmpListImgs.get(5));
				SelectedMel.setBtImg7(tmpListImgs.get(6));
				SelectedMel.setBtImg8(tmpListImgs.get(7));
				SelectedMel.setBtImg9(tmpListImgs.get(8));
				SelectedMel.setMemo(remark);
				SelectedMel.set_foodDataBase(foodDataStr);
				String update_date = get_target_time.getDateTime2();
				SelectedMel.setMealUpdateDate(update_date);

				if (commonfun.haveInternet(this, false) && uploadFlag) {
					SelectedMel.setUpdateFlag(1);
					saveFoodDateBaseToDB(SelectedMel.getMealRecordId());
					// Food rows are written before the record update.
					boolean isUpdateSuccess = updateMealRecord(SelectedMel);
					// The image slots on the in-memory record are cleared only after a successful
					// update, so the record handed to uploadService carries no image bytes.
					if (isUpdateSuccess) {
						SelectedMel.setBtImg1(null);
						SelectedMel.setBtImg2(null);
						SelectedMel.setBtImg3(null);
						SelectedMel.setBtImg4(null);
						SelectedMel.setBtImg5(null);
						SelectedMel.setBtImg6(null);
						SelectedMel.setBtImg7(null);
						SelectedMel.setBtImg8(null);
						SelectedMel.setBtImg9(null);
						uploadService(SelectedMel);
					}
				} else {
					SelectedMel.setUpdateFlag(1);
					saveFoodDateBaseToDB(SelectedMel.getMealRecordId());
					updateMealRecord(SelectedMel);
					if (!deletePic)
						saveMealPictures(SelectedMel);
					Back();
				}
			}
		} catch (Exception e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(e.toString());
			dialog.show();
		}
	}

	
	/**
	 * json structure
	 * 
	 * @param dailyFoodList
	 * @return
	 * @throws JSONException
	 */
	private String toParseJson(ArrayList<DailyFoodInfoEntity> dailyFoodList) throws JSONException {
		// The output has the shape {"eatfoods":[{"fooditemid":"12","amount":"1.5"}]}, with numbers
		// written as strings. A null or empty list gives {"eatfoods":[]}.
		JSONArray eatFoodJS = new JSONArray();
		JSONObject eatFoodAll = new JSONObject();
		if (dailyFoodList != null) {
			for (int i = 0; i < dailyFoodList.size(); i++) {
				JSONObject eatFoodSet = new JSONObject();
				DailyFoodInfoEntity entity = dailyFoodList.get(i);
				eatFoodSet.put("fooditemid", String.valueOf(entity.getFoodNo()));
				eatFoodSet.put("amount", String.valueOf(entity.getMealQuantity()));
				eatFoodJS.put(eatFoodSet);
			}
		}
		eatFoodAll.put("eatfoods", eatFoodJS);
		return eatFoodAll.toString();
	}

	/**
	 * Returns the new row id, or -1 after showing the exception message as a toast.
	 */
	public long saveMealRecord(MealRecord mealRecord) {
		long mel = -1;
		try {
			mel = dbHelper.addMealRecord(mealRecord);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return mel;
	}

	/**
	 * Returns true only if dbHelper.updateMealRecord returned without throwing. Failures show a
	 * toast.
	 */
	public boolean updateMealRecord(MealRecord mealRecord) {
		boolean isUpdateSuccess = false;
		try {
			dbHelper.updateMealRecord(mealRecord);
			isUpdateSuccess = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return isUpdateSuccess;
	}

	/**
	 * Writes the food list for a record in three steps. It replaces the record's daily food rows
	 * with the current picks, stores the selection time on foods that have one, then deletes the
	 * rows queued in hashmapFoeDelete. The picks step is skipped when the food database never
	 * returned.
	 */
	private void saveFoodDateBaseToDB(long mealrecordId) {
		if (candidateDailyResult != null) {
			ArrayList<DailyFoodInfoEntity> list = new ArrayList<DailyFoodInfoEntity>();
			for (CandidateDailyFoodInfoEntity entity : candidateDailyResult) {
				list.add(entity.getEntity());
			}

			DailyFoodInfoDataSource DailyFoodSource = new DailyFoodInfoDataSource(this);
			DailyFoodSource.InsertAndReplaceDailyFood(mealrecordId, list);

			Predicate<CandidateDailyFoodInfoEntity> validSelectTime = new Predicate<CandidateDailyFoodInfoEntity>() {

				@Override
				public boolean apply(CandidateDailyFoodInfoEntity entity) {
					// Entries whose selected time is null or empty are left out of the time
					// update.
					return (entity.getSelectedTime() != null && !entity.getSelectedTime().equals(""));
				}
			};

			ArrayList<CandidateDailyFoodInfoEntity> selectedList = (ArrayList<CandidateDailyFoodInfoEntity>) ArrayListUtils.filter(candidateDailyResult, validSelectTime);
			FoodDataSource dataSource = new FoodDataSource(this);
			dataSource.updateSeleteTime(selectedList);
		}

		if (hashmapFoeDelete != null && !hashmapFoeDelete.isEmpty()) {
			// Map values are daily food row ids; the keys are food numbers.
			ArrayList<Integer> list_id = new ArrayList<Integer>(hashmapFoeDelete.values());
			DailyFoodInfoDataSource DailyFoodSource = new DailyFoodInfoDataSource(this);
			DailyFoodSource.DeleteDailyFood(list_id);
		}
	}

	public void saveMealPictures(MealRecord mealRecord) {
		// Each non-null slot goes to the album through saveImage, in slot order.
		if (mealRecord.getBtImg1() != null)
			saveImage(mealRecord.getBtImg1());
		if (mealRecord.getBtImg2() != null)
			saveImage(mealRecord.getBtImg2());
		if (mealRecord.getBtImg3() != null)
			saveImage(mealRecord.getBtImg3());
		if (mealRecord.getBtImg4() != null)
			saveImage(mealRecord.getBtImg4());
		if (mealRecord.getBtImg5() != null)
			saveImage(mealRecord.getBtImg5());
		if (mealRecord.getBtImg6() != null)
			saveImage(mealRecord.getBtImg6());
		if (mealRecord.getBtImg7() != null)
			saveImage(mealRecord.getBtImg7());
		if (mealRecord.getBtImg8() != null)
			saveImage(mealRecord.getBtImg8());
		if (mealRecord.getBtImg9() != null)
			saveImage(mealRecord.getBtImg9());
	}

	public void saveImage(byte[] image) {
		// If DCIM/100MEDIA exists, the image is re-encoded as JPEG at quality 100 under a
		// millisecond timestamp name. Otherwise MediaStore inserts it into the shared image store.
		Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/100MEDIA");
		boolean exist = file.exists();
		if (exist) {
			try {
				File fileOutput = new File(file.getPath(), System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(fileOutput);
				b.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MediaStore.Images.Media.insertImage(getContentResolver(), b, null, null);
		}
	}

	/**
	 * Sends the record array from getData to the upload service and shows a spinner that cannot be
	 * cancelled. The reply broadcast or onStop closes it.
	 */
	public void uploadService(MealRecord mealRecord) {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, NewMealRecordUploadService.class);
		serviceIntent.putExtra("FromActivity", ClassNameInfo.NewOrEditMealRecordClass.toString());
		serviceIntent.putExtra("MelDatas", getData(mealRecord));
		startService(serviceIntent);
		progressDialog = ProgressDialog.show(NewOrEditMealRecord.this, "", getResources().getString(R.string.processing), true, false);
	}

	public MealRecord[] getData(MealRecord mealRecord) {
		MealRecord[] UpdateSelectItems = dbHelper.getNotUploadMealRecordByUserId(userinfo.getUserId(), mealRecord);
		return UpdateSelectItems;
	}

	public void loadMealPicture() {
		try {
			// Rebuilds the count text and the grid from listBtImgs. The grid and the delete
			// receiver rely on this after every change to the list.
			String num = String.valueOf(listBtImgs.size());
			String msg = getResources().getString(R.string.recent) + num + getResources().getString(R.string.how_many_pics);
			mealPictureNumText.setText(msg);

			DisplayMetrics screen = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(screen);
			// Cell width is a quarter of the screen width less 20 px. A 1080 px screen gives 1060
			// / 4 = 265 px per column.
			int widthPixels = screen.widthPixels - 20; // 該照片列的長度
			mGridMain.setColumnWidth(widthPixels / 4);
			mGridMain.setAdapter(new MealImageAdapter(this, listBtImgs, widthPixels, "N"));
			LinearLayout rl = (LinearLayout) findViewById(R.id.rlPics);
			// The container fits one cell per photo plus the add cell, at cell width + 20 each.
			// With 3 photos that is (265 + 20) * 4 = 1140 px.
			rl.setLayoutParams(new LinearLayout.LayoutParams(((widthPixels / 4) + 20) * (listBtImgs.size() + 1), LinearLayout.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(e.toString());
			dialog.show();
		}
	}

	private void registerFilter() {
		// Both receivers are registered as not exported, one for the upload reply and one for
		// picture deletion, each with the default category.
		IntentFilter filter = new IntentFilter(UploadMealRecordService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ContextCompat.registerReceiver(this, onUploadMealRecordService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		filter = new IntentFilter(ImageDeleteNotification);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ContextCompat.registerReceiver(this, onImageDeleteNotification, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * unregister filter
	 */
	private void unregisterFilter() {
		// Each unregister has its own try, so a failure on the first still lets the second run.
		try {
			unregisterReceiver(onUploadMealRecordService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(onImageDeleteNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * click to suggest of meal 
	 * 
	 * @param v
	 */
	public void onClickMealSuggest(View v) {
		Intent meal = new Intent();
		meal.setClass(this, MealSuggest.class);
		startActivity(meal);
	}

	/**
	 * click to type of meal
	 * 
	 * @param view
	 */
	public void onMealTypeClick(View view) {
		showDialogButtonClick();
	}

	/**
	 * click to time of meal
	 * 
	 * @param view
	 */
	public void onMealTimeClick(View view) {
		showDateTimeDialogWithWheel();
	}

	/**
	 * click to add photo
	 * 
	 * @param view
	 */
	public void onAddMealPictureClick(View view) {
		shot_or_share = true;
		// True routes the granted permission to the photo dialog. Camera permission is requested
		// along with storage.
		startRequest(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA });
	}

	public void onClickFoodDataBase(View v) {
		Intent intent = new Intent();
		// When no picks have come back yet, the map is rebuilt from dailyFoodList. The result
		// returns under FOOD_DATABASE_RESULT.
		if (hashmapResult != null && !hashmapResult.isEmpty()) {
			intent.putExtra("dailyData", hashmapResult);
		} else {
			intent.putExtra("dailyData", getDailyFoodHashMap());
		}
		intent.putExtra("deleteData", hashmapFoeDelete);
		intent.setClass(this, MealFoodDataBaseActivity.class);
		this.startActivityForResult(intent, FOOD_DATABASE_RESULT);
		return;
	}
	
	@Override
	protected void onRequestResult(int request){
		// Only the request value checked here continues, to the photo dialog or to sharing. Any
		// other value shows the permission toast.
		if(request == 0x14e){
			if (shot_or_share) {
				// Nine photos is the limit.
				if (listBtImgs.size() < 9)
					showAddMealPictureDialog();
				else
					showPictureNumberLimitDialog();
			}else{
				goShare();
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.feature_need_permission), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * get data returned from child activities
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled camera, gallery,
		// crop or food screen stops here.
		if (resultCode == NONE) {
			return;
		}
		// 拍照

		if (requestCode == PHOTOGRAPH) {
			try {
				// Orientation is read from the temp file the camera wrote through mTempImagePath.
				ExifInterface fatherSonExif = new ExifInterface(mTempImagePath);
				String orietation = fatherSonExif.getAttribute(ExifInterface.TAG_ORIENTATION);
				// EXIF orientation "6" marks an image that needs a 90 degree clockwise turn. For
				// the one brand checked here, the bitmap is rotated and written back over the
				// camera file before cropping.
				if ("6".equals(orietation) && "MOTO".equals(Build.BRAND)) {
					Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), CurrentUri);
					int width = b.getWidth();
					int height = b.getHeight();
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					try {
						Bitmap rotatedBMP = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
						File file_temp = new File(CurrentUri.getPath());
						FileOutputStream fOut = new FileOutputStream(file_temp);
						rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Camera output always goes on to cropping, rotated or not.
				startPhotoZoom(CurrentUri);
			} catch (Exception e) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(e.toString());
				dialog.show();
			}
		}

		// The camera result needs no data intent, but every branch below reads it.
		if (data == null) {
			return;
		}

		// 從相簿選取後裁切
		if (requestCode == PHOTO_ZOOM) {
			// A gallery pick is cropped next, and the crop reports back under PHOTO_RESULT.
			startPhotoZoom(data.getData());
		}

		// 裁切結果
		if (requestCode == PHOTO_RESULT) {
			Bitmap bmap = null;
			try {
				// The checked brand returns the cropped bitmap in the data extra. Other devices
				// read the file the crop wrote to mCropImageUri.
				if ("MOTO".equals(Build.BRAND)) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bmap = (Bitmap) extras.getParcelable("data");
					}
				} else {
					bmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCropImageUri);
				}
				if (bmap != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// JPEG quality 50 keeps the stored bytes small.
					bmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] btImg = bos.toByteArray();
					bos.close();
					if (!listBtImgs.contains(btImg))
						listBtImgs.add(btImg);
					loadMealPicture(); // 重新載入照片
					bmap.recycle();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The temp camera and crop folders are emptied after each crop result, whether or not
			// a bitmap was read.
			deleteFolder(Environment.getExternalStorageDirectory() + "/" + "DCIM/Temp");
			deleteFolder(Environment.getExternalStorageDirectory() + "/" + "DCIM/CropTemp");
		}
		if (requestCode == FOOD_DATABASE_RESULT) {
			hashmapResult = (HashMap<Integer, CandidateDailyFoodInfoEntity>) data.getSerializableExtra("dailyDataResult");

			hashmapFoeDelete = (HashMap<Integer, Integer>) data.getSerializableExtra("deleteDataResult");

			// candidateDailyResult and dailyFoodList are built in one pass, so index i refers to
			// the same food in both lists, which deleteDailyFoodInfoItem relies on.
			candidateDailyResult = new ArrayList<CandidateDailyFoodInfoEntity>(hashmapResult.values());

			dailyFoodList = new ArrayList<DailyFoodInfoEntity>();

			for (CandidateDailyFoodInfoEntity entity : candidateDailyResult) {
				Log.i(TAG, "hashMap collection food name = " + entity.getEntity().getMealName() + "food Quantity = " + entity.getEntity().getMealQuantity());
				dailyFoodList.add(entity.getEntity());
			}

			if (dailyFoodList.size() > 0) {
				list_fooddata.setVisibility(View.VISIBLE);
				list_fooddata.setBackgroundResource(R.drawable.diet_foodbd);
			} else {
				list_fooddata.setVisibility(View.GONE);
			}

			dfadapter = new DailyFoodDateAdapter(NewOrEditMealRecord.this, dailyFoodList);
			list_fooddata.setAdapter(dfadapter);

			ListHeightUtils.setListViewHeightBasedOnChildren(list_fooddata);

			// 取totalcal 设定至total_cal
			total_cal = dfadapter.getTotalCAl();
			// Formatted to at most two decimals, so 300.0 shows as 300.
			et_fooddata.setText(nf.format(total_cal));

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * meal type dialog
	 */
	private void showDialogButtonClick() {
		if (arr_meal_type_name != null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(NewOrEditMealRecord.this);
			adb.setTitle(R.string.meal_catagories);
			// selected changes on every tap, before OK is pressed. OK copies the matching name and
			// id from the parallel arrays.
			adb.setSingleChoiceItems(mtAdapter, selected, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selected = which;
				}
			});
			adb.setCancelable(false).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String mMealType = arr_meal_type_name[selected];
					selected_meal_type_id = arr_meal_type_id[selected];
					mealTypeText.setText(mMealType);
					String[] datetime = strTargetDate.split(" ");
					// Recolours the time for the new type and warns if that type already exists on
					// this date.
					updateMealTimeUI(strTargetDate);
					checkDuplicate(NewOrEdit, datetime[0]);
				}
			});
			adb.setNegativeButton(R.string.strCancel, null);
			AlertDialog dialog = adb.create();
			dialog.show();
		}
	}

	/**
	 * datetime dialog
	 */
	private void showDateTimeDialogWithWheel() {
		final DateTimePicker dt = new DateTimePicker(this, 365, 5);
		dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute);
		AlertDialog.Builder adb = new AlertDialog.Builder(NewOrEditMealRecord.this);
		adb.setTitle(R.string.meal_time);
		adb.setView(dt);
		adb.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String dateTime = dt.getDateTime();
				// The picker text is yyyy/MM/dd HH:mm. Splitting on '/' leaves "dd HH:mm" in the
				// last part, which is read at offsets 0 to 2, 3 to 5 and 6 to 8.
				String _date_time[] = dateTime.split("/");
				mYear = _date_time[0];
				mMonth = _date_time[1];
				mDay = _date_time[2].substring(0, 2);
				mHour = _date_time[2].substring(3, 5);
				mMinute = _date_time[2].substring(6, 8);
				mDates[0] = mYear + "/" + mMonth + "/" + mDay;
				strTargetDate = dateTime;
				// substring(5) drops the year from the label.
				mealTimeText.setText(dateTime.substring(5));
				updateMealTimeUI(dateTime);
				checkDuplicate(NewOrEdit, mDates[0]);
			}
		});
		adb.setNegativeButton(R.string.strCancel, null);
		adb.show();
	}

	/**
	 * check meal duplication dialog
	 * 
	 * @param targetDate
	 */
	private void showMealTypeDuplicateDialog(String targetDate) {
		String targetMealType = dbHelper.getNameByMealTypeId(selected_meal_type_id);

		targetMealType = commonfun.getMealRealName(this, targetMealType);
		targetMealType = "[" + targetMealType + "]";

		// The message is the date, then the bracketed type name, then the exists text.
		targetDate = targetDate + targetMealType + getResources().getString(R.string.data_exists_please_see_fooddata_again);
		AlertDialog.Builder dialog = new AlertDialog.Builder(NewOrEditMealRecord.this);
		View view = LayoutInflater.from(NewOrEditMealRecord.this).inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(targetDate);
		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.submit, null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * photo dialog
	 */
	public void showAddMealPictureDialog() {
		final View dialogView = LayoutInflater.from(NewOrEditMealRecord.this).inflate(R.layout.meal_addpicturedialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false).setNegativeButton(R.string.strCancel, null);
		final AlertDialog alert = builder.create();
		TextView tvHeaderMsg = (TextView) dialogView.findViewById(R.id.tvHeaderMsg);
		tvHeaderMsg.setText(R.string.add_photo);
		alert.setView(dialogView);
		alert.show();

		Button snapshot = (Button) dialogView.findViewById(R.id.btnSnapshot);
		snapshot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera writes to CurrentUri, which setsFilePath derives from a new temp
				// path. The crop output URI is prepared now as well, because the PHOTOGRAPH result
				// goes straight to cropping.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				mTempImagePath = getTempFileString();
				setsFilePath(mTempImagePath);
				mCropImageUri = null;
				File dir_CropTemp = new File(Environment.getExternalStorageDirectory() + "/" + "DCIM/CropTemp");
				boolean exist = dir_CropTemp.exists();
				if (!exist) {
					dir_CropTemp.mkdir();
				}
				mCropImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + "DCIM/CropTemp", System.currentTimeMillis() + ".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, NewOrEditMealRecord.CurrentUri);
				FillPhotoList();
				startActivityForResult(intent, NewOrEditMealRecord.PHOTOGRAPH);
				alert.dismiss();
			}

		});
		Button gallery = (Button) dialogView.findViewById(R.id.btnAlbum);
		gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCropImageUri = null;
				File dir_CropTemp = new File(Environment.getExternalStorageDirectory() + "/" + "DCIM/CropTemp");
				boolean exist = dir_CropTemp.exists();
				if (!exist) {
					dir_CropTemp.mkdir();
				}
				mCropImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + "DCIM/CropTemp", System.currentTimeMillis() + ".jpg"));
				// Any openable image can be picked. The result goes through PHOTO_ZOOM to
				// cropping.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(IMAGE_UNSPECIFIED);
				startActivityForResult(intent, NewOrEditMealRecord.PHOTO_ZOOM);
				alert.dismiss();
			}
		});
	}

	public void showPictureNumberLimitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(NewOrEditMealRecord.this);
		View view = LayoutInflater.from(NewOrEditMealRecord.this).inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(R.string.photo_at_most9);
		dialog.setView(view);
		dialog.setCancelable(false).setPositiveButton(R.string.submit, null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * delete daily eat food item
	 * 
	 * @param pos
	 */
	public void deleteDailyFoodInfoItem(final int pos) {
		// pos indexes dailyFoodList and candidateDailyResult at the same time.
		String string_FoodName = dailyFoodList.get(pos).getMealName();
		Log.i(TAG, "id = " + dailyFoodList.get(pos).get_id());
		final AlertDialog dialog = new AlertDialog.Builder(NewOrEditMealRecord.this).setTitle(getResources().getString(R.string.sure_to_delete) + string_FoodName + getResources().getString(R.string.are_you_sure)).setIcon(android.R.drawable.ic_dialog_info).setNegativeButton(R.string.strCancel, null).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int id = dailyFoodList.get(pos).get_id();
				int FoodNO = dailyFoodList.get(pos).getFoodNo();
				Log.i(TAG, "id = " + id);
				// An id of -1 marks a food with no stored row, so nothing is queued for deletion.
				if (id != -1)
					hashmapFoeDelete.put(FoodNO, id);
				if (hashmapResult != null && !hashmapResult.isEmpty()) {
					hashmapResult.remove(FoodNO);
				}
				if (candidateDailyResult != null && !candidateDailyResult.isEmpty()) {
					candidateDailyResult.remove(pos);
				}
				if (dailyFoodList != null) {
					// The item's calories are read before removal and subtracted from the running
					// total, so 520 - 120 shows 400.
					float itemCal = dailyFoodList.get(pos).getMealCal();
					dailyFoodList.remove(pos);
					dfadapter.notifyDataSetChanged();
					ListHeightUtils.setListViewHeightBasedOnChildren(list_fooddata);
					total_cal = total_cal - itemCal;
					et_fooddata.setText(nf.format(total_cal));
				}
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * dialog
	 * 
	 * @param msg
	 */
	private void showMessageDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(NewOrEditMealRecord.this);
		View view = LayoutInflater.from(NewOrEditMealRecord.this).inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(msg);
		dialog.setView(view);
		dialog.setPositiveButton(R.string.submit, null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * temp file
	 */
	private String getTempFileString() {
		// mkdir creates only the last folder level. The file name is the current time in
		// milliseconds.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + "DCIM/Temp");
		boolean exist = file.exists();
		if (!exist) {
			file.mkdir();
		}
		return (new File(file, System.currentTimeMillis() + ".jpg")).getPath();
	}

	/**
	 * set filepath
	 * 
	 * @param strFilePath
	 */
	public void setsFilePath(String strFilePath) {
		// The URI and file are reset first, so an empty path leaves both null.
		NewOrEditMealRecord.CurrentFile = null;
		NewOrEditMealRecord.CurrentUri = null;
		NewOrEditMealRecord.sFilePath = strFilePath;
		if (!NewOrEditMealRecord.sFilePath.equalsIgnoreCase("")) {
			NewOrEditMealRecord.CurrentFile = new File(NewOrEditMealRecord.sFilePath);
			if(Build.VERSION.SDK_INT<23){
				NewOrEditMealRecord.CurrentUri = Uri.fromFile(CurrentFile);
			}else{
				NewOrEditMealRecord.CurrentUri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", CurrentFile);
			}
		}
	}

	/**
	 * gallery
	 */
	private void FillPhotoList() {
		// Replaces GalleryList with the display names of all images in the shared external image
		// store.
		GalleryList.clear();
		Cursor localCursor = null;
		String[] projection = { MediaStore.Images.ImageColumns.DISPLAY_NAME };
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (uri != null)
			localCursor = managedQuery(uri, projection, null, null, null);
		if ((localCursor != null) && (localCursor.moveToFirst())) {
			do {
				GalleryList.add(localCursor.getString(0));
			} while (localCursor.moveToNext());
		}
	}

	/**
	 * start photo
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop request asks for a 1:1 aspect, a 500x500 output, no face detection and scaling.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");

		// aspectX aspectY 是寬高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪圖片寬高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);

		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);

		// Only the checked brand gets the bitmap back in the intent. Other devices have the crop
		// write to mCropImageUri.
		if ("MOTO".equals(Build.BRAND))
			intent.putExtra("return-data", true);
		else {
			intent.putExtra("return-data", false); // 不返回數據
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImageUri);
		}
		startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * delete Folder
	 * 
	 * @param dirStr
	 */
	public void deleteFolder(String dirStr) {
		// Deletes only the direct entries of the folder and leaves the folder itself.
		File dir = new File(dirStr);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String aChildren : children) {
					File picFile = new File(dir, aChildren);
					picFile.delete();
				}
			}
		}
	}

	/**
	 * check duplication
	 * 
	 * @param targetDate
	 */
	private boolean checkDuplicate(boolean isInsert, String targetDate) {
		// Duplicates matter only for ids "1" to "3"; ids "4" and "5" may repeat. A new record is
		// blocked on any clash, while an edit passes if it keeps the type and date it was loaded
		// with. Returns true when saving may go on, and false with a dialog on an exception.
		try {
			boolean needHint = dbHelper.getMealTypeDuplicateResult(userinfo.getUserId(), selected_meal_type_id, targetDate);
			if (needHint && (selected_meal_type_id.equals("1") || selected_meal_type_id.equals("2") || selected_meal_type_id.equals("3"))) {
				if (isInsert) {
					showMealTypeDuplicateDialog(targetDate);
					return false;
				} else {
					if (editMT.equals(selected_meal_type_id) && editDATE.equals(targetDate)) {
						return true;
					} else {
						showMealTypeDuplicateDialog(targetDate);
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(e.toString());
			dialog.show();
			return false;
		}
	}

	private void updateMealTimeUI(String pTargetTime) {
		// Status 0 shows the normal label. Status 1 shows the no-eat label in red. Any other value
		// shows the wrong-meal label in red.
		int status = commonfun.isLegalMealType(listMelLimit, pTargetTime, selected_meal_type_id);
		if (status == 0) {
			mealTimeText.setTextColor(getResources().getColor(R.color.theme_text_color));
			mealTimeLabelText.setText(R.string.meal_time);
			mealTimeLabelText.setTextColor(Color.BLACK);
		} else if (status == 1) {
			mealTimeText.setTextColor(Color.RED);
			mealTimeLabelText.setText(R.string.meal_time_no_eat);
			mealTimeLabelText.setTextColor(Color.RED);
		} else {
			mealTimeText.setTextColor(Color.RED);
			mealTimeLabelText.setText(R.string.meal_time_not_right_meal);
			mealTimeLabelText.setTextColor(Color.RED);
		}
	}

	private HashMap<Integer, CandidateDailyFoodInfoEntity> getDailyFoodHashMap() {
		// Wraps each food in a candidate entry marked 0 for isNeworUpdate and keys it by food
		// number, so a later food with the same number replaces an earlier one.
		HashMap<Integer, CandidateDailyFoodInfoEntity> hashreult = new HashMap<Integer, CandidateDailyFoodInfoEntity>();

		if (dailyFoodList != null) {
			for (DailyFoodInfoEntity entity : dailyFoodList) {
				CandidateDailyFoodInfoEntity tempEntity = new CandidateDailyFoodInfoEntity();
				tempEntity.setEntity(entity);
				tempEntity.setIsNeworUpdate(0);
				hashreult.put(entity.getFoodNo(), tempEntity);
			}
		}
		return hashreult;
	}

	private Drawable getImg(int id) {
		Drawable img = ResourcesCompat.getDrawable(getResources(), id, null);
		if (img != null)
			img.setBounds(0, 0, 67, 45);
		return img;
	}
	
}

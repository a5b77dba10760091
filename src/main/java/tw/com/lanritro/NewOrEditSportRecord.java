/*
 * Screen for creating or editing one sport record. The user picks a date-time, a sport item from a
 * class/item wheel, and either a duration or, for item 419, a step count, plus a remark and up to
 * nine photos; the screen shows the computed calories and saves the record to the local database.
 * The intent extra NewOrEdit chooses the mode, and in edit mode the record arrives as the
 * parcelable extra sptData with its photos read back from the database. An upload goes through a
 * service whose broadcast starts a second JSON upload service, and that service's broadcast
 * decides whether to return with a message or force a new login. In new mode, when body-part
 * training data exists, a second pager page shows a pie chart of one week's calories split by body
 * part.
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
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyGridView;
import com.zendarel.utility.MyViewPagerAdapter;
import com.zendarel.utility.SportImageAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.landaNix.picker.DateTimePicker;
import com.landaNix.picker.ItemPicker;
import com.landaNix.picker.TimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.com.meldarix.wghserieslibrary.entity.SportClass;
import tw.com.meldarix.wghserieslibrary.entity.SportItem;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/**
 * Fields such as dbHelper, userinfo and commonfun, and methods such as startRequest, are not
 * declared here, so they come from MainActivity; the activity also listens to its own ViewPager so
 * the switch buttons follow swipes.
 */
@SuppressWarnings("deprecation")
public class NewOrEditSportRecord extends MainActivity implements ViewPager.OnPageChangeListener
{
    //RequestCode type
    public final static int NONE = 0;
    /**
     * Request codes for startActivityForResult: PHOTOGRAPH for the camera shot, PHOTO_ZOOM for the
     * gallery pick that leads on to cropping, and PHOTO_RESULT for the crop result. NONE is
     * compared against resultCode, where 0 equals Activity.RESULT_CANCELED.
     */
    public final static int PHOTOGRAPH = 1;
    public final static int PHOTO_ZOOM = 2;
    public final static int PHOTO_RESULT = 3;
    public final static String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Broadcast actions prefixed with the app name; registerFilter binds each one to its own
     * receiver below.
     */
    public final static String UploadSportRecordService = SoHappyParameter.appName + "_UPLOAD_SPORT_RECORD_SERVICE";
    public final static String ImageDeleteNotification = SoHappyParameter.appName + "_IMAGE_DELETE_NOTIFICATION";
    public final static String GetSportItemService = SoHappyParameter.appName + "_GET_SPORT_ITEM_SERVICE";

    /**
     * Camera output target held in static fields; setsFilePath sets the path, File and Uri
     * together from one path string, and the capture intent and onActivityResult read CurrentUri.
     */
    public static String sFilePath = "";
    public static File CurrentFile = null;
    public static Uri CurrentUri = null;
    /**
     * Where the crop activity writes its result on devices that do not return the bitmap inline;
     * it is reset and rebuilt each time the add-photo dialog is used.
     */
    public static Uri mCropImageUri = null;

    /**
     * Inclusive date range for the chart query, formatted yyyy/MM/dd and written only by
     * getStartEndDate.
     */
    private String strStartDate, strEndDate;
    private TextView dateTv;

    public void goToChartActivity(View v) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the record form and page 1 the body-part chart; any other position would be
        // styled like the chart page.
        if (position == 0)
            onSwitchLeftClick();
        else
            onSwitchRightClick();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Range unit for the chart. The field starts at DAY_MODE and only setBioFitData changes it,
     * always to WEEK_MODE.
     */
    public enum ActionMode {
        DAY_MODE,
        WEEK_MODE,
        MONTH_MODE;
    }

    private final String TAG = NewOrEditSportRecord.class.getSimpleName();
    private TextView dateTimeText;		            //運動日期
    private TextView sportItemText;		            //運動項目(大+小類別)
    private TextView sportTimeText;		            //運動時間
    private EditText sportStepText;                 //步數
    private TextView consumeCalories;		        //消耗熱量
    private TextView sportPictureNumText;	        //照片數量
    private EditText textRemark;                    //備註

    private MyGridView mGridMain;		             //顯示運動照片
    public ArrayList<String> GalleryList = new ArrayList<String>();//相簿照片清單

    /**
     * Set to false only by the save-to-album choice; then saveSportPictures also writes the
     * record's photos to the phone's gallery.
     */
    private boolean deletePic = true;               //是否刪除暫存照片
    private boolean NewOrEdit;		                //是否為新增運動紀錄判斷
    private SportRecord SelectedSpt = null;	        //被選到的運動紀錄(僅編輯時用)
    /**
     * These selection fields are static, so their values outlive one activity instance, including
     * the fresh one started by Back(). onCreate resets times, select_spType and select_spItem on
     * both paths, but the item code and name are only set when a record is loaded for editing or
     * an item is picked.
     */
    private static String selected_sport_item_name = "";//儲存被選到的運動項目名稱
    private static String selected_sport_item_code = "";//儲存被選到的運動項目ID
    /**
     * Hours at [0] and minutes at [1] as decimal strings. Every reader parses them with
     * Integer.parseInt, so onCreate stores "0" in both on each path before anything reads them.
     */
    private static final String[] times = new String[2];//運動時間(時、分)
    /**
     * Value written into the record on save; set by the step watcher, the time and item pickers,
     * and from the stored record in edit mode.
     */
    private static float calorie;		            //運動的總消耗熱量
    /**
     * Photo bytes in display order. onRequestResult refuses to add more once nine are held, and
     * combineAndUploadSportRecordData maps list index i to picture slot i+1.
     */
    private final List<byte[]> listBtImages = new ArrayList<>();//運動照片Byte Array List

    /**
     * Positions into arrSportTypeCode and into arrSportItemCode[select_spType], used to preselect
     * the item wheel.
     */
    private static int select_spType = 0;           //運動類別的選項
    private static int select_spItem = 0;           //運動項目的選項

    /**
     * onCreate replaces a stored "0" with 60 for weight and 170 for height before these are set.
     */
    private static float currentWeight;	            //目前使用者體重
    private static float currentHeight;	            //目前使用者身高，和體重一起去資料庫抓計算運動消耗熱量的參數

    /**
     * Built by setSportDataForWheel: row i of both item arrays lists the items of class i, with
     * each name at the same position as its code.
     */
    private String[][] arrSportItemName;     //運動項目名稱陣列
    private String[][] arrSportItemCode;		//儲存運動項目ID陣列
    private String[] arrSportTypeName;	    //運動類別名稱陣列
    private String[] arrSportTypeCode;	    //儲存運動類別ID陣列

    /**
     * Cursor date for the chart. getStartEndDate and loadChart both move it, so after one
     * week-mode load it points at the first day of the following week.
     */
    private Calendar resultCalendar;                //依據頁面模式計算結果預存日曆
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    private TextView noDataTv;                      //空白資料視圖

    //以下為目前已存在的運動ID與NAME，若日後資料庫多儲存幾筆運動資料亦需於此加入運動ID與Name
    public static String[] sportClassID = {"700", "703", "706", "707", "704", "701", "702", "708"};


    /**
     * Parallel to sportClassID: entry i names the class whose id sits at position i, and
     * getRealClassName depends on this alignment.
     */
    public static int[] sportClassNameR = {
            R.string.water_exercise,
            R.string.ball_exercise,
            R.string.indoor_exercise,
            R.string.home_work,
            R.string.dance_gymnastic,
            R.string.outdoor_exercise,
            R.string.gym_exercise,
            R.string.stepmeter
    };

    /**
     * Parallel by position to sportItemNameR, because getRealItemName returns the name at the
     * index where the id matches; a new id needs its name added at the same position.
     */
    public static String[] sportItemID = {
            "306", "321", "331", "404", "416",
            "417", "341", "332", "322", "307",
            "357", "310", "301", "342", "412",
            "414", "415", "343", "302", "311",
            "323", "324", "333", "304", "305",
            "358", "344", "345", "351", "409",
            "359", "360", "334", "410", "326",
            "387", "346", "347", "388", "352",
            "361", "362", "320", "389", "348",
            "393", "394", "328", "349", "390",
            "363", "364", "325", "391", "330",
            "413", "392", "365", "377", "355",
            "356", "378", "379", "397", "399",
            "380", "381", "382", "383", "384",
            "385", "419", "420",
            "2019"
    };
    public static int[] sportItemNameR = {
            R.string.push_up,               //306
            R.string.basketball,            //321
            R.string.walk,                  //331
            R.string.home_work,             //404
            R.string.high_pressure_dance,   //416
            R.string.aerobics,              //417
            R.string.freestyle,             //341
            R.string.walk_fast,             //332
            R.string.baseball,              //322
            R.string.sit_up,                //307
            R.string.yoga,                  //357
            R.string.dancing,               //310
            R.string.stairs,                //301
            R.string.breaststroke,           //342
            R.string.jog,                   //412
            R.string.high_pressure_dance,   //414
            R.string.aerobics,              //415
            R.string.butterfly,             //343
            R.string.cross_country_jog,     //302
            R.string.folk_dance,            //311
            R.string.billiards,             //323
            R.string.golf,                  //324
            R.string.stretch,               //333
            R.string.jump_rope,             //304
            R.string.hiking,                //305
            R.string.water_oxygen,          //358
            R.string.backstroke,            //344
            R.string.doggy_paddle,          //345
            R.string.mountain_climbing,     //351
            R.string.fix_bike,              //409
            R.string.climb_stair_machine,   //359
            R.string.elliptical,            //360
            R.string.bike,                  //334
            R.string.pull_up,               //410
            R.string.badminton,             //326
            R.string.yuan_chi_dance,        //387
            R.string.surf,                  //346
            R.string.diving,                 //347
            R.string.taijiquan,             //388
            R.string.rock_climbing,         //352
            R.string.row_machine,           //361
            R.string.muscle_dance,          //362
            R.string.tennis,                //320
            R.string.qigong,                //389
            R.string.snorkel,               //348
            R.string.skate_board,           //393
            R.string.frisbee,               //394
            R.string.table_tennis,          //328
            R.string.water_skiing,          //349
            R.string.wai_tan,               //390
            R.string.circular_trainng,      //363
            R.string.weight_training,       //364
            R.string.volley_ball,           //325
            R.string.eight_pieces_brocade,  //391
            R.string.glidewheel,            //330
            R.string.soccer,                //413
            R.string.ice_skating,           //392
            R.string.barbell,               //365
            R.string.bowling,               //377
            R.string.skiing,                //355
            R.string.sled,                  //356
            R.string.dodge_ball,            //378
            R.string.boat_ball,             //379
            R.string.horse_riding,          //397
            R.string.hang_gliding,          //399
            R.string.squash_rackets,        //380
            R.string.handball,              //381
            R.string.squash,                //382
            R.string.croquet,               //383
            R.string.waterball,             //384
            R.string.woodball,              //385
            R.string.stepmeter,             //419
            R.string.smart_band,            //420
            R.string.sleep                  //2019
    };

    /**
     * Only setBioFitData changes this, to WEEK_MODE, before the first chart load.
     */
    private ActionMode currentMode = ActionMode.DAY_MODE;

    //For Gold Card
    private boolean shot_or_share = true;   //是否為截圖
    /**
     * Path of the camera shot; onActivityResult reads its EXIF orientation before cropping.
     */
    private String mTempImagePath = null;   //拍照暫存檔路徑

    //For Receiver
    private ProgressDialog progressDialog;

    //For ViewPage
    private View view1;
    private View view2;
    private RelativeLayout shareRl;
    private Button btnLeft, btnRight, myTitleBtn;
    private ViewPager mViewPager;
    private PieChart pieChart;

    /**
     * First stage of the upload chain started by uploadService. A true "result" extra moves on to
     * the JSON upload; false, or a missing extra, returns with the failure message.
     */
    private final BroadcastReceiver onUploadSportRecordService = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            boolean Result = intent.getBooleanExtra("result", false);

            if(Result){
                uploadJsonSportRecordService();
            }else{
                Back(getResources().getString(R.string.exerciseRecord_upload_failed));
            }
        }
    };

    /**
     * Second stage of the chain. The "result" string "0" returns with the success message, and "2"
     * logs the user out and sends them to login. Any other value, null included, returns with the
     * failure message.
     */
    private final BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            String Result = intent.getStringExtra("result");

            if("0".equals(Result)){
                Back(getResources().getString(R.string.exerciseRecord_upload));
            }else if ("2".equals(Result)){
                dbHelper.logoutUser();
                final Intent it = new Intent();
                it.putExtra("name", userinfo.getUserName());
                it.setClass(NewOrEditSportRecord.this, login.class);
                // The dialog cannot be cancelled and ignores outside touches, so its positive
                // button, which opens login and finishes this screen, is the only way out.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewOrEditSportRecord.this);
                View outerView = LayoutInflater.from(NewOrEditSportRecord.this).inflate(R.layout.center_text_dialog, null);
                TextView tvMessage = (TextView) outerView.findViewById(R.id.tvMessage);
                tvMessage.setText(getString(R.string.cert_error));
                builder.setView(outerView);
                builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {    //認證失敗重新登入
                        startActivity(it);
                        NewOrEditSportRecord.this.finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }else{
                Back(getResources().getString(R.string.exerciseRecord_upload_failed));
            }
        }
    };

    /**
     * Carries the position of a picture to drop. A missing extra (-1) or an index outside the list
     * is ignored; otherwise the entry is removed and the grid rebuilt, so later photos move up one
     * place.
     */
    private final BroadcastReceiver onImageDeleteNotification = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", -1);

            if(index>=0 && index<listBtImages.size()){
                listBtImages.remove(index);
                loadSportPicture();
            }
        }
    };

    /**
     * A "0" result records the isCallSportItem flag in the SportSet preferences; any other result
     * only closes the progress dialog.
     */
    private final BroadcastReceiver onGetSportItemService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();
            String Result = intent.getStringExtra("result");
            if("0".equals(Result)){
                SharedPreferences pref = getSharedPreferences("SportSet", MODE_PRIVATE);
                pref.edit().putBoolean("isCallSportItem", true).apply();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; its result tells setActionBar
        // whether the custom title layout can be installed.
        boolean haveTitleBarNew = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.sport_manager);

        try
        {
            // Reset because calorie is static and would otherwise carry the previous instance's
            // value into a new record.
            calorie = 0;
            NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);

            //====Set User Profile====
            String userWeight = dbHelper.getUserWeight(userinfo.getUserName());
            // A stored "0" would zero every calorie product, so weight falls back to 60 and height
            // below to 170.
            userWeight = (userWeight.equals("0"))?"60":userWeight;
            setUserCurrentWeight(userWeight);

            String userHeight = dbHelper.getUserHeight(userinfo.getUserName());
            userHeight = (userHeight.equals("0"))?"170":userHeight;
            setUserCurrentHeight(userHeight);

            // Runs the one-time update of item 419 before any coefficient is read from the
            // database.
            fix419();

            // Order matters: setViewPager inflates view1 and view2, which initViews then searches,
            // and the edit branch below needs the wheel arrays built by setSportDataForWheel.
            setActionBar(haveTitleBarNew);
            setTabView();
            setNotUploadCount();
            setViewPager();

            initViews();

            // Receivers are registered here and removed in onDestroy, so they stay active while
            // the screen is in the background.
            registerFilter();

            SportClass[] sptCls = dbHelper.getAllSportClass();
            if(sptCls!=null)
                setSportDataForWheel(sptCls);

            try
            {
                // Tapping a grid cell opens SportPictureMaintain with that photo's bytes and its
                // list index; the index returns through the image-delete broadcast if the photo is
                // removed.
                mGridMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> p, View v, int position, long id)
                    {
                        try
                        {
                            byte[] byteArr = (byte[])p.getItemAtPosition(position);
                            Intent intent = new Intent();
                            intent.setClass(NewOrEditSportRecord.this, SportPictureMaintain.class);
                            intent.putExtra("byteArr", byteArr);
                            intent.putExtra("index", position);
                            startActivity(intent);
                        }
                        catch(Exception e)
                        {
                            showMessageDialog(e.toString());
                        }
                    }
                });
            }
            catch(Exception e)
            {
                showMessageDialog(e.toString());
            }

            try {
                sportStepText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Empty text or more than nine characters count as zero steps; nine digits
                        // at most keep parseInt below Integer.MAX_VALUE.
                        int step = 0;
                        if (sportStepText.getText().toString().length() != 0 && sportStepText.getText().toString().length() <= 9) {
                            step = Integer.parseInt(sportStepText.getText().toString());
                        }
                        // Coefficient of the currently selected item, so the result follows
                        // whichever item is chosen when the text changes.
                        float cofficeent = dbHelper.getCofficientByItemId(selected_sport_item_code);

                        // Calories grow linearly with steps: weight × coefficient × steps × half
                        // the height. With weight 60, height 170 and 1000 steps this is 60 × c ×
                        // 1000 × 85 = 5,100,000 × c for coefficient c.
                        calorie = currentWeight * cofficeent * (step * (float)(currentHeight * 0.5));
                        updateCalorie(calorie);
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }

            if(!NewOrEdit)
            {
                SelectedSpt = getIntent().getParcelableExtra("sptData");
                // Both parts start at zero, so a step record, which leaves them untouched below,
                // saves with zero minutes.
                times[0] = String.valueOf(0);
                times[1] = String.valueOf(0);

                // A time with fewer than three colon parts is shown as is. Otherwise only the
                // first two parts are kept, so a value ending in HH:mm:ss shows up to the minutes;
                // on save, combineAndUploadSportRecordData appends seconds again.
                if(SelectedSpt.getRecordTime().split(":").length<3)
                    dateTimeText.setText(SelectedSpt.getRecordTime());
                else {
                    String time = SelectedSpt.getRecordTime().split(":")[0] + ":" + SelectedSpt.getRecordTime().split(":")[1];
                    dateTimeText.setText(time);
                }

                // The block is skipped only for records that are both auto-measured ("Y") and of
                // item 420. For those, the item, time, calories, remark and photos are left unset
                // on screen.
                if( !"Y".equals(SelectedSpt.getautomeasure())  ||  !"420".equals(SelectedSpt.getSportType()) ){
                    sportItemText.setText(getRealItemName(this,SelectedSpt.getSportType()));
                    selected_sport_item_code = SelectedSpt.getSportType();
                    selected_sport_item_name = SelectedSpt.getSportTypeName();

                    // Finds the wheel positions of the stored item: first its class row, then its
                    // place inside that row. Each search falls back to 0 when nothing matches.
                    String sptClsId = dbHelper.getClassIdByItemId(selected_sport_item_code);
                    select_spType = 0;
                    for(int i = 0; i < arrSportTypeCode.length; i++)
                    {
                        if(sptClsId.equals(arrSportTypeCode[i]))
                        {
                            select_spType = i;
                            break;
                        }
                    }

                    select_spItem = 0;
                    for(int i = 0; i < arrSportItemCode[select_spType].length; i++)
                    {
                        if(selected_sport_item_code.equals(arrSportItemCode[select_spType][i]))
                        {
                            select_spItem = i;
                            break;
                        }
                    }

                    RelativeLayout tmpRlsr = (RelativeLayout) view1.findViewById(R.id.rlSportHour);
                    RelativeLayout stepContentRelLayout = (RelativeLayout) view1.findViewById(R.id.stepContentRelLayout1);
                    // Item 419 is recorded by step count instead of duration, so the hour row is
                    // hidden and the step row shown.
                    if (selected_sport_item_code.equals("419")) {
                        tmpRlsr.setVisibility(View.GONE);
                        stepContentRelLayout.setVisibility(View.VISIBLE);

                        String strSteps = String.valueOf(SelectedSpt.getfootsteps());
                        // Setting the text fires the step watcher, which recomputes calorie; the
                        // stored value assigned below then replaces that result.
                        sportStepText.setText(strSteps);
                    } else {
                        int totalMins = SelectedSpt.getRunMinutes();
                        // m holds the whole hours and s the remaining minutes: 135 minutes gives m
                        // = 2 and s = 15.
                        int m = totalMins / 60;
                        int s = totalMins - m * 60;

                        String str = m + getResources().getString(R.string.hour) + "  " + s + getResources().getString(R.string.minute);
                        sportTimeText.setText(str);
                        try
                        {
                            times[0] = String.valueOf(m);
                            times[1] = String.valueOf(s);
                        }
                        catch(Exception e)
                        {
                            showMessageDialog(e.toString());
                        }
                    }

                    calorie = SelectedSpt.getCalorie();
                    updateCalorie(calorie);
                    textRemark.setText(SelectedSpt.getTextRemark());

                    //九張圖分成Part1、Part2、Part3，各撈三張
                    byte[][] btImageXX = dbHelper.getSportPicturesBySportRecordIdPart1(SelectedSpt.getSportRecordId());

                    byte[][] btImageX = dbHelper.getSportPicturesBySportRecordIdPart2(SelectedSpt.getSportRecordId());

                    byte[][] btImageXXX = dbHelper.getSportPicturesBySportRecordIdPart3(SelectedSpt.getSportRecordId());

                    byte[] btImage01 = btImageXX[0];
                    byte[] btImage02 = btImageXX[1];
                    byte[] btImage03 = btImageXX[2];
                    byte[] btImage04 = btImageX[0];
                    byte[] btImage05 = btImageX[1];
                    byte[] btImage06 = btImageX[2];
                    byte[] btImage07 = btImageXXX[0];
                    byte[] btImage08 = btImageXXX[1];
                    byte[] btImage09 = btImageXXX[2];

                    SelectedSpt.setBtImg1(btImage01);
                    SelectedSpt.setBtImg2(btImage02);
                    SelectedSpt.setBtImg3(btImage03);
                    SelectedSpt.setBtImg4(btImage04);
                    SelectedSpt.setBtImg5(btImage05);
                    SelectedSpt.setBtImg6(btImage06);
                    SelectedSpt.setBtImg7(btImage07);
                    SelectedSpt.setBtImg8(btImage08);
                    SelectedSpt.setBtImg9(btImage09);

                    // Only non-null slots enter the list, so gaps close up: photos in slots 1 and
                    // 4 become entries 0 and 1 and are saved back as slots 1 and 2.
                    if(SelectedSpt.getBtImg1() != null)
                        listBtImages.add(SelectedSpt.getBtImg1());
                    if(SelectedSpt.getBtImg2() != null)
                        listBtImages.add(SelectedSpt.getBtImg2());
                    if(SelectedSpt.getBtImg3() != null)
                        listBtImages.add(SelectedSpt.getBtImg3());
                    if(SelectedSpt.getBtImg4() != null)
                        listBtImages.add(SelectedSpt.getBtImg4());
                    if(SelectedSpt.getBtImg5() != null)
                        listBtImages.add(SelectedSpt.getBtImg5());
                    if(SelectedSpt.getBtImg6() != null)
                        listBtImages.add(SelectedSpt.getBtImg6());
                    if(SelectedSpt.getBtImg7() != null)
                        listBtImages.add(SelectedSpt.getBtImg7());
                    if(SelectedSpt.getBtImg8() != null)
                        listBtImages.add(SelectedSpt.getBtImg8());
                    if(SelectedSpt.getBtImg9() != null)
                        listBtImages.add(SelectedSpt.getBtImg9());

                    loadSportPicture();
                }


            }else{
                try{
                    times[0] = String.valueOf(0);
                    times[1] = String.valueOf(0);
                }catch(Exception e){
                    showMessageDialog(e.toString());
                }
                select_spType = 0;
                select_spItem = 0;
                // A new record starts at the current date-time.
                dateTimeText.setText(GetDateTimeUtil.getDateTime());

                // Only the new-record path prepares the chart page; in edit mode that page is
                // never added to the pager.
                setBioFitData();
            }

            // Shows a message passed by Back(String) from the previous instance once the screen is
            // built.
            if(getIntent().getStringExtra("upload_msg")!=null){
                showMessageDialog(getIntent().getStringExtra("upload_msg"));
            }

        }//on Create
        catch (Exception ex)
        {
            // Any exception above ends setup early and is only logged, so later steps of onCreate
            // are skipped.
            commonfun.sendErrLog(ex, this, "NewOrEditSportRecord onCreate Exception");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes a visible upload dialog when the screen leaves view; the upload receivers stay
        // registered and still act when a result arrives.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Detaches the page listener and removes the four receivers registered in onCreate.
        mViewPager.removeOnPageChangeListener(this);
        unregisterFilter();
    }

    /**
     * Installs the custom title layout when the feature was granted, then adapts the shared title
     * controls: share shown, settings hidden, chart button invisible but still taking space, and
     * the title button relabelled Save. Each lookup is null-checked before use.
     */
    private void setActionBar(boolean haveTitleBarNew){
        if(haveTitleBarNew){
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }

        RelativeLayout gp = (RelativeLayout) findViewById(R.id.rl_btnshare);
        shareRl = gp;
        if (gp != null) {
            gp.setVisibility(View.VISIBLE);
        }

        RelativeLayout SetImg =   (RelativeLayout) findViewById(R.id.rl_btnSet);
        if (SetImg != null) {
            SetImg.setVisibility(View.GONE);
        }

        myTitleBtn =   (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null)
            myTitleBtn.setText(R.string.strSave);

        RelativeLayout ChartImg = (RelativeLayout) findViewById(R.id.rl_btnchart);
        if (ChartImg != null)
            ChartImg.setVisibility(View.INVISIBLE);

        Button List =   (Button) findViewById(R.id.btn_list);
        if (List != null)
            List.setBackgroundResource(R.drawable.btn_calendar);

        TextView tvTitle = (TextView) findViewById(R.id.textView1);
        if(tvTitle != null)
            tvTitle.setText(R.string.strNewSportRecord);
    }

    /**
     * The tab bar is hidden in edit mode, so editing can only end through save or back.
     */
    private void setTabView() {
        LinearLayout ll_tabbar = (LinearLayout) findViewById(R.id.ll_tabbar);
        setTabbar(ll_tabbar);
        if(!NewOrEdit)
            ll_tabbar.setVisibility(View.GONE);
        setTabPhoto();
    }
    /**
     * The header shows how many of this user's records are still not uploaded, framed by two
     * resource strings.
     */
    private void setNotUploadCount(){
        int sportCount = dbHelper.getNotUploadSportRecordCountByUserId(userinfo.getUserId());
        String strTvTitle = getResources().getString(R.string.exerciseRecord_) + sportCount + getResources().getString(R.string.how_many_not_uploaded);
        TextView tvTitle = (TextView) findViewById(R.id.tvHeader);
        tvTitle.setText(strTvTitle);
    }
    /**
     * view2 is always inflated, because initViews reads the chart views from it. It becomes a page
     * only when creating a record and body-part data exists; otherwise the page switch is hidden
     * and the pager holds just the form.
     */
    private void setViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager_sport);
        MyViewPagerAdapter adapter01 = new MyViewPagerAdapter();
        LayoutInflater lInflater = LayoutInflater.from(this);
        try{
            view1 = lInflater.inflate(R.layout.new_or_edit_sport, null);//new_or_edit_sport:運動資訊
            view2 = lInflater.inflate(R.layout.sport_biofit_summary, null);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        ArrayList<View> views01 = new ArrayList<View>();
        views01.add(view1);

        LinearLayout ll_switch = (LinearLayout)findViewById(R.id.ll_switch);
        if(!NewOrEdit){//運動紀錄修改直接進入運動資訊頁面
            ll_switch.setVisibility(View.GONE);
        } else {
            if(dbHelper.hasBioFitData()) {
                views01.add(view2);
            } else {
                ll_switch.setVisibility(View.GONE);
            }
        }

        adapter01.getView(views01);
        mViewPager.setAdapter(adapter01);
        mViewPager.addOnPageChangeListener(this);
    }

    private void initViews()
    {
        btnLeft = (Button)findViewById(R.id.sportMenuBtn);
        btnRight = (Button)findViewById(R.id.sportBioFitBtn);

        dateTimeText = (TextView) view1.findViewById(R.id.textView2);
        sportItemText = (TextView) view1.findViewById(R.id.textView4);
        sportTimeText = (TextView) view1.findViewById(R.id.textView6);
        sportStepText = (EditText) view1.findViewById(R.id.stepnum1);
        consumeCalories = (TextView) view1.findViewById(R.id.textView8);
        sportPictureNumText = (TextView) view1.findViewById(R.id.textView10);
        textRemark = (EditText) view1.findViewById(R.id.etMemo);
        mGridMain = (MyGridView) view1.findViewById(R.id.gvSportPicture);

        pieChart = (PieChart) view2.findViewById(R.id.summaryChart);
        noDataTv = (TextView) view2.findViewById(R.id.noDataTv);
        dateTv = (TextView) view2.findViewById(R.id.textView_date);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i(TAG, "onPageScrollStateChanged, point =" + state);
    }

    /**
     * The button handlers only move the pager; the styling is applied in onPageSelected, so swipes
     * and taps end up looking the same.
     */
    public void onSwitchLeftContent(View v)
    {
        mViewPager.setCurrentItem(0);
    }
    /**
     * Save and share are offered only on the form page; onSwitchRightClick hides them on the chart
     * page.
     */
    private void onSwitchLeftClick()
    {
        btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
        btnLeft.setTextColor(getResources().getColor(R.color.switch_focus_color));
        btnRight.setBackgroundResource(0);
        btnRight.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
        myTitleBtn.setVisibility(View.VISIBLE);
        shareRl.setVisibility(View.VISIBLE);
    }
    public void onSwitchRightContent(View v)
    {
        mViewPager.setCurrentItem(1);
    }
    private void onSwitchRightClick()
    {
        btnLeft.setBackgroundResource(0);
        btnLeft.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
        btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
        btnRight.setTextColor(getResources().getColor(R.color.switch_focus_color));
        myTitleBtn.setVisibility(View.INVISIBLE);
        shareRl.setVisibility(View.INVISIBLE);
    }

    /**
     * In week mode, after a load the cursor sits on the first day of the next week. If the shown
     * week starts on day S, the cursor is at S+7, and two weeks back lands it on S−7, the start of
     * the previous week.
     */
    public void onClickBtnLast(View view){
        switch (currentMode) {
            case DAY_MODE:
                resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case WEEK_MODE:
                resultCalendar.add(Calendar.WEEK_OF_YEAR, -2);
                break;
            case MONTH_MODE:
                resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
                resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        getStartEndDate(currentMode);
        loadChart(currentMode);
    }

    /**
     * Only day mode moves the cursor here. In week mode loadChart has already left it at the next
     * week's first day, so recomputing the range advances one week.
     */
    public void onClickBtnNext(View view){
        switch (currentMode) {
            case DAY_MODE:
                resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        getStartEndDate(currentMode);
        loadChart(currentMode);
    }

    /**
     * Places the cursor at midnight on the first day of the current week, using the default
     * locale's first weekday, then loads that week when body-part data exists.
     */
    private void setBioFitData(){
        currentMode = ActionMode.WEEK_MODE;

        this.resultCalendar = Calendar.getInstance();
        this.resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
        this.resultCalendar.clear(Calendar.MINUTE);
        this.resultCalendar.clear(Calendar.SECOND);
        this.resultCalendar.clear(Calendar.MILLISECOND);
        this.resultCalendar.set(Calendar.DAY_OF_WEEK, resultCalendar.getFirstDayOfWeek());

        if(dbHelper.hasBioFitData()) {
            getStartEndDate(currentMode);
            loadChart(currentMode);
        }
    }

    /**
     * Derives the inclusive range from the cursor. In week and month mode it leaves the cursor on
     * the range's last day: a week starting on day S ends at S+7−1 = S+6, labelled start~end. Day
     * mode uses the cursor for both ends and does not move it.
     */
    private void getStartEndDate(ActionMode mode){
        switch (mode) {
            case DAY_MODE:
                strStartDate = dateFormat.format(resultCalendar.getTime());
                strEndDate = dateFormat.format(resultCalendar.getTime());
                dateTv.setText(strStartDate);
                break;
            case WEEK_MODE:
                strStartDate = dateFormat.format(resultCalendar.getTime());
                resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
                strEndDate = dateFormat.format(resultCalendar.getTime());
                String strWeek = strStartDate + "~" + strEndDate;
                dateTv.setText(strWeek);
                break;
            case MONTH_MODE:
                strStartDate = dateFormat.format(resultCalendar.getTime());
                resultCalendar.add(Calendar.MONTH, 1);
                resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
                strEndDate = dateFormat.format(resultCalendar.getTime());
                // The month label takes year and month from the first two slash-separated parts of
                // the start date.
                String strMonth = strStartDate.split("/")[0] + "-" + strStartDate.split("/")[1] + getResources().getString(R.string.month);
                dateTv.setText(strMonth);
                break;
        }
        Log.d(TAG, "strStartDate="+strStartDate+" strEndDate="+strEndDate);
    }

    /**
     * In week mode, one week back and eight days forward moves the cursor from the last day S+6 to
     * S+7, the first day of the next week. onClickBtnLast and onClickBtnNext rely on that
     * position, and the query uses the range strings, so getStartEndDate must run first.
     */
    private void loadChart(ActionMode mode) {
        if(mode == ActionMode.WEEK_MODE){
            resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
            resultCalendar.add(Calendar.DAY_OF_YEAR, 8);
        }
        setBioFitSummaryChart();
    }

    private void setBioFitSummaryChart() {
        // Position order shared by the titles, calorie sums, counts, shares and colors. No case
        // below adds to position 3, so its share stays zero and its empty color string is never
        // parsed.
        final int[] bodyPartsTitle = {
                R.string.pectoral,  //胸大0
                R.string.back_m,   //背大1
                R.string.deltoid,   //肩2
                R.string.a_day,  //3
                R.string.biceps,   //手前4
                R.string.triceps,  //手後5
                R.string.quadriceps,  //腿前6
                R.string.hamstrings,   //腿後7
                R.string.inner_thigh_m,   //腿內8
                R.string.lateral_thigh_m,  //腿外9
                R.string.biceps_femoris,  //屁股10
                R.string.abs,   //肚子11
                R.string.erector_spinae   //腰12
        };
        float[] bodyPartCalories = {
                0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F
        };
        float[]bodyPartCounts = {
                0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F
        };
        float[] bodyPartShares = {
                0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F
        };
        String[]colors = {"#CB20EF", "#009BDD", "#FF0068", "", "#2E2EEF", "#981107", "#0AC985", "#0B9FB3", "#F9FD50", "#FF6700", "#096843", "#55CBFF", "#CB0D90"};

        // With percent values on, each entry is drawn as a share of the total, and
        // PercentFormatter adds the percent sign.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setExtraOffsets(20, 20, 20, 0);

        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationEnabled(true);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setWordWrapEnabled(true);
        l.setTextSize(14.0f);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Fetches records between the two range strings; each record's sport type decides which
        // body parts share its calories.
        List<SportRecord> records = dbHelper.getBiofitCalorie_Week(strStartDate, strEndDate);

        // With no records the chart is hidden. The code below still runs and gives index 0 the
        // whole share, because with every share at zero no value beats the starting maximum of 0.
        if(records.size() == 0) {
            noDataTv.setVisibility(View.VISIBLE);
            pieChart.setVisibility(View.GONE);
        } else {
            noDataTv.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
        }

        float totalCalorie = 0;
        for(int i=0; i<records.size(); i++){
            String sptType = records.get(i).getSportType();
            float calorie = records.get(i).getCalorie();
            totalCalorie += calorie;
            // A record's calories are split evenly among the parts its type trains, and each of
            // those parts' counts rises by one. A "2123" record with 100 calories adds 25 to
            // positions 0, 5, 6 and 10. Types without a case still add to totalCalorie, which
            // lowers every listed share.
            switch (sptType) {
                //胸大、背大
                case "2115":
                case "2117":
                    bodyPartCalories[0] = bodyPartCalories[0] + calorie / 2;
                    bodyPartCalories[1] = bodyPartCalories[1] + calorie / 2;
                    bodyPartCounts[0]++;
                    bodyPartCounts[1]++;
                    break;
                //肩、背大
                case "2116":
                    bodyPartCalories[2] = bodyPartCalories[2] + calorie / 2;
                    bodyPartCalories[1] = bodyPartCalories[1] + calorie / 2;
                    bodyPartCounts[2]++;
                    bodyPartCounts[1]++;
                    break;
                //手前、手後
                case "2118":
                    bodyPartCalories[4] = bodyPartCalories[4] + calorie / 2;
                    bodyPartCalories[5] = bodyPartCalories[5] + calorie / 2;
                    bodyPartCounts[4]++;
                    bodyPartCounts[5]++;
                    break;
                //腿前、腿後
                case "2119":
                    bodyPartCalories[6] = bodyPartCalories[6] + calorie / 2;
                    bodyPartCalories[7] = bodyPartCalories[7] + calorie / 2;
                    bodyPartCounts[6]++;
                    bodyPartCounts[7]++;
                    break;
                //腿內、腿外
                case "2120":
                    bodyPartCalories[8] = bodyPartCalories[8] + calorie / 2;
                    bodyPartCalories[9] = bodyPartCalories[9] + calorie / 2;
                    bodyPartCounts[8]++;
                    bodyPartCounts[9]++;
                    break;
                //腿前、屁股
                case "2121":
                case "2140":
                    bodyPartCalories[6] = bodyPartCalories[6] + calorie / 2;
                    bodyPartCalories[10] = bodyPartCalories[10] + calorie / 2;
                    bodyPartCounts[6]++;
                    bodyPartCounts[10]++;
                    break;
                //肚子、腰
                case "2122":
                    bodyPartCalories[11] = bodyPartCalories[11] + calorie / 2;
                    bodyPartCalories[12] = bodyPartCalories[12] + calorie / 2;
                    bodyPartCounts[11]++;
                    bodyPartCounts[12]++;
                    break;
                //胸大、手後、腿前、屁股
                case "2123":
                    bodyPartCalories[0] = bodyPartCalories[0] + calorie / 4;
                    bodyPartCalories[5] = bodyPartCalories[5] + calorie / 4;
                    bodyPartCalories[6] = bodyPartCalories[6] + calorie / 4;
                    bodyPartCalories[10] = bodyPartCalories[10] + calorie / 4;
                    bodyPartCounts[0]++;
                    bodyPartCounts[5]++;
                    bodyPartCounts[6]++;
                    bodyPartCounts[10]++;
                    break;
                //胸大
                case "2134":
                case "2135":
                    bodyPartCalories[0] = bodyPartCalories[0] + calorie;
                    bodyPartCounts[0]++;
                    break;
                //肩
                case "2136":
                    bodyPartCalories[2] = bodyPartCalories[2] + calorie;
                    bodyPartCounts[2]++;
                    break;
                //手前
                case "2137":
                    bodyPartCalories[4] = bodyPartCalories[4] + calorie;
                    bodyPartCounts[4]++;
                    break;
                //腿前
                case "2138":
                    bodyPartCalories[6] = bodyPartCalories[6] + calorie;
                    bodyPartCounts[6]++;
                    break;
                //腿內
                case "2139":
                    bodyPartCalories[8] = bodyPartCalories[8] + calorie;
                    bodyPartCounts[8]++;
                    break;
                //肚子
                case "2141":
                    bodyPartCalories[11] = bodyPartCalories[11] + calorie;
                    bodyPartCounts[11]++;
                    break;
            }
        }
        DecimalFormat df = new DecimalFormat("#.###");
        ArrayList<Integer> entrycolors = new ArrayList<>();
        // When the records carry no calories, shares come from how often each part was trained.
        // Two "2115" records and one "2137" give counts 2, 2 and 1 at positions 0, 1 and 4, so
        // shares 0.4, 0.4 and 0.2.
        if(totalCalorie == 0) {
            float totalCount = 0;
            for (int i = 0; i < bodyPartCounts.length; i++) {
                totalCount += bodyPartCounts[i];
            }

            float sumshare = 0;
            for (int i = 0; i < bodyPartCounts.length; i++) {
                if(bodyPartCounts[i] != 0) {
                    // Shares are rounded to three decimals through DecimalFormat and parsed back,
                    // so their sum can miss 1 by a little.
                    bodyPartShares[i] = Float.parseFloat(df.format(bodyPartCounts[i] / totalCount));
                    sumshare += bodyPartShares[i];
                }
            }
            // The rounding error moves onto the largest share, the first one on ties, so the
            // slices add up to exactly 1. Three equal shares of 0.333 sum to 0.999, and the first
            // becomes 0.334.
            if (sumshare > 1) {
                int index = 0;
                float max = 0;
                for (int i = 0; i < bodyPartShares.length; i++) {
                    if(bodyPartShares[i] > max){
                        max = bodyPartShares[i];
                        index = i;
                    }
                }
                bodyPartShares[index] = bodyPartShares[index] - (sumshare - 1);
            } else if(sumshare < 1){
                int index = 0;
                float max = 0;
                for (int i = 0; i < bodyPartShares.length; i++) {
                    if(bodyPartShares[i] > max){
                        max = bodyPartShares[i];
                        index = i;
                    }
                }
                bodyPartShares[index] = bodyPartShares[index] + (1-sumshare);
            }

            // Only nonzero shares become entries, and the color list grows in the same order, so
            // each slice keeps its body part's color.
            for(int i = 0; i < bodyPartShares.length; i++) {
                if(bodyPartShares[i] != 0) {
                    entries.add(new PieEntry(bodyPartShares[i], getResources().getString(bodyPartsTitle[i])));
                    entrycolors.add(Color.parseColor(colors[i]));
                }
            }
        } else {
            // Calorie-based shares. With 100 total calories, 50 on "2134" and 50 on a type with no
            // case, position 0 gets 0.5 and then takes the missing 0.5 as well, filling the chart
            // alone.
            float sumshare = 0;
            for (int i = 0; i < bodyPartCalories.length; i++) {
                if(bodyPartCalories[i] != 0) {
                    bodyPartShares[i] = Float.parseFloat(df.format(bodyPartCalories[i] / totalCalorie));
                    sumshare += bodyPartShares[i];
                }
            }

            if (sumshare > 1) {
                int index = 0;
                float max = 0;
                for (int i = 0; i < bodyPartShares.length; i++) {
                    if(bodyPartShares[i] > max){
                        max = bodyPartShares[i];
                        index = i;
                    }
                }
                bodyPartShares[index] = bodyPartShares[index] - (sumshare - 1);
            } else if(sumshare < 1){
                int index = 0;
                float max = 0;
                for (int i = 0; i < bodyPartShares.length; i++) {
                    if(bodyPartShares[i] > max){
                        max = bodyPartShares[i];
                        index = i;
                    }
                }
                bodyPartShares[index] = bodyPartShares[index] + (1-sumshare);
            }

            for(int i = 0; i < bodyPartShares.length; i++) {
                if(bodyPartShares[i] != 0) {
                    entries.add(new PieEntry(bodyPartShares[i], getResources().getString(bodyPartsTitle[i])));
                    entrycolors.add(Color.parseColor(colors[i]));
                }
            }
        }

        // Values are drawn outside the slices on leader lines; the color list built above is
        // applied to the entries in order.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setValueLinePart1OffsetPercentage(90);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setValueLinePart1Length(0.55f);
        dataSet.setValueLinePart2Length(0.50f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setColors(entrycolors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);

        pieChart.setData(data);
        // Clears any slice highlighted while a previous range was shown.
        pieChart.highlightValues(null);
    }

    /**
     * Opens the calendar in the record flow and finishes this screen.
     */
    public void goToHistoryList(View v)
    {
        Intent i = new Intent();
        i.setClass(this, SportCalendar.class);
        i.putExtra("NewOrEdit", true);//運動紀錄流程
        startActivity(i);
        finish();
    }

    /**
     * Requests storage permission first; because shot_or_share is false, onRequestResult then
     * calls goShare.
     */
    public void goToShare(View v) {
        shot_or_share = false;
        startRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Captures the whole window from the decor view's drawing cache and copies it so the cache can
     * be switched off again. It saves the copy as SportResult.png on external storage, or on
     * internal storage when that returns null, then shares it with a text and link.
     */
    private void goShare() {
        View v1 = getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        String fileName = "SportResult.png";
        File file = CommonFunction.saveBmpToExternal(bmp, fileName);
        if(file==null)
            file = CommonFunction.saveBmpToInternal(this, bmp, fileName);

        Uri imageUri;
        // Below API 23 a file URI is used; from 23 on a content URI is built through the
        // FileProvider authority.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", file);
        }
        CommonFunction.shareCheckResult(this, getString(R.string.from) + getString(com.wang.avi.R.string.app_name) +
                getString(R.string.str_share_sport_from) + "\n\n", getString(R.string.str_share_link), imageUri);
    }

    /**
     * Save entry point. The record needs a chosen item, meaning the label differs from the
     * placeholder, and a positive amount: steps for item 419, minutes for every other item, with
     * the other amount ignored. For example, 0 h 0 min with a non-step item shows data_incomplete.
     */
    public void onClickTitleBarButton(View v)
    {
        int totalMins = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
        String tmpItemName = sportItemText.getText().toString();

        String strSteps = sportStepText.getText().toString();
        int steps = 0;
        // An empty step field means zero steps.
        if (!"".equals(strSteps)) {
            steps = Integer.parseInt(strSteps);
        }
        if (selected_sport_item_code.equals("419")) {
            totalMins = 0;
        } else {
            steps = 0;
        }

        if((totalMins > 0 || steps > 0)&& !tmpItemName.equals(getResources().getString(R.string.strSelect)))
        {
            // Offers three save choices: save and upload now, save for a later upload, or save and
            // also copy the photos to the phone album. deletePic stores which of the latter kinds
            // was picked.
            View outerView = LayoutInflater.from(this).inflate(R.layout.sport_savemodedialog, null);
            AlertDialog.Builder Builder = new AlertDialog.Builder(this);
            Builder.setCancelable(false).setNegativeButton(R.string.strCancel, null);
            AlertDialog alert = Builder.create();
            TextView tvTitle = (TextView) outerView.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.choose_save_mode);
            alert.setView(outerView);
            alert.show();
            Button saveAndUploadBtn = (Button)outerView.findViewById(R.id.btnSaveAndUpload);
            Button saveAndUploadLaterBtn = (Button)outerView.findViewById(R.id.btnSaveAndUploadLater);
            Button saveToPhoneBtn = (Button)outerView.findViewById(R.id.btnSaveToPhoneAlbum);

            saveAndUploadBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View clicked) {
                    deletePic = true;
                    combineAndUploadSportRecordData(true);
                    alert.dismiss();
                }
            });

            saveAndUploadLaterBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View clicked) {
                    deletePic = true;
                    combineAndUploadSportRecordData(false);
                    alert.dismiss();
                }
            });

            saveToPhoneBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View clicked) {
                    deletePic = false;
                    combineAndUploadSportRecordData(false);
                    alert.dismiss();
                }
            });
        }
        else
            showMessageDialog(getResources().getString(R.string.data_incomplete));
    }

    /**
     * 組合運動紀錄資料並儲存,有網路且選擇上傳時再上傳.
     * @param upload : 是否上傳
     */
    private void combineAndUploadSportRecordData(boolean upload)
    {
        try
        {
            GetDateTimeUtil GDTU = new GetDateTimeUtil();
            // The picker shows time only to the minute, so the current seconds are appended to
            // form the stored timestamp.
            String recordTime = dateTimeText.getText().toString() + ":" + GDTU.getSecond();
            // Backslashes and double quotes are removed from the remark before it is stored.
            String remark =  (textRemark.getText().toString()).replace("\\","").replace("\"","");

            int totalMins = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
            String sportItem = sportItemText.getText().toString();
            String itemCode = selected_sport_item_code;
            // subCode holds the item name; the step branch below needs both the code 419 and a
            // name equal to the stepmeter string.
            String subCode = selected_sport_item_name;
            String strSteps = sportStepText.getText().toString();
            int steps = 0;
            if (!"".equals(strSteps)) {
                steps = Integer.parseInt(strSteps);
            }

            // Pads the list to nine slots with nulls so each picture slot of SportRecord gets a
            // value: three photos fill slots 1 to 3 and leave slots 4 to 9 null.
            List<byte[]> photos = new ArrayList<>();
            for(int i=0; i<9; i++){
                if(i<listBtImages.size()){
                    photos.add(listBtImages.get(i));
                }
                else
                    photos.add(null);
            }

            // A new record is built with update flag arguments of 0 and the auto-measure flag "N";
            // a step record stores 0 minutes and a timed record 0 steps.
            if(NewOrEdit)
            {
                if( (totalMins > 0 || steps > 0) && !sportItem.equals(getResources().getString(R.string.strSelect)))
                {
                    int userId = userinfo.getUserId();
                    SportRecord data;
                    if (itemCode.equalsIgnoreCase("419") && subCode.equalsIgnoreCase(getResources().getString(R.string.stepmeter))) {
                        data = new SportRecord(userId, itemCode, subCode, remark, calorie, 0, recordTime, null, steps, "N",
                                photos.get(0), photos.get(1), photos.get(2), photos.get(3), photos.get(4), photos.get(5), photos.get(6), photos.get(7), photos.get(8), 0, 0);
                    } else {
                        data = new SportRecord(userId, itemCode, subCode, remark, calorie, totalMins, recordTime, null, 0, "N",
                                photos.get(0), photos.get(1), photos.get(2), photos.get(3), photos.get(4), photos.get(5), photos.get(6), photos.get(7), photos.get(8), 0, 0);
                    }

                    // Without a connection, an upload choice falls back to a local save, after
                    // which Back() restarts the screen.
                    if(!commonfun.haveInternet(this,false) || !upload)
                    {
                        saveSportRecord(data);
                        if (!deletePic)
                            saveSportPictures(data);
                        Back();
                    }
                    else
                    {
                        // The upload starts only after the local insert succeeded; the broadcast
                        // receivers then end the screen.
                        if(saveSportRecord(data))
                            uploadService(null);
                    }
                }
                else
                    Toast.makeText(this, R.string.data_incomplete, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Edit mode checks only the amounts here; the item label was checked by
                // onClickTitleBarButton before the dialog opened.
                if(totalMins > 0 || steps > 0)
                {

                    SelectedSpt.setRecordTime(recordTime);
                    SelectedSpt.setSportType(itemCode);
                    SelectedSpt.setSportTypeName(subCode);
                    SelectedSpt.setCalorie(calorie);

                    if (itemCode.equalsIgnoreCase("419") && subCode.equalsIgnoreCase(getResources().getString(R.string.stepmeter))) {
                        SelectedSpt.setRunMinutes(0);
                        SelectedSpt.setdistance(null);
                        SelectedSpt.setfootsteps(steps);
                    } else {
                        SelectedSpt.setRunMinutes(totalMins);
                        SelectedSpt.setdistance(null);
                        SelectedSpt.setfootsteps(0);
                    }

                    SelectedSpt.setautomeasure("N");
                    SelectedSpt.setBtImg1(photos.get(0));
                    SelectedSpt.setBtImg2(photos.get(1));
                    SelectedSpt.setBtImg3(photos.get(2));
                    SelectedSpt.setBtImg4(photos.get(3));
                    SelectedSpt.setBtImg5(photos.get(4));
                    SelectedSpt.setBtImg6(photos.get(5));
                    SelectedSpt.setBtImg7(photos.get(6));
                    SelectedSpt.setBtImg8(photos.get(7));
                    SelectedSpt.setBtImg9(photos.get(8));
                    SelectedSpt.setTextRemark(remark);

                    if(!commonfun.haveInternet(this,false) || !upload)
                    {
                        SelectedSpt.setUpdateFlag(1);//修改的那筆資料 update_flag 設為 1，稍後再上傳或者離線狀態直接儲存
                        updateSportRecord(SelectedSpt);
                        if (!deletePic)
                            saveSportPictures(SelectedSpt);
                        Back();
                    }
                    else
                    {
                        // The database row is updated with the photos first. The in-memory copy
                        // then drops them, so the record passed to uploadService carries no
                        // picture bytes.
                        if(updateSportRecord(SelectedSpt)) {

                            //清除圖片資料後再上傳
                            SelectedSpt.setBtImg1(null);
                            SelectedSpt.setBtImg2(null);
                            SelectedSpt.setBtImg3(null);
                            SelectedSpt.setBtImg4(null);
                            SelectedSpt.setBtImg5(null);
                            SelectedSpt.setBtImg6(null);
                            SelectedSpt.setBtImg7(null);
                            SelectedSpt.setBtImg8(null);
                            SelectedSpt.setBtImg9(null);

                            uploadService(SelectedSpt);
                        }
                    }
                }
                else
                    Toast.makeText(this, R.string.data_incomplete, Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            showMessageDialog(e.toString());
        }
    }

    /**
     * Returns false and shows the exception message as a toast if the insert throws; callers use
     * the result to decide whether to upload.
     */
    private boolean saveSportRecord(SportRecord data)
    {
        try
        {
            dbHelper.addSportRecord(data);
        }
        catch(Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 修改運動資料
     * @param data : 運動資料
     * @return : 是否更新成功
     */
    private boolean updateSportRecord(SportRecord data)
    {
        try
        {
            dbHelper.updateSportRecord(data);
        }
        catch(Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Writes each non-null picture slot to the gallery through saveImage, in slot order.
     */
    private void saveSportPictures(SportRecord data)
    {
        if(data.getBtImg1() != null)
        {
            saveImage(data.getBtImg1());
        }
        if(data.getBtImg2() != null)
        {
            saveImage(data.getBtImg2());
        }
        if(data.getBtImg3() != null)
        {
            saveImage(data.getBtImg3());
        }
        if(data.getBtImg4() != null)
        {
            saveImage(data.getBtImg4());
        }
        if(data.getBtImg5() != null)
        {
            saveImage(data.getBtImg5());
        }
        if(data.getBtImg6() != null)
        {
            saveImage(data.getBtImg6());
        }
        if(data.getBtImg7() != null)
        {
            saveImage(data.getBtImg7());
        }
        if(data.getBtImg8() != null)
        {
            saveImage(data.getBtImg8());
        }
        if(data.getBtImg9() != null)
        {
            saveImage(data.getBtImg9());
        }
    }

    /**
     * Decodes the bytes and writes a full-quality JPEG, named by the current milliseconds, into
     * DCIM/100MEDIA when that folder exists. Otherwise it inserts the bitmap through MediaStore.
     */
    private void saveImage(byte[] btImage)
    {
        Bitmap bmp = BitmapFactory.decodeByteArray(btImage, 0, btImage.length);
        File folder = new File(Environment.getExternalStorageDirectory() + "/DCIM/100MEDIA");
        if(folder.exists())
        {
            try
            {
                File f = new File(folder.getPath(), System.currentTimeMillis() + ".jpg");
                FileOutputStream fOut = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            MediaStore.Images.Media.insertImage(getContentResolver(), bmp, null, null);
        }
    }

    /**
     * Starts the upload service with the records returned by getData and shows a progress dialog
     * that cannot be cancelled; onUploadSportRecordService closes it when the result arrives.
     */
    private void uploadService(SportRecord data){
        Intent intentService = new Intent();
        intentService.setClass(this, ClassNameInfo.SportRecordUploadServiceClass);
        intentService.putExtra("FromActivity", ClassNameInfo.NewOrEditSportRecordClass.toString());
        intentService.putExtra("SptDatas", getData(data));
        startService(intentService);
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.upload_cloud), getResources().getString(R.string.processing), true, false);
    }

    /**
     * Pending records of the current user, queried with data and the flag "N"; a new record passes
     * null.
     */
    private SportRecord[] getData(SportRecord data)
    {
        return dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId(), data, "N");
    }

    /**
     * Queries pending records with flag "Y". With none left it returns with the success message;
     * otherwise it starts SportRecordJsonUploadService with the first record's sport type and
     * auto-measure flag, and onUploadJsonSportRecordService handles the outcome.
     */
    private void uploadJsonSportRecordService() {
        SportRecord[] datas = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId(), null, "Y");
        if(datas.length == 0)
        {
            Back(getResources().getString(R.string.exerciseRecord_upload));
            return;
        }
        String mSportType = datas[0].getSportType();
        String mAutoMeasure = datas[0].getautomeasure();
        Intent jsonServices = new Intent();
        jsonServices.setClass(this, SportRecordJsonUploadService.class);
        jsonServices.putExtra("SportType", mSportType);
        jsonServices.putExtra("AutoMeasure", mAutoMeasure);
        startService(jsonServices);
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
    }

    /**
     * Each action gets its own filter with the default category, registered as not exported so the
     * receivers get broadcasts from this app only.
     */
    private void registerFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SportRecordJsonUploadService.ServerName);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUploadJsonSportRecordService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(UploadSportRecordService);
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUploadSportRecordService, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(ImageDeleteNotification);
        filter3.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onImageDeleteNotification, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(GetSportItemService);
        filter4.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onGetSportItemService, filter4, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    /**
     * Each receiver is removed in its own try, so one that fails to unregister does not stop the
     * others from being removed.
     */
    private void unregisterFilter()
    {
        try{
            unregisterReceiver(onUploadJsonSportRecordService);
        }catch(Exception e){e.printStackTrace();}
        try{
            unregisterReceiver(onUploadSportRecordService);
        }catch(Exception e){e.printStackTrace();}
        try{
            unregisterReceiver(onImageDeleteNotification);
        }catch(Exception e){e.printStackTrace();}

        try{
            unregisterReceiver(onGetSportItemService);
        }catch(Exception e){e.printStackTrace();}
    }

    /* ----------------------------------*/
    /* ----- For Wheel Selector -------- */
    /* ----------------------------------*/

    public void onExerciseDateClick(View v) {
        showDateTimeDialogWithWheel();
    }
    /**
     * Opens the picker at the shown date-time and writes its result back only on submit; cancel
     * leaves the label unchanged.
     */
    private void showDateTimeDialogWithWheel(){
        final DateTimePicker dt = new DateTimePicker(this, 365, 5);
        dt.setDateTime(dateTimeText.getText().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.strExerciseDate);
        builder.setView(dt);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String strTime = dt.getDateTime();
                dateTimeText.setText(strTime);

            }

        });
        builder.setNegativeButton(R.string.strCancel, null);
        builder.show();
    }

    public void onSportItemClick(View view) {
        showSportWithWheel();
    }
    /**
     * The wheel starts at the remembered class and item positions. On submit the code and name
     * come from the arrays at the chosen positions, so codes and names must stay aligned.
     */
    private void showSportWithWheel(){
        final ItemPicker dt = new ItemPicker(this, arrSportTypeName, arrSportItemName);
        dt.setItem(select_spType, select_spItem);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.strSportItem);
        builder.setView(dt);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                select_spType = dt.getClassIdx();
                select_spItem = dt.getItemIdx();

                NewOrEditSportRecord.selected_sport_item_code = arrSportItemCode[select_spType][select_spItem];
                selected_sport_item_name = arrSportItemName[select_spType][select_spItem];

                RelativeLayout tmpRlsr = (RelativeLayout) view1.findViewById(R.id.rlSportHour);
                RelativeLayout stepContentRelLayout = (RelativeLayout) view1.findViewById(R.id.stepContentRelLayout1);
                // Choosing item 419 switches to the step field and shows 0 calories until steps
                // are typed.
                if (selected_sport_item_code.equals("419")) {
                    tmpRlsr.setVisibility(View.GONE);
                    stepContentRelLayout.setVisibility(View.VISIBLE);
                    updateCalorie(0);

                } else {
                    tmpRlsr.setVisibility(View.VISIBLE);
                    stepContentRelLayout.setVisibility(View.GONE);
                    // Clearing the step text fires the step watcher, which sets calorie to zero.
                    // When a duration is already chosen, calories are then recomputed from it with
                    // the new item's coefficient.
                    sportStepText.setText("");
                    updateCalorie(0);

                    int selectedTotalMins = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
                    if (selectedTotalMins != 0) {
                        float cofficeent = dbHelper.getCofficientByItemId(selected_sport_item_code);
                        calorie = commonfun.getCalorie(currentWeight, cofficeent, times);
                        updateCalorie(calorie);
                    }
                }
                NewOrEditSportRecord.this.sportItemText.setText(selected_sport_item_name);
            }
        });
        builder.setNegativeButton(R.string.strCancel, null);
        builder.show();
    }

    public void onExerciseTimeClick(View v) {
        showTimeDialogWithWheel();
    }
    /**
     * Starts at the stored hours and minutes. On submit both are saved back as strings and, once
     * an item is chosen, calories are recomputed from weight, coefficient and times.
     */
    private void showTimeDialogWithWheel(){
        final TimePicker dt = new TimePicker(this, 9, 10);
        dt.setTime(Integer.parseInt(times[0]), Integer.parseInt(times[1]));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.strExerciseTime));
        builder.setView(dt);

        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int hour = dt.getHour();
                int min = dt.getMin();
                times[0] = String.valueOf(hour);
                times[1] = String.valueOf(min);

                String str = hour + getResources().getString(R.string.hour) + "  "
                        + min + getResources().getString(R.string.minute);

                NewOrEditSportRecord.this.sportTimeText.setText(str);

                if(!NewOrEditSportRecord.this.sportItemText.getText().toString().equals(getResources().getString(R.string.strSelect)))
                {
                    float cofficeent = dbHelper.getCofficientByItemId(selected_sport_item_code);
                    calorie = commonfun.getCalorie(currentWeight, cofficeent, times);
                    updateCalorie(calorie);
                }
            }
        });

        builder.setNegativeButton(R.string.strCancel, null);
        builder.show();
    }

    /* ----------------------------------*/
    /* ------ For Gold Card --------*/
    /* ----------------------------------*/

    public void onAddSportPictureClick(View v){
        // Needs storage and camera permission; with shot_or_share true, the result leads to the
        // add-photo dialog.
        shot_or_share = true;
        startRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
    }

    /**
     * Only the value 334 leads on: it opens the add-photo dialog, or a limit message when nine
     * photos are already held, or goShare when shot_or_share is false. Any other value shows the
     * permission-needed toast.
     */
    @Override
    protected void onRequestResult(int multiplePermission) {
        if(multiplePermission == 334){
            if(shot_or_share){
                if(listBtImages.size()<9)
                    showAddSportPictureDialog();
                else
                    showMessageDialog(getResources().getString(R.string.photo_at_most9));
            }
            else
                goShare();
        } else {
            Toast.makeText(this, getResources().getString(R.string.feature_need_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the stages of adding a photo: camera shot or gallery pick first, then the crop, then
     * the cropped image becomes JPEG bytes in listBtImages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //用户还未选择任何照片
        if (resultCode == NONE)
            return;
        //若使用本機照相功能
        if (requestCode == PHOTOGRAPH) {
            //必要時修正照片方向後進行裁剪
            try {
                // EXIF orientation 6 marks an image that must be turned 90° clockwise. Only on
                // devices whose Build.BRAND equals the tested value is the file rotated and
                // rewritten before cropping.
                ExifInterface exif = new ExifInterface(mTempImagePath);
                String status = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                if ("6".equals(status) && "MOTO".equals(Build.BRAND)){//照片旋轉90度

                    Bitmap oribm = MediaStore.Images.Media.getBitmap(getContentResolver(), CurrentUri);
                    int bmpWidth = oribm.getWidth();
                    int bmpHeight = oribm.getHeight();

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    try {
                        Bitmap rotateBitmap = Bitmap.createBitmap(oribm, 0, 0, bmpWidth, bmpHeight, matrix, true);
                        File oldfile = new File(CurrentUri.getPath());
                        FileOutputStream outStream = new FileOutputStream(oldfile);
                        rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                // Cropping starts from CurrentUri, where the capture intent was told to write the
                // shot.
                startPhotoZoom(CurrentUri);
            }
            catch (Exception e){
                e.printStackTrace();
                Log.i("Golden-Debug", "onActivityResult, " + e.toString());
            }

        }
        //判断data是否为空
        if(data == null)
            return;
        //若使用相簿功能
        if (requestCode == PHOTO_ZOOM)
            startPhotoZoom(data.getData());

        // On the tested brand the crop returns a bitmap in the "data" extra; elsewhere the result
        // is read back from mCropImageUri. Either way the bitmap is stored as JPEG at quality 50,
        // and it is recycled only after its bytes are copied.
        if (requestCode == PHOTO_RESULT)
        {
            Bitmap bitmap = null;
            try
            {
                if("MOTO".equals(Build.BRAND)){
                    Bundle extras = data.getExtras();
                    if (extras != null)
                        bitmap = extras.getParcelable("data");
                }else
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mCropImageUri);

                if(bitmap != null)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//將照片轉換成byte array
                    byte[] byteArr = baos.toByteArray();
                    baos.close();
                    if(!listBtImages.contains(byteArr))
                        listBtImages.add(byteArr);

                    loadSportPicture();
                    bitmap.recycle();
                }

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            //將暫存檔刪除
            deleteFolder(Environment.getExternalStorageDirectory() + "/DCIM/Temp");
            // Both temporary folders are emptied after each crop result, whether decoding
            // succeeded or not; the folders themselves remain.
            deleteFolder(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers two ways to add a photo, camera or gallery. Both prepare a fresh crop target under
     * DCIM/CropTemp, named by the current milliseconds, before leaving.
     */
    private void showAddSportPictureDialog()
    {
        View outerView = LayoutInflater.from(this).inflate(R.layout.sport_addpicturedialog, null);

        AlertDialog.Builder Builder = new AlertDialog.Builder(this);
        Builder.setCancelable(false).setNegativeButton(R.string.strCancel, null);

        AlertDialog alert = Builder.create();
        alert.setView(outerView);
        alert.show();
        TextView tvHeaderMsg = (TextView) outerView.findViewById(R.id.tvHeaderMsg);
        tvHeaderMsg.setText(R.string.add_photo);
        Button snapshotBtn = (Button) outerView.findViewById(R.id.btnSnapshot);
        Button albumBtn = (Button) outerView.findViewById(R.id.btnAlbum);

        snapshotBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 照相
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Order matters: the temp path is created and turned into CurrentUri before the
                // capture intent receives CurrentUri as its output.
                mTempImagePath = getTempFileString();
                setsFilePath(mTempImagePath);

                //裁剪後照片的存放位置
                mCropImageUri = null;

                File folder = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
                if (!folder.exists())
                    folder.mkdir();

                File CropFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp", System.currentTimeMillis() + ".jpg");
                mCropImageUri = Uri.fromFile(CropFile);

                // 指定存放拍攝照片的位置
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);

                // Refreshes GalleryList with the names of the images on external storage before
                // the camera opens.
                FillPhotoList();

                startActivityForResult(intentFromCapture, PHOTOGRAPH);
                alert.dismiss();
            }
        });

        albumBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 從相簿選取

                //裁剪後照片的存放位置
                mCropImageUri = null;
                File folder = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
                if (!folder.exists())
                    folder.mkdir();

                File CropFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp", System.currentTimeMillis() + ".jpg");
                mCropImageUri = Uri.fromFile(CropFile);

                Intent fromAlbumIntent = new Intent();
                fromAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);

                fromAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fromAlbumIntent.setType(IMAGE_UNSPECIFIED);
                // The gallery result returns as PHOTO_ZOOM and is handed on to the crop step.
                startActivityForResult(fromAlbumIntent, PHOTO_ZOOM);
                alert.dismiss();
            }
        });
    }

    /**
     * Creates DCIM/Temp if needed and returns a millisecond-named .jpg path inside it; the file
     * itself is not created here.
     */
    private String getTempFileString()
    {
        String folderPath = Environment.getExternalStorageDirectory() + "/DCIM/Temp";
        File folder = new File(folderPath);
        if (!folder.exists())
        {
            folder.mkdir();
        }
        final File file = new File(folder, System.currentTimeMillis() + ".jpg");
        return file.getPath();
    }
    /**
     * An empty path clears the file and URI. Otherwise a file URI is used below API 23 and a
     * FileProvider content URI from 23 on.
     */
    private void setsFilePath(String sFilePath){
        NewOrEditSportRecord.sFilePath = sFilePath;
        CurrentFile = null;
        CurrentUri = null;
        if(!sFilePath.equalsIgnoreCase(""))
        {
            CurrentFile = new File(NewOrEditSportRecord.sFilePath);
            if (android.os.Build.VERSION.SDK_INT < 23) {
                CurrentUri = Uri.fromFile(CurrentFile);
            } else {
                CurrentUri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", CurrentFile);
            }
        }
    }
    /**
     * Reads only the DISPLAY_NAME column of external images; a null cursor leaves the list empty,
     * and managedQuery ties the cursor to this activity's lifecycle.
     */
    private void FillPhotoList() {
        GalleryList.clear();
        String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
        @SuppressWarnings("deprecation")
        Cursor cursor = MediaStore.Images.Media.EXTERNAL_CONTENT_URI == null  ? null : managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null)
            return;
        if (cursor.moveToFirst())
        {
            do
            {
                String filename = cursor.getString(0);
                GalleryList.add(filename);
            }
            while (cursor.moveToNext());
        }
    }

    /** * 造访手机的裁剪程序 */
    private void startPhotoZoom(Uri uri) {
        // Asks the system crop action for a square 500 × 500 image and grants it read access to
        // the source URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);//長寬為1:1
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 500);//500*500
        intent.putExtra("outputY", 500);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);

        // On the tested brand the crop returns the bitmap inline; elsewhere it writes to
        // mCropImageUri, which onActivityResult reads back.
        if("MOTO".equals(Build.BRAND)){
            intent.putExtra("return-data", true);
        }else{
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImageUri);
        }
        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * Deletes the direct entries of a directory and keeps the directory itself. A missing path or
     * a plain file does nothing, and File.delete does not remove subfolders that still hold files.
     */
    private void deleteFolder(String path)
    {
        File folder = new File(path);

        if (folder.isDirectory()){
            String[] childs = folder.list();
            if (childs != null){
                for (String str : childs){
                    new File(folder, str).delete();
                }
            }
        }
    }


    /**
     * One-time update of item 419 with the value shown. The SportSet flag is stored only when the
     * update changes at least one row, so it is retried on each start until it does.
     */
    private void fix419(){
        SharedPreferences pref =  getSharedPreferences("SportSet", MODE_PRIVATE);
        boolean isFix419 = pref.getBoolean("isFix419", false);

        if(!isFix419) {
            int result = dbHelper.updateSportItem("419", (float)0.0000026);
            if(result > 0){
                pref.edit().putBoolean("isFix419", true).apply();
            }
        }
    }

    /**
     * Parses the text; a non-numeric value throws NumberFormatException, which onCreate's catch
     * turns into an error log.
     */
    public void setUserCurrentWeight(String weight)
    {
        NewOrEditSportRecord.currentWeight = Float.parseFloat(weight);
    }
    public void setUserCurrentHeight(String height)
    {
        NewOrEditSportRecord.currentHeight = Float.parseFloat(height);
    }

    /* ----------------------------------*/
    /* --------- For Grid View --------- */
    /* ----------------------------------*/

    public void loadSportPicture()
    {
        // Rebuilds the grid adapter from the whole list each time and updates the photo count
        // label; the adapter receives the screen width less 20 pixels.
        try
        {
            String strPictureNum = String.valueOf(listBtImages.size());
            String str = getResources().getString(R.string.recent) + strPictureNum + getResources().getString(R.string.how_many_pics);
            sportPictureNumText.setText(str);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int walginPixels = metrics.widthPixels;
            walginPixels = walginPixels - 20;

            mGridMain.setAdapter(new SportImageAdapter(this, listBtImages, walginPixels));
        }
        catch(Exception e)
        {
            showMessageDialog(e.toString());
        }
    }

    /**
     * 提示dialog
     * @param message : 提示内容
     */
    private void showMessageDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View outerView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = (TextView) outerView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        builder.setView(outerView);
        builder.setPositiveButton(R.string.submit, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the class arrays and, for each class, its item codes and names. Each class id is
     * queried twice, once for codes and once for names, and the rows line up only if both queries
     * return items in the same order.
     */
    private void setSportDataForWheel(SportClass[] data)
    {
        int length = data.length;
        arrSportTypeCode = new String[length];
        arrSportTypeName = new String[length];
        arrSportItemCode = new String[length][];
        arrSportItemName = new String[length][];

        for(int i = 0; i < length; i++)
        {
            String clsCode = String.valueOf(data[i].getClassId());
            arrSportTypeCode[i] = clsCode;
            arrSportTypeName[i] = getRealClassName(NewOrEditSportRecord.this, data[i].getClassId());
            arrSportItemCode[i] = getSportItemCode(clsCode);
            arrSportItemName[i] = getSportItemName(clsCode);
        }
    }

    /**
     * Linear search in sportClassID; an unknown id falls back to the first class name.
     */
    public static String getRealClassName(Context c, String classId)
    {
        int index = 0;
        for(int i = 0; i < sportClassID.length; i++)
        {
            if(!classId.equals(sportClassID[i]))
                continue;
            index = i;
            break;
        }
        return c.getResources().getString(sportClassNameR[index]);
    }

    /**
     * A null query result yields an empty array, so that class gets an empty wheel row.
     */
    private String[] getSportItemCode(String classId)
    {
        SportItem[] data = dbHelper.getSportItemByClassId(classId);
        int length = (data != null) ? data.length : 0;
        String[] codes = new String[length];
        for(int i = 0; i < length; i++)
            codes[i] = String.valueOf(data[i].getItemId());
        return codes;
    }

    private String[] getSportItemName(String classId)
    {
        SportItem[] data = dbHelper.getSportItemByClassId(classId);
        int length = ((data != null) ? data.length : 0);
        String[] names = new String[length];
        for(int i = 0; i < length; i++)
            names[i] = getRealItemName(this, data[i].getItemId());
        return names;
    }

    /**
     * An id not found in sportItemID falls back to position 51 of sportItemNameR.
     */
    public static String getRealItemName(Context c, String itemID)
    {
        int index = 51;
        for(int i = 0; i < sportItemID.length; i++)
        {
            if(itemID.equals(sportItemID[i]))
            {
                index = i;
                break;
            }
        }
        return c.getResources().getString(sportItemNameR[index]);
    }

    /**
     * Formats with no fraction digits in the default locale, rounding half-even: 152.5 shows as
     * 152 and 153.5 as 154, followed by the unit string.
     */
    private void updateCalorie(float calorie)
    {
        NumberFormat nft = NumberFormat.getInstance();
        nft.setMaximumFractionDigits(0);
        String str = nft.format(calorie) + getResources().getString(R.string.calorie_unit);
        consumeCalories.setText(str);
    }

    /**
     * Tab navigation replaces this screen: each target is started and this activity finishes.
     */
    @Override
    public void goToTabMe(View v)
    {
        Intent i = new Intent();
        i.setClass(this, me_main.class);
        startActivity(i);
        finish();
    }

    @Override
    public void goToTabSport(View v)
    {

    }

    /**
     * The measure and meal tabs open their screens in new-record mode through the NewOrEdit extra.
     */
    @Override
    public void goToTabMeasure(View v)
    {
        Bundle NewOrEditMode = new Bundle();//給運動紀錄正常流程
        NewOrEditMode.putBoolean("NewOrEdit", true);

        Intent i = new Intent();
        i.putExtras(NewOrEditMode);
        i.setClass(this, ClassNameInfo.wgt_addClass);
        startActivity(i);
        finish();
    }

    protected void setTabPhoto()
    {
    }


    @Override
    public void goToTabMeal(View v)
    {
        Bundle NewOrEditMode = new Bundle();//給飲食紀錄正常流程
        NewOrEditMode.putBoolean("NewOrEdit", true);

        Intent i = new Intent();
        i.putExtras(NewOrEditMode);
        i.setClass(this, ClassNameInfo.NewOrEditMealRecordClass);
        startActivity(i);
        finish();
    }

    @Override
    public void goToTabMenu(View v)
    {
        Intent i = new Intent();
        i.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(i);
        finish();
    }
    /**
     * Back leaves for the main page when creating a record, or for SportCalendar in edit mode.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        if(NewOrEdit)
            intent.setClass(this, ClassNameInfo.MyMainPageClass);
        else
        {
            intent.setClass(this, SportCalendar.class);
            intent.putExtra("NewOrEdit", false);
        }
        startActivity(intent);
        finish();
    }

    /**
     * After saving, this restarts the screen as a blank new record, or returns to SportCalendar
     * after an edit; the current instance finishes either way.
     */
    public void Back()
    {
        Intent intent = new Intent();
        if(NewOrEdit) {
            intent.setClass(this, ClassNameInfo.NewOrEditSportRecordClass);
            intent.putExtra("NewOrEdit", true);
        } else
        {
            intent.setClass(this, SportCalendar.class);
            intent.putExtra("NewOrEdit", false);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same targets as Back(); the message travels as upload_msg, and the new instance's
     * onCreate shows it.
     */
    public void Back(String msg)
    {
        Intent intent = new Intent();
        if(NewOrEdit) {
            intent.setClass(this, ClassNameInfo.NewOrEditSportRecordClass);
            intent.putExtra("NewOrEdit", true);
        } else
        {
            intent.setClass(this, SportCalendar.class);
            intent.putExtra("NewOrEdit", false);
        }
        intent.putExtra("upload_msg", msg);
        startActivity(intent);
        finish();
    }

    public void goToSportSet(View v)
    {

    }
}

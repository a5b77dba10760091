/*
 * Shows the signed-in user's meal records in a grid, grouped under date headers, and keeps the
 * local database in step with the server through a chain of background services. Each step starts
 * a service and then waits for a broadcast, which one of the registered receivers handles before
 * starting the next step. The path is: upload pending records, or else ask how many records are
 * waiting for download. If none are waiting, calories or the sync record are fetched, then the
 * meal version, then diet comments, and finally the grid is reloaded. The shared progress dialog
 * stays up across this chain and is closed on a failure or at the last step. Restarting through
 * Back(true) runs the checks again.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.DownLoadMealRecordService;
import com.zendarel.service.GetCalorieService;
import com.zendarel.service.GetCalorieSyncRecordService;
import com.zendarel.service.GetDietCommentService;
import com.zendarel.service.GetMealRecordCountService;
import com.zendarel.service.GetMealRecordVersionService;
import com.zendarel.service.NewMealRecordUploadService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.MyMealBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.CommentData;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

public class ViewMealRecord extends ActivityNoMenu {

	private static final String TAG = ViewMealRecord.class.getSimpleName();
	
    private GridView grid;    
    /**
     * Runs parallel to the adapter's item list. It holds -1 for a date header, and otherwise the
     * index of the record in the array that LoadGrid read. LoadGrid replaces it on each reload,
     * and the click listener reads it by grid position.
     */
    private List<Integer> CheckType = new ArrayList<Integer>();
            
    /**
     * Each constant is the broadcast action that one receiver is registered for in registerFilter.
     * The app-name prefix keeps the actions distinct per app.
     */
    public static final String UploadMealRecordService = SoHappyParameter.appName + "_UPLOAD_MEAL_RECORD_SERVICE";
    public static final String DownLoadMealRecordService = SoHappyParameter.appName + "_DOWN_LOAD_MEAL_RECORD_SERVICE";
    public static final String GetMealRecordCountService = SoHappyParameter.appName + "_GET_MEAL_RECORD_COUNT_SERVICE";
    public static final String GetCalorieService = SoHappyParameter.appName + "_GET_CALORIE_SERVICE";
    public static final String GetDietCommentService = SoHappyParameter.appName + "_GET_DIET_COMMENT_SERVICE";
    public static final String GetMealRecordVersionService = SoHappyParameter.appName + "_GET_MEALRECORD_VERSION_SERVICE";
    public static final String SyncCalorieRecordService = SoHappyParameter.appName + "_SYNC_CALORIERECORD_SERVICE";

    
    /**
     * Handles the result of the upload started by uploadMealRecordService. Every branch first
     * closes the progress dialog, then acts on the result code found in the trimmed "result"
     * extra.
     */
    private final BroadcastReceiver onUploadMealRecordService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            dismissProgressDialog();
            String sResult = intent.getExtras().getString("result").trim();
            
            // The checks use contains and run in this order, so the order decides the branch. For
            // example, any result holding a "2" reaches the logout branch before the "0" check is
            // made.
            if(sResult.contains("A5")) //今日已评论
            {
            	Back(getString(R.string.meal_add_havecomment));            	
            }
            else if(sResult.contains("2")) 
            {
            	// The user is logged out in the database before the dialog appears. The only way
            	// out is the button, which opens the login screen with the user name and finishes
            	// this activity.
            	dbHelper.logoutUser();
            	AlertDialog.Builder logoutDialog = new AlertDialog.Builder(ViewMealRecord.this);
            	LayoutInflater  inflater = LayoutInflater.from(ViewMealRecord.this);
    	        View dialogView = inflater.inflate(R.layout.center_text_dialog, null);    	        
    	        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
    	        tvMessage.setText(getString(R.string.cert_error));
    	        logoutDialog.setView(dialogView);
    	        logoutDialog.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {                    	
                    	Intent intent=new Intent();         	     
                        intent.putExtra("name",userinfo.getUserName());         
     	                intent.setClass(ViewMealRecord.this,login.class);
     	                startActivity(intent);
     	                ViewMealRecord.this.finish();	  
               }
            });           
            AlertDialog aDialog = logoutDialog.create();
            // The dialog can be closed neither by touching outside it nor with back, so the user
            // must press the button.
            aDialog.setCanceledOnTouchOutside(false);
            aDialog.setCancelable(false);
            aDialog.show();
            }
            else if (sResult.contains("0")) {	//0表示上传成功
                Back(true);
            }
            else if(sResult.contains("A3")) //数据已存在
            {
            	// The grid is reloaded before the message is shown, so the records already stored
            	// locally are visible behind the dialog.
            	LoadGrid();
            	
            	AlertDialog.Builder logoutDialog = new AlertDialog.Builder(ViewMealRecord.this);
            	LayoutInflater  inflater = LayoutInflater.from(ViewMealRecord.this);
    	        View dialogView = inflater.inflate(R.layout.center_text_dialog, null);    	        
    	        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
    	        tvMessage.setText(getString(R.string.data_exists_please_see_fooddata_again));
    	        logoutDialog.setView(dialogView);
    	        logoutDialog.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {	                    
	      				public void onClick(DialogInterface dialog,int which) {
	      					// Pressing OK goes on to the download check only when a network
	      					// connection is present. Without one, the dialog simply closes.
	      					if(commonfun.haveInternet(ViewMealRecord.this,false)) {
	    	                    checkNotDownLoadData();
	    	                }
     	               }
            });           
            AlertDialog aDialog = logoutDialog.create();
            aDialog.setCanceledOnTouchOutside(false);
            aDialog.setCancelable(false);
            aDialog.show();
            }
            else {                
                Back(getResources().getString(R.string.upload_meal_data_failed));
            }
        }
    };
    
    /**
     * On result "0" it reports that the download finished and reopens the screen through
     * Back(true), which runs the sync checks again. Any other result only shows a toast, and the
     * screen stays as it is.
     */
    private final BroadcastReceiver onDownLoadMealRecordService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	dismissProgressDialog();
        	String sResult = intent.getStringExtra("result");
            if(sResult.equals("0")){
                Toast.makeText(ViewMealRecord.this, R.string.finish_download, Toast.LENGTH_SHORT).show();                
                Back(true);
            }
            else{
                Toast.makeText(ViewMealRecord.this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            }
        }        
    };
    
    /**
     * Receives the count of server records that are not yet local. A result other than "0" ends
     * the chain here, because the dialog has already been closed.
     */
    private final BroadcastReceiver onGetMealRecordCountService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	dismissProgressDialog();
        	String sResult = intent.getStringExtra("result");
            if(sResult.equals("0")){
            	int iCount = intent.getIntExtra("count", 0);
            	double dCost = intent.getDoubleExtra("cost", 0);
            	
            	if(iCount > 0){
            		// Math.round gives a whole number of seconds, which is widened to double for
            		// showDownloadDialog. A cost of 2.6, for example, is shown as "3.0".
            		showDownloadDialog(iCount, Math.round(dCost), getResources().getString(R.string.photo_spend_lots_of_time));
            	}else {
            		// Nothing is waiting for download, so the progress dialog is shown again. It
            		// stays up while the calorie, version and comment steps run.
            		showProgressDialog(getResources().getString(R.string.processing));
            		// An empty stored server version means no sync has been done yet. In that case
            		// calories are requested for every local meal with an empty calorie value, and
            		// otherwise the incremental sync-record service is used.
            		if(dbHelper.getMealLastServerVersion().equals("")){
            			String strIds = dbHelper.getAllEmptyMealCalorieIds();
            			Intent newService = new Intent();
            			newService.setClass(getApplicationContext(), GetCalorieService.class);
            			newService.putExtra("strId", strIds);
            			startService(newService);
            		}else {
            			Intent newService = new Intent();
            			newService.setClass(getApplicationContext(), GetCalorieSyncRecordService.class);
            			startService(newService);
            		}
            			
            	}
            }
        }        
    };
    
	/**
	 * Second step of the first-sync path. On success it asks for the meal record version. On
	 * failure it closes the progress dialog, which ends the chain.
	 */
	private final BroadcastReceiver onGetCalorieService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	String result = intent.getStringExtra("result");
        	Log.d(TAG, "onGetCalorieService, result = " + result);
        	if(result.equals("0")){
        		Intent newService = new Intent();
    			newService.setClass(getApplicationContext(), GetMealRecordVersionService.class);
    			startService(newService);
        	}else {
        		// The chain stops here, and the grid is not reloaded.
        		dismissProgressDialog();
        	}
        }
    };
    
    /**
     * Stores the server version, so the next count check takes the sync-record path. It then
     * removes aged comments and requests the diet comments for the IDs that remain.
     */
    private final BroadcastReceiver onGetMealRecordVersionService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	String result = intent.getStringExtra("result");
        	if(result.equals("0")){
        		String version = intent.getStringExtra("version");
        		Log.d(TAG, "onGetMealRecordVersionService, version: " + version);
        		// From now on getMealLastServerVersion is no longer empty, which decides the
        		// branch taken in onGetMealRecordCountService.
        		dbHelper.addOrUpdateMealServerVersion(version);
        		
        		// 删除过期的评论
        		dbHelper.deleteAgedCommentData();
        		
        		// 获取食物评论 Begin
        		String strIds = dbHelper.getAllCommentDataIds();
        		
        		Log.i(TAG, "GetDietCommentService strIds = " + strIds);
    			Intent newService = new Intent();
    			newService.setClass(getApplicationContext(), GetDietCommentService.class);
    			newService.putExtra("strId", strIds);
    			startService(newService);
    			// End
        	}else {
        		dismissProgressDialog();
        	}
        }
    };
    
    /**
     * Same follow-up as the version receiver, but for the incremental path. It saves the version
     * returned with the sync result, prunes aged comments and requests diet comments.
     */
    private final BroadcastReceiver onSyncCalorieRecordService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	String ret = intent.getStringExtra("result");
        	if(ret.equals("0")){
        		String version = intent.getStringExtra("version");
        		dbHelper.addOrUpdateMealServerVersion(version);
        		Log.d(TAG, "onSyncCalorieRecordService, Sync calorie success");
        		
        		// 删除过期的评论
        		dbHelper.deleteAgedCommentData();
        		
        		// 获取食物评论 Begin
        		String strIds = dbHelper.getAllCommentDataIds();
        		
        		Log.i(TAG, "GetDietCommentService strIds = " + strIds);
    			Intent newService = new Intent();
    			newService.setClass(getApplicationContext(), GetDietCommentService.class);
    			newService.putExtra("strId", strIds);
    			startService(newService);
    			// End
        	}else {
        		dismissProgressDialog();
        	}
        }
    };
    
    /**
     * Last step of the chain. The progress dialog is always closed here, and the grid is reloaded
     * only on result "0", so it shows the new comments.
     */
    private final BroadcastReceiver onGetDietCommentService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	dismissProgressDialog();
        	String result = intent.getStringExtra("result");
        	if(result.equals("0")){
        		LoadGrid();
        	}
        }
    };
    
    /**
     * Sets up the title bar, the receivers and the grid. It starts the upload and download checks
     * only when the launching intent carries NewOrEdit set to true.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView. Its return value tells
        // initTitleBar whether the custom title layout can be applied.
        boolean showtitle=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.meal_allview);
        
        try {
        	
	        initTitleBar(showtitle);		
	        registerFilter();		
			
			grid = (GridView) findViewById(R.id.gvMealRecord);
			
        	try {
        		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		        {
    		             public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    		             {	
    		            	//如果不是日期栏就进入编辑画面
    		            	 if(CheckType.get(position)!=-1){
    	    		             try {
    	    		            	 // Reached only for record cells. The record is passed to the
    	    		            	 // edit screen with NewOrEdit set to false, which means edit
    	    		            	 // rather than create.
    	    		            	 MealRecord record=(MealRecord)parent.getItemAtPosition(position);							
    	 						 	 Intent intent=new Intent();
    	 				         	 Bundle bundle=new Bundle();
    	 				         	 bundle.putBoolean("NewOrEdit",false);
 	 				             	 intent.putExtra("melData",record);	 				             	
    	 					         intent.putExtras(bundle);	  
    	 						 	 intent.setClass(ViewMealRecord.this,ClassNameInfo.NewOrEditMealRecordClass);
    	 						 	 ViewMealRecord.this.startActivity(intent);
    	 						     // This activity is finished, so returning from the edit
    	 						     // screen does not land here.
    	 						     ViewMealRecord.this.finish();					 							
 								 } catch (Exception e) {
 									AlertDialog.Builder dialog = new AlertDialog.Builder(ViewMealRecord.this);   	 
 						            dialog.setMessage(e.toString()); 			            
 						            dialog.show();
 								 }
    		            	 }else{
    		            		 Log.i("ViewMealRecord", "position ="+CheckType.get(position));
    		            	 }
    		             }
    		         });
        		} catch (Exception e) {
        			AlertDialog.Builder dialog = new AlertDialog.Builder(ViewMealRecord.this);   	 
		            dialog.setMessage(e.toString()); 			            
		            dialog.show();
				}	
        		
            // The dialog must exist before LoadGrid and the checks run, because showProgressDialog
            // does nothing while it is null.
            initProgressDialog();
            LoadGrid();
            
            if(getIntent().getBooleanExtra("NewOrEdit", false)){
                if(commonfun.haveInternet(this,false)) {
                	// When pending uploads exist, the upload dialog takes over. Its cancel button
                	// then falls back to the download check.
                	if(!checkNotUploadData()) {
                		checkNotDownLoadData();
                	}
                }
                else {                	
                    Back(getResources().getString(R.string.network_not_stable_try_again_later));
                }
            }
        } catch (Exception e) {
        	commonfun.sendErrLog(e, this, "ViewMealRecord onCreate Exception");
		}
    	
    }
    /**
     * Reloads the grid from the database and repeats the upload-then-download checks each time the
     * activity returns to the front. Without a network it only shows a message.
     */
    @Override
    public void onRestart()
    {
  
      super.onRestart();
      
   	  LoadGrid();
   	  
      if(commonfun.haveInternet(this,false)) {
	  	if(!checkNotUploadData()) {
	  		checkNotDownLoadData();
	  	}
	  }
      else {                	
          Back(getResources().getString(R.string.network_not_stable_try_again_later));
      }
	}
    

	/**
	 * Receivers are unregistered, and any progress dialog still showing is dismissed, so no window
	 * stays attached to the destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterFilter();			
		try {
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

    
    /**
     * The custom title layout is applied only if the feature request succeeded. Each view is
     * null-checked, because it exists only when that layout is in place.
     */
    private void initTitleBar(boolean showtitle){
        if(showtitle){
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        TextView title=(TextView)findViewById(R.id.textView1);    
        if(title!=null){
          title.setText(R.string.str30DaysMealRecord);
        }
        Button btnSave=(Button)findViewById(R.id.btnTitle);        
        if(btnSave!=null){
            btnSave.setText(R.string.strSave);
            // The save button is kept in the layout but hidden, because this screen saves nothing.
            btnSave.setVisibility(View.INVISIBLE);
        }
        
        ImageView imgView_title=(ImageView)findViewById(R.id.imgView_title);
        if( imgView_title!=null ){
        	imgView_title.setVisibility(View.INVISIBLE);
        }
    }
    // 读取本地数据库中的饮食记录，按日期分组后绑定到GridView
    public void LoadGrid(){
	 	try {
	    	 	// Records are read for the current user's ID. The loop expects records with the
	    	 	// same date to be next to each other, since a header is added only the first time
	    	 	// a date is seen.
	    	 	MealRecord [] records = dbHelper.getMealRecordByUserName(dbHelper.getUserIdByUserName(userinfo.getUserName()));
	    	 	
	    	 	int iLen = records.length;
	    	 	List<Object> mealRecords = new ArrayList<Object>();
	    		List<Integer> icheckType= new ArrayList<Integer>();
	    		
	    		// 日期、评论分割线
	    		HashMap<String, DateComment> DateCommentMap = new HashMap<String, DateComment>();
	    		// The first DateComment is a placeholder with CommentId 0. It becomes
	    		// lastDateComment at the first date but is never put in the map.
	    		DateComment currentDateComment = new DateComment(); 
	    		DateComment lastDateComment = new DateComment();
	    		
	    		for(int i=0;i<iLen;i++){
	    			MealRecord record = records[i];
	    			
	    			String strRecordDate = record.getMealDate();
	    			// contains compares the date string against every entry in the list, headers
	    			// and records alike. Only earlier headers can match.
	    			if(!mealRecords.contains(strRecordDate)){
	    				mealRecords.add(strRecordDate);
	    				
	    				// The -1 marks a header position, so the click listener ignores taps on
	    				// headers.
	    				icheckType.add(-1);
	    				// The group that is closing is marked continued when it has a comment and
	    				// that comment's ID equals the previous date's. For example, with D1 and
	    				// D2 both on comment 7, D2 gets isContinued set to true when D3 begins.
	    				if(currentDateComment.CommentId > 0){
	    					if(currentDateComment.CommentId == lastDateComment.CommentId) {
	    						currentDateComment.isContinued = true;
	    					} 
	    				}
	    				
	    				// The group just closed becomes the one that the next date is compared
	    				// with.
	    				lastDateComment = currentDateComment;
	    				
	    				currentDateComment = new DateComment();
	    				DateCommentMap.put(strRecordDate, currentDateComment);
	    			}
	    			mealRecords.add(record);
	    			// Storing i, the index into records, instead of -1 marks this position as a
	    			// record cell.
	    			icheckType.add(i);
	    			// A group keeps the positive comment ID of its last record that has one.
	    			// Records with ID 0 or below leave it unchanged.
	    			if(record.getCommentID() > 0)
	    				currentDateComment.CommentId = record.getCommentID();
	    		}
	    		// The last date group never meets a following header, so its continuation check is
	    		// repeated here after the loop.
	    		if(currentDateComment.CommentId > 0){
					if(currentDateComment.CommentId == lastDateComment.CommentId) {
						currentDateComment.isContinued = true;
					} 
				}
	    		
	    		List<MealLimit> limits = dbHelper.getAllMealLimit();
	    		// The field is replaced only after the list is complete, so the click listener
	    		// never sees a list that is still being built.
	    		CheckType = icheckType;
	    		
	    		HashMap<Integer, CommentData> CommentMap = dbHelper.getAllCommentData();
	    		
	    		// The record list, the type list, the meal limits, the comments and the
	    		// date-comment map are all passed to the adapter, which draws headers and cells
	    		// from them.
	    		MyMealBaseAdapter myMealBaseAdapter = new MyMealBaseAdapter(this,mealRecords,icheckType,limits,CommentMap, DateCommentMap);
	    		grid.setAdapter(myMealBaseAdapter);

		} catch (Exception e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(ViewMealRecord.this);   	 
            dialog.setMessage(e.toString()); 			            
            dialog.show();
		}

    }
    
	/**
	 * Registers all seven receivers, one for each action constant, with the default category.
	 * unregisterFilter must undo each of them.
	 */
	private void registerFilter(){
	    IntentFilter iFilter = new IntentFilter(UploadMealRecordService);
	    iFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    registerAppReceiver(onUploadMealRecordService, iFilter);
	    IntentFilter iIntentFilter = new IntentFilter(DownLoadMealRecordService);
	    iIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    registerAppReceiver(onDownLoadMealRecordService, iIntentFilter);
	    IntentFilter iIntentFilter1 = new IntentFilter(GetMealRecordCountService);
	    iIntentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
	    registerAppReceiver(onGetMealRecordCountService, iIntentFilter1);
	    IntentFilter iIntentFilter2 = new IntentFilter(GetCalorieService);
	    iIntentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
	    registerAppReceiver(onGetCalorieService, iIntentFilter2);
	    IntentFilter iIntentFilter3 = new IntentFilter(GetDietCommentService);
	    iIntentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
	    registerAppReceiver(onGetDietCommentService, iIntentFilter3);
	    IntentFilter iIntentFilter4 = new IntentFilter(GetMealRecordVersionService);
	    iIntentFilter4.addCategory(Intent.CATEGORY_DEFAULT);
	    registerAppReceiver(onGetMealRecordVersionService, iIntentFilter4);
	    IntentFilter iIntentFilter5 = new IntentFilter(SyncCalorieRecordService);
	    iIntentFilter5.addCategory(Intent.CATEGORY_DEFAULT);
	    registerAppReceiver(onSyncCalorieRecordService, iIntentFilter5);
	}

	/**
	 * From API 33 a runtime receiver must state whether it is exported. These are registered as
	 * not exported, so only broadcasts from inside the app reach them. Older versions use the
	 * plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
	        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	    }else{
	        registerReceiver(receiver, filter);
	    }
	}
	   
	/**
	 * Each unregister has its own try block, so a receiver that is not registered, which makes
	 * unregisterReceiver throw, does not stop the others from being removed.
	 */
	private void unregisterFilter(){
		try{
			unregisterReceiver(onUploadMealRecordService);
		}catch (Exception e) {
			e.printStackTrace();
	    }		      
	    try{
	    	unregisterReceiver(onDownLoadMealRecordService);
	    }catch (Exception e) {
			e.printStackTrace();
	    }
	    try{
	    	unregisterReceiver(onGetMealRecordCountService);
	    }catch (Exception e) {
			e.printStackTrace();
	    }
	    try{
	    	unregisterReceiver(onGetCalorieService);
	    }catch (Exception e) {
			e.printStackTrace();
	    }
	    try{
	    	unregisterReceiver(onGetDietCommentService);
	    }catch (Exception e) {
			e.printStackTrace();
	    }
	    try{
	    	unregisterReceiver(onGetMealRecordVersionService);
	    }catch (Exception e) {
			e.printStackTrace();
	    }
	    try{
	    	unregisterReceiver(onSyncCalorieRecordService);
	    }catch (Exception e) {
			e.printStackTrace();
	    }
	}
	
    /**
     * Sends the pending records to the upload service, tagged with this class as the sender. The
     * upload receiver handles the reply.
     */
    public void uploadMealRecordService(MealRecord[] melData){
        Intent iService = new Intent();
        iService.setClass(this, NewMealRecordUploadService.class);
        iService.putExtra("FromActivity", ViewMealRecord.class.toString());
        iService.putExtra("MelDatas", melData);
        startService(iService);
        // This replaces the instance made by initProgressDialog with a new non-cancelable
        // indeterminate dialog. dismissProgressDialog then closes this one.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
    }
	   
    /**
     * Starts the full download. onDownLoadMealRecordService closes the dialog when the result
     * arrives.
     */
    public void downLoadMealRecordService(){
        Intent iService = new Intent();
        iService.setClass(this, DownLoadMealRecordService.class);
        startService(iService);
        
        showProgressDialog(getResources().getString(R.string.downloading_meal_data));
    }
	   
    /**
     * Returns true only when the user has records not yet uploaded, and in that case the upload
     * dialog has been shown. Callers run the download check only on false.
     */
    public boolean checkNotUploadData(){
    	int iMealRecord = dbHelper.getNotUploadMealRecordCountByUserId(userinfo.getUserId());
        
        if(iMealRecord != 0){
        	showUploadDataDialog();
        	return true;
        }
        return false;
    }	   
	   
    /**
     * Starts the chain by asking how many server records are missing locally. The answer arrives
     * in onGetMealRecordCountService.
     */
    public void checkNotDownLoadData(){
    	showProgressDialog(getResources().getString(R.string.processing));
    	Intent newService = new Intent();
		newService.setClass(this, GetMealRecordCountService.class);
		startService(newService);
    }
    
    private  ProgressDialog progressDialog;
    /**
     * Made non-cancelable so the user cannot close it while a service step is still pending.
     */
    private void initProgressDialog(){
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setTitle("");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
    }
    
    /**
     * Reuses whichever dialog instance the field holds, and does nothing if it is null.
     */
    private void showProgressDialog(String msg){
    	if(progressDialog!=null){
    		progressDialog.setMessage(msg);
    		progressDialog.show();
    	}
    }
    
    private void dismissProgressDialog(){
    	try{
    		if(progressDialog!=null && progressDialog.isShowing()){
    			// cancel is used, which also closes the dialog. The surrounding try keeps a
    			// failure here from breaking the receiver that called it.
    			progressDialog.cancel();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Shows a one-button message dialog. The button has no listener, so pressing it only closes
	 * the dialog and the activity stays.
	 */
	private void showMessageDialog(String msg){
    	AlertDialog.Builder logoutDialog = new AlertDialog.Builder(this);
    	LayoutInflater  inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.center_text_dialog, null);    	        
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        logoutDialog.setView(dialogView);
        logoutDialog.setPositiveButton(R.string.submit, null);
        logoutDialog.create().show();
    }
     
    private void showUploadDataDialog(){
    	AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
    	LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.center_titled_on_dialog, null);
        
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.upload_confirm));
        
        TextView tvLine2 = (TextView) dialogView.findViewById(R.id.tvLine2);
        tvLine2.setText(getResources().getString(R.string.photo_spend_lots_of_time));
        
        confirmDialog.setView(dialogView);
        // The network is checked again at the moment of confirmation, because the connection may
        // have dropped since the dialog was opened.
        confirmDialog.setPositiveButton(R.string.upload_confirm,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	if(commonfun.haveInternet(ViewMealRecord.this,false)) {
                    MealRecord [] melData;
            		// The same pending records that checkNotUploadData counted are read here, with
            		// null as the second argument.
            		melData=dbHelper.getNotUploadMealRecordByUserId(userinfo.getUserId(),null);
                    uploadMealRecordService(melData);
                }
                else {
                    Back(getResources().getString(R.string.network_not_stable_try_again_later));
                }
            }
        });
        // Skipping the upload still goes on to the download check, so the sync chain continues.
        confirmDialog.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {
            	checkNotDownLoadData();
            }
        });
        confirmDialog.create().show();
    }
    

    /**
     * Asks whether to download iCount records. dCost is the estimated time in seconds and
     * strMessage is the second line of the dialog.
     */
    private void showDownloadDialog(int iCount, double dCost, String strMessage){
    	AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
    	LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.center_titled_on_dialog, null);
        
        // 花费时间最小1秒
        if(dCost < 1)
        	dCost = 1;
        
        // Costs below one second are raised to 1. For example, a cost of 0.4 rounds to 0 in the
        // caller and is then shown as 1.0 here.
        String title = getResources().getString(R.string.confirm_download_total) + iCount 
        		+ getResources().getString(R.string.how_many_data_spend) + dCost 
        		+ getResources().getString(R.string.second) + "？";
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        
        TextView tvLine2 = (TextView) dialogView.findViewById(R.id.tvLine2);
        tvLine2.setText(strMessage);
        
        String message;
        // The button label shows at most 200. For example, 350 waiting records give a label of
        // 200, while 120 gives 120.
        if(iCount > 200)
        	message = getResources().getString(R.string.download_confirm) + 200 + getResources().getString(R.string.download_count);
        else
        	message = getResources().getString(R.string.download_confirm) + iCount + getResources().getString(R.string.download_count);
        
        confirmDialog.setView(dialogView);
        confirmDialog.setPositiveButton(message,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	if(commonfun.haveInternet(ViewMealRecord.this,false)){
                    downLoadMealRecordService();
                }
                else {
                    Back(getResources().getString(R.string.network_not_stable_try_again_later));
                }
            }
        });
        // Cancel only closes the dialog, and the sync chain ends here.
        confirmDialog.setNegativeButton(R.string.strCancel, null);
        confirmDialog.create().show();
    }

	/**
	 * Back leads to the new or edit meal screen in create mode, and this activity is finished
	 * instead of being popped.
	 */
	@Override
	public void onBackPressed() {		
		Intent intent=new Intent();			 
        intent.setClass(this, ClassNameInfo.NewOrEditMealRecordClass);
        intent.putExtra("NewOrEdit", true);
        startActivity(intent);
        finish();
	}
    
    /**
     * Reopens this same activity and finishes the current one. When mSuccess is true, the new
     * instance runs the upload and download checks again in onCreate.
     */
    public void Back(boolean mSuccess){
        Intent intent=new Intent();
        intent.setClass(ViewMealRecord.this, ViewMealRecord.class);
        intent.putExtra("NewOrEdit", mSuccess);
        startActivity(intent);
            
        //finish it
        ViewMealRecord.this.finish();
    }
    /**
     * Despite the name, this only shows a message dialog. No navigation happens.
     */
    public void Back(String mResult){
        showMessageDialog(mResult);
    }
    
	/**
	 * Marker for each date header. It holds the comment found for that date and whether that
	 * comment carries over from the previous date.
	 */
	public static class DateComment{
		/**
		 * A value of 0 or below means the date has no comment.
		 */
		public int CommentId;
		/**
		 * Set only when this date and the date before it share the same positive comment ID.
		 */
		public boolean isContinued;
	}
}

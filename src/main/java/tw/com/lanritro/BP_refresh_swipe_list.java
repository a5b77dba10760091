/*
 * Adds swipe-to-delete and pull-to-refresh to the blood pressure list that BP_list displays.
 * setListView wires up the RefreshSwipeMenuListView each time data is bound. It keeps the array in
 * bps so that a swiped row position maps back to its record. Swiping shows one red delete item,
 * and confirming its dialog either flags the record with status "D" locally or asks the server to
 * delete it first. Both routes end by rebinding getDataList() through setListView, while a
 * pull-to-refresh needs a connection and closes in onDownloadComplete.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.SoHappyParameter;

import com.baoyz.swipemenulistview.RefreshSwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import java.util.HashMap;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;

public class BP_refresh_swipe_list extends BP_list{
	/** Broadcast action of DeleteBPRecordService */
	public static final String DeleteBPRecordService = SoHappyParameter.appName + "_DELETE_BP_RECORD_SERVICE";

	private static final String TAG="BP_refresh_swipe_list";
	private RefreshSwipeMenuListView listView;
	/**
	 * The data currently bound to the list. onMenuItemClick indexes it by row position, so it must
	 * be replaced whenever the list is rebound.
	 */
	private BloodPressureData[] bps=null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	}	
	
	@Override
	public void setListView(BloodPressureData[] bpdataArray) {	
		super.setListView(bpdataArray);	
    	// The view is looked up on every call, and the refresh listener is attached whether or not
    	// there is data.
    	listView	= (RefreshSwipeMenuListView) findViewById(R.id.llallGroupItems);
    	listView.setOnHeaderRefreshListener(onHeaderRefreshListener);    	
    	bps=bpdataArray;
    	// With null data no swipe menu or click handler is attached, so onMenuItemClick can never
    	// index a null bps.
    	if (bpdataArray!=null)
    	{
			listView.setMenuCreator(list_swipeMenu_Creator);
			listView.setOnMenuItemClickListener(onMenuItemClickListener);    		
    	}else
    	{
    		listView.setMenuCreator(null);
    		listView.setOnMenuItemClickListener(null);
    	}
	}
	/**
	 * Adds a single item to every row's menu, so index 0 in onMenuItemClick always means this
	 * delete item.
	 */
	private final SwipeMenuCreator list_swipeMenu_Creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth(dp2px(75));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(20);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };    
    
    /**
     * Converts dp to pixels using the display density and truncates the result. For example, 75 dp
     * at density 2.0 gives 150 px.
     */
    private int dp2px(int dp) {
    	return (int) TypedValue.applyDimension(
    			TypedValue.COMPLEX_UNIT_DIP, dp,
    			getResources().getDisplayMetrics());
    }    
    
    private final RefreshSwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = 
    		new RefreshSwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Only index 0 exists, which is the delete item added by list_swipeMenu_Creator.
			switch(index){
			case 0:
				getDelAlertDialog(
	    				getResources().getString(R.string.delete_confirm),
	    				bps[position]).show();
				break;
			}
		}
	};
        
    private final RefreshSwipeMenuListView.OnHeaderRefreshListener onHeaderRefreshListener = 
    		new RefreshSwipeMenuListView. OnHeaderRefreshListener() {
		
		@Override
		public void onReFresh() {		
			// With a connection, the superclass's recordUpdateOrDownload runs and
			// onDownloadComplete closes the header later. Without one, the header is closed here
			// at once so the list does not stay in its refreshing state.
			if (commonfun.haveInternet(BP_refresh_swipe_list.this, false))			
			recordUpdateOrDownload(false);			 
			else
			{
				Toast.makeText(BP_refresh_swipe_list.this,
						R.string.cannot_connect_to_internet,
						Toast.LENGTH_SHORT).show();
				listView.onHeaderRefreshComplete();
			}	
		}
	};
	
	@Override
	protected void onDownloadComplete() {
		// Ends the pull-to-refresh started in onReFresh, using the list view's last-update
		// variant.
		listView.onHeaderRefreshCompleteOnLastUpdate();
	}
	
	/**
	 * Builds the confirmation dialog for one record but does not show it; the caller calls show().
	 * The cancel button has no listener, so it only dismisses the dialog.
	 */
	private AlertDialog getDelAlertDialog(String strMessage,final BloodPressureData bpdata)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(strMessage);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both branches require a connection, including the one that only touches the
				// local database.
				if (commonfun.haveInternet(BP_refresh_swipe_list.this, false)) {		
					 // With a server id of 0 there is no id to send to deleteRecordV2. The record
					 // is therefore only flagged "D" through dbHelper, and the list is rebuilt
					 // from getDataList().
					 if (bpdata.getServerId()==0) {	
							bpdata.setStatus("D");
							DatabaseHelper helper = dbHelper;
							helper.updateBpRecord(bpdata, bpdata.getRecordId());
							setListView(getDataList());								
					 }else
						 deleteBPRecordService(bpdata);	
		    	}else
		    		Toast.makeText(BP_refresh_swipe_list.this,
		    				R.string.cannot_connect_to_internet,
		    				Toast.LENGTH_SHORT).show();		    						
			}
		});
		builder.setNegativeButton(R.string.strCancel, null);
		
		return builder.create();
	}
	
	private void deleteBPRecordService(final BloodPressureData bpdata)
	{
		// Reuses the shared progressDialog field. An existing dialog that is still showing is
		// cancelled first, and a missing one is created non-cancelable with the processing text.
		// The next line shows it in either case.
		if (progressDialog!=null)
		{
			if (progressDialog.isShowing())			
				progressDialog.cancel();						
		}else
		 progressDialog=ProgressDialog.show(BP_refresh_swipe_list.this, "", 
				 getResources().getString(R.string.processing),true,false);
		
		     progressDialog.show();		    	  
		     // Sends the stored credentials and the server id as a string, so a server id of 42 is
		     // sent as "42". The callback closes the progress dialog before it looks at the result
		     // code.
		     bloodPressureAPI.deleteRecordV2(userinfo.getUserName(),userinfo.getUserPwd(),
		    		 			String.valueOf(bpdata.getServerId()),
		    		 			 new SoapRequestFinish() {						
							@Override
							public void onRequestFinish(String method, String resultCode, HashMap<String, Object> result) {
								if (progressDialog!=null)
								{
									if (progressDialog.isShowing())			
										progressDialog.cancel();						
								}						
								// For result code "0", the record is flagged "D" through the
								// provider's helper and the list is reloaded. For "2", the user is
								// logged out in the database and through userLogOut. Any other
								// code shows the no-connection toast and leaves the record
								// unchanged.
								if ("0".equals(resultCode))
								{		
									bpdata.setStatus("D");
									DatabaseProvider.getInstance().
									getDatabaseHelper().updateBpRecord(bpdata, bpdata.getRecordId());
									setListView(getDataList());		
								}else if ("2".equals(resultCode))
								{
									DatabaseProvider.getInstance().
									getDatabaseHelper().logoutUser();
									userLogOut();
								}
								else
									Toast.makeText(BP_refresh_swipe_list.this, 
											R.string.cannot_connect_to_internet,
											Toast.LENGTH_SHORT).show();	
							}
						});		
		
	}
    
}

/*
 * An Android screen that checks for and installs GSH420 device firmware through the shared
 * GSH420Manager, which answers asynchronously. Replies come back as "BLE_GSH420_DATA_RECEIVE"
 * broadcasts. The check is a chain: checkBattery, then a GetBattery reply that triggers
 * checkUpdates with a 10-second timeout, then a GetUpdateVersion reply that re-enables the button.
 * The button's text is the screen's mode: the check text restarts the chain, and the update text
 * starts the update when the battery is high enough. Update progress, finish, failure, disconnect
 * and a second 10-second timeout reset the button and the isUpdating flag, which blocks leaving
 * the screen.
 */
package tw.CalneZa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainActivity;

import tw.com.lanleto.gsh420r.GSH420Manager;

public class FirmwareUpdate_GSH420 extends MainActivity {

	/**
	 * Requests sent through this manager return nothing directly; each outcome arrives later as a
	 * broadcast handled by onBleGSH420DataReceive.
	 */
	private GSH420Manager manager;
	
	private TextView tvStatus;
	private TextView tvCurrentVersion;
	private TextView tvNewVersion;
	private TextView tvBattery;
	private Button btnUpdate;
	
	/**
	 * Last level from a GetBattery broadcast, or -1 until one arrives; any negative value is shown
	 * as "- -" and fails the 60 check in onUpdateClick.
	 */
	private int battery = -1;
	/**
	 * True from the startToUpdate call until DISCONNECT, FinishUpdate, DownloadFailed or
	 * runUpdateTimeout clears it; while true, back navigation is refused.
	 */
	private boolean isUpdating = false;
	
	/**
	 * Built during activity construction on the main thread, so both timeout runnables run on that
	 * thread and may touch views.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; its result tells setTitleBar
        // whether the custom title layout can be installed.
        boolean requestWindow = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.firmware_update__gsh420);
        setTitleBar(requestWindow);
		
		tvStatus = (TextView)findViewById(R.id.tvStatus);
		tvCurrentVersion = (TextView)findViewById(R.id.tvCurrentVersion);
		tvNewVersion = (TextView)findViewById(R.id.tvNewVersion);
		tvBattery = (TextView)findViewById(R.id.tvBattery);
		btnUpdate = (Button)findViewById(R.id.btnUpdate);
		
		// Every start state hides the button; only a connected device that is not syncing sleep
		// data starts the check at once.
		manager = GSH420Manager.getInstance(getApplicationContext());
		if( manager.isConnect() == false )
		{
			tvStatus.setText(R.string.ota_status_disconnect);
			updateButtonUpdate(getString(R.string.ota_click_check),false);
		}
		else 
		{
			// During a sleep raw data sync the check waits; a later UPLOAD_SLEEP_RAW_DATA
			// broadcast starts it.
			if( manager.isSleepRawDataSync() )
			{
				tvStatus.setText(R.string.ota_status_sync);
				updateButtonUpdate(getString(R.string.ota_click_check),false);
			}
			else
			{
				tvStatus.setText(R.string.ota_checking);
				updateButtonUpdate(getString(R.string.ota_click_check),false);
				manager.checkBattery();
			}
		}
				
		// Each broadcast carries one key extra that selects the branch in onBleGSH420DataReceive.
		IntentFilter intentFilter = new IntentFilter("BLE_GSH420_DATA_RECEIVE");  
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleGSH420DataReceive, intentFilter);
	}
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pending timeouts are dropped so they cannot run against this screen after it is
        // destroyed.
        mHandler.removeCallbacks(runCheckTimeout);
        mHandler.removeCallbacks(runUpdateTimeout);
        
        try {
        	// unregisterReceiver throws if the receiver is not registered; the exception is only
        	// printed.
        	unregisterReceiver(onBleGSH420DataReceive);           
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Branches are tested in order, so an intent carrying several keys is handled only by the
	 * first matching one.
	 */
	private final BroadcastReceiver onBleGSH420DataReceive	= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent.hasExtra("Sync") ) {
				tvStatus.setText(R.string.ota_status_sync);
				updateButtonUpdate(getString(R.string.ota_click_check),false);
			}
			else if( intent.hasExtra("UPLOAD_SLEEP_RAW_DATA") ) {
				// The sleep data upload has ended, so the same check as the idle path in onCreate
				// begins here.
				manager.checkBattery();
				
				tvStatus.setText(R.string.ota_checking);
				updateButtonUpdate(getString(R.string.ota_click_check),false);
			}
			else if( intent.hasExtra("DISCONNECT") ) {
				isUpdating = false;
				
				tvStatus.setText(R.string.ota_status_disconnect);
				updateButtonUpdate(getString(R.string.ota_click_check),false);
				// Version and battery texts belong to the device that just dropped, so they are
				// blanked.
				clearText();
			}
			else if( intent.hasExtra("GetBattery") ) {
				battery = intent.getIntExtra("GetBattery", -1);
				
				String tmp = String.valueOf(battery);
    			// For example 85 shows "85%" and -1 shows "- -".
    			if( battery<0 ) 
    				tmp = "- -";
    			else
    				tmp += "%";
    			tvBattery.setText(tmp);
				
				// The battery reply is step one of the check; the version query is step two and
				// gets a 10-second deadline, removed first so only one timeout is ever pending.
				manager.checkUpdates();
				
				mHandler.removeCallbacks(runCheckTimeout);
				mHandler.postDelayed(runCheckTimeout, 1000*10);
			}
			else if( intent.hasExtra("GetUpdateVersion") ) {
				// The reply arrived in time, so the check timeout is cancelled before anything
				// else.
				mHandler.removeCallbacks(runCheckTimeout);
				
				String value = intent.getStringExtra("GetUpdateVersion");
				String CurrentVersion = intent.getStringExtra("CurrentVersion");
				String NewVersion = intent.getStringExtra("NewVersion");
				
				tvCurrentVersion.setText(CurrentVersion);				
				tvNewVersion.setText(NewVersion);
				
				// Only the value "0" takes the success path; any other value, null included,
				// reports a check failure and leaves the check button available.
				if( "0".equals(value) )
				{
					// Counts as current when the new version is empty or appears inside the
					// current one, e.g. current "V1.2" and new "1.2"; if either is null, the
					// has-new branch is taken and the button switches to update mode.
					if( NewVersion!=null && CurrentVersion!=null && (NewVersion.length()==0 || CurrentVersion.contains(NewVersion)) )
					{
						tvStatus.setText(R.string.ota_check_newest);
						updateButtonUpdate(getString(R.string.ota_click_check),true);
					}
					else
					{
						tvStatus.setText(R.string.ota_check_has_new);
						updateButtonUpdate(getString(R.string.ota_click_update),true);
					}
				}
				else 
				{
					tvStatus.setText(R.string.ota_check_failure);
					updateButtonUpdate(getString(R.string.ota_click_check),true);
				}
			}
			else if( intent.hasExtra("StartUpdate") ) {
				tvStatus.setText(R.string.ota_updating);
				
				// This timeout only covers the wait for the first UpdateProgress, which cancels
				// it; after progress starts, no timeout is armed.
				mHandler.removeCallbacks(runUpdateTimeout);
				mHandler.postDelayed(runUpdateTimeout, 1000*10);
			}
			else if( intent.hasExtra("UpdateProgress") ) {
				String value = intent.getStringExtra("UpdateProgress");
				// For example, a progress value "42" is shown as the updating text followed by
				// "42%".
				String tmp = getString(R.string.ota_updating) + value + "%";
				tvStatus.setText(tmp);
				
				mHandler.removeCallbacks(runUpdateTimeout);
			}
			else if( intent.hasExtra("FinishUpdate") ) {
				isUpdating = false;
				
				tvStatus.setText(R.string.ota_update_finish);
				updateButtonUpdate(getString(R.string.ota_click_check),true);
			}
			else if( intent.hasExtra("DownloadFailed") ) {
				isUpdating = false;
				
				tvStatus.setText(R.string.ota_update_download_failed);
				updateButtonUpdate(getString(R.string.ota_click_check),true);
			}
		}
	};
	
	/**
	 * Fires 10 seconds after StartUpdate if no progress arrived; it clears isUpdating and shows
	 * the update button so the user can retry.
	 */
	private final Runnable runUpdateTimeout = new Runnable()
	{
		public void run()
		{
			isUpdating = false;
			
			tvStatus.setText( getString(R.string.ota_update_timeout_failed) );
			updateButtonUpdate(getString(R.string.ota_click_update),true);
	        
		}
	};
	
	/**
	 * Fires when no GetUpdateVersion reply came within 10 seconds of checkUpdates, letting the
	 * user run the check again.
	 */
	private final Runnable runCheckTimeout = new Runnable()
	{
		public void run()
		{
			tvStatus.setText(R.string.ota_check_failure);
			updateButtonUpdate(getString(R.string.ota_click_check),true);
	        
		}
	};
	
	@Override
	public void onBackPressed() {
		// The title bar arrow also calls this method, so both exits are blocked during an update.
		if( isUpdating )
			Toast.makeText(this, getString(R.string.ota_alert_do_not_exit), Toast.LENGTH_SHORT).show();
		else
			super.onBackPressed();
	}
	
    /**
     * Each title view is null-checked because the custom title layout is only installed when the
     * window feature was granted; the left arrow becomes the back control.
     */
    private void setTitleBar(boolean requestWindow)
    {
        if(requestWindow)
            this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);

        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null)
        {
            btnTitle.setVisibility(View.INVISIBLE);
        }
        RelativeLayout rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
        if (rl_btnlist != null)
        {
            rl_btnlist.setVisibility(View.VISIBLE);
            rl_btnlist.setBackgroundResource(R.drawable.arrow_left);
            rl_btnlist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }

        Button btn_list = (Button) findViewById(R.id.btn_list);
        if (btn_list != null)
        {
            btn_list.setVisibility(View.INVISIBLE);
        }


        RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
        if (rl_btnchart != null)
        {
            rl_btnchart.setVisibility(View.INVISIBLE);
        }


        TextView tv_title = (TextView) findViewById(R.id.textView1);
        if (tv_title != null)
        {
                tv_title.setText(R.string.firmware_upgrade);
        }
    }
	
	//=========================================
	// UI
	//=========================================
	public void onUpdateClick(View view) {
		// Without internet access, a toast is shown and nothing is sent to the device.
		if( !commonfun.haveInternet(this, false) ) {
        	Toast.makeText(this, R.string.network_not_stable_stop_upload, Toast.LENGTH_SHORT).show();
        	return;
        }
		
		// Mode is read from the button text: the check text restarts the chain from the battery
		// reading; any other text attempts the update.
		if( btnUpdate.getText().toString().equals(getString(R.string.ota_click_check)) ) {
			tvStatus.setText(R.string.ota_checking);
			updateButtonUpdate(getString(R.string.ota_click_check),false);
			
			clearText();
			
			manager.checkBattery();
		}
		else {
			// Levels below 60 refuse the update, including the unknown value -1.
			if( battery<60 ) 
				Toast.makeText(this, getString(R.string.ota_alert_battery_not_enough), Toast.LENGTH_SHORT).show();
			else {
				// isUpdating is set before the request so back is blocked at once; the button
				// stays hidden until a result or timeout broadcast shows it again.
				isUpdating = true;
				updateButtonUpdate(getString(R.string.ota_click_update),false);
				manager.startToUpdate();
			}
		}
    }
	
	/**
	 * A disabled button is always hidden as well, so the user never sees an inactive button.
	 */
	private void updateButtonUpdate(String title,boolean enable) 
	{
		btnUpdate.setText(title);
		btnUpdate.setEnabled(enable);
		if( enable==true ) 
			btnUpdate.setVisibility(View.VISIBLE);
		else 
			btnUpdate.setVisibility(View.INVISIBLE);
			
	}
	/**
	 * Only the version and battery labels are cleared; the status label keeps its message.
	 */
	private void clearText() 
	{
		tvCurrentVersion.setText("");
		tvNewVersion.setText("");
		tvBattery.setText("");
	}
}

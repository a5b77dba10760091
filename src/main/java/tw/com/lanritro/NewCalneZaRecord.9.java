package tw.com.lanritro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.service.AddUserKeyByUserA2Service;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.DeleteUserKeyByUserService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.bean.LsDeviceInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewCalneZaRecord extends MainActivity implements ViewPager.OnPageChangeListener
{
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onClickTitleBarButton(View v)
	{
	}

	private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(this);

	private int typeMode;
	/**
	 * This must be assigned before any dialog button is used, because the click handlers call
	 * getCount on it without a null check.
	 */
	private LeDeviceListAdapter mLeDeviceListAdapter = null;
	
	private LsDeviceInfo device_out = new LsDeviceInfo();

	private String mLastUpdated = "2009-01-01 00:00:00";

	public void onCalldeleteBT(View v)
	{
		Log.d("NewCalneZaRecord", "onCalldeleteBT()");

		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.single_select_with_image_item, null);
		final AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(R.string.strSelect)
				.setView(view)
				.setNegativeButton(R.string.strCancel, null)
				.setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						unPairCalneZa();
					}
				}).setCancelable(false).show();

		RelativeLayout useScad = (RelativeLayout) view.findViewById(R.id.RelativeLayout01);
		RelativeLayout useB = (RelativeLayout) view.findViewById(R.id.RelativeLayout02);
		RelativeLayout useA = (RelativeLayout) view.findViewById(R.id.RelativeLayout03);
		RelativeLayout useA2 = (RelativeLayout) view.findViewById(R.id.RelativeLayout05);
		RelativeLayout useA5 = (RelativeLayout) view.findViewById(R.id.RelativeLayout06);
		final EditText et_sn = (EditText) view.findViewById(R.id.et_sn);
		Button button_sendsn = (Button) view.findViewById(R.id.sendSN);
		button_sendsn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeDeviceListAdapter.getCount() != 0) {
					deleteBleConnect();				
				}			
				// A serial number shorter than 16 characters is rejected. The dialog stays open so
				// the user can correct it.
				if(et_sn.getText().toString().length()<16)	
					Toast.makeText(NewCalneZaRecord.this, R.string.please_input_correct_SN, Toast.LENGTH_LONG).show();
				else{
					if (mLeDeviceListAdapter.getCount() != 0) {
						deleteBleConnect();	
						// The local band record is cleared only when a device was listed. A
						// binding made from the SN replaces it.
						wristbandDbHelper.deleteUserWristbandDevice();				
					}
					ad.dismiss();
					
					// Locale.US keeps the digits and separators ASCII whatever the device locale
					// is. The server receives the same format from every handler.
					String LastUpdated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
					Intent A2_srv = new Intent();
					A2_srv.setClass(NewCalneZaRecord.this, AddUserKeyByUserService.class);				
					// Only the SN is known when binding this way, so the other fields carry fixed
					// values.
					A2_srv.putExtra("DeviceId", "");
					A2_srv.putExtra("DeviceSN", et_sn.getText().toString());				
					A2_srv.putExtra("UserKey", "0");
					A2_srv.putExtra("PasswordForApp", "0");			
					A2_srv.putExtra("LastUpdated", LastUpdated);
					startService(A2_srv);
				}
								
			}		
		});	
		
		useScad.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();
				if (mLeDeviceListAdapter.getCount() != 0) {
					deleteBleConnect();				
				}
				requestPermissionNoArgs();										
			}
		});

		// All four band types take the same camera-permission path. They differ only in which row
		// was tapped.
		useB.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();
				typeMode = 1;
				requestPermission_Camera();
			}
		});

		useA.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();
				typeMode = 1;
				requestPermission_Camera();
			}
		});
		
		useA2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();			
				typeMode = 1;
				requestPermission_Camera();
			}
		});
		
		useA5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();		
				typeMode = 1;
				requestPermission_Camera();
			}
		});

	}

	
	/**
	 * This caches the row's TextView so a recycled row skips findViewById.
	 */
	static class ViewHolder
	{		
		TextView deviceName;		
	}

	private class LeDeviceListAdapter extends BaseAdapter
	{
		private final ArrayList<LsDeviceInfo> mLeDevices;
		private final LayoutInflater mInflater;
		public LeDeviceListAdapter(Context context)
		{
			mLeDevices = new ArrayList<LsDeviceInfo>();
			mInflater = LayoutInflater.from(context);
			clear();
		}

		public void addDevice(LsDeviceInfo device , boolean isOpenBluetoothDevice)
		{
			boolean deviceFound = false;	
			
			int count=getCount();
			Log.i("NewCalneZaRecord", "ArrayList device count : " + count);
			// Duplicates are checked by MAC address only for scanned devices. An already-open
			// device is always appended, and it is never written to the database or sent to the
			// service.
			if(isOpenBluetoothDevice==false)
			{
				if(count<1)
				{
					Log.i("NewCalneZaRecord", "Add Device Check False 1");
					deviceFound= false;
				}				
				else
				{
					for(int i=0;i<count;i++)
					{
						LsDeviceInfo device_record=getDevice(i);
						String mac_set = device.getMacAddress();
						String mac_get = device_record.getMacAddress();					    
						Log.i("NewCalneZaRecord", "Add Device Check Address : " + i +", " + mac_set +", " + mac_get);
						if(mac_set.equals(mac_get))					
						{
							Log.i("NewCalneZaRecord", "Add Device Check True");
							deviceFound= true;
						}
					}
					if(deviceFound==false)
					{
						Log.i("NewCalneZaRecord", "Add Device Check False 2");
						deviceFound= false;
					}
				}
			}					
			
			if(deviceFound==false)
			{
				mLeDevices.add(device);	
				Log.i("NewCalneZaRecord", "add device to Arraylist : " +device.getDeviceName() + ", " 
								+ device.getMacAddress() + ", "
								+ device.getBroadcastID()   
								);		
				if(isOpenBluetoothDevice==false)
				{
					Log.i("NewCalneZaRecord", "add new device to SQL");
					// A device is stored locally before the server request starts, so the local
					// record exists even if the request fails.
					wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, device);
					Intent A2_srv = new Intent();
					A2_srv.setClass(NewCalneZaRecord.this, AddUserKeyByUserA2Service.class);
					A2_srv.putExtra("DeviceId", device.getDeviceId());
					A2_srv.putExtra("DeviceSN", device.getDeviceSn());
					A2_srv.putExtra("UserKey", device.getBroadcastID());
					A2_srv.putExtra("PasswordForApp", passwordLittleEndian(device.getPassword()));
					// The space is replaced with 'T' so this value has the same
					// yyyy-MM-dd'T'HH:mm:ss shape as the timestamps other requests send.
					A2_srv.putExtra("LastUpdated", mLastUpdated.replace(' ', 'T'));				
					startService(A2_srv);	
				}
			}
			else
			{
				Log.i("NewCalneZaRecord", "device already in device_list");
			}	
			
			// The list is never empty here: either the device was just appended, or it matched an
			// entry that is already in the list.
			LsDeviceInfo device_record=getDevice(0);
			Log.i("NewCalneZaRecord","Debugxx0 :" + count +", " +device_record.getDeviceName() + ", " 
					+ device_record.getMacAddress() + ", "
					+ device_record.getBroadcastID() + ", " 
					+ device_record.getDeviceId() + ", "
					+ device_record.getDeviceSn() + ", "
					+ device_record.getFirmwareVersion() + ", " 
					+ device_record.getHardwareVersion() + ", "
					+ device_record.getManufactureName() + ", " 
					+ device_record.getModelNumber() + ", "
					+ device_record.getSoftwareVersion() + ", "
					+ device_record.getSystemId() + ", "
					+ device_record.getDeviceType() + ", "
					+ device_record.hashCode());					
			// only when a second device was actually added
			if(count==1 && getCount()>1)
			{
				device_record=getDevice(count);
				Log.i("NewCalneZaRecord","Debugxx1 :" + count +", " +device_record.getDeviceName() + ", " 
						+ device_record.getMacAddress() + ", "
						+ device_record.getBroadcastID() + ", " 
						+ device_record.getDeviceId() + ", "
						+ device_record.getDeviceSn() + ", "
						+ device_record.getFirmwareVersion() + ", " 
						+ device_record.getHardwareVersion() + ", "
						+ device_record.getManufactureName() + ", " 
						+ device_record.getModelNumber() + ", "
						+ device_record.getSoftwareVersion() + ", "
						+ device_record.getSystemId() + ", "
						+ device_record.getDeviceType() + ", "
						+ device_record.hashCode());	
			}
		}

		public LsDeviceInfo getDevice(int position)
		{
			return mLeDevices.get(position);
		}

		public void clear()
		{
			mLeDevices.clear();
		}

		@Override
		public int getCount()
		{
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i)
		{
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			Log.i("NewCalneZaRecord", "Get View");
			ViewHolder viewHolder;
			if (view == null)
			{
				view = mInflater.inflate(R.layout.new_or_edit_sport_bt, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view.findViewById(R.id.BtTexV);				
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}

			LsDeviceInfo device = mLeDevices.get(i);
			final String deviceName = device.getDeviceName();
			String show_devicename;
			// A device with an empty name still gets a visible row label.
			if (deviceName.length() != 0)
				show_devicename = deviceName;
			else
				show_devicename = "No Device Pared";
			
			viewHolder.deviceName.setText(show_devicename);					
			
			Log.i("NewCalneZaRecord","Debug :" + i +", " +device.getDeviceName() + ", " 
					+ device.getMacAddress() + ", "
					+ device.getBroadcastID() + ", " 
					+ device.getDeviceId() + ", "
					+ device.getDeviceSn() + ", "
					+ device.getFirmwareVersion() + ", " 
					+ device.getHardwareVersion() + ", "
					+ device.getManufactureName() + ", " 
					+ device.getModelNumber() + ", "
					+ device.getSoftwareVersion() + ", "
					+ device.getSystemId() + ", "
					+ device.getDeviceType() + ", "
					+ device.hashCode());			

			return view;
		}
	}

	
	private void unPairCalneZa() {

		// A missing hardware version means no band is bound, so there is nothing to unbind.
		if (device_out == null || device_out.getHardwareVersion() == null) {
			Toast.makeText(this, R.string.please_bind_device,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// These bands are unbound through the QR dialog instead of the confirm dialog below.
		if(device_out.getHardwareVersion().equals("A5")||device_out.getFirmwareVersion().contains("T0"))
		{
			showQrDialog();
		}
		else
		{		
			new AlertDialog.Builder(this)
				.setTitle(R.string.delete_bt_devices)
				.setIcon(R.drawable.bt_icon)
				.setMessage(R.string.if_delete_bt_devices)
				.setPositiveButton(R.string.submit, new
						DialogInterface.OnClickListener()				
				{
					public void onClick(DialogInterface dialog, int which)
					{						
						// Scanning is stopped on both confirm and cancel, so no scan keeps running
						// after the dialog closes.
						mLsBleManager.stopSearch();
						if (commonfun.haveInternet(NewCalneZaRecord.this, false))
						{
							String LastUpdated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
							Intent A2_srv = new Intent();
							A2_srv.setClass(NewCalneZaRecord.this, DeleteUserKeyByUserService.class);
							// This reads the first listed device, so the adapter must hold at
							// least one entry when the user confirms.
							A2_srv.putExtra("DeviceId", mLeDeviceListAdapter.getDevice(0).getDeviceId() );
							A2_srv.putExtra("LastUpdated", LastUpdated);
							startService(A2_srv);
						} 
						else
							Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.strCancel, new
						DialogInterface.OnClickListener()				
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("NewCalneZaRecord", "Cancel Delete ");
						mLsBleManager.stopSearch();
					}
				}).setCancelable(false).show();			
		}
	}
	
	
	// Reverses the byte order of an 8-digit hex password
	public String passwordLittleEndian(String input_password) {
		StringBuilder reverse_password = new StringBuilder();
		Log.d("NewCalneZaRecord", "input password length=" + input_password.length());
		// Only an 8-character input is converted, by taking two-character pairs from the end. For
		// example, "12345678" becomes "78563412". Any other length returns an empty string.
		if (input_password.length() == 8) {
			for (int i = 6; i >= 0; i = i - 2) {
				reverse_password.append(input_password.substring(i, i + 2));
			}
		}
		Log.d("NewCalneZaRecord", "output password length=" + reverse_password.length());
		return reverse_password.toString();
	}

	
	public String macAddressInsertColon(String mac_org) {
		StringBuilder mac_colon = new StringBuilder();
		// Input that already contains a colon is returned unchanged. Empty input returns an empty
		// string.
		if (mac_org.contains(":")) {
			mac_colon = new StringBuilder(mac_org);
		} else {
			if (mac_org.length() > 0) {
				// Pairs are joined with colons, so "A1B2C3" becomes "A1:B2:C3". With an odd length
				// the last single character is dropped, so "ABC" gives "AB".
				for (int i = 0; i <= mac_org.length() - 2; i = i + 2) {
					if (mac_colon.length() == 0) {
						mac_colon = new StringBuilder(mac_org.substring(i, i+ 2));
					} else {
						mac_colon.append(":");
						mac_colon.append(mac_org.substring(i, i + 2));
					}
				}
				Log.d("NewCalneZaRecord", "macAddressInsertColon=" + mac_org + "=>" + mac_colon);
			}
		}
		return mac_colon.toString();
	}

	
	public String listToHex(List<Integer> longList) {
		StringBuilder hexStr = new StringBuilder();
		for (int j = 0; j < longList.size(); j++) {
			// Each value is masked to its low byte and written as two uppercase hex digits. For
			// example, [10, 255, 256, -1] gives "0AFF00FF". An empty list gives "".
			hexStr.append(String.format("%02X", 0xff & longList.get(j)));
		}
		return hexStr.toString();
	}


	/**
	 * This requests only the camera permission, as a one-element array.
	 */
	public void requestPermission_Camera() {
		String[] requestPermission= new String[1];
		requestPermission[0]=Manifest.permission.CAMERA;
		startRequest(requestPermission);
	}
	
}

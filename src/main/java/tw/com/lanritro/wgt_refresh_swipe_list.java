/*
 * An Activity built on wgt_list that shows the user's weight records in a pull-to-refresh list
 * with a swipe-to-delete menu. setListView binds the records to WgtListAdapter, and tapping a row
 * opens that record in the add/edit screen. Deleting asks for confirmation. A record with no
 * server ID is only marked "D" locally; otherwise the server delete must succeed first.
 * Pull-to-refresh downloads all records when no server version is stored yet and otherwise runs a
 * sync whose result comes back through onMRSyncService. In every server callback "0" reloads the
 * list, "2" logs the user out, and any other code shows the no-connection message.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.baoyz.swipemenulistview.RefreshSwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.WgtListAdapter;
import com.zendarel.entity.SoHappyParameter;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

public class wgt_refresh_swipe_list extends wgt_list {
	/** Broadcast action of DeleteWeightRecordService */
	public static final String DeleteWeightRecordService = SoHappyParameter.appName + "_DELETE_WEIGHT_RECORD_SERVICE";
	/** Broadcast action of GetMeasureRecordSyncService */
	public static final String GetMRecordSyncService = SoHappyParameter.appName + "_GET_M_RECORD_SYNC_SERVICE";

	private static final String TAG = "wgt_refresh_swipe_list";
	private RefreshSwipeMenuListView listView;
	/**
	 * The array that is currently bound to the adapter. Swipe-menu positions index into it, so
	 * setListView replaces it together with the adapter.
	 */
	private WeightRecord[] wgtDataArray = null;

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
	public void setListView(WeightRecord[] wgts){
		try{
			// The view is looked up again on every call, and the refresh listener is reattached
			// each time the list is rebuilt.
			listView = (RefreshSwipeMenuListView) findViewById(R.id.llallGroupItems);
			listView.setDividerHeight(0);
			listView.setOnHeaderRefreshListener(onHeaderRefreshListener);

			wgtDataArray=wgts;

			if (wgts != null) {

				WgtListAdapter adapter = new WgtListAdapter(this, userinfo.getUserName(), wgtDataArray);

				listView.setAdapter(adapter);
				// 设置创建滑动或触摸菜单
				listView.setMenuCreator(list_swipeMenu_Creator);
				// 设置菜单点击监听
				listView.setOnMenuItemClickListener(onMenuItemClickListener);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						Object o = adapterView.getItemAtPosition(position);
						if (o instanceof WeightRecord) {
							if (o != null) {
								WeightRecord iBean = (WeightRecord) o;
								// NewOrEdit false, together with the record's date, autoMeasure
								// and LastUpdate, tells the add/edit screen which stored record to
								// open.
								boolean NewOrEdit = false;
								Intent it = new Intent();
								it.putExtra("NewOrEdit", NewOrEdit);
								it.putExtra("date", iBean.getDate());
								it.putExtra("autoMeasure", iBean.getAutoMeasure());
								it.putExtra("LastUpdate", iBean.getLastUpdate());
								// 指定切換画面
								it.setClass(wgt_refresh_swipe_list.this, ClassNameInfo.wgt_addClass);
								// 启动切换
								startActivity(it);
								wgt_refresh_swipe_list.this.finish();
							}
						}
					}
				});

			} else {
				listView.setMenuCreator(null);
				listView.setOnMenuItemClickListener(null);

				// 使用ArrayList來存放各Item資訊
				ArrayList<String> listItems = new ArrayList<String>();
				// A single empty string shows one blank row. The transparent selector and the null
				// click listener keep that row from reacting to touches.
				listItems.add("");

				// 設定Adapter
				ArrayAdapter<String> adapterNodata = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, listItems);
				listView.setAdapter(adapterNodata);
				listView.setSelector(android.R.color.transparent);
				listView.setOnItemClickListener(null);
			}
		}catch (Exception e){
			Log.d(TAG, "Err：" + Log.getStackTraceString(e));
		}
	}

	/**
	 * Builds one red delete button 75dp wide; it is menu index 0, the only case
	 * onMenuItemClickListener handles.
	 */
	private final SwipeMenuCreator list_swipeMenu_Creator = new SwipeMenuCreator()
	{
		@Override
		public void create(SwipeMenu swipeMenu)
		{
			SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
			openItem.setBackground(new ColorDrawable(Color.RED));
			openItem.setWidth(dp2px(75));
			openItem.setTitle(R.string.delete);
			openItem.setTitleSize(20);
			openItem.setTitleColor(Color.WHITE);
			swipeMenu.addMenuItem(openItem);
		}
	};

	private int dp2px(int dp) {
		// Converts using the screen density and truncates to int; for example 75dp at density 2.0
		// gives 150px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private AlertDialog getDelAlertDialog(String show, final WeightRecord wgt) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		dialogBuilder.setView(dialogView);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
		tvMessage.setText(show);
		dialogBuilder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 判斷網路是否連線
				if(commonfun.haveInternet(wgt_refresh_swipe_list.this, false)){
					// With an empty server ID no web call is made: the record is marked "D" by
					// date and user name and the list is rebuilt from getDataList(). The internet
					// check above still applies to this local-only path.
					if(wgt.getServerID().length() == 0){
						dbHelper.updateWeightRecordStatusByDate(wgt.getDate(), wgt.getUserName(), "D");
						setListView(getDataList());
					}else{
						deleteWeightRecordService(wgt);
					}
				}else {
					Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();				}
			}
		});
		dialogBuilder.setNegativeButton(R.string.strCancel, null);

		return dialogBuilder.create();
	}

	private void deleteWeightRecordService(final WeightRecord wgt){
		// The progress dialog is shown only when the base class has created it; an already visible
		// one is dismissed first and then shown again.
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			progressDialog.show();
		}

		// 刪除伺服器上的體重數據
		measurementAPI.deleteRecordV2(userinfo.getUserName(), userinfo.getUserPwd(), wgt.getServerID(), new SoapRequestFinish() {

			// 執行完成後的動作
			@Override
			public void onRequestFinish(String request, String check, HashMap<String, Object> callMap) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				// Only after the server confirms with "0" is the local record marked "D" and the
				// list rebuilt, so the local status does not change before the server delete
				// succeeds.
				if ("0".equals(check)) {
					DatabaseProvider.getInstance().getDatabaseHelper().updateWeightRecordStatusByDate(wgt.getDate(), wgt.getUserName(), "D");
					setListView(getDataList());

				} else if ("2".equals(check)) {
					DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
					userLogOut();
				} else {
					Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private final RefreshSwipeMenuListView.OnHeaderRefreshListener onHeaderRefreshListener =  new RefreshSwipeMenuListView.OnHeaderRefreshListener() {

		@Override
		public void onReFresh() {

			// 判斷網路是否連線
			if(commonfun.haveInternet(wgt_refresh_swipe_list.this,false)) {

				// 檢查是否是第一次登入
				if (dbHelper.getMeasureLastServerVersion().equals("")) {
					downloadWeightRecordService();
					listView.onHeaderRefreshComplete();
				} else {
					getMRecordSyncService();
				}
			}else {
				Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
				listView.onHeaderRefreshComplete();
			}
		}
	};

	private final RefreshSwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new RefreshSwipeMenuListView.OnMenuItemClickListener()
	{
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index)
		{
			switch (index) {

				case 0:
					// The menu position is used directly as an index into wgtDataArray, the same
					// array that was given to the adapter.
					getDelAlertDialog(getResources().getString(R.string.delete_confirm), wgtDataArray[position]).show();
					break;
			}
		}
	};

	@Override
	protected void onMRSyncService(String check) {

		// On success the header records a last-update time before the list is rebuilt; every other
		// result ends the refresh without changing the list.
		if("0".equals(check)){
			listView.onHeaderRefreshCompleteOnLastUpdate();
			setListView(getDataList());
			Log.i(TAG, "onMRSyncService Download Success");
		}else{
			listView.onHeaderRefreshComplete();
			if("2".equals(check)){
				DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
				userLogOut();
			}else{
				Log.i(TAG, "onMRSyncService DownLoad Fail");
				Toast.makeText(this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Adds pull-to-refresh and a swipe delete button to the glucose list, and needs the layout's list
 * view to be a RefreshSwipeMenuListView. Its setListView override runs the parent's adapter setup,
 * then attaches the refresh listener, plus the swipe menu when records exist. It keeps the shown
 * array so that a swipe position maps to its record. A pull runs the parent's sync methods, and
 * the onBGRecordSync override ends the refresh indicator. Deleting marks a record with status "D"
 * locally, and calls the server first when the record already has a server id.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.baoyz.swipemenulistview.RefreshSwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.zendarel.entity.SoHappyParameter;

import java.util.HashMap;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;

public class GLU_refresh_swipe_list extends GLU_list {
	/** Broadcast action of GetBGRecordSyncService */
	public static final String GetBGRecordSyncService = SoHappyParameter.appName + "_GET_BG_RECORD_SYNC_SERVICE";
    private static final String TAG = "GLU_refresh_swipe_list";
    public static final String DeleteBGRecordService = SoHappyParameter.appName
            + "_DELETE_BLOODGLUCOSE_RECORD_SERVICE";
    /**
     * Holds the array last passed to setListView; swipe positions index into it, so it must match
     * what the adapter shows.
     */
    private BloodGlucoseData[] gluDataArray = null;
    private RefreshSwipeMenuListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setListView(BloodGlucoseData[] dataArray) {
        super.setListView(dataArray);
        // The same view that the parent treats as a plain ListView; the cast requires the layout
        // to supply the refreshable subclass.
        listView = (RefreshSwipeMenuListView) findViewById(R.id.llallGroupItems);
        // Set on every rebuild, even for null data, so pulling still works while only the blank
        // placeholder row is shown.
        listView.setOnHeaderRefreshListener(onHeaderRefreshListener);
        this.gluDataArray=dataArray;
        if (dataArray != null) {
            // The menu is attached only when data exists, so the blank placeholder row cannot be
            // swiped.
            listView.setMenuCreator(list_swipeMenu_Creator);
            listView.setOnMenuItemClickListener(onMenuItemClickListener);
        } else {
            listView.setMenuCreator(null);
            listView.setOnMenuItemClickListener(null);
        }
    }

    //下拉刷新監聽
    private final RefreshSwipeMenuListView.OnHeaderRefreshListener onHeaderRefreshListener = new RefreshSwipeMenuListView.OnHeaderRefreshListener() {
        @Override
        public void onReFresh() {
            // With no stored version, the full path runs and the indicator is ended at once,
            // before the requests return. With a version, the indicator stays until
            // onBGRecordSync. Offline, a toast is shown and the indicator ends.
            if (commonfun.haveInternet(GLU_refresh_swipe_list.this, false)) {
                //如果本地無血糖記錄，則從服務器上下載全部記錄
                if (dbHelper.getGLULastServerVersion().equals("")) {
                    recordUploadAndDownload();
                    listView.onHeaderRefreshComplete();
                } else {
                    //下載更新
                    getBGRecordSyncService();
                }
            } else {
                Toast.makeText(GLU_refresh_swipe_list.this, R.string.cannot_connect_to_internet,
                        Toast.LENGTH_SHORT).show();
                listView.onHeaderRefreshComplete();
            }
        }
    };

    //生成列表按鈕
    private final SwipeMenuCreator list_swipeMenu_Creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            //只使用 delete 按鈕
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth(dp2px(75));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(20);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    //menu監聽
    private final RefreshSwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new RefreshSwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0://delete按鈕
                    // The position indexes gluDataArray as saved by the last setListView call.
                    getDelAlertDialog(getResources().getString(R.string.delete_confirm),
                            gluDataArray[position]).show();
                    break;
            }
        }
    };

    //dp與px轉換
    private int dp2px(int dp) {
        // Converts using the display density and truncates the result. For example, at density
        // 2.0, 75 dp becomes 150 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private AlertDialog getDelAlertDialog(String message, final BloodGlucoseData data) {
        //刪除對話框
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // A connection is required even for records that exist only
                                // locally.
                                if (commonfun.haveInternet(GLU_refresh_swipe_list.this, false)) {
                                    //數據從沒上傳到伺服器
                                    if (data.getServerId() == 0) {
                                        data.setStatus("D");
                                        //更新數據庫
                                        dbHelper.updateGluRecord(data, data.getRecordId());
                                        //刷新列表
                                        setListView(getDataList());
                                    } else {//數據已經在伺服器上
                                        deleteBGRecordService(data);
                                    }
                                } else {
                                    Toast.makeText(GLU_refresh_swipe_list.this, R.string.cannot_connect_to_internet,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(R.string.strCancel, null);
        return alertDialogBuilder.create();
    }

    //删除服务
    private void deleteBGRecordService(final BloodGlucoseData data) {
        // A dialog that is already showing is cancelled and shown again, so one dialog covers this
        // request.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.cancel();
            progressDialog.show();
        }
        bloodSugarAPI.deleteRecordV2(userinfo.getUserName(), userinfo.getUserPwd(), String.valueOf(data.getServerId()), new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String methodName, String resultCode, HashMap<String, Object> hashMap) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.cancel();
                // On "0" the record is marked "D" and the list rebuilt. On "2" the user is logged
                // out. Other codes leave the record unchanged and show a toast.
                if ("0".equals(resultCode)) {
                    data.setStatus("D");
                    //更新數據庫
                    DatabaseProvider.getInstance().getDatabaseHelper().updateGluRecord(data, data.getRecordId());
                    setListView(getDataList());
                } else if ("2".equals(resultCode)) {
                    DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
                    userLogOut();
                } else {
                    Toast.makeText(GLU_refresh_swipe_list.this, R.string.cannot_connect_to_internet,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onBGRecordSync(String resultCode) {
        // listView is set by setListView, which the parent's onCreate calls before any sync.
        // Success ends the indicator with onHeaderRefreshCompleteOnLastUpdate and then rebuilds
        // the list. Failures end it with onHeaderRefreshComplete, then log out on "2" or show a
        // toast.
        if (resultCode.equals("0")) {
            listView.onHeaderRefreshCompleteOnLastUpdate();
            setListView(getDataList());
            Log.i(TAG, "onGetBGRecordSyncService Download Success");
        } else {
            listView.onHeaderRefreshComplete();
            if (resultCode.equals("2")) {
                DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
                userLogOut();
            } else {
                Log.i(TAG, "onGetBGRecordSyncService Download Fail");
                Toast.makeText(GLU_refresh_swipe_list.this, R.string.cannot_connect_to_internet,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}

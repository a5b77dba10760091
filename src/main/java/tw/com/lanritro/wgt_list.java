/*
 * Shows the signed-in user's stored weight records in a list and, when opened for a new entry,
 * syncs them with the server. onCreate builds the list from the local database.
 * recordUpdateOrDownload then uploads pending records one request at a time, each callback
 * starting the next, while the static MeasurementAPI.isRecordUploading flag stops a second chain
 * from starting. Records are then either downloaded for the last 90 days, when no server version
 * is stored, or synced from the stored version; either path refreshes the list. A result code of
 * "2" logs the user out and forces a return to login, and tapping a row opens the add screen in
 * edit mode for that record.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.WgtListAdapter;
import com.zendarel.entity.SoHappyParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.HistoryRecordAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.MeasurementAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

public class wgt_list extends MainActivity {
	/** Broadcast action of L10N_WeightRecordUploadService */
	public static final String UpLoadWeightRecordService = SoHappyParameter.appName + "_UPLOAD_WEIGHT_RECORD_SERVICE";
	public ProgressDialog progressDialog;
	private final static String TAG = "wgt_list";

	/**
	 * Both SOAP clients come from the SoapProvider singleton when the activity is constructed,
	 * before onCreate runs.
	 */
	protected final MeasurementAPI measurementAPI = SoapProvider.getInstance()
			.getMeasurementAPI();
	private final HistoryRecordAPI historyRecordAPI = SoapProvider
			.getInstance().getHistoryRecordAPI();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and its result tells iniTitleBar
		// whether the custom title layout can be installed.
		boolean hasProgress = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wgt_allview_pull_to_refresh);
		try { 
			iniTitleBar(hasProgress);
			setListView(getDataList());

			// The dialog is built before recordUpdateOrDownload because
			// downloadWeightRecordService shows it; back and outside touches cannot cancel it, so
			// only the download callback closes it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.processing));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			if (getIntent() != null) {
				// A missing extra counts as true, so an intent without it, such as the one
				// wgt_main sends, starts a sync.
				if (getIntent().getBooleanExtra("NewOrEdit", true)) {
					recordUpdateOrDownload();
				}
			}
		} catch (Exception e) {
			// Any exception during setup goes to sendErrLog instead of crashing, and the screen
			// stays in whatever state it had reached.
			commonfun.sendErrLog(e, this,
					"wgt_list onCreate Exception");
		}

	}

	/**
	 * Each title view is null-checked because the layout may lack it; the save button and title
	 * image are made INVISIBLE, so they keep their space.
	 */
	private void iniTitleBar(boolean hasProgress) {
		if (hasProgress)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);

		TextView tv = (TextView) findViewById(R.id.textView1);
		if (tv != null)
			tv.setText(R.string.str30DaysWeightRecord);

		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(View.INVISIBLE);
		}

		ImageView imgView_title = (ImageView) findViewById(R.id.imgView_title);
		if (imgView_title != null)
			imgView_title.setVisibility(View.INVISIBLE);
	}

	/**
	 * A null array, which getDataList returns when the query throws, shows one blank, unselectable
	 * row instead of records.
	 */
	public void setListView(WeightRecord[] weightRecordArray) {

		final ListView listview = (ListView) findViewById(R.id.llallGroupItems);

		listview.setDividerHeight(0);
		if (weightRecordArray != null) {
			WgtListAdapter adapter = new WgtListAdapter(this,
					userinfo.getUserName(), weightRecordArray);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// Get row data
					WeightRecord weightRecord = (WeightRecord) listview
							.getItemAtPosition(position);

					// The add screen is opened in edit mode, keyed by the record's date,
					// auto-measure flag and last update time; this activity finishes, so it is not
					// left on the back stack.
					Intent intent = new Intent();
					intent.putExtra("NewOrEdit", false);
					intent.putExtra("date", weightRecord.getDate());
					Log.d("bella0602", "weightRecord.getDate() = "
							+ weightRecord.getDate());
					intent.putExtra("autoMeasure",
							weightRecord.getAutoMeasure());
					intent.putExtra("LastUpdate", weightRecord.getLastUpdate());

					intent.setClass(wgt_list.this,
							ClassNameInfo.wgt_addClass);
					startActivity(intent);
					finish();
				}
			});
		} else {
			ArrayList<String> values = new ArrayList<String>();

			// The single empty string gives the list one blank row; the transparent selector and
			// the null listener make a tap on it show nothing and do nothing.
			values.add("");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, values);
			listview.setAdapter(adapter);
			listview.setSelector(android.R.color.transparent);
			listview.setOnItemClickListener(null);
		}
	}

	/**
	 * When the query throws, the exception text is shown in an alert and null is returned.
	 */
	protected WeightRecord[] getDataList() {
		try {
			WeightRecord[] weightRecordArray = dbHelper
					.getWeightRecordArrayByUserName(userinfo.getUserName(),
							false);
			return weightRecordArray;
		} catch (Exception ex) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage(ex.toString());
			ad.show();
		}
		return null;
	}

	/**
	 * Nothing happens offline. Pending uploads start only when the count is non-zero and no chain
	 * is already running. The download or sync below runs right away in every case, and the end of
	 * an upload chain runs it again.
	 */
	protected void recordUpdateOrDownload() {

		if (commonfun.haveInternet(this, false)) {
			if (dbHelper.getNotUploadWeightRecordCountByUserName(userinfo
					.getUserName()) != 0) {
				if (MeasurementAPI.isRecordUploading == false) {
					WeightRecord[] weightRecordArray = dbHelper
							.getNotUploadWeightRecordByUserName(
									userinfo.getUserName(), null);
					uploadData(weightRecordArray);
				}
			}
			// An empty stored version means none has been saved yet, so the 90-day download runs;
			// otherwise an incremental sync starts from that version.
			if (dbHelper.getMeasureLastServerVersion().equals("")) {
				downloadWeightRecordService();
			} else {
				getMRecordSyncService();
			}
		}
	}

	private void uploadData(WeightRecord[] weightRecordInfoArray) {

		// Returning here, before the flag is set, means the flag is raised only when at least one
		// request will be sent.
		if (weightRecordInfoArray == null
				|| weightRecordInfoArray.length == 0) {
			return;
		}

		MeasurementAPI.isRecordUploading = true;
		// The chain starts at index 0, with endIndex as the last index; for three records endIndex
		// is 2, and the callbacks run indexes 0, 1 and 2 in turn.
		uploadData(measurementAPI, weightRecordInfoArray, userinfo.getUserName(),
				userinfo.getUserPwd(), weightRecordInfoArray.length - 1, 0);
	}

	/**
	 * Each call sends array[currentIndex]; the next call is made from that request's callback, so
	 * records go out strictly one after another.
	 */
	private void uploadData(final MeasurementAPI mm, final WeightRecord[] array,
			final String account, final String password, final int endIndex,
			final int currentIndex) {
		final WeightRecord w = array[currentIndex];
		SoapRequestFinish mdf = new SoapRequestFinish() {
			@Override
			public void onRequestFinish(String requestName,
					String resultCode, HashMap<String, Object> resultData) {

				do {
					// Only a "0" result with a server id other than "-1" marks the record as
					// uploaded: it gets the id and update flag 0 and is rewritten by date. Any
					// other result leaves it pending, but the chain still moves on.
					if ("0".equals(resultCode)) {
						String serverId = (String) resultData.get("serverId");
						if ("-1".equals(serverId)) {
							break;
						}

						w.setServerID(serverId);
						w.setUpdateFlag(0);

						DatabaseHelper databaseHelper = DatabaseProvider
								.getInstance().getDatabaseHelper();
						databaseHelper.updateWeightRecordByDate(w,
								w.getDate());
					}
				} while (false);


				// On the last index the flag is cleared and the version is read again from the
				// database before choosing between download and sync, as in
				// recordUpdateOrDownload.
				if (endIndex != currentIndex) {
					uploadData(mm, array, account, password, endIndex,
							currentIndex + 1);
				} else {
					MeasurementAPI.isRecordUploading = false;
					if ("".equals(DatabaseProvider.getInstance()
							.getDatabaseHelper().getMeasureLastServerVersion())) {
						downloadWeightRecordService();
					} else {
						getMRecordSyncService();
					}
				}
			}
		};
		// A record with an empty server id is sent as a new record, and one with an id is sent as
		// an update.
		if (w.getServerID().length() == 0) {
			mm.addRecordL10NV2(account, password, w, mdf);
		} else {
			mm.updateRecordV4(account, password, w, mdf);
		}

	}

	protected void downloadWeightRecordService() {
		// A dialog that is already showing is dismissed and shown again, and it stays up until the
		// response arrives.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog.show();
		}

		// The range runs from 90 days before now up to now, both formatted in local time with a
		// 'T' separator. A run at 10:00 asks for records from 10:00 ninety days earlier up to
		// 10:00 today.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		Calendar calendar = Calendar.getInstance();
		final String maxDateTime = sdFormat.format(calendar.getTime());
		calendar.add(Calendar.DATE, -90);
		final String minDateTime = sdFormat.format(calendar.getTime());

		historyRecordAPI.getWeightRecordV6(userinfo.getUserName(),
				userinfo.getUserPwd(), minDateTime, maxDateTime,
				new SoapRequestFinish() {
					@SuppressWarnings("unchecked")
					@Override
					public void onRequestFinish(String requestName,
							String resultCode, HashMap<String, Object> resultData) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if ("0".equals(resultCode)) {
							Log.i(TAG,
									"onDownloadWeightRecordService DownLoad Success");
							List<WeightRecord> weightRecordList = (List<WeightRecord>) resultData
									.get("records");
							if (weightRecordList != null) {
								for (WeightRecord weightRecord : weightRecordList) {
									DatabaseProvider
											.getInstance()
											.getDatabaseHelper()
											.insertOrUpdateWeightRecord(
													weightRecord);
								}
							}

							// After merging, the list is rebuilt from the database and the server
							// version is fetched, so later openings take the sync path.
							setListView(getDataList());
							getMeasureVersionService();
						} else if ("2".equals(resultCode)) {
							DatabaseProvider.getInstance().getDatabaseHelper()
									.logoutUser();
							userLogOut();
						} else {
							Log.i(TAG,
									"onDownloadWeightRecordService Download Fail");
							Toast.makeText(wgt_list.this,
									R.string.cannot_connect_to_internet,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * The server's measurement version is stored unless it is "-1". Failures are ignored, so the
	 * next opening repeats the full download.
	 */
	private void getMeasureVersionService() {
		measurementAPI.getMRecordVersion(userinfo.getUserName(),
				userinfo.getUserPwd(), new SoapRequestFinish() {

					@Override
					public void onRequestFinish(String requestName,
							String resultCode, HashMap<String, Object> resultData) {
						if ("0".equals(resultCode)) {
							String version = (String) resultData.get("version");
							do {
								if ("-1".equals(version)) {
									break;
								}
								DatabaseProvider
										.getInstance()
										.getDatabaseHelper()
										.addOrUpdateMeasureServerVersion(version);

							} while (false);
						}
					}
				});

	}

	/**
	 * The request sends the stored version. On "0" the returned version is saved unless it is
	 * "-1", and the returned records are inserted or updated. onMRSyncService then handles the
	 * code for success and failure alike.
	 */
	protected void getMRecordSyncService() {
		historyRecordAPI.syncMRecord(userinfo.getUserName(),
				userinfo.getUserPwd(), dbHelper.getMeasureLastServerVersion(),
				new SoapRequestFinish() {
					@SuppressWarnings("unchecked")
					@Override
					public void onRequestFinish(String requestName,
							String resultCode, HashMap<String, Object> resultData) {
						if ("0".equals(resultCode)) {
							do {
								String version = (String) resultData
										.get("version");
								if ("-1".equals(version)) {
									break;
								}
								DatabaseProvider
										.getInstance()
										.getDatabaseHelper()
										.addOrUpdateMeasureServerVersion(version);
							} while (false);
							List<WeightRecord> weightRecordList = (List<WeightRecord>) resultData
									.get("records");
							if (weightRecordList != null) {
								for (WeightRecord weightRecord : weightRecordList) {
									DatabaseProvider
											.getInstance()
											.getDatabaseHelper()
											.insertOrUpdateWeightRecord(
													weightRecord);
								}
							}
						}
						onMRSyncService(resultCode);
					}
				});
	}

	protected void onMRSyncService(String FinalResult) {
		// "0" refreshes the list, "2" logs out as the download path does, and any other code only
		// shows a connection message.
		if ("0".equals(FinalResult)) {
			setListView(getDataList());
			Log.d(TAG, "onGetMeasureRecordSyncService Sync Success");
		} else if ("2".equals(FinalResult)) {
			DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
			userLogOut();
		} else {
			Toast.makeText(wgt_list.this, R.string.cannot_connect_to_internet,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Back and outside touches cannot dismiss the dialog. Its only button opens login with the
	 * user name in the "name" extra and finishes this activity.
	 */
	protected void userLogOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(wgt_list.this);

		View view = LayoutInflater.from(wgt_list.this).inflate(
				R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(R.string.cert_error);

		builder.setView(view);

		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("name", userinfo.getUserName());
						intent.setClass(wgt_list.this, login.class);
						startActivity(intent);
						finish();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
		return;
	}

	public void onBackPressed() {
		Back();
	}

	/**
	 * Back always opens the add screen and finishes, instead of returning to the previous screen.
	 */
	public void Back() {
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.wgt_addClass);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepAnalyzeRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.Pedometer_Object;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class NewCalneZaRecord extends MainActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private PowerManager.WakeLock wakeLock;
    private int new_point = 0;
    /**
     * Service action names are prefixed with the app name.
     */
    public static final String DeleteHRMSmartWristbandService = SoHappyParameter.appName+"_DELETE_HRM_SMART_WRISTBAND_SERVICE";
    public static final String AddHRMSmartWristbandService = SoHappyParameter.appName+"_ADD_HRM_SMART_WRISTBAND_SERVICE";
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    private LsDeviceInfo device_out = new LsDeviceInfo();
    private ProgressDialog BTprogressDialog;
    private int typeMode;
    private boolean bt_or_share;
    public void onResume() {
        Log.d("NewCalneZaRecord", "onResume");
        super.onResume();
        // A Bluetooth progress dialog left over from an earlier pass is closed before the views
        // are rebuilt.
        if(BTprogressDialog != null && BTprogressDialog.isShowing()){
            BTprogressDialog.cancel();
        }
        setView();
    }
    public void onPause() {
        Log.d("NewCalneZaRecord", "onPause");
        super.onPause();
        // The BLE link is dropped whenever the screen leaves the foreground.
        cancelBTLink();
        if(BTprogressDialog != null && BTprogressDialog.isShowing()){
            BTprogressDialog.cancel();
        }
    }
    private void releaseWakeLock() {
        // The lock is cleared only when it is held. An unheld lock stays referenced.
        if ((this.wakeLock != null) && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        String mMacAddress, mFirmwareVersion;
        Log.i("NewCalneZaRecord", "get requestCode = " + paramInt1);
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        if (paramInt2 == RESULT_OK) {
            // QR code scan result
            if(paramInt1 == 1) {
                String qr_code_data = paramIntent.getExtras().getString("MacAddress");
                Log.d("NewCalneZaRecord", "qr code data = " + qr_code_data);
                if(commonfun.haveInternet(this,false)) {
                    // Drops any dialog still showing so that only one non-cancelable processing
                    // dialog is ever on screen.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.cancel();
                    }
                    if( qr_code_data!=null && qr_code_data.length()>0 ) {
                        // Expects exactly "<mac>,<firmware>". String.split drops trailing empty
                        // parts, so "MAC," yields one part and falls through to the serial-number
                        // check below.
                        if( qr_code_data.contains(",") && (qr_code_data.split(",").length ==2) ){ // "<mac address>,<firmware version>"
                            mMacAddress = qr_code_data.split(",")[0];
                            mFirmwareVersion = qr_code_data.split(",")[1];
                            if( mFirmwareVersion.equals("") )
                                mFirmwareVersion = "A882";
                            // The MAC must be 12 hex digits with no separators. Any other value
                            // starts nothing and shows no toast.
                            if (mMacAddress.length() == 12 && CommonFunction.isHexNumber(mMacAddress)) {
                                progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false);
                                Intent intent = new Intent(NewCalneZaRecord.this, AddHRMSmartWristbandService.class);
                                intent.putExtra("MacAddress", mMacAddress);
                                intent.putExtra("FirmwareVersion", mFirmwareVersion);
                                // Firmware containing GSH420R in any case sends an empty Type;
                                // everything else is registered as "A5".
                                intent.putExtra("Type", (mFirmwareVersion.toUpperCase().contains("GSH420R") ? "": "A5"));
                                intent.putExtra("CreateDate", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
                                startService(intent);
                            }
                        } else if( qr_code_data.replace(" ","").length() == 16 ) {
                            String deviceSN = qr_code_data.replace(" ","");
                            progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false);
                            Intent intent = new Intent(NewCalneZaRecord.this, AddUserKeyByUserService.class );
                            intent.putExtra("DeviceId", "");
                            intent.putExtra("DeviceSN", deviceSN);
                            intent.putExtra("UserKey", "0");
                            intent.putExtra("PasswordForApp", "0");
                            intent.putExtra("LastUpdated", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
                            startService(intent);
                        } else
                            Toast.makeText(NewCalneZaRecord.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(NewCalneZaRecord.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NewCalneZaRecord.this, R.string.network_not_stable, Toast.LENGTH_LONG).show();
                }
            }
            // Bluetooth enable result
            if(paramInt1 == 0){
                Log.d("NewCalneZaRecord","REQUEST_ENABLE_BT result OK");
                // After Bluetooth is enabled, the BLE manager is re-initialized only for A883,
                // A856 or firmware containing T0.
                if (this.device_out != null && this.device_out.getFirmwareVersion()!=null &&
                        ( this.device_out.getFirmwareVersion().equals("A883") || this.device_out.getFirmwareVersion().equals("A856") || this.device_out.getFirmwareVersion().contains("T0") )
                ) {
                    mLsBleManager = LsBleManager.getInstance();
                    if (mLsBleManager != null) {
                        Log.d("NewCalneZaRecord", "status = " + mLsBleManager.getLsBleManagerStatus());
                        // The receive service is stopped before initialize() and the permission
                        // request reconnect to the stored device.
                        stopBleDataReceiveService();
                        mLsBleManager.initialize(this);
                        requestPermission(this.device_out.getMacAddress(), this.device_out.getFirmwareVersion(), this.device_out.getHardwareVersion());
                    }
                }
            }
        }
        else if(paramInt2 == RESULT_CANCELED){
            // Notification listener settings result
            if(paramInt1 == 3) {
                if (commonfun.NotificationListenerIsOpen(NewCalneZaRecord.this))
                    dbHelper.updateMessageReminderSetting(1);
                else
                    dbHelper.updateMessageReminderSetting(0);
                CommonFunction.setMessageReminder(NewCalneZaRecord.this, mLsBleManager);
            }
        }
    }

    /**
     * Recreates this screen by starting a new instance and finishing the current one.
     */
    public void Back() {
        Intent intent = new Intent();
        intent.setClass(NewCalneZaRecord.this, NewCalneZaRecord.class);
        startActivity(intent);
        finish();
    }// end Back()

    public void Back(String msg) {
        // The dialog is shown only when the firmware is known and is not A883 or A856. Any dialog
        // already showing is replaced.
        if (this.device_out != null && this.device_out.getFirmwareVersion()!=null && !this.device_out.getFirmwareVersion().equals("A883")
                &&  !this.device_out.getFirmwareVersion().equals("A856")
        ){
            if(alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = getAlertMessageDialog(msg);
            alertDialog.show();
        }
    }// end Back()

    private AlertDialog getAlertMessageDialog(String msg) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        //inflate view
        final View dialog_view = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = dialog_view.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        dialog_builder.setView(dialog_view);
        dialog_builder.setPositiveButton(R.string.submit, null);
        return dialog_builder.create();
    }

    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(intent);
        finish();
    }

    public void onPageScrollStateChanged(int state) {
        Log.i("NewCalneZaRecord", "onPageScrollStateChanged, point =" + state);
    }

    public void onPageSelected(int position) {
        Log.i("NewCalneZaRecord", "onPageSelected, point =" + position);
        // The page is rebuilt only on an actual page change. new_point holds the current page and
        // selects the share text and the chart screen.
        if (this.new_point != position) {
            if (position == 0) {
                setSportView(userinfo.getUserId());
                mViewPager.setCurrentItem(0);
            } else if (position == 1) {
                setSleepView(userinfo.getUserId());
                mViewPager.setCurrentItem(1);
                // Opening the sleep page starts analysis whenever raw rows with flag 1 exist.
                if (dbHelper.getA5SleepRecordTemp(userinfo.getUserId(), 1).length > 0) {
                    analyzeSleepThread();
                }
            } else if (position == 2) {
                setHeartRateView(userinfo.getUserId());
                mViewPager.setCurrentItem(2);
            }
        }
        this.new_point = position;
    }

    public void onClickSport(View view) {
        setSportView(userinfo.getUserId());
        mViewPager.setCurrentItem(0);
    }

    public void onClickSleep(View view) {
        setSleepView(userinfo.getUserId());
        mViewPager.setCurrentItem(1);
    }

    public void onClickHeartRate(View view) {
        setHeartRateView(userinfo.getUserId());
        mViewPager.setCurrentItem(2);
    }

    public void goToShare(View view) {
        // These flags are set before the storage permission request.
        bt_or_share = false;
        typeMode = 2;
        startRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    private void goShare() {
        // capture the current screen
        View rootView = getWindow().getDecorView().getRootView();
        // The drawing cache must be enabled to read the window contents. The bitmap is copied
        // before the cache is turned off.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        File file = CommonFunction.saveBmpToExternal(bitmap, "Record.png");
        // Falls back to internal storage when the external save returns null.
        if (file == null) {
            file = CommonFunction.saveBmpToInternal(this, bitmap, "Record.png");
        }
        Uri uri;
        // Below API 23 a plain file Uri is used. From 23 on, a content Uri is used, and its
        // authority must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < 23)
            uri = Uri.fromFile(file);
        else
            uri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", file);
        String shareText;
        // Each page index 0 to 2 has its own share text. Any other value shares an empty string.
        if (new_point == 0)
            shareText = getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_steps_from) + "\n\n";
        else if (new_point == 1)
            shareText = getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_sleep_from) + "\n\n";
        else if (new_point == 2)
            shareText = getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_heart_rate_from) + "\n\n";
        else
            shareText = "";
        CommonFunction.shareCheckResult(this, shareText, "", uri);
    }

    /**
     * The chart screen opened is the one for the current page, and this screen is then closed.
     */
    public void goToChartActivity(View view) {
        Intent intent = new Intent();
        if (new_point == 0) {
            intent.setClass(this, Smart_band_sport_chart.class);
        } else if (new_point == 1) {
            intent.setClass(this, Smart_band_sleep_chart.class);
        } else if (new_point == 2) {
            intent.setClass(this, Smart_band_heart_rate_chart.class);
        }
        startActivity(intent);
        finish();
    }

    private void showQrDialog() {
        if (this.device_out != null && this.device_out.getFirmwareVersion()!=null) {
            try {
                Bitmap bitmap;
                // A883, A856, A853 and T0 firmware encode "<mac>,<firmware>", the same format
                // onActivityResult parses. Other firmware encodes only the MAC.
                if (!this.device_out.getFirmwareVersion().equals("A883") && !this.device_out.getFirmwareVersion().equals("A856")
                        && !this.device_out.getFirmwareVersion().equals("A853") && !this.device_out.getFirmwareVersion().contains("T0"))
                    bitmap = encodeAsBitmap(this.device_out.getMacAddress());
                else
                    bitmap = encodeAsBitmap(this.device_out.getMacAddress() + "," + this.device_out.getFirmwareVersion());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View dialog_view = LayoutInflater.from(this).inflate(R.layout.image_text_dialog, null);
                ImageView imageView_qr = dialog_view.findViewById(R.id.imageView_qr);
                imageView_qr.setImageBitmap(bitmap);
                TextView tvMessage = dialog_view.findViewById(R.id.tvMessage);
                // An empty firmware string is shown as A882, the same default the scan parser
                // applies.
                if (!this.device_out.getFirmwareVersion().equals(""))
                    tvMessage.setText(this.device_out.getMacAddress() + "," + this.device_out.getFirmwareVersion());
                else
                    tvMessage.setText(this.device_out.getMacAddress() + ",A882");
                builder.setView(dialog_view);
                builder.setIcon(R.drawable.bt_icon);
                builder.setMessage(R.string.save_bt_devices_mac_address);
                builder.setTitle(R.string.delete_bt_devices);
                builder.setPositiveButton(R.string.strSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // save the QR code dialog as an image
                        dialog_view.setDrawingCacheEnabled(true);
                        Bitmap qrBitmap = Bitmap.createBitmap(dialog_view.getDrawingCache());
                        dialog_view.setDrawingCacheEnabled(false);
                        String fileName;
                        // The saved file name depends on the firmware: T0 gets the M2 prefix and
                        // every other version gets B6.
                        if (device_out.getFirmwareVersion().contains("T0"))
                            fileName = "LS405-M2_" + device_out.getMacAddress() + ".png";
                        else
                            fileName = "LS405-B6_" + device_out.getMacAddress() + ".png";
                        // The image is written to DCIM before the network check, so it is kept
                        // even when offline.
                        CommonFunction.saveBmpToDefaultDCIM(qrBitmap, fileName);
                        if (commonfun.haveInternet(NewCalneZaRecord.this, false)) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false);
                            String lastUpdated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
                            Intent intent = new Intent();
                            intent.setClass(NewCalneZaRecord.this, DeleteHRMSmartWristbandService.class);
                            // After the image is saved, the server unbind targets the first device
                            // in the list adapter, not device_out.
                            intent.putExtra("MacAddress", mLeDeviceListAdapter.getDevice(0).getMacAddress());
                            intent.putExtra("LastUpdated", lastUpdated);
                            startService(intent);
                        } else {
                            Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.strCancel, null);
                builder.show();
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;
        try {
            // Returns null when the writer rejects the input, so the dialog's ImageView then gets
            // a null bitmap.
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException e) {
            // unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and the rest opaque white, giving a fully opaque
                // ARGB_8888 image.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The row stride is fixed at 500, the size requested from the encoder; pixels holds
        // width*height entries laid out with a stride of width.
        bitmap.setPixels(pixels, 0, 500, 0, 0, width, height);
        return bitmap;
    }

    public void goToSportSet(View view) {
        if (mLsBleManager != null && device_out != null) {
            // Sport settings open only while the band reports CONNECTED_SUCCESS.
            if (mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                Intent intent = new Intent();
                intent.setClass(this, SportSet.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.need_connect_pedo_first, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.need_connect_pedo_first, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProcessingDialog() {
        Log.d("NewCalneZaRecord", "showProcessingDialog");
        if (this.device_out != null && this.device_out.getFirmwareVersion()!=null) {
            // For A883, A856 and T0 firmware any open dialog is only closed. Other firmware gets a
            // new non-cancelable one.
            if (this.device_out.getFirmwareVersion().equals("A883") || this.device_out.getFirmwareVersion().equals("A856") || this.device_out.getFirmwareVersion().contains("T0")
            ) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }else{
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
            }
        }
    }
    /**
     * The dialog cannot be dismissed. Its only button opens login with the user name filled in and
     * closes this screen.
     */
    private void showPwdErrorDialog() {
        final Intent intent = new Intent();
        intent.putExtra("name", userinfo.getUserName());
        intent.setClass(this, login.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialog_view = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = dialog_view.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.cert_error));
        builder.setView(dialog_view);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    private void uploadData() {
        Log.d("NewCalneZaRecord", "uploadData");
        SleepRecord [] uploadSlp ;
        HeartRateRecord [] uploadHr;
        SportRecord [] uploadSpt;

        // Temp tables are moved into the record tables first, even when offline. Uploads then read
        // only from the record tables.
        List<Pedometer_Object> pedo_list = dbHelper.getNotUploadSleepRecordTempByUserId(userinfo.getUserId());
        if(pedo_list.size() > 0){
            // Sleep temp rows are removed only when parsing succeeds. Heart-rate and sport temp
            // rows below are removed right after the copy.
            if(parserSleepData(pedo_list))
                dbHelper.deleteSleepRecordTemp(userinfo.getUserId());
        }
        if(dbHelper.getHeartRateRecordTempCountByUserId(userinfo.getUserId())>0){
            dbHelper.copyHeartRateTempToHeartRateRecord(userinfo.getUserId(), true);
            dbHelper.deleteHeartRateRecordTemp(userinfo.getUserId());
        }
        if(dbHelper.getSportRecordTempCountByUserId(userinfo.getUserId())>0){
            dbHelper.copySportRecordTempToSportRecordV2(userinfo.getUserId());
            dbHelper.deleteSportRecordTemp(userinfo.getUserId(), "");
        }
        if(commonfun.haveInternet(this, false)) {
            // Static isUploading flags stop a second service from starting while one is still
            // running.
            if(!AddOriginalSleepRecordsService.isUploading) {
                int uploadRawSlp = dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 0);
                Log.d("NewCalneZaRecord", "uploadRawSlp.length=" + uploadRawSlp);
                // Raw sleep rows with flag 0 are uploaded first. Rows with flag 1 are deleted only
                // when no flag-0 rows remain.
                if (uploadRawSlp > 0)
                    addOriginalSleepRecords();
                else if (!DeleteOriginalSleepRecordsService.isUploading && dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 1) > 0) {
                    deleteOriginalSleepRecords();
                }
            }
            uploadHr = dbHelper.getNotUploadHeartRateRecordByUserId(userinfo.getUserId());
            Log.d("NewCalneZaRecord", "uploadHr.length=" + uploadHr.length);
            if (!HeartRateRecordUploadService.isUploading && uploadHr.length > 0) {
                uploadJsonHeartRateRecordService();
            }
            uploadSpt = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId(), null, "Y");
            Log.d("NewCalneZaRecord", "uploadSpt.length=" + uploadSpt.length);
            if (!SportRecordJsonUploadService.isUploading && uploadSpt.length > 0){
                uploadJsonSportRecordService(uploadSpt);
            }
            uploadSlp = dbHelper.getNotUploadSleepRecordByUserId(userinfo.getUserId());
            Log.d("NewCalneZaRecord", "uploadSlp.length=" + uploadSlp.length);
            if (!SleepAnalyzeRecordUploadService.isUploading && uploadSlp.length > 0) {
                uploadJsonSleepRecordService();
            }
        }
    }
}

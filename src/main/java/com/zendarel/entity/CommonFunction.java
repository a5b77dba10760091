/*
 * Gathers helpers that keep no state between calls apart from constants, and the date methods
 * written here build their own formats on each call. Error reports go through sendErrLog or
 * sendSleepLog: each writes a text file under ERROR_LOG_DIR in the app's files, then starts
 * AddAppLogService with the file's folder and name as extras. Pictures pass through decodeFile,
 * saveBitmap and loadBitmap in the files dir. Band settings are read from DatabaseHelper or
 * preferences and pushed to LsBleManager under fixed keys. Both instance and static methods exist,
 * so some need a CommonFunction object and others don't.
 */
package com.zendarel.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.push.PedometerAlarmClockSetting;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.utility.GetDateTimeUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.tempuri.ServerAddress;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import com.zendarel.service.AddAppLogService;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import tw.com.lanritro.NewOrEditMemberPlan;
import tw.com.lanritro.login;

/**
 * Helpers shared by the screens and services: network state, error logs sent to the server,
 * bitmaps kept in the app's files, dates and times, formats and small screen effects.
 * Screens and services that may not be in the build yet are reached by class name.
 */
public class CommonFunction {
    private static final String TAG = "CommonFunction";

    /** Internal folder of the log files that AddAppLogService uploads and then deletes. */
    private static final String ERROR_LOG_DIR = "errorLog";

    // region network

    /**
     * True when an active network is connected. Roaming is accepted either way, as in
     * NetworkHelper.haveInternet of the ECG and thermometer modules.
     */
    public boolean haveInternet(Context context, boolean allowRoaming) {
        // getSystemService can give null, and getActiveNetworkInfo gives null when no network is
        // active; both cases end as false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager == null ? null : connManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public Bitmap getBitmapFromURL(String src) {
        try {
            // The address goes through ServerAddress.map before it is opened. On the UI thread
            // Android throws NetworkOnMainThreadException, which lands in the catch and gives
            // null, so call this from a worker thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.map(src)).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the body is not a picture, and that null is returned
            // as is.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // endregion

    // region error logs

    /**
     * Writes the exception with the phone information to a log file and has AddAppLogService
     * upload it (the service deletes the file afterwards).
     */
    public void sendErrLog(Exception ex, Context context, String message) {
        // Everything sits in one try, so reporting an error never throws into the caller's own
        // error handling.
        try {
            Log.e(TAG, message, ex);
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // The millisecond timestamp keeps two logs written in the same second apart. Locale.US
            // keeps the digits ASCII in the file name.
            String fileName = "Log_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date()) + ".txt";
            // The file is written before the service starts, because the service is given only its
            // folder and name. Its text is the phone information, a line break and the stack
            // trace.
            saveFileToInternalStorage(context, ERROR_LOG_DIR, fileName, getPhoneInfo(context) + "\n" + trace);
            callAddAppLogService(context, message, ERROR_LOG_DIR, "Android/" + ClassNameInfo.appName, fileName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends only a message, with no file. */
    public void callAddAppLogService(Context context, String message) {
        callAddAppLogService(context, message, "", "Android/" + ClassNameInfo.appName, "", false);
    }

    /**
     * Starts AddAppLogService: localFilePath/fileName is the internal file to upload into the
     * server folder filePath; with callback the result comes back as its broadcast.
     */
    public void callAddAppLogService(Context context, String message, String localFilePath, String filePath, String fileName, boolean callback) {
        // These five extras are all the service is given; nothing here checks that the named file
        // exists.
        Intent intent = new Intent();
        intent.setClass(context, AddAppLogService.class);
        intent.putExtra("msg", message);
        intent.putExtra("localFilePath", localFilePath);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileName", fileName);
        intent.putExtra("callback", callback);
        context.startService(intent);
    }

    /**
     * Uploads today's band log (the files DatabaseHelper.exportLog writes) with the phone
     * information. The screen hears the result through AddAppLogService's broadcast.
     */
    public void sendSleepLog(Context context) {
        // Phone information comes first, then the band log if one exists.
        StringBuilder content = new StringBuilder(getPhoneInfo(context)).append("\n");
        // Only today's file is read: its name carries the date as yyyyMMdd, inside the fixed log
        // folder on external storage.
        File log = new File(Environment.getExternalStorageDirectory().getPath() + "/GSH420R_Log/",
                "Log_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        byte[] data = readFile(log);
        // A missing or unreadable file makes readFile give null, and then only the phone
        // information is uploaded. Bytes are decoded with the platform charset, which is UTF-8 on
        // Android.
        if (data != null)
            content.append(new String(data));
        String fileName = "SleepLog_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date()) + ".txt";
        saveFileToInternalStorage(context, ERROR_LOG_DIR, fileName, content.toString());
        // Unlike sendErrLog, callback is true here, so the screen gets the service's broadcast.
        callAddAppLogService(context, "SleepLog", ERROR_LOG_DIR, "Android/" + ClassNameInfo.appName, fileName, true);
    }

    public void saveFileToInternalStorage(Context context, String dir, String fileName, String content) {
        try {
            // The folder is created on first use, and an existing file of the same name is
            // overwritten.
            File folder = new File(context.getFilesDir(), dir);
            if (!folder.exists())
                folder.mkdirs();
            FileOutputStream fos = new FileOutputStream(new File(folder, fileName));
            // Failures are only printed, so a caller that uploads next may find no file.
            fos.write(content.getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's bytes, or null when it is missing or unreadable. */
    public byte[] getFileFromInternalStorage(Context context, String dir, String fileName) {
        return readFile(new File(new File(context.getFilesDir(), dir), fileName));
    }

    public void deleteFileInInternalStorage(Context context, String dir, String fileName) {
        // An empty name is refused because new File(folder, "") would denote the folder itself.
        // The result of delete is not checked.
        if (dir == null || fileName == null || fileName.length() == 0)
            return;
        new File(new File(context.getFilesDir(), dir), fileName).delete();
    }

    private static byte[] readFile(File file) {
        // isFile is false both for a missing path and for a directory, so both give null.
        if (!file.isFile())
            return null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB at a time until read reports the end, so the whole file is held in
            // memory.
            while ((n = fis.read(buffer)) > 0)
                bos.write(buffer, 0, n);
            fis.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Brand, model, Android version and app version, one per line. */
    public static String getPhoneInfo(Context context) {
        // The output is four lines: Brand, Model, "OS: Android" with the release, and App with
        // ClassNameInfo.appName and the version name.
        return "Brand: " + Build.BRAND + "\nModel: " + Build.MODEL + "\nOS: Android " + Build.VERSION.RELEASE
                + "\nApp: " + ClassNameInfo.appName + " " + getVersionName(context);
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is whatever the manifest declares and can itself be null. A missing
            // package leaves "".
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /** Copies a database of this app into directory (which must exist and be writable). */
    public static void exportDb(Context context, String exportDbName, String directory, String targetDbName) {
        try {
            File dir = new File(directory);
            // getDatabasePath only builds the path, so the exists check is what tells whether the
            // database was ever created.
            File currentDB = context.getDatabasePath(exportDbName);
            // An unwritable folder or a missing database means nothing is copied and no error is
            // reported.
            if (dir.canWrite() && currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(new File(dir, targetDbName)).getChannel();
                // Copies src.size() bytes from position 0, and a file already named targetDbName
                // is overwritten.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region screens

    /** Opens the member-plan screen; finish closes the calling screen. */
    public void goAndSetMemberPlan(Activity activity, boolean finish) {
        // Passes isRegister as the string "false".
        goAndSetMemberPlan(activity, finish, "false");
    }

    /** isRegister "true" makes the plan screen store the first settings of a new member. */
    public void goAndSetMemberPlan(Activity activity, boolean finish, String isRegister) {
        if (activity == null)
            return;
        Intent intent = new Intent();
        intent.setClass(activity, NewOrEditMemberPlan.class);
        // isRegister is sent as a String extra, not as a boolean.
        intent.putExtra("isRegister", isRegister);
        // The callers come here when the server has no plan ("4"): the plan screen then says so and
        // does not fetch one (else its own "4" would reopen it again and again).
        intent.putExtra("msg", "true");
        activity.startActivity(intent);
        // Finishing after startActivity lets the plan screen take the caller's place in the back
        // stack.
        if (finish)
            activity.finish();
    }

    /**
     * The server refused the stored account (result "2"): logs the user out and opens login with
     * the user name, after the account-error message.
     */
    public void Logout(Activity activity) {
        Logout(activity, true);
    }

    /** As Logout(activity); without showDialog login opens at once. */
    public void Logout(final Activity activity, boolean showDialog) {
        DatabaseHelper dbHelper = DatabaseProvider.getInstance(activity).getDatabaseHelper();
        // The user name is taken before logoutUser, so the login intent can carry it.
        UserInfo userInfo = dbHelper.getLoginUserInfo();
        dbHelper.logoutUser();
        final Intent intent = new Intent();
        intent.putExtra("name", userInfo.getUserName());
        intent.setClass(activity, login.class);
        // Without the dialog, login starts and the screen finishes at once, and no message is
        // shown.
        if (!showDialog) {
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.cert_error);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(intent);
                activity.finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Neither back nor a touch outside dismisses the dialog. The only way on is the button,
        // which opens login and finishes the screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** True when this app may read the notifications (needed for the band's message reminder). */
    public boolean NotificationListenerIsOpen(Context context) {
        // The setting lists the enabled listener components in one string. contains matches if any
        // of them includes this package name in its text.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    /** Asks the user to allow notification access; the answer comes back to onActivityResult. */
    public void openNotificationListenerDialog(final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.open_notification_listener);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system screen for notification access. Returning from it delivers
                // requestCode to the activity's onActivityResult, where NotificationListenerIsOpen
                // can be checked again.
                activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode);
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.strCancel, null);
        builder.show();
    }

    /** Shows "updated" with the current time, e.g. "Updated: 2024/03/05 14:07". */
    public void GetNowTimeTitle(TextView textView, Activity activity) {
        // The label text and getDateTime are joined with no space between them; a null textView
        // does nothing.
        if (textView != null)
            textView.setText(activity.getString(R.string.strUpdateTime) + getDateTime());
    }

    /** Marks tab index of a tab bar as selected and the other tabs as not. */
    public static void setFragmentTab(View tabBar, int index) {
        // Anything but a ViewGroup is ignored. An index outside the children leaves every tab
        // unselected, for example 3 on a bar of three tabs.
        if (!(tabBar instanceof ViewGroup))
            return;
        ViewGroup group = (ViewGroup) tabBar;
        for (int i = 0; i < group.getChildCount(); i++)
            group.getChildAt(i).setSelected(i == index);
    }

    /** Blinks a view (alpha 1 to 0 and back, flickTime ms each way) until stopFlick. */
    public static void startFlick(View view, int flickTime) {
        if (view == null)
            return;
        // Alpha runs from 1 to 0 over flickTime ms and, through REVERSE, back again, endlessly;
        // 500 gives one full blink per second.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(flickTime);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public static void stopFlick(View view) {
        if (view == null)
            return;
        // The animation never changed the view's alpha property, so after clearAnimation the view
        // shows at its own alpha.
        view.clearAnimation();
    }

    /** Lets the user send the text, link and picture with an app of their choice. */
    public static void shareCheckResult(Context context, String shareText, String shareLink, Uri shareUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A picture makes the whole share image/png; otherwise it is plain text.
        intent.setType(shareUri != null ? "image/png" : "text/plain");
        // Text and link are joined without a separator, and a null part counts as empty.
        String text = (shareText == null ? "" : shareText) + (shareLink == null ? "" : shareLink);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (shareUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            // The read grant lets the chosen app read the content behind the Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The chooser asks the user to pick an app every time, titled with str_share_link.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.str_share_link)));
    }

    /** MAC address of the user's paired wristband; "" when none is paired. */
    public static String getMacAddress(Context context) {
        LsDeviceInfo device = new WristbandDatabaseHelper(context).getUserWristbandInfo();
        // Returns "" instead of null, so callers can use the result as text without a check.
        return device == null || device.getMacAddress() == null ? "" : device.getMacAddress();
    }

    /** Firmware version of the user's paired wristband; "" when none is paired. */
    public static String getFirmwareVersion(Context context) {
        LsDeviceInfo device = new WristbandDatabaseHelper(context).getUserWristbandInfo();
        return device == null || device.getFirmwareVersion() == null ? "" : device.getFirmwareVersion();
    }

    // endregion

    // region bitmaps

    /**
     * Decodes a picture scaled down by a power of two until its sides are about requiredSize
     * pixels.
     */
    public Bitmap decodeFile(byte[] data, int requiredSize) {
        if (data == null)
            return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // First pass: inJustDecodeBounds fills only outWidth and outHeight and decodes no pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int scale = 1;
        int width = bounds.outWidth, height = bounds.outHeight;
        // Halves while both halved sides stay at least requiredSize. For example, 2000×1500 with
        // 400 halves once to 1000×750 (scale 2) and stops, since 375 < 400. A requiredSize of 0 or
        // less keeps the full size.
        while (requiredSize > 0 && width / 2 >= requiredSize && height / 2 >= requiredSize) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        // Second pass decodes the pixels at 1/scale. Data that is not a picture gives outWidth -1,
        // scale 1 and a null result.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Saves a picture in the app's files under fileName (read back by loadBitmap). */
    public void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null)
            return;
        try {
            // openFileOutput writes into getFilesDir(), the folder loadBitmap reads, and replaces
            // any file of that name.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A picture saved by saveBitmap, scaled to about requiredSize; null when there is none. */
    public Bitmap loadBitmap(Context context, String fileName, int requiredSize) throws IOException {
        // This is the same folder openFileOutput uses in saveBitmap, so the names must match.
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile())
            return null;
        FileInputStream fis = new FileInputStream(file);
        // Unlike saveBitmap, read errors are not caught here: the IOException reaches the caller,
        // and finally still closes the stream.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = fis.read(buffer)) > 0)
                bos.write(buffer, 0, n);
            return decodeFile(bos.toByteArray(), requiredSize);
        } finally {
            fis.close();
        }
    }

    /** Draws the watermark over the bottom right corner of a copy of the picture. */
    public Bitmap createWatermarkBitmap(Bitmap src, Bitmap watermark) {
        if (src == null)
            return null;
        // A new ARGB_8888 bitmap of the same size, so src itself stays unchanged.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // The watermark is placed so its bottom right corner meets src's. A 200×80 mark on
        // 1080×1920 is drawn at (880, 1840); a larger mark gets negative offsets and is cut off.
        if (watermark != null)
            canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth(), src.getHeight() - watermark.getHeight(), null);
        return result;
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without a size report -1, so at least 1×1 is used. setBounds leaves the
        // drawable's bounds changed after the call.
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The whole content of a view (also the part scrolled out of sight) as a picture. */
    public static Bitmap getViewBitmap(Context context, View view) {
        int width = view.getWidth(), height = view.getHeight();
        // For a container the first child's size counts too, so a scroll view's taller content
        // makes the picture taller.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            View content = ((ViewGroup) view).getChildAt(0);
            width = Math.max(width, content.getWidth());
            height = Math.max(height, content.getHeight());
        }
        // createBitmap rejects a zero side, so each side is at least 1 pixel, for example for a
        // view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is painted white first, so parts the view leaves transparent don't come out
        // transparent in the PNG.
        canvas.drawColor(0xFFFFFFFF);
        view.draw(canvas);
        return bitmap;
    }

    /** Saves a PNG in the app's folder on external storage; null when that storage can't be written. */
    public static File saveBmpToExternal(Bitmap bitmap, String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        // Uses the folder named ClassNameInfo.appName under the external storage root; saveBmp
        // creates it if missing.
        return saveBmp(bitmap, new File(Environment.getExternalStorageDirectory(), ClassNameInfo.appName), fileName);
    }

    public static File saveBmpToInternal(Context context, Bitmap bitmap, String fileName) {
        return saveBmp(bitmap, context.getFilesDir(), fileName);
    }

    /** Saves a PNG in the public camera folder (DCIM), where the user finds it. */
    public static File saveBmpToDefaultDCIM(Bitmap bitmap, String fileName) {
        // Unlike saveBmpToExternal there is no mount check here; a folder that can't be made gives
        // null from saveBmp.
        return saveBmp(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
    }

    private static File saveBmp(Bitmap bitmap, File dir, String fileName) {
        try {
            // Returns null only when the folder is missing and cannot be created. An existing file
            // of that name is overwritten.
            if (!dir.exists() && !dir.mkdirs())
                return null;
            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A 500×500 QR code of msg; null when the writer refuses the text. */
    public Bitmap encodeAsBitmap(String msg) throws WriterException {
        BitMatrix result;
        try {
            // No hints are passed. Contents the writer rejects as an argument give null, while
            // other write failures still throw WriterException to the caller.
            result = new MultiFormatWriter().encode(msg, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Pixels are stored row by row at index y*w + x, set modules black and the rest white;
        // setPixels then uses w as the row stride.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++)
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // endregion

    // region dates and times

    /** Now in the database form "yyyy/MM/dd HH:mm". */
    public static String getDateTime() {
        return GetDateTimeUtil.getDateTime();
    }

    /** True when date ("yyyy/MM/dd") is the phone's today. */
    public static boolean isToday(String date) {
        return new GetDateTimeUtil().isToday(date);
    }

    /** "5" gives "05"; two or more digits stay as they are. */
    public String putZeroIn2Digit(String number) {
        // Counts characters only: "" gives "0", and "123" stays "123".
        return number.length() < 2 ? "0" + number : number;
    }

    /** "yyyy/MM/dd" plus days (minus for earlier dates); null when date does not parse. */
    public static Date getBeforeAfterDate(String date, int days) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The result is midnight of that day in the phone's time zone. Calendar carries across
            // month and year ends, so the last day of a month plus 1 is the first of the next.
            calendar.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when time is before lastTime (both "yyyy/MM/dd HH:mm:ss"). */
    public static boolean checkDates(String time, String lastTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            // Equal times give false, and text that does not parse gives false too.
            return format.parse(time).before(format.parse(lastTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" one second later, as the shown "HH:mm" (08:59:59 gives 09:00). */
    public String addOneSecond(String dateTime) {
        return shiftOneSecond(dateTime, 1, "HH:mm");
    }

    /** The seconds of dateTime one second later ("08:59:59" gives "00"). */
    public String addOneSecondAndGetSecond(String dateTime) {
        return shiftOneSecond(dateTime, 1, "ss");
    }

    /** "yyyy-MM-dd HH:mm:ss" one second earlier, in the same form. */
    public String subtractOneSecond(String dateTime) {
        return shiftOneSecond(dateTime, -1, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Parses the dash form, adds seconds (Calendar carries into minutes, hours and days) and
     * formats in pattern. 00:00:00 minus one gives the previous day's 23:59:59; unparsable text
     * gives "".
     */
    private String shiftOneSecond(String dateTime, int seconds, String pattern) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime));
            calendar.add(Calendar.SECOND, seconds);
            return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Age in whole years on today of a birthday "yyyy/MM/dd" (also "yyyy-M-d" or "yyyy"); 0 if none. */
    public static int birthdayToAge(String birthday) {
        if (birthday == null)
            return 0;
        // Splits on slash, dash or space, so a time after a space is ignored. With only a year,
        // month and day default to 1.
        String[] parts = birthday.trim().split("[/\\- ]");
        try {
            int year = Integer.parseInt(parts[0]);
            int month = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            int day = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - year;
            int todayMonth = today.get(Calendar.MONTH) + 1;
            // A birthday not yet reached this year takes one off. Born on month 6 day 15 and asked
            // on month 6 day 14, the year difference minus 1 is returned.
            if (todayMonth < month || (todayMonth == month && today.get(Calendar.DAY_OF_MONTH) < day))
                age--;
            return age;
        } catch (NumberFormatException e) {
            // An empty or non-numeric part gives 0, and a year after this one gives a negative
            // age.
            return 0;
        }
    }

    /** The birthday "yyyy/MM/dd" of someone who is age years old today. */
    public static String ageToBirthday(String age) {
        Calendar calendar = Calendar.getInstance();
        // A non-numeric age throws NumberFormatException. Calendar keeps today's month and day,
        // moving a leap day to the 28th in a non-leap year.
        calendar.add(Calendar.YEAR, -Integer.parseInt(age.trim()));
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(calendar.getTime());
    }

    /** Clock time "HH:mm" at the end of 5-minute slot number index (1-based) of a day. */
    public static String indexToTime(int index) {
        // Slot 1 ends at 00:05, 12 ends at 01:00, and 288 gives 24:00, which is not wrapped to
        // 00:00.
        int minutes = index * 5;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Day numbers "1,3,7" (1 is Sunday, "0" none) as short day names. */
    public static String weekString(Context context, String weeks) {
        if (weeks == null || weeks.length() == 0 || weeks.equals("0"))
            return "";
        // Shifted by one, so n=1 picks day7_of_week, the Sunday name, and n=2 to 7 pick day1 to
        // day6.
        int[] names = {R.string.day7_of_week, R.string.day1_of_week, R.string.day2_of_week, R.string.day3_of_week,
                R.string.day4_of_week, R.string.day5_of_week, R.string.day6_of_week};
        StringBuilder text = new StringBuilder();
        for (String day : weeks.split(",")) {
            // Entries outside 1..7 are skipped, but a non-numeric entry throws
            // NumberFormatException. "1,3" gives the Sunday name and day2's name, joined by a
            // space.
            int n = Integer.parseInt(day.trim());
            if (n < 1 || n > 7)
                continue;
            if (text.length() > 0)
                text.append(" ");
            text.append(context.getString(names[n - 1]));
        }
        return text.toString();
    }

    /** 125 minutes gives "2 hours 5 minutes" in the app's words. */
    public String parseMinutesToHour(Context context, int minutes) {
        int h = minutes / 60, m = minutes % 60;
        String text = m + context.getString(R.string.minute);
        // Under an hour only minutes are shown: 45 gives 45 and the minute word, and 120 gives 2
        // hours and 0 minutes.
        return h > 0 ? h + context.getString(R.string.hour) + " " + text : text;
    }

    // endregion

    // region rules

    /** Account e-mail form, e.g. "a.b-c@mail.example.com". */
    public static boolean checkEmailAddressFormat(String email) {
        // Matching ignores case. The last label must be 2 to 4 letters, and any character besides
        // word characters, dots and dashes, such as +, fails the part before @.
        return email != null && email.matches("(?i)^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$");
    }

    /** A phone number of 8 to 15 digits, with an optional leading "+". */
    public boolean checkPhoneNumberFormat2(String phone) {
        // Digits only, so spaces, dashes or brackets make it fail.
        return phone != null && phone.matches("^\\+?\\d{8,15}$");
    }

    public static boolean isHexNumber(String text) {
        // Empty text is false, and a 0x prefix is not accepted because x is not a hex digit.
        return text != null && text.length() > 0 && text.matches("[0-9A-Fa-f]+");
    }

    /** BMI from height in cm and weight in kg, to one decimal; 0 when either is empty. */
    public double getBMI(String heightText, String weightText) {
        double bmi = 0.0;
        if (!heightText.equals("") && !weightText.equals("")) {
            double height = Double.parseDouble(heightText);
            double weight = Double.parseDouble(weightText);
            // For example, 170 cm and 65 kg give 65 / 2.89 = 22.49; rounding 224.9 to 225 leaves
            // 22.5. Non-numeric text throws NumberFormatException.
            bmi = weight / ((height / 100) * (height / 100));
            bmi = Math.round(bmi * 10) / 10.0;
        }
        return bmi;
    }

    /** Calories of a sport: weight (kg) × coefficient (kcal per kg and minute) × minutes ({hours, minutes}). */
    public float getCalorie(float weight, float coefficient, String[] times) {
        // times must hold hours and minutes as numbers: {"1","30"} is 90 minutes, so 60 kg at 0.1
        // gives 540.
        int minutes = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
        return weight * coefficient * minutes;
    }

    /** The shown name of a meal type stored under its Chinese name in mt_MealType. */
    public String getMealRealName(Context context, String name) {
        if (name == null)
            return "";
        // The trimmed name picks one of the five app strings; any other name comes back unchanged
        // and untrimmed.
        switch (name.trim()) {
            case "早餐": return context.getString(R.string.breakfast);
            case "午餐": return context.getString(R.string.lunch);
            case "晚餐": return context.getString(R.string.dinner);
            case "含糖飲料": return context.getString(R.string.beverage);
            case "點心": return context.getString(R.string.dessert);
            default: return name;
        }
    }

    /**
     * Checks a meal time ("yyyy/MM/dd HH:mm") against the plan's meal times: 0 allowed, 1 inside
     * a no-eating time (meal type "0"), 2 outside the time of its meal (types 1-3; beverage and
     * dessert have none).
     */
    public int isLegalMealType(List<MealLimit> limits, String targetTime, String mealTypeId) {
        String time = targetTime.trim();
        // Keeps the part after the last space and at most five characters of it, so "yyyy/MM/dd
        // 07:30" becomes 07:30. Text without a space is used whole.
        time = time.substring(time.lastIndexOf(' ') + 1);
        if (time.length() > 5)
            time = time.substring(0, 5);
        boolean hasOwnLimit = false, inOwnLimit = false;
        for (MealLimit limit : limits) {
            // Plain string comparison, which works because both sides are zero-padded HH:mm. Both
            // ends are inclusive.
            boolean inside = time.compareTo(limit.getBeginTime()) >= 0 && time.compareTo(limit.getEndTime()) <= 0;
            // A no-eating window returns 1 at once, ahead of any check of the meal's own window.
            if ("0".equals(limit.getMealType()) && inside)
                return 1;
            if (limit.getMealType().equals(mealTypeId)) {
                hasOwnLimit = true;
                inOwnLimit |= inside;
            }
        }
        // Example: type 1 is allowed 06:00-09:00 and type 0 covers 22:00-23:59. Type 1 at 07:30
        // gives 0 and at 10:00 gives 2. Any type at 22:30 gives 1, and type 4, with no window of
        // its own, gives 0.
        return !hasOwnLimit || inOwnLimit ? 0 : 2;
    }

    /**
     * A cheer message may come in several languages as a JSON object keyed by language
     * ("zh-tw", "en-us" ...): the app's language is shown, else the first one. Plain text stays.
     */
    public static String parseMultiLanguageCheerMessage(Context context, String message) {
        if (message == null || !message.trim().startsWith("{"))
            return message;
        try {
            // Text that starts with { but is not valid JSON lands in the catch and is returned as
            // it came.
            JSONObject json = new JSONObject(message);
            String language = context.getString(R.string.language);
            if (json.has(language))
                return json.getString(language);
            // Example: {"zh-tw":..,"en-us":"Go"} with language en-us gives Go. An unlisted
            // language gives the value of the first key json.keys() returns, and an empty object
            // gives the message back.
            return json.keys().hasNext() ? json.getString(json.keys().next()) : message;
        } catch (Exception e) {
            return message;
        }
    }

    // endregion

    // region wristband

    /** Starts the band's receive service for the user's paired wristband (none: nothing happens). */
    public void startBleDataReceiveService(Context context) {
        LsDeviceInfo device = new WristbandDatabaseHelper(context).getUserWristbandInfo();
        // A band without a MAC address counts as none.
        if (device == null || device.getMacAddress() == null || device.getMacAddress().length() == 0)
            return;
        Intent intent = new Intent();
        intent.setClass(context, BleStartDataReceiveHeartRateFixService.class);
        intent.putExtra("MacAddress", device.getMacAddress());
        intent.putExtra("FirmwareVersion", device.getFirmwareVersion());
        // The hardware version travels under the key Type.
        intent.putExtra("Type", device.getHardwareVersion());
        context.startService(intent);
    }

    /** Stops receiving from the band: no band is measured any more and the receive service ends. */
    public static void stopBleDataReceiveService(Context context, LsBleManager manager) {
        if (manager != null) {
            // The manager drops its measured device before its receive service stops. The app's
            // service is stopped even when manager is null.
            manager.setMeasureDevice(null);
            manager.stopDataReceiveService();
        }
        Intent intent = new Intent();
        intent.setClass(context, BleStartDataReceiveHeartRateFixService.class);
        context.stopService(intent);
    }

    /*
     * The setX(context, manager) members write one of the user's band settings, as kept in the
     * database (or, for the night mode, the sleep hours of the band settings screen), to the
     * connected band.
     */

    /** Call reminder on/off and the open alarm clocks (days, hour, minute). */
    public static void setCallReminderAndAlarmClock(Context context, LsBleManager manager) {
        // Without a manager nothing is read or pushed.
        if (manager == null)
            return;
        DatabaseHelper dbHelper = DatabaseProvider.getInstance(context).getDatabaseHelper();
        // A stored 1 means on.
        manager.pushSetting("CallReminder", dbHelper.getCallReminderSetting() == 1);
        List<AlarmClockRecord> clocks = new ArrayList<>();
        // Checks alarm slots 1 to 3, and only open clocks are sent.
        for (int i = 1; i <= 3; i++) {
            AlarmClockRecord clock = dbHelper.getAlarmClockSetting(i);
            if (clock != null && clock.getClockIsOpen() == 1)
                clocks.add(clock);
        }
        PedometerAlarmClockSetting setting = new PedometerAlarmClockSetting();
        // With no open clock the setting goes out disabled, with an empty list.
        setting.setEnable(!clocks.isEmpty());
        setting.setAlarmClocks(clocks);
        manager.pushSetting("AlarmClock", setting);
    }

    /** The user's daily step target (none set: nothing is written). */
    public static void setStepGoal(Context context, LsBleManager manager) {
        if (manager == null)
            return;
        DatabaseHelper dbHelper = DatabaseProvider.getInstance(context).getDatabaseHelper();
        // Only the first config's step target is pushed.
        SportConfig[] configs = dbHelper.getAutoSportConfigData(dbHelper.getLoginUserInfo().getUserId());
        if (configs != null && configs.length > 0)
            manager.pushSetting("StepGoal", configs[0].getTargetFootSteps());
    }

    public static void setScreenMode(Context context, LsBleManager manager) {
        // The stored mode value is pushed as read; without a manager nothing is sent.
        if (manager != null)
            manager.pushSetting("ScreenMode", DatabaseProvider.getInstance(context).getDatabaseHelper().getScreenModeSetting());
    }

    public static void setMessageReminder(Context context, LsBleManager manager) {
        if (manager != null)
            manager.pushSetting("MessageReminder", DatabaseProvider.getInstance(context).getDatabaseHelper().getMessageReminderSetting() == 1);
    }

    public static void setWearingStyle(Context context, LsBleManager manager) {
        if (manager != null)
            manager.pushSetting("WearingStyle", DatabaseProvider.getInstance(context).getDatabaseHelper().getWearingStyleSetting());
    }

    public static void setHeartRateEn(Context context, LsBleManager manager) {
        if (manager != null)
            manager.pushSetting("HeartRate", DatabaseProvider.getInstance(context).getDatabaseHelper().getHeartRateEnSetting() == 1);
    }

    /** The band's night (sleep) hours, start and end, 21 to 9 unless set. */
    public static void setNightMode(Context context, LsBleManager manager) {
        if (manager == null)
            return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Sent as {start, end} hours; the defaults 21 and 9 span midnight.
        manager.pushSetting("NightMode", new int[]{sp.getInt("PREF_SLEEP_START", 21), sp.getInt("PREF_SLEEP_END", 9)});
    }

    /** Whether the sleep analysis takes the heart rate into account (read by the band screens). */
    public static void setSlpAnalyzeReferenceHrEn(Context context, boolean enable) {
        // apply updates the preferences at once and writes the file later; the band is not
        // contacted here.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SlpAnalyzeReferenceHrEn", enable).apply();
    }

    // endregion
}

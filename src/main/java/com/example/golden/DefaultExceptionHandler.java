/*
 * Records an uncaught crash in a text file on external storage, then hands the same throwable to
 * the handler that was the default when this one was built. If storage is unavailable, the file is
 * skipped but the crash is still passed on.
 */
package com.example.golden;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception, with the phone model, to
 * CrashLog/Crash_yyyyMMddHHmmss.txt on external storage (beside the BLE logs the test screen
 * saves), then lets the previous handler end the app as usual.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "DefaultExceptionHandler";
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/CrashLog/";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public DefaultExceptionHandler(Context context) {
        this.context = context;
        // Captured once, at construction, so this handler must be built before it is installed as
        // the default; otherwise previous would be this handler itself.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(PATH);
            dir.mkdirs();
            // The name has second resolution, and FileWriter overwrites, so a second crash within
            // the same second replaces the first file.
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            try {
                PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(dir, "Crash_" + time + ".txt"))));
                pw.println(context.getPackageName() + " " + Build.BRAND + " " + Build.MODEL + " SDK" + Build.VERSION.SDK_INT);
                ex.printStackTrace(pw);
                pw.close();
            } catch (Exception e) {
                Log.i(TAG, "dump exception failed");
            }
        }
        if (previous != null)
            previous.uncaughtException(thread, ex);
    }
}

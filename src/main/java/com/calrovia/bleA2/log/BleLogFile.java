/*
 * Appends timestamped log lines to one text file per day. A lazily created single instance keeps
 * the Context from the first getInstance call. Each writeLog call checks the export flag and
 * builds the file name from the current date. It then resolves the directory through
 * createPortraitUrl, opens the file in append mode, writes lines of the form "time: text" and
 * closes the file. Write errors are printed and swallowed, and both writers are synchronized on
 * the instance so lines from different threads do not interleave.
 */
package com.calrovia.bleA2.log;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * sdk辅助测试类，用来将测试日志写到文件中，便于快照检查
 */

public class BleLogFile {
    /**
     * 日志文件名称
     */
    public static final String FILE_NAME = "Platform_logFile";
    /**
     * 日志标签
     */
    public static final String TAG = "LogFile";
    /**
     * Created once; the Context given on the first getInstance call is the one used for every
     * later write.
     */
    private static BleLogFile logFile;
    private Context context;
    private SimpleDateFormat format;
    private SimpleDateFormat timeFormat;
    /** 是否生成log文件 */
    private boolean isExportFile;

    /**
     * Export starts enabled; enableExportFile can switch it off.
     */
    private BleLogFile(Context context) {
        this.context = context;
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        isExportFile = true;
    }

    private synchronized static void syncInit(Context context) {
        if (logFile == null) {
            logFile = new BleLogFile(context);
        }
    }

    /**
     * Only the first call creates the instance, and Context arguments passed later are ignored.
     */
    public static synchronized BleLogFile getInstance(Context context) {
        syncInit(context);
        return logFile;
    }

    /**
     * 设置是否将log日志写入文件
     */
   public void enableExportFile(boolean enable) {
       isExportFile = enable;
   }

    /**
     * 写入日志
     */
    public synchronized void writeLog(final String log) {
        if (!isExportFile) {
            return;
        }
        if (log == null || "".equals(log)) {
            return;
        }

        // The date part changes at midnight in the device time zone, so each day gets a fresh
        // file.
        String file = FILE_NAME + format.format(new Date(System.currentTimeMillis())) + ".txt";

        BufferedWriter writer = null;
        try {
            File portraitFile = new File(createPortraitUrl(context), file);
            if (!portraitFile.exists()) {
                portraitFile.createNewFile();
            }
            // Append mode makes each call add to the day's file instead of replacing it.
            FileOutputStream outputStream = new FileOutputStream(portraitFile, true);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            String curTime = timeFormat.format(new Date(System.currentTimeMillis()));
            writer.write(curTime);
            writer.write(": ");
            writer.write(log);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same file and line format, but every line shares one timestamp taken before the
     * loop, and all lines go out in a single open and close.
     */
    public synchronized void writeLog(final String[] logs) {
        if (!isExportFile) {
            return;
        }
        if (logs == null || logs.length <= 0) {
            return;
        }

        String mFileName = FILE_NAME + format.format(new Date(System.currentTimeMillis())) + ".txt";

        BufferedWriter writer = null;
        try {
            File portraitFile = new File(createPortraitUrl(context), mFileName);
            if (!portraitFile.exists()) {
                portraitFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(portraitFile, true);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            String curTime = timeFormat.format(new Date(System.currentTimeMillis()));
            for (String log : logs) {
                writer.write(curTime);
                writer.write(": ");
                writer.write(log);
                writer.write("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建文件目录，sdcard的(工程名称)为目录名称 如果sdcard 没有内存，则地址(/data/data/)
     */
    public static String createPortraitUrl(Context context) {
        try {
            // External storage is used only when its state is MEDIA_MOUNTED; otherwise the app's
            // private files directory is used.
            boolean hasSD = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

            StringBuffer buffer = new StringBuffer();
            if (hasSD) {
                buffer.append(Environment.getExternalStorageDirectory().getPath() + File.separator);
            } else {
                buffer.append(context.getFilesDir().getAbsolutePath() + File.separator);
            }
            // A fixed subdirectory is appended and created together with any missing parents.
            buffer.append("Llfesense" + File.separator);
            File file = new File(buffer.toString());
            if (!file.exists()) {
                file.mkdirs();
            }

            return buffer.toString();
        } catch (Exception e) {

        }
        // Any exception yields an empty string, which writeLog then uses as the parent path.
        return "";
    }
}

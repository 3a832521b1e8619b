/*
 * Mirrors android.util.Log calls into append-only text files under a Logs directory in app
 * storage. init must run first to fix the directory, or each write only reports an error to Logcat
 * and returns. Every public level method is gated by DEBUG_FLAG, and with the flag as set, each
 * call returns before logging anything.
 */
package com.ralretor.dongji.crash;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志类
 */

public class LogToFile {

    /**
     * The level letter becomes the second field of each written line.
     */
    private static final char ERROR = 'e';
    private static final char INFO = 'i';
    private static final char VERBOSE = 'v';
    private static final char WARN = 'w';
    private static final char DEBUG = 'd';

    /**
     * Stays null until init; writeToFile refuses to write while it is null.
     */
    private static String logPath = null;

    /**
     * Used both for file names and for line timestamps. Locale.US keeps the digits ASCII whatever
     * the device locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    /**
     * Created once when the class loads, and writeToFile formats this same instant as the
     * timestamp of every line.
     */
    private static Date date = new Date();
    private static String TAG = "LogToFile";
    private static final boolean DEBUG_FLAG = false;

    public static void init(Context context) {
        // For example, if the external files directory is "/x/files", logs go to "/x/files/Logs".
        logPath = getFilePath(context) + "/Logs";
    }

    /**
     * 获取文件路径
     */

    private static String getFilePath(Context context) {

        String cachePath;
        // External app storage is chosen when it is mounted or built in and not removable.
        // Otherwise the internal files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;

    }

    /**
     * @param level   日志等级
     * @param tagName 日志标签
     * @param msg     日志内容
     */

    private static void writeToFile(char level, String tagName, String msg) {

        if (logPath == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }

        // File names change every second. Calls within the same second go to one file, and a call
        // a second later starts a new one.
        String fileNameTime = dateFormat.format(new Date());
        String fileName = logPath + "/log_" + fileNameTime + ".log";

        String dateTime = dateFormat.format(date);

        // Each line reads "<timestamp> <level> <tag> <message>" and ends with a newline.
        String text = dateTime + " " + level + " " + tagName + " " + msg + "\n";

        File dir = new File(logPath);

        // Creates Logs, and any missing parent directories, on the first write.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        BufferedWriter bufferedWriter = null;

        try {
            // Append mode lets several writes in the same second add to one file instead of
            // overwriting it.
            FileOutputStream fos = new FileOutputStream(fileName, true);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
            bufferedWriter.write(text);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the writer flushes the buffered text and closes the underlying stream.
                // Without it, the line could stay unwritten.
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void d(String tag, String msg) {
        // DEBUG_FLAG is a compile-time false, so this returns before either Logcat or file output.
        if (!DEBUG_FLAG) return;
        Log.d(tag, msg);
        writeToFile(DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG_FLAG) return;
        Log.e(tag, msg);
        writeToFile(ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!DEBUG_FLAG) return;
        Log.i(tag, msg);
        writeToFile(INFO, tag, msg);
    }

    public static void v(String tag, String msg) {
        if (!DEBUG_FLAG) return;
        Log.v(tag, msg);
        writeToFile(VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg) {
        if (!DEBUG_FLAG) return;
        Log.w(tag, msg);
        writeToFile(WARN, tag, msg);
    }
}

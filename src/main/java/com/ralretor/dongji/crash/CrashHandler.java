/*
 * Installs a process-wide handler for uncaught exceptions that turns a crash into a text report:
 * device brand, model and Android version on the first line, then the full stack trace. init must
 * run first; it initialises LogToFile and, unless this singleton is already the default handler,
 * keeps the previous default and installs itself in its place. On a crash the report goes to
 * LogToFile and to a crash_<time>.log file under the crash folder on the SD card root. The same
 * thread and exception are then passed on to the kept handler.
 */
package com.ralretor.dongji.crash;

import android.content.Context;

import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.SystemUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：闪退时把异常堆栈存到 SD卡 Const.FolderPath.CRASH_DIR 下，
 * 同时交给 LogToFile，然后交回系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        LogToFile.init(context);
        // 再次初始化时不能把自己当成默认处理器，否则会递归调用
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String report = SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel()
                + " Android " + SystemUtil.getSystemVersion() + "\n" + trace;

        LogToFile.e(TAG, report);
        FileHelper fileHelper = new FileHelper();
        fileHelper.writeFile(fileHelper.getSdCardRoot() + Const.FolderPath.CRASH_DIR
                + "crash_" + TimeUtil.getCurrentTime() + ".log", report);

        // Null when no default handler was set before init; then handling stops after the report
        // is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

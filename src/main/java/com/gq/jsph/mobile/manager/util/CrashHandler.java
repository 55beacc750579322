/*
 * Installs itself as the process-wide default uncaught-exception handler, keeping whichever
 * handler was there before. On a crash it writes the stack trace to a log file under the app's
 * external files directory and then passes the same exception on to that earlier handler. init
 * must run before any crash, because uncaughtException reads the application context that init
 * stores.
 */
package com.gq.jsph.mobile.manager.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gq.jsph.mobile.manager.component.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Default handler of uncaught exceptions: writes the stack trace to a crash log, then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		// Records the device model in Config.
		Config.setDeviceName(Build.MODEL);
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init a second time must not store this instance as its own delegate, or
		// uncaughtException would end up calling itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(new File(mContext.getExternalFilesDir(null), Config.APP_LOG_DIR),
				Config.APP_LOG_CRASH_DIR);
		PrintWriter writer = null;
		try {
			// The log is written only when the directory already exists or can be created; if
			// neither holds, the trace is dropped without any message and the exception is still
			// passed on.
			if (dir.isDirectory() || dir.mkdirs()) {
				writer = new PrintWriter(new FileWriter(new File(dir, Config.getCrashLogName() + ".log")));
				ex.printStackTrace(writer);
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot write the crash log", e);
		} finally {
			IOUtils.closeQuietly(writer);
		}
		// Without an earlier handler, nothing follows the log write.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

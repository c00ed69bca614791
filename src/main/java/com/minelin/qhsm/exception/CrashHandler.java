/*
 * Installs itself as the process's default uncaught-exception handler once init(Context) has been
 * called. On a crash it logs the exception, writes a report to the app's files directory, and then
 * passes the crash on to the handler that was installed before it. Until init runs, nothing is
 * installed.
 */
package com.minelin.qhsm.exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录到日志和 files 目录下的 crash-时间.log，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String tag = CrashHandler.class.getSimpleName();

	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler as the default one and keeps the previous handler to pass crashes on.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this handler as its own previous handler,
		// and uncaughtException would then call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Throwable is caught so that a failure while logging or writing the file still lets the
		// previous handler run.
		try {
			Log.e(tag, "uncaught exception in thread " + thread.getName(), ex);
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			Log.e(tag, "saving the crash failed", t);
		}
		// If no handler was installed before, nothing further runs after logging and writing the
		// file.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Writes time, thread and stack trace to crash-yyyyMMdd-HHmmss-SSS.log in the files dir.
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		// Before init there is no context and so no files directory, so only the log entry is
		// made.
		if (mContext == null) {
			return;
		}
		// One Date feeds both the timestamp in the report and the file name, so the two always
		// agree.
		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time: " + time);
		printWriter.println("thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.flush();

		// Milliseconds in the name keep two crashes within the same second from overwriting each
		// other.
		String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
		File file = new File(mContext.getFilesDir(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(writer.toString().getBytes("UTF-8"));
		} finally {
			// The stream is closed in finally, so a failed write does not leave the file handle
			// open.
			out.close();
		}
		Log.i(tag, "crash saved to " + file.getAbsolutePath());
	}
}

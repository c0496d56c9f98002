/*
 * An exception type that also serves as the process-wide uncaught-exception handler, plus static
 * helpers that turn network exceptions into user-facing messages. On a crash it builds a report
 * from the app version, the Android release and device model, and the stack trace. A new thread
 * then appends that report to the day's log file and either exits the app in a test build or sends
 * the report. When there is no throwable or no current activity, the crash is passed to the
 * handler that was the default before this one.
 */
package com.zaldatra.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.zaldatra.manage.util.UIHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.conn.ConnectTimeoutException;

public class AppException extends Exception implements
		Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static String httpCodeError(Context context, int httpcode) {
		return context.getString(R.string.http_status_code_error, httpcode);
	}

	public static String getExceptionStr(Context context, Exception e) {
		String errstr = "";
		// ConnectException is a SocketException, so it must be tested before the SocketException
		// branch to map to the not-connected message.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			errstr = context.getString(R.string.network_not_connected);
		} else if (e instanceof HttpException
				|| e instanceof SocketTimeoutException
				|| e instanceof ConnectTimeoutException) {
			errstr = context.getString(R.string.http_exception_error);
		} else if (e instanceof SocketException) {
			errstr = context.getString(R.string.socket_exception_error);
		} else {
			// Any other exception gets the HTTP status message formatted with code 0.
			errstr = context.getString(R.string.http_status_code_error, 0);
		}
		return errstr;
	}

	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The earlier default handler runs only when handleException declines the crash, in which
		// case the crash is not logged to file.
		if (!handleException(ex) && mDefaultHandler != null) {
	         mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		ex.printStackTrace();
		final Context context = AppManager.getAppManager().currentActivity();
		if (context == null) {
			return false;
		}
		final String crashReport = getCrashReport(context, ex);
		// The logging and reporting run on a new thread. Returning true right away means the
		// earlier default handler is not called.
		new Thread() {
			@Override
			public void run() {
				saveErrorLog(context, crashReport);
				AppContext appContext = (AppContext) context
						.getApplicationContext();
				if (appContext.isTestVersion()) {
					AppManager.getAppManager().AppExit(context);
				} else {
					// prepare gives this background thread its own message queue, and loop runs it
					// and blocks here, so anything sendAppCrashReport posts to this thread's
					// Looper can be processed.
					Looper.prepare();
					UIHelper.sendAppCrashReport(appContext, crashReport);
					Looper.loop();
				}
			}
		}.start();

		return true;
	}

	private static void saveErrorLog(Context context, String error_info) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		FileWriter writer = null;
		try {
			// The file is opened in append mode, so several crashes on the same day accumulate in
			// one file.
			writer = new FileWriter(appContext.getLogFile(), true);
			writer.write(error_info);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	private String getCrashReport(Context context, Throwable ex) {

		AppContext ac = (AppContext) context.getApplicationContext();
		PackageInfo pinfo = ac.getPackageInfo();
		StringBuffer exceptionStr = new StringBuffer();
		exceptionStr.append("Version: " + pinfo.versionName + "("
				+ pinfo.versionCode + ")" + "\n");
		exceptionStr.append("Android: " + android.os.Build.VERSION.RELEASE
				+ "(" + android.os.Build.MODEL + ")" + "\n");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		// The stack trace, including causes, is captured into the string buffer rather than
		// printed to a console.
		ex.printStackTrace(pw);
		pw.close();
		exceptionStr.append("Exception: " + sw.toString());
		return exceptionStr.toString();
	}

}

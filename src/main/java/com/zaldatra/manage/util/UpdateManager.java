/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the package
 * on a background thread and opens the system installer. checkAppUpdate sends the version request
 * through DataUtil and handles the reply on a Handler. That handler stores updateInfo and shows
 * the notice dialog, and confirming the dialog opens the progress dialog and starts downloadApk.
 * The worker thread reports back only through downloadHandler messages, so every dialog and flag
 * change except interceptFlag happens on the handler's thread. One shared instance holds
 * isChecking and isDownloading, which block a new check while a request is pending or a download
 * is running.
 */
package com.zaldatra.manage.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.AppException;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.UpdateInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序更新: 检查新版本, 提示, 下载安装包并安装
 */
public class UpdateManager {

	/**
	 * Codes for messages from the download thread: progress carries the percent in arg1,
	 * completion carries the File in obj, and failure carries an optional error text in obj.
	 */
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_FAILURE = 3;

	/**
	 * Created on the first call to getUpdateManager, without locking.
	 */
	private static UpdateManager updateManager;

	private Context context;
	private UpdateInfoBean updateInfo;
	private boolean isChecking;
	private boolean isDownloading;
	/**
	 * Set by the cancel button on the handler's thread and read by the download thread on each
	 * loop pass, which is why it is volatile.
	 */
	private volatile boolean interceptFlag;

	private MyDialog noticeDialog;
	private MyDialog downloadDialog;
	private ProgressBar progressBar;
	private TextView progressText;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新
	 *
	 * @param context         Activity
	 * @param showNoUpdateTip 没有新版本(或检查失败)时是否提示
	 */
	public void checkAppUpdate(Context context, final boolean showNoUpdateTip) {
		// Ignores the call while a check is pending, a download runs or the notice is already
		// showing, so repeated taps do not stack requests or dialogs.
		if (isChecking || isDownloading || (noticeDialog != null && noticeDialog.isShowing())) {
			return;
		}
		this.context = context;
		AppContext ac = (AppContext) context.getApplicationContext();
		final int curVersionCode = ac.getPackageInfo().versionCode;
		final LoadingTipDialog checkingDialog;
		if (showNoUpdateTip) {
			checkingDialog = new LoadingTipDialog(context, context.getString(R.string.update_checking_tip));
			checkingDialog.show();
		} else {
			checkingDialog = null;
		}
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isChecking = false;
				if (checkingDialog != null && checkingDialog.isShowing()) {
					checkingDialog.dismiss();
				}
				// When the activity is closing, the method shows neither a dialog nor a toast, and
				// the checking dialog has already been closed above.
				if (isFinishing()) {
					return;
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					UpdateInfoBean info = null;
					// An empty or unparsable value leaves info null, which is treated as no
					// update. For example, a reply with versionCode 12 against an installed 11 and
					// a non-empty URL shows the notice, while a reply with 11 only shows a toast
					// when showNoUpdateTip is set.
					if (!StringUtils.isEmpty(result.getValue())) {
						try {
							info = new Gson().fromJson(result.getValue(), UpdateInfoBean.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (info != null && info.getVersionCode() > curVersionCode
							&& !StringUtils.isEmpty(info.getDownloadUrl())) {
						updateInfo = info;
						showNoticeDialog();
					} else if (showNoUpdateTip) {
						UIHelper.ToastMessageCenter(UpdateManager.this.context, R.string.about_none_update_tip);
					}
				} else if (showNoUpdateTip) {
					UIHelper.ToastMessageCenter(UpdateManager.this.context,
							StringUtils.isEmpty(result.getMessage())
									? UpdateManager.this.context.getString(R.string.about_check_update_failure)
									: result.getMessage());
				}
			}
		};
		// Set before the request is sent, so a second call made before the reply arrives is
		// rejected.
		isChecking = true;
		DataUtil.checkVersion(ac, handler, curVersionCode);
	}

	private boolean isFinishing() {
		// A context that is not an Activity never counts as finishing.
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	/**
	 * 新版本提示
	 */
	private void showNoticeDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.update_verison_tip_view, null);
		((TextView) view.findViewById(R.id.update_tip_version_name)).setText(
				context.getString(R.string.about_update_version, updateInfo.getVersionName()));
		((TextView) view.findViewById(R.id.update_tip_update_content)).setText(updateInfo.getUpdateLog());
		noticeDialog = new MyDialog(context, view, context.getString(R.string.about_update_tip));
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirm(View content) {
				showDownloadDialog();
			}
		});
		noticeDialog.show();
	}

	/**
	 * 下载进度
	 */
	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		progressText = (TextView) view.findViewById(R.id.update_progress_text);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressText.setText("0%");
		downloadDialog = new MyDialog(context, view, context.getString(R.string.soft_update));
		downloadDialog.setCanceledOnTouchOutside(false);
		// The back key cannot close this dialog. Only the cancel button can stop the download, and
		// the worker notices it at its next loop check.
		downloadDialog.setCancelable(false);
		downloadDialog.showCancelButtonOnly();
		downloadDialog.setOnCancelListener(new MyDialog.OnCancelListener() {
			@Override
			public void onCancel(View content) {
				interceptFlag = true;
			}
		});
		downloadDialog.show();
		downloadApk();
	}

	/**
	 * Created along with the instance, so it binds to the Looper of the thread that first calls
	 * getUpdateManager.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_PROGRESS:
					if (progressBar != null) {
						progressBar.setProgress(msg.arg1);
						progressText.setText(msg.arg1 + "%");
					}
					break;
				case DOWNLOAD_COMPLETE:
					isDownloading = false;
					dismissDownloadDialog();
					installApk((File) msg.obj);
					break;
				case DOWNLOAD_FAILURE:
					isDownloading = false;
					dismissDownloadDialog();
					if (msg.obj != null) {
						UIHelper.ToastMessageCenter(context, (String) msg.obj);
					}
					break;
			}
		}
	};

	private void dismissDownloadDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
	}

	/**
	 * 安装包保存位置: 有SD卡时为 SD卡 + update_apk_path, 否则为应用缓存目录
	 */
	private File getApkFile() {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ context.getString(R.string.update_apk_path));
		} else {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is packageName_versionName.apk, so downloading the same version again
		// overwrites the earlier file.
		return new File(dir, context.getPackageName() + "_" + updateInfo.getVersionName() + ".apk");
	}

	private void downloadApk() {
		// Cleared before the thread starts so that a cancel from an earlier download does not stop
		// this one at once.
		interceptFlag = false;
		isDownloading = true;
		final String apkUrl = updateInfo.getDownloadUrl();
		final File apkFile = getApkFile();
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					con = (HttpURLConnection) new URL(apkUrl).openConnection();
					con.setConnectTimeout(20000);
					con.setReadTimeout(20000);
					int code = con.getResponseCode();
					// For any status other than 200, a failure is reported with a message built
					// from the code, and the finally block still disconnects.
					if (code != HttpURLConnection.HTTP_OK) {
						downloadHandler.obtainMessage(DOWNLOAD_FAILURE,
								AppException.httpCodeError(appContext, code)).sendToTarget();
						return;
					}
					// This is -1 when the server sends no length, and progress then stays at 0.
					// With a length of 2,000,000 and 1,000,000 bytes read, progress is 50. The
					// long multiply keeps count * 100 from overflowing int on large files.
					int length = con.getContentLength();
					in = con.getInputStream();
					out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[4096];
					int count = 0;
					int len;
					// interceptFlag is checked before each read, so a cancel takes effect after at
					// most one more 4096-byte buffer.
					while (!interceptFlag && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						downloadHandler.obtainMessage(DOWNLOAD_PROGRESS,
								length > 0 ? (int) (count * 100L / length) : 0, 0).sendToTarget();
					}
					if (interceptFlag) {
						// A cancel sends a failure with no text, so the handler closes the dialog
						// without a toast, and the partly written file stays on disk.
						downloadHandler.obtainMessage(DOWNLOAD_FAILURE).sendToTarget();
					} else {
						downloadHandler.obtainMessage(DOWNLOAD_COMPLETE, apkFile).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					downloadHandler.obtainMessage(DOWNLOAD_FAILURE,
							AppException.getExceptionStr(appContext, e)).sendToTarget();
				} finally {
					DownloadFileUtil.close(in);
					DownloadFileUtil.close(out);
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 安装下载的安装包
	 */
	private void installApk(File apkFile) {
		// A null or missing file ends the install step without any message.
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		apkFile.setReadable(true, false);// 保存在应用缓存目录时, 安装程序也要能读取
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW on a file URI with the package-archive type opens the installer, and
		// NEW_TASK is needed when context is not an Activity.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}

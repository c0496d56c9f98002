package com.zaldatra.manage.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zaldatra.manage.AppException;
import com.zaldatra.manage.bean.ResultInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件下载: 在线程中下载, 结果以 ResultInfoBean 发给 handler(成功时 value 为本地文件的绝对路径)
 */
public class DownloadFileUtil {

	/**
	 * @param context
	 * @param handler  接收结果(msg.obj = ResultInfoBean)
	 * @param params   不使用(调用者传 null)
	 * @param url      文件地址
	 * @param fileName 保存的文件名(没有扩展名时取 url 中的扩展名)
	 */
	public static void downloadFile(final Context context, final Handler handler,
									final Map<String, Object> params, final String url, final String fileName) {
		new Thread() {
			@Override
			public void run() {
				ResultInfoBean result = download(context, url, fileName);
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.sendToTarget();
			}
		}.start();
	}

	private static ResultInfoBean download(Context context, String url, String fileName) {
		OutputStream out = null;
		File file = new File(getDownloadDir(context), getFileName(url, fileName));
		try {
			out = new FileOutputStream(file);
			int code = read(url, out);
			if (code != HttpURLConnection.HTTP_OK) {
				file.delete();
				return new ResultInfoBean(-1, AppException.httpCodeError(context, code));
			}
			ResultInfoBean result = new ResultInfoBean();
			result.setCode(200);
			result.setValue(file.getAbsolutePath());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return new ResultInfoBean(-1, AppException.getExceptionStr(context, e));
		} finally {
			close(out);
		}
	}

	/**
	 * GET 请求 url, 响应为 200 时把内容写入 out
	 *
	 * @return HTTP 状态码
	 */
	static int read(String url, OutputStream out) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		try {
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			return code;
		} finally {
			close(in);
			con.disconnect();
		}
	}

	/**
	 * 下载目录: 有SD卡时为公共的 Download 目录, 否则为应用目录下的 download
	 */
	private static File getDownloadDir(Context context) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		} else {
			dir = new File(context.getFilesDir(), "download");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static String getFileName(String url, String fileName) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String urlName = path.substring(path.lastIndexOf('/') + 1);
		if (StringUtils.isEmpty(fileName)) {
			return StringUtils.isEmpty(urlName) ? "download" : urlName;
		}
		int dot = urlName.lastIndexOf('.');
		if (fileName.indexOf('.') < 0 && dot > 0) {
			return fileName + urlName.substring(dot);
		}
		return fileName;
	}

	static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

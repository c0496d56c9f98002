/*
 * Sends the app's HTTP requests and turns each reply into a ResultInfoBean. A non-200 status or a
 * thrown exception becomes code -1 with a message from AppException. doGet and doPost each build a
 * fresh DefaultHttpClient and shut it down afterwards, while uploadFile writes a multipart body
 * over HttpURLConnection. All three share static state: two cookie strings, chosen by whether the
 * URL contains the common host; the cached hosts, user agent and login URL; and the time of the
 * last request, which isLoginTimeOut reads. COOKIES is filled only by a successful doPost to the
 * login URL, so that call has to come before any request that needs the session.
 */
package com.zaldatra.manage.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.AppException;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class MyHttpClient {
	private static final String TAG = MyHttpClient.class.getSimpleName();

	/**
	 * Both timeouts are in milliseconds (20 s) and are applied to the HttpClient params and to the
	 * upload connection alike.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;

	/**
	 * Session cookie string for the business host, in the form "name=value;name=value;". It is
	 * captured from the login response in doPost and sent on every request whose URL lacks the
	 * common host.
	 */
	private static String COOKIES;
	/**
	 * Cookie string for URLs containing the common host; nothing in this class assigns it except
	 * cleanCookie.
	 */
	private static String USER_API_COOKIES;

	public static final String POST = "post";
	public static final String GET = "get";
	// ------------- Link -------------//
	private static String host;
	private static String commonHost;
	private static String url_http;
	private static String loginUrl = "";

	private static String appUserAgent;

	/**
	 * Epoch millis of the last completed request to the business host; 0 means no request has
	 * finished yet.
	 */
	private static long lastRequestTimestamp = 0;
	
	/**
	 * Returns true before any request has completed. Otherwise it returns true once 30 minutes
	 * have passed since the last one.
	 */
	public static boolean isLoginTimeOut(){
		boolean result = true;
		if(lastRequestTimestamp>0){
			long outTime = 1000 * 60 * 30;
			// outTime/30 is 60000 ms, so this compares whole elapsed minutes with 30; e.g.
			// 1,799,999 ms gives 29 (false) and 1,800,000 ms gives 30 (true).
			if((System.currentTimeMillis() - lastRequestTimestamp) / (outTime/30) >= 30){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

	public static String getHttpCookies() {
		StringBuffer sb = new StringBuffer();
		sb.append(COOKIES == null ? "" : COOKIES);
		// The empty domain and path attributes are appended even when no cookies are held.
		sb.append("domain=;path=;");
		return sb.toString();
	}

	public static String getHttpUserCookies() {
		StringBuffer sb = new StringBuffer();
		sb.append(USER_API_COOKIES == null ? "" : USER_API_COOKIES);
		sb.append("domain=;path=;");
		return sb.toString();
	}

	/**
	 * Resolves the business host once and caches it in a static field until cleanCookie clears it.
	 */
	public static String getHost(Context context) {
		AppContext ac = (AppContext) context.getApplicationContext();
		if (StringUtils.isEmpty(host)) {
			// Without server info, or in a test build, the debug host resource is used; otherwise
			// the server reported by AppContext is used.
			if(ac.getServerInfo()==null || ac.isTestVersion()){
				host = context.getString(R.string.url_biz_host_debug);
			}else{
				host = ac.getServerInfo().getServer();
			}
		}
		return host;
	}

	/**
	 * Like getHost, but always taken from string resources: the debug or the release common host,
	 * depending on the test flag.
	 */
	public static String getCommonHost(Context context) {
		AppContext ac = (AppContext) context.getApplicationContext();
		if (StringUtils.isEmpty(commonHost)) {
			if(ac.isTestVersion()){
				commonHost = context.getString(R.string.url_common_host_debug);
			}else{
				commonHost = context.getString(R.string.url_common_host);
			}
			
		}
		return commonHost;
	}

	/**
	 * Resets every cached host, URL and cookie to an empty string. Because the cookies are then
	 * non-null, later requests still send a Cookie header, only an empty one.
	 */
	public static void cleanCookie() {
		host = "";
		commonHost = "";
		COOKIES = "";
		loginUrl = "";
		USER_API_COOKIES = "";
	}

	public static String getHttp(Context context) {
		if (StringUtils.isEmpty(url_http)) {
			url_http = context.getResources().getString(R.string.url_http);
		}
		return url_http;
	}

	/** 链接是否是本应用服务器的页面 */
	public static boolean isAppHostUrl(Context context, String url) {
		if (url == null) {
			return false;
		}
		// The app's authority is taken from the scheme resource plus the host. A URL matches only
		// if it uses http or https and its authority is equal ignoring case.
		String appAuthority = Uri.parse(getHttp(context) + getHost(context)).getAuthority();
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		return appAuthority != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& appAuthority.equalsIgnoreCase(target.getAuthority());
	}

	/**
	 * Appends params as an encoded query string; with null params the URL comes back unchanged.
	 */
	private static String _MakeURL(String p_url, Map<String, Object> params) {
		if (params != null) {
			StringBuilder url = new StringBuilder(p_url);
			// For "a/b" and {x=1}, the loop yields "a/b?&x=1", which the final replace turns into
			// "a/b?x=1"; a URL that already has "?q=1" gets "&x=1" appended.
			if (url.indexOf("?") < 0)
				url.append('?');

			for (String name : params.keySet()) {
				url.append('&');
				url.append(name);
				url.append('=');
				try {
					// A null value is sent as the text "null". Only the value is URL-encoded; the
					// name is appended as is.
					url.append(URLEncoder.encode(String.valueOf(params.get(name)), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return url.toString().replace("?&", "?");
		}
		return p_url;
	}

	/**
	 * Builds a new client for each request, so its cookie store starts empty and lives only for
	 * that call.
	 */
	private static DefaultHttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		// Follow redirects automatically
		HttpClientParams.setRedirecting(httpParams, true);
		// Browser-compatible cookie parsing lets the login response's Set-Cookie headers land in
		// the cookie store that doPost reads.
		httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		return new DefaultHttpClient(httpParams);
	}

	/**
	 * 客户端 User-Agent
	 */
	private static String getUserAgent(AppContext appContext) {
		// Built once and cached as
		// "app.example/<versionName>_<versionCode>/Android/<release>/<model>".
		if (appUserAgent == null || appUserAgent.equals("")) {
			StringBuilder ua = new StringBuilder("app.example");
			ua.append('/' + appContext.getPackageInfo().versionName + '_' + appContext.getPackageInfo().versionCode);// App版本
			ua.append("/Android");// 手机系统平台
			ua.append("/" + Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + Build.MODEL); // 手机型号
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * get 请求
	 * @param url
	 * @param params
	 * @return
	 */
	public static ResultInfoBean doGet(AppContext ac, String url, Map<String, Object> params) {
		String cookies = null;
		// The same URL test picks the cookie string here, in doPost and in uploadFile.
		if(url.contains(ac.getString(R.string.url_common_host))){
			cookies = USER_API_COOKIES;
		}else{
			cookies = COOKIES;
		}
		String getUrl = _MakeURL(url, params);
		if (ac.isTestVersion()) {
			Log.e(TAG, "get:" + getUrl);
			Log.e(TAG, "COOKIES:" + (cookies != null ? "<hidden>" : null));
		}

		// The request URL carries the params; the Cookie header is added only when the chosen
		// string is non-null.
		HttpGet httpGet = new HttpGet(getUrl);
		if (cookies != null) {
			httpGet.addHeader("Cookie", cookies);
		}
		httpGet.addHeader("User-Agent", getUserAgent(ac));

		HttpClient httpClient = getHttpClient();
		ResultInfoBean result;
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only requests to the business host renew the timestamp, so common-host calls do not
			// delay isLoginTimeOut.
			if(!url.contains(ac.getString(R.string.url_common_host))){
				lastRequestTimestamp = System.currentTimeMillis();
			}
			if (statusCode == 200) {
				// No charset is given here, unlike doPost, so decoding falls back to the entity's
				// declared charset or the library default.
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				if (ac.isTestVersion()) {
					Log.e(TAG, "data:" + url + "\n" + strResult);
				}
				result = DataUtil.parseResultInfo(strResult);
			} else {
				result = formatExceptionResult(AppException.httpCodeError(ac, statusCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "error url:" + getUrl);
			result = formatExceptionResult(AppException.getExceptionStr(ac, e));
		} finally {
			// The client is built per call, so its connections are released here on success,
			// non-200 and exception alike.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Built once from the url_login resource by StringUtils.getUrl; doPost compares request URLs
	 * with it by exact string equality.
	 */
	private static String getLoginUrl(Context context) {
		if (StringUtils.isEmpty(loginUrl)) {
			loginUrl = StringUtils.getUrl(context, R.string.url_login);
		}
		return loginUrl;
	}
	
	/**
	 * post 请求
	 * @param url
	 * @param params
	 * @return
	 */
	public static ResultInfoBean doPost(AppContext ac, String url, Map<String, Object> params) {
		ResultInfoBean result;
		String cookies = null;
		if(url.contains(ac.getString(R.string.url_common_host))){
			cookies = USER_API_COOKIES;
		}else{
			cookies = COOKIES;
		}
		if (ac.isTestVersion()) {
			Log.e(TAG, "post:" + _MakeURL(url, params));
			Log.e(TAG, "COOKIES:" + (cookies != null ? "<hidden>" : null));
		}
		DefaultHttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// Params become form fields in the body; a null value becomes the text "null", and null
		// params give an empty form.
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String name : params.keySet()) {
				values.add(new BasicNameValuePair(name, String.valueOf(params.get(name))));
			}
		}

		if (cookies != null) {
			httpPost.addHeader("Cookie", cookies);
		}
		httpPost.addHeader("User-Agent", getUserAgent(ac));

		try {
			// 设置请求参数
			httpPost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
			// The form entity is set inside the try, so an encoding failure is also turned into a
			// -1 result.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if(!url.contains(ac.getString(R.string.url_common_host))){
				lastRequestTimestamp = System.currentTimeMillis();
			}
			if (statusCode == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				if (ac.isTestVersion()) {
					Log.e(TAG, "data:" + url + "\n" + strResult);
				}
				result = DataUtil.parseResultInfo(strResult);
				// Keep the session cookies returned by the login request
				if (url.equals(getLoginUrl(ac))) {
					// The cookie store holds whatever this one-off client received, including
					// cookies set during followed redirects.
					CookieStore cookieStore = httpClient.getCookieStore();
					List<Cookie> cookieList = cookieStore.getCookies();
					StringBuilder cookieStr = new StringBuilder();
					for (Cookie cookie : cookieList) {
						cookieStr.append(cookie.getName());
						cookieStr.append("=");
						cookieStr.append(cookie.getValue());
						cookieStr.append(";");
					}
					// An empty login response leaves the previous COOKIES unchanged instead of
					// wiping them.
					if (cookieStr.length() > 0) {
						COOKIES = cookieStr.toString();
					}
				}
			} else {
				result = formatExceptionResult(AppException.httpCodeError(ac, statusCode));

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "error url:" + url);
			result = formatExceptionResult(AppException.getExceptionStr(ac, e));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 上传文件
	 * @param url
	 * @param filePath
	 * @return
	 */
	public static ResultInfoBean uploadFile(AppContext ac, String url, String filePath) {
		if (ac.isTestVersion()) {
			Log.e(TAG, "uploadFile:" + url);
		}
		String end = "\r\n";
		String Hyphens = "--";
		ResultInfoBean result;
		// Using the current time in hex keeps the boundary different between uploads; each
		// delimiter in the body is "--" plus this value.
		String boundary = "------" + Long.toHexString(System.currentTimeMillis());
		File file = new File(filePath);
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		try {
			URL uri = new URL(url);
			con = (HttpURLConnection) uri.openConnection();
			con.setConnectTimeout(TIMEOUT_CONNECTION);
			con.setReadTimeout(TIMEOUT_SOCKET);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "keep-alive");
			String cookies = null;
			if(url.contains(ac.getString(R.string.url_common_host))){
				cookies = USER_API_COOKIES;
			}else{
				cookies = COOKIES;
			}
			if (cookies != null) {
				con.setRequestProperty("Cookie", cookies);
			}
			con.setRequestProperty("Charset", "utf-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			// Body layout: opening delimiter, part headers, a blank line, the raw file bytes,
			// CRLF, then the closing delimiter with a trailing "--".
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(Hyphens + boundary + end);
			// Written with getBytes() in the platform charset rather than writeBytes, so non-ASCII
			// file names keep every byte of each character.
			ds.write(("Content-Disposition: form-data; " + "name=\"Filedata\";" + "filename=\"" + file.getName() + "\"" + end).getBytes());
			ds.writeBytes("Content-Type:image/jpeg" + end);
			ds.writeBytes(end);

			fStream = new FileInputStream(file);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the file in 1 KB chunks; an empty file gives a part with no content between
			// its headers and the closing delimiter.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(Hyphens + boundary + Hyphens + end);
			fStream.close();
			ds.flush();
			ds.close();

			// 读取返回数据
			int statusCode = con.getResponseCode();
			lastRequestTimestamp = System.currentTimeMillis();
			if (statusCode == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
				StringBuilder sb = new StringBuilder();
				String line = "";
				// readLine drops the line breaks, so a multi-line reply is joined into one string
				// before parsing.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				if (ac.isTestVersion()) {
					Log.e(TAG, "data:" + url + "\n" + sb.toString());
				}
				result = DataUtil.parseResultInfo(sb.toString());
				br.close();
			} else {
				result = formatExceptionResult(AppException.httpCodeError(ac, statusCode));
			}
		} catch (IOException e) {
			result = formatExceptionResult(AppException.getExceptionStr(ac, e));
		} finally {
			// The streams are also closed here so they are released when an IOException skips the
			// explicit closes above.
			DownloadFileUtil.close(fStream);
			DownloadFileUtil.close(ds);
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	/**
	 * Code -1 marks a transport or HTTP-status failure; parsed server replies come from DataUtil
	 * instead.
	 */
	private static ResultInfoBean formatExceptionResult(String msg) {
		return new ResultInfoBean(-1, msg);
	}
}

/*
 * Static helpers for the manage app. They cover shared SimpleDateFormat instances and functions
 * that format or parse order times, a relative Chinese time label, weekday names, a blank-string
 * test, server URL builders, quantity and image-URL formatting, month date ranges, dish-type
 * labels and mobile-number checks. The URL builders take host parts from MyHttpClient and path
 * parts from string resources.
 */
package com.zaldatra.manage.util;

import android.content.Context;

import com.zaldatra.manage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Every shared formatter uses Locale.CHINA and the default time zone, and is a single static
	 * instance used by all callers.
	 */
	public final static SimpleDateFormat dateFormaterM = new SimpleDateFormat(
			"MM月dd日 HH:mm", Locale.CHINA);
	public final static SimpleDateFormat dateFormaterHours = new SimpleDateFormat(
			"HH:mm", Locale.CHINA);
	public final static SimpleDateFormat dateFormaterDate = new SimpleDateFormat(
			"yyyy/MM/dd", Locale.CHINA);
	public final static SimpleDateFormat dateFormaterDate2 = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	public final static SimpleDateFormat dateFormatPrint = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);
	public final static SimpleDateFormat dateFormaterComplete = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm", Locale.CHINA);

	public final static SimpleDateFormat dateFormaterMonth = new SimpleDateFormat(
			"MM-dd", Locale.CHINA);

	/**
	 * 转换订单出品几点为date
	 */

	public static long orderDateSendFormat(String sdate) {
		// Returns 0 for blank input or for text that does not match MM月dd日 HH:mm.
		long result = 0;
		if (!isEmpty(sdate)) {
			Date reDate;
			try {
				reDate = dateFormaterM.parse(sdate.trim());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(reDate);
				// The parsed text has no year, so month and day are packed as month index*100+day
				// and compared with today. If today is month index 11 day 30 (1130), a time on
				// month index 0 day 2 (2) is earlier and moves to next year. Any day from today
				// onward stays in the current year.
				int day = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
				int year = Calendar.getInstance().get(Calendar.YEAR);
				if (day < Calendar.getInstance().get(Calendar.MONTH) * 100 + Calendar.getInstance().get(Calendar.DATE)) {
					year++;
				}
				calendar.set(Calendar.YEAR, year);
				result = calendar.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 订单中显示用的时间
	 *
	 */
	public static String orderDateShowFormat(Date date) {
		return dateFormaterM.format(date);
	}

	public static String getHoursNow() {
		return dateFormaterHours.format(Calendar.getInstance().getTime());
	}

	public static String getHours(Date date) {
		return dateFormaterHours.format(date.getTime());
	}

	public static String getDate(Date date) {
		return dateFormaterDate.format(date);
	}

	/**
	 * 格式化时间
	 */
	public static String getDateFormat(long time) {
		return dateFormaterMonth.format(new Date(time));

	}

	public static String getPrintTimeNow() {
		return dateFormatPrint.format(Calendar.getInstance().getTime());
	}

	public static String getUpdateTime(Date date) {
		return dateFormaterComplete.format(date);
	}

	/**
	 * 以友好方式显示时间（精确到分钟）
	 *
	 * @param time
	 * @return
	 */
	public static String friendly_time(Date time) {
		String ftime = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);

		Calendar now = Calendar.getInstance();

		// Relative labels apply only within the same calendar month; any other date, even
		// yesterday across a month boundary, falls through to yyyy/MM/dd HH:mm.
		if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
			int dt = cal.get(Calendar.DAY_OF_MONTH)
					- now.get(Calendar.DAY_OF_MONTH);
			if (dt == 0) {
				// On the same day, a different hour gives 今天HH:mm. The same hour gives minutes:
				// with now at 10:05, a time of 10:20 gives 15分钟后 and 10:01 gives 4分钟前.
				dt = cal.get(Calendar.HOUR_OF_DAY)
						- now.get(Calendar.HOUR_OF_DAY);
				if (dt == 0) {
					dt = cal.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
					ftime += String.format("%d分钟", Math.abs(dt));
					ftime += dt >= 0 ? "后" : "前";
				} else {
					ftime += "今天";
					ftime += dateFormaterHours.format(time);
				}
			} else if (Math.abs(dt) <= 2) {
				String day = "";
				switch (dt) {
				case 1:
					day = "明天";
					break;
				case 2:
					day = "后天";
					break;
				case -1:
					day = "昨天";
					break;
				case -2:
					day = "前天";
					break;
				}
				ftime += day;
				ftime += dateFormaterHours.format(time);
			} else {
				ftime += dateFormaterComplete.format(time);
			}
		} else {
			ftime += dateFormaterComplete.format(time);
		}
		return ftime;
	}

	/**
	 * 获取周几
	 *
	 * @param dt
	 * @return
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekDays directly.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}

	public static boolean isEmpty(String input) {
		// Null, whitespace-only text and the literal text null all count as empty; the loop below
		// only sees strings whose trimmed form was non-empty.
		if (input == null || "".equals(input.trim())
				|| "null".equals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}

		return true;
	}

	private static String getUrlHeard(Context context) {
		String url;
		// Without a stored host the head is empty, and getUrl then returns an empty string rather
		// than a partial URL.
		if (!StringUtils.isEmpty(MyHttpClient.getHost(context))) {
			url = MyHttpClient.getHttp(context)
					+ MyHttpClient.getHost(context)
					+ context.getResources().getString(
							R.string.url_head_manager);
		} else {
			url = "";
		}
		return url;
	}

	public static String getUrl(Context context, int action_id) {
		String url = getUrlHeard(context);
		if (isEmpty(url)) {
			return "";
		}
		url = url + context.getResources().getString(action_id);
		return url;
	}

	public static String getCommonUrl(Context context, int action_id) {
		// Unlike getUrl, this makes no empty-host check, and the scheme comes from a resource
		// rather than from MyHttpClient.getHttp.
		return context.getResources().getString(R.string.url_http)
				+ MyHttpClient.getCommonHost(context)
				+ context.getResources().getString(action_id);
	}

	/**
	 * 格式化数量
	 * 
	 */
	public static String formatNum(double num) {
		// Whole numbers drop the decimal part: 3.0 gives 3, while 2.5 stays 2.5.
		if (num % 1 == 0) {
			return String.valueOf((int) num).trim();
		} else {
			return String.valueOf(num).trim();
		}
	}

	/**
	 * 格式化图片地址
	 * 
	 * @param url
	 * @param context
	 * @param width
	 * @param height
	 * @return
	 */
	public static String formatImgUrl(String url, Context context, int width,
			int height) {
		String domain_name = context.getString(R.string.url_img_domain_name);
		// The size suffix is appended only for positive dimensions, a URL containing the
		// configured image domain, and an image extension. Otherwise the URL is returned
		// unchanged.
		if (width > 0 && height > 0 && url.contains(domain_name)
				&& isImage(url)) {
			url = url
					+ "@"
					+ context.getString(R.string.url_img_suffix, width, height);
		}
		return url;
	}

	/**
	 * 判断是图片文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isImage(String path) {
		// The extension check ignores case, so PHOTO.JPG counts.
		String temp = path.toLowerCase();
		return temp.endsWith(".jpg") || temp.endsWith(".jpeg")
				|| temp.endsWith(".png") || temp.endsWith(".gif")
				|| temp.endsWith(".bmp");
	}

	/**
	 * 获取等级操作对话框内容
	 * 
	 * @param title
	 * @param context
	 * @param other
	 * @return
	 */
	public static String getFromReason(String title, String context,
			String other) {
		// Joins the parts with a full-width comma: context A and other B give A，B, and a blank
		// other returns context alone.
		return context + (isEmpty(other) ? "" : ("，" + other));
	}

	/**
	 * 将yyyy-MM格式日期转换为该月第一天和最后一天的yyyy-MM-dd字符串
	 * 
	 * @param str
	 */
	public static String[] getReportDateSlot(String str) {
		String[] result = new String[2];
		// Expects yyyy-MM. The text month is 1-based and is converted to Calendar's 0-based index.
		// Fields are set on the current time, and the formatter drops the time of day.
		String[] temp = str.split("-");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.valueOf(temp[0]));
		calendar.set(Calendar.MONTH, Integer.valueOf(temp[1]) - 1);
		calendar.set(Calendar.DATE, 1);
		result[0] = dateFormaterDate2.format(calendar.getTimeInMillis());
		// getActualMaximum gives the month's real length, such as 30 for month 04 or 29 for month
		// 02 in a leap year.
		calendar.set(Calendar.DATE,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		result[1] = dateFormaterDate2.format(calendar.getTimeInMillis());
		return result;
	}

	/**
	 * @param dinnerType
	 *            1:准点上菜 2:到店上菜 3:打包带走
	 * @return
	 */
	public static String formatDishType(int dinnerType) {
		// Any type other than 1, 2 or 3 yields an empty string.
		String typeStr = "";
		switch (dinnerType) {
		case 1:
			typeStr = "准点上菜";
			break;
		case 2:
			typeStr = "到店上菜";
			break;
		case 3:
			typeStr = "打包带走";
			break;
		}
		return typeStr;
	}

	/**
	 * 验证手机号
	 * 
	 * @param value
	 *            待验证值
	 * @return
	 */
	public static boolean checkMobilePhone(String value) {
		// 为空不验证值
		if (isEmpty(value)) {
			return false;
		}
		// 手机号验证只有11位数字
		String regExp = "^1\\d{10}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(value);
		// The ^ and $ anchors make find match the whole value: a 1 followed by exactly ten digits.
		return m.find();
	}
	/**
	 * 将时间字符串转换成时间
	 * @param str
	 * @return
	 */
	public static Date StrToDate(String str) {
		// Uses the default locale, unlike the shared formatters, and returns null when the text
		// does not parse.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}

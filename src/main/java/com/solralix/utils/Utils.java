/*
 * Static helpers shared across the app. They cover blank-string checks, Chinese wording for dates,
 * durations and weekdays, and file paths and suffix tests. They also handle sampled bitmap
 * loading, WebView setup, opening a file in another app, and reading a manifest key. Most date
 * helpers format in the device's default zone; getCalendarString uses the calendar's own zone, and
 * timeStamp2Date uses GMT. Every analytics method builds a parameter map and hands it to sendHit,
 * directly or through sendEvent; sendHit quietly does nothing when the application object or its
 * tracker is null.
 */
package com.solralix.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.solralix.local.Constants;
import com.solralix.seoul.SolralixSeoulApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utils {

	/**
	 * Millisecond units for the thresholds in getBeforeTimeChinese.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, since DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
	 */
	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	/**
	 * Indexed by showWeedDesc's day numbers, 1 (Monday) to 7 (Sunday); slot 0 is a filler so a
	 * number can index the array directly.
	 */
	private static final String[] WEEK_SHORT = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	private static final List<String> VIDEO_SUFFIXES = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv",
			"wmv", "flv", "rm", "rmvb", "mpg", "mpeg", "m4v", "ts", "webm");
	// the attachment types a schedule shows an icon for
	private static final List<String> UPLOAD_SUFFIXES = Arrays.asList("doc", "docx", "pdf", "ppt", "pptx",
			"xls", "xlsx");

	/** True for null, blank, or the literal "null" that optString gives for a JSON null. */
	public static boolean IsEmptyOrNullString(String str) {
		// The test ignores case and surrounding blanks, so "NULL" and " null " also count as
		// empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean textIsEmpty(String str) {
		// Unlike IsEmptyOrNullString, the text "null" counts as non-empty here.
		return str == null || str.trim().length() == 0;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for non-negative values: 3dp at
		// density 1.5 is 4.5, which becomes 5 here, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** Name of a planet type, used in analytics labels. */
	public static String getPlanetName(int planetType) {
		// Types 1 to 12 have names; 0, negatives and anything larger fall to the default.
		switch (planetType) {
		case 1:
			return "文字星球";
		case 2:
			return "图片星球";
		case 3:
			return "图文星球";
		case 4:
			return "语音星球";
		case 5:
			return "视频星球";
		case 6:
			return "投票星球";
		case 7:
			return "动图星球";
		case 8:
			return "抬杠星球";
		case 9:
			return "竞猜星球";
		case 10:
			return "群聊星球";
		case 11:
			return "活动星球";
		case 12:
			return "打卡星球";
		default:
			return "未知星球";
		}
	}

	/** Joins the non-empty parts with "-", e.g. ("读书会", "文字星球", "") gives "读书会-文字星球". */
	public static String groupString(String first, String second, String third) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] {first, second, third}) {
			// Parts that are null, blank or "null" are skipped, so no leading, trailing or doubled
			// "-" appears; all three empty gives "".
			if (!IsEmptyOrNullString(part)) {
				if (sb.length() > 0) {
					sb.append("-");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public static String getCalendarString(Calendar calendar, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// Formats in the calendar's own zone rather than the device's, so the text matches the
		// fields the calendar itself reports.
		sdf.setTimeZone(calendar.getTimeZone());
		return sdf.format(calendar.getTime());
	}

	public static String getFormatTimeString(long time, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
	}

	/**
	 * Formats a duration given in milliseconds (a media length, not a date), e.g. 90000 gives
	 * "00:01:30" for "HH:mm:ss".
	 */
	public static String timeStamp2Date(long millis, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// In GMT, millisecond 0 is 00:00:00, so a count formats as elapsed time; in a zone such as
		// UTC+8, the 90000 example would come out as 08:01:30. HH is the hour of the day, so
		// lengths of 24 hours or more wrap around.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(millis));
	}

	/** Start and end of a schedule: "3月5日 09:00-11:30", or both dates when the days differ. */
	public static String getTimeDurationStr(long start, long end) {
		String startStr = getFormatTimeString(start, "M月d日 HH:mm");
		// This tests for the same calendar day, not for a gap under 24 hours: 23:00 to 01:00 the
		// next day shows both dates.
		if (isSameDay(start, end)) {
			return startStr + "-" + getFormatTimeString(end, "HH:mm");
		}
		return startStr + "-" + getFormatTimeString(end, "M月d日 HH:mm");
	}

	/** A span of days: "2017年3月5日", "2017年3月5日-3月8日" or two full dates across years. */
	public static String getDateDurationStr(long start, long end) {
		String startStr = getFormatTimeString(start, "yyyy年M月d日");
		if (isSameDay(start, end)) {
			return startStr;
		}
		Calendar s = Calendar.getInstance();
		s.setTimeInMillis(start);
		Calendar e = Calendar.getInstance();
		e.setTimeInMillis(end);
		// Days in the same year leave the year off the end date.
		if (s.get(Calendar.YEAR) == e.get(Calendar.YEAR)) {
			return startStr + "-" + getFormatTimeString(end, "M月d日");
		}
		return startStr + "-" + getFormatTimeString(end, "yyyy年M月d日");
	}

	/** How long ago: "刚刚", "5分钟前", "3小时前", "2天前", then the date. */
	public static String getBeforeTimeChinese(long time) {
		// A time in the future gives a negative diff, which falls into the first branch and shows
		// "刚刚".
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division truncates: a diff of 119000 ms gives 1分钟前.
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		// From 30 days on, the date is shown, without the year when it is the current one.
		return getDateString(time);
	}

	/** Calendar-day wording: "今天 14:05", "昨天 09:30", then the date. */
	public static String getBeforeTimeChineseNew(long time) {
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add rolls over the month and the year, so on the first of a month this lands on
		// the last day of the month before.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(today.getTimeInMillis(), time)) {
			return "今天 " + getFormatTimeString(time, "HH:mm");
		} else if (isSameDay(yesterday.getTimeInMillis(), time)) {
			return "昨天 " + getFormatTimeString(time, "HH:mm");
		}
		return getDateString(time);
	}

	public static String getDayOfWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Sunday, whose DAY_OF_WEEK is 1, maps to index 0.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Media time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String dealTime(int millis) {
		// Negative input counts as 0. For example, 3725000 ms is 3725 s, which is 1 hour, 2
		// minutes and 5 seconds, shown as "1:02:05".
		int totalSeconds = Math.max(millis, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
	}

	/**
	 * Describes the clock-in days, a comma list of 1 (Monday) to 7 (Sunday): all seven give
	 * "每天", 1-5 "工作日", 6 and 7 "周末", otherwise e.g. "周一 周三 周五".
	 */
	public static String showWeedDesc(String days) {
		if (IsEmptyOrNullString(days)) {
			return "";
		}
		// Numbers outside 1 to 7 and non-numeric parts are dropped without an error; a repeated
		// number sets the same slot again.
		boolean[] selected = new boolean[8];
		for (String day : days.split(",")) {
			try {
				int d = Integer.parseInt(day.trim());
				if (d >= 1 && d <= 7) {
					selected[d] = true;
				}
			} catch (NumberFormatException e) {
			}
		}
		// The pattern is seven characters, Monday first: "1,2,3,4,5" gives "1111100", which the
		// checks below match to 工作日.
		StringBuilder pattern = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			pattern.append(selected[i] ? '1' : '0');
		}
		if ("1111111".equals(pattern.toString())) {
			return "每天";
		} else if ("1111100".equals(pattern.toString())) {
			return "工作日";
		} else if ("0000011".equals(pattern.toString())) {
			return "周末";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			if (selected[i]) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				// Days come out in weekday order whatever the input order, so "5,1,3" gives "周一 周三
				// 周五"; if no valid day was given, the result is "".
				sb.append(WEEK_SHORT[i]);
			}
		}
		return sb.toString();
	}

	/** The text with the first occurrence of region drawn in the given color. */
	public static CharSequence getRegionColorString(String text, String region, int color) {
		SpannableString span = new SpannableString(text);
		// A null or empty region, or one not found in text, leaves the text uncoloured; text
		// itself must not be null.
		int start = TextUtils.isEmpty(region) ? -1 : text.indexOf(region);
		if (start >= 0) {
			span.setSpan(new ForegroundColorSpan(color), start, start + region.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** A file in the download folder (xfan/download), which is created if needed. */
	public static String getDownloadFilePath(Context context, String name) {
		File dir = new File(LocalUtil.getBaseFilePath(context), Constants.EXTERNALDOWNLOADPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path is returned whether or not a file with that name exists yet.
		return new File(dir, name).getAbsolutePath();
	}

	/** Folder for camera shots (xfan/camera). */
	public static String getMediaPath(Context context) {
		File dir = new File(new File(LocalUtil.getBaseFilePath(context), Constants.EXTERNALPATH), "camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String makeFilenameByTime(long time) {
		// Millisecond precision keeps two shots in the same second apart, and the year-first
		// fields make the names sort by time.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date(time));
	}

	/** The extension without the dot, lower or upper case as written; "" when there is none. */
	public static String getSuffix(String path) {
		if (path == null) {
			return "";
		}
		// Only the last path segment is searched, so a dot in a folder name is ignored; "a.tar.gz"
		// gives "gz" and "name." gives "".
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1);
	}

	public static boolean isVideoFormatFile(String path) {
		// Lower-casing in Locale.US lets "MP4" match, and the device locale can't change how
		// letters such as i are lower-cased.
		return VIDEO_SUFFIXES.contains(getSuffix(path).toLowerCase(Locale.US));
	}

	/** Whether a file may be attached to a schedule (Word, PDF, PowerPoint and Excel files). */
	public static boolean filterUploadFile(String path) {
		return UPLOAD_SUFFIXES.contains(getSuffix(path).toLowerCase(Locale.US));
	}

	/** A byte count for display, e.g. 1536 gives "1.50KB". */
	public static String getMediaSize(long size) {
		// Thresholds are binary: 1048576 gives "1.00MB", and anything below 1024 is shown as a
		// plain count, such as "512B".
		if (size >= 1024L * 1024L * 1024L) {
			return String.format(Locale.CHINA, "%.2fGB", size / (1024f * 1024f * 1024f));
		} else if (size >= 1024L * 1024L) {
			return String.format(Locale.CHINA, "%.2fMB", size / (1024f * 1024f));
		} else if (size >= 1024L) {
			return String.format(Locale.CHINA, "%.2fKB", size / 1024f);
		}
		return size + "B";
	}

	/**
	 * Decodes a local picture at the largest power-of-two reduction that still covers
	 * width x height. opts may carry the bounds already read (see BitmapUtil.validatePictureSize).
	 */
	public static Bitmap loadLocalBitmapBySize(String path, int width, int height, BitmapFactory.Options opts) {
		if (path == null) {
			return null;
		}
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		// Bounds already filled in by the caller skip the first pass; otherwise this pass fills
		// outWidth and outHeight without loading pixels.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
		}
		int sampleSize = 1;
		// A target width or height of 0 or less keeps sampleSize at 1, which decodes the full
		// picture.
		if (width > 0 && height > 0) {
			// Doubles only while a further halving would still cover both target sides: 4000x3000
			// for 1000x1000 stops at 2, since 3000/4 = 750 would fall below the target height.
			while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		// The caller's Options object is changed in place and comes back with inJustDecodeBounds
		// false and the chosen sample size.
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Splits a comma list, e.g. "a,b" into [a, b]; empty parts are dropped. */
	public static ArrayList<String> getListForString(String str) {
		ArrayList<String> list = new ArrayList<String>();
		if (!IsEmptyOrNullString(str)) {
			for (String part : str.split(",")) {
				// "a,,b" gives [a, b]; parts are not trimmed, so "a, b" keeps " b".
				if (part.length() > 0) {
					list.add(part);
				}
			}
		}
		return list;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void initWebView(WebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		// A wide viewport together with overview mode lets a page laid out wider than the screen
		// be zoomed out to the screen's width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	/** Opens a file in whichever installed app views its type. */
	public static void openFile(Context context, File file) {
		if (file == null || !file.exists()) {
			Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				getSuffix(file.getName()).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installed app accepts this file type.
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** The AMap key declared as manifest meta-data "com.amap.api.v2.apikey"; "" if absent. */
	public static String getMapApiKey() {
		// Uses the application object's context, so callers don't need to pass one.
		Context context = SolralixSeoulApplication.app;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				String key = metaData.getString("com.amap.api.v2.apikey");
				if (key != null) {
					return key;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the method falls through to "".
			e.printStackTrace();
		}
		return "";
	}

	/** Request timing: how long the call to url took since startTime. */
	public static void googleMathEvent(long startTime, String url) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "timing");
		hit.put("&utc", "request");
		// The query string is cut off so all timings of one endpoint share one name: a url ending
		// in "/list?page=2" is reported as ending in "/list".
		hit.put("&utv", url == null ? "" : url.split("\\?")[0]);
		// The elapsed time is measured at this moment, so the value is only accurate when this is
		// called right after the response arrives.
		hit.put("&utt", String.valueOf(System.currentTimeMillis() - startTime));
		sendHit(hit);
	}

	public static void googleShareContentEvent(String platform, String label) {
		sendEvent("share", platform, label, null);
	}

	public static void googleSendCardEvent(String label) {
		sendEvent("card", "send", label, null);
	}

	public static void googlePublishEvent(String domainName, long type) {
		// The long type is boxed and sent as the event value; the other event methods send no
		// value.
		sendEvent("card", "publish", domainName, type);
	}

	public static void googleCreatePlanetEvent(String label) {
		sendEvent("planet", "create", label, null);
	}

	public static void googleLoginEvent(String platform) {
		sendEvent("login", platform, null, null);
	}

	public static void googlePraiseCardEvent(String action, String label) {
		sendEvent("praise", action, label, null);
	}

	public static void googlePlacardEvent(String position, String url) {
		sendEvent("placard", position, url, null);
	}

	private static void sendEvent(String category, String action, String label, Long value) {
		Map<String, String> hit = new HashMap<String, String>();
		// Label and value are left out of the hit when null, rather than sent as empty; action is
		// sent as "" when null.
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action == null ? "" : action);
		if (label != null) {
			hit.put("&el", label);
		}
		if (value != null) {
			hit.put("&ev", String.valueOf(value));
		}
		sendHit(hit);
	}

	private static void sendHit(Map<String, String> hit) {
		if (SolralixSeoulApplication.app == null) {
			return;
		}
		// This reads the application's static reference, so hits made before it is set are simply
		// dropped.
		Tracker tracker = SolralixSeoulApplication.app.getDefaultTracker();
		if (tracker != null) {
			tracker.send(hit);
		}
	}

	private static boolean isSameDay(long first, long second) {
		Calendar a = Calendar.getInstance();
		a.setTimeInMillis(first);
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(second);
		// Year plus day of year compares calendar days in the device's zone.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String getDateString(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Dates in the current year leave the year off.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return getFormatTimeString(time, "M月d日");
		}
		return getFormatTimeString(time, "yyyy年M月d日");
	}
}

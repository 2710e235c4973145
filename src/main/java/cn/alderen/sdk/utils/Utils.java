/*
 * Static helpers whose only shared state is one Gson instance: the device key from ANDROID_ID, a
 * network check, date text in one fixed pattern, reading a stream into a string, Ranks to and from
 * JSON, and the seconds left until the next Monday's local midnight.
 */
package cn.alderen.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.alderen.sdk.bean.Ranks;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * One 24-hour pattern serves both formatDate and parseDate, so formatted text parses back to
	 * the same second.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final Gson json = new Gson();

	public static String getPhoneKey(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String formatDate(Date date) {
		// A new SimpleDateFormat on every call because that class is not thread-safe; Locale.US
		// keeps the digits ASCII whatever the device locale, and the default time zone applies.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public static Date parseDate(String strDate) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(strDate);
		} catch (ParseException e) {
			// Text that does not match the pattern gives null instead of an exception, so callers
			// must check for null.
			return null;
		}
	}

	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String getStringFromInputStream(InputStream is)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// Copies chunks of up to 1024 bytes until read returns -1 and decodes only at the end, so
		// a multibyte UTF-8 character split across two chunks still decodes; the stream is left
		// open.
		while ((length = is.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return out.toString("UTF-8");
	}

	public static String ranksToString(Ranks ranks) {
		return json.toJson(ranks);
	}

	public static Ranks stringToRanks(String strRanks) {
		// Null or empty text gives null without calling Gson.
		if (isStringEmpty(strRanks))
			return null;

		return json.fromJson(strRanks, Ranks.class);
	}

	/**
	 * Truncates now to midnight in the default zone, then adds at least one day until Monday, so
	 * on a Monday it counts to the following Monday. Example: Saturday 22:00 becomes Saturday
	 * 00:00, then Sunday, then Monday 00:00, giving 26 h = 93600 s.
	 */
	public static int getNewWeekLeftSeconds() {
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		do {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		} while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

		// At most seven days of seconds, so the cast to int cannot overflow.
		return (int) ((cal.getTimeInMillis() - now) / 1000);
	}
}

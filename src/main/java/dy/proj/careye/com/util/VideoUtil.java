/*
 * Static helpers that open a local file in VlcVideoActivity and convert between second or
 * millisecond counts and display strings. The methods keep no state and share only the format
 * constants.
 */
package dy.proj.careye.com.util;

import android.content.Context;
import android.content.Intent;

import com.tordevia.vlc.ui.VlcVideoActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 工具类
 */
public class VideoUtil {

	/**
	 * 格式化时间
	 */
	private static final String TIME_FORMAT = "%02d:%02d:%02d";
	private static final String DATE_FORMAT = "%02d:%02d";
	private static final String NDATE_FORMAT = "%04d/%02d/%02d";

	/**
	 * 播放事件
	 * 
	 * @param localFullPath
	 */
	public static void doPlay(Context ct, String localFullPath) {
		Intent it = new Intent(ct, VlcVideoActivity.class);
		it.putExtra("LP", localFullPath);
		ct.startActivity(it);
	}

	/**
	 * 将毫秒时间转换为视频显示时间
	 * 
	 * @param millis
	 * @return
	 */
	public static String millisToString(int millis) {

		// The sign is set aside: -3725000 ms gives 3725 s, then 5 s, 2 min and 1 h, printed
		// "-1:02:05"; the leading field is unpadded, so 65000 ms gives "1:05".
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);
		millis /= 1000;

		int sec = millis % 60;
		millis /= 60;

		int min = millis % 60;
		int hours = millis /60;

		// Locale.US keeps the two-digit pattern printing ASCII digits regardless of device locale.
		DecimalFormat DF = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DF.applyPattern("00");

		String time;
		if (hours > 0) {
			time = (negative ? "-" : "") + hours + ":" + DF.format(min) + ":" + DF.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + DF.format(sec);
		}

		return time;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, e.g. 3723 gives "01:02:03"; hours do not
	 * wrap at 24.
	 */
	public static String timeFormat(int number) {
		// 01:02:03
		int hour = number / 3600;
		int min = (number % 3600) / 60;
		int s = (number % 3600) % 60;
		String time = String.format(TIME_FORMAT, hour, min, s);
		return time;
	}

	/**
	 * Needs at least eight characters or substring throws; characters past the eighth are ignored,
	 * and non-digits make Integer.valueOf throw.
	 */
	public static String dateFormat(String num) {
		// yyyyMMdd -> yyyy/MM/dd
		String yearStr = num.substring(0, 4);// 年
		String monthStr = num.substring(4, 6);// 月
		String dayStr = num.substring(6, 8);// 日

		int year = Integer.valueOf(yearStr);
		int month = Integer.valueOf(monthStr);
		int day = Integer.valueOf(dayStr);
		return String.format(NDATE_FORMAT, year , month , day);
	}
		
	/**
	 * 格式化时间
	 * 
	 * @param num
	 *            秒数
	 * @return 格式化后的时间 01:02
	 */
	public static String format(float num) {
		// The cast applies before dividing, so 125.9 becomes 125 and gives "02:05"; minutes past
		// 99 widen the field.
		int min = (int) num / 60;
		int sec = (int) num % 60;
		String time = String.format(DATE_FORMAT, min, sec);
		return time;
	}

	/**
	 * 将时间格式化
	 * 
	 * @param time
	 *            格式: 01:02，分:秒
	 * @return 秒钟
	 */
	public static int converFormat(String time) {

		int mills = 0;
		// The first field counts as minutes and the second as seconds, so "01:02" gives 62 and a
		// lone "5" gives 300; later fields are ignored, and an empty or non-numeric field throws
		// NumberFormatException.
		String[] times = time.split(":");

		for (int i = 0; i < times.length; i++) {
			if (i == 0) {
				mills = mills + (Integer.parseInt(times[i]) * 60);
			} else if (i == 1) {
				mills = mills + Integer.parseInt(times[i]);
			}
		}
		return mills;
	}

}

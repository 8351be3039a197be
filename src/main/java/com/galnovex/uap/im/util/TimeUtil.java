package com.galnovex.uap.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times in the chat.
 */
public class TimeUtil {

	/**
	 * A message's time as the chat shows it: the clock alone today, "昨天" and the clock
	 * yesterday, the month and day this year, the full date before.
	 */
	public static String parseTimeExplicit(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar day = Calendar.getInstance();
		// The start of today in the default time zone. Any time from then on, including a later
		// one, shows the clock alone.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String pattern;
		if (!then.before(day)) {
			pattern = "HH:mm";
		} else {
			// Now the start of yesterday. On 1 January the year test below compares against the
			// previous year.
			day.add(Calendar.DAY_OF_MONTH, -1);
			if (!then.before(day)) {
				pattern = "昨天 HH:mm";
			} else if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
				pattern = "M月d日 HH:mm";
			} else {
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		// A new formatter on each call, in the default locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}

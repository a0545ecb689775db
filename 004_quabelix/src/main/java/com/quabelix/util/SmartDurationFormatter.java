package com.quabelix.util;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.ResourceBundle;

/**
 *
 * SmartDuration formatter is a formatter that display the most relevant time unit. For example if
 * the duration is one minute two seconds and 234 milliseconds if this formatter is used with a
 * precision of one it will show 1m
 *
 */
public class SmartDurationFormatter {

	/**
	 * Index 0 to 6 is years, months, weeks, days, hours, minutes, seconds. Each bundle list needs
	 * at least seven comma-separated entries.
	 */
	private final String[] units, longUnits, pluralLongUnits;
	private final int precision;
	private final boolean singleCharUnit;
	private long cachedSecond;
	private LocalDateTime cachedTime;

	public SmartDurationFormatter(int precision, boolean singleCharUnit) {
		this.precision = precision;
		this.singleCharUnit = singleCharUnit;
		// A missing bundle or key throws MissingResourceException here.
		ResourceBundle bundle = ResourceBundle.getBundle("com.quabelix.ui.resources.Framework");
		this.units = bundle.getString("SmartDuration.ShortUnits").split(",");
		this.longUnits = bundle.getString("SmartDuration.LongUnits").split(",");
		this.pluralLongUnits = bundle.getString("SmartDuration.PlurialLongUnits").split(",");
	}

	/**
	 * Format a time duration
	 *
	 * @param milliseconds a non-null time value
	 * @param future indicate if the time is in future or past
	 * @return a string representing a time duration
	 */
	public String format(long milliseconds, boolean future) {
		LocalDateTime now = currentTime();
		return format(future ? now.plus(milliseconds, ChronoUnit.MILLIS) : now.minus(milliseconds, ChronoUnit.MILLIS));
	}

	/**
	 * Format the duration between now and the time provided as parameter.
	 *
	 * @param temporal the point in time to compare to
	 * @return a string representing a time duration
	 */
	public String format(Temporal temporal) {
		// A Temporal without date and time fields, such as an Instant, makes LocalDateTime.from
		// throw DateTimeException.
		return format(LocalDateTime.from(temporal));
	}

	/**
	 * Format the duration between now and the time provided as parameter.
	 *
	 * @param dateTime the point in time to compare to
	 * @return a string representing a time duration
	 */
	public String format(LocalDateTime dateTime) {
		LocalDateTime now = currentTime();
		boolean future = now.isBefore(dateTime);
		Duration duration = future ? Duration.between(now, dateTime) : Duration.between(dateTime, now);
		// A day counts once its time of day is reached
		LocalDateTime from = future ? now : dateTime;
		LocalDateTime to = future ? dateTime : now;
		Period period = Period.between(from.toLocalDate(), to.toLocalTime().isBefore(from.toLocalTime()) ? to.toLocalDate().minusDays(1) : to.toLocalDate());
		int years = period.getYears();
		int months = period.getMonths();
		int days = period.getDays();
		StringBuilder sb = new StringBuilder();
		int[] total = new int[1];
		// Once the first non-zero unit is written, zero units also count toward precision. With
		// precision 2, 1 day 0 h 5 min gives "1 day" only.
		total[0] += appendUnit(sb, years, 0, total[0]);
		total[0] += appendUnit(sb, months % 12, 1, total[0]);
		// Weeks and remaining days come from the period's days; for example, 17 days gives 2 weeks
		// 3 days.
		total[0] += appendUnit(sb, (days / 7) % 5, 2, total[0]);
		total[0] += appendUnit(sb, days % 7, 3, total[0]);
		duration = duration.minus(days, ChronoUnit.DAYS);
		total[0] += appendUnit(sb, duration.toHoursPart(), 4, total[0]);
		total[0] += appendUnit(sb, duration.toMinutesPart(), 5, total[0]);
		total[0] += appendUnit(sb, duration.toSecondsPart(), 6, total[0]);
		StringUtils.deleteLastChar(sb);
		return sb.toString();
	}

	// Current time, computed at most once per second
	private LocalDateTime currentTime() {
		// The time can be up to a second old, which keeps repeated formats within a second
		// consistent.
		long second = System.currentTimeMillis() / 1000;
		if (second != cachedSecond) {
			cachedTime = LocalDateTime.now();
			cachedSecond = second;
		}
		return cachedTime;
	}

	// Returns 1 when the unit counts toward the precision, 0 otherwise
	private int appendUnit(StringBuilder sb, int unit, int factor, int total) {
		if (total == precision) {
			return 0;
		}
		if (unit == 0) {
			if (sb.length() == 0) {
				return 0;
			} else {
				return 1;
			}
		} else {
			sb.append(unit).append(" ");
			if (singleCharUnit) {
				sb.append(units[factor]);
			} else if (unit == 1) {
				sb.append(longUnits[factor]);
			} else {
				sb.append(pluralLongUnits[factor]);
			}
			sb.append(" ");
			return 1;
		}
	}

	/**
	 * Create a formatter.
	 *
	 * @param pattern the pattern to set the precision (number of L and R)
	 * @return the formatter
	 */
	public static SmartDurationFormatter getFormatter(String pattern) {
		// Precision is the pattern length. "RRR" gives 3 units with long names, and any other
		// pattern such as "LL" gives 2 single-char units. An empty pattern gives precision 0 and
		// no units.
		if (pattern.startsWith("R")) {
			return new SmartDurationFormatter(pattern.length(), false);
		} else {
			return new SmartDurationFormatter(pattern.length(), true);
		}
	}
}

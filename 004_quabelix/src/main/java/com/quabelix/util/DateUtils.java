package com.quabelix.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * For date manipulation.
 *
 */
public final class DateUtils {

	/**
	 * These formatters use the default locale taken when the class loads.
	 */
	public static final DateTimeFormatter SHORT_DATE_FORMATTER = DateTimeFormatter
			.ofLocalizedDate(FormatStyle.SHORT);
	public static final DateTimeFormatter SHORT_TIME_FORMATTER = DateTimeFormatter
			.ofLocalizedTime(FormatStyle.SHORT);
	public static final DateTimeFormatter SHORT_DATE_TIME_FORMATTER = DateTimeFormatter
			.ofLocalizedDateTime(FormatStyle.SHORT);

	private DateUtils() {
		// Prevent creating an instance of this class.
	}

	/**
	 * Convert a local date time to an epoch.
	 *
	 * @param dateTime a local date
	 * @return the epoch (unix time) in milliseconds
	 */
	public static long toEpoch(LocalDateTime dateTime) {
		// Uses the JVM default zone. In a daylight-saving gap atZone shifts the time forward, and
		// in an overlap it takes the earlier offset.
		return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
	
	/**
	 * Convert an epoch (unix time) to a local date time.
	 *
	 * @param epochMillis epoch (unix time) in milliseconds
	 * @return a local date
	 */
	public static LocalDateTime toDateTime(long epochMillis) {
		// This round-trips with toEpoch only while the default zone stays the same.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
	}

	/**
	 * Convert an epoch (unix time) to a formatted date time.
	 *
	 * @param epochMillis epoch (unix time) in milliseconds
	 * @return a short formatted date time of localized format
	 */
	public static String toFormattedDateTime(long epochMillis) {
		return SHORT_DATE_TIME_FORMATTER.format(toDateTime(epochMillis));
	}
}

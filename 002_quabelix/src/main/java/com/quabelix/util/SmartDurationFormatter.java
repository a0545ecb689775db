package com.quabelix.util;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.ResourceBundle;

/**
 * Format durations relative to now, either with short unit names or with
 * long (singular or plural) unit names.
 * The number of units shown can be limited.
 */
public class SmartDurationFormatter
{
	// Unit translation
	private final String[] shortUnits;
	/**
	 * The unit arrays are indexed 0 to 6 as years, months, weeks, days, hours, minutes, seconds,
	 * so each bundle list needs seven comma-separated names in that order.
	 */
	private final String[] longUnits;
	private final String[] pluralLongUnits;
	
	// How many unit are shown
	private final int precision;
	private final boolean singleCharUnit;
	
	// Some cache to improve performance
	private long cachedEpochSecond;
	private LocalDateTime cachedTime;
	
	/**
	 * Create a new formatter using a precision and type of unit.
	 * Unit names are read from the Framework resource bundle.
	 * @param precision The number of unit parts to show (zero values after the first shown unit count too).
	 * @param singleCharUnit Use short units (true) or long singular/plural words (false)
	 */
	public SmartDurationFormatter(final int precision, final boolean singleCharUnit) {
		ChronoUnit[] units = new ChronoUnit[] {ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.WEEKS, 
			ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS};
		
		this.precision = precision;
		this.singleCharUnit = singleCharUnit;

		ResourceBundle bundle = ResourceBundle.getBundle("com.quabelix.ui.resources.Framework");
		shortUnits = bundle.getString("SmartDuration.ShortUnits").split(",");
		longUnits = bundle.getString("SmartDuration.LongUnits").split(",");
		// The key is spelled as it must appear in the bundle.
		pluralLongUnits = bundle.getString("SmartDuration.PlurialLongUnits").split(",");
	}
	
	/**
	 * Format a duration in milliseconds from now.
	 * @param millis The duration in milliseconds
	 * @param future Whether the duration goes into the future or the past
	 * @return the formatted duration
	 */
	public String format(final long millis, final boolean future) {
		LocalDateTime timestamp = cachedNow();
		return format(future ? timestamp.plus(millis, ChronoUnit.MILLIS) : timestamp.minus(millis, ChronoUnit.MILLIS));
	}

	/**
	 * Format the difference between now and a temporal.
	 * @param ago The temporal to compare with now
	 * @return the formatted duration
	 */
	public String format(final Temporal ago) {
		// The temporal must carry both date and time fields, or LocalDateTime.from throws
		// DateTimeException.
		return format(LocalDateTime.from(ago));
	}
	
	/**
	 * Format the difference between now and a time.
	 * @param ago The time to compare with now, in the past or the future
	 * @return the formatted duration
	 */
	public String format(final LocalDateTime ago) {
		LocalDateTime now = cachedNow();

		// More precise duration using Duration. But unit can be over a year
		Duration duration = Duration.between(now, ago).abs();

		// Get real period using calendar, a day counting once its time of day is reached
		LocalDateTime from = now.isBefore(ago) ? now : ago;
		LocalDateTime to = now.isBefore(ago) ? ago : now;
		Period period = Period.between(from.toLocalDate(), to.toLocalTime().isBefore(from.toLocalTime()) ? to.toLocalDate().minusDays(1) : to.toLocalDate());
		int years = period.getYears();
		int months = period.getMonths();
		int days = period.getDays();
		
		StringBuilder durationText = new StringBuilder();
		int unitCount = 0;

		// Get number of years, months, weeks and days
		unitCount += appendUnit(durationText, years, 0, unitCount);
		unitCount += appendUnit(durationText, months % 12, 1, unitCount);
		// Period days are under a month, so 17 days shows as 2 weeks and 3 days.
		unitCount += appendUnit(durationText, (days / 7) % 5, 2, unitCount);
		unitCount += appendUnit(durationText, days % 7, 3, unitCount);
		Duration remaining = duration.minus(days, ChronoUnit.DAYS);
		unitCount += appendUnit(durationText, remaining.toHoursPart(), 4, unitCount);
		unitCount += appendUnit(durationText, remaining.toMinutesPart(), 5, unitCount);
		appendUnit(durationText, remaining.toSecondsPart(), 6, unitCount);

		// Drops the space left after the last unit; when every unit is zero the result is empty.
		return durationText.toString().trim();
	}
	
	/**
	 * Get the current time, cached for the current second.
	 */
	private LocalDateTime cachedNow() {
		// The whole epoch second is the cache key, so calls within one second measure from the
		// same now.
		long newEpoch = System.currentTimeMillis() / 1000 ;
		// Reuse the cached time within the same second
		if (newEpoch == cachedEpochSecond) {
			return cachedTime;
		} else {
			cachedTime = LocalDateTime.now();
			cachedEpochSecond = newEpoch;
			return cachedTime;
		}
	}
	
	/**
	 * Append a unit to the formatted duration.
	 * @param duration The string builder containing the duration
	 * @param unitValue The current unit value for the period
	 * @param unitIndex The index for the unit to show. It is year, month, week, day, hour, minute or second.
	 * @param unitCount How many unit are already added to the string builder?
	 * @return 1 if the unit count is incremented, 0 otherwise
	 */
	private int appendUnit(final StringBuilder duration, final int unitValue, final int unitIndex, final int unitCount) {
		// Smaller units are cut, not rounded: precision 2 turns 1 year 3 months 5 days into 1 year
		// 3 months.
		if (unitCount == precision) return 0;
		// Leading zeros are neither shown nor counted, but a zero after the first shown unit uses
		// up a slot; precision 2 with 1 year 0 months 2 weeks shows only the year.
		if (unitValue == 0) return duration.length() == 0 ? 0 : 1;
		duration.append(unitValue).append(" ");
		if (singleCharUnit) {
			duration.append(shortUnits[unitIndex]);
		} else {
			// The singular name is used only for exactly 1, including in the short-unit case's
			// absence.
			if (unitValue == 1) {
				duration.append(longUnits[unitIndex]);
			} else {
				duration.append(pluralLongUnits[unitIndex]);
			}
		}
		duration.append(" ");
		return 1;
	}
	
	/**
	 * Create a formatter based on a pattern. A pattern starting with R uses long unit names,
	 * otherwise short ones. The pattern length gives the precision.
	 * @param formatPattern the pattern to use
	 * @return the formatter to use
	 */
	public static SmartDurationFormatter getFormatter(final String formatPattern) {
		// The whole pattern length is the precision, R included: "RRR" gives three long units,
		// "ss" two short ones, and an empty pattern always formats to an empty string.
		return formatPattern.startsWith("R") ? new SmartDurationFormatter(formatPattern.length(), false) : 
			new SmartDurationFormatter(formatPattern.length(), true);
	}
}

package com.quabelix.util;

import java.awt.Dimension;
import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * String conversions used by the framework: flags, parts of strings, separated lists, and the
 * "x,y" and "width,height" forms in which window locations and sizes are saved.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * "true" or "yes", in any case, is true; anything else, null included, is false.
	 */
	public static boolean isTrue(String value) {
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("yes"));
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/**
	 * The text before the first separator, or "" when there is none.
	 */
	public static String stringBefore(String text, String separator) {
		return stringBefore(text, separator, false);
	}

	/**
	 * The text before the first separator; without separator the whole text when wholeIfMissing,
	 * else "".
	 */
	public static String stringBefore(String text, String separator, boolean wholeIfMissing) {
		int index = text.indexOf(separator);
		if (index == -1) {
			return wholeIfMissing ? text : "";
		}
		return text.substring(0, index);
	}

	/**
	 * The text after the first separator, or "" when there is none.
	 */
	public static String stringAfter(String text, String separator) {
		int index = text.indexOf(separator);
		return index == -1 ? "" : text.substring(index + separator.length());
	}

	/**
	 * The text after the last separator, or "" when there is none.
	 */
	public static String stringAfterLast(String text, String separator) {
		return stringAfterLast(text, separator, false);
	}

	/**
	 * The text after the last separator; without separator the whole text when wholeIfMissing,
	 * else "".
	 */
	public static String stringAfterLast(String text, String separator, boolean wholeIfMissing) {
		int index = text.lastIndexOf(separator);
		if (index == -1) {
			return wholeIfMissing ? text : "";
		}
		return text.substring(index + separator.length());
	}

	/**
	 * The text between the first start and the next end after it (or the end of the text), null
	 * when start is not found.
	 */
	public static String stringBetween(String text, String start, String end) {
		int from = text.indexOf(start);
		if (from == -1) {
			return null;
		}
		from += start.length();
		int to = text.indexOf(end, from);
		return to == -1 ? text.substring(from) : text.substring(from, to);
	}

	/**
	 * Decodes a text whose characters are the UTF-8 bytes of a line read byte by byte.
	 */
	public static String byteToUnicode(String bytes) {
		return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/**
	 * Splits at each separator into a modifiable list. Empty parts are kept only when keepEmpty,
	 * as for the separators of a menu: "a,,b" gives [a, , b], else [a, b]. Null or "" give an
	 * empty list.
	 */
	public static List<String> toList(String text, String separator, boolean keepEmpty) {
		List<String> list = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			return list;
		}
		for (String part : text.split(Pattern.quote(separator), -1)) {
			if (keepEmpty || !part.isEmpty()) {
				list.add(part);
			}
		}
		return list;
	}

	public static String toString(List<String> list, String separator) {
		return String.join(separator, list);
	}

	public static String[] toStringArray(String text, String separator) {
		return toList(text, separator, false).toArray(new String[0]);
	}

	/**
	 * Splits at each character c, keeping empty parts.
	 */
	public static List<String> split(String text, char c) {
		return new ArrayList<>(Arrays.asList(text.split(Pattern.quote(String.valueOf(c)), -1)));
	}

	public static String toString(Point point) {
		return point.x + "," + point.y;
	}

	public static String toString(Dimension dimension) {
		return dimension.width + "," + dimension.height;
	}

	/**
	 * Reads "x,y"; a value that is not two numbers throws NumberFormatException.
	 */
	public static Point toPoint(String text) {
		int[] numbers = toArray(text, ",");
		if (numbers.length != 2) {
			throw new NumberFormatException("Not a location: " + text);
		}
		return new Point(numbers[0], numbers[1]);
	}

	/**
	 * Reads "width,height"; a value that is not two numbers throws NumberFormatException.
	 */
	public static Dimension toDimension(String text) {
		Point point = toPoint(text);
		return new Dimension(point.x, point.y);
	}

	/**
	 * The whole number in the text: 0 for a blank text (nothing saved), -1 for a text that is no
	 * number.
	 */
	public static int toNumber(String text) {
		if (isBlank(text)) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The numbers between the separators: "3_0_2" gives {3, 0, 2}; null or "" give none. A part
	 * that is no number throws NumberFormatException.
	 */
	public static int[] toArray(String text, String separator) {
		return toList(text, separator, false).stream().mapToInt(part -> Integer.parseInt(part.trim())).toArray();
	}

	public static List<Integer> toIntList(String text, String separator) {
		List<Integer> list = new ArrayList<>();
		for (int number : toArray(text, separator)) {
			list.add(number);
		}
		return list;
	}

	public static Collection<String> toVector(String text, String separator) {
		return new Vector<>(toList(text, separator, false));
	}

	public static String getString(int number) {
		return String.valueOf(number);
	}

	/**
	 * "BAR_CHART" gives "BarChart", or "barChart" when the first letter is not upper case.
	 */
	public static String toCamelCase(String text, boolean firstUpper) {
		StringBuilder camel = new StringBuilder();
		for (String word : toList(text.toLowerCase(), "_", false)) {
			camel.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		if (!firstUpper && camel.length() > 0) {
			camel.setCharAt(0, Character.toLowerCase(camel.charAt(0)));
		}
		return camel.toString();
	}

	/**
	 * Orders numbers by value and texts ignoring case with the numbers inside them by value:
	 * "file2" comes before "File10". Null comes first.
	 */
	@SuppressWarnings("rawtypes")
	public static Comparator smartComparator() {
		return (Object o1, Object o2) -> {
			if (o1 == null || o2 == null) {
				return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
			}
			if (o1 instanceof Number && o2 instanceof Number) {
				return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
			}
			return compareNatural(o1.toString(), o2.toString());
		};
	}

	private static int compareNatural(String s1, String s2) {
		int i = 0;
		int j = 0;
		while (i < s1.length() && j < s2.length()) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(j);
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int end1 = i;
				int end2 = j;
				while (end1 < s1.length() && Character.isDigit(s1.charAt(end1))) {
					end1++;
				}
				while (end2 < s2.length() && Character.isDigit(s2.charAt(end2))) {
					end2++;
				}
				int result = new java.math.BigInteger(s1.substring(i, end1)).compareTo(new java.math.BigInteger(s2.substring(j, end2)));
				if (result != 0) {
					return result;
				}
				i = end1;
				j = end2;
			} else {
				int result = Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2));
				if (result != 0) {
					return result;
				}
				i++;
				j++;
			}
		}
		return Integer.compare(s1.length() - i, s2.length() - j);
	}
}

/*
 * Checks the string conversions of StringUtils by passing sample input to each one and comparing
 * the result with a literal. The test methods share no state. Round trips pair a writer with its
 * parser, and the edge cases cover empty, null, malformed and non-numeric input.
 */
package com.quabelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The conversions that window state, table column settings, sorting, filters and parameter lists
 * rest on.
 */
class StringUtilsTest {

    @Test
    void windowLocationAndSizeRoundTrip() {
        // A Point is written as x and y joined by a single comma with no spaces, and a negative x
        // keeps its sign.
        assertEquals("-20,35", StringUtils.toString(new Point(-20, 35)));
        assertEquals(new Point(-20, 35), StringUtils.toPoint("-20,35"));
        assertEquals("800,600", StringUtils.toString(new Dimension(800, 600)));
        // The leading space and the space after the comma are accepted, so each part is trimmed
        // before it is parsed.
        assertEquals(new Dimension(800, 600), StringUtils.toDimension(" 800, 600"));
        // A value with no comma and parts that are not numbers both end in NumberFormatException
        // rather than in a default.
        assertThrows(NumberFormatException.class, () -> StringUtils.toPoint("800"));
        assertThrows(NumberFormatException.class, () -> StringUtils.toDimension("a,b"));
    }

    @Test
    void columnSettingsAndNumbers() {
        assertArrayEquals(new int[] { 2, 0, 1 }, StringUtils.toArray("2_0_1", "_"));
        // Empty and null text both give an empty array, so a caller reading an unset setting needs
        // no null check.
        assertArrayEquals(new int[0], StringUtils.toArray("", "_"));
        assertArrayEquals(new int[0], StringUtils.toArray(null, "_"));
        assertEquals(List.of(0, 2), StringUtils.toIntList("0_2", "_"));
        assertTrue(StringUtils.toVector("red_blue", "_").contains("blue"));
        assertEquals(-3, StringUtils.toNumber("-3"));
        // The empty string gives 0 and the text system gives -1, so non-numeric input never throws
        // here.
        assertEquals(0, StringUtils.toNumber(""));
        assertEquals(-1, StringUtils.toNumber("system"));
    }

    @Test
    void listsKeepOrDropEmptyPartsAndStayModifiable() {
        // With false, the doubled separator leaves no empty part, and characters such as | and !
        // stay inside their parts.
        assertEquals(List.of("a", "b|c", "!d"), StringUtils.toList("a&&b|c&!d", "&", false));
        assertEquals(List.of(), StringUtils.toList("&", "&", false));
        // With true, the empty part between two commas is kept, yet empty input still gives an
        // empty list, not one empty element.
        assertEquals(List.of("about", "", "help"), StringUtils.toList("about,,help", ",", true));
        assertEquals(List.of(), StringUtils.toList("", ",", true));
        // The returned list must accept remove and add: [1, 2] minus 1 plus 3 is [2, 3], joined
        // back as 2_3.
        List<String> values = StringUtils.toList("1_2", "_", false);
        values.remove("1");
        values.add("3");
        assertEquals("2_3", StringUtils.toString(values, "_"));
        // Splitting on a char keeps the empty line between the two newlines.
        assertEquals(List.of("a", "", "b"), StringUtils.split("a\n\nb", '\n'));
        assertArrayEquals(new String[] { "gedit", "--new" }, StringUtils.toStringArray("gedit --new", " "));
    }

    @SuppressWarnings("unchecked")
    @Test
    void smartComparatorOrdersNumbersInsideTexts() {
        // A plain String sort would give File2, apple, file1, file10. The expected order shows
        // that case is ignored and that digit runs compare as numbers, so 2 comes before 10.
        List<Object> values = new ArrayList<>(List.of("file10", "File2", "file1", "apple"));
        values.sort(StringUtils.smartComparator());
        assertEquals(List.of("apple", "file1", "File2", "file10"), values);
        // Integer and Double values are compared by their numeric value: -1, then 2.5, then 10.
        List<Object> numbers = new ArrayList<>(List.of(10, 2.5, -1));
        numbers.sort(StringUtils.smartComparator());
        assertEquals(List.of(-1, 2.5, 10), numbers);
    }
}

/*
 * Exercises helpers of com.quabelix.util: epoch conversion and formatting of dates, a cache that
 * holds one value for the last keys asked, a duration formatter, collection conversions and
 * functional interfaces whose thrown exceptions never reach the caller. Each test builds its own
 * objects and checks the results against literals. Only the duration test depends on the wall
 * clock, and it waits out the last seconds of the day so that its time from yesterday stays less
 * than a day old.
 */
package com.quabelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Node;
import com.quabelix.model.VectorProperties;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Dates, the single-value cache, durations for people, collections and the exception-safe
 * functional interfaces.
 */
class UtilTest {

    @Test
    void datesRoundTripAndFormat() {
        LocalDateTime time = LocalDateTime.of(2026, 3, 4, 5, 6, 7);
        // Converting to epoch and back must return the same value, seconds included.
        assertEquals(time, DateUtils.toDateTime(DateUtils.toEpoch(time)));
        // The formatted epoch must equal SHORT_DATE_TIME_FORMATTER applied to the original time.
        assertEquals(DateUtils.SHORT_DATE_TIME_FORMATTER.format(time), DateUtils.toFormattedDateTime(DateUtils.toEpoch(time)));
    }

    @Test
    void singleCacheKeepsTheValueOfTheLastKeys() {
        SingleCache<String> cache = new SingleCache<>();
        // Before any put, a get returns null.
        assertNull(cache.getFromCache("a", 1));
        cache.putInCache("value");
        // After putInCache, a get with the same keys a and 1 as the last get returns the value and
        // marks the get successful.
        assertEquals("value", cache.getFromCache("a", 1));
        assertTrue(cache.isCacheGetSuccessful());
        // Changing one key from 1 to 2 misses. The next get with a and 1 misses too, so the cache
        // holds only the keys of the latest get.
        assertNull(cache.getFromCache("a", 2));
        assertFalse(cache.isCacheGetSuccessful());
        assertNull(cache.getFromCache("a", 1));
    }

    @Test
    void durationsAreWrittenWithTheirBiggestUnits() throws Exception {
        SmartDurationFormatter two = SmartDurationFormatter.getFormatter("RR");
        long hour = 3600_000L;
        // 51 hours and one minute: 51 = 2 × 24 + 3, so the result is 2 days 3 hours, and the
        // minute is left out.
        assertEquals("2 days 3 hours", two.format(51 * hour + 60_000, false));
        // Built directly with 2 and false, the formatter writes 3,600,000 ms as 1 hour, with the
        // unit in the singular.
        assertEquals("1 hour", new SmartDurationFormatter(2, false).format(hour, true));
        // This formatter abbreviates the units: 90 minutes become 1 h 30 min.
        assertEquals("1 h 30 min", SmartDurationFormatter.getFormatter("ss").format(90 * 60_000L, false));
        // An empty format string gives an empty result for any duration.
        assertEquals("", SmartDurationFormatter.getFormatter("").format(hour, false));
        // Yesterday at 23:59:55 is less than a day ago and across midnight, at any time of today
        // but its last seconds, which are waited out.
        while (LocalTime.now().isAfter(LocalTime.of(23, 59, 50))) {
            Thread.sleep(1000);
        }
        // The overload that takes a date-time measures up to now. The result must contain neither
        // day nor a minus sign.
        String acrossMidnight = two.format(LocalDate.now().minusDays(1).atTime(23, 59, 55));
        assertFalse(acrossMidnight.contains("day") || acrossMidnight.contains("-"), acrossMidnight);
    }

    @Test
    void collectionsConvertGroupAndCache() {
        // A cache of capacity 2 drops its eldest entry when a third is put, leaving b and c in
        // insertion order.
        Map<String, Integer> cache = CollectionUtils.createCache(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        assertEquals(List.of("b", "c"), new ArrayList<>(cache.keySet()));
        List<String> seen = new ArrayList<>();
        // toIterable wraps the Vector's Enumeration so that forEach visits x and then y.
        CollectionUtils.toIterable(new Vector<>(List.of("x", "y")).elements()).forEach(seen::add);
        assertEquals(List.of("x", "y"), seen);
        // Elements are grouped by their length: a and b share key 1, and cc gets key 2; within a
        // group, order follows the input.
        assertEquals(Map.of(1, List.of("a", "b"), 2, List.of("cc")), CollectionUtils.groupBy(List.of("a", "cc", "b"), String::length));
        Node<String> node = new Node<>("props");
        // k=v=w splits at the first = only, so k maps to v=w; flag, which has no =, maps to the
        // empty string.
        node.addElement("k=v=w");
        node.addElement("flag");
        VectorProperties props = CollectionUtils.toVectorProperties(node);
        assertEquals("v=w", props.getProperty("k"));
        assertEquals("", props.getProperty("flag"));
        // The round trip from node to properties and back to node keeps k=v=w as the first
        // element, so key and value are joined again by =.
        assertEquals(List.of("k=v=w"), CollectionUtils.toNode(CollectionUtils.toVectorProperties(
                CollectionUtils.toNode(props, "n")), "n").getSubElements().subList(0, 1));
        // convert accepts the list first, or the function first followed by the values as varargs.
        assertEquals(List.of(1, 2), CollectionUtils.convert(List.of("a", "bb"), String::length));
        assertEquals(List.of(3), CollectionUtils.convert(String::length, "abc"));
        // addToArray returns an array with the extra items appended in order.
        assertArrayEquals(new String[] { "a", "b", "c" }, CollectionUtils.addToArray(new String[] { "a" }, "b", "c"));
    }

    @Test
    void unsafeInterfacesLogInsteadOfThrowing() {
        List<String> done = new ArrayList<>();
        UnsafeConsumer<String> consumer = s -> {
            if (s.isEmpty()) {
                throw new Exception("empty");
            }
            done.add(s);
        };
        // The consumer throws for the empty string, yet b is still processed, so the exception is
        // handled inside each call and forEach is not ended.
        Stream.of("a", "", "b").forEach(consumer);
        assertEquals(List.of("a", "b"), done);
        UnsafePredicate<String> predicate = s -> Integer.parseInt(s) > 1;
        // parseInt throws on x and that element is dropped, so only 2 passes the test of being
        // greater than 1.
        assertEquals(List.of("2"), Stream.of("x", "2", "1").filter(predicate).toList());
        UnsafeRunnable runnable = () -> {
            throw new Exception("logged");
        };
        // run returns normally even though the body throws a checked exception.
        runnable.run();
    }
}

package com.quabelix.util;

import com.quabelix.model.Node;
import com.quabelix.model.VectorProperties;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Utility methods around Collection.
 *
 */
public final class CollectionUtils {

	private CollectionUtils() {
		// Prevent class instantiation
	}

	/**
	 * Create a cache for faster access to requested objects of limited size.
	 * The cache is "synchronized" for multi-thread usage and drops its eldest entry when full.
	 * @param <K> the type of key in the cache
	 * @param <V> the value of object in the cache
	 * @param maxEntry maximum number of entries in the cache
	 * @return a synchronized Map acting like a cache
	 */
	public static <K,V> Map<K, V> createCache(final int maxEntry) {
		// Entries stay in insertion order, so the eldest is the one put first and a get does not
		// refresh it. The initial capacity is a tenth of the limit, for example 10 for maxEntry
		// 100.
		return Collections.synchronizedMap(new LinkedHashMap<K, V>(maxEntry / 10) {
			@Override
			protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// This runs after each put, so the size here is at most maxEntry + 1, and dropping
				// one entry brings it back to maxEntry.
				if (size() > maxEntry) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Create a cache for faster access to requested objects.
	 * The cache keys are weak and is "synchronized" for multi-thread usage.
	 * Useful when the value may not fit all in memory.
	 *
	 * @param <K> the type of key in the cache
	 * @param <V> the value of object in the cache
	 * @param initialSize the initial size of the cache
	 * @return a synchronized Map acting like a cache
	 */
	public static <K,V> Map<K, V> createWeakCache(final int initialSize) {
		// An entry disappears once its key has no strong reference left elsewhere, while values
		// are held strongly.
		return Collections.synchronizedMap(new WeakHashMap<>(initialSize));
	}

	/**
	 * Wrap an Enumeration in an Iterable object.
	 *
	 * @param <E> the type of the objects
	 * @param enumeration of any type
	 * @return an Iterable of the filled enumeration
	 */
	public static <E> Iterable<E> toIterable(final Enumeration<E> enumeration) {
		// Every iterator() call wraps the same enumeration, so the Iterable can be walked only
		// once; a second loop sees nothing.
		return () -> enumeration.asIterator();
	}

	/**
	 * Get a new List from an Iterable object. Prefer List interface to common ArrayList.
	 *
	 * @param <E> the type of the objects
	 * @param iterable the iterable to translate
	 * @return a non-null list with content of iterable object
	 */
	public static <E> List<E> toList(final Iterable<E> iterable) {
		final List<E> list = new ArrayList<>();
		iterable.forEach(list::add);
		return list;
	}

	/**
	 * Get a new List from an array of objects. Prefer List interface to common ArrayList.
	 *
	 * @param <E> the type of the objects
	 * @param array the objects to put in the list
	 * @return a non-null list with content of array of objects
	 */
	@SafeVarargs
	public static <E> List<E> toList(final E... array) {
		final List<E> list = new ArrayList<>();
		for (E obj : array) {
			list.add(obj);
		}
		return list;
	}

	/**
	 * Group a collection of object by a given key. The order of the groups is kept.
	 *
	 * @param <T> the type of the object
	 * @param <R> the type of the key
	 * @param <A> the type of the List
	 * @param <D> the type of the sub-list
	 * @param list the collection to group
	 * @param key the key to extract
	 * @return a LinkedHashMap of the groups
	 */
	public static <T, R, A, D> Map<R, List<T>> groupBy(List<T> list, Function<T, R> key) {
		// The LinkedHashMap keeps groups in the order their key first appears, and each group
		// keeps list order. A key function returning null makes groupingBy throw
		// NullPointerException.
		return list.stream().collect(Collectors.groupingBy(key, LinkedHashMap::new,
				Collectors.mapping(Function.identity(), Collectors.toList())));
	}

	/**
	 * Convert a Node object to a VectorProperties object for meta data settings.
	 *
	 * @param nodeProperties the Node object containing the properties
	 * @return a non-null VectorProperties object
	 */
	public static VectorProperties toVectorProperties(final Node<String> nodeProperties) {
		final VectorProperties properties = new VectorProperties();
		// Only String elements are read; each is split at "=" into key and value, the form toNode
		// writes.
		for (Object property: nodeProperties) {
			if (property instanceof String) {
				final String tempString = (String) property;
				properties.setProperty(StringUtils.stringBefore(tempString, "=", true),
						StringUtils.stringAfter(tempString, "="));
			}
		}
		return properties;
	}

	/**
	 * Convert a VectorProperties object to a Node object for persistence.
	 *
	 * @param vectorProperties the VectorProperties object containing the properties
	 * @param rootName the name of the root element with sub-values
	 * @return a non-null Node object
	 */
	public static Node<String> toNode(final VectorProperties vectorProperties, final String rootName) {
		final Node node = new Node<>(rootName);
		vectorProperties.forEach((key, value) -> {
			// This is the same key=value form that toVectorProperties parses back.
			node.addElement(key + "=" + value);
		});
		return node;
	}

	/**
	 * Split a String and return a List if values after converting each element.
	 * @param <T> type of the split String elements
	 * @param <R> type to convert to
	 * @param values the String to split
	 * @param separator the separator
	 * @param function the convert function
	 * @return A list of R
	 */
	public static <T, R> List<R> splitAndConvert(String values, char separator, Function<String, R> function) {
		// An empty string gives an empty list without splitting, and null results of the function
		// are dropped.
		if (values.isEmpty()) {
			return new ArrayList<>();
		}
		return StringUtils.split(values, separator).stream()
			.map(function).filter(Objects::nonNull)
			.collect(Collectors.toList());
	}

	/**
	 * Convert a list of T to a list of R using a function.
	 *
	 * @param <T> type of the source list
	 * @param <R> type of the target list
	 * @param list the List to convert
	 * @param mapper the function to use to convert
	 * @return A list of R
	 * @see Stream#map(java.util.function.Function) 
	 */
	public static <T, R> List<R> convert(Collection<T> list, Function<T, R> mapper) {
		// Unlike the safe variants, null elements and null results are kept.
		return list.stream().map(mapper).collect(Collectors.toList());
	}
	
	/**
	 * Convert an array of T to a list of R using a function.
	 *
	 * @param <T> type of the source array
	 * @param <R> type of the target list
	 * @param mapper the function to use to convert
	 * @param array the array to convert
	 * @return A list of R
	 * @see Stream#map(java.util.function.Function) 
	 */
	public static <T, R> List<R> convert(Function<T, R> mapper, T... array) {
		return Stream.of(array).map(mapper).collect(Collectors.toList());
	}
	
	/**
	 * Convert a list of T to a list of R using a function safe from exceptions (works with null object).
	 *
	 * @param <T> type of the source list
	 * @param <R> type of the target list
	 * @param list the List to convert
	 * @param mapper the function to use to convert
	 * @return A list of R
	 * @see Stream#map(java.util.function.Function) 
	 */
	public static <T, R> List<R> safeConvert(List<T> list, UnsafeFunction<T, R> mapper) {
		// Nulls are removed before mapping, so the mapper never receives null, and null results
		// are removed after.
		return list.stream().filter(Objects::nonNull).map(mapper).filter(Objects::nonNull).collect(Collectors.toList());
	}
	
	/**
	 * Convert an array of T to a list of R using a function safe from exceptions (works with null object).
	 *
	 * @param <T> type of the source array
	 * @param <R> type of the target list
	 * @param mapper the function to use to convert
	 * @param array the array to convert
	 * @return A list of R
	 * @see Stream#map(java.util.function.Function) 
	 */
	public static <T, R> List<R> safeConvert(UnsafeFunction<T, R> mapper, T... array) {
		return Stream.of(array).filter(Objects::nonNull).map(mapper).filter(Objects::nonNull).collect(Collectors.toList());
	}
	
	/**
	 * Filter a list using a predicate that doesn't fail with exception.
	 *
	 * @param <R> objects in the list to filter
	 * @param list the List to filter
	 * @param filter a predicate
	 * @return a filtered list
	 * @see Stream#filter(java.util.function.Predicate)
	 */
	public static <R> List<R> safeFilter(List<R> list, UnsafePredicate<R> filter) {
		// UnsafePredicate.test logs an exception and returns false, so an element whose test fails
		// is dropped.
		return list.stream().filter(filter).collect(Collectors.toList());
	}

	/**
	 * Add a list of objects in first position to create a new bigger array.
	 *
	 * @param <T> the type of the array elements
	 * @param source the original array
	 * @param newElements the new elements to add
	 * @return a new array
	 */
	public static <T> T[] prefixToArray(final T[] source, final T... newElements) {
		// List.of throws NullPointerException on a null element. toArray reuses source only when
		// the result fits in it, which happens only with no new elements; otherwise it returns a
		// new array of the same runtime type.
		final List<T> list = new ArrayList<>();
		list.addAll(List.of(newElements));
		list.addAll(List.of(source));
		return list.toArray(source);
	}

	/**
	 * Add a list of objects at the end to create a new bigger array.
	 *
	 * @param <T> the type of the array elements
	 * @param source the original array
	 * @param newElements the new elements to add
	 * @return a new array
	 */
	public static <T> T[] addToArray(final T[] source, final T... newElements) {
		// The same array rules apply as in prefixToArray, with the new elements placed after the
		// source.
		final List<T> list = new ArrayList<>();
		list.addAll(List.of(source));
		list.addAll(List.of(newElements));
		return list.toArray(source);
	}

	/**
	 * Convert an enumeration to a list of names.
	 *
	 * @param <E> the type and must be an Enum
	 * @param enumClass the Enum class
	 * @return array of names (constants)
	 */
	public static <E extends Enum<E>> String[] enumToNames(Class<E> enumClass) {
		List<String> list = new ArrayList<>();
		// Names follow declaration order of the constants.
		for (Enum oneEnum : enumClass.getEnumConstants()) {
			list.add(StringUtils.toCamelCase(oneEnum.name(), true));
		}
		return list.toArray(String[]::new);
	}

	/**
	 * Sort a map by values.
	 *
	 * @param <K> type of the keys
	 * @param <V> type of the values
	 * @param map the map with non-null values
	 * @return a new instance of the map sorted by values
	 */
	public static <K, V extends Comparable<V>> Map<K, V> sortByValues(final Map<K, V> map) {
		// Equal values are ordered by their keys' text, so that entries with equal values are all
		// kept and each key is found again
		Comparator<K> valueComparator = (k1, k2) -> {
			// Comparing k2 with k1 orders entries from highest value to lowest. A null value
			// throws NullPointerException.
			int compare = map.get(k2).compareTo(map.get(k1));
			if (compare == 0) {
				return String.valueOf(k1).compareTo(String.valueOf(k2));
			} else {
				return compare;
			}
		};

		// The comparator reads values from the argument map, so that map must keep its keys while
		// the sorted map is used.
		Map<K, V> sortedByValues = new TreeMap<>(valueComparator);
		sortedByValues.putAll(map);
		return sortedByValues;
	}

	/**
	 * Create a Map that keep values for a number of seconds determined by the integer provided as parameter.
	 * @param <V> The type of value
	 * @param seconds the number of seconds to keep the values
	 * @return a map keeping removing older values
	 */
	public static <V extends Comparable<V>> Map<LocalTime, V> timedMap(int seconds) {
		// removeEldestEntry is called only after a put, so expired entries are purged on
		// insertion, never on get. Returning false keeps the map from dropping the eldest itself.
		return new LinkedHashMap<>() {
			@Override
			protected final boolean removeEldestEntry(Map.Entry<LocalTime, V> entry) {
				LocalTime now = LocalTime.now();
				entrySet().removeIf(time -> {
					// getSeconds truncates. With seconds = 60, an entry at 10:00:00 is kept at
					// 10:01:00.9 and removed from 10:01:01.
					if (Duration.between(time.getKey(), now).getSeconds() > seconds) {
						return true;
					}
					return false;
				});
				return false;
			}
		};
	}
}

package com.quabelix.util;

import com.quabelix.model.Node;
import com.quabelix.model.VectorProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Some utils for Collections or similar thing...
 */
public class CollectionUtils
{
	// We use utils not instances
	private CollectionUtils() {
	}
	
	/**
	 * Create a new cache Map. With limited number of map elements.
	 * The resulting cache is synchronized.
	 * @return the new cache map
	 * @param maxEntry the maximum of element in the cache
	 */
	public static <K, V> Map<K, V> createCache(final int maxEntry) {
		// Insertion order (the default) means eviction is first-in-first-out: reading an entry
		// does not protect it. Iterating the returned map needs a block synchronized on that map.
		return Collections.synchronizedMap(new LinkedHashMap<K, V>(maxEntry / 10) {

			@Override
			protected final boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
				// Checked after every put, so one eldest entry goes per insert and size settles at
				// maxEntry; with maxEntry 100, the 101st put evicts the first key.
				if (size() > maxEntry) {
					return true;
				}
				return false;
			}
			
		});
	}
	
	/**
	 * Change the enumeration to iterable.
	 * @param <E> the element type
	 * @return an Iterable object for this Enumeration 
	 */
	public static <E> Iterable<E> toIterable(final Enumeration<E> enumeration) {
		return new Iterable<>() {

			@Override
			public final Iterator<E> iterator() {
				// Every iterator shares the one Enumeration, so only the first traversal sees
				// elements and later ones are empty.
				return enumeration.asIterator();
			}
		};
	}
	
	/**
	 * Group a collection of data into a Map of grouped elements.
	 * @param <T> the type of the elements in the collection
	 * @param <R> the type returned for new keys in the map
	 * @param <A> not used
	 * @param <D> not used
	 * @param values the collection to fill the map
	 * @param grouping a function to get a key for a value
	 * @return a Map grouped by the function
	 */
	public static <T, R, A, D> Map<R, List<T>> groupBy(final List<T> values, final Function<T, R> grouping) {
		// Keys keep first-appearance order and each group keeps list order; a null key from
		// grouping throws NullPointerException.
		return values.stream().collect(Collectors.groupingBy(grouping, LinkedHashMap::new,
				Collectors.mapping(Function.identity(), Collectors.<T>toList())));
	}
	
	/**
	 * Converts a (list) node of string key-value pairs into VectorProperties.
	 * @see #toNode(VectorProperties, String)
	 */
	public static VectorProperties toVectorProperties(final Node<String> nodeProperties) {
		VectorProperties properties = new VectorProperties();
		// Elements that are not Strings are skipped; each String splits at "=", the form toNode
		// writes.
		for (Object prop : nodeProperties) {
			if (prop instanceof String) {
				String str = (String) prop;
				properties.setProperty(StringUtils.stringBefore(str, "=", true), StringUtils.stringAfter(str, "="));
			}
		}
		return properties;
	}
	
	/**
	 * Converts a VectorProperties into a node of string key-values.
	 * @see #toVectorProperties(Node)
	 */
	public static Node<String> toNode(final VectorProperties properties, final String nodeName) {
		final Node<String> node = new Node<>(nodeName);
		
		properties.forEach((key, val) -> {
			node.addElement(key + "=" + val);
		});
		
		return node;
	}
	
	/**
	 * Convert a list of an object to a list of another object.
	 * @param <T> the base class of objects to convert
	 * @param <R> the converted type of object
	 * @param mapper the function that converts one object to anotherone
	 * @param values the values to convert
	 * @return a list of values of the converted object type
	 */
	public static <T, R> List<R> convert(final List<T> values, final Function<T, R> mapper) {
		return values.stream().map(mapper).collect(Collectors.toList());
	}
	
	/**
	 * Convert an array of an object to a list of another object.
	 * @param <T> the base class of objects to convert
	 * @param <R> the converted type of object
	 * @param mapper the function that converts one object to anotherone
	 * @param values the values to convert
	 * @return a list of values of the converted object type
	 */
	public static <T, R> List<R> convert(final Function<T, R> mapper, final T... values) {
		return Stream.of(values).map(mapper).collect(Collectors.toList());
	}
	
	/**
	 * Add some elements to an existing array.
	 * @param <T> the type of object stored in the array
	 * @param source the base array to add to
	 * @param newElements the elements to add
	 * @return the new array with all elements
	 */
	public static <T> T[] addToArray(final T[] source, final T... newElements) {
		List<T> list = new ArrayList<>();
		list.addAll(Arrays.asList(source));
		list.addAll(Arrays.asList(newElements));
		// When newElements is empty the list fits exactly, so source itself is returned; otherwise
		// a new array of source's runtime type.
		return list.toArray(source);
	}
}

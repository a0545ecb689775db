package com.quabelix.util;

import java.util.Arrays;

/**
 * Cache holding a single value for a set of keys.
 *
 * @param <T> the type of objects to cache
 */
public class SingleCache<T> {

	private Object[] cachedKeys;
	private T cachedValue;
	private boolean lastGetSuccessful;

	/**
	 * Check if the provide keys were cached and return the cached value if any.
	 * If nothing is found the cache is cleared. After calling this method {@link #putInCache(Object) }
	 * can be called to put the value in the cache.
	 *
	 * @param keys the keys to use to verify the caching
	 * @return the cache value or null
	 */
	public T getFromCache(Object... keys) {
		// Keys match element by element with equals. An empty varargs array never equals the
		// initial null, so the first call misses.
		boolean cacheOK = Arrays.equals(keys, cachedKeys);
		// A cached null value counts as unsuccessful even when the keys match.
		lastGetSuccessful = cacheOK && cachedValue != null;
		if (cacheOK) {
			return cachedValue;
		}
		cachedKeys = keys;
		cachedValue = null;
		return null;
	}

	/**
	 * Put an object in the cache
	 *
	 * @param value the object to put in the cache
	 */
	public void putInCache(T value) {
		// Stores under the keys recorded by the last getFromCache miss; call it after such a miss.
		cachedValue = value;
	}

	/**
	 * Return if the last {@link #getFromCache(Object...) } was successful.
	 *
	 * @return true when the value was successfully found in cache.
	 */
	public boolean isCacheGetSuccessful() {
		return lastGetSuccessful;
	}
}

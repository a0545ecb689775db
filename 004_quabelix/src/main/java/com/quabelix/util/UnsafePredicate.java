package com.quabelix.util;

import com.quabelix.io.LogManager;

import java.util.function.Predicate;

/**
 * Functional predicate that throws no 
 * checked exception. Performs this operation on the given
 * argument. This is a functional interface whose functional method is
 * {@link #filter(Object)}.
 *
 * @param <T> the type of the input to the operation
 * @see Predicate
 */
@FunctionalInterface
public interface UnsafePredicate<T> extends Predicate<T> {

	/**
	 * Test this operation on the given
	 * argument. If an exception is thrown it is logged and no exception 
	 * reach the stack. In case of failure false is returned.
	 *
	 * @param t the first input argument
	 * @return the result of the filter, false on exception
	 */
	@Override
	default boolean test(T t) {
		// Errors still propagate. On a caught exception the result is false, so in a stream filter
		// the element is dropped after logging.
		try {
			return filter(t);
		} catch (Exception e) {
			LogManager.logError(e);
		}
		return false;
	}
	
	boolean filter(T t) throws Exception;
}

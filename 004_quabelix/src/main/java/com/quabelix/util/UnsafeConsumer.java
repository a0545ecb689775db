package com.quabelix.util;

import com.quabelix.io.LogManager;

import java.util.function.Consumer;

/**
 * Functional consumer that throws no 
 * checked exception. Performs this operation on the given
 * argument. This is a functional interface whose functional method is
 * {@link #consume(Object)}.
 *
 * @param <T> the type of the input to the operation
 * @see Consumer
 */
@FunctionalInterface
public interface UnsafeConsumer<T> extends Consumer<T> {

	/**
	 * Performs this operation on the given
	 * argument. If an exception is thrown it is logged and no exception 
	 * reach the stack.
	 *
	 * @param t the first input argument
	 */
	@Override
	default void accept(T t) {
		// Only Exception is caught, so Errors still propagate. Lambdas implement consume, and
		// callers of accept never see the failure.
		try {
			consume(t);
		} catch (Exception e) {
			LogManager.logError(e);
		}
	}
	
	void consume(T t) throws Exception;
}

package com.quabelix.util;

import com.quabelix.io.LogManager;

/**
 * Functional runnable that throws no 
 * checked exception. This is a functional interface whose functional method is
 * {@link #execute()}.
 *
 * @see Runnable
 */
@FunctionalInterface
public interface UnsafeRunnable extends Runnable {

	/**
	 * Run this operation. If an exception is thrown it is logged and no exception 
	 * reach the stack.
	 */
	@Override
	public default void run() {
		// Only Exception is caught and logged, so Errors still propagate to the caller or thread.
		try {
			execute();
		} catch (Exception e) {
			LogManager.logError(e);
		}
	}
	
	void execute() throws Exception;
}

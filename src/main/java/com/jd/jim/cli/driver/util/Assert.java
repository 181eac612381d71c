package com.jd.jim.cli.driver.util;

/**
 * Argument checks
 */
public abstract class Assert {
	/** Throws IllegalArgumentException with the message when the object is null */
	public static void notNull(Object object, String message) {
		// Only null fails; empty strings and arrays pass.
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}

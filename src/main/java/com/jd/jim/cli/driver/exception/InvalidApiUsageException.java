package com.jd.jim.cli.driver.exception;

/**
 * Thrown when the driver's API is used in a way that fails
 */
public class InvalidApiUsageException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare it; the cause keeps the underlying failure.
	 */
	public InvalidApiUsageException(String message, Throwable cause) {
		super(message, cause);
	}
}

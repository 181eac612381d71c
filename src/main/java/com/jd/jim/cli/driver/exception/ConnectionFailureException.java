package com.jd.jim.cli.driver.exception;

/**
 * Thrown when a connection to a node can't be made or fails
 */
public class ConnectionFailureException extends RuntimeException {
	/**
	 * Unchecked, so it passes through PooledCommands.execute, which invalidates the connection and
	 * rethrows it.
	 */
	public ConnectionFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.jd.jim.cli.driver.spi;

import com.jd.jim.cli.driver.CommandData;

/**
 * A connection to one node
 */
public interface Connection {
	/** Sends PING and returns the reply, "PONG" when the node is alive */
	String ping();

	/** Sends one command and returns its reply, typed as in {@link com.jd.jim.cli.driver.command.Commands} */
	Object execute(CommandData commandData);
}

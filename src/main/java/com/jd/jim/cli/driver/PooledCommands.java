package com.jd.jim.cli.driver;

import com.jd.jim.cli.driver.command.Commands;
import com.jd.jim.cli.driver.pool.ConnectionPool;
import com.jd.jim.cli.driver.spi.Connection;

/**
 * Commands run on one node, each on a connection borrowed from the pool
 */
public class PooledCommands<Node, Resource extends Connection> implements Commands {
	private final ConnectionPool<Node, Resource> pool;
	private final Node node;

	public PooledCommands(ConnectionPool<Node, Resource> pool, Node node) {
		this.pool = pool;
		this.node = node;
	}

	public Object execute(String commandName, byte[]... commandArgs) {
		return execute(new CommandData(commandName, commandArgs));
	}

	public Object execute(final CommandData commandData) {
		// Nothing is borrowed if this throws, so nothing is returned to the pool.
		Resource conn = pool.getResource(node);
		try {
			Object reply = conn.execute(commandData);
			// Reached only after the whole reply is read, so the returned connection is at a reply
			// boundary. Node error replies arrive as Exception values, not thrown, so they keep
			// the connection.
			pool.returnResource(node, conn);
			return reply;
		} catch (RuntimeException e) {
			// A failed connection may hold a half-read reply, so it is invalidated, never reused.
			pool.returnBrokenResource(node, conn);
			throw e;
		}
	}
}

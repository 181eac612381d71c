/*
 * Creates a socket connection for each node key it is asked for and, for a connection the pool
 * destroys, supplies a task that closes its socket.
 */
package com.jd.jim.cli.driver.pool;

import com.jd.jim.cli.driver.SocketConnection;

import java.net.InetSocketAddress;

/**
 * Factory of pooled socket connections, one node per key
 */
public class SocketConnectionFactory extends PooledConnectionFactory<InetSocketAddress, SocketConnection> {

	@Override
	public SocketConnection create(final InetSocketAddress node) {
		return new SocketConnection(node);
	}

	@Override
	protected Runnable convertToConnectionDestroyTask(final InetSocketAddress node, final SocketConnection conn) {
		return conn::close;
	}
}

/*
 * Exercises the connection pool against a live node, covering reuse, invalidation, teardown and
 * config changes. Closing may happen off the calling thread, so assertClosed polls PING instead of
 * checking once.
 */
package com.jd.jim.cli.driver.pool;

import static org.junit.jupiter.api.Assertions.*;

import com.jd.jim.cli.driver.SocketConnection;
import com.jd.jim.cli.driver.exception.ConnectionFailureException;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The pool's jobs against the redis-server node on JIM_PORT */
public class ConnectionPoolTest {
	/**
	 * The port comes from JIM_PORT, defaulting to 6379, and the host is always loopback.
	 */
	public static final InetSocketAddress NODE = new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getenv().getOrDefault("JIM_PORT", "6379")));

	/**
	 * Not final, so testOnBorrowReplacesDeadConnection can swap in a pool with its own config.
	 */
	private ConnectionPool<InetSocketAddress, SocketConnection> pool = new ConnectionPool<>(new SocketConnectionFactory(), null);

	@AfterEach
	void destroyPool() {
		pool.destroy();
	}

	/** Waits until the destroyer has closed the connection */
	private static void assertClosed(SocketConnection conn) throws InterruptedException {
		// Up to 100 tries 20 ms apart, about two seconds, before failing.
		for (int i = 0; i < 100; i++) {
			try {
				conn.ping();
			} catch (ConnectionFailureException e) {
				return;
			}
			Thread.sleep(20);
		}
		fail("the connection was not closed");
	}

	private SocketConnection borrowAndReturn() {
		SocketConnection conn = pool.getResource(NODE);
		pool.returnResource(NODE, conn);
		return conn;
	}

	@Test
	void returnedConnectionIsHandedOutAgain() {
		SocketConnection conn = borrowAndReturn();
		assertSame(conn, pool.getResource(NODE));
		// Checks that a null node yields null and that returning a null connection does not throw.
		assertNull(pool.getResource(null));
		pool.returnResource(NODE, null);
	}

	@Test
	void nodeWithoutServerFailsNamingTheShard() throws Exception {
		InetSocketAddress deadNode;
		// Binds port 0 to get a free port and closes it at once, leaving an address with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadNode = new InetSocketAddress("127.0.0.1", socket.getLocalPort());
		}
		ConnectionFailureException e = assertThrows(ConnectionFailureException.class, () -> pool.getResource(deadNode));
		assertTrue(e.getMessage().endsWith("shard:" + deadNode));
	}

	@Test
	void brokenConnectionIsClosedAndNotReused() throws Exception {
		SocketConnection conn = pool.getResource(NODE);
		pool.returnBrokenResource(NODE, conn);
		assertClosed(conn);
		assertNotSame(conn, pool.getResource(NODE));
	}

	@Test
	void testOnBorrowReplacesDeadConnection() {
		GenericKeyedObjectPoolConfig<SocketConnection> config = new GenericKeyedObjectPoolConfig<>();
		config.setTestOnBorrow(true);
		// The default pool is destroyed before being replaced, so @AfterEach only tears down the
		// new one.
		pool.destroy();
		pool = new ConnectionPool<>(new SocketConnectionFactory(), config);
		SocketConnection conn = borrowAndReturn();
		// Kills the idle connection so the borrow-time test must reject it.
		conn.close();
		assertNotSame(conn, pool.getResource(NODE));
	}

	@Test
	void destroyResourcesClosesIdleConnections() throws Exception {
		SocketConnection conn = borrowAndReturn();
		pool.destroyResources(NODE);
		assertClosed(conn);
		assertNotSame(conn, pool.getResource(NODE));
	}

	@Test
	void updateConfigAppliesToLivePool() {
		GenericKeyedObjectPoolConfig<SocketConnection> config = new GenericKeyedObjectPoolConfig<>();
		// With one connection per node and a 50 ms wait, the second borrow while the first is held
		// times out.
		config.setMaxTotalPerKey(1);
		config.setMaxWait(Duration.ofMillis(50));
		pool.updateConfig(config);
		pool.getResource(NODE);
		assertThrows(ConnectionFailureException.class, () -> pool.getResource(NODE));
	}

	@Test
	void destroyClosesIdleConnectionsOnce() throws Exception {
		SocketConnection conn = borrowAndReturn();
		pool.destroy();
		assertClosed(conn);
		assertThrows(ConnectionFailureException.class, () -> pool.getResource(NODE));
		// A second destroy must not throw.
		pool.destroy();
	}
}

/*
 * Runs commands through a real pool on ConnectionPoolTest's node, checking how each reply type
 * comes back as a Java object and that a connection broken outside the pool is dropped after one
 * failure. Each test builds its own pool and destroys it afterwards.
 */
package com.jd.jim.cli.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.jd.jim.cli.driver.command.Commands;
import com.jd.jim.cli.driver.exception.ConnectionFailureException;
import com.jd.jim.cli.driver.pool.ConnectionPool;
import com.jd.jim.cli.driver.pool.ConnectionPoolTest;
import com.jd.jim.cli.driver.pool.SocketConnectionFactory;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Commands run on the redis-server node on JIM_PORT */
class PooledCommandsTest {
	private final ConnectionPool<InetSocketAddress, SocketConnection> pool = new ConnectionPool<>(new SocketConnectionFactory(), null);
	private final Commands commands = new PooledCommands<>(pool, ConnectionPoolTest.NODE);

	@AfterEach
	void destroyPool() {
		pool.destroy();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void repliesAsJavaObjects() {
		// The nanosecond suffix keeps keys apart between runs, so INCR starts from 1.
		String key = "jim-test:" + System.nanoTime();
		assertEquals("OK", commands.execute("SET", bytes(key), bytes("héllo")));
		assertEquals("héllo", commands.execute(new CommandData("GET", bytes(key))));
		assertEquals(1L, commands.execute("INCR", bytes(key + ":n")));
		commands.execute("RPUSH", bytes(key + ":l"), bytes("a"), bytes("b"));
		assertEquals(List.of("a", "b"), commands.execute("LRANGE", bytes(key + ":l"), bytes("0"), bytes("-1")));
		assertNull(commands.execute("GET", bytes(key + ":missing")));
		// Blocks for 0.01 seconds on an empty list and times out with a null array.
		assertNull(commands.execute("BLPOP", bytes(key + ":missing"), bytes("0.01")));
		assertInstanceOf(Exception.class, commands.execute("NOSUCHCOMMAND"));
		assertEquals("PONG", commands.execute("PING", (byte[][]) null));
	}

	@Test
	void failedConnectionIsInvalidated() {
		SocketConnection conn = pool.getResource(ConnectionPoolTest.NODE);
		pool.returnResource(ConnectionPoolTest.NODE, conn);
		// The closed connection sits idle in the pool, so the first PING borrows it and fails, and
		// the second must run on a fresh one.
		conn.close();
		assertThrows(ConnectionFailureException.class, () -> commands.execute("PING"));
		assertEquals("PONG", commands.execute("PING"));
	}
}

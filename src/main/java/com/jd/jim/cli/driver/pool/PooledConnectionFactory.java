/*
 * Supplies the Commons Pool 2 keyed factory behaviour for connections: each connection is wrapped
 * in a default pooled object and validated by a ping that must answer "PONG". Destroying a
 * connection builds a subclass-defined task and passes it to a ConnectionDestroyer. clear() shuts
 * that destroyer down, and ConnectionPool.destroy calls it after closing its pool.
 */
package com.jd.jim.cli.driver.pool;

import com.jd.jim.cli.driver.spi.Connection;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Customized implementation of KeyedObjectFactory for Apache Commons Pool 2
 */
public abstract class PooledConnectionFactory<Node, V extends Connection> extends BaseKeyedPooledObjectFactory<Node, V> {

	protected final ConnectionDestroyer connectionDestroyer;
	protected final AtomicBoolean destroyed = new AtomicBoolean();

	public PooledConnectionFactory() {
		connectionDestroyer = new ConnectionDestroyer();
	}

	@Override
	public PooledObject<V> wrap(final V value) {
		return new DefaultPooledObject<V>(value);
	}

	/** Ping the connection and verify if PONG is received */
	public boolean validateObject(final Node key, final PooledObject<V> pooledObject) {
		final Connection conn = pooledObject.getObject();
		try {
			// Any exception from ping counts as failed validation, so the error is not propagated
			// to the pool.
			return "PONG".equals(conn.ping());
		} catch (Exception e) {
			return false;
		}
	}

	/** Hands the closing of the connection over to the connection destroyer */
	public void destroyObject(final Node key, final PooledObject<V> pooledObject) throws Exception {
		this.connectionDestroyer.process(convertToConnectionDestroyTask(key, pooledObject.getObject()));
	}

	public void passivateObject(final Node key, final PooledObject<V> pooledObject) throws Exception {
		// nothing
	}

	public void clear() {
		// compareAndSet ensures repeated clear calls shut the destroyer down only once.
		if (destroyed.compareAndSet(false, true)) {
			this.connectionDestroyer.destroy();
		}
	}

	/**
	 * Subclasses build the task that the destroyer runs for one node's connection.
	 */
	protected abstract Runnable convertToConnectionDestroyTask(final Node node, final V conn);
}

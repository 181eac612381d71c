package com.jd.jim.cli.driver.pool;

import com.jd.jim.cli.driver.exception.ConnectionFailureException;
import com.jd.jim.cli.driver.exception.InvalidApiUsageException;
import com.jd.jim.cli.driver.spi.Connection;
import com.jd.jim.cli.driver.util.Assert;

import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized connection pool based on Apache Commons Pool 2.x
 */
public class ConnectionPool<Node, Resource extends Connection> {
	/** Logger of this pool */
	private final static Logger LOGGER = LoggerFactory.getLogger(ConnectionPool.class);
		
	/** Apache Commons Generic Keyed Object Pool: Keyed object pool is used to manage connections to multiple nodes. */
	protected final GenericKeyedObjectPool<Node, Resource> internalPool;
	
	/** Factory of the pooled connections, cleared when the pool is destroyed */
	protected final PooledConnectionFactory<?, ?> factory;
	
	/** Set once the pool has been destroyed */
	protected final AtomicBoolean destroyed = new AtomicBoolean();
	
    /**
     * A ConnectionPool object with one or more nodes to hold the connections to them. 
	 *
     * <br/> @param factory factory defining how connections are created.
     * <br/> @param poolConfig Commons Pool 2.x configuration for connection pool; the default configuration is used if null.
     */
    public ConnectionPool(PooledConnectionFactory<Node, Resource> factory, GenericKeyedObjectPoolConfig poolConfig) {
		Assert.notNull(factory, "The KeyedPooledObjectFactory argument is required; it must not be null.");

		this.factory = factory;
		// A null config falls back to the Commons Pool defaults, so callers may omit tuning
		// entirely.
		this.internalPool = new GenericKeyedObjectPool(factory, poolConfig == null ? new GenericKeyedObjectPoolConfig() : poolConfig);
    }

	/**
	 * Retrieves a connection from the node.
	 *
	 * <br/> @param key the node from which the connection is made.
     * <br/> @return the connection or null if key is null.
	 * <br/> @throws ConnectionFailureException when something goes wrong
     * <br/> @see #returnResource(Object, Connection)
	 */
	public Resource getResource(Node key) {
		// A null node yields no connection instead of an exception, so callers must check for null
		// before use.
		if (key == null) {
			return null;
		}
		try {
			return internalPool.borrowObject(key);
		} catch (Exception e) {
			// Pool exhaustion or a borrow timeout surfaces as NoSuchElementException; logging
			// idle, active and per-node maximum helps tell a saturated node apart from a dead one.
			if (e instanceof NoSuchElementException){
				LOGGER.info("connection pool info:[{}]", poolInfo(internalPool, key));
			}
			// Every borrow failure, including exhaustion and factory errors, is rethrown as
			// ConnectionFailureException with the shard in the message.
			throw new ConnectionFailureException("Could not get a connection from the pool, shard:"+key, e);
		}
	}

	private String poolInfo(GenericKeyedObjectPool<Node, Resource> internalPool, Node key){
		if (internalPool == null || key == null){
			return "";
		}
		// Diagnostics must never mask the original borrow failure, so any error while reading pool
		// counters yields an empty string.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("idle:").append(internalPool.getNumIdle(key)).append(",")
					.append("maxTotal:").append(internalPool.getMaxTotalPerKey()).append(",")
					.append("active:").append(internalPool.getNumActive(key));
			return sb.toString();
		}catch (Exception ignore){
			return "";
		}
	}
	
    /**
     * Returns a connection back to the pool, based on its node.
     * If {@link ConnectionPool#getResource(Object)} returned null, then returnResource has no effect.
     * <br/> @param key the node from which the connection is made.
     * <br/> @param resource A connection belonging to the node, that was previously retrieved by using {@link ConnectionPool#getResource(Object)}.
	 * <br/> @throws InvalidApiUsageException if the connection could not be returned
     * <br/> @see #getResource(Object)
     */
	public void returnResource(Node key, Resource resource) {
		// Mirrors getResource returning null for a null key, so returning that result is a
		// harmless no-op.
		if (key == null || resource == null) {
			return;
		}
		try {
			internalPool.returnObject(key, resource);
		} catch (Exception e) {
			throw new InvalidApiUsageException("Could not return the connection to the pool, shard:"+key, e);
		} 
	}
	
    /**
     * Invalidates a connection from its respective node, so it can't be reused.
     * <br/> @param key the node from which the connection is made.
     * <br/> @param resource A connection belonging to the node, that was previously retrieved by using {@link ConnectionPool#getResource(Object)}.
	 * <br/> @throws InvalidApiUsageException if the connection could not be invalidated
     * <br/> @see #getResource(Object)
     */
	public void returnBrokenResource(Node key, Resource resource) {
		if (key == null || resource == null) {
			return;
		}
		try {
			// Invalidation destroys the connection through the factory instead of putting it back,
			// so a broken socket is never handed out again.
			internalPool.invalidateObject(key, resource);
		} catch (Exception e) {
			throw new InvalidApiUsageException("Could not invalidate the connection, shard:"+key, e);
		} 	
	}
	
    /**
     * Clear the idle connections of the node key.
     * <br/> @param key the node to which connection pool is made.
     * <br/> @see #returnResource(Object, Connection)
     */
	public void destroyResources(Node key) {
		if (key == null) {
			return;
		}
		// Only idle connections of this node are dropped; borrowed ones stay valid until they are
		// returned or invalidated.
		internalPool.clear(key);
	}

    /**
     * Closes the pool and clears the connection factory.
     * <br/> @throws InvalidApiUsageException if pool can't be destroyed.
     */
	public void destroy() {
		// The compare-and-set makes destroy idempotent: a second call, even from another thread,
		// does nothing.
		if (destroyed.compareAndSet(false, true) && internalPool != null) {
			try {
				// The pool is closed before the factory is cleared, so connections destroyed
				// during close can still be queued to the destroyer.
				internalPool.close();
				factory.clear();
			} catch (Exception e) {
				throw new InvalidApiUsageException("Could not destroy the pool", e);
			}
		}
	}
	
	/**
	 * Change pool configuration in runtime. 
	 * 
	 * <br/> @param config GenericKeyedObjectPoolConfig New configuration parameters.
	 */
    public void updateConfig(GenericKeyedObjectPoolConfig config) {
		// The new settings apply to the live pool without recreating it; existing connections are
		// kept.
		if (this.internalPool != null){
			this.internalPool.setConfig(config);
		}
    }
}

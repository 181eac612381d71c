package com.jd.jim.cli.driver.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the close tasks of destroyed connections on a thread of its own
 */
public class ConnectionDestroyer {
	/**
	 * One thread, so close tasks run one at a time in the order queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** Queues a close task */
	public void process(Runnable task) {
		// After destroy(), this throws RejectedExecutionException.
		executor.execute(task);
	}

	/** Stops the thread once the tasks already queued have run */
	public void destroy() {
		executor.shutdown();
	}
}

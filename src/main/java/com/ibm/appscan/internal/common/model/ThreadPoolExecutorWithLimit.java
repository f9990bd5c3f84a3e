/*
 * Runs tasks on a fixed pool with one thread per processor, behind a queue twice that size. The
 * producer is held back by blocking on the queue whenever it is full. Shutting down lets the
 * queued work drain, polling so that a cancel or a deadline can stop it early.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool with one thread per processor and a queue of limited length: {@link #submit(Runnable)}
 * waits while the queue is full, so a producer cannot pile up work faster than it is done.
 */
public class ThreadPoolExecutorWithLimit {
	private static final long POLL_MILLIS = 500;
	private ThreadPoolExecutor m_executor;
	private ArrayBlockingQueue<Runnable> m_queue;

	/**
	 * Creates the pool.
	 */
	public ThreadPoolExecutorWithLimit() {
		int threads = Runtime.getRuntime().availableProcessors();
		// With 4 processors there are 4 threads and 8 queue slots, so at most 12 tasks are in the
		// pool: 4 running and 8 waiting.
		m_queue = new ArrayBlockingQueue<Runnable>(threads * 2);
		// Core and maximum sizes are equal, so the pool never grows past the processor count, and
		// a full queue makes execute reject the task.
		m_executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, m_queue);
	}

	/**
	 * Queues a task, waiting while the queue is full.
	 * 
	 * @param task the task.
	 */
	public void submit(Runnable task) {
		try {
			m_executor.execute(task);
		} catch (RejectedExecutionException e) {
			try {
				// After a rejection, the task is put straight into the pool's own queue. put
				// blocks until a worker takes a task and frees a slot.
				m_queue.put(task);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				// If interrupted while waiting, the thread's interrupt flag is restored and the
				// original rejection is rethrown, so the task is not queued.
				throw e;
			}
		}
	}

	/**
	 * Lets the queued tasks finish and waits for them. A canceled progress stops the pool at
	 * once; so does the time limit, which also reports the message to the progress.
	 * 
	 * @param progress the progress to check for cancelation and to report to.
	 * @param timeoutMessage the message reported when the time limit is reached.
	 * @param timeout the time limit.
	 * @param unit the unit of the time limit.
	 */
	public void shutDownAndWait(IProgress progress, Message timeoutMessage, long timeout, TimeUnit unit) {
		m_executor.shutdown();
		// The deadline is counted from the call. A 10-second timeout allows about 20 polls of 500
		// ms each.
		long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
		try {
			// awaitTermination returns true once every task has ended. Between polls, the loop
			// checks for a cancel first and then the deadline.
			while (!m_executor.awaitTermination(POLL_MILLIS, TimeUnit.MILLISECONDS)) {
				if (progress != null && progress.isCanceled()) {
					m_executor.shutdownNow();
					return;
				}
				if (System.currentTimeMillis() >= deadline) {
					if (progress != null)
						progress.setStatus(timeoutMessage);
					m_executor.shutdownNow();
					return;
				}
			}
		} catch (InterruptedException e) {
			// If the waiting thread is interrupted, running tasks are interrupted too, and the
			// flag is set again for the caller.
			m_executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.application.Application (not served): the
// read/write lock of the project model and the Swing event thread.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The application.
 */
public class Application {

	private final ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

	Application() {
	}

	/**
	 * @param action runs under the read lock.
	 */
	public void runReadAction(Runnable action) {
		m_lock.readLock().lock();
		try {
			action.run();
		} finally {
			m_lock.readLock().unlock();
		}
	}

	/**
	 * @param computation runs under the read lock.
	 * @return its result.
	 */
	public <T> T runReadAction(Computable<T> computation) {
		m_lock.readLock().lock();
		try {
			return computation.compute();
		} finally {
			m_lock.readLock().unlock();
		}
	}

	/**
	 * @param action runs under the write lock.
	 */
	public void runWriteAction(Runnable action) {
		m_lock.writeLock().lock();
		try {
			action.run();
		} finally {
			m_lock.writeLock().unlock();
		}
	}

	/**
	 * Runs on the event thread and waits for it (at once when called there).
	 * @param runnable the work.
	 * @param state the modality state.
	 */
	public void invokeAndWait(Runnable runnable, ModalityState state) {
		if (EventQueue.isDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(runnable);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}

	/**
	 * @param runnable runs later on the event thread.
	 */
	public void invokeLater(Runnable runnable) {
		EventQueue.invokeLater(runnable);
	}

	/**
	 * @param runnable runs later on the event thread.
	 * @param state the modality state.
	 */
	public void invokeLater(Runnable runnable, ModalityState state) {
		EventQueue.invokeLater(runnable);
	}

	/**
	 * @return true if the system property idea.is.unit.test is "true".
	 */
	public boolean isUnitTestMode() {
		return Boolean.getBoolean("idea.is.unit.test"); //$NON-NLS-1$
	}
}

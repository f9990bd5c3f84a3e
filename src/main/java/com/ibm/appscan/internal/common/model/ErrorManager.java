/*
 * Records and counts the errors of one target. All reportError overloads lead into the
 * five-argument one, which builds a Message, tags it with its source, stores it, sends it to the
 * scan's log and raises the count. increment and decrement change this total, tell the observer
 * about this target, and then repeat the step on the parent, so every ancestor's total includes
 * the errors below it.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.error.IErrorManager;
import com.ibm.appscan.common.logging.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors of one scan target. Each error is kept as a message and logged to the scan's log.
 * The total counts the errors of this target and of every target below it, so the parent chain
 * ({@link #m_parent}) is updated along with this one, and the scan hears of each change.
 */
class ErrorManager implements IErrorManager {
	/**
	 * The error manager of the parent target, set when the target becomes a child.
	 */
	ErrorManager m_parent = null;
	private ScanTarget m_target;
	private IErrorObserver m_observer;
	private List<Message> m_errors = new ArrayList<Message>();
	private int m_total = 0;

	ErrorManager(ScanTarget target, Scan scan) {
		m_target = target;
		m_observer = scan;
	}

	@Override
	public void reportError(String message) {
		reportError(message, null, null, 0, null);
	}

	@Override
	public void reportError(String message, Throwable throwable) {
		reportError(message, null, null, 0, throwable);
	}

	@Override
	public void reportError(String message, String buildInfoKey) {
		reportError(message, buildInfoKey, null, 0, null);
	}

	@Override
	public void reportError(String message, String buildInfoKey, String filePath, int line, Throwable throwable) {
		// A null message with a throwable falls back to the throwable's class name, for example
		// java.lang.NullPointerException.
		if (message == null && throwable != null)
			message = throwable.getClass().getName();
		
		// Without a throwable, the message is an explicit ERROR. With one, the two-argument
		// constructor attaches it.
		Message error = throwable == null ? new Message(Message.ERROR, message) : new Message(message, throwable);
		error.setMessageSource(error.new MessageSource(m_target.getPath(), buildInfoKey, filePath, line));
		
		// Only the list update is locked. Logging and counting run after the lock is released, and
		// increment releases its own lock before calling the parent, so two managers' locks are
		// never held together.
		synchronized (this) {
			m_errors.add(error);
		}
		m_target.getScan().getLogManager().log(error);
		increment(1);
	}

	/**
	 * For a target with parent P and grandparent G, one error raises the totals of the target, P
	 * and G by one each, and the observer hears of it three times, once for each of those targets.
	 */
	private void increment(int count) {
		synchronized (this) {
			m_total += count;
		}
		m_observer.notifyIncrement(m_target);
		if (m_parent != null)
			m_parent.increment(count);
	}

	private void decrement(int count) {
		synchronized (this) {
			m_total -= count;
		}
		m_observer.notifyDecrement(m_target, count);
		if (m_parent != null)
			m_parent.decrement(count);
	}

	@Override
	public synchronized int getTotalErrors() {
		return m_total;
	}

	/**
	 * Drops the errors of this target; those of the targets below it stay counted.
	 */
	void clearErrors() {
		// The size is read and the list cleared under one lock, so errors added in between are not
		// lost from the count. For example, 3 own errors plus 2 in children make a total of 5,
		// which drops to 2 after clearing.
		int count;
		synchronized (this) {
			count = m_errors.size();
			m_errors.clear();
		}
		if (count > 0)
			decrement(count);
	}

	/**
	 * @return a copy of the errors of this target.
	 */
	synchronized List<Message> getErrors() {
		return new ArrayList<Message>(m_errors);
	}
}

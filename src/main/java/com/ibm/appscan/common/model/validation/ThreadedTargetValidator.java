/*
 * Runs one Runnable per file on a thread pool and collects the issues the workers report into one
 * shared list. It returns a copy of that list once the wait ends. The order is setup, submit each
 * file, wait, cleanup, and cleanup runs even when submitting or waiting throws. Subclasses build
 * the workers, which call addValidationIssues and logMessage from many threads at once.
 */
package com.ibm.appscan.common.model.validation;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.internal.common.model.ThreadPoolExecutorWithLimit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Validates the files of a target on a pool of threads, one worker per file. Subclasses supply the
 * worker; setup runs before the first worker and cleanup after the last.
 */
public abstract class ThreadedTargetValidator
{
	/**
	 * Filled only by the constructors and read only by validate before workers start, so it is
	 * never locked.
	 */
	private Collection<File> m_files = new ArrayList<File>();
	private IScanTargetMinProxy m_proxy;
	/**
	 * Shared by all workers, and every access locks on the list itself.
	 */
	private List<IValidationIssue> m_issues = new ArrayList<IValidationIssue>();

	/**
	 * Excluded scan files are not validated.
	 * 
	 * @param files the scan files to validate.
	 * @param proxy the target they belong to.
	 */
	public ThreadedTargetValidator(Set<IScanFile> files, IScanTargetMinProxy proxy)
	{
		// Excluded files are dropped here, once, so validate never sees them.
		for (IScanFile file : files)
			if (!file.isExcluded())
				m_files.add(file.getFile());
		m_proxy = proxy;
	}

	/**
	 * @param files the files to validate.
	 * @param proxy the target they belong to.
	 */
	public ThreadedTargetValidator(Collection<File> files, IScanTargetMinProxy proxy)
	{
		m_files.addAll(files);
		m_proxy = proxy;
	}

	/**
	 * Runs a worker for each file and waits for all of them.
	 * 
	 * @param progress the progress to report on and to check for cancelation, may be null.
	 * @return the issues the workers found.
	 */
	public Collection<IValidationIssue> validate(IProgress progress)
	{
		// With no progress given, a NullProgress is used so the loop and the wait can call it
		// without null checks.
		if (progress == null)
			progress = new NullProgress();

		setup();
		try
		{
			ThreadPoolExecutorWithLimit pool = new ThreadPoolExecutorWithLimit();
			for (File file : m_files)
			{
				// Cancelation only stops further submissions. Workers already submitted still go
				// through the wait below.
				if (progress.isCanceled())
					break;
				pool.submit(getWorkerThread(file));
			}
			// Waits with a limit of one day, passing a warning built from the validation.timeout
			// message and the target path.
			pool.shutDownAndWait(progress, new Message(Message.WARNING, Messages.getMessage("validation.timeout", m_proxy.getPath())), 1, TimeUnit.DAYS); //$NON-NLS-1$
		}
		finally
		{
			cleanup();
		}

		synchronized (m_issues)
		{
			// A copy is made under the lock, so the caller never holds the shared list.
			return new ArrayList<IValidationIssue>(m_issues);
		}
	}

	/**
	 * @param file the file to validate.
	 * @return the work that validates the file.
	 */
	protected abstract Runnable getWorkerThread(File file);

	/**
	 * Runs before the first worker.
	 */
	protected void setup()
	{
	}

	/**
	 * Runs after the last worker.
	 */
	protected void cleanup()
	{
	}

	/**
	 * Logs a message to the target's log.
	 * 
	 * @param message the message.
	 */
	protected void logMessage(Message message)
	{
		m_proxy.getLogManager().log(message);
	}

	/**
	 * Records the issues a worker found in a file. Workers may call this at the same time.
	 * 
	 * @param file the file the issues are about.
	 * @param issues the issues.
	 */
	protected void addValidationIssues(File file, Collection<IValidationIssue> issues)
	{
		synchronized (m_issues)
		{
			m_issues.addAll(issues);
		}
	}

	/**
	 * @return the target being validated.
	 */
	protected IScanTargetMinProxy getProxy()
	{
		return m_proxy;
	}
}

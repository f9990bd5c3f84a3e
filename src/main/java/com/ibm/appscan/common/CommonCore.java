/*
 * Holds process-wide services as lazily built statics behind synchronized getters that all lock
 * the CommonCore class, so concurrent first calls still create one instance each. The log manager
 * takes its file from the directory locator. Version info is expected to be set while the locator
 * is built, so getVersionInfo triggers that build. The console can be replaced through its setter.
 */
package com.ibm.appscan.common;

import com.ibm.appscan.common.build.IBuildManager;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.LogManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IConsole;
import com.ibm.appscan.internal.common.build.BuildManager;

import java.io.File;

/**
 * Process-wide holders of the shared services: directories, settings, the log, the builders and
 * the console. Each one is created on first request and reused after that.
 */
public final class CommonCore {

	private static final String LOG_FILE = "client.log"; //$NON-NLS-1$

	private static DirectoryLocator m_directoryLocator = null;
	private static ILogManager m_logManager = null;
	private static Configuration m_configuration = null;
	private static IBuildManager m_buildManager = null;
	private static IConsole m_console = null;
	private static VersionInfo m_versionInfo = null;

	private CommonCore() {
	}

	/**
	 * @return the product's directories
	 */
	public static synchronized DirectoryLocator getDirectoryLocator() {
		if (m_directoryLocator == null)
			m_directoryLocator = new DirectoryLocator();
		return m_directoryLocator;
	}

	/**
	 * The log is the file client.log in the logs directory; messages that cannot be written
	 * there go to the standard error stream.
	 * @return the process-wide log
	 */
	public static synchronized ILogManager getLogManager() {
		if (m_logManager == null) {
			m_logManager = new LogManager() {
				@Override
				public File getLogFile() {
					// The path is resolved on each call from the locator, which is created on
					// first need.
					return new File(getDirectoryLocator().getLogs(), LOG_FILE);
				}

				@Override
				protected void fallbackLog(Message msg) {
					System.err.println(msg);
				}
			};
			// init runs inside the lock before the field is returned, and every access goes
			// through this synchronized getter, so no caller gets an uninitialized log.
			m_logManager.init();
		}
		return m_logManager;
	}

	/**
	 * @return the settings read from the config directory
	 */
	public static synchronized Configuration getConfiguration() {
		if (m_configuration == null)
			m_configuration = new Configuration();
		return m_configuration;
	}

	/**
	 * @return the manager of the builders, such as JSP compilers
	 */
	public static synchronized IBuildManager getBuildManager() {
		if (m_buildManager == null)
			m_buildManager = new BuildManager();
		return m_buildManager;
	}

	/**
	 * @return the console, by default the standard output stream
	 */
	public static synchronized IConsole getIOConsole() {
		if (m_console == null) {
			m_console = new IConsole() {
				@Override
				public void println(String message) {
					System.out.println(message);
				}

				@Override
				public void println(Message message) {
					// Only the Message's getText() is printed.
					System.out.println(message.getText());
				}
			};
		}
		return m_console;
	}

	/**
	 * @param console the console to use from now on
	 */
	public static synchronized void setIOConsole(IConsole console) {
		// Passing null makes the next getIOConsole call build the standard-output console again.
		m_console = console;
	}

	/**
	 * @return the product's version file, read when the directories were located
	 */
	public static synchronized VersionInfo getVersionInfo() {
		if (m_versionInfo == null)
			getDirectoryLocator();
		return m_versionInfo;
	}

	/**
	 * @param versionInfo the product's version file
	 */
	public static synchronized void setVersionInfo(VersionInfo versionInfo) {
		m_versionInfo = versionInfo;
	}
}

package com.ibm.appscan.internal.discovery.intellij;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.discovery.intellij.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Handles reading projects with IntelliJ proper. Allows to read the modules 
 * inside and headers of all modules inside the project.
 * 
 **/
public class IntelliJRunner {
	private ProcessRunner m_builder;
	private boolean m_isAndroid = false;
	private File m_project;

	/**
	 * Sets up ProcessRunner to read IntelliJ project.
	 */
	public IntelliJRunner(File project) {
		this(project, null);

	}

	/**
	 * Sets up ProcessRunner to read IntelliJ module.
	 */
	public IntelliJRunner(File project, String module) {
		m_project = project;
		// getIntelliJ also sets m_isAndroid. If either check fails, only a log entry is written
		// and m_builder stays null.
		if (project == null || getIntelliJ() == null) {
			CommonCore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("project.invalid.error", project))); //$NON-NLS-1$
		} else {
			ArrayList<String> args = new ArrayList<String>();
			// Command line: IDE executable, reader entry point, absolute project path, then an
			// optional module name. With no module name, the whole project is read.
			args.add(getIntelliJ());
			args.add("com.ibm.appscan.discovery.intellij.reader"); //$NON-NLS-1$
			args.add(project.getAbsolutePath());
			if (module != null) {
				args.add(module);
			}
			m_builder = new ProcessRunner(args.toArray(new String[args.size()]));
		}
	}

	/**
	 * Executes the ProcessRunner and returns objects from IntelliJ
	 * @return the objects read by IntelliJ from project or module
	 * @throws AppScanException if there was a problem reading objects
	 */
	public Properties run() throws AppScanException {
		// No IDE configured (or no project): the constructor logged it and made no runner.
		if (m_builder == null)
			throw new AppScanException(Messages.getMessage("project.invalid.error", m_project)); //$NON-NLS-1$
		try {
			final Properties props = new Properties();
			// Both the output and error streams are parsed into the same Properties, so a key
			// present in both keeps the value loaded last.
			m_builder.run(new ProcessRunner.StreamHandler() {
				@Override
				protected boolean handle(BufferedReader reader) throws IOException {
					props.load(reader);
					return super.handle(reader);
				}
			}, new ProcessRunner.StreamHandler() {
				@Override
				protected boolean handle(BufferedReader reader) throws IOException {
					props.load(reader);
					return super.handle(reader);
				}
			});
			return props;
		} catch (IOException e) {
			throw new AppScanException(e);
		}
	}

	/**
	 * Get the IntellJ location specified in intellij.properties file.
	 * @return the paths to IntelliJ
	 */
	private String getIntelliJ() {
		// If intellij.properties cannot be read, the error is logged, props stays empty and null
		// is returned.
		Properties props = new Properties();
		try {
			props.load(new FileReader(
					CommonCore.getDirectoryLocator().getConfig() + "intellij.properties")); //$NON-NLS-1$
		} catch (Exception e) {
			CommonCore.getLogManager().log(new Message(Message.ERROR,
					Messages.getMessage("file.read.error", CommonCore //$NON-NLS-1$
							.getDirectoryLocator().getConfig() + "intellij.properties"))); //$NON-NLS-1$
		}
		String ide = props.getProperty("ide"); //$NON-NLS-1$
		// Any IDE path containing "Android" marks the runner as Android.
		if (ide != null && ide.contains("Android")) //$NON-NLS-1$
			m_isAndroid = true;
		else 
			m_isAndroid = false;
		return props.getProperty("ide"); //$NON-NLS-1$
	}

}

/*
 * Runs as an Equinox application that hands its launch arguments to an EclipseProvider and has it
 * read, then write. Any failure is printed to standard error as a stack trace and turned into exit
 * code 1.
 */
package com.ibm.appscan.discovery.eclipse.reader;

import com.ibm.appscan.common.eclipse.providers.EclipseProvider;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The headless application com.ibm.appscan.discovery.eclipse.reader.application that the prepare
 * discovery starts as "eclipse -application com.ibm.appscan.discovery.eclipse.reader.application
 * -data workspace [project]": it reads the workspace (its Java projects) or the named Java project
 * and writes the properties to standard output.
 */
public class EclipseDiscoverer implements IApplication {

	/**
	 * Reads and writes through the provider; the application arguments left by the launcher are
	 * the provider's items.
	 * 
	 * @return EXIT_OK, or 1 if reading failed.
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
		// These are the arguments the launcher left over. When there are none, an empty array is
		// passed, so the provider never receives null.
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		try {
			EclipseProvider provider = new EclipseProvider(args != null ? args : new String[0]);
			provider.read();
			provider.write();
			return IApplication.EXIT_OK;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			// Any exception from construction, read or write ends up here, and nothing is
			// rethrown.
			return Integer.valueOf(1);
		}
	}

	/**
	 * There is nothing to stop, because start does all its work before it returns.
	 */
	@Override
	public void stop() {
	}
}

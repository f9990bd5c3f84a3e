/*
 * Stops the server named SAServer by running the server script under wlp.install.dir, choosing a
 * cmd or sh command line by platform. The script's output and error lines are echoed to the
 * console. Both command arrays are built once, when the class loads.
 */
package com.ibm.appscan.intellij.plugin.utils;

import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.IOException;

public class ShutdownHelper
{
	private static final String SERVER_NAME = "SAServer";
	private static String [] windowArgs;
	private static String [] linuxArgs;

	static {
		// If wlp.install.dir is unset, the parent is null and the path resolves against the
		// working directory.
		File exec= new File(System.getProperty("wlp.install.dir"), "bin/server");
		String script = exec.getAbsolutePath();

		// The script path is quoted for cmd so an install directory containing spaces stays one
		// argument.
		windowArgs = new String [] {"cmd", "/c", "\""+script+"\"", "stop", SERVER_NAME};
		linuxArgs = new String [] {"/bin/sh", script, "stop", SERVER_NAME};

	}

	/**
	 * Runs the server stop script.
	 */
	public synchronized static void shutdown() {
		ProcessRunner process = new ProcessRunner (SystemUtil.isWindows() ? windowArgs : linuxArgs);

		try {
			process.run(new ProcessRunner.StreamHandler() {
				@Override
				protected void handle(String line) {
					System.out.println(line);
				}
			},
					new ProcessRunner.StreamHandler() {
						@Override
						protected void handle(String line) {
							System.err.println(line);
						}
					});

		} catch (IOException e) {
			// A failure to start the process is only printed, so callers never receive the
			// IOException.
			e.printStackTrace();
		}

	}
}

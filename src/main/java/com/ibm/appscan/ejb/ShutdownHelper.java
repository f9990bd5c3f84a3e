/*
 * Runs the server script under the wlp.install.dir property with stop SAServer, using a cmd or sh
 * command line depending on the platform, and echoes the script's output and errors to this JVM's
 * console.
 */
package com.ibm.appscan.ejb;

import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.IOException;

public class ShutdownHelper
{
	private static final String SERVER_NAME = "SAServer";
	private static String[] windowArgs = null;
	private static String[] linuxArgs = null;
	
	static
	{
		// If wlp.install.dir is unset, the parent is null and the path resolves against the
		// working directory.
		File exec = new File(System.getProperty("wlp.install.dir"), "bin/server");
		String script = exec.getAbsolutePath();

		// Quoted so cmd /c handles install paths that contain spaces.
		windowArgs = new String[] { "cmd", "/c", '\"' + script + '\"', "stop", SERVER_NAME };
		linuxArgs = new String[] { "/bin/sh", script, "stop", SERVER_NAME };
	}
	
	public synchronized static void shutdown()
	{				
		ProcessRunner process = new ProcessRunner(SystemUtil.isWindows() ? windowArgs : linuxArgs);
		try
		{
			process.run(new ProcessRunner.StreamHandler()
			{
				@Override
				protected void handle(String line)
				{
					System.out.println(line);
				}
			}, new ProcessRunner.StreamHandler()
			{
				@Override
				protected void handle(String line)
				{
					System.err.println(line);
				}
			});
		}
		catch (IOException e)
		{
			// Launch failures are only printed, so callers get no signal.
			e.printStackTrace();
		}
	}
}

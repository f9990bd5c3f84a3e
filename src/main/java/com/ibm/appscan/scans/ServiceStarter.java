package com.ibm.appscan.scans;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.scans.client.Messages;

import java.io.File;
import java.io.IOException;

/**
 * A class that starts the scan manager server.  This class should only be invoked in non-BlueMix cases.
 * 
 */
public class ServiceStarter {
	
	private static final String SERVER_NAME = "SAServer";
	private static File m_wlpDir;
	static {
		// The system property wins. The default appends "wlp" directly to the product root, so
		// that root must end with a separator or the name joins its last segment.
		String wlpDir = System.getProperty(IResourceConstants.WLP_INSTALL_DIR, CommonCore.getDirectoryLocator().getProductRoot() + "wlp");
		m_wlpDir = new File(wlpDir);
	}
	
	/**
	 * Start the scan manager server.
	 * @throws IOException If there was a problem running the service.
	 */
	public static synchronized void startService() throws IOException {
		// Runs first so the server script exists under m_wlpDir before it is launched.
		initialize();
		
		File exec = new File(m_wlpDir, "bin/server");
		String script = exec.getAbsolutePath();	
		String[] args;
		if (SystemUtil.isWindows()) {
			// The script path is quoted so cmd /c keeps a path containing spaces as one argument.
			args = new String[] {"cmd", "/c", "\"" + script + "\"", "start", SERVER_NAME};
		} else {
			args = new String[] {"/bin/sh", script, "start", SERVER_NAME};
		}
		runProcess(args);
	}
	
	/**
	 * Make sure we've set up the server first.
	 * @throws IOException If there was a problem initializing the service.
	 */
	private static void initialize() throws IOException {
		// An existing wlp directory means the runtime is already unpacked. Otherwise
		// wlpService.jar beside it unpacks the runtime into the parent directory.
		if (m_wlpDir.isDirectory())
			return;
		File wlpServiceJar = new File(m_wlpDir.getParentFile(), "wlpService.jar");
		if (!wlpServiceJar.isFile()) {
			throw new IOException(Messages.getMessage("error.wlp.missing"));
		}
		String[] args;
		if (SystemUtil.isWindows()) {
			args = new String[] {"cmd", "/c", "java", "-jar", "\"" + wlpServiceJar.getAbsolutePath() + "\"", "--acceptLicense", m_wlpDir.getParent()};
		} else {
			args = new String[] {"java", "-jar", wlpServiceJar.getAbsolutePath(), "--acceptLicense", m_wlpDir.getParent()};
		}
		runProcess(args);
	}
	
	/**
	 * Run a process.
	 * @param args The command to execute.
	 * @throws IOException If there was a problem running the process.
	 */
	private static void runProcess(String[] args) throws IOException {
		String installDir = System.getProperty("appscan.install.dir");
		if (installDir == null || installDir.trim().equals("") ) {
			installDir = m_wlpDir.getParent();
		}
		ProcessRunner process = new ProcessRunner(args);
		process.environment().put("APPSCAN_INSTALL_DIR", installDir);
		// The child's stdout and stderr are echoed line by line to this process's own streams.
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
	}
}

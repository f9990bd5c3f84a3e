/*
 * Drives the client self-update. runUpdate asks the server for the current tools version and stops
 * with exit status 1 unless a newer one exists. It then checks that the product root looks like an
 * installed client, clears earlier downloads from the temp folder and fetches the new package. The
 * package lands as a .zip in the download directory and is extracted beside it. The first
 * extracted folder whose name starts with SAClientUtil is then renamed to exactly SAClientUtil.
 * Subclasses reuse this pipeline by overriding the four protected getters for URL, folder, file
 * name and message key.
 */
package com.ibm.appscan.cli.common.handlers;

import com.ibm.appscan.cli.common.CLIConstants;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.VersionInfo;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.ArchiveUtilSymlinks;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.VersionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class UpdateHandler implements CLIConstants {
	private static final String SACLIENT = "SAClientUtil";
	/**
	 * Per-user working folder ~/.appscan/temp; it is the base download directory and the folder
	 * that cleanUpTemp and findSAClientUtilDir scan.
	 */
	protected File m_userTemp;
	
	public UpdateHandler() {
		File appscanDir = new File(System.getProperty("user.home"), ".appscan"); //$NON-NLS-1$ //$NON-NLS-2$
		m_userTemp = new File(appscanDir, "temp"); //$NON-NLS-1$		
	}
	
	protected String getDownloadURL() {
		return VersionUtil.getUtilityDownloadURL();		
	}

	protected File getDownloadDir() {
		return m_userTemp;
	}

	protected String getClientFileName() {
		return SACLIENT;
	}

	protected String getDownloadingMessageKey() {
		return "command.update.downloading";
	}

	/**
	 * Every failure path ends the JVM with status 1, including the case where the client is
	 * already current; a successful update simply returns.
	 */
	public void runUpdate() {
		// Exit unless a newer version is available.
		if (!isUpdateAvailable()) {
			System.exit(1);
		}

		try {			
			File appscanHome = new File(CommonCore.getDirectoryLocator().getProductRoot());
			verifyClientDir(appscanHome);

			// Removing old SAClientUtil entries first ensures the later folder search can only
			// find the freshly extracted package.
			cleanUpTemp();			
			downloadLatestClient();
		} catch (AppScanException e) {
			CommonCLICore.getIOConsole().print(Messages.getMessage("command.update.failed", e.getLocalizedMessage())); //$NON-NLS-1$
			System.exit(1);			
		} 
	}
	
	/**
	 * Yields true only when the server version was fetched and usingLatest reports false; a failed
	 * lookup, seen as null, counts as no update.
	 */
	public boolean isUpdateAvailable() {
		boolean updateAvailable = false;
		String serverToolsVersion = VersionUtil.getServerToolsVersion();
		if (serverToolsVersion == null) {
			// Remote build version check failed
			CommonCLICore.getIOConsole().print(Messages.getMessage("command.update.check.failed", serverToolsVersion)); //$NON-NLS-1$
		} else if (!VersionUtil.usingLatest()) {
			// Remote build version check successful and not updated to latest version
			CommonCLICore.getIOConsole().print(Messages.getMessage("command.update.available", serverToolsVersion)); //$NON-NLS-1$
			updateAvailable = true;
		} else {
			// Remote build version check successful and updated to latest version
			CommonCLICore.getIOConsole().print(Messages.getMessage("command.update.not.needed")); //$NON-NLS-1$
		}
		return updateAvailable;
	}
	
	protected void getClientUtil(File destination) throws IOException {
		String request_url = getDownloadURL();
		HttpClient client = new HttpClient();
		HttpResponse response = client.get(request_url, null, null);
		// Both 200 and 201 count as success; any other status turns the response body into the
		// IOException message.
		if (response.getResponseCode() == HttpURLConnection.HTTP_OK || response.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
			if (!destination.getParentFile().isDirectory())
				destination.getParentFile().mkdirs();
			response.getResponseBodyAsFile(destination);
		} else {
			throw new IOException(response.getResponseBodyAsString());
		}
	}
	
	private String getScriptName() {
		return SystemUtil.isWindows() ? CLIConstants.WIN_SCRIPT : CLIConstants.UNIX_SCRIPT;
	}
	
	/**
	 * A deployed install must hold version.info and bin/<platform script> at its root; a directory
	 * lacking either is rejected.
	 */
	private void verifyClientDir(File appscanHome) throws AppScanException {
		// Verify that we are running "deployed" on the client and not development.
		if (!(new File(appscanHome, "version.info").isFile() && //$NON-NLS-1$ 
				new File(appscanHome, "bin" + File.separator + getScriptName()).isFile())) { //$NON-NLS-1$
			throw new AppScanException("Invalid install directory");
		}
	}
			
	protected void downloadLatestClient() throws AppScanException {
		File downloadDir = getDownloadDir();
		CommonCLICore.getIOConsole().print(Messages.getMessage(getDownloadingMessageKey()));

		if (!downloadDir.isDirectory())
			downloadDir.mkdirs();

		File clientZip = new File(downloadDir, getClientFileName() + ".zip"); //$NON-NLS-1$
		// Deleting a stale archive makes the isFile check below prove that this download actually
		// wrote the file.
		if (clientZip.isFile())
			clientZip.delete();
		
		try {
			getClientUtil(clientZip);

			if (!clientZip.isFile())
				throw new AppScanException(Messages.getMessage("command.update.download.error", ""));

			CommonCLICore.getIOConsole().print(Messages.getMessage("command.update.extracting")); //$NON-NLS-1$
			if (SystemUtil.isMac()) {
				ArchiveUtilSymlinks.unzip(clientZip, clientZip.getParentFile(), true);
				// The architecture check runs only on Mac; a rejected build has its extracted
				// files deleted before the error is raised.
				if (isSAClientUtilIncompatible()) {
					cleanUpTemp();
					throw new AppScanException(Messages.getMessage("command.update.download.error", "Release is not compatible with system")); //$NON-NLS-1$ //$NON-NLS-2$

				}
			} else {
				ArchiveUtil.unzip(clientZip, clientZip.getParentFile(), true, new String[0]);
			}
			// Runs on every platform after extraction and fails unless an SAClientUtil-prefixed
			// folder exists and can be renamed.
			moveSAClientUtilDownload();
		}  catch (IOException | OutOfMemoryError e) {
			throw new AppScanException(Messages.getMessage("command.update.download.error", e.getLocalizedMessage())); //$NON-NLS-1$
		}	
	}
	
	private void cleanUpTemp() {
		// The listed folder is named temp, so in practice only entries whose own name starts with
		// SAClientUtil match, such as SAClientUtil.zip and the extracted folder.
		File[] files = m_userTemp.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return dir.getName().startsWith(SACLIENT) || name.startsWith(SACLIENT);
			}});
		
		// The temp directory may not exist yet
		if (files == null)
			return;

		for (File file : files) {
			try {
				// Deletion failures are swallowed, so one leftover entry does not stop the update.
				DirectoryUtil.delete(file);
			} catch (IOException e) {
				// Ignore errors
			}
		}
	}

	private File findSAClientUtilDir() {
		File[] files = m_userTemp.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return dir.getName().startsWith(SACLIENT) || name.startsWith(SACLIENT);
			}});
		
		if (files == null)
			return null;

		// Returns the first matching directory in listing order, skipping the .zip because it is a
		// file; if several folders match, the winner depends on listFiles order, which is not
		// guaranteed.
		for (File file : files) {
			if (file.isDirectory()) {
				return file;
			}
		}
		return null;
	}

	private void moveSAClientUtilDownload() throws AppScanException {
		File SAClientDir = new File(m_userTemp, SACLIENT);
		File file = findSAClientUtilDir();
		// A missing folder and a failed rename both end in the same download.failed error.
		if (file != null && file.renameTo(SAClientDir)) {
			return;
		}
		throw new AppScanException(Messages.getMessage("command.update.download.failed", "Unable to move downloaded client")); //$NON-NLS-1$
	}

	/**
	 * Any probe failure, a missing extracted folder, or arm64 hardware yields false, so only a
	 * confirmed mismatch blocks the install.
	 */
	private boolean isSAClientUtilIncompatible() {
		// On a non-arm64 Mac the download is incompatible unless it is an x64 build
		try {
			// Check for arm64 hardware
			ProcessBuilder processBuilder = new ProcessBuilder("sysctl", "-b", "hw.optional.arm64"); //$NON-NLS-1$ //$NON-NLS-2$
			Process process = processBuilder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				// Only the first character of sysctl's raw output is read; a value of 1 together
				// with exit status 0 marks arm64 hardware, on which any build is accepted.
				int val = reader.read();
				int exitCode = process.waitFor();
				if (exitCode == 0 && val == 1) {
					return false;
				}
			} catch (IOException | InterruptedException e) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		// Check the architecture of the downloaded client
		new File(m_userTemp, SACLIENT);
		File SAClientDir = findSAClientUtilDir();
		if (SAClientDir == null) {
			return false;
		}

		// The architecture comes from the extracted package via VersionInfo; for example, an Intel
		// Mac with a package reporting arm64 gets true, and the download is discarded.
		VersionInfo version = new VersionInfo(SAClientDir.getPath());
		if (version.getArchitecture().equals("x64")) {
			return false;
		}
		return true;
	}	
}

/*
 * Runs the external unzip program on the archive and waits for it, so extraction needs unzip to be
 * found on the PATH.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.Messages;

import java.io.File;
import java.io.IOException;

/**
 * Unzips with the system's unzip tool, which keeps symbolic links and file modes (needed for
 * application bundles on macOS).
 */
public class ArchiveUtilSymlinks {

	/**
	 * Unzips an archive.
	 * @param zip the archive
	 * @param destination the directory to extract to
	 * @param overwrite whether files that exist are replaced; if not they are kept
	 * @throws IOException if the tool fails
	 */
	public static void unzip(File zip, File destination, boolean overwrite) throws IOException {
		destination.mkdirs();
		// -o replaces existing files and -n keeps them, -q quiets the output and -d names the
		// target directory. Absolute paths keep the result independent of the child's working
		// directory.
		ProcessBuilder builder = new ProcessBuilder("unzip", overwrite ? "-o" : "-n", "-q", zip.getAbsolutePath(), "-d", destination.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		builder.redirectErrorStream(true);
		// Output is merged and discarded, so a full pipe cannot block the tool, and only the exit
		// code decides success.
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		Process process = builder.start();
		try {
			if (process.waitFor() != 0)
				throw new IOException(Messages.getMessage("err.extract.entry", zip.getPath())); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// On interrupt, the tool is stopped and the interrupt flag is restored before the
			// IOException is thrown.
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}

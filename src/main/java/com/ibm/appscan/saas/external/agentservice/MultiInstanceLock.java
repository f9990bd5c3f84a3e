/*
 * Keeps more than one process from running at once by holding an exclusive lock on a file; tryLock
 * must succeed before release does anything, and release then deletes the file.
 */
package com.ibm.appscan.saas.external.agentservice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * A multi instance lock that uses {@link FileLock}
 */
public class MultiInstanceLock {

	private FileOutputStream fos;
	private FileLock fileLock;
	private File file;

	public MultiInstanceLock(File lockFile) {
		this.file = lockFile;
	}

	public boolean tryLock() throws IOException {
		fos = new FileOutputStream(file);
		// Returns null instead of blocking when another process holds the lock.
		fileLock = fos.getChannel().tryLock();
		
		if (fileLock == null) {
			fos.close();
			fos = null;
		}
		
		return fileLock != null;
	}

	public void release() {
		try {
			if (fileLock != null) {
				// Closing the stream also closes its channel, which releases the lock before the
				// file is deleted.
				fos.close();
				fos = null;
				fileLock = null;
				file.delete();
			}
		} catch (IOException e) {
		}
	}
}

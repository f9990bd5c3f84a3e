/*
 * A checked exception that carries, as its cause, the failure that stopped reading or saving the
 * extension groups.
 */
package com.ibm.appscan.file.extension;

/**
 * Thrown when the file extension groups cannot be read or saved.
 */
public class FileExtensionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the failure that stopped reading or saving the groups.
	 */
	public FileExtensionException(Throwable cause) {
		super(cause);
	}
}

/*
 * Extracts archives entry by entry into a directory, and packs a directory or a single file into
 * zip data. Every extracting path goes through extract, which maps each entry name to a file under
 * the destination. Names it cannot map become warning messages instead of failures. The file-based
 * unzip returns those warnings, while the stream-based one reads the whole stream and then throws
 * the first warning as an IOException. Packing walks the directory recursively and writes an entry
 * for each subdirectory before its contents.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips directories and unzips archives (zip, jar, war, ear...).
 */
public class ArchiveUtil {

	/**
	 * The level given to the warnings for skipped entries.
	 */
	private static final int WARNING = 2;

	/**
	 * Unzips an archive, replacing files that exist.
	 * @param zip the archive
	 * @param destination the directory to extract to
	 * @return warnings for entries that were skipped
	 * @throws IOException if the archive cannot be read or a file cannot be written
	 * @throws AppScanException if the file is not a valid archive
	 */
	public static Message[] unzip(File zip, File destination) throws IOException, AppScanException {
		// An empty exclude array means every entry is extracted.
		Collection<Message> messages = unzip(zip, destination, true, new String[0]);
		return messages.toArray(new Message[messages.size()]);
	}

	/**
	 * Unzips an archive, replacing files that exist.
	 * @param zip the archive
	 * @param destination the directory to extract to
	 * @param excludes entry names that start with one of these are not extracted
	 * @return warnings for entries that were skipped
	 * @throws IOException if the archive cannot be read or a file cannot be written
	 * @throws AppScanException if the file is not a valid archive
	 */
	public static Collection<Message> unzip(File zip, File destination, String[] excludes) throws IOException, AppScanException {
		return unzip(zip, destination, true, excludes);
	}

	/**
	 * Unzips an archive.
	 * @param zip the archive
	 * @param destination the directory to extract to
	 * @param overwrite whether files that exist are replaced; if not they are kept
	 * @param excludes entry names that start with one of these are not extracted
	 * @return warnings for entries that were skipped
	 * @throws IOException if the archive cannot be read or a file cannot be written
	 * @throws AppScanException if the file is not a valid archive
	 */
	public static Collection<Message> unzip(File zip, File destination, boolean overwrite, String[] excludes) throws IOException, AppScanException {
		ZipFile zipFile;
		try {
			// Only a ZipException becomes AppScanException. Other IOExceptions, such as for a
			// missing file, pass through unchanged.
			zipFile = new ZipFile(zip);
		} catch (ZipException e) {
			throw new AppScanException(Messages.getMessage("err.invalid.archive")); //$NON-NLS-1$
		}
		Collection<Message> messages = new ArrayList<Message>();
		try {
			// Collections.list copies the entries into a list first. Each entry gets its own input
			// stream, which is closed before the next entry is read.
			for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
				if (isExcluded(entry.getName(), excludes))
					continue;
				InputStream in = zipFile.getInputStream(entry);
				try {
					extract(entry, in, destination, overwrite, messages);
				} finally {
					IOUtil.close(in);
				}
			}
		} finally {
			// The archive is closed even when an entry fails. In that case the exception
			// propagates and the messages collected so far are not returned.
			zipFile.close();
		}
		return messages;
	}

	/**
	 * Unzips a zip stream, replacing files that exist. The stream is read to its end but not
	 * closed.
	 * @param in the zip data
	 * @param destination the directory to extract to
	 * @throws IOException if the data cannot be read or a file cannot be written
	 */
	public static void unzip(InputStream in, File destination) throws IOException {
		// The ZipInputStream is never closed, because that would close the caller's stream.
		// extract reads each entry from it until that entry ends.
		ZipInputStream zin = new ZipInputStream(in);
		Collection<Message> messages = new ArrayList<Message>();
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null)
			extract(entry, zin, destination, true, messages);
		// This check runs after all entries, so an archive with one rejected name still extracts
		// its other entries before failing.
		if (!messages.isEmpty())
			throw new IOException(messages.iterator().next().getText());
	}

	/**
	 * Zips the files under a directory, with paths relative to it, or a file as one entry under
	 * its own name. The stream is finished but not closed.
	 * @param directory the directory or file
	 * @param out where the zip data goes
	 * @throws IOException if a file cannot be read or the stream written
	 */
	public static void zip(File directory, OutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		// A single file becomes one entry under its own name. A directory gets no entry of its own
		// and names start empty, so dir/a/b.txt is stored as a/b.txt.
		if (directory.isFile())
			addFile(directory, directory.getName(), zip);
		else
			addEntries(directory, "", zip); //$NON-NLS-1$
		// finish completes the zip data without closing out, so the caller's stream stays open.
		zip.finish();
		zip.flush();
	}

	/**
	 * @param file a file
	 * @return whether the file is a readable zip archive
	 */
	public static boolean isZip(File file) {
		if (!file.isFile())
			return false;
		// Opening the archive is the whole test, and try-with-resources closes it at once.
		try (ZipFile zip = new ZipFile(file)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void addEntries(File dir, String prefix, ZipOutputStream zip) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null for a directory it cannot list, and such a directory adds
		// nothing.
		if (files == null)
			return;
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				// Names join with a forward slash whatever the platform separator is, and the
				// trailing slash marks a directory entry.
				zip.putNextEntry(new ZipEntry(name + '/'));
				zip.closeEntry();
				addEntries(file, name + '/', zip);
			} else {
				addFile(file, name, zip);
			}
		}
	}

	private static void addFile(File file, String name, ZipOutputStream zip) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(file)) {
			in.transferTo(zip);
		}
		zip.closeEntry();
	}

	private static boolean isExcluded(String name, String[] excludes) {
		if (excludes != null) {
			for (String exclude : excludes) {
				// A prefix match on the raw entry name: the exclude META-INF/ skips
				// META-INF/MANIFEST.MF. A null array excludes nothing.
				if (name.startsWith(exclude))
					return true;
			}
		}
		return false;
	}

	/**
	 * Writes one entry; an entry whose name would leave the destination is skipped with a
	 * warning.
	 */
	private static void extract(ZipEntry entry, InputStream in, File destination, boolean overwrite, Collection<Message> messages) throws IOException {
		File target;
		try {
			target = PathUtil.getSanitizedFile(destination.getPath(), entry.getName());
		} catch (IOException e) {
			// A name the path check rejects becomes a warning carrying the exception text, and
			// extraction moves on to the next entry.
			messages.add(new Message(WARNING, e.getMessage()));
			return;
		}
		if (entry.isDirectory()) {
			target.mkdirs();
			return;
		}
		// With overwrite off, an existing file is kept and the entry's data is not read.
		if (target.exists() && !overwrite)
			return;
		// Parents are created here because a file entry may come before its directory entry, or
		// have none.
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			in.transferTo(out);
		}
		// -1 means the entry stores no time; otherwise the file takes the entry's time.
		if (entry.getTime() != -1)
			target.setLastModified(entry.getTime());
	}
}

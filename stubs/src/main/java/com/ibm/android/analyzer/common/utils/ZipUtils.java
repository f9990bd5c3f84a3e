// Stand-in for the zip helpers of the analyzer's shared library
// (com.ibm.android.analyzer.common.utils.ZipUtils), on java.util.zip.
package com.ibm.android.analyzer.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs and unpacks zip archives.
 */
public final class ZipUtils {

	/**
	 * Work done on one entry of an open archive.
	 */
	public interface ZipCommand {
		/**
		 * @param zipFile the open archive
		 * @param zipEntry the entry
		 */
		void execute(ZipFile zipFile, ZipEntry zipEntry);
	}

	private ZipUtils() {
	}

	/**
	 * Unpacks an archive into a folder, replacing files of the same names.
	 * @param zip the archive's bytes
	 * @param dir the folder, made if absent
	 * @throws IOException if the archive cannot be read, a file cannot be written, or an entry points outside the folder
	 */
	public static void extract(byte[] zip, File dir) throws IOException {
		Path root = dir.toPath().toAbsolutePath().normalize();
		Files.createDirectories(root);
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				Path target = root.resolve(entry.getName()).normalize();
				if (!target.startsWith(root))
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName()); //$NON-NLS-1$
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					try (OutputStream out = Files.newOutputStream(target)) {
						zis.transferTo(out);
					}
				}
			}
		}
	}

	/**
	 * Packs the files under a folder, named by their paths relative to it.
	 * @param zip the archive to write
	 * @param dir the folder
	 * @throws IOException if a file cannot be read or the archive cannot be written
	 */
	public static void compressDir(File zip, File dir) throws IOException {
		Path root = dir.toPath();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip)); Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				add(zos, root.relativize(file).toString().replace(File.separatorChar, '/'), file);
		}
	}

	/**
	 * Packs files, each under its own name.
	 * @param files the files
	 * @param zip the archive to write
	 * @throws IOException if a file cannot be read or the archive cannot be written
	 */
	public static void compress(List<File> files, File zip) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files)
				add(zos, file.getName(), file.toPath());
		}
	}

	private static void add(ZipOutputStream zos, String name, Path file) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		try (InputStream in = Files.newInputStream(file)) {
			in.transferTo(zos);
		}
		zos.closeEntry();
	}

	/**
	 * Runs a command on one entry of an archive.
	 * @param zipPath the archive
	 * @param entryName the entry's name
	 * @param command the work to do on it
	 * @param failIfMissing whether an absent entry is an error; else nothing is done for it
	 * @throws IOException if the archive cannot be read, or the entry is absent and failIfMissing is set
	 */
	public static void readFromZipFile(String zipPath, String entryName, ZipCommand command, boolean failIfMissing) throws IOException {
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry != null)
				command.execute(zipFile, entry);
			else if (failIfMissing)
				throw new FileNotFoundException(entryName + " not found in " + zipPath); //$NON-NLS-1$
		}
	}
}

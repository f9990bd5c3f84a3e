/*
 * Ties a scan file to its work directory and copies one work directory into another. The work
 * directory is derived from the file name each time it is asked for. Equality and hashing use the
 * scan file's absolute path, so a relative and an absolute form of the same path are equal.
 */
package com.ibm.appscan.common.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Where a scan is saved: the scan file (the packed .irx) and the work location, the directory
 * beside it that holds the scan's files until they are packed. For the scan file out/app.irx the
 * work location is out/app_files.
 */
public class SaveLocation
{
	private static final String WORK_SUFFIX = "_files"; //$NON-NLS-1$

	private File m_file;

	/**
	 * @param scanFile the scan file.
	 */
	public SaveLocation(File scanFile)
	{
		m_file = scanFile;
	}

	/**
	 * @return the scan file.
	 */
	public File getFile()
	{
		return m_file;
	}

	/**
	 * @return the directory that holds the scan's files.
	 */
	public File getWorkLocation()
	{
		String name = m_file.getName();
		// Only a dot after the first character counts as an extension. So .irx stays whole and
		// gives .irx_files, and a name with no dot just gets the suffix.
		int dot = name.lastIndexOf('.');

		if (dot > 0)
			name = name.substring(0, dot);

		// Without the absolute form, a bare name like app.irx would have a null parent.
		return new File(m_file.getAbsoluteFile().getParentFile(), name + WORK_SUFFIX);
	}

	/**
	 * Copies the work location of another save location into this one, as a save-as does.
	 * 
	 * @param source the save location to copy from.
	 * @throws IOException if a file cannot be copied.
	 */
	public void copyWorkLocation(SaveLocation source) throws IOException
	{
		final Path from = source.getWorkLocation().toPath();
		final Path to = getWorkLocation().toPath();

		// Nothing is copied when the source has no work directory, or when both locations share
		// the same one.
		if (!Files.isDirectory(from) || from.equals(to))
			return;

		Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
			{
				// Each directory is recreated at the same relative place under the target before
				// its files are visited, so every copy finds its parent in place.
				Files.createDirectories(to.resolve(from.relativize(dir)));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
			{
				// Files already in the target are overwritten, and files found only in the target
				// are left in place.
				Files.copy(file, to.resolve(from.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		return obj instanceof SaveLocation && ((SaveLocation) obj).m_file.getAbsoluteFile().equals(m_file.getAbsoluteFile());
	}

	@Override
	public int hashCode()
	{
		return m_file.getAbsoluteFile().hashCode();
	}
}

// Stand-in for com.ibm.appscan.frameworks.util.JavaUtils of the framework-modelling engine (not to
// be had): finds Java source files through the source directories of the analysis scope file.
package com.ibm.appscan.frameworks.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Source file lookup.
 */
public class JavaUtils {

	/**
	 * Reads the scope file, whose lines read "loader,language,kind,path" (for example
	 * "Application,Java,sourceDir,/app/src"), and keeps the paths of the sourceDir lines.
	 * @param scopeFileName the scope file; an empty name or a missing file gives an empty list
	 * @return the source directories, in file order
	 */
	public static ArrayList<String> retrieveSourceDirectoryList(String scopeFileName) {
		ArrayList<String> result = new ArrayList<String>();
		if (scopeFileName == null || !new File(scopeFileName).isFile()) {
			return result;
		}
		try {
			for (String line : Files.readAllLines(Paths.get(scopeFileName))) {
				String[] parts = line.split(",", 4); //$NON-NLS-1$
				if (parts.length == 4 && parts[2].trim().equals("sourceDir")) { //$NON-NLS-1$
					result.add(parts[3].trim());
				}
			}
		} catch (IOException e) {
			// an unreadable scope file names no source directory
		}
		return result;
	}

	/**
	 * @param sourceFileName a source file name such as "Form.java"
	 * @param sourceDirectoryList directories to search, in order, with their subdirectories
	 * @return the full path of the first file of that name found, else the name as given
	 */
	public static String getSourceFileNameFullPath(String sourceFileName, List<String> sourceDirectoryList) {
		for (String dir : sourceDirectoryList) {
			if (!new File(dir).isDirectory()) {
				continue;
			}
			try (Stream<Path> files = Files.walk(Paths.get(dir))) {
				Optional<Path> match = files.filter(p -> p.getFileName().toString().equals(sourceFileName)).findFirst();
				if (match.isPresent()) {
					return match.get().toString();
				}
			} catch (IOException e) {
				// an unreadable directory is passed over
			}
		}
		return sourceFileName;
	}
}

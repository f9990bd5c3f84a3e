/*
 * Walks a directory tree depth-first and reports each directory and file to a TreeVisitor callback
 * object; recursive delete and extension filtering are built on top of it. The walker object holds
 * the set of canonical paths already entered, so a directory reached twice, for example through a
 * symbolic-link loop, is processed once. The visitor holds a stack of directory names below the
 * starting point, which the walker pushes and pops around each recursion, so getCurrentPath
 * reflects the current position during any callback. A callback that returns false stops the whole
 * walk, except preVisitDirectory, whose false only skips that directory.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.Messages;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Directory utilities
 * 
 */
public class DirectoryUtil {
	/**
	 * Base class for tree visitors
	 */
	public static class TreeVisitor {
		/**
		 * Directory names below the walk root, innermost first, because push adds at the head of
		 * the list.
		 */
		private LinkedList<String> m_segments;
		
		private String m_currentFile;
			
		public TreeVisitor() {
			m_segments = new LinkedList<String>();
			m_currentFile = "";
		}
		
		/**
		 * Get current path
		 */
		protected final String getCurrentPath() {
			// Recreate the path from the stack
			StringBuffer buffer = new StringBuffer();
			// Iterating from the tail rebuilds the path from outer to inner: after entering a and
			// then b the list is [b, a], so inside b the file f.txt gets the path a/b/f.txt. The
			// root directory's own name is never included.
			for (int i = m_segments.size() - 1; i >= 0; i--) {
				buffer.append(m_segments.get(i)).append('/');
			}
			// this path
			return buffer.append(m_currentFile).toString();
		}
		
		/**
		 * @param directory
		 * @return true if we should continue to recurse into this directory 
		 * @throws IOException
		 */
		protected boolean preVisitDirectory(File directory) throws IOException {
			return true;
		}
		
		/**
		 * @param file
		 * @return true if we should continue walk, otherwise false 
		 * @throws IOException
		 */
		protected boolean visitFile(File file) throws IOException {
			return true;
		}
		
		/**
		 * @param directory
		 * @return true if we should continue walk, otherwise false 
		 * @throws IOException
		 */
		protected boolean postVisitDirectory(File directory) throws IOException {
			return true;
		}
		
		/**
		 * m_currentFile is set only while visitFile runs and is reset in finally, so
		 * getCurrentPath ends with the file name during visitFile and with a trailing slash during
		 * directory callbacks.
		 */
		private boolean internalVisitFile(File file) throws IOException {
			m_currentFile = file.getName();
			try {
				return visitFile(file);
			} finally {
				m_currentFile = "";
			}
		}
	}
	
	private Set<String> m_directories;

	private DirectoryUtil() {
		m_directories = new LinkedHashSet<String>();
	}
	
	/**
	 * Walk a directory tree 
	 * @param directory
	 * @param visitor
	 * @return true if we should continue, otherwise false
	 * @throws IOException
	 */
	private boolean internalWalk(File directory, TreeVisitor visitor) throws IOException {
		// Canonical paths resolve links, so two routes to the same directory share a key. A repeat
		// returns true, so the walk continues with the remaining entries.
		String key = directory.getCanonicalPath();
		if (!m_directories.add(key)) {
			// already processed
			return true;
		}
		
		// Skipping a directory also skips its postVisitDirectory call; delete relies on this for
		// symbolic links.
		if (!visitor.preVisitDirectory(directory)) {
			// don't continue to recurse into this directory
			return true;
		}
		
		File[] files = directory.listFiles();
		// listFiles returns null for an unreadable directory or on an I/O error; returning false
		// ends the entire walk, not just this branch.
		if (files == null) {
			// access error
			return false;
		}
			
		for (File file : directory.listFiles()) {
			if (file.isDirectory()) {
				visitor.m_segments.push(file.getName());
				try {
					if (!internalWalk(file, visitor)) {
						return false;
					}
				} finally {
					visitor.m_segments.pop();
				}
			} else {
				if (!visitor.internalVisitFile(file)) {
					return false;
				}
			}
		}
		
		// postVisitDirectory runs only after every child has been handled, which lets delete
		// remove a directory once it is empty.
		return visitor.postVisitDirectory(directory);
	}
	
	/**
	 * Walk a directory tree
	 * @param input
	 * @param visitor
	 * @throws IOException
	 */
	public static void walk(File input, TreeVisitor visitor) throws IOException {
		// walk
		if (input.isDirectory()) {
			DirectoryUtil walker = new DirectoryUtil();
			// The result is ignored, so a stopped walk is not reported to the caller; each call
			// gets a fresh visited-path set.
			walker.internalWalk(input, visitor);
		} else {
			visitor.internalVisitFile(input);
		}
	}
	
	/**
	 * Recursively delete a directory 
	 * @param input
	 * @throws IOException
	 */
	public static void delete(File input) throws IOException {
		// Files are deleted in visitFile and each directory in postVisitDirectory after its
		// children. The first delete that fails throws and stops the walk, leaving the remaining
		// entries in place.
		walk(input, new TreeVisitor() {
			private void deleteIt(File target) throws IOException {
				if (!target.delete()) {
					throw new IOException(Messages.getMessage("failed.to.delete", target));
				}
			}
			
			@Override
			protected boolean preVisitDirectory(File directory) throws IOException {
				if (Files.isSymbolicLink(directory.toPath())) {
					// remove the link itself, never its target's contents
					deleteIt(directory);
					// Returning false also keeps postVisitDirectory from trying to delete the link
					// a second time.
					return false;
				}
				return true;
			}
			
			@Override
			protected boolean visitFile(File file) throws IOException {
				deleteIt(file);
				return true;
			}
			
			@Override
			protected boolean postVisitDirectory(File directory) throws IOException {
				deleteIt(directory);
				return true;
			}
		});
	}
	
	/**
	 * Gets a list of all the files that end with a particular extension
	 * 
	 * @param dir The directory to list files for
	 * @param dotExtension A dotted extension (.extension)
	 * 
	 * @return A list of files (zero length if no matches)
	 */
	public static File[] getFiles(File dir, final String dotExtension){
		// Both the extension and each file name are lower-cased with the default locale, so .TXT
		// matches .txt. Only regular files pass, so a directory whose name ends with the extension
		// is excluded.
		final String ext = dotExtension.toLowerCase();
		File[] files = dir.listFiles(new FileFilter(){
			public boolean accept(File file) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(ext)) {
					return true;
				}
				return false;
			}
		});
		
		// listFiles also returns null when dir is a regular file or cannot be read, so callers
		// always get a non-null array.
		if (files == null)
		{
			//directory does not exist
			files = new File[0];
		}
		
		return files;
	}

}

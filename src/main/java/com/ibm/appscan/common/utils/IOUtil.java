/*
 * Stream and file helpers: they copy a file into a stream or a stream into a file, write strings
 * and string collections as UTF-8 text, read a text file back as a string, a list of non-empty
 * lines or a sorted list of distinct lines, and copy files or directory trees. Each method closes
 * only the streams it opens itself, through close; streams passed in by the caller stay open. All
 * the read helpers go through readFileIntoString, so they share its UTF-8 decoding, its NUL
 * stripping and its empty result for a missing file.
 */
package com.ibm.appscan.common.utils;

import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class IOUtil {
	private static final int BUFFER_SIZE = 4096;
	
	/**
	 * Copies the whole file into os in 4096-byte chunks; os is neither flushed nor closed here, so
	 * the caller owns it.
	 */
	public static void write(File file, OutputStream os) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		int len = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		
		try {
			while ((len = bis.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			IOUtil.close(bis);
		}
	}
	
	/**
	 * Read the InputStream to a file
	 * @param input
	 * @param file
	 * @return total bytes written
	 * @throws IOException
	 */
	@SuppressSecurityTrace
	public static long write(InputStream input, File file) throws IOException {
		// FileOutputStream creates or truncates the file; input is read to its end but left open
		// for the caller.
		BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
		long bytesWritten = 0L;
		int len = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		
		try {
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				// The total is a long, so inputs over 2 GB do not overflow the count.
				bytesWritten += len;
			}
			return bytesWritten;
		} finally {
			IOUtil.close(output);
		}
	}
	
	public static void write(String s, File file) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
		write(bais, file);
	}
	
	/**
	 * A separator follows every entry, including the last. Lines appear in the set's own iteration
	 * order, and the platform line separator is used.
	 */
	public static void write(Set<String> stringSet, File file) throws IOException {
		StringBuffer buffer = new StringBuffer();
		for (String string : stringSet) {
			buffer.append(string);
			buffer.append(System.getProperty("line.separator"));
		}
		
	    write(buffer.toString(), file);
	}
	
	public static void write(ArrayList<String> stringList, File file) throws IOException {
		StringBuffer buffer = new StringBuffer();
		for (String string : stringList) {
			buffer.append(string);
			buffer.append(System.getProperty("line.separator"));
		}
		
	    write(buffer.toString(), file);
	}
	
	public static ArrayList<String> readFileIntoStringArray(File file) throws IOException {
		ArrayList<String> ret = new ArrayList<String>();
		
		StringBuffer lineBuffer = new StringBuffer();
		char[] buffer = readFileIntoString(file).toCharArray();
		for (char ch : buffer) {
			switch (ch) {
			
			// Either \r or \n ends a line and empty lines are dropped, so "a\r\n\r\nb" gives [a,
			// b], and CRLF, LF and CR endings all split the same way.
			case '\n':
			case '\r':
				if (lineBuffer.length() > 0) {
					ret.add(lineBuffer.toString());
					lineBuffer.delete(0, lineBuffer.length());
				}
				break;
				
			default:
				lineBuffer.append(ch);
				break;
			}
		}
		if (lineBuffer.length() > 0) {
			ret.add(lineBuffer.toString());
		}
		
		return ret;
	}
	
	public static ArrayList<String> readFileIntoSortedArray(File file) throws IOException
	{
		// Only the keys matter: the map removes duplicate lines. Sorting uses String.compareTo,
		// which is case-sensitive, so "B" sorts before "a".
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
		StringBuffer lineBuffer = new StringBuffer();
		char[] buffer = readFileIntoString(file).toCharArray();
		for (char c : buffer){
			switch (c)
			{
				case '\n':
				case '\r':
					if (lineBuffer.length() > 0){				
						hash.put(lineBuffer.toString(), 0);	
						lineBuffer.delete(0, lineBuffer.length());
					}
				break;
				default:
					lineBuffer.append(c);
			}
		}
		if (lineBuffer.length() > 0){
			hash.put(lineBuffer.toString(), 0);
		}
		ArrayList<String> ret = new ArrayList<String>(hash.keySet());
		Collections.sort(ret);
		return ret;
	}
	
	public static String readFileIntoString(File file) throws IOException {
		StringBuffer ret = new StringBuffer();
		
		// A missing path or a directory yields an empty string rather than an exception.
		if (file.exists() && file.isFile()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
				
				char chars[] = new char[BUFFER_SIZE];
				for (int count = reader.read(chars); count != -1; count = reader.read(chars)) {
					for (int i = 0; i < count; i++) {
						char ch = chars[i];
						// NUL characters are dropped; for example the bytes 61 00 62 come back as
						// "ab".
						if (ch != 0) {
							ret.append(ch);
						}
					}
				}
			}
			finally {
				IOUtil.close(reader);
			}
		}
		
		return ret.toString();
	}
	
	/**
	 * Perform a file copy operation
	 * @param source file/directory to copy
     * @param dest file/directory to copy to
	 * @throws IOException
	 */
	public static void copy(File source, File dest) throws IOException {
		// Directories are copied recursively, and each destination directory is created when
		// missing. Existing files in dest are overwritten and files that exist only in dest are
		// left alone.
		if (source.isDirectory()) {
			// Copy all the directory's contents to a similarly structured
			// directory in the destination
			if (!dest.exists()) {
				dest.mkdirs();
			}
			for (File child: source.listFiles()) {
				copy(child, new File(dest, child.getName()));
			}
		} else {
			// Use file channels to copy the files
			FileInputStream input = null;
			FileOutputStream output = null;
			try {
				input = new FileInputStream(source);
				final FileChannel sourceChannel = input.getChannel();

				output = new FileOutputStream(dest);
				final FileChannel destChannel = output.getChannel();

				// transferTo moves bytes from position 0 for source.length() bytes directly
				// between the channels, without a user-space buffer.
				sourceChannel.transferTo(0, source.length(), destChannel);
			} finally {
				IOUtil.close(input);
				IOUtil.close(output);
			}
		}
	}

	/**
	 * Close a stream
	 * @param s stream
	 */
	public static void close(Closeable s) {
		// Accepts null and ignores an IOException from close, so it can be called in finally
		// blocks without replacing the exception already in flight.
		try {
			//if stream wasn't created.
			if (s != null)
				s.close();
		}
		catch (IOException e) {
			//stream already closed or was never opened.
		}
	}
}

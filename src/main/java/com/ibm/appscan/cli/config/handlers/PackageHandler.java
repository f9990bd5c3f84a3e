/*
 * Packages one file into an .irx archive for the command line. packFile resolves the input path,
 * defaulting to the working directory. If that path is a directory, it picks the single matching
 * file inside it. It then derives the output name and passes source and destination to
 * PackageUtil.pack. Problems are reported through the progress adapter or through the log and
 * console, rather than thrown, and the run ends there.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.PackageUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class PackageHandler {
	/**
	 * Read once when the class loads, so later changes to user.dir do not move the default save
	 * directory used by getSaveFile.
	 */
	private static String USER_DIR = System.getProperty("user.dir"); //$NON-NLS-1$
	
	private ProgressAdapter m_progress = new ProgressAdapter();
	
	public void packFile(String name, String saveLocation, String fileExtension, String path) {
		
		// Path is either user's or a path to existing package
		if (path == null)
			// If not given, use the current dir
			path = System.getProperty("user.dir"); //$NON-NLS-1$
		
		// Only a save location that already exists as a regular file is rejected; a missing
		// directory is created later by getSaveFile.
		if (saveLocation != null  && new File(saveLocation).isFile()){
			Message status = new Message(Message.ERROR, Messages.INVALID_SAVE_LOCATION);
			m_progress.setStatus(status);
			return;
		}
		
		File f = new File(path);
		if (!f.exists()) {
			Message message = new Message(Message.ERROR, Messages.bind(Messages.ERR_PACKAGE_NOT_FOUND, path));
			CommonCLICore.getLogManager().log(message);
			CommonCLICore.getIOConsole().println(message);
			return;
		}
		
		// Handle directory case (no .scan file)
		if (f.isDirectory()) {
			// Only direct children are searched. With zero or several matches an error is printed
			// but f stays the directory, so the isFile test below fails and nothing is packed. For
			// example, a folder holding a.war and b.war with extension ".war" ends the run here.
			File[] discoveredFiles = findFiles(f, fileExtension);
			if (discoveredFiles.length > 1) {
				Message message = new Message(Message.ERROR, Messages.ERR_PACKAGE_MULTIPLE);
				CommonCLICore.getLogManager().log(message);
				CommonCLICore.getIOConsole().println(message);
			}
			// No qualified files
			else if (discoveredFiles.length < 1) {
				Message message = new Message(Message.ERROR, Messages.ERR_PACKAGE_NONE);
				CommonCLICore.getLogManager().log(message);
				CommonCLICore.getIOConsole().println(message);
			}
			// Single file scenario
			else
				f = discoveredFiles[0];
		}
		
		// A single file whose name lacks the extension is skipped without any message.
		if (f.isFile() && f.getName().endsWith(fileExtension)){
			CommonCLICore.getIOConsole().println(new Message(Message.INFO, Messages.JOB_PACKAGE));

			// Handle the name
			if (name == null) name = f.getName();
			// Example: "app.war" with extension ".war" becomes "app.irx"; "app.zip" becomes
			// "app.zip.irx". The extension is compared as plain text with the name's last
			// dot-suffix, dot included.
			if (!name.endsWith(".irx")) { //$NON-NLS-1$
				int idx = name.lastIndexOf("."); //$NON-NLS-1$
				if (idx >= 0 && name.substring(idx).equals(fileExtension)) {
					name = name.substring(0, idx);
				}
				name += ".irx"; //$NON-NLS-1$
			}
			
			// getSaveFile creates the save directory already, even when the checks below then
			// refuse to pack.
			File destination = getSaveFile(saveLocation, name);
			if (destination.isFile()) {
				Message status = new Message(Message.ERROR, Messages.bind(Messages.SAVE_LOCATION_EXIST, destination.getAbsolutePath()));
				m_progress.setStatus(status);
				return;
			}
			
			// The check runs on the final name, .irx included. When no name was given, that name
			// was derived from the input file.
			if (!WebServiceUtil.isValidFilename(destination.getName())) {
				Message message = new Message(Message.ERROR, Messages.bind(Messages.INPUT_CONTAINS_INVALID_CHARS, destination.getName()));
				m_progress.setStatus(message);
				return;
			}

			// The success message comes from the finally block only when pack did not throw an
			// IOException. On that exception the detail goes to the log and a short error goes to
			// the console.
			boolean packageSuccess = true;

			try {
				PackageUtil.pack(f, destination);
			} catch (IOException e) {
				packageSuccess = false;
				CommonCLICore.getLogManager().log(new Message(e));
				CommonCLICore.getIOConsole().println(new Message(Message.ERROR, Messages.PACKAGE_ASSESSMENTS_NOT_OK));
			} finally {
				if (packageSuccess) {
					CommonCLICore.getLogManager().log(new Message(Message.INFO, Messages.PACKAGE_ASSESSMENTS_OK));
					CommonCLICore.getIOConsole().println(Messages.PACKAGE_ASSESSMENTS_OK);
				}
			}
			
		}
	}
	
	/**
	 * Keeps the directory's direct children that are regular files and whose names pass
	 * checkFileExtension.
	 */
	private static File[] findFiles(File file, final String extension) {

		File[] sourceFiles = file.listFiles(new FileFilter() {
				public boolean accept(File file) {
					if (file == null || !file.isFile() || !file.exists())
						return false;
					
					return checkFileExtension(file, extension);
				}
		});
		
		return sourceFiles;
	}
	
	/**
	 * The name must end with the extension exactly, case included, as packFile requires.
	 */
	private static boolean checkFileExtension(File file, String extension) {
		if (extension == null)
			return true;
		
		String name = file.getName();
		return name.endsWith(extension);
	}
	
	/**
	 * Example: a null saveLocation with filename "app" gives <user.dir>/app.irx, and a name
	 * already ending in .irx is kept as is. The directory is created when missing.
	 */
	private File getSaveFile(String saveLocation, String filename) {
		if (saveLocation == null)
			saveLocation = USER_DIR;
		
		File saveDir = new File(saveLocation);
		if (!filename.endsWith(".irx")) //$NON-NLS-1$
			filename = filename+".irx"; //$NON-NLS-1$
		saveDir.mkdirs();
		return new File(saveDir, filename);
	}
}

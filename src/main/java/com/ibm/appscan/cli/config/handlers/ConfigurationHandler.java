/*
 * Connects the configuration file with the active scan held by ScanManager. read turns a file, or
 * the current directory when none is given, into an ordered map of scan targets. isValidConfigFile
 * checks the root element, and create writes the active scan's settings back out through
 * VisitingWriter. Problems are reported as status messages through ProgressAdapter rather than
 * thrown.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.utils.VisitingWriter;
import com.ibm.appscan.internal.cli.config.ConfigurationReader;
import com.ibm.appscan.internal.cli.config.ConfigurationWriter;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads the configuration file (appscan-config.xml) into the active scan and writes one for the
 * active scan.
 */
public class ConfigurationHandler {

	private static final String CONFIG_FILE = "appscan-config.xml"; //$NON-NLS-1$

	/**
	 * Reads the targets to scan. Without a configuration file, the current directory is the one
	 * target.
	 * 
	 * @param config the configuration file, or null.
	 * @return the paths to scan, each with whether only its build outputs are wanted; null if the
	 *         file names none that exists.
	 */
	public Map<String, Boolean> read(File config) {
		if (config == null) {
			// The map keeps insertion order; the lone default target is the absolute current
			// directory, with the flag false.
			Map<String, Boolean> targets = new LinkedHashMap<String, Boolean>();
			targets.put(new File(System.getProperty("user.dir")).getAbsolutePath(), Boolean.FALSE); //$NON-NLS-1$
			return targets;
		}
		ConfigurationReader reader = new ConfigurationReader(config, config.getName());
		try {
			reader.read();
		} catch (Exception e) {
			CommonCLICore.getLogManager().log(new Message(e));
			new ProgressAdapter(ScanManager.getInstance().getActiveScan()).setStatus(new Message(Message.ERROR, Messages.CONFIGURATION_FILE_PARSING_ERROR));
		}
		return reader.getScanTargetHandler().getScanTargets();
	}

	/**
	 * @param config a configuration file.
	 * @return whether it is well-formed XML whose root element is Configuration; if not, says so.
	 */
	public boolean isValidConfigFile(File config) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config);
			// The factory is not namespace-aware by default, so the qualified name is compared,
			// and a prefixed root such as "c:Configuration" is rejected.
			if ("Configuration".equals(document.getDocumentElement().getNodeName())) //$NON-NLS-1$
				return true;
		} catch (Exception e) {
			// Any failure, such as a missing file or malformed XML, is logged and then falls
			// through to the same error status as a wrong root.
			CommonCLICore.getLogManager().log(new Message(e));
		}
		new ProgressAdapter().setStatus(new Message(Message.ERROR, Messages.INVALID_CONFIGURATION_FILE_XML));
		return false;
	}

	/**
	 * @return whether the current directory holds a configuration file.
	 */
	public boolean fileExists() {
		return new File(System.getProperty("user.dir"), CONFIG_FILE).exists(); //$NON-NLS-1$
	}

	/**
	 * Writes the configuration file of the active scan (its targets, their missing dependencies and
	 * custom build info) into the current directory.
	 */
	public void create() {
		IScan scan = ScanManager.getInstance().getActiveScan();
		ProgressAdapter progress = new ProgressAdapter(scan);
		if (scan == null) {
			progress.setStatus(new Message(Message.WARNING, Messages.NO_SCAN_OPEN));
			return;
		}
		// An existing file is never overwritten; only a warning is shown.
		if (fileExists()) {
			progress.setStatus(new Message(Message.WARNING, Messages.CONFIGURATION_FILE_EXIST));
			return;
		}
		// VisitingWriter writes into the work location of the location it is given, so the location
		// is a file whose work location is the current directory.
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); //$NON-NLS-1$
		SaveLocation here = new SaveLocation(new File(dir.getParentFile(), dir.getName())) {
			@Override
			public File getWorkLocation() {
				return getFile();
			}
		};
		try {
			// An I/O failure becomes the status message instead of propagating, and the created
			// message appears only when write returns normally.
			new VisitingWriter(scan, here, new ConfigurationWriter()).write(progress);
			progress.setStatus(new Message(Message.INFO, Messages.CONFIGURATION_FILE_CREATED));
		} catch (IOException e) {
			progress.setStatus(new Message(e));
		}
	}
}

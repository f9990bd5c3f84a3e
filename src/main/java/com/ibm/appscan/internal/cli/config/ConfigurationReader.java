/*
 * Reads a configuration file of the form ConfigurationWriter produces and applies it to the active
 * scan, creating a scan first when none is open. The XMLFileReader base streams elements into the
 * two process overrides; the start handler dispatches on the element name and the end handler
 * clears the section marker. m_parent_node records whether elements sit in Targets or
 * TargetSettings. m_currentTarget carries the last Target path to the CustomBuildInfo, BuildInfo,
 * Include and Exclude elements that follow it. Targets found under Targets are collected in the
 * ScanTargetHandler that getScanTargetHandler returns.
 */
package com.ibm.appscan.internal.cli.config;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.cli.config.handlers.CreateHandler;
import com.ibm.appscan.cli.config.handlers.ScanTargetHandler;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.utils.ClasspathUtil;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.xml.XMLFileReader;
import com.ibm.appscan.common.xml.XMLStreamReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

public class ConfigurationReader extends XMLFileReader implements IModelXMLConstants {
	/**
	 * Filter kinds passed to processFilter.
	 */
	private static final int INCLUDE = 0, EXCLUDE = 1;

	private String m_configLocation;
	private String m_parent_node;
	private IScan m_scan = ScanManager.getInstance().getActiveScan();
	private ScanTargetHandler m_scanTargetHandler = new ScanTargetHandler();
	private String m_saveLocation;
	private String m_currentTarget = null;
	/**
	 * Targets that received Include patterns in the Targets section. A later Include for the same
	 * target under TargetSettings clears those patterns once, so the settings replace them.
	 */
	private List<String> m_targetsWithTopLevelIncludes;
	/**
	 * Same bookkeeping as the include list, for Exclude patterns.
	 */
	private List<String> m_targetsWithTopLevelExcludes;

	public ConfigurationReader(File file, String name) {
		super(file);
		// Relative target and classpath entries are resolved against this directory, the one
		// holding the configuration file.
		m_configLocation = file.getAbsoluteFile().getParentFile().getAbsolutePath();
		
		// Only a missing active scan triggers creation; an open scan is reused and the file is
		// applied on top of it.
		if (m_scan == null) {
			CreateHandler createHandler = new CreateHandler();
			m_scan = createHandler.createScan();
		}
		
		m_targetsWithTopLevelIncludes = new ArrayList<String>();
		m_targetsWithTopLevelExcludes = new ArrayList<String>();
	}

	private boolean processConfiguration(StartElement element) {
		return true;
	}

	private void processTargets(StartElement element) {
		m_parent_node = "Targets";
	}

	private void processTarget(StartElement element) {
		// Kept even when the path does not exist, so the settings that follow still attach to the
		// raw attribute value.
		m_currentTarget = getAttribute(element, "path");
		if (m_currentTarget != null) {			
			String path = PathUtil.makeAbsolute(m_currentTarget, m_configLocation);

			File target = new File(path);
			if (target.exists()) {
				//normalize the path and remove trailing / or \ char if any
				path = target.toURI().normalize().getPath();
				path = (SystemUtil.isWindows()) ? path.substring(1) : path.substring(0);
				m_currentTarget = path.replace("/", File.separator); //$NON-NLS-1$
				if(m_currentTarget.endsWith("/") || m_currentTarget.endsWith("\\"))
					m_currentTarget = m_currentTarget.substring(0, m_currentTarget.length() - 1);
							
				// Under TargetSettings the element only sets m_currentTarget and adds nothing.
				if ("Targets".equals(m_parent_node)) {
					boolean outputsOnly = Boolean.parseBoolean(getAttribute(element, "outputs-only"));
					if (m_currentTarget != null)
						m_scanTargetHandler.addScanTarget(m_currentTarget, outputsOnly);
				}
			}
			else {
				// A missing target is logged on the CLI log manager and is not added.
				Message message = new Message(Message.WARNING, Messages.bind(Messages.SCAN_TARGET_NOT_FOUND, m_currentTarget));
				CommonCLICore.getLogManager().log(message);
			}
		}

		// Don't do anything with a Target element in TargetSettings.
		// We just need the path for the CustomBuildInfo and Include/Exclude related to 
		// that target's path
	}

	private void processSettings(StartElement element) {
		// Do nothing
	}

	private void processTargetSettings(StartElement element) {
		m_parent_node = "TargetSettings";
	}

	private boolean processCustomTargetInfo(StartElement element) {
		Iterator<?> iter = element.getAttributes();
		while (iter.hasNext()) {
			Attribute attribute = (Attribute) iter.next();
			CustomTargetInfo info = m_scan.getCustomTargetInfo(m_currentTarget);
			String key = attribute.getName().getLocalPart();
			String val = attribute.getValue();
			// Empty or missing values are skipped and not stored.
			if (val == null || val.isEmpty())
				continue;

			//If this is classpath or additional_classpath, need to resolve the relative paths
			if (key.equals("additional_classpath") || key.equals("classpath")){
				// Only classpath-type values are resolved against the configuration file's
				// directory; other values are stored as written.
				val = ClasspathUtil.joinRelativePaths(m_configLocation, new String[]{val});
			}

			info.getBuildInfos().put(key, val);
		}
		return true;
	}

	private void processFilter(StartElement element, XMLStreamReader.ElementValue value, int filter) throws XMLStreamException {
		CustomTargetInfo info = m_scan.getCustomTargetInfo(m_currentTarget);
		// Example: Targets/Target X with Include "a", then TargetSettings/Target X with Include
		// "b" and "c". On "b", X is in the tracking list, so [a] is cleared and X is dropped from
		// the list. "b" and "c" are then appended, giving [b, c].
		if ("TargetSettings".equals(m_parent_node)) {
			if (filter == INCLUDE) {
				//First include encountered in the declaration
				if (m_targetsWithTopLevelIncludes.contains(m_currentTarget)) {
					info.getIncludes().clear();
					m_targetsWithTopLevelIncludes.remove(m_currentTarget);
				}
			} else if (filter == EXCLUDE) {
				//First exclude encountered in the declaration
				if (m_targetsWithTopLevelExcludes.contains(m_currentTarget)) {
					info.getExcludes().clear();
					m_targetsWithTopLevelExcludes.remove(m_currentTarget);
				}
			}
		}
		// Outside both sections m_parent_node is null, so patterns are appended without tracking.
		if (filter == INCLUDE) {
			info.getIncludes().add(new StringPattern(value.getText()));
			//Keep track of top-level include pattern associated with some path
			if ("Targets".equals(m_parent_node) && !m_targetsWithTopLevelIncludes.contains(m_currentTarget))
				m_targetsWithTopLevelIncludes.add(m_currentTarget);
		} else if (filter == EXCLUDE) {
			info.getExcludes().add(new StringPattern(value.getText()));
			//Keep track of top-level exclude pattern associated with some path
			if ("Targets".equals(m_parent_node) && !m_targetsWithTopLevelExcludes.contains(m_currentTarget))
				m_targetsWithTopLevelExcludes.add(m_currentTarget);
		}
	}

	@Override
	protected boolean process(StartElement element, XMLStreamReader.ElementValue value) throws XMLStreamException {

		String name = element.getName().getLocalPart();

		// The root element ends dispatch early; processConfiguration always returns true.
		if ("Configuration".equals(name))
			return processConfiguration(element);

		if ("Targets".equals(name))
			processTargets(element);
		else if ("Target".equals(name)) {
			processTarget(element);
		} else if ("Settings".equals(name)) {
			processSettings(element);
		} else if ("TargetSettings".equals(name))
			processTargetSettings(element);
		else if ("CustomBuildInfo".equals(name))
			processCustomTargetInfo(element);
		else if ("BuildInfo".equals(name))
			processCustomTargetInfo(element);
		
		if ("Include".equals(name))
			processFilter(element, value, INCLUDE);

		if ("Exclude".equals(name))
			processFilter(element, value, EXCLUDE);

		return true;
	}

	@Override
	protected boolean process(EndElement element) {

		String name = element.getName().getLocalPart();
		// Closing either section resets the marker, so a Target after it neither registers a scan
		// target nor counts its filters as top-level.
		if ("Targets".equals(name) || "TargetSettings".equals(name))
			m_parent_node = null;
		return true;
	}

	public String getSaveLocation() {
		return m_saveLocation;
	}

	public ScanTargetHandler getScanTargetHandler() {
		return m_scanTargetHandler;
	}
}

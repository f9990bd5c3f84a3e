/*
 * Builds an XML configuration document from a scan and writes it to a file. initWriters must run
 * first: it records the output directory and creates the DOM writer over the inherited m_builder.
 * visit then fills a Configuration root with a Targets list and a TargetSettings section. write
 * serializes the document with the inherited transformer, and getOutputLocation joins the
 * directory and file name.
 */
package com.ibm.appscan.internal.cli.config;

import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.common.model.IBuildInfoManager;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelVisitor;
import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.model.xml.ModelWriter;
import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.config.Configurator;
import com.ibm.appscan.internal.common.model.ScanTarget;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Comment;

/**
 * Writes the list of scan targets, the missing dependencies, and any custom build info of a scan.
 */
public class ConfigurationWriter extends ModelWriter implements IModelXMLConstants {
	private DOMWriter m_config;
	private String m_configOutputDirectory = null;
	private String m_configFileName = "appscan-config.xml"; //$NON-NLS-1$
	
	/**
	 * Stores the canonical form of the directory, so getOutputLocation returns a resolved path
	 * even when a relative directory was passed.
	 */
	protected void initWriters(File directory) throws IOException {
		m_configOutputDirectory = directory.getCanonicalPath();
		m_config = new DOMWriter(directory, m_configFileName, m_builder);
	}
	
	/**
	 * Nesting depends on balanced calls: each beginElement is matched by one endElement. Adding an
	 * element without closing it would shift every later element into the wrong parent.
	 */
	public void visit(final IScan scan) {
		// Write list of scan targets
		m_config.beginElement("Configuration"); //$NON-NLS-1$
		m_config.beginElement("Targets"); //$NON-NLS-1$
		for (IScanTarget target : scan.getScanTargets()) {
			// Only targets whose runtime type is ScanTarget are listed; other IScanTarget
			// implementations are skipped.
			if (target instanceof ScanTarget) {
				m_config.beginElement("Target"); //$NON-NLS-1$
				m_config.setAttribute("path", target.getPath()); //$NON-NLS-1$
				m_config.endElement();
			}
		}
		m_config.endElement();
		
		// Write missing dependencies and custom build info
		m_config.beginElement("TargetSettings"); //$NON-NLS-1$
		Configurator configurator = new Configurator(scan);
		// Computed once per visit and shared with every per-target visitor through this final map.
		final Map<IScanTarget, List<String>> deps = configurator.getMissingDependencies();
		for (IScanTarget target : scan.getScanTargets()) {
			ScanModelVisitor visitor = new ScanModelVisitor() {
				public void visit(IScanTarget target) {
					// A target gets an entry when it is a ScanTarget that is not a directory and
					// whose path does not begin with the scan's work location, or when it has
					// missing dependencies regardless of those checks. The prefix test is a plain
					// string comparison.
					if ((!target.isDirectoryTarget() && (target instanceof ScanTarget) && !target.getPath().startsWith(scan.getSaveLocation().getWorkLocation().getAbsolutePath())) || deps.get(target) != null) // Do not write out directory targets or compiled targets
					{
						m_config.beginElement("Target"); //$NON-NLS-1$
						m_config.setAttribute("path", target.getPath()); //$NON-NLS-1$
						List<String> depPackages = deps.get(target);
						if (depPackages != null && depPackages.size() > 0) {
							String depComment = Messages.CONFIGURATION_FILE_ADD_MISSING_DEPENDENCIES;
							// For the list ["a","b"], this loop yields the message followed by
							// "\n\t\t\t\ta," and then "\n\t\t\t\tb". Each package goes on its own
							// indented line, with commas between packages but none after the last.
							for (int i=0; i < depPackages.size(); i++)
							{
								String depPackage = depPackages.get(i);
								depComment += "\n\t\t\t\t" + depPackage;
								if(i!=depPackages.size()-1)
									depComment += ",";
							}
							Comment comment = m_config.getDocument().createComment(depComment);
							m_config.appendNode(comment);
							
							//Add a custom build info element for adding information manually
							m_config.beginElement("CustomBuildInfo"); //$NON-NLS-1$
							if (target.getBuildInfoManager() != null) {
								String classpath = target.getBuildInfoManager().getProperty("additional_classpath"); //$NON-NLS-1$
								m_config.setAttribute("additional_classpath", classpath == null ? "" : classpath); //$NON-NLS-1$ //$NON-NLS-2$
							}
							m_config.endElement();
						}
						IBuildInfoManager buildInfoManager = target.getBuildInfoManager();
						if(buildInfoManager != null) {
							for(Map.Entry<String,String> buildInfo : buildInfoManager) {
								String key = buildInfo.getKey();
								// Each user-defined or user-edited property gets its own
								// CustomBuildInfo element, using the property name as the
								// attribute name.
								if(buildInfoManager.isUserDefined(key) || buildInfoManager.isUserEdited(key)) {
									m_config.beginElement("CustomBuildInfo"); //$NON-NLS-1$
									m_config.setAttribute(buildInfo.getKey(), buildInfo.getValue());
									m_config.endElement();
								}
							}
						}
						
						// Closes the Target opened above.
						m_config.endElement();
					}
				}
			};
			target.accept(visitor);
		}
		// Closes TargetSettings; the next call closes Configuration.
		m_config.endElement();

		m_config.endElement();
	}
	
	/**
	 * Needs initWriters and visit to have run, so that the document exists and is complete.
	 */
	public void write() throws TransformerException {
		// keep the xml declaration header
		m_transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no"); //$NON-NLS-1$
		
		m_config.write(m_transformer);
		
	}
	
	public String getOutputLocation() {
		return m_configOutputDirectory + File.separator + m_configFileName;
	}
}

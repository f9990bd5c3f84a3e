/*
 * Serializes an open scan's target setup into an XML file named appscan-config.xml. initWriters
 * must run first: it fixes the output directory and creates the DOMWriter that visit fills and
 * write then saves. visit emits a Configuration root with a Targets list of top-level target
 * paths. It then adds a TargetSettings section that holds, for each non-directory target the
 * visitor reaches, its missing dependencies as an XML comment and its user-defined or user-edited
 * build info.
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

public class ConfigurationWriter extends ModelWriter implements IModelXMLConstants {
	private DOMWriter m_config;
	private String m_configOutputDirectory = null;
	private String m_configFileName = "appscan-config.xml";

	@Override
	protected void initWriters(File directory) throws IOException {
		// The canonical form keeps getOutputLocation's result free of relative segments such as
		// "..".
		m_configOutputDirectory = directory.getCanonicalPath();
		m_config = new DOMWriter(directory, m_configFileName, m_builder);
	}

	@Override
	public void visit(IScan scan) {
		m_config.beginElement("Configuration");
		m_config.beginElement("Targets");
		for (IScanTarget target : scan.getScanTargets()) {
			// Targets of any other IScanTarget implementation are left out of the list.
			if (target instanceof ScanTarget ) {
				ScanTarget scanTarget = (ScanTarget)target;
				m_config.beginElement("Target");
				m_config.setAttribute("path", scanTarget.getPath());
				m_config.endElement();
				}
		}
		
		// Closes Targets; each beginElement is paired with an endElement so the nesting stays
		// balanced.
		m_config.endElement();
		
		m_config.beginElement("TargetSettings");
		
		
		Configurator configurator = new Configurator(scan);
		// Missing dependencies are computed once here and looked up inside the visitor by the
		// target object itself.
		Map<IScanTarget, List<String>> deps = configurator.getMissingDependencies();
		for (IScanTarget target : scan.getScanTargets()) {
			// accept hands this visitor to the target; the overriding visit writes only ScanTarget
			// nodes that are not plain directories.
			ScanModelVisitor visitor = new ScanModelVisitor() {
				@Override
				public void visit(IScanTarget target) {
					if (!target.isDirectoryTarget()) {
						if (target instanceof ScanTarget) {
							m_config.beginElement("Target");
							m_config.setAttribute("path", target.getPath());
							List<String> depPackages = deps.get(target);
							if (depPackages != null && depPackages.size() > 0) {
								String depComment =Messages.CONFIGURATION_FILE_ADD_MISSING_DEPENDENCIES;
								// Builds one comment text. For example, deps a.jar and b.jar give
								// the message followed by "a.jar," and "b.jar", each on a new
								// tab-indented line, with no comma after the last.
								for(int i=0;i<depPackages.size(); i++){
									String depPackage = depPackages.get(i);
									depComment = depComment + "\n\t\t\t\t" + depPackage;
									if(i!=depPackages.size()-1) depComment=depComment+",";
								}
								Comment comment = m_config.getDocument().createComment(depComment);
								m_config.appendNode(comment);
								
								//Add custom build info>additional_classpath
								m_config.beginElement("CustomBuildInfo");
								// This sits inside the dependency branch, so an
								// additional_classpath slot (empty when unset) appears only for
								// targets with missing dependencies.
								if(target.getBuildInfoManager() != null) {
									String classpath = target.getBuildInfoManager().getProperty("additional_classpath");
									classpath=(classpath==null) ? "" : classpath;
									m_config.setAttribute("additional_classpath", classpath);
								}
								m_config.endElement();					
							}
							
							// Now check build info to see if there are any user defined or
							// edited entries
							IBuildInfoManager buildInfoManager = target.getBuildInfoManager();
							if (buildInfoManager != null) {
								for (Map.Entry<String, String> buildInfo : buildInfoManager) {

									String key = buildInfo.getKey();
									// if we find a user defined or edited entry
									// then we write it to the XML
									if (buildInfoManager.isUserDefined(key) || buildInfoManager.isUserEdited(key)) {
										m_config.beginElement("CustomBuildInfo");
										m_config.setAttribute(buildInfo.getKey(), buildInfo.getValue());
										m_config.endElement();
									}
								}
							}
							m_config.endElement();
						}
					}
				}
			};
			target.accept(visitor);
		}
		m_config.endElement();
		
		m_config.endElement();
	}

	@Override
	public void write() throws TransformerException {
		// "no" keeps the XML declaration at the top of the written file.
		m_transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		m_config.write(m_transformer);
	}

	public String getOutputLocation() {
		return m_configOutputDirectory + File.separator + m_configFileName;
	}
}

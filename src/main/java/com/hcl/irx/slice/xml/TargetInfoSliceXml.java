/*
 * Builds the target-info XML for one bucket of classes: a Java bytecode Target element with fixed
 * attributes, a BuildInfo child copying selected build properties from the proxy, and one ScanFile
 * child per class in the bucket. The stager's staged-files map, keyed by each class's original
 * absolute path, supplies the src_path values, so it needs the bucket's files in it by the time
 * writeXml runs.
 */
package com.hcl.irx.slice.xml;

import com.hcl.clazz.info.ClassInfo;
import com.hcl.irx.slice.Bucket;
import com.hcl.irx.stage.Stager;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.common.xml.XmlFileWriter;

import java.io.File;
import java.util.ArrayList;

public class TargetInfoSliceXml extends XmlFileWriter {

	////////
	// member variables
	
	private Stager m_stager;
	/**
	 * May be null, in which case writeXml emits an empty BuildInfo element.
	 */
	private IScanTargetMinProxy m_proxy;
	private Bucket m_bucket;
	
	////////
	// constructor
	
	public TargetInfoSliceXml(File output_xml, IScanTargetMinProxy proxy, Bucket bucket, Stager stager) {
		super(output_xml);
		
		m_proxy = proxy;
		m_bucket = bucket;
		m_stager = stager;
	}
	
	@Override
	protected void writeXml(DOMWriter writer) {
		writer.beginElement("Target"); //$NON-NLS-1$
		{
			writer.setAttribute("language_type","Java"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.setAttribute("name","analyze");  //$NON-NLS-1$//$NON-NLS-2$
			writer.setAttribute("path","."); //$NON-NLS-1$ //$NON-NLS-2$
			writer.setAttribute("strategy","com.ibm.appscan.internal.discovery.dir.DirectoryStrategy"); //$NON-NLS-1$
			writer.setAttribute("type","bytecode"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.setAttribute("working_directory","./"); //$NON-NLS-1$

			//
			// save off some of our buildinfo
			writer.beginElement("BuildInfo"); //$NON-NLS-1$
			{
				// Names of build properties copied as same-named BuildInfo attributes, in this
				// order.
				ArrayList<String> entries = new ArrayList<String>();
				entries.add("additional_classpath"); //$NON-NLS-1$
				entries.add("bootstrap_classpath"); //$NON-NLS-1$
				entries.add("classpath"); //$NON-NLS-1$
				entries.add("extension_jars"); //$NON-NLS-1$
				entries.add("jsp_compiler"); //$NON-NLS-1$
				entries.add("web_content_dir"); //$NON-NLS-1$
				entries.add("web_server_type"); //$NON-NLS-1$
				entries.add("src_root"); //$NON-NLS-1$
				
				// just iterate over the entries
				for(String entry : entries) {
					// A null proxy skips every property, and a property the build info lacks is
					// left off instead of being written.
					if(m_proxy != null && 
					   m_proxy.getBuildInfo().getProperty(entry) != null) {
						writer.setAttribute(entry, m_proxy.getBuildInfo().getProperty(entry));
					}
				}
			}
			writer.endElement(); // BuildInfo
			
			// Unlike m_proxy, m_bucket and m_stager are dereferenced here unchecked; the ScanFile
			// elements follow the bucket's iteration order.
			for(ClassInfo ci : m_bucket.getClassesInBucket()) {
				writer.beginElement("ScanFile"); //$NON-NLS-1$
				{
					writer.setAttribute("analysis_path", getRelativePathToBasePath(ci.getOriginalFileLocation()));
					// Looked up by the original's absolute path, so a class the stager never
					// recorded gets a null value here.
					writer.setAttribute("src_path", m_stager.getStagedFilesMap().get(ci.getOriginalFileLocation().getAbsolutePath()));
				}
				writer.endElement(); // ScanFile
			}
		}
		writer.endElement(); // Target
	}

	@Override
	protected String getFileName() {
		return ".targetinfo"; //$NON-NLS-1$
	}
}

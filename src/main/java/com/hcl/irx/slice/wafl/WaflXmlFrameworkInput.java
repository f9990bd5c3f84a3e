/*
 * Builds the framework input XML that WAFL reads, naming the WAFL input file, the log
 * configuration, the handler jar folder, the staged web content root, the WALA scope file and four
 * JSP precompiler options. The base class saveXml creates an empty document, calls writeXml here
 * to fill it, asks addDocType whether to add a DOCTYPE, and writes the result to
 * wafl_framework.xml in the stager's WAFL generation path.
 */
package com.hcl.irx.slice.wafl;

import com.hcl.irx.stage.Stager;
import com.ibm.appscan.common.CommonCore;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WaflXmlFrameworkInput extends WaflXml  {

	private Stager m_stager;
	private File m_wafl_file;
	private File m_wafl_config_file;
	private File m_wala_scope_file;
	private String m_compiler_version;
	
	/**  
	 * Constructor 
	 */
	public WaflXmlFrameworkInput(Stager stager, File waflFile, File waflConfigFile, File walaScopeFile, String compilerVersion) {
		// The base constructor calls getFileName before the fields below are assigned, so
		// getFileName must not read any of them.
		super(stager);
		m_stager = stager;
		m_wafl_file = waflFile;
		m_wafl_config_file = waflConfigFile;
		m_wala_scope_file = walaScopeFile;
		//compilerVersion == null is defaulted to 90
		m_compiler_version = compilerVersion == null ? "90" : compilerVersion;
	}

		
	/**
	 * the fixed name of the framework input file
	 */
	@Override
	protected String getFileName() {
		return "wafl_framework.xml";
	}
	
	@Override
	protected void writeXml(Document doc) throws DOMException, IOException {

		//Root element: <FrameworkInput xmlns="http://www.ibm.com/FrameworkInput" type="Java">
		Element mainRootElement = doc.createElementNS("http://www.ibm.com/FrameworkInput", "FrameworkInput");
		mainRootElement.setAttribute("type", "Java");
		
		doc.appendChild(mainRootElement);
		
		//WaflFile is the input file that wafl will process
		Element waflfile = doc.createElement("WaflFile");
		// This path is absolute rather than canonical, unlike the other paths, so "." or ".."
		// segments in it are kept as given.
		waflfile.appendChild(doc.createTextNode(m_wafl_file.getAbsolutePath()));  
		mainRootElement.appendChild(waflfile);
		
		//<LogConfig>
		Element logconfig = doc.createElement("LogConfig");
		// getCanonicalPath can throw IOException, which leaves writeXml and saveXml before any
		// file is written.
		logconfig.appendChild(doc.createTextNode(m_wafl_config_file.getCanonicalPath()));
		mainRootElement.appendChild(logconfig);
		
		Element handlrjardir = doc.createElement("HandlerJarDir");
		// The handler jar directory is the product root's "waflgens" folder and does not depend on
		// the stager.
		handlrjardir.appendChild(doc.createTextNode(getHandlerJarDir().getCanonicalPath()));
		mainRootElement.appendChild(handlrjardir);
		//<javainfo>
		Element javainfo = doc.createElement("JavaInfo");
		//<javainfo><webcontentroot>
		Element webcontentroot = doc.createElement("WebContentRoot");
		// The staged directory itself serves as the web content root.
		webcontentroot.appendChild(doc.createTextNode(m_stager.getStageDirectory().getAbsolutePath()));
		javainfo.appendChild(webcontentroot);
		//<javainfo><WalaScopeFile> m_wala_scope_file.getCanonicalPath()
		Element walascopefile = doc.createElement("WalaScopeFile");
		walascopefile.appendChild(doc.createTextNode(m_wala_scope_file.getCanonicalPath()));
		javainfo.appendChild(walascopefile);
		//<javainfo><options>
		Element options = doc.createElement("Options");
		//<javainfo><options><Property> x 4
		Element property1= doc.createElement("Property");
		property1.setAttribute("name", "javaee.core.jsp.precompiler");
		property1.setAttribute("value", "tomcat");
		options.appendChild(property1);
		Element property2= doc.createElement("Property");
		property2.setAttribute("name", "javaee.core.jsp.package");
		property2.setAttribute("value", "org.apache.jsp");
		options.appendChild(property2);
		Element property3= doc.createElement("Property");
		property3.setAttribute("name", "javaee.core.replaceSetGetAttributeCalls");
		property3.setAttribute("value", "false");
		options.appendChild(property3);
		Element property4= doc.createElement("Property");
		property4.setAttribute("name", "javaee.core.jsp.precompiler.version");
		// A null compilerVersion in the constructor makes this value "90"; any other string,
		// including an empty one, is passed through unchanged.
		property4.setAttribute("value", m_compiler_version);
		options.appendChild(property4);
		
		// JavaInfo is attached to the root before Options is attached to JavaInfo; appendChild
		// works on the live tree, so Options still ends up as JavaInfo's only child.
		mainRootElement.appendChild(javainfo);//puts under the mainRootElement
		javainfo.appendChild(options);
		
	}
	
	//a folder, not a text string
	private File getHandlerJarDir() {
		File fileWaflGen = new File(CommonCore.getDirectoryLocator().getProductRoot(), "waflgens");
		return fileWaflGen;
	}

	@Override
	protected boolean addDocType() {
		// Returning false means saveXml sets no DOCTYPE_SYSTEM property, so the output has no
		// DOCTYPE.
		return false;
	}
	
}

package com.ibm.appscan.common.model.xml;

import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.xml.XMLFileReader;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Parses the saved target structure in a .targetinfo file. 
 * 
 * @see TargetInfoWriter
 */
public class TargetInfoReader extends XMLFileReader implements IModelXMLConstants
{
	private boolean m_transformed;
	
	private String m_name;
	private String m_type;
	private String m_path;
	private String m_strategy;
	private String m_languageType;
	private Set<String> m_targetInfos;
	private Map<String, String> m_buildInfos;
	private Set<IScanFile> m_files;
	/**
	 * The first Target element describes this target. Every later Target element, however deeply
	 * nested, is read as a child.
	 */
	private boolean m_processedRoot;

	/**
	 * Constructs an TargetInfoReader object for a target information file
	 * 
	 * @param file The information file for the target 
	 */
	public TargetInfoReader(File file)
	{
		super(file);

		m_targetInfos = new HashSet<String>();
		// BuildInfo attributes from all BuildInfo elements are merged into one map. A later value
		// overwrites an earlier one of the same name.
		m_buildInfos = new Hashtable<String, String>();
		m_files = new HashSet<IScanFile>();
		m_processedRoot = false;

		// Fixed at construction from the marker file's existence. If the file has no parent,
		// File(null, name) resolves the marker against the current directory.
		m_transformed = new File(file.getParentFile(), DOT_TRANSFORMED)
				.exists();
	}

	/**
	 * Processes the XML target tag for information
	 * 
	 * @param element The XML element of the target
	 */
	private void processTarget(StartElement element)
	{
		m_name = getAttribute(element, A_NAME);
		m_type = getAttribute(element, A_TYPE);
		m_path = getAttribute(element, A_PATH);
		m_strategy = getAttribute(element, A_STRATEGY);
		m_languageType = getAttribute(element, A_LANGUAGE_TYPE);

		m_processedRoot = true;
	}

	/**
	 * Processes the XML child target tag of the parent target
	 * 
	 * @param element The XML element of the child target
	 */
	private void processChildTarget(StartElement element)
	{
		// A child without working_directory is skipped. Children with the same path collapse into
		// one set entry.
		String path = getAttribute(element, A_WORKING_DIR);

		if (path != null)
		{
			m_targetInfos.add(path + '/' + DOT_TARGET_INFO);
		}
	}

	/**
	 * Processes the XML build info tag  
	 * 
	 * @param element The XML element of the build info
	 */
	private void processBuildInfo(StartElement element)
	{
		Iterator<?> iter = element.getAttributes();

		while (iter.hasNext())
		{
			Attribute attribute = (Attribute) iter.next();

			m_buildInfos.put(attribute.getName().getLocalPart(), attribute.getValue());
		}
	}

	/**
	 * Processes the XML scan file tag
	 * 
	 * @param element The XML element of the scan file
	 */
	private void processScanFile(StartElement element)
	{
		// A ScanFile without analysis_path is dropped. src_path and checksum are optional and are
		// set only when present.
		String path = getAttribute(element, A_ANALYSIS_PATH);

		if (path != null)
		{
			IScanFile scanFile = ScanModelFactory.newScanFile(path);

			path = getAttribute(element, A_SRC_PATH);

			if (path != null)
			{
				scanFile.setSourcePath(path);
			}
			
			String checksum = getAttribute(element, A_CHECKSUM);

			if (checksum != null)
			{
				scanFile.setChecksum(checksum);
			}
			
			scanFile.setExcluded("true".equals(getAttribute(element, "excluded"))); //$NON-NLS-1$ //$NON-NLS-2$
			m_files.add(scanFile);
		}
	}
	
	@Override
	protected boolean process(StartElement element)
	{
		String name = element.getName().getLocalPart();

		if (E_TARGET.equals(name))
		{
			if (m_processedRoot)
			{
				processChildTarget(element);
			}
			else
			{
				processTarget(element);
			}
		}
		else if (m_transformed && E_BUILD_INFO.equals(name))
		{
			processBuildInfo(element);
		}
		else if (E_SCAN_FILE.equals(name))
		{
			processScanFile(element);
		}
		
		return true;
	}

	/**
	 * Returns true if the scan has been transformed.
	 * 
	 * @return True if the scan has been transformed.
	 */
	public boolean isTransformed()
	{
		return m_transformed;
	}
	
	/**
	 * Gets the name of the target.
	 * 
	 * @return The name of the target.
	 */	
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * Gets the type of the target.
	 * 
	 * @return The type of the target.
	 */	
	public String getType()
	{
		return m_type;
	}
	
	/**
	 * Gets the path of the target.
	 * 
	 * @return The path of the target.
	 */
	public String getPath()
	{
		return m_path;
	}
	
	/**
	 * Gets the strategy ID of the target.
	 * 
	 * @return The strategy ID of the target.
	 */
	public String getStrategy()
	{
		return m_strategy;
	}
	
	/**
	 * Gets the language type of the target.
	 * @return The language type of the target.
	 */
	public String getLanguageType() 
	{
		return m_languageType;
	}
	
	/**
	 * Gets a collection of target information file paths for the child targets of this target.
	 * 
	 * @return A collection of target information file paths for the child targets.
	 */	
	public Set<String> getTargetInfos()
	{
		return m_targetInfos;
	}

	/**
	 * Gets a map of build information properties to values.
	 * 
	 * @return A map of build information properties to values.
	 */	
	public Map<String, String> getBuildInfos()
	{
		return m_buildInfos;
	}
	
	/**
	 * Gets a collection of scan file objects. 
	 * 
	 * @return A collection of scan file objects.
	 */	
	public Set<IScanFile> getScanFiles()
	{
		return m_files;
	}
}

/*
 * Scans each entry of a zip-format archive once, sorting classes and other files and firing stage
 * events, then leaves follow-up work to a subclass's tearDownProcess. In a jar, classes are only
 * sorted by name into user or third-party sets using the Java exclusions; in other archives each
 * class is sent straight out as a class-info event. processJarFile runs the scan, then the
 * teardown, then records the used heap under the archive name. Subclasses share the ZipFile opened
 * in the constructor and may reopen or close it.
 */
package com.hcl.irx.stage.java;

import com.hcl.clazz.info.ClassInfo;
import com.hcl.clazz.info.ClassNameVisitor;
import com.hcl.irx.stage.StageEventManager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.exclude.ExclusionProvider;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public abstract class JarAnalyzer
{
	private String m_name;
	private boolean m_is_dependency = false;
	private boolean m_has_user_code = false;
	private ZipFile m_jarFile;
	/**
	 * Both sets hold entry names, not class names, so subclasses can match them against zip
	 * entries when extracting.
	 */
	private HashSet<String> m_user_classes = new HashSet<String>();
	private HashSet<String> m_3rd_party_classes_and_extra_files = new HashSet<String>();
	private BaseExclusion m_excluder;
	private JSONObject m_memory_stats;
	private boolean m_has_tld = false;

	public JarAnalyzer(String name, JSONObject memory_stats, File jarFile) throws IOException, ExclusionException 
	{
		m_name = name;
		m_jarFile = new ZipFile(jarFile);
		m_excluder = ExclusionProvider.getExclusion(Language.LANGUAGE.JAVA);
		m_memory_stats = memory_stats;
	}	
	
	public void processJarFile(boolean isUserExcluded) throws IOException, ExclusionException
	{
		processArchive(isUserExcluded);
		tearDownProcess();

		try {
			// Used heap is total minus free memory, divided by 1048576 to give whole megabytes; a
			// JSONException is swallowed so that failing to record stats does not abort
			// processing.
			m_memory_stats.put(m_name, (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1048576);
		}
		catch (JSONException e) {}
    	if (SystemUtil.isDebug())
    	{
    		System.out.println (m_name + " after processArchive used memory:" + (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1048576);
    	}
	}
	
	protected void close()
	{
		IOUtil.close(m_jarFile);
	}
	
	protected void resetJarFile(File file) throws IOException
	{
		IOUtil.close(m_jarFile);
		m_jarFile = new ZipFile(file);
	}
	
	protected abstract void tearDownProcess() throws IOException, ExclusionException;

	public String getNameOfArchive()
	{
		return m_name;
	}
	
	public ZipFile getZipFile()
	{
		return m_jarFile;
	}
	
	public String getFileName()
	{
		// Strips a trailing ".files", so "app.war.files" gives "app.war"; processArchive uses this
		// form for its non-jar tests.
		if ( getNameOfArchive().endsWith(".files") )
		{
			return getNameOfArchive().substring(0, getNameOfArchive().lastIndexOf(".files"));
		}
		return getNameOfArchive();
	}
	
	public boolean containsDependencyClasses()
	{
		return m_is_dependency;
	}
	
	public boolean hasUserCode()
	{
		// Archives that are not jars count as having user code even if the scan marked none.
		return m_has_user_code || !JavaStager.isJavaJar(getNameOfArchive());
	}
	
	public boolean hasTldInManifest()
	{
		return JavaStager.isJavaJar(m_name) && m_has_tld;
	}
	
	public HashSet<String> getUserClassesIdentified()
	{
		return m_user_classes;
	}
	
	public HashSet<String> get3rdPartyClassesAndExtraFilesIdentified()
	{
		return m_3rd_party_classes_and_extra_files;
	}
	

	private void processArchive(boolean isUserExcluded) throws IOException, ExclusionException
	{
		ZipEntry entry = null;
		if ( !JavaStager.isJavaJar(getFileName()) )
		{
			//non-jars are assumed to have user code
			m_has_user_code = true;
		}
		Enumeration<? extends ZipEntry> entries = m_jarFile.entries();
		while (entries.hasMoreElements()) 
		{
			// An entry whose name cannot be decoded makes nextElement throw; it is logged and
			// skipped rather than ending the scan.
			try
			{
				entry = entries.nextElement();
			}
			catch (java.lang.IllegalArgumentException e)
			{
				CommonCore.getLogManager().log(new Message(Messages.getMessage("err.extract.entry", new Object[]{m_jarFile.getName()}),e));
				continue;
			}

			if ( !entry.isDirectory() )
			{
				InputStream stream = m_jarFile.getInputStream(entry);
				if ( JavaStager.isJavaClass(entry.getName()) )
				{
					if ( JavaStager.isJavaJar(getNameOfArchive()) )
					{
						ClassNameVisitor cn = new ClassNameVisitor(stream);
						// Inside a jar only the class name is read. A class is third-party when
						// the whole archive is user-excluded or the class matches an exclusion;
						// otherwise it is a user class.
						if ( isUserExcluded || m_excluder.isExcluded(cn.getClassName()) )
						{
							m_3rd_party_classes_and_extra_files.add(entry.getName());
						}
						else
						{
							m_has_user_code = true;
							m_user_classes.add(entry.getName());
						}
					}
					else
					{
						ClassInfo ca = new ClassInfo(JavaStager.getDataFromStream(stream), entry.toString());

						// The event's result decides the classification: if it accepts the class,
						// the archive has user code; otherwise, when the file name is not a jar,
						// the class goes out again as a loose class.
						if ( StageEventManager.fireStageClassInfoEvent(ca) )
						{
							m_has_user_code = true;
						}
						else if ( !JavaStager.isJavaJar(getFileName()) )
						{
							//classes not taken as user code are passed on as loose classes
							StageEventManager.fireStageLooseClassInfoEvent(ca);
						}
					}
				}
				else if ( JavaStager.isSmapFile(entry.getName()) )
				{
					String name = entry.getName();
					if ( name.startsWith("WEB-INF/classes") )
					{
						//skip the prefix and the slash after it
						name = name.substring(name.indexOf("WEB-INF/classes") + 16).replaceAll("/", ".");
					}
					StageEventManager.fireStageSmapFileEvent(new File(getNameOfArchive(), name),stream);
					m_has_user_code = true;
				}
				else if ( JavaStager.isJsp(entry.getName()) )
				{
					// A JSP is skipped only when the archive is user-excluded and its dotted path
					// matches an exclusion.
					if ( !isUserExcluded || !m_excluder.isExcluded(entry.getName().replaceAll("/", ".")))
					{
						StageEventManager.fireStageJspFileEvent(getNameOfArchive(), entry.getName(), stream);						
						m_has_user_code = true;
					}
				}
				else if ( JavaStager.isJavaCompressedFile(entry.getName()) )
				{
					// A nested archive is handed on with an id made of the archive name, ".child/"
					// and the entry path; it is not opened here.
					String id = m_name + ".child/" + entry.getName();
					StageEventManager.fireStageInternalJavaCompressedFileEvent(id, entry, stream);
				}
				else if (JavaStager.isTld(entry.getName()) )
				{
					//TLDs are only copied over for web archives
					m_has_tld = true;
					if ( JavaStager.isJavaWebArchive(getNameOfArchive()) )
						StageEventManager.fireStageExtraFileEvent(getNameOfArchive(), entry.getName(),stream);
				}
				else
				{
					//anything else is kept as a 3rd party or extra file
					m_3rd_party_classes_and_extra_files.add(entry.getName());
				}
			}
		}
	}
	
}

/*
 * Analyzes an archive on disk in two phases: JarAnalyzer's scan sorts the entries into user
 * classes and into third-party classes or extra files, then tearDownProcess reopens the file to
 * act on that sorting. With user code, one pass fires a class-info event for each user class and
 * an extra-file event for each listed non-class file. A second pass, run only if the third-party
 * list is non-empty, fires loose-class events for the third-party classes. Without user code, a
 * jar with a non-empty third-party list is reported as a dependency file instead.
 */
package com.hcl.irx.stage.java;

import com.hcl.clazz.info.ClassInfo;
import com.hcl.irx.stage.StageEventManager;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.json.JSONObject;

public class FileJarAnalyzer extends JarAnalyzer 
{
	private File m_file;

	public FileJarAnalyzer(File file, JSONObject memory_stats) throws IOException, ExclusionException 
	{
		super(file.getName(),memory_stats, file);
		m_file = file;
	}

	public FileJarAnalyzer(String parent_name, JSONObject memory_stats, File file) throws IOException, ExclusionException
	{
		super(parent_name, memory_stats, file);
		m_file = file;
	}


	@Override
	protected void tearDownProcess() throws IOException, ExclusionException 
	{
		try //make sure the archive is always closed
		{
			// Closes the handle left from the scan and opens a fresh ZipFile, so each extraction
			// pass starts on its own handle.
			resetJarFile(m_file);
			if ( hasUserCode() )
			{
				extractUserCodeFromJar();
				close();
				if ( get3rdPartyClassesAndExtraFilesIdentified().size() > 0 )
				{
					//this is possible even if all these files are excluded.
					resetJarFile(m_file);
					extract3rdPartyCodeFromJar();
					close();
				}
			}
			else
			{
				close();
				if ( JavaStager.isJavaJar(getNameOfArchive())
						&& get3rdPartyClassesAndExtraFilesIdentified().size() > 0 )
				{
					//has no user code, so the original jar is reported as a dependency
					StageEventManager.fireAddDependencyFileReferenceEvent(m_file);
				}
			}
		}
		finally
		{
			close();
		}
	}
	
	
		
	/**
	 * Only entries recorded during the scan are emitted: class files must be on the user list and
	 * other files on the third-party list. Extra files are published under the archive name plus
	 * ".child".
	 */
	private void extractUserCodeFromJar() throws IOException, ExclusionException
	{
		ZipFile zipFile = getZipFile();
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		ZipEntry entry = null;
		while (entries.hasMoreElements()) 
		{
			entry = entries.nextElement();
			if ( !entry.isDirectory() )
			{
				if ( JavaStager.isJavaClass(entry.getName()) )
				{
					if ( getUserClassesIdentified().contains(entry.getName()) )
					{
						ClassInfo ci = new ClassInfo(JavaStager.getDataFromStream(zipFile.getInputStream(entry)), entry.toString());
						StageEventManager.fireStageClassInfoEvent(ci);
					}
				}
				else 
				{
					if ( get3rdPartyClassesAndExtraFilesIdentified().contains(entry.getName()) )
						StageEventManager.fireStageExtraFileEvent(getNameOfArchive() + ".child", entry.getName(),zipFile.getInputStream(entry));
				}
			}
		}
	}
	
	
	/**
	 * Handles class files only, because the non-class entries on the third-party list were already
	 * sent as extra files by the user-code pass.
	 */
	private void extract3rdPartyCodeFromJar() throws IOException, ExclusionException 
	{
		ZipFile zipFile = getZipFile();
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		ZipEntry entry = null;
		while (entries.hasMoreElements()) 
		{
			entry = entries.nextElement();
			if ( !entry.isDirectory() )
			{
				if ( JavaStager.isJavaClass(entry.getName()) )
				{
					if (get3rdPartyClassesAndExtraFilesIdentified().contains(entry.getName()))
					{
						ClassInfo ci = new ClassInfo(JavaStager.getDataFromStream(zipFile.getInputStream(entry)), entry.toString());
						StageEventManager.fireStageLooseClassInfoEvent(ci);
					}
				}
			}
		}
	}
	
}

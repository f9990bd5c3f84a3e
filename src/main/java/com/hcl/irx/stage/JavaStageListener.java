/*
 * Callback contract for Java-specific staging events, delivered by StageEventManager to each
 * registered listener: class files inside or outside archives, JSP, SMAP, extra and compressed
 * entries.
 */
package com.hcl.irx.stage;

import com.hcl.clazz.info.ClassInfo;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public interface JavaStageListener
{
	/**
	 * The result feeds fireStageClassInfoEvent, which reports true when any listener returns true.
	 */
	public boolean handleStageClassFile(ClassInfo  classInfo) throws IOException, ExclusionException;

	public void handleStageLooseClassFile(ClassInfo classInfo) throws IOException, ExclusionException;
	
	public void handleStageExtraFile(String parent,String old_path, InputStream in) throws IOException;

	public void handleStageJspFile(String parent, String old_path, InputStream in) throws IOException;

	public void handleStageSmapFile(File path, InputStream in) throws IOException;
	
	public void handleStageInternalJavaCompressedFile(String parent, ZipEntry entry,
			InputStream classfile) throws IOException, ExclusionException;
}

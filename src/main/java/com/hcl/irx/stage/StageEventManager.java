/*
 * Static event hub that fans staging events out to listeners held in one process-wide instance.
 * General StageListeners receive file, dependency and dependency-reference events, while
 * JavaStageListeners receive class, JSP, SMAP, compressed-entry and extra-file events. Each fire
 * method walks its list in registration order and passes every listener the same arguments, so the
 * same InputStream object reaches all of them.
 */
package com.hcl.irx.stage;

import com.hcl.clazz.info.ClassInfo;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;

public class StageEventManager
{
	/**
	 * Eagerly created single instance whose two lists every static method shares.
	 */
	private static StageEventManager s_mgr = new StageEventManager();
	private ArrayList<StageListener> m_listeners = new ArrayList<StageListener>();
	private ArrayList<JavaStageListener> m_java_listeners = new ArrayList<JavaStageListener>();

	private static StageEventManager getInstance()
	{
		if (s_mgr == null)
		{
			throw new RuntimeException("Singleton instance not available");
		}
		return s_mgr;
	}

	/**
	 * Replaces both lists with new empty ones instead of clearing them, so a loop already
	 * iterating an old list keeps that list.
	 */
	public static void removeAllListeners()
	{
		getInstance().m_listeners = new ArrayList<StageListener>();
		getInstance().m_java_listeners = new ArrayList<JavaStageListener>();

	}

	public static void addStageListener(StageListener l)
	{
		getInstance().m_listeners.add(l);
	}

	public static void addJavaStageListener(JavaStageListener l)
	{
		getInstance().m_java_listeners.add(l);
	}

	/**
	 * ArrayList.remove drops only the first entry equal to l, so a listener added twice stays
	 * registered once.
	 */
	public static void removeStageListener(StageListener l)
	{
		getInstance().m_listeners.remove(l);
	}

	public static void removeJavaStageListener(JavaStageListener l)
	{
		getInstance().m_java_listeners.remove(l);
	}

	/**
	 * An exception thrown by one listener propagates at once, and the remaining listeners are not
	 * called.
	 */
	public static void fireStageFileEvent(File path, InputStream in) throws IOException
	{
		for (StageListener l : getInstance().m_listeners)
		{
			l.handleStageFile(path, in);
		}
	}

	public static void fireStageDependencyEvent(String path, InputStream in) throws IOException
	{
		for (StageListener l : getInstance().m_listeners)
		{
			l.handleStageDependency(path, in);
		}
	}

	public static void fireAddDependencyFileReferenceEvent(File path) throws IOException
	{
		for (StageListener l : getInstance().m_listeners)
		{
			l.handleAddDependencyFileReference(path);
		}
	}

	/**
	 * Every Java listener is called with no early exit, and the result is true when at least one
	 * returned true; with no listeners it is false.
	 */
	public static boolean fireStageClassInfoEvent(ClassInfo ci) throws IOException,
			ExclusionException
	{
		boolean ret = false;
		for (JavaStageListener l : getInstance().m_java_listeners)
		{
			if (l.handleStageClassFile(ci))
			{
				ret = true;
			}
		}
		return ret;
	}

	public static void fireStageLooseClassInfoEvent(ClassInfo ci) throws IOException,
			ExclusionException
	{
		for (JavaStageListener l : getInstance().m_java_listeners)
		{
			l.handleStageLooseClassFile(ci);
		}
	}

	public static void fireStageSmapFileEvent(File path, InputStream in) throws IOException,
			ExclusionException
	{
		for (JavaStageListener l : getInstance().m_java_listeners)
		{
			l.handleStageSmapFile(path, in);
		}
	}

	public static void fireStageInternalJavaCompressedFileEvent(String path, ZipEntry entry,
			InputStream in) throws IOException, ExclusionException
	{
		for (JavaStageListener l : getInstance().m_java_listeners)
		{
			l.handleStageInternalJavaCompressedFile(path, entry, in);
		}
	}

	public static void fireStageJspFileEvent(String archive, String path, InputStream in)
			throws IOException
	{
		for (JavaStageListener l : getInstance().m_java_listeners)
		{
			l.handleStageJspFile(archive,path, in);
		}
	}
	
	public static void fireStageExtraFileEvent(String archive,String entry_name, InputStream stream) throws IOException
	{
		for (JavaStageListener l : getInstance().m_java_listeners)
		{
			l.handleStageExtraFile(archive,entry_name,stream);
		}
	}
}

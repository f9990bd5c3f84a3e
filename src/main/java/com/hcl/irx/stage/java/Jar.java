/*
 * Builds a jar on disk from ClassInfo byte arrays, writing each class under its package path and
 * skipping class names already written. The constructor opens the output stream, so every
 * addClassToJar call must come before closeJar. closeJar closes the stream and deletes the file if
 * nothing was added.
 */
package com.hcl.irx.stage.java;

import com.hcl.clazz.info.ClassInfo;
import com.hcl.irx.stage.Messages;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class Jar 
{
	private JarOutputStream m_jar;
	private int m_entries;
	private File m_file;
	private IProgress m_progress;
	private Set<String> m_classes_added = new HashSet<String>();
	
	public Jar(File out, IProgress progress)  throws FileNotFoundException, IOException
	{
		if ( out.getParentFile() != null )
			out.getParentFile().mkdirs();

		// Forces the .jar suffix, so getFile may differ from the File passed in: out/lib becomes
		// out/lib.jar.
		if ( !out.getPath().endsWith(".jar") )
			out = new File(out.getPath() + ".jar");

		m_file = out;
		m_jar = new JarOutputStream(new FileOutputStream(m_file), new Manifest());
		m_progress = progress;
		
		if ( m_progress == null )
			m_progress = new NullProgress();
	}
	
	
	public File getFile()
	{
		return m_file;
	}
	
	public boolean closeJar()
	{
		IOUtil.close(m_jar);
		// An empty jar is removed and false is returned, so callers can tell that no file exists.
		if ( m_entries == 0 )
		{
			m_file.delete();
			return false;
		}
		return true;
	}
	
	public void addClassToJar(ClassInfo ca) throws IOException
	{
		// A duplicate is reported as an info status and dropped, because a jar can hold only one
		// entry per path.
		if ( m_classes_added.contains(ca.getClassName()) )
		{
			m_progress.setStatus(new Message(Message.INFO,Messages.getMessage("stage.duplicate.jar.entry", ca.getClassName())));
			return;
		}
		
		JarEntry jar_add;
		ByteArrayInputStream in = null;
		try
		{
			m_classes_added.add(ca.getClassName());
			// Turns the dotted class name into an entry path, so com.a.B becomes com/a/B.class.
			jar_add = new JarEntry(ca.getClassName().replaceAll("\\.","/") + ".class");
			m_jar.putNextEntry(jar_add);
			in = new ByteArrayInputStream(ca.getData());
			byte[] buffer = new byte[32768];
			for(int read; (read = in.read(buffer,0,buffer.length)) > 0; )
			{
				m_jar.write(buffer,0,read);
			}
			in.close();
			m_jar.closeEntry();
			m_entries++;
		}
		finally
		{
			m_jar.flush();
		}
	}
	
}

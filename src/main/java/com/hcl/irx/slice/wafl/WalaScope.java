/*
 * Writes the plain-text scope file, one comma-separated line per entry in the form
 * type,Java,kind,path. Bootstrap classpath and extension jar entries from the build info become
 * Primordial lines, the stager's dependency jars become Extension lines, and the stager's user
 * code files become Application lines, in that order. The output path is fixed in the constructor,
 * and each call to writeScope overwrites the file.
 */
package com.hcl.irx.slice.wafl;

import com.hcl.irx.stage.Stager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.IOUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * Handles the creation of the "Wala Scope" file.
 * Each line names a scope type (Primordial, Extension, Application), the language, the entry kind and the path.
 */
public  class WalaScope {
	private File m_scope_file;
	IScanTargetMinProxy m_proxy;
	Stager m_stager;

	/** 
	 * Establishes where the scope file will be written: inside the stager's WAFL generation path.
	 */
	public WalaScope(Stager stager, IScanTargetMinProxy proxy) {
		
		m_stager = stager;
		m_proxy = proxy;		
				m_scope_file = new File(stager.getWaflGenPath(), getFileName());
	}

	public File getOutputFile() {
		return m_scope_file;
	}
	
	protected String getFileName() {
		return "wafl.scope";
	}
	
	public void writeScope() throws ParserConfigurationException, TransformerFactoryConfigurationError, IOException, TransformerException {
		BufferedWriter writer = null;
		try {
			if (!m_scope_file.exists())
			     m_scope_file.createNewFile();
			
			// FileWriter truncates any existing content and encodes with the platform default
			// charset.
			final FileWriter fw = new FileWriter(m_scope_file);
			writer = new BufferedWriter(fw);

			final String SCOPE_TYPE_PRIMORDIAL = "Primordial";
			//bootstrap classpath entries of the build info
			String[] bootstrapPrimordials = m_proxy.getBuildInfo().getProperty("bootstrap_classpath").split(File.pathSeparator);
			// The bootstrap_classpath property must be set, because a null value would throw
			// NullPointerException on split, and the IOException handler below does not catch
			// that.
			for(int i=0;i<bootstrapPrimordials.length;i++){
				final String _path = bootstrapPrimordials[i];
				final File _file = new File(_path);
				// Entries that are neither a file nor a directory are skipped. For example, the
				// file "/jdk/jmods/java.base.jmod" gives
				// "Primordial,Java,jmodFile,/jdk/jmods/java.base.jmod".
				if(_file.isFile()) {
					if(_path.endsWith(".jmod"))
						writer.write(SCOPE_TYPE_PRIMORDIAL + ",Java,jmodFile," + _path + System.getProperty("line.separator"));
					else
						writer.write(SCOPE_TYPE_PRIMORDIAL + ",Java,jarFile," + _path + System.getProperty("line.separator"));
				}else if(_file.isDirectory())
					writer.write(SCOPE_TYPE_PRIMORDIAL + ",Java,binaryDir," + _path + System.getProperty("line.separator"));
			}
			final String extensionJars = m_proxy.getBuildInfo().getProperty("extension_jars");
			// A missing extension_jars property gives an empty array, so no lines are written for
			// it.
			String[] extensionPrimordials = extensionJars == null ? new String[0] : extensionJars.split(File.pathSeparator);
			for(int i=0;i<extensionPrimordials.length;i++){
				final String _path = extensionPrimordials[i];
				final File _file = new File(_path);
				// An existing entry that is not a directory is written as jarFile, with no .jmod
				// check.
				if(_file.exists()) {
					if(_file.isDirectory())
						writer.write(SCOPE_TYPE_PRIMORDIAL + ",Java,binaryDir," + _path + System.getProperty("line.separator"));
					else
						writer.write(SCOPE_TYPE_PRIMORDIAL + ",Java,jarFile," + _path + System.getProperty("line.separator"));					
				}
			}
			
			// Extension
			final String SCOPE_TYPE_EXTENSION = "Extension";
			for (final File jar : m_stager.getDependencies()) {
				// A dependency whose absolute path ends with "user.code.staged.jar" gets no
				// Extension line.
				if(jar.getAbsolutePath().endsWith("user.code.staged.jar")) {
					//Do nothing
				}else {
					// The File is written through its toString, i.e. the path as it was built, not
					// a canonical one.
					writer.write(SCOPE_TYPE_EXTENSION + ",Java,jarFile," + jar + System.getProperty("line.separator"));
				}
			}
			
			// Application
			final String SCOPE_TYPE_APPLICATION = "Application";
				for (final File ci : m_stager.getUserCodeFiles()) {
					writer.write(SCOPE_TYPE_APPLICATION + ",Java,classFile," + ci.getCanonicalPath() + System.getProperty("line.separator"));
				}
		}catch (IOException e) {
			// IOExceptions, including a failing getCanonicalPath, are logged and not rethrown, so
			// the caller sees no failure and may be left with a partial file.
			CommonCore.getLogManager().log(e);
		} finally {
			// Closing flushes the BufferedWriter; without it, buffered lines would never reach the
			// file.
			IOUtil.close(writer);
		}
	}
}

/*
 * Gathers classpath entries for one scan target in a list and hands them to ClasspathUtil in a
 * single append when commit is called. Entries come either as ready strings or from the Class-Path
 * attribute of an unpacked archive's manifest, made absolute against the archive's folder. The
 * list is the only state, and commit empties it so the builder can collect again.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.model.IScanTargetMinProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Collects classpath entries for a scan target and adds them to its classpath at once, on
 * commit.
 */
public class ClasspathBuilder {

	private IScanTargetMinProxy m_proxy;
	/**
	 * An item may already hold several entries joined with the path separator; commit joins the
	 * items again, so both forms end up in one flat classpath.
	 */
	private List<String> m_entries = new ArrayList<String>();

	/**
	 * @param proxy the target whose classpath is built
	 */
	public ClasspathBuilder(IScanTargetMinProxy proxy) {
		m_proxy = proxy;
	}

	/**
	 * Adds entries.
	 * @param path one or more entries, joined with the path separator; null or empty adds none
	 */
	public void appendToClasspath(String path) {
		if (path != null && !path.isEmpty())
			m_entries.add(path);
	}

	/**
	 * Adds the Class-Path entries of the manifest of an unpacked archive. They are relative to
	 * the folder that held the archive.
	 * @param root the unpacked archive
	 * @param archiveFolder the folder that held the archive
	 */
	public void appendToClasspath(File root, String archiveFolder) {
		File manifestFile = new File(root, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
		if (!manifestFile.isFile())
			return;
		try (InputStream in = new FileInputStream(manifestFile)) {
			String classPath = new Manifest(in).getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
			if (classPath == null)
				return;
			// Class-Path separates its entries with spaces. Trimming first keeps a leading space
			// from giving an empty first item, so " a.jar  b.jar" gives "a.jar" and "b.jar".
			for (String entry : classPath.trim().split("\\s+")) { //$NON-NLS-1$
				if (!entry.isEmpty())
					m_entries.add(ClasspathUtil.joinRelativePaths(archiveFolder, new String[] {entry}));
			}
		} catch (IOException e) {
			// The manifest is parsed in full before any entry is added, so a manifest that cannot
			// be read is logged and adds nothing.
			m_proxy.getLogManager().log(e);
		}
	}

	/**
	 * Adds the collected entries to the target's classpath, leaving out those it has.
	 */
	public void commit() {
		// With skipPresent true, entries already on the target's classpath are dropped. An empty
		// list joins to "", and ClasspathUtil then changes nothing.
		ClasspathUtil.appendToClasspath(ClasspathUtil.joinPaths(m_entries.toArray(new String[m_entries.size()])), m_proxy, true);
		m_entries.clear();
	}
}

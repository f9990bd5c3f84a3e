/*
 * Filters crawled files for one collector. process keeps a file when its extension, compared in
 * lower case, is in the named extension group and the user's patterns do not exclude it, and adds
 * it to a set that getScanFiles hands out directly. Subclasses name the group and may override
 * acceptFile, getFileExtensions or validateScanFiles. The static isUserExcluded also lets
 * CustomFileCollectorStrategy apply the same include and exclude rule.
 */
package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.discovery.Messages;
import com.ibm.appscan.file.extension.ExtensionHelper;
import com.ibm.appscan.file.extension.FileExtensionException;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A collector that keeps the files whose extension is in its extension group and that the user's
 * include and exclude patterns let through.
 */
public abstract class BaseCollector implements ICollector {

	private Set<StringPattern> m_includes;
	private Set<StringPattern> m_excludes;
	/**
	 * Insertion-ordered, so files come back in crawl order; a file equal to one already kept is
	 * not added twice.
	 */
	private Set<IScanFile> m_files = new LinkedHashSet<IScanFile>();
	private Set<String> m_extensions;

	/**
	 * @param includes the user's include patterns; when not empty, a file must match one.
	 * @param excludes the user's exclude patterns; a file matching one is excluded.
	 */
	protected BaseCollector(Set<StringPattern> includes, Set<StringPattern> excludes) {
		// Null pattern sets become empty ones, so null includes let every file pass the include
		// test.
		m_includes = includes == null ? Collections.<StringPattern>emptySet() : includes;
		m_excludes = excludes == null ? Collections.<StringPattern>emptySet() : excludes;
	}

	/**
	 * @return the name of the extension group (in file_extensions.xml) of this collector's files.
	 */
	protected abstract String getFileExtensionSetName();

	/**
	 * @return the extensions (lower case, without dots) of this collector's files; by default those
	 *         of the extension group, read once.
	 */
	protected Set<String> getFileExtensions() {
		// Read on first use only. After a failed read the set stays as it was filled so far,
		// possibly empty, and is not read again, so the collector then accepts fewer files or
		// none.
		if (m_extensions == null) {
			m_extensions = new LinkedHashSet<String>();
			try {
				for (String ext : ExtensionHelper.getFileExtensions(getFileExtensionSetName()))
					m_extensions.add(ext.toLowerCase());
			} catch (FileExtensionException e) {
				CommonCore.getLogManager().log(new Message(Messages.getMessage("err.read.file.extensions", getFileExtensionSetName()), e)); //$NON-NLS-1$
			}
		}
		return m_extensions;
	}

	/**
	 * @param file a crawled file.
	 * @return whether the file's extension is one of this collector's.
	 */
	protected boolean acceptFile(File file) {
		// Both sides are compared in lower case, so the case of the extension in a file name does
		// not matter; a directory is never accepted.
		return file.isFile() && getFileExtensions().contains(FileUtil.getFileExtension(file).toLowerCase());
	}

	/**
	 * @param file a crawled file.
	 * @return whether the user's patterns leave the file out: includes given and none matching, or an
	 *         exclude matching.
	 */
	protected boolean isFileUserExcluded(File file) {
		return isUserExcluded(file, m_includes, m_excludes);
	}

	/**
	 * @return whether the patterns leave the file out: includes given and none matching its absolute
	 *         path, or an exclude matching it.
	 */
	static boolean isUserExcluded(File file, Set<StringPattern> includes, Set<StringPattern> excludes) {
		String path = file.getAbsolutePath();
		// An exclude wins over an include: a path matching both is left out. With no includes only
		// the excludes decide, and with neither pattern set every file passes.
		if (!includes.isEmpty() && !matches(path, includes))
			return true;
		return matches(path, excludes);
	}

	private static boolean matches(String path, Set<StringPattern> patterns) {
		for (StringPattern pattern : patterns)
			if (pattern.matches(path))
				return true;
		return false;
	}

	/**
	 * @return the live set of the files kept so far.
	 */
	protected Set<IScanFile> getCollectedFiles() {
		return m_files;
	}

	/**
	 * Keeps the file if it is accepted and not excluded by the user.
	 */
	@Override
	public void process(File file, String relativePath, IProgress progress) {
		if (acceptFile(file) && !isFileUserExcluded(file))
			m_files.add(ScanModelFactory.newScanFile(file));
	}

	@Override
	public Set<IScanFile> getScanFiles() {
		return getCollectedFiles();
	}

	/**
	 * Adds the validation issues of this collector's files to the target; none by default.
	 * 
	 * @param proxy the proxy of the target being validated.
	 * @param progress the progress to report on.
	 * @param files the files of this collector.
	 */
	public void validateScanFiles(IScanTargetMinProxy proxy, IProgress progress, Set<IScanFile> files) {
	}
}

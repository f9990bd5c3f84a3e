/*
 * Filters a crawl so that only accepted files reach the collectors of the CrawlingStrategy base.
 * handle reports a rejected file as already handled, and passes only accepted files and
 * directories on to super.handle. A subclass decides acceptance through its extension group, whose
 * extensions are loaded on first use and kept in lowercase. Once setStagingDirectory has been
 * called, getCrawlRoot returns that directory instead of the base root.
 */
package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.discovery.Messages;
import com.ibm.appscan.file.extension.ExtensionHelper;
import com.ibm.appscan.file.extension.FileExtensionException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A crawling strategy that only lets the files it accepts reach its collectors: by default the files
 * whose extension is in its extension group. It can crawl a staging directory instead of its root.
 */
public abstract class FileCollectorStrategy extends CrawlingStrategy {

	/**
	 * Null until setStagingDirectory is called, and while it is null both getStagingDirectory and
	 * getCrawlRoot fall back to the root.
	 */
	private File m_stagingDirectory;
	/**
	 * Lowercased extensions of the group, filled by the first acceptFile call on a file. If
	 * reading the group fails it stays empty, not null, so every file is rejected and the read is
	 * not tried again.
	 */
	private Set<String> m_extensions;

	/**
	 * Creates a strategy that still needs init.
	 */
	public FileCollectorStrategy() {
	}

	/**
	 * @return the name of the extension group (in file_extensions.xml) of the accepted files; null to
	 *         accept every file.
	 */
	protected String getExtensionGroup() {
		return null;
	}

	/**
	 * @param file a crawled file or directory.
	 * @return whether it is accepted: directories always; files when their extension is in the
	 *         extension group, or always without a group.
	 */
	protected boolean acceptFile(File file) {
		if (file.isDirectory() || getExtensionGroup() == null)
			return true;
		if (m_extensions == null) {
			m_extensions = new HashSet<String>();
			try {
				for (String ext : ExtensionHelper.getFileExtensions(getExtensionGroup()))
					m_extensions.add(ext.toLowerCase());
			} catch (FileExtensionException e) {
				CommonCore.getLogManager().log(new Message(Messages.getMessage("err.read.file.extensions", getExtensionGroup()), e)); //$NON-NLS-1$
			}
		}
		// Both sides are lowercased, so a file "Main.PY" matches a group entry "py".
		return m_extensions.contains(FileUtil.getFileExtension(file).toLowerCase());
	}

	/**
	 * @param directory the directory holding the staged files, crawled instead of the root.
	 */
	protected void setStagingDirectory(File directory) {
		m_stagingDirectory = directory;
	}

	/**
	 * @return the directory holding the staged files, or the root when nothing was staged.
	 */
	public File getStagingDirectory() {
		return m_stagingDirectory != null ? m_stagingDirectory : getRoot();
	}

	/**
	 * Files that are not accepted are dealt with here: they reach no collector.
	 */
	@Override
	protected boolean handle(File file, String relativePath, IScanTargetMinProxy proxy) {
		// This short-circuits: a rejected file makes the method return true before super.handle
		// runs, so no collector ever sees it.
		return !acceptFile(file) || super.handle(file, relativePath, proxy);
	}

	/**
	 * The staging directory once set, else the root.
	 */
	@Override
	protected File getCrawlRoot(IScanTargetMinProxy proxy) {
		return m_stagingDirectory != null ? m_stagingDirectory : super.getCrawlRoot(proxy);
	}
}

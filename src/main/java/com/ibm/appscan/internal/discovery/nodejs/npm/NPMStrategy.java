package com.ibm.appscan.internal.discovery.nodejs.npm;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.discovery.Messages;
import com.ibm.appscan.discovery.dir.FileCollectorStrategy;
import com.ibm.appscan.discovery.js.utils.ExtensionHelper;
import com.ibm.appscan.discovery.nodejs.INodeJSConstants;
import com.ibm.appscan.file.extension.FileExtensionException;

import java.io.File;

/**
 * NPM strategy
 *
 */
public class NPMStrategy extends FileCollectorStrategy implements INodeJSConstants {

	private static final String JAVASCRIPT_EXTGROUP = "javascript";
	private String[] m_extensions = null;
	
	public NPMStrategy() {
		super();
	}

	public NPMStrategy(File directory) {
		super();
		init(directory, null);
	}
	
	public String getType() {
		return NODEJS_NPM;
	}

	public String getLanguageType() {
		return NODEJS;
	}

	public String getStrategyClass() {
		return getClass().getName();
	}
	
	@Override
	public boolean stageScanTarget(IScanTargetMinProxy proxy, IProgress progress) {
		try {
			// Loaded at staging so acceptFile can match the extension group; until then the list
			// stays null and only .js and .json files match.
			m_extensions = ExtensionHelper.getHTMLFileExtensions(JAVASCRIPT_EXTGROUP);
		} catch (FileExtensionException e) {
			proxy.getErrorManager().reportError(Messages.getMessage("err.staging"), e); //$NON-NLS-1$
			// Staging stops here without calling the superclass when the extension group cannot be
			// read.
			return false;
		}
		return super.stageScanTarget(proxy, progress);
	}
	
	/**
	 * Returns true if the directory is not node_modules, tmp, temp or test
	 * @param directory the directory
	 * @return <code>true</code> or <code>false</code>
	 */
	protected boolean shouldVisit(File directory) {
		// Names are compared case-insensitively, so folders such as NODE_MODULES or Test are
		// skipped too.
		return !(directory.getName().equalsIgnoreCase(NODE_MODULES) ||
			directory.getName().equalsIgnoreCase("tmp") ||
			directory.getName().equalsIgnoreCase("temp") ||
			directory.getName().equalsIgnoreCase("test"));
	}

	/**
	 * Returns true if file ends with .js or .json, or with one of the
	 * extensions of the javascript extension group
	 * @param file the file
	 * @return <code>true</code> or <code>false</code>
	 */
	protected boolean acceptFile(File file) {
		boolean clientJSFile = false;
		if (m_extensions != null) {
			// Lowercased so group extensions match in any case, while the .js and .json checks
			// below are case-sensitive.
			String name = file.getName().toLowerCase();
			for (String extension : m_extensions) {
				if (name.endsWith("." + extension)) {
					clientJSFile = true;
				}
			}
		}
		return clientJSFile || file.getName().endsWith(".js") || file.getName().endsWith(".json"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns categories
	 * @param buildInfo the build information (ignored)
	 * @return the categories
	 */
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[] { CATEGORY_NODEJS, "category.clientjs" }; //$NON-NLS-1$
	}

}

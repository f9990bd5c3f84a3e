/*
 * Decides whether a path is an IntelliJ project and, if so, builds a ProjectStrategy for it. A
 * directory that contains a .idea subdirectory is used as the project root, and a file ending in
 * .ipr uses its parent directory. The strategy is returned only if intellij.properties exists in
 * the configuration directory; otherwise a warning is logged and null is returned.
 */
package com.ibm.appscan.internal.discovery.intellij;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.intellij.Messages;

import java.io.File;

/**
 * Strategy factory for IntelliJ Project files.
 * 
 *
 */
public class ProjectStrategyFactory implements IStrategyFactory {
	static final String DOT_IDEA_PATH = ".idea"; //$NON-NLS-1$
	static final String DOT_IPR = ".ipr"; //$NON-NLS-1$
	static final String INTELLIJ_PROPS = "intellij.properties"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#createStrategy(java.io.File, com.ibm.appscan.discovery.IStrategyFactoryRegistry)
	 */
	@Override
	public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry) {
		ProjectStrategy strategy = null;
		// For example, /work/shop with /work/shop/.idea gives project /work/shop, and
		// /work/shop/shop.ipr also gives /work/shop.
		if (new File(fileOrDirectory, DOT_IDEA_PATH).isDirectory())
			strategy = new ProjectStrategy(fileOrDirectory);
		else if (fileOrDirectory.isFile() && fileOrDirectory.getName().endsWith(DOT_IPR))
			strategy = new ProjectStrategy(fileOrDirectory.getParentFile());
		if (strategy != null) {
			// Only the file's presence is checked here; IntelliJRunner reads its ide entry later,
			// when the scan runs.
			if (new File(CommonCore.getDirectoryLocator().getConfig(), INTELLIJ_PROPS)
					.exists())
				return strategy;
			else
				CommonCore.getLogManager().log(
						new Message(Message.WARNING, Messages.getMessage("intellij.not.found", //$NON-NLS-1$
								fileOrDirectory.getAbsolutePath())));
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#isBuildOutput()
	 */
	@Override
	public boolean isBuildOutput() {
		// Projects are treated as sources to read, not as build output.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#loadUniqueTarget(com.ibm.appscan.common.model.IScan)
	 */
	@Override
	public void loadUniqueTarget(IScan scan) {
	}
}

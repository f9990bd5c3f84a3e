package com.ibm.appscan.internal.discovery.intellij;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;

import java.io.File;

/**
 * This class is currently something of a placeholder.  
 * It doesn't yet do anything sensible.
 *
 */
public class ModuleStrategyFactory implements IStrategyFactory {

	private static final String DOT_IDEA = ".idea"; //$NON-NLS-1$
	private static final String DOT_IPR = ".ipr"; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#isBuildOutput()
	 */
	@Override
	public boolean isBuildOutput() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#createStrategy(java.io.File, com.ibm.appscan.discovery.IStrategyFactoryRegistry)
	 */
	@Override
	public Strategy createStrategy(File fileOrDirectory,
			IStrategyFactoryRegistry registry) {
		// Always returns null, so this factory never yields a strategy. Module targets come only
		// from ProjectStrategy.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#loadUniqueTarget(com.ibm.appscan.common.model.IScan)
	 */
	@Override
	public void loadUniqueTarget(IScan scan) {

	}

}

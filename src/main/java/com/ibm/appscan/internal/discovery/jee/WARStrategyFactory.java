/*
 * Picks WAR handling for a name ending in .war, ignoring case, or for any root containing a
 * WEB-INF directory. It returns a WARStrategy, or a JavaStagerStrategy when the stager is on and
 * the registry allows an alternative, otherwise null.
 */
package com.ibm.appscan.internal.discovery.jee;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.internal.discovery.java.stage.JavaStagerStrategy;

import java.io.File;

public class WARStrategyFactory implements IStrategyFactory {

	@Override
	public Strategy createStrategy(File root,
			IStrategyFactoryRegistry registrar) {
		String name = root.getName().toLowerCase();
		if(name.endsWith(".war") || (new File(root, "WEB-INF").isDirectory())) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if(!SystemUtil.useStagerForJavaFiles())
				return new WARStrategy(root, registrar);
			else if(registrar.useAlternativeStrategy())
				return new JavaStagerStrategy(root, null);
		}
			
		return null;
	}

	/**
	 * Marks what this factory finds as build output.
	 */
	public boolean isBuildOutput() {
		return true;
	}

	@Override
	public void loadUniqueTarget(IScan scan) {
	}

}

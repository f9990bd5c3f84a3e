/*
 * Offers a strategy only for names ending in .ear, ignoring case. It returns an EARStrategy
 * normally, or a JavaStagerStrategy when the Java stager is enabled and the registry allows an
 * alternative; any other case returns null.
 */
package com.ibm.appscan.internal.discovery.jee;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.internal.discovery.java.stage.JavaStagerStrategy;

import java.io.File;

public class EARStrategyFactory implements IStrategyFactory {

	@Override
	public Strategy createStrategy(File root,
			IStrategyFactoryRegistry registrar) {
		String name = root.getName().toLowerCase();
		if(name.endsWith(".ear")) //$NON-NLS-1$
		{
			if(!SystemUtil.useStagerForJavaFiles())
				return new EARStrategy(root, registrar);
			else if(registrar.useAlternativeStrategy())
				return new JavaStagerStrategy(root, null);
		}
			
		return null;
	}

	/**
	 * Marks what this factory finds as build output.
	 */
	@Override
	public boolean isBuildOutput() {
		return true;
	}

	@Override
	public void loadUniqueTarget(IScan scan) {
	}

}

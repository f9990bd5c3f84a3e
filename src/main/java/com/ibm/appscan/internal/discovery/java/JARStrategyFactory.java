/*
 * Picks a strategy for files whose name ends in ".jar", in any case. When the stager is not used
 * for Java files it returns a JARStrategy. When the stager is used and the registry asks for the
 * alternative flow it returns a JavaStagerStrategy. Every other case, including any non-jar input,
 * returns null.
 */
package com.ibm.appscan.internal.discovery.java;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.internal.discovery.java.stage.JavaStagerStrategy;

import java.io.File;

public class JARStrategyFactory implements IStrategyFactory{

	public JARStrategyFactory(){}
	
	@Override
	public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry) {
		
		if(fileOrDirectory.getName().toLowerCase().endsWith(".jar")){ //$NON-NLS-1$
			if (!SystemUtil.useStagerForJavaFiles()) {
				return new JARStrategy(fileOrDirectory, registry);
			}
			else if(registry.useAlternativeStrategy()) { // use new staging flow
				return new JavaStagerStrategy(fileOrDirectory, null);
			}
		}
		
		return null;
	}

	@Override
	public boolean isBuildOutput() {
		return true;
	}
	
	public void loadUniqueTarget(final IScan scan) {
		// Nothing
	}	
}

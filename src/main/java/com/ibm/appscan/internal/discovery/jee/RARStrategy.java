/*
 * Variant of the JAR strategy that reports the bytecode type and its own class name, binding root
 * and registry through init.
 */
package com.ibm.appscan.internal.discovery.jee;

import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.internal.discovery.java.JARStrategy;

import java.io.File;

public class RARStrategy extends JARStrategy {

	public RARStrategy() {
	}

	RARStrategy(File root, IStrategyFactoryRegistry registrar)
	{
		init(root, registrar);
	}

	@Override
	public String getType() {
		return "bytecode"; //$NON-NLS-1$
	}
	
	@Override
	public String getStrategyClass() {
		return getClass().getName();
	}
}

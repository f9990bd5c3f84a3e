/*
 * Matches names ending in .rar, ignoring case, that are either a directory holding META-INF/ra.xml
 * or a zip archive. It returns a RARStrategy, or a JavaStagerStrategy when the stager is on and
 * the registry allows an alternative, otherwise null.
 */
package com.ibm.appscan.internal.discovery.jee;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.internal.discovery.java.stage.JavaStagerStrategy;

import java.io.File;

public class RARStrategyFactory implements IStrategyFactory {

	@Override
	public Strategy createStrategy(File root,
			IStrategyFactoryRegistry registrar) {
		String name = root.getName().toLowerCase();
		if(name.endsWith(".rar")) //$NON-NLS-1$
		{
			// A .rar directory without ra.xml, or a .rar file that is not a zip, gets no strategy.
			if(new File(root, "META-INF/ra.xml").isFile() || ArchiveUtil.isZip(root)) //$NON-NLS-1$
			{
				if(!SystemUtil.useStagerForJavaFiles())
					return new RARStrategy(root, registrar);
				else if(registrar.useAlternativeStrategy())
					return new JavaStagerStrategy(root, null);
			}
		}
			
		return null;
	}

	@Override
	public boolean isBuildOutput() {
		return true;
	}

	@Override
	public void loadUniqueTarget(IScan scan) {
	}

}

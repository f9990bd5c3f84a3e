package com.ibm.appscan.internal.discovery.java.source;

import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.discovery.dir.CustomFileCollectorStrategy;
import com.ibm.appscan.discovery.java.IJavaSourceConstants;

import java.io.File;
import java.util.Set;

/**
 * This class builds and stages the Java Source and Config scan target.
 */
public class JavaSourceStrategy extends CustomFileCollectorStrategy implements IJavaSourceConstants {

	public JavaSourceStrategy(){
		// No-argument constructor; init is not called here
	}
	
	/**
	 * Unlike the no-argument constructor, this one is ready for use right away.
	 */
	public JavaSourceStrategy(File root, Set<IScanFile> scanFiles){
		init(root, null, scanFiles);
	}
	
	@Override
	public String getType() {
		return "Java";
	}

	@Override
	public String getLanguageType() {
		return "Java";
	}

	@Override
	protected String[] getCategories(IBuildInfo buildInfo) {
		// This must match the category in JavaSourceCollectorFactory.
		return new String[] { "category.java.source" };
	}

	@Override
	protected String getExtensionGroup() {
		// This must equal the collector's extension set name, so staging uses the same extensions
		// that collection matched.
		return "java-sco";
	}

}

/*
 * Collects the files under a crawl root that go into the Java source and config target: whatever
 * the base class's own test accepts, plus any web.xml or struts-config.xml. The collected scan
 * files and the crawl root are then handed to a JavaSourceStrategy, which builds the target.
 */
package com.ibm.appscan.internal.discovery.java.source;

import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.discovery.dir.BaseCustomCollector;
import com.ibm.appscan.discovery.java.IJavaSourceConstants;

import java.io.File;
import java.util.Set;

/**
 * This class collects the file we want to add to the Java Source and Config
 * scan file set.
 */
public class JavaSourceCollector extends BaseCustomCollector implements IJavaSourceConstants {

	public JavaSourceCollector(File crawlRoot,
			Set<StringPattern> includes, Set<StringPattern> excludes) {
		super(crawlRoot, includes, excludes);
	}
	
	public String getType() {
		return "JavaSourceCollector";
	}

	protected String getFileExtensionSetName() {
		return "java-sco";
	}

	protected ScanTargetStrategy getScanTargetStrategy(
			ScanTargetStrategy parentStrategy) {
		// The parent strategy is ignored; each call builds a new strategy from the crawl root and
		// the files collected so far.
		return new JavaSourceStrategy(getCrawlRoot(), getScanFiles());
	}
	
	/**
	 * The names are compared ignoring case, so "WEB.XML" is also accepted; any other file goes to
	 * the base test.
	 */
	protected boolean acceptFile(File file) {
		return file.getName().equalsIgnoreCase("web.xml")
				|| file.getName().equalsIgnoreCase("struts-config.xml")
				|| super.acceptFile(file);
	}
}

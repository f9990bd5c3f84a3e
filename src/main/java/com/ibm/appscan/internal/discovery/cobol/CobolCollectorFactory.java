/*
 * Supplies COBOL collection to the directory discovery framework: it reports the COBOL category
 * constant, returns true from includeInDefault, and gives each crawl a CobolCollector bound to
 * that crawl's root.
 */
package com.ibm.appscan.internal.discovery.cobol;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.cobol.ICobolConstants;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;

import java.io.File;

/**
 * Factory for the {@link CobolCollector}
 * 
 */
public class CobolCollectorFactory implements ICollectorFactory, ICobolConstants {

	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICollectorFactory#getCategory()
	 */
	public String getCategory() {
		
		return CATEGORY_COBOL;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICollectorFactory#getCategoryLabel()
	 */
	public String getCategoryLabel() {
		
		// The label reuses the category key rather than a separate display string.
		return CATEGORY_COBOL;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICollectorFactory#includeInDefault()
	 */
	public boolean includeInDefault() {
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICollectorFactory#createCollector(java.io.File, com.ibm.appscan.common.model.IScanTargetProxy)
	 */
	public ICollector createCollector(File crawlRoot,IScanTargetProxy proxy) {
		
		// Each call builds a new collector, so the file sets from separate crawls stay apart.
		return new CobolCollector(crawlRoot);
	}


}

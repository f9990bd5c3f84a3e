/*
 * Supplies the PHP collector category, using the same string for both its id and its label, and
 * builds a new, empty PHPCollector on each call, ignoring the crawl root and proxy it is given.
 */
package com.ibm.appscan.internal.discovery.php;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.php.IPHPConstants;

import java.io.File;

public class PHPCollectorFactory implements ICollectorFactory, IPHPConstants {
	
	public String getCategory() {
		return CATEGORY_PHP;
	}

	public String getCategoryLabel() {
		return CATEGORY_PHP;
	}

	public boolean includeInDefault() {
		return false;
	}

	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) {
		return new PHPCollector();
	}

}

/*
 * Registers the JSP collector under the JSP category, whose label is looked up using the category
 * key itself. The category is left out of default collection.
 */
package com.ibm.appscan.internal.discovery.jsp;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.jsp.IJSPCollectorConstants;
import com.ibm.appscan.discovery.jsp.Messages;

import java.io.File;

public class JSPCollectorFactory implements ICollectorFactory, IJSPCollectorConstants {

	@Override
	public String getCategory() {
	  return CATEGORY_JSP;
	}

  @Override
  public String getCategoryLabel() {
    return Messages.getMessage(CATEGORY_JSP);
  }

	@Override
	public boolean includeInDefault() {
	  return false;
	}

	@Override
	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) {
		// The crawl root is ignored, and the collector takes its include and exclude patterns from
		// the proxy.
		return new JSPCollector(proxy, proxy.getIncludes(), proxy.getExcludes());
	}
}

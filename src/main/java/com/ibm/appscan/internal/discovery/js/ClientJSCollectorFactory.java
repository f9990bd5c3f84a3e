/*
 * Provides client-side JavaScript collectors under their own category, used only by strategies
 * that ask for it.
 */
package com.ibm.appscan.internal.discovery.js;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;

import java.io.File;

/**
 * The collector factory of the category "category.clientjs" (client-side JavaScript), which the
 * WAR, PHP and npm strategies ask for.
 */
public class ClientJSCollectorFactory implements ICollectorFactory {

	/**
	 * The category of client-side JavaScript.
	 */
	public static final String CATEGORY_CLIENTJS = "category.clientjs"; //$NON-NLS-1$

	@Override
	public String getCategory() {
		return CATEGORY_CLIENTJS;
	}

	@Override
	public String getCategoryLabel() {
		// The label is the raw category string, not a localized message.
		return CATEGORY_CLIENTJS;
	}

	/**
	 * Only the strategies that ask for this category collect with it.
	 */
	@Override
	public boolean includeInDefault() {
		return false;
	}

	@Override
	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) {
		// Creates a new collector on every call. The crawl root and the proxy are not used.
		return new JavaScriptCollector();
	}
}

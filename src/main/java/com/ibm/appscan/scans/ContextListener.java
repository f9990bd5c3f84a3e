/*
 * Servlet context listener that applies the system properties through SystemUtil when the web
 * application starts; shutdown does nothing.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.common.utils.SystemUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class ContextListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		SystemUtil.setSystemProperties();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {}

}

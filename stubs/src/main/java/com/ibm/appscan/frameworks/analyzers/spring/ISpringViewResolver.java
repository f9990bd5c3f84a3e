// Stand-in for com.ibm.appscan.frameworks.analyzers.spring.ISpringViewResolver of the
// framework-modelling engine (not to be had): maps a Spring view name to view paths.
package com.ibm.appscan.frameworks.analyzers.spring;

import java.util.Collection;

/**
 * A Spring view resolver.
 */
public interface ISpringViewResolver {

	/**
	 * @param viewName a view name returned by a controller
	 * @return the paths of the views it may mean
	 */
	Collection<String> resolveView(String viewName);
}

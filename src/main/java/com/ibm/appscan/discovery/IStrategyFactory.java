package com.ibm.appscan.discovery;

import com.ibm.appscan.common.model.IScan;

import java.io.File;

/**
 * Recognizes one kind of scan target (a WAR, a Tomcat server, an npm package, ...) and creates the
 * strategy for it. Factories are found with java.util.ServiceLoader and need a public no-argument
 * constructor.
 */
public interface IStrategyFactory {

	/**
	 * Creates the strategy for a file or directory of this factory's kind.
	 * 
	 * @param fileOrDirectory the file or directory to recognize.
	 * @param registry the registry, for strategies that look up nested targets.
	 * @return the strategy, or null if the file or directory is not of this kind.
	 */
	Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry);

	/**
	 * @return whether this factory's targets are build outputs (archives, class folders), which are
	 *         the only targets looked for when only outputs are wanted.
	 */
	boolean isBuildOutput();

	/**
	 * Adds the target that exists once per scan, if this factory has one. Called once per scan.
	 * 
	 * @param scan the scan being discovered.
	 */
	void loadUniqueTarget(IScan scan);
}

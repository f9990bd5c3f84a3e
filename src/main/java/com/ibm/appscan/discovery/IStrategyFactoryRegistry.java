package com.ibm.appscan.discovery;

import com.ibm.appscan.common.model.ScanTargetStrategy;

import java.io.File;

/**
 * Gives the strategy of a file or directory by asking the registered factories in turn.
 */
public interface IStrategyFactoryRegistry {

	/**
	 * @param fileOrDirectory the file or directory to recognize.
	 * @return the strategy of the first factory that recognizes it, a directory strategy for a
	 *         directory that none recognizes, or null.
	 */
	ScanTargetStrategy getStrategy(File fileOrDirectory);

	/**
	 * @return whether factories may give the alternative (staging) strategy of an archive when the
	 *         Java stager is in use.
	 */
	boolean useAlternativeStrategy();
}

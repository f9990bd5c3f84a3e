package com.ibm.appscan.ml.combiner;

/**
 * A listener for changes in the combining process
 *
 */
public interface CombinerListener 
{
	/**
	 * Handle a new combining stage
	 * @param stage : new stage
	 */
	public abstract void handleStage(String stage);
	
	/**
	 * Handle a processed finding
	 */
	public abstract void handleFindingProcessed();
}

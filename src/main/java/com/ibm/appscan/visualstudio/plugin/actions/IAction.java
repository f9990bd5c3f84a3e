package com.ibm.appscan.visualstudio.plugin.actions;

/**
 * Abstract action for post-processing of Visual Studio build processes
 *
 */
public interface IAction {
	/**
	 * Executes the IAction
	 * @return True if the action was performed successfully, false if an error occurred
	 */
	public boolean execute();
}

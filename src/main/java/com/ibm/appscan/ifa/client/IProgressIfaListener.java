package com.ibm.appscan.ifa.client;

/**
 * Interface to update the IFA UI progress indicator.  Register an
 * instance of this listener to receive the progress updates.
 */
public interface IProgressIfaListener {
	
	/**
	 * Sends the overall operation completion percentage.
	 * @param percent value from 0 to 100.
	 */
	public void handleProgress(int percent); //percentage completed
	
	/**
	 * Sends a message that describes the current operation in progress. 
	 * You can use it if you want to use your own custom progress bar. 
	 * For example, you might wish to display the message "Validating target
	 * URL <my_target_url>..." when the IFA client attempts to validate the 
	 * target application URL.
	 * @param title The message to display.  
	 */
	public void handleProgressTitle(String title); 
	
	/**
	 * Notifies the client of the current application assessment stage.
	 * @param stage The IFA workflow stage in progress.
	 */
	public void handleProgressStage(String stage);
	
	/**
	 * Notifies the client that the test completed successfully and sends the 
	 * test ID to identify the results test.
	 * @param testId The ID of the test results.
	 */
	public void handleComplete(String testId); //testid value
}

// Stand-in for the progress interface of the scanning SDK that the IDE plug-ins (041, 050) and the
// Visual Studio helper (064) implement and call: exactly the three setStatus forms they use.
package com.hcl.appscan.sdk.logging;

/**
 * Receives the status of the SDK's work.
 */
public interface IProgress {

	/**
	 * @param message the status.
	 */
	void setStatus(Message message);

	/**
	 * @param e an error.
	 */
	void setStatus(Throwable e);

	/**
	 * @param message the status.
	 * @param e the error behind it.
	 */
	void setStatus(Message message, Throwable e);
}

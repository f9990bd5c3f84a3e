/*
 * Reports progress by printing each status message to standard output, with a severity label on
 * any non-informational message, and never reports a cancellation.
 */
package com.ibm.appscan.visualstudio.plugin.util;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;

public class StdOutProgress implements IProgress {

	@Override
	public void setStatus(Message status) {
		// Severity 1 is informational; anything else is printed with its severity label
		if(status.getSeverity() == 1)
			printInfo(status);
		else
			printError(status);
	}

	public void resetStatus() {
	}

	public boolean isCanceled() {
		return false;
	}
	
	private void printInfo(Message status) {
		System.out.println(status.getText());
	}
	
	private void printError(Message status) {
		// Subtracting 1 maps the severity onto the zero-based SEV_STRINGS array, so severity 2
		// reads SEV_STRINGS[1].
		System.out.println(Message.SEV_STRINGS[status.getSeverity()-1] + ": " + status.getText());
	}

}

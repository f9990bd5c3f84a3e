// Stand-in for the SDK's default progress, which the Visual Studio helper (064) uses: it prints
// each status on standard output, where the helper's host reads it.
package com.hcl.appscan.sdk.logging;

/**
 * Prints statuses on standard output: information as is, warnings and errors after their severity.
 */
public class DefaultProgress implements IProgress {

	@Override
	public void setStatus(Message message) {
		switch (message.getSeverity()) {
			case Message.WARNING:
				System.out.println("WARNING: " + message.getText()); //$NON-NLS-1$
				break;
			case Message.ERROR:
				System.out.println("ERROR: " + message.getText()); //$NON-NLS-1$
				break;
			default:
				System.out.println(message.getText());
		}
	}

	@Override
	public void setStatus(Throwable e) {
		System.out.println("ERROR: " + e.getLocalizedMessage()); //$NON-NLS-1$
	}

	@Override
	public void setStatus(Message message, Throwable e) {
		setStatus(message);
		if (e != null && e.getLocalizedMessage() != null)
			System.out.println(e.getLocalizedMessage());
	}
}

package com.ibm.appscan.eclipse.plugin.handlers;

/**
 * Only prepares and never analyzes; since the run is not local, NO_ENCRYPT is cleared outside
 * debug and development.
 */
public class PrepareHandler extends SAHandler {
	
	public PrepareHandler() {
		// Analysis is not requested or local
		super(false, false);
	}
}

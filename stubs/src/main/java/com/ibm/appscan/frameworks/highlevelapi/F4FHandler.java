// Stand-in for com.ibm.appscan.frameworks.highlevelapi.F4FHandler of the framework-modelling engine
// (not to be had): the base of the framework handlers that the engine loads and runs.
package com.ibm.appscan.frameworks.highlevelapi;

import com.ibm.appscan.frameworks.FrameworksInput;

/**
 * A framework handler. The engine sets the input, asks {@link #isApplicable()} and, when true,
 * calls {@link #handleApp(F4FApp, F4FActions)}.
 */
public abstract class F4FHandler {
	private FrameworksInput m_frameworksInput;

	/**
	 * @return the engine's input
	 */
	public FrameworksInput getFrameworksInput() {
		return m_frameworksInput;
	}

	/**
	 * @param frameworksInput the engine's input
	 */
	public void setFrameworksInput(FrameworksInput frameworksInput) {
		m_frameworksInput = frameworksInput;
	}

	/**
	 * @return true when the application uses this handler's framework
	 */
	public abstract boolean isApplicable();

	/**
	 * Models the framework's behaviour for the application.
	 * @param app the analysed application
	 * @param actions where the models go
	 */
	public abstract void handleApp(F4FApp app, F4FActions actions);
}

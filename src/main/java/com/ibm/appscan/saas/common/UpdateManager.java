/*
 * Defines updating the agent itself from new content with a configuration factory, and updating
 * one component at a path.
 */
package com.ibm.appscan.saas.common;

import java.io.IOException;

public interface UpdateManager {

	void updateSelf(byte[] content, AgentConfigFactory configFactory);

	void updateComponent(String componentPath, byte[] content)
			throws IOException;

}

// Stand-in for the cloud service's SAST agent service interface (the maker's library, not served):
// only the member the IRX result cache calls.
package com.hcl.appscan.cloud.service;

/**
 * Services the cloud offers to an analysis agent.
 */
public interface ISastAgentServices1 {

	/**
	 * @return The URI of the blob storage for cached results, or null when there is none.
	 */
	String getCacheStorageUri();
}

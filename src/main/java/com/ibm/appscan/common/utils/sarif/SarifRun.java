/*
 * Reads one run object of a SARIF document and turns its results into SarifResult objects, and
 * also exposes the repository details of its first version control entry. The constructor keeps
 * references to the results array, which must exist, and to the optional artifacts and
 * versionControlProvenance arrays. getResults walks the results in order. Each conversion reads
 * the primary location, message and properties, resolves file names through the artifacts array
 * when a location gives only an index, and collects trace steps from code flows. A missing
 * required member makes getResults throw instead of skipping the finding.
 */
package com.ibm.appscan.common.utils.sarif;

import com.ibm.appscan.common.Language;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Represents a run in a SARIF job file.
 */
public class SarifRun {
	
	/**
	 * This is null when the run has no artifacts, and getFromArtifact then throws for any index
	 * lookup.
	 */
	private final JSONArray m_artifacts;
	private final JSONArray m_results;
	/**
	 * This is null when the run has no versionControlProvenance; hasScmContext reports exactly
	 * that.
	 */
	private final JSONArray m_versionControl;

	/**
	 * Create a SarifRun.
	 * 
	 * @param run (The JSON data of the run.)
	 * @throws JSONException Nested results is not a JSONArray.
	 */
	public SarifRun(JSONObject run) throws JSONException {
		// Required: a run without a results array throws JSONException here.
		m_results = run.getJSONArray(ISarifContents.RESULTS);
		m_artifacts = run.optJSONArray(ISarifContents.ARTIFACTS);
		m_versionControl = run.optJSONArray(ISarifContents.VERSION_CONTROL);
	}
	
	/**
	 * Get list of SarifResults for this run.
	 * 
	 * @return List of SarifResults
	 * @throws JSONException JSONArray index out of bounds, or results are not correct structure
	 */
	public List<SarifResult> getResults() throws JSONException {
		List<SarifResult> results = new ArrayList<SarifResult>();
		// One malformed result throws out of the loop, so a partial list is never returned.
		for (int i=0; i<m_results.length(); i++) {
			results.add(createResult(m_results.getJSONObject(i)));
		}
		return results;
	}

	/**
	 * Get the SCM name.
	 * 
	 * @return SCM name.
	 * @throws JSONException versionControl not JSONArray, unable to get JSONObject from versionControl JSONArray
	 */
	public String getScmName() throws JSONException {
		// Call hasScmContext first: this and the other SCM getters read m_versionControl without a
		// null check, and all of them use only its first entry.
		String name = ISarifContents.DEFAULT_SCM_NAME;
		// The name comes from properties.repositoryName when present; otherwise the "git" default
		// stays.
		JSONObject properties = m_versionControl.getJSONObject(0).optJSONObject(ISarifContents.PROPERTIES);
		
		if (properties != null && properties.containsKey(ISarifContents.REPOSITORY_NAME)) {
				name = properties.getString(ISarifContents.REPOSITORY_NAME);	
		}
		return name;
	}

	/**
	 * Determines if this job has SCM information
	 * 
	 * @return true if job has an SCM provision, else false
	 */
	public boolean hasScmContext() {
		return m_versionControl != null;
	}

	/**
	 * Get the SCM repsoitory URL.
	 * 
	 * @return SCM repository URL.
	 * @throws JSONException versionControl not JSONArray, unable to get JSONObject from versionControl JSONArray
	 */
	public String getScmRepositoryUri() throws JSONException {
		return m_versionControl.getJSONObject(0).getString(ISarifContents.REPOSITORY_URI);
	}

	/**
	 * Get the SCM revision.
	 * 
	 * @return SCM revision.
	 * @throws JSONException versionControl not JSONArray, unable to get JSONObject from versionControl JSONArray
	 */
	public String getScmRevision() throws JSONException {
		return m_versionControl.getJSONObject(0).getString(ISarifContents.REVISION_ID);
	}

	/**
	 * Get the SCM branch.
	 * 
	 * @return SCM branch.
	 * @throws JSONException versionControl not JSONArray, unable to get JSONObject from versionControl JSONArray
	 */
	public String getScmBranch() throws JSONException {
		return m_versionControl.getJSONObject(0).getString(ISarifContents.BRANCH);
	}

	// Helper method to ensure that all values we require are present.
	private SarifResult createResult(JSONObject result) throws JSONException {
		// Severity and issueType are required here, while language has a fallback and the trace
		// list may be empty.
		JSONObject properties = result.getJSONObject(ISarifContents.PROPERTIES);
		return new SarifResult(getFilename(result), getLineNumber(result), getDescription(result),
				properties.getString(ISarifContents.SEVERITY), 
				properties.getString(ISarifContents.ISSUE_TYPE), 
				getCode(result), getLanguage(result),
				getTraceLocations(result));
	}
	
	private String getFilename(JSONObject result) throws JSONException {
		// Only the first location counts as the finding's position.
		JSONObject location = result.getJSONArray(ISarifContents.LOCATIONS).getJSONObject(0);
		JSONObject artifactLocation = location.getJSONObject(ISarifContents.PHYSICAL_LOCATION).getJSONObject(ISarifContents.ARTIFACT_LOCATION);
		String uri = artifactLocation.optString(ISarifContents.URI);
		// An absent uri sends the lookup to the artifacts array by the location's index.
		return uri != null ? uri : getFromArtifact(artifactLocation);
	}
	
	private String getFromArtifact(JSONObject artifactLocation) throws JSONException {
		// getInt throws when there is no index, so a location with neither uri nor index fails.
		int index = artifactLocation.getInt(ISarifContents.INDEX);
		// Try to get filename from artifacts array
		if (m_artifacts != null && index >= 0 && index < m_artifacts.length()) {
			return m_artifacts.getJSONObject(index).getJSONObject(ISarifContents.LOCATION).getString(ISarifContents.URI);
		}
		throw new JSONException("Artifact not found [index =" + index + "]");
	}

	private List<SarifResult.TraceLocation> getTraceLocations(JSONObject result) throws JSONException {
		final JSONArray codeFlows = result.optJSONArray(ISarifContents.CODE_FLOWS);
		// Results without code flows get an empty trace list that can be modified.
		if (codeFlows == null) {
			return new ArrayList<>();
		}
		// Only the first thread flow that yields at least one step is used; once it returns, later
		// thread flows and code flows are ignored.
		for (int codeFlowIndex = 0; codeFlowIndex < codeFlows.length(); codeFlowIndex++) {
			final JSONObject codeFlow = codeFlows.getJSONObject(codeFlowIndex);
			final JSONArray threadFlows = codeFlow.optJSONArray(ISarifContents.THREAD_FLOWS);
			if (threadFlows != null) {
				for (int threadFlowIndex = 0; threadFlowIndex < threadFlows.length(); threadFlowIndex++) {
					final JSONObject threadFlow = threadFlows.getJSONObject(threadFlowIndex);
					final JSONArray locations = threadFlow.optJSONArray(ISarifContents.LOCATIONS);
					if (locations != null) {
						List<SarifResult.TraceLocation> traceLocations = new ArrayList<>();
						for (int locationIndex = 0; locationIndex < locations.length(); locationIndex++) {
							final JSONObject threadFlowLocation = locations.getJSONObject(locationIndex);
							// Steps without a location or physicalLocation are skipped rather than
							// given placeholder values.
							final JSONObject location = threadFlowLocation.optJSONObject(ISarifContents.LOCATION);
							if (location != null) {
								JSONObject physicalLocation = location.optJSONObject(ISarifContents.PHYSICAL_LOCATION);
								if (physicalLocation != null) {
									JSONObject artifactLocation = physicalLocation.optJSONObject(ISarifContents.ARTIFACT_LOCATION);
									// A step without an artifactLocation is placed in the
									// finding's primary file.
									String filename = artifactLocation == null ? getFilename(result) : getTraceFilename(artifactLocation, result);
									JSONObject region = physicalLocation.optJSONObject(ISarifContents.REGION);
									// 0 marks a step with no region or startLine.
									int lineNumber = region == null ? 0 : region.optInt(ISarifContents.START_LINE, 0);
									final JSONObject state = threadFlowLocation.optJSONObject(ISarifContents.STATE);
									final JSONObject expression = state == null ? null : state.optJSONObject(ISarifContents.EXPR);
									// A step with no state, expr or text gets an empty expression.
									String expressionText = expression == null ? "" : expression.optString(ISarifContents.TEXT, ""); //$NON-NLS-1$ //$NON-NLS-2$
									traceLocations.add(new SarifResult.TraceLocation(filename, lineNumber, expressionText));
								}
							}
						}
						// A thread flow whose steps were all skipped doesn't end the search, so
						// the next one is tried.
						if (!traceLocations.isEmpty()) {
							return traceLocations;
						}
					}
				}
			}
		}
		// No thread flow produced a step, so the trace is empty.
		return new ArrayList<>();
	}

	private String getTraceFilename(JSONObject artifactLocation, JSONObject result) throws JSONException {
		// An empty uri counts as absent, and the index is tried next: for example,
		// {"uri":"","index":1} resolves through artifacts[1].
		final String uri = artifactLocation.optString(ISarifContents.URI, ISarifContents.EMPTY_STRING);
		if (!uri.isEmpty()) {
			return uri;
		}
		// With neither uri nor index, the step falls back to the finding's primary file.
		return artifactLocation.containsKey(ISarifContents.INDEX) ? getFromArtifact(artifactLocation) : getFilename(result);
	}

	private String getDescription(JSONObject result) throws JSONException {
		// Required: a result without message.text throws.
		return result.getJSONObject(ISarifContents.MESSAGE).getString(ISarifContents.TEXT);
	}

	private int getLineNumber(JSONObject result) throws JSONException {
		JSONObject location = result.getJSONArray(ISarifContents.LOCATIONS).getJSONObject(0);
		// Unlike a trace step's line, this one is required, so a primary location without
		// region.startLine throws.
		return location.getJSONObject(ISarifContents.PHYSICAL_LOCATION).getJSONObject(ISarifContents.REGION).getInt(ISarifContents.START_LINE);
	}
	
	private String getCode(JSONObject result) throws JSONException {
		JSONObject location = result.getJSONArray(ISarifContents.LOCATIONS).getJSONObject(0);
		// The region is required even though the snippet inside it is optional and defaults to
		// empty.
		return location.getJSONObject(ISarifContents.PHYSICAL_LOCATION).getJSONObject(ISarifContents.REGION).optString(ISarifContents.SNIPPET, 
				ISarifContents.EMPTY_STRING);
	}
	
	private String getLanguage(JSONObject result) throws JSONException {
		JSONObject properties = result.getJSONObject(ISarifContents.PROPERTIES);
		// A missing language passes "unknown" to Language.getLanguage, and the mapping and the
		// to90String form come from Language.
		String langaue = properties.optString(ISarifContents.LANGUAGE, ISarifContents.UNKNOWN);
		return Language.getLanguage(langaue).to90String();
	}
}

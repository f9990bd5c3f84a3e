/*
 * Key names and fallback values shared by the SARIF parsing classes, so that SarifRun reads each
 * JSON member through one constant. As interface fields they are implicitly public, static and
 * final.
 */
package com.ibm.appscan.common.utils.sarif;

/**
 * Defines string attributes and values used in the SARIF file.
 */
public interface ISarifContents {
    
    /**
     * Fallback for a missing snippet or trace uri; getTraceFilename treats it as meaning no uri.
     */
    String EMPTY_STRING = ""; //$NON-NLS-1$
    String DEFAULT_SCM_NAME = "git"; // Default SCM Name, will be used unless we find a valid name in runs data.
    /**
     * Language value passed on when a result's properties have no language entry.
     */
    String UNKNOWN = "unknown"; //$NON-NLS-1$
    String DOWN = "Down";  //$NON-NLS-1$
    /**
     * Top-level array holding one entry per run.
     */
    String RUNS = "runs"; //$NON-NLS-1$
    String RESULTS = "results"; //$NON-NLS-1$
    String ARTIFACTS = "artifacts"; //$NON-NLS-1$
    String CODE_FLOWS = "codeFlows"; //$NON-NLS-1$
    String THREAD_FLOWS = "threadFlows"; //$NON-NLS-1$
    String STATE = "state"; //$NON-NLS-1$
    String EXPR = "expr"; //$NON-NLS-1$
    String PROPERTIES = "properties"; //$NON-NLS-1$
    String SEVERITY = "severity"; //$NON-NLS-1$
    String ISSUE_TYPE = "issueType"; //$NON-NLS-1$
    String LANGUAGE = "language"; //$NON-NLS-1$
    String LOCATIONS = "locations"; //$NON-NLS-1$
    String LOCATION = "location"; //$NON-NLS-1$
    String PHYSICAL_LOCATION = "physicalLocation"; //$NON-NLS-1$
    String ARTIFACT_LOCATION = "artifactLocation"; //$NON-NLS-1$
    String URI = "uri"; //$NON-NLS-1$
    String INDEX = "index"; //$NON-NLS-1$
    String MESSAGE = "message"; //$NON-NLS-1$
    String TEXT = "text"; //$NON-NLS-1$
    String REGION = "region"; //$NON-NLS-1$
    String START_LINE = "startLine"; //$NON-NLS-1$
    String SNIPPET = "snippet"; //$NON-NLS-1$
    /**
     * Array of repository records; SarifRun reads only its first entry.
     */
    String VERSION_CONTROL = "versionControlProvenance"; //$NON-NLS-1$
    String REPOSITORY_URI = "repositoryUri"; //$NON-NLS-1$
    String REVISION_ID = "revisionId"; //$NON-NLS-1$
    String BRANCH = "branch"; //$NON-NLS-1$
    String REPOSITORY_NAME = "repositoryName"; //$NON-NLS-1$
}

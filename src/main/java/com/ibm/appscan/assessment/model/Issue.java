/*
 * Holds one security finding's attributes as strings and ints, all supplied at once through the
 * constructor and read back through getters. Only api, callingMethod, line and sourceFile can
 * change afterwards, through their setters. The constructor also derives asocIssueType from
 * issueType by making sure it carries the "Vulnerability." prefix, so callers can read either the
 * raw or the prefixed type. toString renders the fields as one bracketed name=value line.
 */
package com.ibm.appscan.assessment.model;

public final class Issue
{
	/**
	 * Every field except asocIssueType is filled from the constructor argument of the same name,
	 * and string fields keep whatever the caller passed, including null or empty values.
	 */
	private String accessComplexity;
	private String accessVector;
	private String api;
	private String applicationId;
	private String applicationName;
	private String appscanVulnId;
	private String authentication;
	private String availabilityImpact;
	private String callingLine;
	private String callingMethod;
	private String klass;
	private String classification;
	private String confidentialityImpact;
	private String cve;
	private String cvss;
	/**
	 * cwe, port and severityValue are the only numeric fields, so the caller must convert them
	 * before construction; toString prints them as plain numbers.
	 */
	private int cwe;
	private String dateCreated;
	private String description;
	private String diffResult;
	private String discoveryMethod;
	private String domain;
	private String element;
	private String exploitability;
	private String externalId;
	private String fixRecommendation;
	private String friendlyId;
	private String host;
	private String id;
	private String integrityImpact;
	private String issueType;
	private String issueTypeId;
	private String issueXml;
	private String lastComment;
	private String lastUpdated;
	private String line;
	private String location;
	private String nessusPluginId;
	private String pakcage;
	private String path;
	private int port;
	private String projectName;
	private String protocol;
	private String remediationLevel;
	private String reportConfidence;
	private String scanName;
	private String scanner;
	private String scheme;
	private String severity;
	/**
	 * Passed separately from the severity string; nothing here checks that the two agree.
	 */
	private int severityValue;
	private String sourceFile;
	private String status;
	private String stepsToReproduce;
	private String summary;
	private String threatClassId;
	private String whiteHatSecVulnId;
	/**
	 * Not a constructor argument but derived from issueType. No setter touches it, and none exists
	 * for issueType, so both stay as the constructor left them.
	 */
	private String asocIssueType;

	public String getAccessComplexity() {
		return accessComplexity;
	}

	public String getAccessVector() {
		return accessVector;
	}

	public String getApi() {
		return api;
	}
	
	/**
	 * Replaces api after construction; no other field is derived from it.
	 */
	public void setApi(String theApi) {
		api = theApi;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getAppscanVulnId() {
		return appscanVulnId;
	}

	public String getAuthentication() {
		return authentication;
	}

	public String getAvailabilityImpact() {
		return availabilityImpact;
	}

	public String getCallingLine() {
		return callingLine;
	}

	public String getCallingMethod() {
		return callingMethod;
	}
	
	/**
	 * Replaces the calling method only; callingLine is not changed with it.
	 */
	public void setCallingMethod(String method) {
		callingMethod = method;
	}

	public String getKlass() {
		return klass;
	}

	public String getClassification() {
		return classification;
	}

	public String getConfidentialityImpact() {
		return confidentialityImpact;
	}

	public String getCve() {
		return cve;
	}

	public String getCvss() {
		return cvss;
	}

	/**
	 * Assigns each argument to its field and derives asocIssueType on the way. issueType must not
	 * be null, because isEmpty is called on it and would throw NullPointerException.
	 */
	public Issue(String accessComplexity, String accessVector, String api, String applicationId, String applicationName,
			String appscanVulnId, String authentication, String availabilityImpact, String callingLine,
			String callingMethod, String klass, String classification, String confidentialityImpact, String cve,
			String cvss, int cwe, String dateCreated, String description, String diffResult, String discoveryMethod,
			String domain, String element, String exploitability, String externalId, String fixRecommendation,
			String friendlyId, String host, String id, String integrityImpact, String issueType, String issueTypeId,
			String issueXml, String lastComment, String lastUpdated, String line, String location,
			String nessusPluginId, String pakcage, String path, int port, String projectName, String protocol,
			String remediationLevel, String reportConfidence, String scanName, String scanner, String scheme,
			String severity, int severityValue, String sourceFile, String status, String stepsToReproduce,
			String summary, String threatClassId, String whiteHatSecVulnId) {
		this.accessComplexity = accessComplexity;
		this.accessVector = accessVector;
		this.api = api;
		this.applicationId = applicationId;
		this.applicationName = applicationName;
		this.appscanVulnId = appscanVulnId;
		this.authentication = authentication;
		this.availabilityImpact = availabilityImpact;
		this.callingLine = callingLine;
		this.callingMethod = callingMethod;
		this.klass = klass;
		this.classification = classification;
		this.confidentialityImpact = confidentialityImpact;
		this.cve = cve;
		this.cvss = cvss;
		this.cwe = cwe;
		this.dateCreated = dateCreated;
		this.description = description;
		this.diffResult = diffResult;
		this.discoveryMethod = discoveryMethod;
		this.domain = domain;
		this.element = element;
		this.exploitability = exploitability;
		this.externalId = externalId;
		this.fixRecommendation = fixRecommendation;
		this.friendlyId = friendlyId;
		this.host = host;
		this.id = id;
		this.integrityImpact = integrityImpact;
		this.issueType = issueType;
		this.issueTypeId = issueTypeId;
		// Start from the raw type so that the empty case and the already-prefixed case keep it
		// unchanged.
		asocIssueType = issueType;
		
		// Only a non-empty type without the prefix gets one: "SQLInjection" becomes
		// "Vulnerability.SQLInjection", "Vulnerability.SQLInjection" stays as is, and "" stays "".
		// The check is case-sensitive, so "vulnerability.X" becomes
		// "Vulnerability.vulnerability.X".
		if(!issueType.isEmpty()) {
			if(!issueType.startsWith("Vulnerability.")) {
				asocIssueType = "Vulnerability." + issueType;
			}
		}
		
		this.issueXml = issueXml;
		this.lastComment = lastComment;
		this.lastUpdated = lastUpdated;
		this.line = line;
		this.location = location;
		this.nessusPluginId = nessusPluginId;
		this.pakcage = pakcage;
		this.path = path;
		this.port = port;
		this.projectName = projectName;
		this.protocol = protocol;
		this.remediationLevel = remediationLevel;
		this.reportConfidence = reportConfidence;
		this.scanName = scanName;
		this.scanner = scanner;
		this.scheme = scheme;
		this.severity = severity;
		this.severityValue = severityValue;
		this.sourceFile = sourceFile;
		this.status = status;
		this.stepsToReproduce = stepsToReproduce;
		this.summary = summary;
		this.threatClassId = threatClassId;
		this.whiteHatSecVulnId = whiteHatSecVulnId;
	}

	public int getCwe() {
		return cwe;
	}
	
	public String getDateCreated() {
		return dateCreated;
	}

	public String getDescription() {
		return description;
	}
	
	public String getDiffResult() {
		return diffResult;
	}

	public String getDiscoveryMethod() {
		return discoveryMethod;
	}

	public String getDomain() {
		return domain;
	}

	public String getElement() {
		return element;
	}

	public String getExploitability() {
		return exploitability;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getFixRecommendation() {
		return fixRecommendation;
	}
	
	public String getFriendlyId() {
		return friendlyId;
	}

	public String getHost() {
		return host;
	}
	
	public String getId() {
		return id;
	}

	public String getIntegrityImpact() {
		return integrityImpact;
	}

	/**
	 * Returns the type exactly as passed in, without the prefix that getAsocIssueType may add.
	 */
	public String getIssueType() {
		return issueType;
	}

	public String getIssueTypeId() {
		return issueTypeId;
	}

	public String getIssueXml() {
		return issueXml;
	}

	public String getLastComment() {
		return lastComment;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public String getLine() {
		return line;
	}
	
	/**
	 * The line is stored as text; no parsing or range check happens here.
	 */
	public void setLine(String theLine) {
		line = theLine;
	}

	public String getLocation() {
		return location;
	}

	public String getNessusPluginId() {
		return nessusPluginId;
	}

	public String getPakcage() {
		return pakcage;
	}

	public String getPath() {
		return path;
	}

	public int getPort() {
		return port;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getRemediationLevel() {
		return remediationLevel;
	}

	public String getReportConfidence() {
		return reportConfidence;
	}

	public String getScanName() {
		return scanName;
	}

	public String getScanner() {
		return scanner;
	}

	public String getScheme() {
		return scheme;
	}

	public String getSeverity() {
		return severity;
	}
	
	public int getSeverityValue() {
		return severityValue;
	}
	
	public String getSourceFile() {
		return sourceFile;
	}
	
	/**
	 * Replaces the source file value as given, with no normalisation.
	 */
	public void setSourceFile(String file) {
		sourceFile = file;
	}
	
	public String getStatus() {
		return status;
	}

	public String getStepsToReproduce() {
		return stepsToReproduce;
	}

	public String getSummary() {
		return summary;
	}

	public String getThreatClassId() {
		return threatClassId;
	}
	
	public String getWhiteHatSecVulnId() {
		return whiteHatSecVulnId;
	}
	
	/**
	 * Returns the prefixed form computed in the constructor, for example "Vulnerability.XSS" for
	 * an issueType of "XSS".
	 */
	public String getAsocIssueType() {
		return asocIssueType;
	}

	/**
	 * Builds the text by plain concatenation, so null fields print as "null". cve and
	 * asocIssueType are not part of the output.
	 */
	@Override
	public String toString() {
		return "Issue [accessComplexity=" + accessComplexity + ", accessVector=" + accessVector + ", api=" + api
				+ ", applicationId=" + applicationId + ", applicationName=" + applicationName + ", appscanVulnId="
				+ appscanVulnId + ", authentication=" + authentication + ", availabilityImpact=" + availabilityImpact
				+ ", callingLine=" + callingLine + ", callingMethod=" + callingMethod + ", klass=" + klass
				+ ", classification=" + classification + ", confidentialityImpact=" + confidentialityImpact + ", cvss="
				+ cvss + ", cwe=" + cwe + ", dateCreated=" + dateCreated + ", description=" + description
				+ ", diffResult=" + diffResult + ", discoveryMethod=" + discoveryMethod + ", domain=" + domain
				+ ", element=" + element + ", exploitability=" + exploitability + ", externalId=" + externalId
				+ ", fixRecommendation=" + fixRecommendation + ", friendlyId=" + friendlyId + ", host="
				+ host + ", id=" + id + ", integrityImpact=" + integrityImpact + ", issueType=" + issueType
				+ ", issueTypeId=" + issueTypeId + ", issueXml=" + issueXml + ", lastComment=" + lastComment
				+ ", lastUpdated=" + lastUpdated + ", line=" + line + ", location=" + location + ", nessusPluginId="
				+ nessusPluginId + ", pakcage=" + pakcage + ", path=" + path + ", port=" + port + ", projectName="
				+ projectName + ", protocol=" + protocol + ", remediationLevel=" + remediationLevel
				+ ", reportConfidence=" + reportConfidence + ", scanName=" + scanName + ", scanner=" + scanner
				+ ", scheme=" + scheme + ", severity=" + severity + ", severityValue=" + severityValue
				+ ", sourceFile=" + sourceFile + ", status=" + status + ", stepsToReproduce="
				+ stepsToReproduce + ", summary=" + summary + ", threatClassId=" + threatClassId
				+ ", whiteHatSecVulnId=" + whiteHatSecVulnId + "]";
	}
}

package com.ibm.appscan.result.model;

import java.io.File;
import java.util.Collection;

/**
 * A fix group: the place where a fix covers the findings that pass through it.
 */
public interface IDivergentNode extends IVulnerabilityFindingProvider, Comparable<IDivergentNode> {
	/**
	 * @return the id of the node
	 */
	int getID();

	/**
	 * @return the signature of the node; names starting with "Unique_" hold ungrouped findings
	 */
	String getSignature();

	/**
	 * @return the signatures of the other places where the same fix could go
	 */
	Collection<String> getAlternateSignatures();

	/**
	 * @return the file of the node
	 */
	File getFile();

	/**
	 * @return the line of the node
	 */
	int getLine();

	/**
	 * @return the highest severity of the node's findings
	 */
	Severity getHighestSeverity();

	/**
	 * @param vulnType a vulnerability type name
	 * @return the highest severity of the node's findings of that type
	 */
	Severity getHighestSeverity(String vulnType);

	/**
	 * @return the number of informational findings
	 */
	int getInfoCount();

	/**
	 * @return the number of low findings
	 */
	int getLowCount();

	/**
	 * @return the number of medium findings
	 */
	int getMediumCount();

	/**
	 * @return the number of high findings
	 */
	int getHighCount();

	/**
	 * @param includeInfoIssues whether informational findings count
	 * @return the number of findings
	 */
	int getCount(boolean includeInfoIssues);

	/**
	 * @param vulnType a vulnerability type name
	 * @return the number of findings of that type
	 */
	int getCount(String vulnType);

	/**
	 * @return the vulnerability types of the node
	 */
	Collection<IVulnerabilityType> getVulnerabilityTypes();

	/**
	 * @param vulnType a vulnerability type name
	 * @return the node's findings of that type
	 */
	Collection<IVulnerabilityFinding> getVulnerabilityFindings(String vulnType);
}

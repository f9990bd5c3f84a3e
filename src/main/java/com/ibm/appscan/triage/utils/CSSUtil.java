/*
 * Maps findings and severities to the CSS class names used when rendering them, and returns the
 * string "null" as the class when none applies.
 */
package com.ibm.appscan.triage.utils;

import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityFindingProvider;
import com.ibm.appscan.result.model.Severity;

/**
 * Utility class for determining which CSS class (if any) is assigned to a finding.
 */
public class CSSUtil {
	private static final String NULL_CLASS = "null";
	
	public static String getFindingCSSClass(IVulnerabilityFindingProvider provider, IVulnerabilityFinding finding) {
		if (provider != null){
			// A finding counts as new when the provider has no finding with the same hash code,
			// matched as decimal text through TriageUtil.findFinding.
			IVulnerabilityFinding foundFinding = TriageUtil.findFinding(provider, finding.hashCode() + "");
			if (foundFinding == null){
				return "new-finding";
			}
		}

	    // This is also reached when provider is null, so without a provider to compare against, a
	    // finding is never marked new.
	    return NULL_CLASS;
	}


  /**
   * Returns the severity as a CSS class.
   *
   * @param sev the severity for this vulnerability
   * @return a CSS class name
   */
  public static String getSevCSSClass(Severity sev) {
    switch(sev) {
    case High:
      return "severity_3";
    case Medium:
      return "severity_2";
    case Low:
      return "severity_1";
    case Informational:
      return "severity_0";
    default:
      return NULL_CLASS;
    }
  }
}

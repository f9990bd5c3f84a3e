/*
 * Finding subclass that only forwards its three constructor forms to the base class and answers
 * every language-specific trace check with null.
 */
package com.ibm.appscan.assessment.model.finding;

import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Trace;
import com.ibm.appscan.assessment.processing.FindingData;

public class GenericFinding extends Finding {
	public GenericFinding(Trace trace, String file, Site site, String note,
			String method, String ao, String confidence, String severity, String vuln_type,
			String propertyList, String custom, String project_name) {
		super(trace, file, site, note, method, ao, confidence, severity,
				vuln_type, propertyList, custom, project_name);
	}

	public GenericFinding(Finding f){
		super(f);
	}

	public GenericFinding(Trace trace, String file, String note, String custom, FindingData fd) {
		super(trace, file, note, custom, fd);		
	}

	/**
	 * Unlike the ASP and .NET subclasses, which return a message when their rule matches a trace,
	 * this returns null for every trace.
	 */
	@Override
	protected String isLangSpecificGoodTrace() {
		return null;
	}
}

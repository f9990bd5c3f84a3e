package com.ibm.appscan.assessment.model.finding;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.Messages;
import com.ibm.appscan.assessment.model.ContextScanner;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Trace;
import com.ibm.appscan.assessment.processing.FindingData;

public class AspFinding extends Finding {
	public AspFinding(Trace trace, String file, Site site, String note,
			String method, String ao, String confidence, String severity, String vuln_type,
			String propertyList, String custom, String project_name) {
		super(trace, file, site, note, method, ao, confidence, severity,
				vuln_type, propertyList, custom, project_name);		
	}

	public AspFinding(Finding f){
		super(f);
	}

	
	public AspFinding(Trace trace, String file, String note, String custom, FindingData fd) {
		super(trace, file, note, custom, fd);		
	}

	@Override
	protected String isLangSpecificGoodTrace() {
		// Applies only to ServerVariables sources whose context contains at least two double quotes. The text
		// between the first and last quote is looked up. For example, a context reading
		// ServerVariables("HTTP_HOST") looks up HTTP_HOST.
		if (this.getTrace().getSource().getSite().getSignature().contains("ASPTypeLibrary.IRequest.ServerVariables") &&
				this.getTrace().getSource().getSite().getContext().indexOf("\"") < this.getTrace().getSource().getSite().getContext().lastIndexOf("\"")){
			try {
				// check whether the quoted server variable name is in the white list
				if (ContextScanner.getAspServerVariableWhiteList().containsKey(
						this.getTrace().getSource().getSite().getContext().substring(this.getTrace().getSource().getSite().getContext().indexOf("\"")+1,
								this.getTrace().getSource().getSite().getContext().lastIndexOf("\"")))){
					// A non-null message is the result. Null means no language-specific rule
					// applies.
					return Messages.getMessage("bad.server.env.retrieval");
				}
			} catch (AssessmentException e){
				// If the white list cannot be loaded, the trace is treated as matching no rule.
				return null;
			}
		}
		return null;
	}
}

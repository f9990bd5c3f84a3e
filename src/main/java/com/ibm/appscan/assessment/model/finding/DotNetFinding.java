package com.ibm.appscan.assessment.model.finding;

import com.ibm.appscan.assessment.Messages;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.Trace;
import com.ibm.appscan.assessment.processing.FindingData;

public class DotNetFinding extends Finding {
	public DotNetFinding(Trace trace, String file, Site site, String note,
			String method, String ao, String confidence, String severity, String vuln_type,
			String propertyList, String custom, String project_name) {
		super(trace, file, site, note, method, ao, confidence, severity, 
				vuln_type, propertyList, custom, project_name);
	}
	
	public DotNetFinding(Finding f){
		super(f);
	}
	
	public DotNetFinding(Trace trace, String file, String note, String custom, FindingData fd) {
		super(trace, file, note, custom, fd);		
	}

	@Override
	protected String isLangSpecificGoodTrace() {
		// .Net Sql Injection, input set on a System.Data.SqlClient.SqlCommand.set_CommandText
		// check to see if the sink CommandType is a stored procedure (4), if so don't report this
		if ( (this.getTrace() != null) && 
				(this.getTrace().getSink().getSite().getSignature().contains("System.Data.SqlClient.SqlCommand.set_CommandText"))  ) {
			// step through each item in the list looking for the type==4 		
			for (Taint t : this.getTrace().getTaintOnlyList()){
				// This is a literal text match on each node's context. The first taint-only node
				// containing the cast returns the message, and index 0 is never checked.
				if (t.getSite().getContext().contains("(System.Data.CommandType)4")){
					return Messages.getMessage("bad.stored.proc.sink");
				}
			}
		}
		
		// Null when the sink does not match or no node sets the command type to 4.
		return null;
	}
}

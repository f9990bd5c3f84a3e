/*
 * Finding subclass for C++ that adds severity and confidence from its data to the base hash detail
 * and reports no language-specific trace rule.
 */
package com.ibm.appscan.assessment.model.finding;

import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Trace;
import com.ibm.appscan.assessment.processing.FindingData;

public class CppFinding extends Finding {
	public CppFinding(Finding f){
		super(f);
	}
	
	public CppFinding(Trace trace, String file, String note, String custom, FindingData fd) {
		super(trace, file, note, custom, fd);		
	}

	/**
	 * Two findings whose base detail matches but whose severity or confidence differ get different
	 * details here.
	 */
	@Override
	protected String getHashDetail() {
	
		// the base hash detail extended with severity and confidence
		StringBuilder ret = new StringBuilder();
		ret.append(super.getHashDetail());		
		ret.append(this.getData().getSeverity());
		ret.append(this.getData().getConfidence());
		
		return ret.toString();
	}

	@Override
	protected String isLangSpecificGoodTrace() {
		return null;
	}
}

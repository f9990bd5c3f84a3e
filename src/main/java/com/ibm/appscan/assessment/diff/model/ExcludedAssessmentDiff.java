/*
 * Runs the same missing, new and matching comparison as AssessmentDiff, but over each assessment's
 * excluded findings.
 */
package com.ibm.appscan.assessment.diff.model;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;

import java.util.HashMap;

public class ExcludedAssessmentDiff extends AssessmentDiff {
	public ExcludedAssessmentDiff(Assessment baseItem, Assessment newItem) {
		super(baseItem, newItem);
	}

	/**
	 * compare() reads both assessments only through this hook, so overriding it redirects the
	 * whole comparison.
	 */
	@Override
	protected HashMap<Finding, Finding> getFindingsToCompare(Assessment a) {
		return a.getExcludedFindingMap();
	}
}

/*
 * Loads a result from disk: it builds an Assessment from the file and wraps it, together with the
 * same file and no preset, in the internal AnalysisResult.
 */
package com.ibm.appscan.result.model;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.internal.result.model.AnalysisResult;

import java.io.File;

/**
 * Creates analysis results.
 */
public class AnalysisResultModelFactory {

	/**
	 * Reads an assessment file (.ozasmt or result XML) into an analysis result.
	 * @param file the assessment file
	 * @return the analysis result, without preset
	 * @throws AssessmentException if the file cannot be read
	 */
	public static IAnalysisResult newAnalysisResult(File file) throws AssessmentException {
		return new AnalysisResult(file, null, new Assessment(file));
	}
}

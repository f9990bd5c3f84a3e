package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.common.Language;

import java.io.File;
import java.io.OutputStream;

/**
 * Writer90
 * 
 * Implementation for the writer of the 90 format file.
 * 
 */
public class Writer90 extends BaseAssessmentWriter {

	/**
	 * Assigned after super(...) returns, so the base constructor must not rely on
	 * getAssessmentAttribute_().
	 */
	private LegacyAttribute m_attribute = new LegacyAttribute();
	
	/**
	 * Writer90
	 * 
	 * Adds in the proper file extension.
	 * 
	 * @param f
	 * @throws AssessmentException
	 */
	public Writer90(File f) throws AssessmentException {
		// Appends ".ozasmt" unless the path already ends with "ozasmt", so "scan" becomes
		// "scan.ozasmt".
		super(!f.getPath().endsWith("ozasmt") ? new File(f.getParent(), f.getName()+ ".ozasmt") : f);
	}

	/**
	 * Writer90
	 * 
	 * @param out
	 * @throws AssessmentException
	 */
	public Writer90(OutputStream out) throws AssessmentException {
		super(out);
	}

	/**
	 * Returns the 90 attribute.
	 */
	@Override
	protected AssessmentAttribute getAssessmentAttribute_() {
		return m_attribute;
	}
	
	@Override
	protected void adjustSiteContextForWs(FindingData fd){
		// A non-empty fix resolution text replaces the site's context. Null or empty text leaves
		// the context unchanged.
		if (fd.getFixResolutionText() != null && fd.getFixResolutionText().length() > 0){
			fd.getSite().setContext(fd.getFixResolutionText());
		}
	}
	
	@Override
	protected Language.LANGUAGE getLanguageForWs( Language.LANGUAGE lang){
		if ( lang == Language.LANGUAGE.WS ) {
			// web services are reported as java in this format
			return Language.LANGUAGE.JAVA;
		} else if (lang == Language.LANGUAGE.JAVASCRIPT) {
			// JavaScript sites are written as the custom language in this format.
			return Language.LANGUAGE.CUSTOM;
		} else{
			return lang;
		}
	}
	
	@Override
	protected String getVulnForLanguage(String vuln){
		// open source findings are written out as a more generic
		// vulnerability in this format
		if ( vuln.equals("Vulnerability.OpenSource")){
			vuln = "Vulnerability.Validation.Required";
		}
		return vuln;
	}

}

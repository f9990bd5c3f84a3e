/*
 * Supplies the legacy-format names that AssessmentAttribute's generic accessors resolve to, such
 * as "vtype", "sig" or "total_high_high_finding". It also converts between numeric ids and names.
 * Each conversion pair indexes into one list from the base class (getTraceType(),
 * getTaintPropDirection(), getLanguages(), getSeverity(), getConfidence()), so an id read back is
 * the position of the name written. Loader90 and Writer90 each hold one instance, so reading and
 * writing this format share these tables. The finding detail accessors at the end return null for
 * any input.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.common.Language;

/**
 * LegacyAttribute
 * 
 * This class defines the strings to be used for legacy format locators but 
 * does so using generic methods.
 */
public class LegacyAttribute extends AssessmentAttribute {

	/**
	 * Declared as Object by the base method, though the value returned is a String.
	 */
	@Override
	protected Object getAnalysisResultFile_(){
		return "AsmntFile";
	}
	
	@Override
	protected String getFdVulnId_(){
		return "vtype";
	}
	
	@Override
	protected String getFdAoId_(){
		return "ao_id";
	}

	@Override
	protected String getFdRecordId_() {
		return "rec_id";
	}

	@Override
	protected String getFdSiteId_() {
		return "site_id";
	}	

	/**
	 * Parses tt_id as a decimal position in the base class's trace type list, so "2" gives the
	 * entry at position 2. Non-numeric text makes Integer.parseInt throw NumberFormatException,
	 * and an out-of-range number fails inside get.
	 */
	@Override
	protected String getTaintTraceType_(String tt_id){
		return (String) getTraceType().get(Integer.parseInt(tt_id));
	}
	
	@Override
	protected String getTaintDirection_(String dir){
		return (String) getTaintPropDirection().get(Integer.parseInt(dir));
	}
	
	/**
	 * Inverse of getTaintDirection_: turns a direction name back into its position in the same
	 * list, rendered as a decimal string. A name that is in the list therefore survives a write
	 * and read unchanged.
	 */
	@Override
	protected String getTaintDirectionId_(String dir){
		return Integer.toString(getTaintPropDirection().indexOf(dir));
	}
	
	/**
	 * Same position-as-id scheme as getTaintDirectionId_, applied to the trace type list.
	 */
	@Override
	protected String getTaintTraceTypeId_(String tt_id){
		return Integer.toString(getTraceType().indexOf(tt_id));
	}
	
	@Override
	protected String getTaintNameId_() {
		return "arg_name";
	}
	
	@Override
	protected String getTaintArg_(){
		return "arg";
	}
	
	@Override
	protected String getTaintSiteId_(){
		return "site_id";
	}
	
	@Override
	protected String getSiteSignature_() {
		return "sig";
	}

	@Override
	protected String getSiteRecordId_() {
		return "method";
	}

	@Override
	protected String getSiteContextId_() {
		return "cxt";
	}

	@Override
	protected String getSiteClassId_() {
		return "cn";
	}

	@Override
	protected String getSiteCallerId_() {
		return "caller";
	}

	@Override
	protected String getSiteOrdinal_() {
		return "ord";
	}

	@Override
	protected String getSiteLine_() {
		return "ln";
	}

	@Override
	protected String getFileId_() {
		return "file_id";
	}
	
	@Override
	protected String getAssessmentRun_(){
		return "AssessmentRun";
	}

	
	@Override
	protected String getAssessmentStats_() {
		return "AssessmentStats";
	}

	@Override
	protected String getTotalExcludedCount_() {
		return "total_excluded_findings";
	}

	@Override
	protected String getClassTotal_() {
		return "class_total";
	}

	@Override
	protected String getMethodTotal_() {
		return "method_total";
	}

	/**
	 * Returns true, where ResultAttribute returns false; it is the one accessor whose value is a
	 * flag rather than a name.
	 */
	@Override
	protected boolean writeLegacy_() {
		return true;
	}

	/**
	 * These nine severity-by-confidence counters use singular "finding" names with "med", where
	 * ResultAttribute uses plural names with "medium".
	 */
	@Override
	protected String getHighHighFinding_() {
		return "total_high_high_finding";
	}

	@Override
	protected String getHighMedFinding_() {
		return "total_high_med_finding";
	}

	@Override
	protected String getHighLowFinding_() {
		return "total_high_low_finding";
	}

	@Override
	protected String getMedHighFinding_() {
		return "total_med_high_finding";
	}

	@Override
	protected String getMedMedFinding_() {
		return "total_med_med_finding";
	}

	@Override
	protected String getMedLowFinding_() {
		return "total_med_low_finding";
	}

	@Override
	protected String getLowHighFinding_() {
		return "total_low_high_finding";
	}

	@Override
	protected String getLowMedFinding_() {
		return "total_low_med_finding";
	}

	@Override
	protected String getLowLowFinding_() {
		return "total_low_low_finding";
	}

	@Override
	protected String getHighFinding_() {
		return "total_high_finding";
	}

	@Override
	protected String getMedFinding_() {
		return "total_med_finding";
	}

	@Override
	protected String getLowFinding_() {
		return "total_low_finding";
	}

	@Override
	protected String getInfoFinding_() {
		return "total_info_finding";
	}
	
	@Override
	protected String getSharedData_() {
		return "SharedDataStats";
	}

	@Override
	protected String getSiteLanguageTag_() {
		return "language_type";
	}

	/**
	 * Looks up a language by decimal position in the base class's language list, so "0" yields its
	 * first entry.
	 */
	@Override
	protected String getSiteLanguage_(String lang) {
		return (String) getLanguages().get(Integer.parseInt(lang));
	}

	/**
	 * Uses the enum's to90String() form as the search key, so the id matches what getSiteLanguage_
	 * reads back only if the language list holds that same form. ResultAttribute keys on
	 * toString() instead.
	 */
	@Override
	protected String getSiteLanguageId_(Language.LANGUAGE lang) {
		return Integer.toString(getLanguages().indexOf(lang.to90String()));
	}

	@Override
	protected String getFdSeverityTag_() {
		return "sev";
	}

	/**
	 * Severity and confidence follow the same pairing as trace type: the read method parses a
	 * position, and the Id method finds that position for a name in the same list.
	 */
	@Override
	protected String getFdSeverity_(String sev) {
		return (String) getSeverity().get(Integer.parseInt(sev));
	}

	@Override
	protected String getFdSeverityId_(String sev) {
		return Integer.toString(getSeverity().indexOf(sev));
	}

	@Override
	protected String getFdConfidenceTag_() {
		return "conf";
	}

	@Override
	protected String getFdConfidence_(String con) {
		return (String) getConfidence().get(Integer.parseInt(con));
	}

	@Override
	protected String getFdConfidenceId_(String con) {
		return Integer.toString(getConfidence().indexOf(con));
	}

	@Override
	protected String getTaintTraceTypeIdTag_() {
		return "trace_type";
	}

	@Override
	protected String getTaintDirectionTag_() {
		return "dir";
	}

	@Override
	protected String getTotalFindingsTag_() {
		return "total_findings";
	}

	@Override
	protected String getLineCount_() {
		return "line_total";
	}
	
	/**
	 * This and every accessor below it return null whatever the argument, so this attribute
	 * supplies no mapping for display name, publish date, description, URL, score or fix
	 * resolution text.
	 */
	@Override
	protected String getFdDisplayName_(String displayName){
		return null;
	}
	
	@Override
	protected String getFdDisplayNameId_(String displayName){
		return null;
	}
	
	@Override
	protected String getFdPublishDate_(String publishDate){
		return null;
	}
	
	@Override
	protected String getFdPublishDateId_(String publishDate){
		return null;
	}
	
	@Override
	protected String getFdDescription_(String description){
		return null;
	}
	
	@Override
	protected String getFdDescriptionId_(String description){
		return null;
	}
	
	@Override
	protected String getFdUrl_(String url){
		return null;
	}
	
	@Override
	protected String getFdUrlId_(String url){
		return null;
	}
	
	@Override
	protected String getFdScore_(String score){
		return null;
	}
	
	@Override
	protected String getFdScoreId_(String score){
		return null;
	}
	
	@Override
	protected String getFdFixResolutionText_(String fixResolutionText){
		return null;
	}
	
	@Override
	protected String getFdFixResolutionTextId_(String fixResolutionText){
		return null;
	}
}

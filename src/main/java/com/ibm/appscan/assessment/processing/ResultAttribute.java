/*
 * Supplies the names used by the result format, where severity, confidence, trace type, direction,
 * language and the finding detail fields are stored as numeric ids into a string table. The *Id_
 * methods turn a string into its id through m_writer_list, and the matching read methods parse a
 * decimal id and look it up in m_reader_list. Writer builds an instance with only the writer map
 * and Loader with only the reader map. Each instance therefore serves one direction, and calling
 * the other direction's methods dereferences a null map.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.common.Language;

import java.util.HashMap;

/**
 * ResultAttribute 
 * 
 * This class defines the required attributes for the .result file format.
 * 
 */
public class ResultAttribute extends AssessmentAttribute {
	
    /**
     * String-to-id map used when writing; set from Writer's string list and null in instances
     * built by Loader.
     */
    private HashMap<String,Integer> m_writer_list;
	/**
	 * Id-to-string map used when reading; set from Loader's string list and null in instances
	 * built by Writer.
	 */
	private HashMap<Integer, String> m_reader_list;

	/**
	 * ResultAttribute 
	 * 
	 * Sets up the string lists.
	 * 
	 * @param writer
	 * @param reader
	 */
	public ResultAttribute(HashMap<String, Integer> writer, HashMap<Integer, String> reader) {
		// Both references are stored as given, so entries the owner adds to these maps later are
		// visible here.
		m_writer_list = writer;
		m_reader_list = reader;
	}

	@Override
	protected String getFileId_() {
		return "file_id";
	}

	@Override
	protected String getSiteLine_() {
		return "line";
	}

	@Override
	protected String getSiteOrdinal_() {
		return "ordinal";
	}

	@Override
	protected String getSiteCallerId_() {
		return "caller_id";
	}

	@Override
	protected String getSiteClassId_() {
		return "class_id";
	}

	@Override
	protected String getSiteContextId_() {
		return "context_id";
	}

	@Override
	protected String getSiteRecordId_() {
		return "method_id";
	}

	@Override
	protected String getSiteSignature_() {
		return "signature_id";
	}

	@Override
	protected String getTaintSiteId_(){
		return "site_id";
	}
	
	@Override
	protected String getTaintArg_(){
		return "arg";
	}
	
	@Override
	protected String getTaintNameId_() {
		return "name_id";
	}
	
	/**
	 * Parses dir as decimal and looks it up, so "12" returns the string stored under 12. An id
	 * absent from the map yields null rather than an exception, while non-numeric text makes
	 * parseInt throw NumberFormatException.
	 */
	@Override
	protected String getTaintDirection_(String dir) {
		return m_reader_list.get(Integer.parseInt(dir));
	}

	/**
	 * Every read method shares m_reader_list, so all ids come from one numbering space, unlike
	 * LegacyAttribute's separate list per kind.
	 */
	@Override
	protected String getTaintTraceType_(String tt_id) {
		return m_reader_list.get(Integer.parseInt(tt_id));
	}

	@Override
	protected String getFdSiteId_() {
		return "site_id";
	}

	@Override
	protected String getFdRecordId_() {
		return "method_id";
	}

	@Override
	protected String getFdAoId_() {
		return "ao_id";
	}

	@Override
	protected String getFdConfidence_(String con) {
		return m_reader_list.get(Integer.parseInt(con));
	}

	@Override
	protected String getFdSeverity_(String sev) {
		return m_reader_list.get(Integer.parseInt(sev));
	}
	
	@Override
	protected String getFdVulnId_() {
		return "vtype_id";
	}
	
	@Override
	protected Object getAnalysisResultFile_() {
		return "AnalysisResultFile";
	}

	@Override
	protected String getAssessmentRun_() {
		return "AnalysisResult";
	}


	
	/**
	 * Element and counter names here differ from the legacy ones, for example "SharedDataDetails"
	 * versus "SharedDataStats", with plural counter names using "medium".
	 */
	@Override
	protected String getSharedData_() {
		return "SharedDataDetails";
	}

	@Override
	protected String getInfoFinding_() {
		return "total_info_findings";
	}

	@Override
	protected String getHighHighFinding_() {
		return "total_high_high_findings";
	}

	@Override
	protected String getHighMedFinding_() {
		return "total_high_medium_findings";
	}

	@Override
	protected String getHighLowFinding_() {
		return "total_high_low_findings";
	}

	@Override
	protected String getMedHighFinding_() {
		return "total_medium_high_findings";
	}

	@Override
	protected String getMedMedFinding_() {
		return "total_medium_medium_findings";
	}

	@Override
	protected String getMedLowFinding_() {
		return "total_medium_low_findings";
	}

	@Override
	protected String getLowHighFinding_() {
		return "total_low_high_findings";
	}

	@Override
	protected String getLowMedFinding_() {
		return "total_low_medium_findings";
	}

	@Override
	protected String getLowLowFinding_() {
		return "total_low_low_findings";
	}

	@Override
	protected String getHighFinding_() {
		return "total_high_findings";
	}

	@Override
	protected String getMedFinding_() {
		return "total_medium_findings";
	}

	@Override
	protected String getLowFinding_() {
		return "total_low_findings";
	}
	
	/**
	 * Returns false, where LegacyAttribute returns true.
	 */
	@Override
	protected boolean writeLegacy_() {
		return false;
	}

	@Override
	protected String getMethodTotal_() {
		return "total_methods";
	}

	@Override
	protected String getClassTotal_() {
		return "total_classes";
	}

	@Override
	protected String getTotalExcludedCount_() {
		return "total_excluded_findings";
	}

	@Override
	protected String getAssessmentStats_() {
		return "AnalysisResultDetails";
	}

	@Override
	protected String getSiteLanguageTag_() {
		return "language_id";
	}

	@Override
	protected String getSiteLanguage_(String lang) {
		return m_reader_list.get(Integer.parseInt(lang));
	}

	/**
	 * Keys on lang.toString(), unlike LegacyAttribute's to90String(). A language missing from the
	 * map makes get return null, and intValue then throws NullPointerException.
	 */
	@Override
	protected String getSiteLanguageId_(Language.LANGUAGE lang) {
		return Integer.toString(m_writer_list.get(lang.toString()).intValue());
	}

	@Override
	protected String getFdSeverityTag_() {
		return "severity_id";
	}

	@Override
	protected String getFdConfidenceTag_() {
		return "confidence_id";
	}

	@Override
	protected String getTaintTraceTypeIdTag_() {
		return "trace_type_id";
	}

	@Override
	protected String getTaintDirectionTag_() {
		return "direction_id";
	}

	/**
	 * The same tag as in LegacyAttribute; most other tags in this class end in "_id".
	 */
	@Override
	protected String getTotalFindingsTag_() {
		return "total_findings";
	}

	/**
	 * Unboxes the map's Integer, so a key mapped to 7 yields "7". A string never entered into the
	 * map gives null and a NullPointerException here, so every value written must already be in
	 * the string list.
	 */
	@Override
	protected String getFdSeverityId_(String sev) {
		return Integer.toString(m_writer_list.get(sev).intValue());
	}

	@Override
	protected String getFdConfidenceId_(String con) {
		return Integer.toString(m_writer_list.get(con).intValue());
	}

	@Override
	protected String getTaintTraceTypeId_(String tt_id) {
		return Integer.toString(m_writer_list.get(tt_id).intValue());
	}

	@Override
	protected String getTaintDirectionId_(String dir) {
		return Integer.toString(m_writer_list.get(dir).intValue());
	}

	@Override
	protected String getLineCount_() {
		return "total_lines";
	}

	/**
	 * Unlike LegacyAttribute, which returns null for these, the finding detail fields from here on
	 * are stored as string ids through the same two maps as severity.
	 */
	@Override
	protected String getFdDisplayName_(String displayName) {
		return m_reader_list.get(Integer.parseInt(displayName));
	}

	@Override
	protected String getFdDisplayNameId_(String displayName) {
		return Integer.toString(m_writer_list.get(displayName).intValue());
	}

	@Override
	protected String getFdPublishDate_(String publishDate) {
		return m_reader_list.get(Integer.parseInt(publishDate));
	}

	@Override
	protected String getFdPublishDateId_(String publishDate) {
		return Integer.toString(m_writer_list.get(publishDate).intValue());
	}

	@Override
	protected String getFdDescription_(String description) {
		return m_reader_list.get(Integer.parseInt(description));
	}

	@Override
	protected String getFdDescriptionId_(String description) {
		return Integer.toString(m_writer_list.get(description).intValue());
	}

	@Override
	protected String getFdUrl_(String url) {
		return m_reader_list.get(Integer.parseInt(url));
	}

	@Override
	protected String getFdUrlId_(String url) {
		return Integer.toString(m_writer_list.get(url).intValue());
	}

	@Override
	protected String getFdScore_(String score) {
		return m_reader_list.get(Integer.parseInt(score));
	}

	@Override
	protected String getFdScoreId_(String score) {
		return Integer.toString(m_writer_list.get(score).intValue());
	}

	@Override
	protected String getFdFixResolutionText_(String fixResolutionText) {
		return m_reader_list.get(Integer.parseInt(fixResolutionText));
	}

	@Override
	protected String getFdFixResolutionTextId_(String fixResolutionText) {
		return Integer.toString(m_writer_list.get(fixResolutionText).intValue());
	}

}

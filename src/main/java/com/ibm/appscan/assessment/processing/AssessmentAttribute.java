/*
 * Supplies, as overridable methods, the text keys that an assessment writer works with. Most are
 * abstract so each subclass picks its own; the rest return fixed defaults. Many fields come as a
 * set: a value method and an id method that take the field's text, and a tag method that takes
 * none.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.common.Language;

import java.util.HashMap;

public abstract class AssessmentAttribute extends Data {
	
	protected abstract String getAssessmentRun_();
	
	protected abstract Object getAnalysisResultFile_();
	
	/**
	 * Concrete getters like this one return a fixed key that a subclass may keep or override.
	 */
	protected String getFdPropIds_(){
		return "prop_ids";
	}
	
	/**
	 * Renders the integer mapped to key as text. An absent key, or one mapped to null, yields "1",
	 * so with {a=3} key "a" gives "3" and key "b" gives "1".
	 */
	protected String getString(HashMap<String, Integer> values, String key){
		if(values.get(key) == null)
			return 1+"";

		return values.get(key)+"";
	}
	
	protected abstract String getFdVulnId_();
	
	/**
	 * Severity, confidence, display name, publish date, description, url, score and fix resolution
	 * text each form such a set. Taint trace type, taint direction and site language follow it
	 * with slight differences in naming or argument type.
	 */
	protected abstract String getFdSeverity_(String severity);
	
	protected abstract String getFdSeverityTag_();
	
	protected abstract String getFdSeverityId_(String severity);
	
	protected abstract String getFdConfidence_(String confidence);
	
	protected abstract String getFdConfidenceTag_();
	
	protected abstract String getFdConfidenceId_(String confidence);

	protected abstract String getFdAoId_();
	
	protected abstract String getFdRecordId_();
	
	protected abstract String getFdSiteId_();
	
	public String getFdCustomTag(){
		return "custom";
	}
	
	protected abstract String getTaintTraceType_(String type);
	
	protected abstract String getTaintTraceTypeId_(String typeId);
	
	protected abstract String getTaintTraceTypeIdTag_();
	
	protected abstract String getTaintDirection_(String direction);
	
	protected abstract String getTaintDirectionId_(String directionId);
	
	protected abstract String getTaintDirectionTag_();
	
	protected abstract String getLineCount_();
	
	protected abstract String getTaintNameId_();
	
	protected abstract String getSiteLanguage_(String lang);
	
	protected abstract String getSiteLanguageTag_();
	
	/**
	 * Returns null for every language by default, so only a subclass override yields an id. Its
	 * value and tag counterparts are abstract.
	 */
	protected String getSiteLanguageId_(Language.LANGUAGE lang){
		return null;
	}
	
	protected abstract String getTaintArg_();
	
	protected abstract String getTaintSiteId_();
	
	protected String getSiteId_(){
		return "id";
	}
	
	protected abstract String getSiteSignature_();
	
	protected abstract String getSiteRecordId_();
	
	protected abstract String getSiteContextId_();
	
	protected abstract String getSiteClassId_();

	protected abstract String getSiteCallerId_();

	protected abstract String getSiteOrdinal_();
	
	protected abstract String getSiteLine_();
	
	protected abstract String getFileId_();
	
	protected String getSiteColumn_(){
		return "col";
	}
	
	protected String getEntityType_(){
		return "entity_type";
	}
	
	protected String getEntityName_(){
		return "entity_name";
	}
	
	protected abstract String getSharedData_();
	
	protected abstract String getInfoFinding_();
	
	/**
	 * These cover each pairing of High, Med and Low (nine in all), then High, Med and Low alone,
	 * alongside getInfoFinding_.
	 */
	protected abstract String getHighHighFinding_();
	
	protected abstract String getHighMedFinding_();
	
	protected abstract String getHighLowFinding_();
	
	protected abstract String getMedHighFinding_();
	
	protected abstract String getMedMedFinding_();
	
	protected abstract String getMedLowFinding_();
	
	protected abstract String getLowHighFinding_();
	
	protected abstract String getLowMedFinding_();
	
	protected abstract String getLowLowFinding_();
	
	protected abstract String getHighFinding_();
	
	protected abstract String getMedFinding_();
	
	protected abstract String getLowFinding_();
	
	/**
	 * The only hook that returns a boolean rather than a key, so each subclass must decide it.
	 */
	protected abstract boolean writeLegacy_();
	
	protected abstract String getMethodTotal_();
	
	protected abstract String getClassTotal_();
	
	protected abstract String getTotalExcludedCount_();
	
	protected abstract String getAssessmentStats_();
	
	protected abstract String getTotalFindingsTag_();
	
	protected abstract String getFdDisplayName_(String displayName);
	
	/**
	 * From display name onward, the tag getters have fixed defaults, while severity and confidence
	 * leave theirs abstract.
	 */
	protected String getFdDisplayNameTag_(){
		return "display_name_id";
	}
	
	protected abstract String getFdDisplayNameId_(String displayName);
	
	protected abstract String getFdPublishDate_(String publishDate);
	
	protected String getFdPublishDateTag_(){
		return "publish_date_id";
	}
	
	protected abstract String getFdPublishDateId_(String publishDate);
	
	protected abstract String getFdDescription_(String description);
	
	protected String getFdDescriptionTag_(){
		return "description_id";
	}
	
	protected abstract String getFdDescriptionId_(String description);
	
	protected abstract String getFdUrl_(String url);
	
	protected String getFdUrlTag_(){
		return "url_id";
	}
	
	protected abstract String getFdUrlId_(String url);
	
	protected abstract String getFdScore_(String score);
	
	protected String getFdScoreTag_(){
		return "score_id";
	}
	
	protected abstract String getFdScoreId_(String score);
	
	protected abstract String getFdFixResolutionText_(String fixResolutionText);
	
	protected String getFdFixResolutionTextTag_(){
		return "fix_resolution_text_id";
	}
	
	protected abstract String getFdFixResolutionTextId_(String fixResolutionText);
	
	/**
	 * Public like getFdCustomTag and getModifiedConfidenceTag, so any caller can read these fixed
	 * keys, not just subclasses.
	 */
	public String getModifiedSeverityTag(){
		return "msev";
	}

	public String getModifiedVulnTag(){
		return "mvtype";
	}
	
	protected String getProjectName(){
		return "project_name";
	}

	public String getModifiedConfidenceTag() {
		return "mconf";
	}
}

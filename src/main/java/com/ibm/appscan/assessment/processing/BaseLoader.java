/*
 * Streams an assessment XML document through a pull reader and builds an Assessment from it. load
 * walks the events and hands each start and end tag to processStartElement and processEndElement.
 * Those handlers fill id-keyed tables of strings, files, sites, taints and finding records, which
 * later elements point into by numeric id. Tables are read when an element is seen, so referenced
 * entries must appear earlier in the document. Subclasses supply the attribute and tag names
 * through getAssessmentAttribute_, and the shared fields carry state from one element to the next.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.FindingProvider;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.Trace;

import java.io.File;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public abstract class BaseLoader {
	/**
	 * Built on first use by getStringList and never cleared by load, so strings from an earlier
	 * load stay in it.
	 */
	private HashMap<Integer, String> StringList = null;
	private HashMap<Integer, String> FileList = null;
	private HashMap<Integer, Site> SiteList = null;
	private HashMap<Integer, Taint> TaintList = null;
	private HashMap<Integer, FindingData> FindingDataList = null;
	/**
	 * Current finding record, shared across elements: set by a findingdata or finding start tag
	 * and then changed by later property and finding handling.
	 */
	private FindingData findingdata = null;
	/**
	 * Path of the analysis result file most recently entered; a finding falls back to its site's
	 * file only while this is still null.
	 */
	private String ARfile = null;
	private XMLStreamReader m_reader = null;
	private File m_file = null;
	/**
	 * True between the start and end of the analysis-result-file element, so that stats read there
	 * are counted for that file.
	 */
	private boolean m_in_file = false;
	/**
	 * Last line count read from stats; it is copied onto every finding seen afterwards until
	 * another count is read.
	 */
	private int m_line_count = 0;

	public BaseLoader(XMLStreamReader reader) {
		m_reader = reader;
	}

	public HashMap<Integer, String> getStringList() {
		if (StringList == null) {
			StringList = new HashMap<Integer, String>();
		}
		return StringList;
	}

	protected abstract AssessmentAttribute getAssessmentAttribute_();

	public String getARfile() {
		return ARfile;
	}

	/**
	 * Returns true only if parseInt succeeds; null, empty or non-numeric input makes parseInt
	 * throw NumberFormatException, so the result is false.
	 */
	public static boolean isInt(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	protected XMLStreamReader getReader() throws AssessmentException {
		return m_reader;
	}

	/**
	 * The application file defaults to "/" until an application element overwrites it.
	 */
	public Assessment load(Assessment assessment) throws AssessmentException {
		if (m_file != null) {
			assessment.getDetailsNode().setApplication(m_file.getName());
		}
		assessment.getDetailsNode().setApplicationFile("/");

		int event = 0;
		try {
			// The four lookup tables are rebuilt on each call, but the string table is not.
			TaintList = new HashMap<Integer, Taint>();
			FileList = new HashMap<Integer, String>();
			SiteList = new HashMap<Integer, Site>();
			FindingDataList = new HashMap<Integer, FindingData>();

			// Only start and end tags are acted on; text, comments and other events are skipped.
			while (getReader().hasNext()) {
				event = getReader().next();
				switch (event) {
				case XMLEvent.START_ELEMENT: {
					processStartElement(assessment);
					break;
				}
				case XMLEvent.END_ELEMENT: {
					processEndElement(assessment);
					break;
				}
				}
			}
		} catch (XMLStreamException e) {
			// Stream errors are printed and then rethrown wrapped in AssessmentException, so the
			// partly filled assessment is not returned.
			e.printStackTrace();
			throw new AssessmentException(e);
		}
		return assessment;
	}

	/**
	 * The findingdata name is compared in lower case, while the analysis-result-file tag must
	 * match case exactly.
	 */
	protected void processEndElement(Assessment assessment) throws NumberFormatException, AssessmentException {
		if ("findingdata".equals(getReader().getLocalName().toLowerCase())) {
			// Stores the current record under its id again, now including any note set by nested
			// property elements.
			FindingDataList.put(Integer.parseInt(findingdata.getId()), findingdata);
		} else if (getAssessmentAttribute_().getAnalysisResultFile_().equals(getReader().getLocalName())) {
			m_in_file = false;
		}
	}

	protected void processStartElement(Assessment assessment) throws AssessmentException {
		if (getAssessmentAttribute_().getAssessmentRun_().equals(getReader().getLocalName())) {
			assessment.getDetailsNode().setVersion(getReader().getAttributeValue(null, "version"));
		}

		if ("application".equals(getReader().getLocalName().toLowerCase())) {
			assessment.getDetailsNode().setApplication(getReader().getAttributeValue(null, "name"));
			assessment.getDetailsNode().setApplicationFile(getReader().getAttributeValue(null, "path"));
		}

		if ("project".equals(getReader().getLocalName().toLowerCase())) {
			assessment.getDetailsNode().setProject(getReader().getAttributeValue(null, "name"));
			assessment.getDetailsNode().setProjectFile(getReader().getAttributeValue(null, "path"));
		}

		// String entries are read by position: the first attribute is the numeric id and the
		// second the text, with "" stored when only one attribute is present.
		if ("string".equals(getReader().getLocalName().toLowerCase())) {
			if (getReader().getAttributeCount()>1){
				getStringList().put(Integer.parseInt(getReader().getAttributeValue(0)), getReader().getAttributeValue(1));
			}
			else{
				 getStringList().put(Integer.parseInt(getReader().getAttributeValue(0)), "");
			}
		}

		if ("file".equals(getReader().getLocalName().toLowerCase())) {
			// A file entry is stored only when its first attribute is named "id"; otherwise the
			// element is ignored.
			if (getReader().getAttributeName(0).getLocalPart().equals("id")) {
				if (getReader().getAttributeCount() > 1){
					String filePath = getReader().getAttributeValue(1);

					FileList.put(Integer.parseInt(getReader().getAttributeValue(0)), filePath);
				}
				else{
					FileList.put(Integer.parseInt(getReader().getAttributeValue(0)), "");
				}
			}
		}
		if ("site".equals(getReader().getLocalName().toLowerCase())) {
			String entity = null;
			// The entity attribute holds a string-table id, while entity type and column are
			// stored as raw text.
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getEntityName_()) != null) {
				entity = getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getEntityName_())));
			}

			String entity_type = null;
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getEntityType_()) != null) {
				entity_type = getReader().getAttributeValue(null, getAssessmentAttribute_().getEntityType_());
			}
		
			String column = null;
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteColumn_()) != null) {
				column = getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteColumn_());
			}
			
			// A missing or non-numeric line or ordinal falls back to 0, but the other id
			// attributes below throw NumberFormatException when missing.
			int line;
			try{
				line = Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteLine_()));
			} catch (Exception e) {
				line = 0;
			}
			
			int ord;
			try{
				ord = Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteOrdinal_()));
			} catch (Exception e) {
				ord = 0;
			}
			
			// File, caller, class, context, record and signature are all looked up by id, so an id
			// with no earlier entry yields null in the Site.
			Site site = new Site(FileList.get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFileId_()))), 
					             line, 
					             ord, 
					             getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteCallerId_()))), 
					             getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteClassId_()))), 
					             getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteContextId_()))), 
					             getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteRecordId_()))), 
					             getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteSignature_()))),
					             getAssessmentAttribute_().getSiteLanguage_(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteLanguageTag_())),
					             entity,
					             entity_type,
					             column);
			
			SiteList.put(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getSiteId_())), site);
		}

		if ("taint".equals(getReader().getLocalName().toLowerCase())) {
			// The taint's site must already be in SiteList; an unknown site id yields a Taint
			// holding null.
			Taint taint = new Taint(SiteList.get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getTaintSiteId_()))), 
					                Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getTaintArg_())), 
					                getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getTaintNameId_()))), 
					                getAssessmentAttribute_().getTaintDirection_(getReader().getAttributeValue(null, getAssessmentAttribute_().getTaintDirectionTag_())), 
					                getAssessmentAttribute_().getTaintTraceType_(getReader().getAttributeValue(null, getAssessmentAttribute_().getTaintTraceTypeIdTag_())));
			TaintList.put(Integer.parseInt(getReader().getAttributeValue(null, "id")), taint);
		}

		if ("findingdata".equals(getReader().getLocalName().toLowerCase())) {
			// A missing or empty project attribute gives the project name "", rather than an id
			// lookup.
			String proj_id = getReader().getAttributeValue(null, getAssessmentAttribute_().getProjectName());
			findingdata = new FindingData(SiteList.get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdSiteId_()))), 
										  getReader().getAttributeValue(null, getAssessmentAttribute_().getFdRecordId_()), 
										  getReader().getAttributeValue(null, getAssessmentAttribute_().getFdAoId_()),
										  getAssessmentAttribute_().getFdConfidence_(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdConfidenceTag_())), 
										  getAssessmentAttribute_().getFdSeverity_(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdSeverityTag_())), 
										  getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdVulnId_()))), 
										  getReader().getAttributeValue(null, getAssessmentAttribute_().getFdPropIds_()), 
										  (proj_id != null && proj_id.length() > 0) ? getStringList().get(Integer.parseInt(proj_id)) : "");
			// Each optional attribute below is applied only when present; the display-name through
			// fix-text fields also need a non-empty value, which is resolved through the string
			// table.
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getModifiedConfidenceTag()) != null) {
				findingdata.setModifiedConfidence(getAssessmentAttribute_().getFdConfidence_(getReader().getAttributeValue(null, getAssessmentAttribute_().getModifiedConfidenceTag())));
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getModifiedSeverityTag()) != null) {
				findingdata.setModifiedSeverity(getAssessmentAttribute_().getFdSeverity_(getReader().getAttributeValue(null, getAssessmentAttribute_().getModifiedSeverityTag())));
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getModifiedVulnTag()) != null) {
				findingdata.setModifiedVuln(getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getModifiedVulnTag()))));
			}
			// Marks the record custom whenever the attribute exists, whatever its value.
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getFdCustomTag()) != null) {
				findingdata.setCustom("true");
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getFdDisplayNameTag_()) != null && getReader().getAttributeValue(null, getAssessmentAttribute_().getFdDisplayNameTag_()).length() > 0) {
				findingdata.setDisplayName(getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdDisplayNameTag_()))));
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getFdPublishDateTag_()) != null && getReader().getAttributeValue(null, getAssessmentAttribute_().getFdPublishDateTag_()).length() > 0) {
				findingdata.setPublishDate(getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdPublishDateTag_()))));
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getFdDescriptionTag_()) != null && getReader().getAttributeValue(null, getAssessmentAttribute_().getFdDescriptionTag_()).length() > 0) {
				findingdata.setDescription(getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdDescriptionTag_()))));
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getFdUrlTag_()) != null && getReader().getAttributeValue(null, getAssessmentAttribute_().getFdUrlTag_()).length() > 0) {
				findingdata.setUrl(getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdUrlTag_()))));
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getFdScoreTag_()) != null && getReader().getAttributeValue(null, getAssessmentAttribute_().getFdScoreTag_()).length() > 0) {
				findingdata.setScore(getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdScoreTag_()))));
			}
			if (getReader().getAttributeValue(null, getAssessmentAttribute_().getFdFixResolutionTextTag_()) != null && getReader().getAttributeValue(null, getAssessmentAttribute_().getFdFixResolutionTextTag_()).length() > 0) {
				findingdata.setFixResolutionText(getStringList().get(Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getFdFixResolutionTextTag_()))));
			}
			findingdata.setId(getReader().getAttributeValue(null, "id"));
			FindingDataList.put(Integer.parseInt(findingdata.getId()), findingdata);
		}
		
		// Sets the note on whichever record was most recently started or looked up.
		if ("property".equals(getReader().getLocalName().toLowerCase())) {
			findingdata.setNote(getReader().getAttributeValue(null, "value"));
		}
		
		if (getAssessmentAttribute_().getAnalysisResultFile_().equals(getReader().getLocalName())) {
			m_in_file = true;
			// The file_id must match a file entry read earlier, or ARfile becomes null.
			ARfile = FileList.get(Integer.parseInt(getReader().getAttributeValue(null, "file_id")));
		}

		if (getAssessmentAttribute_().getAssessmentStats_().equals(getReader().getLocalName())) {
			String date = getReader().getAttributeValue(null, "date");

			if (date != null) {
				// The date is parsed as a whole number of type long; a non-numeric value throws
				// NumberFormatException.
				assessment.getDetailsNode().setTimeCreated(Long.parseLong(date));
			}

			if (m_in_file) {
				m_line_count = Integer.parseInt(getReader().getAttributeValue(null, getAssessmentAttribute_().getLineCount_()));
				assessment.addFileToMap(ARfile, m_line_count);
			}
		}

		if ("finding".equals(getReader().getLocalName().toLowerCase())) {
			// data_id must name a findingdata element read earlier, or findingdata is null here.
			findingdata = FindingDataList.get(Integer.parseInt(getReader().getAttributeValue(null, "data_id")));
			if(ARfile == null){
				ARfile = findingdata.getSite().getFile();
			}
			Trace trace = null;
			
			String traceStr = getReader().getAttributeValue(null, "trace");
			if (traceStr != null) {
				trace = new Trace();
				
				// Processing trace attribute
				String[] taint_ids = traceStr.split("(\\,|\\.)+");				
				// Stripping the leading digits and splitting on digit runs gives the separators:
				// "3,5.7" becomes ",5.7" and then "," and ".", trailing empties dropped.
				String[] order = traceStr.replaceAll("^[0-9]+", "").split("[0-9]+");
								
				for (int i = 0; i < taint_ids.length; i++) {
					// Each taint is paired with the separator that follows it, and the last one
					// gets "": taint 3 gets ",", 5 gets "." and 7 gets "".
					trace.addTaintItem(TaintList.get(Integer.parseInt(taint_ids[i])), i < order.length ? order[i] : "");
				}
			}

			findingdata.setLineCount(m_line_count);

			// The custom value passed here comes from the finding element itself, not from the
			// record.
			Finding finding = FindingProvider.getFinding(trace, ARfile, findingdata.getNote(), getReader().getAttributeValue(null, "custom"), findingdata);

			setExcluded(finding);
			
			if (getReader().getAttributeValue(null, "urls") != null) {
				//the urls value might contain , for example, from a value "0,1"
				String urlString = getReader().getAttributeValue(null, "urls");
				String finalUrl = "";
				// Each comma-separated id is resolved in the string table and rejoined with
				// commas: "0,1" becomes string 0, a comma, then string 1.
				if(urlString.contains(",")){
					for(String u : urlString.split(",")){
						if(!"".equals(finalUrl))
							finalUrl = finalUrl + ",";
						finalUrl = finalUrl + getStringList().get(Integer.parseInt(u));
					}
				}else{
					finalUrl = getStringList().get(Integer.parseInt(urlString));
				}
				finding.setUrl(finalUrl);
			}

			assessment.addFinding(finding);
		}
	}

	Trace deserializeTrace(String trace) {
		return null;
	}

	/**
	 * Leaves the flag untouched when the attribute is absent; Boolean.parseBoolean is true only
	 * for "true" in any case, so any other value sets false.
	 */
	protected void setExcluded(Finding finding) throws AssessmentException {
		if (getReader().getAttributeValue(null, "excluded") != null) {
			finding.setExcluded(Boolean.parseBoolean(getReader().getAttributeValue(null, "excluded")));
		}
	}

}

/*
 * Turns an Assessment into pooled XML. write() gathers the reported findings and then the excluded
 * ones. fillFindings walks them and gives each distinct string, file, site, taint and finding-data
 * value a 1-based id in insertion-ordered maps. Only after that does write call the subclass's
 * writeFindings, which can use writeDetails, writePools, writeFindingStart and writeFinding to
 * emit elements that refer to those ids. Element and attribute names, and whether legacy-only
 * parts appear, come from the subclass's AssessmentAttribute. Subclasses can also remap languages,
 * vulnerability names and site context through the getLanguageForWs, getVulnForLanguage and
 * adjustSiteContextForWs hooks.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.common.Language;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Writes findings and URLs into a XML file (or file stream)
 */

public abstract class BaseWriter extends Data {

	/**
	 * List of findings
	 */
	private List<Finding> findingList;

	/**
	 * Pool of strings used within output XML (see XML format specification for explanations)
	 */
	private LinkedHashMap<String, Integer> StringList; // holds index values for the String Pool

	/**
	 * Pool of files used within output XML (see XML format specification for explanations)
	 */
	private LinkedHashMap<String, Integer> FileList; // holds index values for the File Pool

	/**
	 * Pool of sites used within output XML (see XML format specification for explanations)
	 */
	private LinkedHashMap<Site, Integer> SiteList;

	/**
	 * Pool of taints used within output XML (see XML format specification for explanations)
	 */
	private LinkedHashMap<Taint, Integer> TaintList;

	/**
	 * Pool of finding data used within output XML (see XML format specification for explanations)
	 */
	private LinkedHashMap<FindingData, Integer> FindingDataList;

	/**
	 * Assessment being written, set by write or setAssessment. fillFindings reads its project
	 * name, writeDetails its counts and writeFindingStart its file map.
	 */
	private Assessment w_assessment;

	/**
	 * Number of excluded findings
	 */
	private int m_excluded_count;

	/**
	 * Output XML file
	 */
	private File m_file;

	/**
	 * Stream for writing the XML content
	 */
	private OutputStream m_stream;

	/**
	 * Writer for the Output XML
	 */
	private AppScanXmlStreamWriter m_writer;

	/**
	 * Transformer for the output XML writing
	 */
	private Transformer m_transformer;

	/**
	 * Document builder for creation of XML content
	 */
	private DocumentBuilder m_builder;

	/**
	 * Factory for building a document builder
	 */
	private DocumentBuilderFactory m_factory;

	/**
	 * Language
	 */
	private Language.LANGUAGE m_language = Language.LANGUAGE.UNKNOWN;


	/**
	 * Constructor
	 * @param f - A File
	 * @throws AssessmentException
	 */
	public BaseWriter(File f) throws AssessmentException {
		// Missing parent directories are created first so that FileOutputStream can open the file.
		// Its FileNotFoundException is wrapped in an AssessmentException.
		m_excluded_count = 0;
		m_file = f;
		if(m_file.getParentFile()!=null && !m_file.getParentFile().exists())
			m_file.getParentFile().mkdirs();
		try {
			m_stream = new BufferedOutputStream(new FileOutputStream(m_file));
		} catch (FileNotFoundException e) {
			throw new AssessmentException(e);
		}
	}

	/**
	 * The caller's stream is used as it is, and m_file stays null. The stream is closed through
	 * the XML writer at the end of write.
	 */
	public BaseWriter(OutputStream s) throws AssessmentException{
		m_excluded_count = 0;
		m_stream = s;
	}

	/**
	 * Lets a subclass set the assessment without calling write. A later write replaces it.
	 */
	protected void setAssessment(Assessment a){
		w_assessment = a;
	}

	abstract protected AssessmentAttribute getAssessmentAttribute_();

	/**
	 * The pool getters return null until write has created the maps, so they must not be used
	 * before write starts.
	 */
	protected HashMap<String,Integer> getStringList() {
		return StringList;
	}

	protected LinkedHashMap<String,Integer> getFileList() {
		return FileList;
	}

	protected LinkedHashMap<Site,Integer> getSiteList() {
		return SiteList;
	}

	protected LinkedHashMap<Taint,Integer> getTaintList() {
		return TaintList;
	}

	protected LinkedHashMap<FindingData,Integer> getFindingDataList() {
		return FindingDataList;
	}

	protected Assessment getAssessment() {
		return w_assessment;
	}

	/**
	 * The name is parsed by Language.getLanguage and then passed through the getLanguageForWs
	 * hook, so subclasses see the mapped value.
	 */
	protected void setLanguage(String lang){
		m_language = getLanguageForWs(Language.getLanguage(lang));
	}

	protected Language.LANGUAGE getLanguage(){
		return m_language;
	}

	/**
	 * The count starts at zero only in the constructors, and write never resets it. Every
	 * fillFindings pass adds to it.
	 */
	protected int getExcludedCount(){
		return m_excluded_count;
	}

	protected void incrementExcludedCount(){
		m_excluded_count++;
	}

	protected List<Finding> getFindingList(){
		return findingList;
	}

	/**
	 * Created once on first use and reused afterwards.
	 */
	protected DocumentBuilderFactory getFactory() {
		if(m_factory==null){
			m_factory = DocumentBuilderFactory.newInstance();
		}
		return m_factory;
	}

	/**
	 * Unlike the factory and the transformer, a new builder is made on every call, and it replaces
	 * the one held in m_builder.
	 */
	protected DocumentBuilder getBulder() throws AssessmentException{
		try {
			m_builder = getFactory().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new AssessmentException(e);
		}
		return m_builder;
	}

	/**
	 * Built and cached on first use. Output is indented by two spaces through the Apache xslt
	 * indent-amount key and is marked standalone.
	 */
	protected Transformer getTransformer() throws AssessmentException{
		if(m_transformer==null){
			try {
				TransformerFactory transform_factory = TransformerFactory.newInstance();
				m_transformer = transform_factory.newTransformer();
				m_transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				m_transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				m_transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			} catch (TransformerConfigurationException tce) {
				throw new AssessmentException(tce);
			}
		}
		return m_transformer;
	}

	/**
	 * Wraps m_stream on the first call and returns the same writer afterwards. writeFindings and
	 * the close in write therefore act on one writer.
	 */
	protected AppScanXmlStreamWriter getWriter() throws AssessmentException{
		if(m_writer == null){
			m_writer = new AppScanXmlStreamWriter(m_stream);
		}
		return m_writer;
	}

	/**
	 * Write Assessment content into XML output
	 * @param assessment - Assessment to be written
	 * @throws AssessmentException
	 */
	public void write(Assessment assessment)
	throws AssessmentException {
		// Order matters here: set the assessment, build the finding list, create empty pools, pick
		// the language, fill the pools, write, and close.
		w_assessment = assessment;

		// Excluded findings come after the reported ones, so any pool entries they add get higher
		// ids.
		findingList = new ArrayList<Finding>();
		findingList.addAll(w_assessment.getFindingList());
		findingList.addAll(w_assessment.getExcludedFindings());

		// The pools are recreated on each call, so ids from an earlier write do not carry over.
		StringList = new LinkedHashMap<String, Integer>();
		FileList = new LinkedHashMap<String, Integer>();
		SiteList = new LinkedHashMap<Site, Integer>();
		TaintList = new LinkedHashMap<Taint, Integer>();
		FindingDataList = new LinkedHashMap<FindingData, Integer>();

		// Only the first finding decides the writer language. The hook runs here and again inside
		// setLanguage. With no findings the language stays as it was.
		if(findingList.size() > 0)
			setLanguage(getLanguageForWs(findingList.get(0).getLanguage()).toString());

		// The pools must be complete before writing, because the write methods look up ids with
		// get and convert them with Integer.toString.
		try {
			fillFindings(getFindingList());
			writeFindings(getWriter(), getFindingList()); // write the finding nodes
		} catch (XMLStreamException e) {
			throw new AssessmentException(e);
		} finally {
			// The writer is closed even when writing fails. An exception thrown by close replaces
			// any exception from the try block.
			try {
				getWriter().close(); // close the stream
			} catch (XMLStreamException e) {
				throw new AssessmentException(e);
			}
		}
	}

	/**
	 * Builds pools for values
	 * @param findings - Findings whose values will be used
	 */
	protected void fillFindings(List<Finding> findings){
		// The empty string takes id 1 in both the string and file pools. Putting the same key
		// again leaves its id and position unchanged. For example, with project "P" the string
		// pool becomes {"":1, "P":2}, and the next new string gets 3.
		getStringList().put("", 1);
		getFileList().put("", 1);
		StringList.put("", 1);
		if(w_assessment!=null&&w_assessment.getDetailsNode().getProject()!=null){
			StringList.put(w_assessment.getDetailsNode().getProject(), StringList.keySet().size() + 1);
		}
		FileList.put("", 1);

		// For each finding the code counts exclusions, registers its file, then pools its data and
		// its trace. Because ids are size()+1 and entries are never removed, ids stay unique and
		// match insertion order.
		for (Finding finding : findings) {
			if(finding.isExcluded())
				incrementExcludedCount();
			if (getFileList().get(finding.getFile()) == null) { // fill file
				// list
				getFileList().put(
						finding.getFile(),
						getFileList().keySet().size() + 1);
			}
			fillFindingDataList(finding);
			fillTraceList(finding);
		}
	}

	protected abstract void writeFindings(AppScanXmlStreamWriter writer,
			List<Finding> findingList) throws XMLStreamException ;

	/**
	 * Hook for adjusting the site context of finding data; does nothing by default
	 * @param fd finding data
	 */
	protected void adjustSiteContextForWs(FindingData fd){

	}

	/**
	 * Fills pool values for FindingData
	 * @param finding
	 */
	public void fillFindingDataList(Finding finding) {

		// The hook runs before the site is pooled, so any context change it makes is what gets
		// registered.
		adjustSiteContextForWs(finding.getData());

		fillSiteList(finding.getData().getSite()); // fill site list

		// The vulnerability is pooled under its mapped name, which is the form writePools looks up
		// for the vuln attribute.
		if (StringList.get(getVulnForLanguage(finding.getData().getVuln_type())) == null) {
			StringList.put(
					getVulnForLanguage(finding.getData().getVuln_type()),
					StringList.keySet().size() + 1);
		}


		if(finding.getData().getModifiedVuln()!=null && StringList.get(getVulnForLanguage(finding.getData().getModifiedVuln())) == null)
			StringList.put(getVulnForLanguage(finding.getData().getModifiedVuln()),StringList.keySet().size() + 1);

		// The note is copied onto the data before the data is pooled, so writePools can emit it as
		// a Property child.
		finding.getData().setNote(finding.getNote());

		// Findings whose data compares equal share one FindingData entry and one data_id.
		if (FindingDataList.get(finding.getData()) == null) {
			FindingDataList.put(finding.getData(), FindingDataList.keySet()
					.size() + 1);
		}
		// Only the non-legacy format uses these fields. A null value is still pooled, once, as a
		// null key, because LinkedHashMap allows a null key and get returns null for it while
		// absent.
		if(!getAssessmentAttribute_().writeLegacy_()){

			if (StringList.get(finding.getData().getConfidence()) == null) {
				StringList.put(finding.getData().getConfidence(), StringList
						.keySet().size()
						+ 1);
			}
			if (StringList.get(finding.getData().getSeverity()) == null) {
				StringList.put(finding.getData().getSeverity(), StringList.keySet()
						.size() + 1);
			}
			if (StringList.get(finding.getData().getModifiedConfidence()) == null) {
				StringList.put(finding.getData().getModifiedConfidence(), StringList
						.keySet().size()
						+ 1);
			}
			if (StringList.get(finding.getData().getModifiedSeverity()) == null) {
				StringList.put(finding.getData().getModifiedSeverity(), StringList.keySet()
						.size() + 1);
			}
			if (StringList.get(finding.getData().getDisplayName()) == null) {
				StringList.put(finding.getData().getDisplayName(), StringList
						.keySet().size()
						+ 1);
			}
			if (StringList.get(finding.getData().getPublishDate()) == null) {
				StringList.put(finding.getData().getPublishDate(), StringList
						.keySet().size()
						+ 1);
			}
			if (StringList.get(finding.getData().getDescription()) == null) {
				StringList.put(finding.getData().getDescription(), StringList
						.keySet().size()
						+ 1);
			}
			if (StringList.get(finding.getData().getUrl()) == null) {
				StringList.put(finding.getData().getUrl(), StringList
						.keySet().size()
						+ 1);
			}
			if (StringList.get(finding.getData().getScore()) == null) {
				StringList.put(finding.getData().getScore(), StringList
						.keySet().size()
						+ 1);
			}
			if (StringList.get(finding.getData().getFixResolutionText()) == null) {
				StringList.put(finding.getData().getFixResolutionText(), StringList
						.keySet().size()
						+ 1);
			}
		}
		// The project name is pooled in both formats, and the legacy branch of writePools looks it
		// up.
		if (StringList.get(finding.getData().getProjectName()) == null) {
			StringList.put(finding.getData().getProjectName(), StringList
					.keySet().size()
					+ 1);
		}

		// In the legacy format this is the only place the data URL is pooled. In the other format
		// the check finds the entry added above and does nothing.
		if (finding.getData().getUrl() != null && StringList.get(finding.getData().getUrl()) == null) {
			StringList.put(finding.getData().getUrl(), StringList
					.keySet().size()
					+ 1);
		}
	}

	/**
	 * Fills pool values for Site
	 * @param site
	 */
	public void fillSiteList(Site site) {
		// Each distinct site registers its fields only the first time it is seen.
		if (SiteList.containsKey(site)) { // fill site list
			return;
		}
			SiteList.put(site, SiteList.keySet().size() + 1);

			// Site files share the file pool, and its ids, with finding files.
			if (FileList.get(site.getFile()) == null)
				FileList.put(site.getFile(), FileList.keySet().size() + 1);

			if (StringList.get(site.getCaller()) == null)
				StringList.put(site.getCaller(),
						StringList.keySet().size() + 1);

			if (StringList.get(site.getThisclass()) == null)
				StringList.put(site.getThisclass(),
						StringList.keySet().size() + 1);

			if (StringList.get(site.getContext()) == null)
				StringList.put(site.getContext(),
						StringList.keySet().size() + 1);

			if (StringList.get(site.getMethod()) == null)
				StringList.put(site.getMethod(),
						StringList.keySet().size() + 1);

			if (StringList.get(site.getSignature()) == null)
				StringList.put(site.getSignature(), StringList.keySet()
						.size() + 1);

			// The entity name is pooled only when present, the same condition under which
			// writePools writes the entity attributes.
			if ((site.getEntityName() != null)
					&& (StringList.get(site.getEntityName()) == null))
				StringList.put(site.getEntityName(),
						StringList.keySet().size() + 1);

			// The language string is pooled only in the non-legacy format. It goes through the
			// same hook used when sites are written.
			if(!getAssessmentAttribute_().writeLegacy_())
				if (StringList.get(getLanguageForWs(site.getLanguage()).toString()) == null)
					StringList.put(getLanguageForWs(site.getLanguage()).toString(),
							StringList.keySet().size() + 1);
	}

	/**
	 * Fills pool values for Taint
	 * @param finding
	 */
	public void fillTraceList(Finding finding) {

		// A finding without a trace adds nothing to the taint pool.
		if (finding.getTrace() == null)
			return;

		List<Taint> taintList = finding.getTrace().getTaintList();
		for (Taint taint : taintList) {

			// Taints are deduplicated, but their site and strings are checked on every pass. The
			// guards keep the ids unchanged.
			if (TaintList.get(taint) == null)
				TaintList
						.put(taint, TaintList.keySet().size() + 1);

			// Pooling the taint's site lets the TaintPool and Site references resolve with get
			// later.
			fillSiteList(taint.getSite());

			if (StringList.get(taint.getName()) == null)
				StringList.put(taint.getName(), StringList.keySet()
						.size() + 1);

			if(!getAssessmentAttribute_().writeLegacy_()){
				if (StringList.get(taint.getDirection()) == null)
					StringList.put(taint.getDirection(), StringList.keySet()
							.size() + 1);

				if (StringList.get(taint.getTrace_type()) == null)
					StringList.put(taint.getTrace_type(), StringList
							.keySet().size()
							+ 1);
			}
		}
	}

	/**
	 * Write Details XML node
	 * @param writer
	 * @param findings
	 * @throws XMLStreamException
	 */
	public void writeDetails(AppScanXmlStreamWriter writer, List<Finding> findings)
			throws XMLStreamException {

		// write assessment stats
		writer.writeStartElement(this.getAssessmentAttribute_().getAssessmentRun_());
		// The run element opened just above is left open. Only the stats, config and shared-data
		// children are closed here.
		writer.writeAttribute("name", getAssessment().getDetailsNode().getApplication());
		writer.writeAttribute("version", getAssessment().getDetailsNode().getVersion());

		writer.writeStartElement(getAssessmentAttribute_().getAssessmentStats_());
		if(getAssessmentAttribute_().writeLegacy_())
			writer.writeAttribute(this.getAssessmentAttribute_().getTotalExcludedCount_(), Integer.toString(getExcludedCount()));
		// Seconds since the epoch at the moment of writing.
		writer.writeAttribute("date", Long.toString(System.currentTimeMillis()/1000));
		// These stats are always written as the constant 0. line_total is the only measured value
		// among them.
		writer.writeAttribute(this.getAssessmentAttribute_().getClassTotal_(), "0");
		writer.writeAttribute("duration", "0");
		writer.writeAttribute("error_status", "0");
		writer.writeAttribute("line_total", Integer.toString(w_assessment.getTotalLines()));
		writer.writeAttribute("total_call_sites", "0");
		writer.writeAttribute("total_call_sites_informational", "0");
		writer.writeAttribute("total_call_sites_not_vulnerable", "0");
		writer.writeAttribute("max_vdensity", "0");
		writer.writeAttribute("max_vkloc", "0");

		if(getAssessmentAttribute_().writeLegacy_())
			writer.writeAttribute("language_type", Integer.toString(getLanguages().indexOf(this.getLanguage().to90String())));
		writer.writeAttribute(this.getAssessmentAttribute_().getMethodTotal_(), "0");
		// The row is the first level and the column the second, as the getters name them. For
		// example, [0][2] goes under the HighLow attribute and [2][0] under LowHigh.
		writer.writeAttribute(this.getAssessmentAttribute_().getHighHighFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[0][0]));
		writer.writeAttribute(this.getAssessmentAttribute_().getHighMedFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[0][1]));
		writer.writeAttribute(this.getAssessmentAttribute_().getHighLowFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[0][2]));
		writer.writeAttribute(this.getAssessmentAttribute_().getMedHighFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[1][0]));
		writer.writeAttribute(this.getAssessmentAttribute_().getMedMedFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[1][1]));
		writer.writeAttribute(this.getAssessmentAttribute_().getMedLowFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[1][2]));
		writer.writeAttribute(this.getAssessmentAttribute_().getLowHighFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[2][0]));
		writer.writeAttribute(this.getAssessmentAttribute_().getLowMedFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[2][1]));
		writer.writeAttribute(this.getAssessmentAttribute_().getLowLowFinding_(), Integer.toString(getAssessment().getDetailsNode().getCounts()[2][2]));
		writer.writeAttribute(this.getAssessmentAttribute_().getHighFinding_(), Integer.toString(getAssessment().getDetailsNode().getNumHighFindings()));
		writer.writeAttribute(this.getAssessmentAttribute_().getMedFinding_(), Integer.toString(getAssessment().getDetailsNode().getNumMediumFindings()));
		writer.writeAttribute(this.getAssessmentAttribute_().getLowFinding_(), Integer.toString(getAssessment().getDetailsNode().getNumLowFindings()));
		writer.writeAttribute(this.getAssessmentAttribute_().getInfoFinding_(), Integer.toString(getAssessment().getDetailsNode().getNumInfoFindings()));
		writer.writeAttribute(this.getAssessmentAttribute_().getTotalFindingsTag_(), Integer.toString(getAssessment().getDetailsNode().getNumFindings()));

		// Counts are merged by mapped vulnerability name. If two keys map to the same name, their
		// high, medium and low counts are summed into one VulnType. HashMap iteration leaves the
		// order of VulnType elements unspecified.
		HashMap<String, VulnCounter> counters = new HashMap<String, VulnCounter>();
		for(String v : getAssessment().getDetailsNode().getVulnCounters().keySet()){
			if(!counters.containsKey(getVulnForLanguage(v)))
				counters.put(getVulnForLanguage(v), new VulnCounter(getVulnForLanguage(v)));
			counters.get(getVulnForLanguage(v)).setHighCount(counters.get(getVulnForLanguage(v)).getHighCount()+getAssessment().getDetailsNode().getVulnCounters().get(v).getHighCount());
			counters.get(getVulnForLanguage(v)).setMedCount(counters.get(getVulnForLanguage(v)).getMedCount()+getAssessment().getDetailsNode().getVulnCounters().get(v).getMedCount());
			counters.get(getVulnForLanguage(v)).setLowCount(counters.get(getVulnForLanguage(v)).getLowCount()+getAssessment().getDetailsNode().getVulnCounters().get(v).getLowCount());
		}
		for(String v : counters.keySet()){
			writer.writeStartElement("VulnType");
			writer.writeAttribute("name", v);
			writer.writeAttribute(this.getAssessmentAttribute_().getHighFinding_(), Integer.toString(counters.get(v).getHighCount()));
			writer.writeAttribute(this.getAssessmentAttribute_().getMedFinding_(), Integer.toString(counters.get(v).getMedCount()));
			writer.writeAttribute(this.getAssessmentAttribute_().getLowFinding_(), Integer.toString(counters.get(v).getLowCount()));
			writer.writeEndElement();
		}
		// Closes the stats element, so the VulnType elements sit inside it.
		writer.writeEndElement();

		// The legacy configuration is written with fixed values apart from the application and
		// project names and paths. The Project child is left out when there is no project.
		if(getAssessmentAttribute_().writeLegacy_()){
			writer.writeStartElement("AssessmentConfig");
				writer.writeAttribute("analysis_type", "2");
				writer.writeAttribute("assessment_type", "1");
				writer.writeAttribute("stop_on_error", "false");
				writer.writeStartElement("ScanConfig");
					writer.writeAttribute("description_id", "msg.scanconfig.normal.description");
					writer.writeAttribute("identifier", "Normal");
					writer.writeAttribute("is_added", "false");
					writer.writeAttribute("is_shared", "false");
					writer.writeAttribute("name_id", "msg.scanconfig.normal.name");
				writer.writeEndElement();
				writer.writeStartElement("Application");
					writer.writeAttribute("name", getAssessment().getDetailsNode().getApplication());
					writer.writeAttribute("path", getAssessment().getDetailsNode().getApplicationFile());
				writer.writeEndElement();
				if(getAssessment().getDetailsNode().getProject()!=null){
					writer.writeStartElement("Project");
					writer.writeAttribute("name", getAssessment().getDetailsNode().getProject());
					writer.writeAttribute("path", getAssessment().getDetailsNode().getProjectFile());
				writer.writeEndElement();
				}
			writer.writeEndElement();
		}
		writer.writeStartElement(getAssessmentAttribute_().getSharedData_());
		// The sum of all five pool sizes. For example, 4 strings, 2 files, 1 site, 0 taints and 1
		// finding data give 8. It is correct only after fillFindings has run.
		writer.writeAttribute("total_objects", Integer.toString(getStringList().keySet().size()+getFileList().keySet().size()+getSiteList().size()+getTaintList().keySet().size()+getFindingDataList().keySet().size()));
		writer.writeEndElement();
	}
	
	/**
	 * Identity by default. Subclasses override it to map languages for both pooling and writing.
	 */
	protected Language.LANGUAGE getLanguageForWs(Language.LANGUAGE lang){
		return lang;
	}
	
	/**
	 * Identity by default. It maps vulnerability names consistently between pooling, counters and
	 * output.
	 */
	protected String getVulnForLanguage(String vuln){
		return vuln;
	}

	/**
	 * Write pools into XML
	 * @param writer
	 * @throws XMLStreamException
	 */
	public void writePools(AppScanXmlStreamWriter writer) throws XMLStreamException {
		// write string pool
		writer.writeStartElement("StringPool");
		// Iteration follows insertion order, and ids were assigned as size()+1, so elements come
		// out with ids 1, 2, 3 and so on.
		for (String key : getStringList().keySet()) {
			writer.writeStartElement("String");
			writer.writeAttribute("id", Integer.toString((getStringList()
					.get(key))));
			writer.writeAttribute("value", key);
			writer.writeEndElement();
		}
		writer.writeEndElement();

		// write file pool
		writer.writeStartElement("FilePool");
		for (String key : getFileList().keySet()) {
			writer.writeStartElement("File");
			writer.writeAttribute("id", Integer.toString(getFileList().get(
					key)));
			writer.writeAttribute("value", key);
			writer.writeEndElement();
		}
		writer.writeEndElement();

		// write site pool
		writer.writeStartElement("SitePool");
		for (Site s : getSiteList().keySet()) {
			writer.writeStartElement("Site");
			// String-valued site fields are written as string-pool references resolved by
			// AssessmentAttribute.getString. The file is looked up in the file pool.
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteCallerId_(),
					getAssessmentAttribute_().getString(getStringList(), s.getCaller()
							.toString()));
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteClassId_(),
					getAssessmentAttribute_().getString(getStringList(), s.getThisclass()
							.toString()));
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteContextId_(),
					getAssessmentAttribute_().getString(getStringList(), s.getContext()
							.toString()));
			writer.writeAttribute(this.getAssessmentAttribute_().getFileId_(),
					getAssessmentAttribute_().getString(getFileList(), s.getFile()
							.toString()));
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteId_(),
					Integer.toString(getSiteList().get(s)));
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteLanguageTag_(),
					getAssessmentAttribute_().getSiteLanguageId_(getLanguageForWs(s.getLanguage())));
			// Line and ordinal are written as plain numbers, not pool references.
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteLine_(),
					Integer.valueOf(s.getLine()).toString());
			// The method id is read straight from the pool. This works because fillSiteList always
			// pools a site's method.
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteRecordId_(),
					Integer.toString(getStringList().get(s.getMethod())));
			writer.writeAttribute(this.getAssessmentAttribute_().getSiteOrdinal_(),
					Integer.valueOf(s.getOrdinal()).toString());
			writer.writeAttribute(getAssessmentAttribute_().getSiteSignature_(),
					getAssessmentAttribute_().getString(getStringList(), s.getSignature()
							.toString()));
			if (s.getEntityName() != null) {
				writer.writeAttribute("entity_name", getAssessmentAttribute_().getString(getStringList(), s.getEntityName()));
				writer.writeAttribute("entity_type", s.getEntityType());
			}
			if (s.getColumn() != null) {
				writer.writeAttribute("col", s.getColumn());
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();

		// write taint pool
		writer.writeStartElement("TaintPool");
		for (Taint t : getTaintList().keySet()) {
			writer.writeStartElement("Taint");
			writer.writeAttribute(this.getAssessmentAttribute_().getTaintArg_(),
					t.getArg().toString());
			// Direction and trace type are turned into ids by AssessmentAttribute, not by the
			// string pool.
			writer.writeAttribute(this.getAssessmentAttribute_().getTaintDirectionTag_(),
					getAssessmentAttribute_().getTaintDirectionId_(t.getDirection()));
			writer.writeAttribute("id", Integer.toString(getTaintList()
					.get(t)));
			writer.writeAttribute(getAssessmentAttribute_().getTaintNameId_(),
					getAssessmentAttribute_().getString(getStringList(), t.getName()
							.toString()));
			// The site id resolves because fillTraceList pools every taint's site.
			writer.writeAttribute(this.getAssessmentAttribute_().getTaintSiteId_(),
					Integer.toString(getSiteList().get(t.getSite())));
			writer.writeAttribute(this.getAssessmentAttribute_().getTaintTraceTypeIdTag_(),
					getAssessmentAttribute_().getTaintTraceTypeId_(t.getTrace_type()));
			writer.writeEndElement();
		}
		writer.writeEndElement();

		// write finding data pool
		writer.writeStartElement("FindingDataPool");
		for (FindingData fd : getFindingDataList().keySet()) {
			writer.writeStartElement("FindingData");
			writer.writeAttribute("ao_id", fd.getAo());
			// Confidence and severity are encoded by AssessmentAttribute. Their modified versions
			// appear only when set.
			writer.writeAttribute(getAssessmentAttribute_().getFdConfidenceTag_(),
					getAssessmentAttribute_().getFdConfidenceId_(fd.getConfidence()));
			writer.writeAttribute("id", Integer.toString(getFindingDataList()
					.get(fd)));
			writer.writeAttribute(getAssessmentAttribute_().getFdRecordId_(), fd.getMethod());
			writer.writeAttribute(getAssessmentAttribute_().getFdSeverityTag_(),
					getAssessmentAttribute_().getFdSeverityId_(fd.getSeverity()));
			writer.writeAttribute(this.getAssessmentAttribute_().getFdSiteId_(),
					Integer.toString(getSiteList().get(fd.getSite())));
			writer.writeAttribute(getAssessmentAttribute_().getFdVulnId_(),
					getAssessmentAttribute_().getString(getStringList(), getVulnForLanguage(fd.getVuln_type().toString())));
			writer.writeAttribute(getAssessmentAttribute_().getFdPropIds_(), fd.getPropertyList());
			if(fd.getModifiedConfidence()!=null)
				writer.writeAttribute(getAssessmentAttribute_().getModifiedConfidenceTag(), getAssessmentAttribute_().getFdConfidenceId_(fd.getModifiedConfidence()));
			if(fd.getModifiedSeverity()!=null)
				writer.writeAttribute(getAssessmentAttribute_().getModifiedSeverityTag(), getAssessmentAttribute_().getFdSeverityId_(fd.getModifiedSeverity()));
			if(fd.getModifiedVuln()!=null)
				writer.writeAttribute(getAssessmentAttribute_().getModifiedVulnTag(), getAssessmentAttribute_().getString(getStringList(), fd.getModifiedVuln().toString()));
			if(fd.isCustom()) 
				writer.writeAttribute(getAssessmentAttribute_().getFdCustomTag(), "true");
			// The project name reference is written only in the legacy format. It relies on
			// fillFindingDataList having pooled it.
			if(getAssessmentAttribute_().writeLegacy_())
				writer.writeAttribute(getAssessmentAttribute_().getProjectName(), getAssessmentAttribute_().getString(getStringList(), fd.getProjectName().toString()));
			if(fd.getDisplayName()!=null)
				writer.writeAttribute(this.getAssessmentAttribute_().getFdDisplayNameTag_(), getAssessmentAttribute_().getFdDisplayNameId_(fd.getDisplayName()));
			if(fd.getPublishDate()!=null)
				writer.writeAttribute(this.getAssessmentAttribute_().getFdPublishDateTag_(), getAssessmentAttribute_().getFdPublishDateId_(fd.getPublishDate()));
			if(fd.getDescription()!=null)
				writer.writeAttribute(this.getAssessmentAttribute_().getFdDescriptionTag_(), getAssessmentAttribute_().getFdDescriptionId_(fd.getDescription()));
			if(fd.getUrl()!=null)
				writer.writeAttribute(this.getAssessmentAttribute_().getFdUrlTag_(), getAssessmentAttribute_().getFdUrlId_(fd.getUrl()));
			if(fd.getScore()!=null)
				writer.writeAttribute(this.getAssessmentAttribute_().getFdScoreTag_(), getAssessmentAttribute_().getFdScoreId_(fd.getScore()));
			if(fd.getFixResolutionText()!=null)
				writer.writeAttribute(getAssessmentAttribute_().getFdFixResolutionTextTag_(), getAssessmentAttribute_().getFdFixResolutionTextId_(fd.getFixResolutionText()));
			// The note, copied from the finding during pooling, becomes a nested Property element
			// named description.
			if (fd.getNote() != null) {
				writer.writeStartElement("Property");
				writer.writeAttribute("name", "description");
				writer.writeAttribute("value", fd.getNote());
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	/**
	 * Writes the legacy Assessment nodes and, per file, the file stats and its findings
	 * @param writer - writer for the XML
	 * @param findings - findings list
	 * @throws XMLStreamException
	 */
	protected void writeFindingStart(AppScanXmlStreamWriter writer,
			List<Finding> findings) throws XMLStreamException {

		// The legacy format wraps the results in two nested Assessment elements, Application
		// outside and Project inside. Both are closed after the file loop.
		if(getAssessmentAttribute_().writeLegacy_()){
		writer.writeStartElement("Assessment");
		writer.writeAttribute("assessee_type", "Application");
		writer.writeAttribute("assessee_name", getAssessment().getDetailsNode().getApplication());
		}

		if(getAssessmentAttribute_().writeLegacy_()){
			writer.writeStartElement("Assessment");
			writer.writeAttribute("assessee_type", "Project");
			if(getAssessment().getDetailsNode().getProject()!=null)
				writer.writeAttribute("assessee_name", getAssessment().getDetailsNode().getProject());
		}
		// Each file-map key must already be in the file pool, or the file_id lookup has no value
		// to convert.
		for (String key : w_assessment.getFileMap().keySet()) {
			List<Finding> currentFindingList =  w_assessment.getFileMap().get(key);
			writer.writeStartElement(this.getAssessmentAttribute_().getAnalysisResultFile_().toString());
			writer.writeAttribute("file_id", getFileList().get(key).toString());

			writer.writeStartElement(getAssessmentAttribute_().getAssessmentStats_());
			// The line count is taken from the first finding of the file and is 0 when the file
			// has no findings.
			int line_count = 0;
			if(currentFindingList.size() > 0)
				line_count = currentFindingList.get(0).getData().getLineCount();
			writer.writeAttribute(this.getAssessmentAttribute_().getLineCount_(), Integer.toString(line_count));
			writer.writeEndElement();

			for (Finding f : currentFindingList) {
				writeFinding(writer, f);
			}
			writer.writeEndElement();
		}
		if(getAssessmentAttribute_().writeLegacy_()){
			writer.writeEndElement();
			writer.writeEndElement();
		}
	}

	/**
	 * Write a finding to the XML
	 * @param writer
	 * @param finding
	 * @throws XMLStreamException
	 */
	protected void writeFinding(AppScanXmlStreamWriter writer, Finding finding)
			throws XMLStreamException {

		writer.writeStartElement("Finding");
		// The data_id comes from the finding-data pool, keyed by the same data object that
		// fillFindingDataList registered.
		writer.writeAttribute("data_id", Integer.toString(getFindingDataList().get(finding.getData())));

		if (finding.getTrace() != null) {
			// Each taint id is followed by its order entry and a comma unless that entry already
			// contains one, and the last character is then dropped. For example, taint ids 3 and 5
			// with entries "x" and "y" give "3x,5y," and then "3x,5y". The order array needs at
			// least as many entries as there are taints, and the taint list must not be empty.
			StringBuilder str = new StringBuilder();
			int k = 0;
			for (Taint taint : finding.getTrace().getTaintList()) {
				str.append(getTaintList().get(taint));
				str.append(finding.getTrace().getOrder()[k]);
				if(k<finding.getTrace().getOrder().length){
					if(!(finding.getTrace().getOrder()[k].indexOf(",")!=-1)){
						str.append(",");
					}
				}
				k++;
			}
			str.deleteCharAt(str.length()-1);
			finding.getTrace().getTaintList();
			finding.getTrace().getOrder();
			writer.writeAttribute("trace", str.toString());
		}

		// The excluded attribute is written only for excluded findings and is never written as
		// false.
		if (finding.isExcluded()) {
			writer.writeAttribute("excluded", "true");
		}

		// The URL is written as a string-pool id, so the finding's URL must already be in the
		// string pool.
		if (finding.getUrl() != null) {
			writer.writeAttribute("urls", Integer.toString(getStringList().get(finding.getUrl())));
		}
		writer.writeEndElement();
	}


}

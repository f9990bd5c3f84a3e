/*
 * Turns a JSON array of scan issues into Finding objects. parseFindingsFromJsonIssues first maps
 * every array element to an Issue through parseIssue, then converts each Issue in array order.
 * OpenSource issues take a few text elements from their issue XML and become a WSFinding. Every
 * other issue with non-empty issue XML is first walked by parseTrace, which builds a
 * source-to-sink Trace and writes source file, line, API and calling method back into the Issue. A
 * Site and a .NET or generic finding are then built from those fields, so the XML must be parsed
 * before the Site is made.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Issue;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.Trace;
import com.ibm.appscan.assessment.model.finding.DotNetFinding;
import com.ibm.appscan.assessment.model.finding.GenericFinding;
import com.ibm.appscan.assessment.model.finding.WSFinding;
import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.common.utils.FileUtil;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Holds only the JSON array; every parsing helper is static and keeps its state in locals, so each
 * call to parseFindingsFromJsonIssues starts afresh.
 */
public class IssuesParser {
	
	/**
	 * Returned by optStringWithNullCheck and optIntWithNullCheck when a key holds JSON null, in
	 * place of what optString or optInt would give.
	 */
	private static final String NULL_STRING = "";
	private static final int NULL_INT = -1;
	
	private JSONArray jsonArray;
	private static final String EMPTY_STRING = "";
	/**
	 * Element and attribute names below are matched by local part only, and attributes are looked
	 * up without a namespace.
	 */
	private static final String CALL_TRACE = "call-trace";
	private static final String CALL_INVOCATION = "call-invocation";
	
	private static final String CONTEXT = "context";
	private static final String HIGHLIGHT = "highlight";
	private static final String SIGNATURE = "signature";
	private static final String TYPE = "type";
	private static final String FILENAME = "filename";
	
	/**
	 * Value of the IssueType key that routes an issue to convertOpenSourceIssueToFinding; compared
	 * case-sensitively.
	 */
	private static final String OPENSOURCE = "OpenSource";
	private static final String DISPLAY_NAME = "display-name";
	private static final String PUBLISH_DATE = "publish-date";
	private static final String DESCRIPTION = "description";
	private static final String URL_FOR_INFO = "url-for-info";
	private static final String FIX_RESOLUTION_TEXT = "fix-resolution-text";
	//for method-signature
	private static final String METHOD_SIGNATURE = "method-signature";
	private static final String METHOD_SIGNATURE2 = "method-signature2";
	private static final String ATTR_LINE = "line";
	private static final String ATTR_LABEL = "label";
	
	/**
	 * Recorded per stored taint in parseTrace: DOWN when a call-invocation opens right after the
	 * taint, UP for each call-invocation that closes afterwards; the list later becomes the
	 * taint's order string.
	 */
	private enum Direction {
		UP,
		DOWN
	}
	
	/**
	 * Keeps the array as given; nothing is parsed until parseFindingsFromJsonIssues runs.
	 */
	public IssuesParser(JSONArray jsonArray){
		this.jsonArray = jsonArray;
	}
	
	
	/**
	 * Returns one finding per array element, in array order. A JSONException from a bad element or
	 * an XMLStreamException from malformed issue XML aborts the whole call with no partial list.
	 */
	public List<Finding> parseFindingsFromJsonIssues() throws JSONException, XMLStreamException{
		
		List<Issue> issues = parseIssuesFromJsonIssues();
		List<Finding> findings = new ArrayList<Finding>();
		
		for (Issue issue : issues){
			findings.add(convertIssueToFinding(issue));
		}
		
		return findings;
	}
	
	/*
	 * Each element of the array is a JSON issue object; see parseIssue for the keys that are read.
	 */
	private List<Issue> parseIssuesFromJsonIssues() throws JSONException{
		
		List<Issue> issues = new ArrayList<Issue>();
		
		// getJSONObject throws JSONException when an element is not an object.
		for(int i=0; i< jsonArray.length(); i++){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			issues.add(parseIssue(jsonObject));
		}	
		
		return issues;
	}
	
	/**
	 * Converts one issue; parseTrace runs first because it can fill in the issue's source file,
	 * line, API and calling method that the Site below reads.
	 */
	private static Finding convertIssueToFinding(Issue issue) throws XMLStreamException {
		// OpenSource issues skip trace parsing entirely and use the Location key as the file.
		if(OPENSOURCE.equals(issue.getIssueType()))
			return convertOpenSourceIssueToFinding(issue);
		
		Trace trace = null;
		//if there is no issue xml, we should not attempt parsing trace
		String issueXmlStr = issue.getIssueXml();
		if (issueXmlStr.isEmpty() == false){
			Reader reader = new StringReader(issueXmlStr);
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// DTD support and external entities are switched off, so the issue XML is read without
			// resolving a DTD or external entity references.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLEventReader xmlReader = factory.createXMLEventReader(reader);
			trace = IssuesParser.parseTrace(xmlReader, issue);
			// A trace missing either end is dropped, and the finding is built with a null trace.
			if (trace != null){
				//Only report if there is both source and sink
				if (trace.getSource() == null || trace.getSink() == null){
					trace = null;
				}
			}
		}
		
		// Line comes from the Line field when it parses as an int, else 0; the numeric site id is
		// the hash of the issue Id, while setId below also stores the Id string itself.
		Site site = new Site(issue.getSourceFile(), isNumeric(issue.getLine())? Integer.parseInt(issue.getLine()):0, issue.getId().hashCode(), 
				issue.getCallingMethod(), issue.getKlass() , EMPTY_STRING, EMPTY_STRING, 
				issue.getApi(), getLanguage(issue.getSourceFile()), EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
		
		
		//The source file may carry the line as a "file:line" suffix
		if(site.getLine() == 0 && (issue.getSourceFile().contains(":"))){
			String filenameValue = issue.getSourceFile();
			int linePos = filenameValue.lastIndexOf(':');
			if(isNumeric(filenameValue.substring(linePos+1))){
				site.setFile(filenameValue.substring(0, linePos));
				site.setLine(Integer.parseInt(filenameValue.substring(linePos+1)));
			}
		}
		
		site.setId(issue.getId());
		
		Finding finding = null;
		
		// The .NET finding is chosen from the language getLanguage derived from the source file
		// extension (cs or vb); other or unknown extensions give a generic finding. Both receive
		// the issue's source file string as it was, not the file trimmed of its line suffix.
		if(site.getLanguage()==LANGUAGE.DOT_NET)
			finding = new DotNetFinding(trace, issue.getSourceFile(), site, issue.getLastComment(), issue.getApi(), 
					"", issue.getClassification(), issue.getSeverity(), issue.getAsocIssueType(), EMPTY_STRING, "false", issue.getProjectName());
		else
			finding = new GenericFinding(trace, issue.getSourceFile(), site, issue.getLastComment(), issue.getApi(), 
					"",issue.getClassification(), issue.getSeverity(), issue.getAsocIssueType(), EMPTY_STRING, "false", issue.getProjectName());

		return finding;
	}
	
	
	/**
	 * Builds a finding for an OpenSource issue from the Location key and five text elements of the
	 * issue XML; no trace is made and the issue fields are not updated from the XML.
	 */
	private static Finding convertOpenSourceIssueToFinding(Issue issue) throws XMLStreamException{

		Site site = new Site(issue.getLocation(), isNumeric(issue.getLine())? Integer.parseInt(issue.getLine()):0, issue.getId().hashCode(), 
				issue.getCallingMethod(), issue.getKlass() , EMPTY_STRING, EMPTY_STRING, 
				issue.getApi(), getLanguage(issue.getSourceFile()), EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
		
		// Each value stays empty when its element is absent or its next event is not text; when an
		// element repeats, the last occurrence wins.
		String DISPLAY_NAME_Value = "";
		String PUBLISH_DATE_Value = "";
		String DESCRIPTION_Value = "";
		String URL_FOR_INFO_Value = "";
		String FIX_RESOLUTION_TEXT_Value = "";
		
		String xmlStr = issue.getIssueXml();
		if (xmlStr.isEmpty() == false){
			Reader reader = new StringReader(xmlStr);
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLEventReader xmlReader = factory.createXMLEventReader(reader);
			
			// Only the single event right after each matching start tag is read, so text the
			// reader delivers as several character events keeps only its first part.
			while(xmlReader.hasNext()){
				XMLEvent xmlEvent = xmlReader.nextEvent();
				if (xmlEvent.isStartElement()){
					StartElement startElement = xmlEvent.asStartElement();
					String elementName = startElement.getName().getLocalPart();
										
					if (elementName.equals(DISPLAY_NAME)){
						xmlEvent = xmlReader.nextEvent();
						if (xmlEvent.isCharacters()){
							DISPLAY_NAME_Value = xmlEvent.asCharacters().getData();
						}
					}else 
					if (elementName.equals(PUBLISH_DATE)){
						xmlEvent = xmlReader.nextEvent();
						if (xmlEvent.isCharacters()){
							PUBLISH_DATE_Value = xmlEvent.asCharacters().getData();
						}
					}else 
					if (elementName.equals(DESCRIPTION)){
						xmlEvent = xmlReader.nextEvent();
						if (xmlEvent.isCharacters()){
							DESCRIPTION_Value = xmlEvent.asCharacters().getData();
						}
					}
					else 
					if (elementName.equals(URL_FOR_INFO)){
						xmlEvent = xmlReader.nextEvent();
						if (xmlEvent.isCharacters()){
							URL_FOR_INFO_Value = xmlEvent.asCharacters().getData();
						}
					}
					else
					if (elementName.equals(FIX_RESOLUTION_TEXT)){
						xmlEvent = xmlReader.nextEvent();
						if (xmlEvent.isCharacters()){
							FIX_RESOLUTION_TEXT_Value = xmlEvent.asCharacters().getData();
						}
					}
				}
			}

		}
		
		// The Site built above goes into FindingData together with the extracted texts; the
		// WSFinding itself gets the location and null for its other object arguments.
		FindingData findingData = new FindingData(site, "", "", "High", issue.getSeverity(), issue.getAsocIssueType(),
				"", "", DISPLAY_NAME_Value, PUBLISH_DATE_Value, DESCRIPTION_Value, URL_FOR_INFO_Value, "0", FIX_RESOLUTION_TEXT_Value);
		
		Finding finding = new WSFinding(null, issue.getLocation(), null, null, findingData);

		return finding;
		
	}
	
	/**
	 * Walks the issue XML once as a stream and returns the Trace built at the end of the last
	 * call-trace, or null when none appears. It also rewrites the given issue: source file and
	 * line from a Sink call-invocation when the issue has no source file, the API from an apiColon
	 * method-signature, and line, calling method and source file from a callerColon
	 * method-signature2.
	 */
	private static Trace parseTrace(XMLEventReader reader, Issue issue) throws XMLStreamException {

		Trace trace = null;
		Taint taint = null;
		StringBuilder context = null;
		// One entry per stored taint, paired with the directions seen after it; it is created at
		// each call-trace start, so call-invocation and context elements are expected inside a
		// call-trace.
		List<Entry<Taint, List<Direction>>> taintAndDirectionList = null;
		// The first call-invocation becomes the first taint and sets the caller for every later
		// site; the second only supplies the file and line for that first taint.
		boolean isFirstCallInvocation = true;
		boolean isSecondCallInvocation = false;
		String caller = EMPTY_STRING;
		
		while (reader.hasNext()){
			XMLEvent xmlEvent = reader.nextEvent();
			if (xmlEvent.isStartElement())
			{
				StartElement startElement = xmlEvent.asStartElement();
				String elementName = startElement.getName().getLocalPart();
				if (elementName.equals(CALL_TRACE)){
					taintAndDirectionList = new LinkedList<Entry<Taint,List<Direction>>>();
					// A new Trace here marks that a call-trace was seen; it is replaced by the one
					// built at the end tag.
					trace = new Trace();
					continue;
				}
				
				if (elementName.equals(CALL_INVOCATION)){
					Attribute signatureAttribute = startElement.getAttributeByName(new QName(SIGNATURE));
					Attribute traceTypeAttribute = startElement.getAttributeByName(new QName(TYPE));
					Attribute filenameAttribute = startElement.getAttributeByName(new QName(FILENAME));
					String file = EMPTY_STRING;
					int line = 0;
					
					String signature = signatureAttribute!=null? signatureAttribute.getValue():"";
					String trace_type = traceTypeAttribute!=null? traceTypeAttribute.getValue():"";
					if (filenameAttribute!=null){
						String filenameValue = filenameAttribute.getValue();
						file = filenameValue;
						
						// Same 'file:line' split as in convertIssueToFinding; without a numeric
						// suffix the whole value is the file and line stays 0.
						if(filenameValue.contains(":")){
							int linePos = filenameValue.lastIndexOf(':');
							if(isNumeric(filenameValue.substring(linePos+1))){
								file = filenameValue.substring(0, linePos);
								line = Integer.parseInt(filenameValue.substring(linePos+1));
							}
						}
						
						// A Sink invocation fills in the issue's source file and line only while
						// the issue has no source file; a Sink without a line suffix sets the line
						// to "0".
						if(trace_type.equalsIgnoreCase("Sink") && issue.getSourceFile().equals("")){
							issue.setSourceFile(file);
							issue.setLine(Integer.toString(line));
						}
					}
					
					// These fields are fixed literals; only file, line, caller, signature,
					// language and type come from the XML.
					int id = 0;
					String thisClass = "thisClass";
					String name = "name";
					String direction = "direction";
					String entity_name = "entity_name";
					String entity_type = "entity_type";
					String column = "column";
					String method = "method";
					//NULL is passed in for context and is updated below once we parse "context" element.
					Site site = new Site(file, line, id, caller, thisClass, null, method, signature, getLanguage(file), entity_name, entity_type, column);
					taint = new Taint(site, id, name, direction, trace_type);
					
					// Goes back to the loop without storing this taint, so the second invocation's
					// signature and type are not kept.
					if (isSecondCallInvocation){
						isSecondCallInvocation = false;
						
						//The first taint takes its file and line from the second call-invocation
						taintAndDirectionList.get(0).getKey().getSite().setFile(file);
						taintAndDirectionList.get(0).getKey().getSite().setLine(line);
				    	continue;
				    }
					if (isFirstCallInvocation){
						isFirstCallInvocation = false ;
						isSecondCallInvocation = true;
						caller = taint.getSite().getSignature();
						taint.getSite().setCaller(caller);
						
						//Skip the next event and check whether a nested call-invocation follows
					    xmlEvent = reader.nextEvent();
				        // nextEvent discards exactly one event (such as whitespace after the tag)
				        // before peek, so a nested call-invocation is recognised only when a
				        // single event separates the two tags; peek itself consumes nothing.
				        xmlEvent = reader.peek();
				        
				        List<Direction> directionsList = new ArrayList<Direction>();
				        if(xmlEvent.isStartElement() && xmlEvent.asStartElement().getName().getLocalPart().equals(CALL_INVOCATION)){
				        	taint.setDirection("Down");
				        	directionsList.add(Direction.DOWN);
				        }
				        
				        // The first taint is stored at its start tag; every later taint is stored
				        // only when its context element ends, so a later call-invocation without a
				        // context adds no entry.
				        taintAndDirectionList.add(new AbstractMap.SimpleEntry<Taint, List<Direction>>(taint, directionsList));
						continue;
					}
				}
				if(elementName.equals(CONTEXT)) {
					// Each context element restarts the text, which highlight start and end tags
					// then extend; only the first character event after each tag is taken.
					context = new StringBuilder();
					xmlEvent = reader.nextEvent();
					if (xmlEvent.isCharacters()){
						context.append(xmlEvent.asCharacters().getData());
					}
					continue;
				}
				if(elementName.equals(HIGHLIGHT)){
					// A highlight seen before any context gets its own buffer so append does not
					// fail; a later context start replaces it.
					if (context == null){
						context = new StringBuilder();
					}
					xmlEvent = reader.nextEvent();
					if (xmlEvent.isCharacters()){
						context.append(xmlEvent.asCharacters().getData());
					}
					continue;
				}
				if ( elementName.equals(METHOD_SIGNATURE))
				{
					Attribute labelAttribute = startElement.getAttributeByName(new QName(ATTR_LABEL));
					// Only a method-signature labelled apiColon, in any case, sets the issue's
					// API, from the text right after the tag.
					if(labelAttribute!=null && labelAttribute.getValue().equalsIgnoreCase("apiColon")){
						xmlEvent = reader.nextEvent();
						if (xmlEvent.isCharacters()){
							issue.setApi(xmlEvent.asCharacters().getData());
						}
					}
					continue;
				}
				if ( elementName.equals(METHOD_SIGNATURE2))
				{
					Attribute lineAttribute = startElement.getAttributeByName(new QName(ATTR_LINE));
					Attribute labelAttribute = startElement.getAttributeByName(new QName(ATTR_LABEL));
					if(labelAttribute!=null && labelAttribute.getValue().equalsIgnoreCase("callerColon")){
						if(lineAttribute!=null){
							issue.setLine(lineAttribute.getValue());
						}
						xmlEvent = reader.nextEvent();
						if (xmlEvent.isCharacters()){
							String callingMethod = xmlEvent.asCharacters().getData();
							issue.setCallingMethod(callingMethod);
							// Source file is the calling method up to its last dot, e.g.
							// 'com.app.Foo.bar' gives 'com.app.Foo'; a name without a dot is used
							// whole. This replaces any source file set from JSON or a Sink
							// invocation.
							String file = callingMethod;
							if(file.contains(".")){
								file = file.substring(0, file.lastIndexOf("."));
							}
							issue.setSourceFile(file);
						}
					}
					continue;
				}
				
			}
			else if (xmlEvent.isEndElement()){
				EndElement endElement = xmlEvent.asEndElement();
				if (endElement.getName().getLocalPart().equals(CALL_TRACE)){
					
					// The trace is rebuilt from the entries; the most recent direction of the last
					// entry is removed before encoding.
					trace = new Trace();
					if(taintAndDirectionList.size()>=1 && taintAndDirectionList.get(taintAndDirectionList.size()-1).getValue().size()>=1){
						taintAndDirectionList.get(taintAndDirectionList.size()-1).getValue().remove(taintAndDirectionList.get(taintAndDirectionList.size()-1).getValue().size()-1);
					}
					
					// Each entry becomes an order string: no directions give "", a lone DOWN gives
					// ",", anything else one '.' per direction, so [UP, UP] and [DOWN, UP] both
					// give "..".
					for (Entry<Taint, List<Direction>> entry : taintAndDirectionList) {
				    	if(entry.getValue().isEmpty()){
				    		trace.addTaintItem(entry.getKey(), "");
				    	}
				    	else
				    	if(entry.getValue().size()==1 && entry.getValue().get(0)==Direction.DOWN){
				    		trace.addTaintItem(entry.getKey(), ",");
				    	}
				    	else{
				    		StringBuilder order = new StringBuilder();
				    		for(int i=0; i < entry.getValue().size(); i++){
				    			order.append(".");
				    		}
				    		trace.addTaintItem(entry.getKey(), order.toString());
				    	}
					}
					
					continue;
					
				}
				if (endElement.getName().getLocalPart().equals(CALL_INVOCATION)){
					
					// Closing any call-invocation marks the most recently created taint Up and
					// appends UP to the last stored entry.
					taint.setDirection("Up");
					taintAndDirectionList.get(taintAndDirectionList.size()-1).getValue().add(Direction.UP);
					
					continue;
				}
				if (endElement.getName().getLocalPart().equals(CONTEXT)){
					
					// Context text goes onto the current taint's site, then the same
					// skip-one-and-peek check as for the first invocation decides whether this
					// taint starts with DOWN before it is stored.
					taint.getSite().setContext(context.toString());

				    xmlEvent = reader.nextEvent();
				    xmlEvent = reader.peek();
				    
				    List<Direction> directionsList = new ArrayList<Direction>();
				    if(xmlEvent.isStartElement() && xmlEvent.asStartElement().getName().getLocalPart().equals(CALL_INVOCATION)){
				    	taint.setDirection("Down");
				    	directionsList.add(Direction.DOWN);
				    }
					
					taintAndDirectionList.add(new AbstractMap.SimpleEntry<Taint, List<Direction>>(taint, directionsList));
					continue;
				}
				
				// Text after a closing highlight tag also joins the context, so it reads context
				// text, highlight, then the trailing text.
				if(endElement.getName().getLocalPart().equals(HIGHLIGHT)){
					xmlEvent = reader.nextEvent();
					if (xmlEvent.isCharacters()){
						context.append(xmlEvent.asCharacters().getData());
					}
				}
			}

		}
		
		return trace;
	}
	
	
	/**
	 * Builds an Issue from fixed JSON keys in the order the Issue constructor takes them; Cwe,
	 * Port and SeverityValue are read as ints, and Id is read directly with getString, the only
	 * key not routed through the null-check helpers.
	 */
	private static Issue parseIssue(JSONObject jsonObject) throws JSONException{
		Issue issue = new Issue(
				optStringWithNullCheck(jsonObject,"AccessComplexity"), 
				optStringWithNullCheck(jsonObject,"AccessVector"), 
				optStringWithNullCheck(jsonObject,"Api"),
				optStringWithNullCheck(jsonObject,"ApplicationId"), 
				optStringWithNullCheck(jsonObject,"ApplicationName"), 
				optStringWithNullCheck(jsonObject,"AppscanVulnId"), 
				optStringWithNullCheck(jsonObject,"Authentication"), 
				optStringWithNullCheck(jsonObject,"AvailabilityImpact"),

				optStringWithNullCheck(jsonObject,"CallingLine"), 
				optStringWithNullCheck(jsonObject,"CallingMethod"), 
				optStringWithNullCheck(jsonObject,"Class"), 
				optStringWithNullCheck(jsonObject,"Classification"), 
				optStringWithNullCheck(jsonObject,
						"ConfidentialityImpact"), 
				optStringWithNullCheck(jsonObject,"Cve"), 
				optStringWithNullCheck(jsonObject,"Cvss"), 
				optIntWithNullCheck(jsonObject,"Cwe"),
				optStringWithNullCheck(jsonObject,"DateCreated"),
				optStringWithNullCheck(jsonObject,"Description"),
				optStringWithNullCheck(jsonObject,"DiffResult"), 
				optStringWithNullCheck(jsonObject,"DiscoveryMethod"),
				optStringWithNullCheck(jsonObject,"Domain"),
				optStringWithNullCheck(jsonObject,"Element"),

				optStringWithNullCheck(jsonObject,"Exploitability"), 
				optStringWithNullCheck(jsonObject,"ExternalId"), 
				optStringWithNullCheck(jsonObject,"FixRecommendation"), 
				optStringWithNullCheck(jsonObject,"FriendlyId"), 
				optStringWithNullCheck(jsonObject,"Host"), 
				jsonObject.getString("Id"), 
				optStringWithNullCheck(jsonObject,"IntegrityImpact"), 
				optStringWithNullCheck(jsonObject,"IssueType"),

				optStringWithNullCheck(jsonObject,"IssueTypeId"),
				optStringWithNullCheck(jsonObject,"IssueXml"),
				optStringWithNullCheck(jsonObject,"LastComment"), 
				optStringWithNullCheck(jsonObject,"LastUpdated"),
				optStringWithNullCheck(jsonObject,"Line"),
				optStringWithNullCheck(jsonObject,"Location"), 
				optStringWithNullCheck(jsonObject,"NessusPluginId"), 
				optStringWithNullCheck(jsonObject,"Package"),

				optStringWithNullCheck(jsonObject,"Path"),
				optIntWithNullCheck(jsonObject,"Port"),
				optStringWithNullCheck(jsonObject,"ProjectName"), 
				optStringWithNullCheck(jsonObject,"Protocol"), 
				optStringWithNullCheck(jsonObject,"RemediationLevel"),
				optStringWithNullCheck(jsonObject,"ReportConfidence"),
				optStringWithNullCheck(jsonObject,"ScanName"),
				optStringWithNullCheck(jsonObject,"Scanner"),
				optStringWithNullCheck(jsonObject,"Scheme"), 
				optStringWithNullCheck(jsonObject,"Severity"), 
				optIntWithNullCheck(jsonObject,"SeverityValue"),
				optStringWithNullCheck(jsonObject,"SourceFile"),
				optStringWithNullCheck(jsonObject,"Status"),
				optStringWithNullCheck(jsonObject,"StepsToReproduce"), 
				optStringWithNullCheck(jsonObject,"Summary"), 
				optStringWithNullCheck(jsonObject,"ThreatClassId"),
				optStringWithNullCheck(jsonObject,"WhiteHatSecVulnId")
				);

		return issue;
		
	}


	
	/**
	 * A key whose value is JSON null yields NULL_STRING; every other case is left to optString.
	 */
	private static String optStringWithNullCheck(JSONObject jsonObject, String key)
	{
        if (jsonObject.isNull(key))
        {
            return NULL_STRING;
        }
        return jsonObject.optString(key);
	}
	
	/**
	 * Same null handling for ints: JSON null yields NULL_INT (-1); other values are left to
	 * optInt.
	 */
	private static int optIntWithNullCheck(JSONObject jsonObject, String key)
	{
        if (jsonObject.isNull(key))
        {
            return NULL_INT;
        }
        return jsonObject.optInt(key);
	}
	
	/**
	 * True only when Integer.parseInt accepts the text, a signed decimal within int range: '42'
	 * and '-3' pass, while '4.5', '3000000000' and null fail.
	 */
	private static boolean isNumeric(String value)  
	{  
	  try  
	  {  
	    Integer.parseInt(value);  
	  }  
	  catch(NumberFormatException nfe)  
	  {  
	    return false;  
	  }  
	  return true;  
	}
	
	/**
	 * Maps the lower-cased file extension to the toString of a LANGUAGE constant: cs and vb to
	 * DOT_NET, java and jsp to JAVA, js to JAVASCRIPT, c and cpp to C_PLUS_PLUS, php to PHP, so
	 * 'Foo.CS' gives DOT_NET. A null or empty name and any other extension give an empty string.
	 */
	private static String getLanguage(String file){
		
		if(file == null || file.equals("")){
			return "";
		}
		
		String extension = FileUtil.getFileExtension(new File(file)).toLowerCase();
		String language = "";
		switch(extension){
		
			case("cs"):
			case("vb"):
				language = LANGUAGE.DOT_NET.toString();
				break; 
				
			case("java"):
			case("jsp"):
				language = LANGUAGE.JAVA.toString();
				break;
				
			case("js"):  
				language = LANGUAGE.JAVASCRIPT.toString();
				break; 
				
			case("c"):  
			case("cpp"):  
				language = LANGUAGE.C_PLUS_PLUS.toString();
				break;
				
			case("php"):  
				language = LANGUAGE.PHP.toString();
				break;			
		}
		return language;
	}

}

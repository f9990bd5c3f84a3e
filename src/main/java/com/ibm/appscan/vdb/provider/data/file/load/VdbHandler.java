/*
 * Streams vulnerability-database XML through the base reader and builds a Vdb of Method objects
 * with their action objects, taint facts, options and annotations. The base reader calls the three
 * process overloads: one for start tags and their attributes, one for elements whose text is read,
 * and one for end tags. All three share the "current" fields: method, action object, extra options
 * and annotation lists. A Header must end before any method ends, because that is where the Vdb is
 * created. A method's signature text must come before its other children, because it creates the
 * Method they change. Call parse once, then getVdb.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.vdb.annotation.VdbAnnotation;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.ao.ActionObject;
import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.method.markup.ao.Sink;
import com.ibm.appscan.vdb.method.markup.ao.Source;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

/**This class is responsible for parsing a vdb xml stream
 */

public class VdbHandler extends BaseXmlStreamReader {
	/** package if not null overrides package tag */
	private String m_package = null;
	/** class if not null overrides class tag */
	private String m_class = null;
	/** current method read from the vdb */
	private Method m_method;
	
	/** current action object read from the vdb */
	private ActionObject m_ao;
	/**
	 * True only while a rule, sink_rule or source_rule is open and has not failed; a
	 * BadMarkupException clears it, so the rule's later children are skipped and the rule is not
	 * attached when it ends.
	 */
	private boolean 	 m_in_action_object;
	/**
	 * Created when the Header element ends and null until then; getVdb hands it out as it is.
	 */
	private Vdb m_vdb;
	/**
	 * Recomputed at each method start; at the method's end it decides whether the method goes into
	 * the Vdb.
	 */
	private boolean m_is_public;
	/** is this method static */
	private boolean m_is_static;
	/**
	 * Event reader over the input stream with this handler as its event filter; parse consumes it
	 * and closes it.
	 */
	private XMLEventReader m_xmlReader;
	
	/**language of current item*/
	private Language.LANGUAGE m_lang;
	/** language imposed by the reader; when set it overrides the Header's language */
	private Language.LANGUAGE m_forced_lang;
	
	/** id of method currently processing*/
	private String m_method_id = null;
	/** id of action object currently processing*/
	private String m_ao_id     = null;
	
	/** while processing an action object having more than one option, this list holds the extra options */
	private ArrayList<Option>   m_extra_options = new ArrayList<Option>();
/** list of annotations for the method currently processing */
	private List<VdbAnnotation> m_annotations;
	/** annotations of the method currently processing, keyed by argument type */
	private HashMap<String, List<VdbAnnotation>> m_arg_annotations;
	/**
	 * Type attribute of the open arg element; when the arg ends, its annotation list is stored
	 * under this key.
	 */
	private String 					m_current_arg_type;
	
	/**
	 * Annotation being built; AnnotationMember elements add key/value pairs and its end tag
	 * appends it to m_annotations.
	 */
	private VdbAnnotation 		m_annotation;
	
	/**
	 * Builds the filtered StAX reader; any stream error while creating it is wrapped in a
	 * VDBGeneralException.
	 */
	public VdbHandler(InputStream stream)  throws VDBGeneralException {
		super();
    	XMLInputFactory factory = null;
    	
    	factory = XMLInputFactory.newInstance();
    	// External entities are not resolved, so the parse reads only the given stream.
    	factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    	
    	try {
	    	m_xmlReader = factory.createFilteredReader(factory.createXMLEventReader(stream),this);
    	}
    	catch (XMLStreamException streamError) {
    		throw new VDBGeneralException(streamError);
    	}
	}

	/**
	 * Imposes the language of the Vdb and its methods, whatever the Header says.
	 * @param lang the language, or null to take it from the Header
	 */
	public void setLanguage(Language.LANGUAGE lang) {
		// Read when the Header start tag is processed, so it must be set before parse to have any
		// effect.
		m_forced_lang = lang;
	}

	/**
	 * Runs the whole document through the base class read, which dispatches to the process
	 * overloads, and returns true on every path that does not throw.
	 */
	public boolean parse()  throws VDBGeneralException {
		try {
			/* parse the stream */
			read(m_xmlReader);
		}
		catch (XMLStreamException streamError) {
			/* super class reads all elements and peeks at the next to see if there are children
			 * if the end tag is missing we will get a START_ELEMENT error, even if we have processed all the elements already*/
			if (streamError.getLocalizedMessage().contains("START_ELEMENT"))
				return true;
			// Any other stream error is wrapped, after the finally block has closed the reader.
			throw new VDBGeneralException(streamError);
		}
		finally {
			//close handler
			if (m_xmlReader != null) {
				try {
					// This closes only the event reader, not the InputStream; VdbReader closes the
					// stream after parse returns.
					m_xmlReader.close();
				}
				catch (XMLStreamException e) {
					throw new VDBGeneralException(e);
				}
			}
		}
		return true;
    }

	/* (non-Javadoc)
	 * @see com.ibm.appscan.vdb.provider.data.file.load.BaseXmlStreamReader#process(javax.xml.stream.events.StartElement)
	 */
	protected boolean process(StartElement p_se) {
		// Dispatches on the tag's local name, records attribute-driven state, and always ends by
		// delegating to the base class. The Header branch takes the forced language when one is
		// set and otherwise the Header's language attribute.
		if (p_se.getName().getLocalPart().equals("Header")) {
			//get the language
			m_lang = (m_forced_lang != null) ? m_forced_lang : Language.getLanguage(getAttribute(p_se,"language"));
		}
		//package and class can be present in the VDB file and then override the header info
		else if (p_se.getName().getLocalPart().equals("package") ||
				 p_se.getName().getLocalPart().equals("namespace")) {
			// Overrides the package of every method read until the package or namespace element
			// ends.
			m_package = getAttribute(p_se,"name");
		}
		else if (p_se.getName().getLocalPart().equals("class") ||
				 p_se.getName().getLocalPart().equals("interface")) {
			m_class = getAttribute(p_se,"name");
		}
		
		else if (p_se.getName().getLocalPart().equals("method") ||
				 p_se.getName().getLocalPart().equals("nonclassfunction")) {
			// Both flags are reset for every method. An accessibility of exactly "Private" drops
			// the method at its end, while "Protected" or no attribute keeps it.
			m_is_static = false;
			// Held until the signature text creates the Method, which then receives this id.
			m_method_id = getAttribute(p_se,"vuln_id");
			String  accessiblity = getAttribute(p_se,"accessibility");
			if (accessiblity != null) {
				if (accessiblity.equals("Private")) {
					m_is_public = false;
				}
				else {
					m_is_public = true;
				}
			}
			else {
				//methods without accessibility are treated as public
				m_is_public = true;
			}
			// Only the exact value "Static" marks the method; the Static property is added when
			// the signature is read.
			String  method_type = getAttribute(p_se,"methodKind");
			if (method_type != null && method_type.equals("Static")) {
				m_is_static = true;
			}
			
		}
		
		else if (p_se.getName().getLocalPart().equals("info_rule")) {
			// Needs m_method, so the signature must already have been read for the current method.
			m_method.setInfoId(getAttribute(p_se,"id"));
		}
		else if (p_se.getName().getLocalPart().equals("sink_rule")) {
			try {
				// A Sink whose constructor or setId fails leaves the rule inactive. Extra options
				// are not reset here because every rule end resets them.
				m_ao = new Sink();
				m_in_action_object = true;
				m_ao.setId(getAttribute(p_se,"id"));
			}
			catch (BadMarkupException error) {
				m_in_action_object = false;
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error initializing sink " + getAttribute(p_se,"param")+ " reason:" + error.toString()));
			}
		}
		else if (p_se.getName().getLocalPart().equals("source_rule")) {
			try {
				m_ao = new Source();
				m_in_action_object = true;
				m_ao.setId(getAttribute(p_se,"id"));
			}
			catch (BadMarkupException error) {
				m_in_action_object = false;
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error initializing source " + getAttribute(p_se,"param")+ " reason:" + error.toString()));
			}
		}
		else if (p_se.getName().getLocalPart().equals("rule")) {
			// A plain rule gets its id later, from the signature element's id attribute or from an
			// ActionObject element.
			m_ao               = new ActionObject();
			m_extra_options    = new ArrayList<Option>();
			m_in_action_object = true;
		}
		else if (p_se.getName().getLocalPart().equals("taint_susceptible_input")) {
			if (m_in_action_object) {
			try {
				m_ao.setParam(getAttribute(p_se,"param"));
				// The return flag is only applied when the attribute is present; tainted_output
				// below applies it unconditionally.
				String return_string = getAttribute(p_se,"return"); 
				if (return_string != null) {
					m_ao.setReturn(Boolean.parseBoolean(getAttribute(p_se,"return")));
				}
			}
			catch (BadMarkupException error) {
				m_in_action_object = false;
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error setting action object sink parameter " + getAttribute(p_se,"param")+ " for " + m_method.getSignature()+ " reason:" + error.toString()));
			}
			}
		}
		
		else if (p_se.getName().getLocalPart().equals("tainted_output")) {
			if (m_in_action_object) {
			try {
				m_ao.setParam(getAttribute(p_se,"param"));
				// Boolean.parseBoolean gives false for a missing attribute, so an absent return
				// sets false.
				m_ao.setReturn(Boolean.parseBoolean(getAttribute(p_se,"return")));
				//default
				m_ao.setSeverity(VDBEnums.SEVERITY.Low);
			}
			catch (BadMarkupException error) {
				m_in_action_object = false;
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error setting action object source parameter " + getAttribute(p_se,"taint_susceptible_input")+ " for:" + m_method.getSignature() + " reason:" + error.toString()));
			}
			}
		}
		
		else if (p_se.getName().getLocalPart().equals("propagates_taint")) {
			try {
				// A missing return attribute parses as false; failures are logged and parsing
				// continues.
				m_method.addTaint(getAttribute(p_se,"source_param"),
						  	   	  getAttribute(p_se,"dst_param"),
						  	   	  Boolean.parseBoolean(getAttribute(p_se,"return")));
			}
			catch (BadMarkupException error) {
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error adding taint for "  + m_method.getSignature() + " reason:" + error.toString()));
			}
		}
		
		else if (p_se.getName().getLocalPart().equals("does_not_propagate_taint")) {
			try {
				m_method.setNotSusceptibleToTaint();
			}
			catch (BadMarkupException error) {
				
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error adding not-susceptible to taint "  + error.toString()));
			}
		}
		
		else if (p_se.getName().getLocalPart().equals("option")) {
			try {
				if (m_in_action_object) {
					// Builds the option from attributes; EnumProvider turns the name, operator and
					// confidence strings into enum values.
					Option o = new Option();
					o.setOptionName(EnumProvider.getOptionName(getAttribute(p_se,"option_name")));
					o.setOptionOperator(EnumProvider.getOptionOperator(getAttribute(p_se,"operator")));
					o.setOptionValue(getAttribute(p_se,"value"));
					o.setParameter(getAttribute(p_se,"parameter_position"));
					o.setMaxCon(EnumProvider.getOptionCon(getAttribute(p_se,"max_confidence")));
					o.setMinCon(EnumProvider.getOptionCon(getAttribute(p_se,"min_confidence")));
					
					//options the action object does not accept are kept as extra options
					if (!m_ao.addOption(o)) {
						// Each rejected option becomes its own action object when the rule ends.
						m_extra_options.add(o);
					}
				}
			}
			catch (BadMarkupException error) {
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error adding option "  + error.toString()));
			}
		}
		else if (p_se.getName().getLocalPart().equals("call_back")) {
			// Marks the current method as a callback; no attribute is read.
			m_method.setCallBack(true);
		}
		else if (p_se.getName().getLocalPart().equals("ActionObject")) {
			// Applied when the rule ends, replacing any id set earlier for that rule.
			m_ao_id = getAttribute(p_se,"id");
		}
		
		else if (p_se.getName().getLocalPart().equals("writes_through")) {
			try {
				m_method.setWritesThrough(getAttribute(p_se,"param"));
			}
			catch (BadMarkupException error) {
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error adding writes through parameter:" + getAttribute(p_se,"param")));
			}
		}
		
		else if (p_se.getName().getLocalPart().equals("stores_writeable_aliases")) {
			try {
				m_method.setAlias(getAttribute(p_se,"param"),Boolean.parseBoolean(getAttribute(p_se,"return")));
			}
			catch (BadMarkupException error) {
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error adding stores writeable alias through parameter:" + getAttribute(p_se,"param") + " and return:" + getAttribute(p_se,"return") ));
			}
		}
		else if (p_se.getName().getLocalPart().equals("method_annotations")) {
			// Method and class annotations each start a fresh list. Annotation end tags fill it,
			// and the element's end hands it to the method.
			m_annotations = new ArrayList<VdbAnnotation>();
		}
		else if (p_se.getName().getLocalPart().equals("class_annotations")) {
			m_annotations = new ArrayList<VdbAnnotation>();
		}
		
		else if (p_se.getName().getLocalPart().equals("arg_annotations")) {
			// Fresh map per arg_annotations element, given to the method when the element ends.
			m_arg_annotations = new HashMap<String, List<VdbAnnotation>>();
		}
		
		else if (p_se.getName().getLocalPart().equals("arg")) {
			m_current_arg_type = getAttribute(p_se,"type");
			// Each arg gets its own list in place of m_annotations. A second arg with the same
			// type replaces the first entry in the map.
			m_annotations = new ArrayList<VdbAnnotation>();
		}
		else if (p_se.getName().getLocalPart().equals("annotation")) {
			// Needs a list already opened by method_annotations, class_annotations or arg, because
			// the annotation's end appends to m_annotations.
			m_annotation = new VdbAnnotation(getAttribute(p_se, "name"));
		}
		
		else if (p_se.getName().getLocalPart().equals("AnnotationMember")) {
			m_annotation.addAnnotationMember(getAttribute(p_se, "key"), getAttribute(p_se, "value"));
		}	
		// The base class result is returned unchanged for every tag, handled or not.
		return super.process(p_se);
	}
	


	/* (non-Javadoc)
	 * @see com.ibm.appscan.vdb.provider.data.file.load.BaseXmlStreamReader#process(javax.xml.stream.events.StartElement, com.ibm.appscan.vdb.provider.data.file.load.BaseXmlStreamReader.ElementValue)
	 */
	protected boolean process(StartElement p_ev, ElementValue element) throws XMLStreamException {
		// A signature means a method signature when no action object exists. Inside an active rule
		// it names the action object type, and inside an abandoned rule it is ignored.
		if (p_ev.getName().getLocalPart().equals("signature") && p_ev.getEventType() == XMLStreamReader.START_ELEMENT) {
			String val = element.getText(); 
			if (m_ao == null) {
				try {
					// The Method is parsed from the signature text in the Header's language, then
					// given the package or class override and the id saved from the method tag.
					m_method = MethodProvider.getMethod(val,m_lang);
					//override class and package if set
					if (m_class != null && m_class.length() > 0){
						m_method.setClassName(m_class);
					}
					if (m_package != null && m_package.length() > 0) {
						m_method.setPackageName(m_package);
					}
					m_method.setId(m_method_id);
					
					if (m_is_static) {
						try {
							// A failure to add the Static property is only logged; the method is
							// kept.
							m_method.addProperty("Attribute.Modifier.Static");
						}
						catch (BadMarkupException error) {
							CommonCore.getLogManager().log(new Message(error));
						}
					}
				}
				catch (VDBException vdbError) {
					// Failures are only logged; m_method keeps its earlier value, which is null
					// after a previous method end.
					CommonCore.getLogManager().log(new Message(Message.ERROR,"Invalid signature for method: "  + val + " error:" + vdbError.toString()));
				}
				catch (Exception error) {
					CommonCore.getLogManager().log(new Message(Message.ERROR,"Problem getting method object for signature: "  + val + " error:" + error.toString()));
				}
			}
			else if (m_in_action_object) {
				try {
					// The action object id comes from the signature element's own id attribute.
					m_ao.setId(getAttribute(p_ev,"id"));
					// Any text containing the marker is reduced to it before lookup, so
					// "x.OptionBasedTester" resolves the same as "OptionBasedTester".
					if (val.contains("OptionBasedTester")){
						val = "OptionBasedTester";
					}
					m_ao.setAoType(EnumProvider.getAoType(val));
				}
				catch (BadMarkupException error) {
					m_in_action_object = false;
					CommonCore.getLogManager().log(new Message(Message.ERROR,"Error setting action object type " + val+ " reason:" + error.toString()));
				}
			}
		}
		else if (p_ev.getName().getLocalPart().equals("vulnerability_type")) {
			if (m_in_action_object) {
			String vuln = element.getText(); 
			try
			{
				m_ao.setVulnerability(vuln);
				}
			catch (BadMarkupException error) {
				//only log the vulnerability error, the action object stays active
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Invalid vulnerability for action object " + vuln  +  error.toString()));
			}
			}
		}
		else if (p_ev.getName().getLocalPart().equals("severity")) {
			// A bad severity abandons the whole rule.
			if (m_in_action_object) {
			try {
				m_ao.setSeverity(EnumProvider.getSeverity(element.getText()));
			}
			catch (BadMarkupException error) {
				m_in_action_object = false;
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error setting action object severity" + element.getText() + " reason:" + error.toString()));
			}
			}
		}
		else if (p_ev.getName().getLocalPart().equals("vulnerability")) {
			// Unlike vulnerability_type, a failure here abandons the rule.
			if (m_in_action_object) {
			try {
				m_ao.setVulnerability(element.getText());
			}
			catch (BadMarkupException error) {
				m_in_action_object = false;
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error setting action object vulnerability" + element.getText() + " reason:" + error.toString()));
			}
			}
		}
		else if (p_ev.getName().getLocalPart().equals("property")) {
			// Not tied to a rule; the property goes to the current method even inside a rule.
			String prop = null;
			try {
				prop = element.getText();
				m_method.addProperty(prop);
			}
			catch (BadMarkupException error) {
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error setting action object vulnerability" + element.getText() + " reason:" + error.toString()));
			}
		}
		else if (p_ev.getName().getLocalPart().equals("comment")) {
			m_method.addComment(element.getText());
		}
		else if (p_ev.getName().getLocalPart().equals("class_hierachy_chain")) {
			// Comma-separated text is split into entries: "A,B" adds "A" then "B". Entries are not
			// trimmed, so "A, B" adds " B".
			String chain = element.getText();
			if (chain.contains(",")) {
				for ( String c : chain.split(",") ) {
					m_method.addClassHierachyChain(c);
				}
			}
			else {
				m_method.addClassHierachyChain(chain);
			}
		}
		else if (p_ev.getName().getLocalPart().equals("class_interfaces")) {
			// Split the same way as the hierarchy chain, with the same untrimmed entries.
			String chain = element.getText();
			if (chain.contains(",")) {
				for ( String c : chain.split(",") ) {
					m_method.addClassInterfaces(c);
				}
			}
			else {
				m_method.addClassInterfaces(chain);
			}
		}		
		
		// The base class result is returned unchanged for every element.
		return super.process(p_ev, element);
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.vdb.provider.data.file.load.BaseXmlStreamReader#process(javax.xml.stream.events.EndElement)
	 */
	protected boolean process(EndElement p_ev) {
		// A private method is parsed in full but dropped here. The id and method are then cleared
		// so the next method starts empty.
		if ( p_ev.getName().getLocalPart().equals("method") ||
			 p_ev.getName().getLocalPart().equals("nonclassfunction")) {
			//only add public methods
			try {
				if (m_is_public) {
					m_vdb.addMethod(m_method);
				}
			}
			catch (BadMarkupException error) {
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error adding method " + m_method.getSignature() + error.toString()));
			}
			m_method_id = null;
			m_method    = null;			
		}
		else if (p_ev.getName().getLocalPart().equals("rule") || 
				 p_ev.getName().getLocalPart().equals("sink_rule") ||
				 p_ev.getName().getLocalPart().equals("source_rule")) {
			// An abandoned rule adds nothing, but its state is still reset below.
			if (m_in_action_object) {
			try {              
				// The id from an ActionObject element replaces any id set from the rule attribute
				// or the signature. A sink_rule or source_rule has no ActionObject element and
				// keeps the id from its own attribute.
				if (m_ao_id != null)
					m_ao.setId(m_ao_id);
				// The main action object is added first. Each extra option then yields a new
				// ActionObject that copies only type, severity and vulnerability. For example,
				// three options of which the first is accepted give three action objects.
				m_method.addActionObject(m_ao);
				//extra options from an action object get added as individual action object instances
				for (Option o : m_extra_options) {
					ActionObject a = new ActionObject();
					a.setAoType(m_ao.getAoType());
					a.setSeverity(m_ao.getSeverity());
					a.setVulnerability(m_ao.getVulnerability());
					a.addOption(o);
					m_method.addActionObject(a);
				}
			}
			catch(BadMarkupException e){
				CommonCore.getLogManager().log(new Message(Message.ERROR,"Error adding action object " + m_ao.toString() + " to method " + m_method.getSignature() + " error:" + e.toString()));
			}
			}
			// These are reset after every rule end, including rules that were abandoned, so the
			// next rule starts clean.
			m_ao_id   = null;
			m_extra_options = new ArrayList<Option>();
			m_in_action_object = false;
			m_ao = null;
		}
		//reset package and class overrides when their element ends
		else if (p_ev.getName().getLocalPart().equals("package") ||
				 p_ev.getName().getLocalPart().equals("namespace") ) {
			m_package = null;
		}
		else if (p_ev.getName().getLocalPart().equals("class") ||
				 p_ev.getName().getLocalPart().equals("interface")) {
			m_class = null;
		}
		else if (p_ev.getName().getLocalPart().equals("Header")) {
			// The Vdb takes the language fixed at the Header start, which is the forced language
			// when one was set.
			m_vdb = new Vdb(m_lang);
		}
		else if (p_ev.getName().getLocalPart().equals("method_annotations")) {
			// The finished list replaces the method's method annotations.
			m_method.setMethodAnnotation(m_annotations);
		}
		else if (p_ev.getName().getLocalPart().equals("class_annotations")) {
			m_method.setClassAnnotations(m_annotations);
		}
		else if (p_ev.getName().getLocalPart().equals("arg_annotations")) {
			m_method.setArgAnnotations(m_arg_annotations);
		}
		else if (p_ev.getName().getLocalPart().equals("arg")) {
			// Stores the arg's list under its type; a null type becomes a null key.
			m_arg_annotations.put(m_current_arg_type, m_annotations);
		}
		else if (p_ev.getName().getLocalPart().equals("annotation")) {
			// Appends the finished annotation to whichever list is currently open.
			m_annotations.add(m_annotation);
		}
		
		
		// The base class result is returned unchanged.
		return super.process(p_ev);
	}

	/**
	 * Null if no Header element ended during parsing.
	 */
	protected Vdb getVdb() {
		return m_vdb;
	}
}

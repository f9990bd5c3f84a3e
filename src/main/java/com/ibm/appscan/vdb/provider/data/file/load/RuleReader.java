/*
 * Reads a rule file: parse builds a filtered event reader over the stream, with this object as
 * filter, and walks it; each Rule start tag is handed with that same reader to a RuleHandler, and
 * finished rules collect in the list returned by getRules. The language attribute of Rules is
 * recorded too.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.rule.Rule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class RuleReader extends BaseXmlStreamReader {
	private XMLInputFactory m_factory = XMLInputFactory.newInstance();
	private XMLEventReader m_xmlReader;
	private InputStream m_input_stream; 
	private Language.LANGUAGE m_lang;
	
	private ArrayList<Rule> m_rules;
	
	public RuleReader(File file) throws VDBGeneralException {
			m_rules = new ArrayList<Rule>();
		try {
			m_input_stream = new FileInputStream(file);
		} 
		catch (FileNotFoundException e) {
			throw new VDBGeneralException(e);
		}
	}
	
	public RuleReader(InputStream input) {
		m_rules = new ArrayList<Rule>();

		m_input_stream = input;
	}
	
	public void parse() throws VDBGeneralException { 
		try {
		    // Set on the factory before the reader is created, so external entities are not
		    // resolved for that reader.
		    m_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		    m_xmlReader = m_factory.createFilteredReader(m_factory.createXMLEventReader(m_input_stream), this);
		    read(m_xmlReader);
		}
		catch (XMLStreamException e) {
			e.printStackTrace();
			throw new VDBGeneralException(e);
		}
		finally {
			// m_xmlReader stays null when creating the reader fails, so close is skipped then.
			if (m_xmlReader != null) {
				try {
					m_xmlReader.close();
				} 
				catch (XMLStreamException e) {
					throw new VDBGeneralException(e);
				}
			}
		}
	}

	@Override
	protected boolean process(StartElement element) {
		
		
		/*
		 * Reads the language of the rule set
		 */
		if (element.getName().toString().equals("Rules")) {
			m_lang = Language.getLanguage(getAttribute(element, "language"));
		}
		
		/* 
		 * This is for creating rules.
		 * Each rule will be parsed and added to m_rules.
		 */	
		else if (element.getName().toString().equals("Rule")) {
				
				// m_xmlReader is the filtered reader built in parse, so the handler sees only tags
				// and picks up right after this start tag.
				RuleHandler rh = new RuleHandler(m_xmlReader);
				Rule r;
				try {
					r = new Rule(getAttribute(element, "name"));
					r.setType(EnumProvider.getRuleType(getAttribute(element, "type")));
					rh.setRule(r);
					rh.parse();
					m_rules.add(rh.getRule());
				} catch (BadRuleException e) {
					// A rule whose creation or parsing fails is printed and left out, and reading
					// of later rules continues.
					e.printStackTrace();
				}
			}
		return super.process(element);
	}
	
	public Collection<Rule> getRules () {
		return m_rules;
	}
}

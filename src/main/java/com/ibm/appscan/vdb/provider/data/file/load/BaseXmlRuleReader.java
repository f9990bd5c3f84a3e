/*
 * Base for the nested rule handlers: each keeps the event reader it was handed and the Rule it
 * fills, and parse runs the shared read loop, turning stream errors into BadRuleException.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.rule.Rule;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public abstract class BaseXmlRuleReader extends BaseXmlStreamReader {
	private XMLEventReader m_reader;
	
	private Rule m_current_rule;
	
	protected BaseXmlRuleReader(XMLEventReader reader) {
		m_reader = reader;
	}

	/**
	 * RuleHandler reads the rule while it parses, so the rule has to be set before parse is
	 * called.
	 */
	public void setRule(Rule r) {
		m_current_rule = r;
	}
	
	protected XMLEventReader getXmlEventReader() {
		return m_reader;
	}

	public void parse() throws BadRuleException {
		try {
			read(getXmlEventReader());
		}
		catch (XMLStreamException e) {
			throw new BadRuleException(e);
		}
	}
	
	public Rule getRule() {
		return m_current_rule;
	}
}

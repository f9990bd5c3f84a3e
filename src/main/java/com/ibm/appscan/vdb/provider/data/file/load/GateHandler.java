/*
 * Parses the children of a LogicGate element: each Rule start tag hands the shared reader to a new
 * RuleHandler, whose finished rule goes into the gate, and the LogicGate end tag returns control
 * to the caller.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.rule.BaseLogicGate;
import com.ibm.appscan.vdb.rule.Rule;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

public class GateHandler extends BaseXmlRuleReader {
	
	private BaseLogicGate m_gate;
	
	protected GateHandler(XMLEventReader reader, BaseLogicGate gate) {
		super(reader);
		m_gate = gate;
	}

	@Override
	protected boolean process(StartElement element) {
		if (element.getName().toString().equals("Rule")) {
			RuleHandler rh = new RuleHandler(getXmlEventReader());
			Rule r;
			try {
				// If the rule cannot be created or parsed, it is only printed and not added to the
				// gate, and later rules are still parsed.
				r = new Rule(getAttribute(element, "name"));
				rh.setRule(r);
				rh.parse();
				m_gate.addRule(rh.getRule());
			} catch (BadRuleException e) {
				e.printStackTrace();
			}
		}

		return super.process(element);
	}

	@Override
	protected boolean process(EndElement element) {
		if (element.getName().toString().equals("LogicGate")) {
			return false;
		}
		
		return super.process(element);
	}
	
	

	
}

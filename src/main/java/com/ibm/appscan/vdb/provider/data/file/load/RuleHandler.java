/*
 * Fills one Rule from the elements between its start and end tags. Each start tag name picks a
 * sub-rule of the Rule set by setRule and copies that element's attributes into it, with lookups
 * through EnumProvider; a LogicGate child recurses through GateHandler on the same reader.
 * Failures from the rule setters are logged and parsing goes on, and the end tag of Rule stops
 * this reader so the caller continues from the next event.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.rule.SearchRule;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

public class RuleHandler extends BaseXmlRuleReader {

	protected RuleHandler(XMLEventReader reader) {
		super(reader);
	}

	/**
	 * Names are compared through QName.toString, which gives "{uri}name" for namespaced elements,
	 * so only elements without a namespace match. Every branch returns true, so no start tag stops
	 * the read.
	 */
	@Override
	protected boolean process(StartElement element) {
		
		/*
		 * MethodRule properties
		 */
		if (element.getName().toString().equals("signature")) {
			// The method-rule elements (signature, arg_count, argument, class, package, return)
			// each set an optional operator and then a value that is null when the value attribute
			// is absent.
			setOperator(getRule().getMethodRule().getSignatureRule(), element);
			setValue(getRule().getMethodRule().getSignatureRule(), element);
		}
		else if (element.getName().toString().equals("arg_count")) {
			setOperator(getRule().getMethodRule().getArgCountRule(), element);
			setValue(getRule().getMethodRule().getArgCountRule(), element);
		}
		else if (element.getName().toString().equals("argument")) {
			setOperator(getRule().getMethodRule().getArgumentRule(), element);
			setValue(getRule().getMethodRule().getArgumentRule(), element);
			// A missing or non-numeric position attribute throws NumberFormatException, which is
			// not caught here and propagates out of read.
			int pos = Integer.parseInt(getAttribute(element, "position"));
			getRule().getMethodRule().getArgumentRule().setArgPos(pos);
		}
		else if (element.getName().toString().equals("class")) {
			setOperator(getRule().getMethodRule().getClassRule(), element);
			setValue(getRule().getMethodRule().getClassRule(), element);
		}
		else if (element.getName().toString().equals("package")) {
			setOperator(getRule().getMethodRule().getPackageRule(), element);
			setValue(getRule().getMethodRule().getPackageRule(), element);
		}
		else if (element.getName().toString().equals("return")) {
			setOperator(getRule().getMethodRule().getReturnRule(), element);
			setValue(getRule().getMethodRule().getReturnRule(), element);
		}
		
		
		/*
		 * OptionRule properties
		 */
		else if (element.getName().toString().equals("OptionBasedTester")) {
			// One try covers all attributes, so a BadRuleException from any lookup or setter skips
			// the attributes after it on this element; each attribute is optional and left
			// unchanged when absent.
			try {
				setOperator(getRule().getOptionRule(), element);
				if (getAttribute(element, "min_confidence") != null)
				{
					getRule().getOptionRule().setMinConfidence(EnumProvider.getOptionCon(getAttribute(element, "min_confidence")));
				}
				if (getAttribute(element, "max_confidence") != null)
				{
					getRule().getOptionRule().setMaxConfidence(EnumProvider.getOptionCon(getAttribute(element, "max_confidence")));
				}
				if (getAttribute(element, "option_name") != null)
				{
					getRule().getOptionRule().setOptionName(EnumProvider.getOptionName(getAttribute(element, "option_name")));
				}
				if (getAttribute(element, "option_operator") != null)
				{
					getRule().getOptionRule().setOptionOperator(EnumProvider.getOptionOperator(getAttribute(element, "option_operator")));
				}
				if (getAttribute(element, "option_parameter") != null)
				{
					getRule().getOptionRule().setOptionParameter(getAttribute(element, "option_parameter"));
				}
				if (getAttribute(element, "option_value") != null)
				{
					getRule().getOptionRule().setOptionValue(getAttribute(element, "option_value"));
				}
				if (getAttribute(element, "severity") != null)
				{
					getRule().getOptionRule().setSeverity(EnumProvider.getSeverity(getAttribute(element, "severity")));
				}
				if (getAttribute(element, "vulnerability") != null)
				{
					getRule().getOptionRule().setVulnerability(getAttribute(element, "vulnerability"));
				}
			} 
			catch (BadRuleException e) {
				CommonCore.getLogManager().log(new Message(e));
			}
		}
		
		/*
		 * Action Object Rule properties
		 */
		else if (element.getName().toString().equals("ActionObject")) {
			// As with OptionBasedTester, the first BadRuleException skips the remaining
			// attributes.
			try {
				setOperator(getRule().getActionObjectRule(), element);
				if (getAttribute(element, "ao_type") != null)
				{
					getRule().getActionObjectRule().setAoType(EnumProvider.getAoType(getAttribute(element, "ao_type")));
				}
				if (getAttribute(element, "severity") != null)
				{
					getRule().getActionObjectRule().setSeverity(EnumProvider.getSeverity(getAttribute(element, "severity")));
				}
				if (getAttribute(element, "parameter") != null)
				{
					getRule().getActionObjectRule().setParameter(getAttribute(element, "parameter"));
				}
				if (getAttribute(element, "return") != null) {
					// Boolean.parseBoolean yields true only for "true" in any case, so "yes" or
					// "1" set false.
					getRule().getActionObjectRule().setReturn(Boolean.parseBoolean(getAttribute(element, "return")));
				}
				if (getAttribute(element, "vulnerability") != null)
				{
					getRule().getActionObjectRule().setVulnerability(getAttribute(element, "vulnerability"));
				}
			} catch (BadRuleException e) {
				CommonCore.getLogManager().log(new Message(e));
			} 
		}
		
		/*
		 * Taint Rule Properties
		 */
		else if (element.getName().toString().equals("Taint")) {
			try {
				setOperator(getRule().getTaintRule(), element);
				if (getAttribute(element, "dst_parameter") != null)
				{
					getRule().getTaintRule().setDestinationParameter(getAttribute(element, "dst_parameter"));
				}
				if (getAttribute(element, "source_parameter") != null)
				{
					getRule().getTaintRule().setSourceParameter(getAttribute(element, "source_parameter"));
				}
				if (getAttribute(element, "return") != null) {
					getRule().getTaintRule().setReturn(Boolean.parseBoolean(getAttribute(element, "return")));
				}
			} catch (BadRuleException bre) {
				CommonCore.getLogManager().log(new Message(bre));
			}
		}
		
		else if (element.getName().toString().equals("Property")) {
			setOperator(getRule().getPropertyRule(), element);
			setValue(getRule().getPropertyRule(), element);
		}
		
		else if (element.getName().toString().equals("LogicGate")) {
			VDBEnums.RULE_GATE_TYPE type = EnumProvider.getRuleGateType(getAttribute(element, "type"));
			GateHandler gh;
			try {
				// gh.parse consumes events through the LogicGate end tag, so the gate's nested
				// rules and their Rule end tags never reach this handler, which would otherwise
				// stop at them.
				gh = new GateHandler(getXmlEventReader(), getRule()
						.createLogicGate(getAttribute(element, "name"), type));
				gh.parse();
			} 
			catch (BadRuleException e) {
				CommonCore.getLogManager().log(new Message(e));
			}
		}
		
		else if (element.getName().toString().equals("special_cases"))
		{
			// Every SPECIAL_CASES constant whose name appears as an attribute is set; only
			// presence counts, so an empty value still sets it, and a failure for one constant is
			// logged without stopping the others.
			for (VDBEnums.SPECIAL_CASES sc : VDBEnums.SPECIAL_CASES.values())
			{
				if (getAttribute(element, sc.toString()) != null) {
					
					try {
						getRule().getSpecialCaseRule().setSpecialCase(sc);
					} 
					catch (BadRuleException e) {
						CommonCore.getLogManager().log(new Message(e));
					}
				}
			
			}
		}
		return true;
	}

	@Override
	protected boolean process(EndElement element) {
		// Returning false ends this handler's read at its own Rule end tag, leaving the shared
		// reader at the next event for RuleReader or GateHandler.
		if (element.getName().toString().equals("Rule")) { 
			return false;
		}			
		return super.process(element);
	}

	private void setOperator(SearchRule rule, StartElement element) {
		try {
			// The operator is set only when the attribute exists, so an absent operator keeps
			// whatever the sub-rule already holds.
			if (super.getAttribute(element, "operator") != null) {
				rule.setRuleOperator(EnumProvider.getRuleOperator(super
						.getAttribute(element, "operator")));
			}
		} catch (BadRuleException e) {
			CommonCore.getLogManager().log(new Message(e));
		}
	}
	
	private void setValue(SearchRule rule, StartElement element) {
		try {
			// Unlike the operator, the value is always passed, as null when the attribute is
			// missing.
			rule.setRuleValue(super.getAttribute(element, "value"));
		} catch (BadRuleException e) {
			CommonCore.getLogManager().log(new Message(e));
		}
	}
	


}

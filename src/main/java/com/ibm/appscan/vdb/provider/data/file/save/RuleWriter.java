/*
 * Serializes a Rule tree into XML elements on a shared DOMWriter. writeRule opens a Rule element
 * with its delete, name and type attributes. It then adds one child element for each sub-rule
 * whose validity flags pass, followed by the logic gates and finally the special cases. writeGates
 * calls back into writeRule for every rule inside a gate, so nested gates produce matching nested
 * Rule elements. Every method pairs each beginElement with an endElement, and each setAttribute
 * call sits between them, which keeps the element nesting balanced.
 */
package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.rule.BaseLogicGate;
import com.ibm.appscan.vdb.rule.Rule;

public class RuleWriter
{

   /**
    * Supplied by the caller and shared with it; this class only opens, annotates and closes
    * elements on it and never writes the document out.
    */
   private DOMWriter m_writer;

   /**
    * Protected, so only classes in this package or subclasses can create one around an existing
    * writer.
    */
   protected RuleWriter(DOMWriter writer)
   {
      m_writer = writer;
   }

   public void writeRule(Rule rule) throws BadRuleException,
         VDBGeneralException

   {
      m_writer.beginElement("Rule");
      // The flag is stored as the literal text "true" or "false".
      m_writer.setAttribute("delete", (rule.isDelete()) ? "true" : "false");
      m_writer.setAttribute("name", rule.getRuleName());
      m_writer.setAttribute("type", rule.getType().toString());
      
      // Unlike the sections below, the method section depends on the search flag alone; a method
      // rule that is only rule-valid writes nothing.
      if(rule.getMethodRule().isSearchValid())
         writeMethodRulePart(rule);
      
      // Either flag is enough to emit the section; when only isRuleValid holds, the element is
      // written without an operator attribute.
      if(rule.getOptionRule().isSearchValid() || rule.getOptionRule().isRuleValid())
         writeObtRule(rule);
      
      if(rule.getActionObjectRule().isSearchValid() || rule.getActionObjectRule().isRuleValid())
         writeActionObject(rule);
      
      if(rule.getTaintRule().isSearchValid() || rule.getTaintRule().isRuleValid())
    	  writeTaint(rule);
      
      if(rule.getPropertyRule().isSearchValid() || rule.getPropertyRule().isRuleValid())
    	  writeProperty(rule);
      
      // Gates come after every sub-rule section and before special_cases, so nested Rule elements
      // sit between them inside this Rule.
      writeGates(rule);
      
      // Writes one attribute per flagged enum constant, always with the value "true"; unflagged
      // cases are left out rather than written as false, so a valid rule with no flags yields an
      // empty element.
      if(rule.getSpecialCaseRule().isRuleValid()) {
         m_writer.beginElement("special_cases");
         for(VDBEnums.SPECIAL_CASES specialCase : VDBEnums.SPECIAL_CASES.values()) 
         {
            if(rule.getSpecialCaseRule().isSpecialCase(specialCase))
               m_writer.setAttribute(specialCase.toString(), "true");
         }
         m_writer.endElement();
      }

      m_writer.endElement();

   }

   /**
    * Wraps up to six optional children in MethodRules, each carrying an operator and a value; each
    * child is written only when its own check passes, so the container can be empty.
    */
   private void writeMethodRulePart(Rule rule) throws BadRuleException,
         VDBGeneralException
   {
      m_writer.beginElement("MethodRules");
      
      if(rule.getMethodRule().getSignatureRule().isSearchValid())
      {
         m_writer.beginElement("signature");
         m_writer.setAttribute("operator", rule.getMethodRule().getSignatureRule()
               .getRuleOperator().toString());
         m_writer.setAttribute("value", rule.getMethodRule().getSignatureRule().getRuleValue());
         m_writer.endElement();
      }

      if(rule.getMethodRule().getArgCountRule().isSearchValid())
      {
         m_writer.beginElement("arg_count");
         m_writer.setAttribute("operator", rule.getMethodRule().getArgCountRule()
               .getRuleOperator().toString());
         m_writer.setAttribute("value", rule.getMethodRule().getArgCountRule().getRuleValue());
         m_writer.endElement();
      }
      
      // This child is gated on isRuleValid rather than isSearchValid, and adds the argument
      // position as decimal text, e.g. position 2 becomes "2".
      if(rule.getMethodRule().getArgumentRule().isRuleValid()) {
          m_writer.beginElement("argument");
          m_writer.setAttribute("operator", rule.getMethodRule().getArgumentRule().getRuleOperator().toString());
          m_writer.setAttribute("value", rule.getMethodRule().getArgumentRule().getRuleValue());
          m_writer.setAttribute("position", Integer.toString(rule.getMethodRule().getArgumentRule().getArgPos()));
          m_writer.endElement();
       }
      
      if(rule.getMethodRule().getClassRule().isSearchValid()) {
         m_writer.beginElement("class");
         m_writer.setAttribute("operator", rule.getMethodRule().getClassRule().getRuleOperator().toString());
         m_writer.setAttribute("value", rule.getMethodRule().getClassRule().getRuleValue());
         m_writer.endElement();
      }
      
      if(rule.getMethodRule().getPackageRule().isSearchValid()) {
          m_writer.beginElement("package");
          m_writer.setAttribute("operator", rule.getMethodRule().getPackageRule().getRuleOperator().toString());
          m_writer.setAttribute("value", rule.getMethodRule().getPackageRule().getRuleValue());
          m_writer.endElement();
       }

      if(rule.getMethodRule().getReturnRule().isSearchValid()) {
          m_writer.beginElement("return");
          m_writer.setAttribute("operator", rule.getMethodRule().getReturnRule().getRuleOperator().toString());
          m_writer.setAttribute("value", rule.getMethodRule().getReturnRule().getRuleValue());
          m_writer.endElement();
       }
      
      m_writer.endElement();
   }
   
   /**
    * Each attribute is written only when it differs from its unset marker, so absent options leave
    * no attribute behind.
    */
   private void writeObtRule(Rule rule) throws BadRuleException, VDBGeneralException
   {
      m_writer.beginElement("OptionBasedTester");
      
      // The operator appears only for a searchable rule; a rule-valid-only option carries just its
      // data attributes.
      if(rule.getOptionRule().isSearchValid()) 
     	 m_writer.setAttribute("operator", rule.getOptionRule().getRuleOperator().toString());
      
      // SEVERITY.DEFAULT counts as unset and is not written.
      if(rule.getOptionRule().getSeverity() != VDBEnums.SEVERITY.DEFAULT)
     	 m_writer.setAttribute("severity", rule.getOptionRule().getSeverity().toString());
      
      if(rule.getOptionRule().getVulnerability() != null)
     	 m_writer.setAttribute("vulnerability", rule.getOptionRule().getVulnerability());
      
      if(rule.getOptionRule().getOptionName() != null)
     	 m_writer.setAttribute("option_name", rule.getOptionRule().getOptionName().toString());
      
      if(rule.getOptionRule().getOptionOperator() != null)
    	 m_writer.setAttribute("option_operator", rule.getOptionRule().getOptionOperator().toString());
      
      if(rule.getOptionRule().getOptionParameter() != null)
    	 m_writer.setAttribute("option_parameter", rule.getOptionRule().getOptionParameter());
      
      if(rule.getOptionRule().getOptionValue() != null)
    	 m_writer.setAttribute("option_value", rule.getOptionRule().getOptionValue());
      
      // The confidence bounds use the enum constant OPTION_CONFIDENCE.NULL as their unset value,
      // not a Java null.
      if(rule.getOptionRule().getMaxConfidence() != VDBEnums.OPTION_CONFIDENCE.NULL)
     	 m_writer.setAttribute("max_confidence", rule.getOptionRule().getMaxConfidence().toString());
      
      if(rule.getOptionRule().getMinConfidence() != VDBEnums.OPTION_CONFIDENCE.NULL)
     	 m_writer.setAttribute("min_confidence", rule.getOptionRule().getMinConfidence().toString());
      
      m_writer.endElement();
   }
   
   /**
    * Follows the same omit-when-unset pattern as the option section, using AO_TYPE.DEFAULT and
    * SEVERITY.DEFAULT as the unset values.
    */
   private void writeActionObject(Rule rule) throws BadRuleException, VDBGeneralException 
   {
      m_writer.beginElement("ActionObject");
      
      if(rule.getActionObjectRule().isSearchValid()) 
     	 m_writer.setAttribute("operator", rule.getActionObjectRule().getRuleOperator().toString());
      
      if(rule.getActionObjectRule().getAoType() != VDBEnums.AO_TYPE.DEFAULT)
    	  m_writer.setAttribute("ao_type", rule.getActionObjectRule().getAoType().toString());
      
      if(rule.getActionObjectRule().getParameter() != null)
    	  m_writer.setAttribute("parameter", rule.getActionObjectRule().getParameter());
      
      if(rule.getActionObjectRule().getSeverity() != VDBEnums.SEVERITY.DEFAULT)
    	  m_writer.setAttribute("severity", rule.getActionObjectRule().getSeverity().toString());
      
      if(rule.getActionObjectRule().getVulnerability() != null)
    	  m_writer.setAttribute("vulnerability", rule.getActionObjectRule().getVulnerability());
      
      // Only the nested return rule's value is stored, as a plain attribute; its operator is
      // dropped.
      if(rule.getActionObjectRule().getReturnRule().isRuleValid())
    	  m_writer.setAttribute("return", rule.getActionObjectRule().getReturnRule().getRuleValue());
      
      m_writer.endElement();
   }
   
   /**
    * Writes the taint source and destination parameters when non-null; the destination is stored
    * under the attribute name dst_parameter.
    */
   private void writeTaint(Rule rule) throws BadRuleException, VDBGeneralException
   {
	  m_writer.beginElement("Taint");
	  
	  if(rule.getTaintRule().isSearchValid())
	     m_writer.setAttribute("operator", rule.getTaintRule().getRuleOperator().toString());
	  
	  if(rule.getTaintRule().getSourceParameter() != null)
	     m_writer.setAttribute("source_parameter", rule.getTaintRule().getSourceParameter());
	  
	  if(rule.getTaintRule().getDestinationParameter() != null)
		 m_writer.setAttribute("dst_parameter", rule.getTaintRule().getDestinationParameter());
	  
	  // As in the action object, the return rule contributes its value only.
	  if(rule.getTaintRule().getReturnRule().isRuleValid())
		 m_writer.setAttribute("return", rule.getTaintRule().getReturnRule().getRuleValue());
	  
	  m_writer.endElement();
   }
   
   /**
    * The operator depends on the search flag, but the value attribute is written whenever this
    * section is reached.
    */
   private void writeProperty(Rule rule) throws BadRuleException, VDBGeneralException
   {
	   m_writer.beginElement("Property");
	   
	   if(rule.getPropertyRule().isSearchValid())
		   m_writer.setAttribute("operator", rule.getPropertyRule().getRuleOperator().toString());
	   m_writer.setAttribute("value", rule.getPropertyRule().getRuleValue());

	   m_writer.endElement();
   }

   /**
    * For each gate, writes a LogicGate element with type and name attributes, then a full Rule
    * element for each member in getRules order, recursing through writeRule.
    */
   private void writeGates(Rule rule) throws BadRuleException, VDBGeneralException
   {
      for(BaseLogicGate gate : rule.getGates())
      {
         m_writer.beginElement("LogicGate");
         m_writer.setAttribute("type", gate.getType().toString());
         m_writer.setAttribute("name", gate.getRuleName());
         
         for(Rule gateRule : gate.getRules())
            writeRule(gateRule);
         
         m_writer.endElement();
      }
   }
}

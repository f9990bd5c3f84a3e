/*
 * Turns one method's markup into a method or nonclassfunction element in a DOMWriter supplied by
 * the caller. Nested elements cover the signature, action objects, write-throughs, aliases, taint
 * flow, properties, rules, comments, annotations and class hierarchy data. writeMethod drives the
 * whole element and calls private helpers for action objects, options, annotations and properties;
 * each helper pairs its own beginElement and endElement calls so the nesting stays balanced.
 * Optional parts are emitted only when their value is present or non-empty.
 */
package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.annotation.VdbAnnotation;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Property;
import com.ibm.appscan.vdb.method.markup.Taint;
import com.ibm.appscan.vdb.method.markup.ao.ActionObject;
import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.rule.Rule;

import java.util.List;

public class MethodWriter {

	private DOMWriter m_writer;
	

	protected MethodWriter(DOMWriter writer) {
		this.m_writer = writer;
	}

	@SuppressWarnings("deprecation")
	public void writeMethod(Method m) throws VDBGeneralException {
		
		if (m.isNcf()) {
			m_writer.beginElement("nonclassfunction");
        }
        else {
        	m_writer.beginElement("method");
        }

		// The id is omitted both when it is absent and when it is the string "0".
		if (m.getId() != null && !m.getId().equals("0")) {
			m_writer.setAttribute("vuln_id", m.getId());
		}
		
		// write out signature
		m_writer.beginElement("simple_name");
		// The simple name is the signature up to the first parenthesis, e.g. "foo(int)" gives
		// "foo". A signature without "(" makes indexOf return -1 and substring throw.
		m_writer.endElement(m.getSignature().substring(0, m.getSignature().indexOf("(")));
		m_writer.beginElement("signature");
		m_writer.endElement(m.getSignature());

        if (m.getInfoId() != null) {
            m_writer.beginElement("info_rule");
            m_writer.setAttribute("id", m.getInfoId());
            m_writer.endElement();
        }

		// Write out the action objects
		for (ActionObject ao : m.getAllActionObjects()) {
            // Sink is tested before source, so an action object flagged as both is written as a
            // sink; anything that is neither goes out in the generic rule form.
            if (ao.isSink()) {
                writeSink(ao);
            }
            else if (ao.isSource()) {
                writeSource(ao);
            }
            else {
                writeActionObject(ao);
            }
		}

        // write out write-throughs
        if (m.getWritesThrough() != null) {
            m_writer.beginElement("writes_through");
            m_writer.setAttribute("param", m.getWritesThrough().toString());
            m_writer.endElement();
        }
        
        if (m.getAlias() != null) {
            m_writer.beginElement("stores_writeable_aliases");
            m_writer.setAttribute("param", m.getAlias().getParameter().toString());
            m_writer.setAttribute("return", Boolean.toString(m.getAlias().isReturn()));
            m_writer.endElement();
        }

        for (Taint t : m.getTaints()) {
            // A taint that marks the method as not susceptible writes an empty marker element with
            // no parameter attributes.
            if (t.isNotSusceptibleToTaint()) {
                m_writer.beginElement("does_not_propagate_taint");
            }
            else {
                m_writer.beginElement("propagates_taint");
                m_writer.setAttribute("dst_param", t.getDstParam().toString());
                m_writer.setAttribute("source_param", t.getSourceParam().toString());
                // Return is true when either the taint says so or its destination parameter is the
                // return value.
                m_writer.setAttribute("return", (t.isReturn() || t.getDstParam().isRtn()) ? "true" : "false");
            }
            m_writer.endElement();    
        }
		// handle properties
		for (Property p : m.getAllProperties()) {
			writeProperty(p);
		}

        if (m.isCallBack()) {
            m_writer.beginElement("call_back");
            m_writer.endElement();
        }

        if (m.getRules().size() > 0) {
            m_writer.beginElement("method_rules");

            RuleWriter rw = new RuleWriter(m_writer);
            for (Rule r : m.getRules()) {
                try {
                    rw.writeRule(r);
                } catch (BadRuleException e) {
                    // an invalid method rule is logged and skipped
                    e.logException();
                }
            }

            // Reached even when every rule was skipped, so method_rules may be left empty but is
            // still closed.
            m_writer.endElement();
        }

        if (m.getComments().size() > 0) {
            for (String comment: m.getComments()) {
                m_writer.beginElement("comment");
                m_writer.endElement(comment);
            }
        }
        
        if (!m.getMethodAnnotations().isEmpty()) {
            m_writer.beginElement("method_annotations");
            
            for (VdbAnnotation a: m.getMethodAnnotations()) {
                writeAnnotation(a);
            }
            m_writer.endElement();
        }
        
        if (!m.getClassAnnotations().isEmpty()) {
            m_writer.beginElement("class_annotations");
            
            for (VdbAnnotation a: m.getClassAnnotations()) {
                writeAnnotation(a);
            }
            m_writer.endElement();
        }
        
        if (!m.getArgAnnotations().isEmpty()) {
            m_writer.beginElement("arg_annotations");
            
            for (String s: m.getArgAnnotations().keySet()) {
                m_writer.beginElement("arg");
                m_writer.setAttribute("type", s);
                // Each key is a type string; its value is cast to a list of annotations, which are
                // written under one arg element for that type.
                for (VdbAnnotation a: (List<VdbAnnotation>) m.getArgAnnotations().get(s)) {
                    writeAnnotation(a);
                }
                m_writer.endElement();
            }
            
            m_writer.endElement();
        }

        // The size check keeps deleteCharAt from running on an empty buffer, where length() - 1
        // would be -1.
        if (m.getClassHierachyChain() != null && m.getClassHierachyChain().size() > 0) {
            m_writer.beginElement("class_hierachy_chain");
            StringBuffer buffer = new StringBuffer();
            for (String chain: m.getClassHierachyChain()) {
                buffer.append(chain);
                buffer.append(",");
            }
            // Drops the trailing comma, so the chain ["A", "B"] is written as "A,B".
            buffer.deleteCharAt(buffer.length() - 1);
            m_writer.endElement( buffer.toString());
        }

        // Uses the same comma-joined form as the hierarchy chain.
        if (m.getClassInterfaces() != null && m.getClassInterfaces().size() > 0) {
            m_writer.beginElement("class_interfaces");
            StringBuffer buffer = new StringBuffer();
            for (String chain: m.getClassInterfaces()) {
                buffer.append(chain);
                buffer.append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            m_writer.endElement(buffer.toString());
        }


		
		// Closes the method or nonclassfunction element opened at the top.
		m_writer.endElement();
	}
	
	/**
	 * Writes an annotation element with one AnnotationMember per argument key, casting each value
	 * to String.
	 */
	private void writeAnnotation(VdbAnnotation a) {
	    m_writer.beginElement("annotation");
	    m_writer.setAttribute("name", a.getName());
	    for (String s: a.getArgs().keySet()) {
	        m_writer.beginElement("AnnotationMember");
	        
	        m_writer.setAttribute("key", s);
	        m_writer.setAttribute("value", (String) a.getArgs().get(s));
	        
	        m_writer.endElement();
	    }
	    m_writer.endElement();
	}
	

    /**
     * Writes the generic rule form: an ActionObject element holding the type as its signature plus
     * its options, then severity, then the vulnerability type resolved to its fully qualified name
     * by the property provider. Only when a parameter is set does it add trace_information naming
     * that parameter as the taint-susceptible input of a sink.
     */
    private void writeActionObject(ActionObject ao) throws VDBGeneralException {

        m_writer.beginElement("rule");

        m_writer.beginElement("ActionObject");

        if (ao.getId() != null) {
            m_writer.setAttribute("id", ao.getId());
        }

        m_writer.beginElement("signature");
        m_writer.endElement(ao.getAoType().toString());

        for (Option o : ao.getOptions()) {
            writeOptions(o);
        }

        m_writer.endElement();

        m_writer.beginElement("severity");
        m_writer.endElement(ao.getSeverity().toString());

        m_writer.beginElement("vulnerability_type");
        m_writer.endElement(VdbProvider.getPropertyProvider().getPropertyFqn(ao.getVulnerabilityId()));

        if (ao.getParameter() != null) {
            m_writer.beginElement("trace_information");

            m_writer.beginElement("sink");

            m_writer.beginElement("taint_susceptible_input");
            m_writer.setAttribute("param", ao.getParameter().toString());
            m_writer.endElement();

            m_writer.endElement();

            m_writer.endElement();
        }

        m_writer.endElement();
        
    }
			
	/**
	 * Optional attributes are left out when unset: value when it is null, and each confidence
	 * bound when it equals the NULL enum constant. Name, parameter position and operator are
	 * always written.
	 */
	private void writeOptions(Option o) {

		m_writer.beginElement("option");

		m_writer.setAttribute("option_name", o.getOptionName().toString());
		m_writer.setAttribute("parameter_position", o.getParameter().toString());
		if (o.getOptionValue() != null) {
		    m_writer.setAttribute("value", o.getOptionValue());
        }
        m_writer.setAttribute("operator", o.getOptionOperator().toString());
        if (o.getMaxCon() != VDBEnums.OPTION_CONFIDENCE.NULL) {
            m_writer.setAttribute("max_confidence", o.getMaxCon().toString());
        }
        if (o.getMinCon() != VDBEnums.OPTION_CONFIDENCE.NULL) {
            m_writer.setAttribute("min_confidence", o.getMinCon().toString());
        }

		m_writer.endElement();
	}

    /**
     * Only sinks of type OutputAnyNotValidated get the compact sink_rule form; every other sink
     * goes through writeActionObject. The compact form requires a non-null parameter, since
     * toString is called on it unchecked.
     */
    private void writeSink(ActionObject ao) throws VDBGeneralException {
        if (ao.getAoType() == VDBEnums.AO_TYPE.OutputAnyNotValidated) {
            m_writer.beginElement("sink_rule");
            if (ao.getId() != null) {
                m_writer.setAttribute("id", ao.getId());
            }
            m_writer.beginElement("severity");
            m_writer.endElement(ao.getSeverity().toString());

            m_writer.beginElement("vulnerability_type");
            m_writer.endElement(VdbProvider.getPropertyProvider().getPropertyFqn(ao.getVulnerabilityId()));

            m_writer.beginElement("taint_susceptible_input");
            m_writer.setAttribute("param", ao.getParameter().toString());
            m_writer.endElement();

            m_writer.endElement();
        }
        else {
            writeActionObject(ao);
        }
    }

    /**
     * Writes a source_rule with a single tainted_output, and the parameter must be non-null.
     * Return is true when the action object returns or its parameter is the return value.
     */
    private void writeSource(ActionObject ao) {
        m_writer.beginElement("source_rule");
        if (ao.getId() !=  null) {
            m_writer.setAttribute("id", ao.getId());
        }

        m_writer.beginElement("tainted_output");
        m_writer.setAttribute("param", ao.getParameter().toString());
        m_writer.setAttribute("return", (ao.isReturn() || ao.getParameter().isRtn()) ? "true" : "false");
        m_writer.endElement();

        m_writer.endElement();
    }



	/**
	 * A property is written as a property element whose text is the property string.
	 */
	private void writeProperty ( Property p ) throws VDBGeneralException {
		m_writer.beginElement("property");
		m_writer.endElement(p.getProperty());
	}
	
}

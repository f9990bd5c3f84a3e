/*
 * Serializes rules as an XML document whose root is a Rules element, while subclasses decide where
 * the output goes by supplying the DOMWriter through getDomWriter. The constructor prepares a
 * DocumentBuilder, which subclasses reach through getBuilder to build that DOMWriter, and an
 * indenting Transformer used for the final write. Both writeRules overloads do the same things in
 * order: open Rules, hand each rule to a RuleWriter created on first use over the same DOMWriter,
 * close Rules, then write the document through the transformer.
 */
package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.rule.Rule;

import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

public abstract class BaseRuleWriter {
    
    /**
     * Created on first use by getRuleWriter and then kept, so it writes into whatever DOMWriter
     * getDomWriter returned when it was created.
     */
    private RuleWriter m_rule_writer;
    private DocumentBuilder m_builder;
    private Transformer m_transformer;
    
    
    public BaseRuleWriter() throws VDBGeneralException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            m_builder = factory.newDocumentBuilder();
            TransformerFactory transform_factory = TransformerFactory.newInstance();
            m_transformer = transform_factory.newTransformer();
            // Output is indented by two spaces per nesting level and declared standalone.
            m_transformer.setOutputProperty("indent", "yes");
            m_transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            m_transformer.setOutputProperty("standalone", "yes");
        } 
        catch(ParserConfigurationException e){
            throw new VDBGeneralException("Issue initializing document writer {0}", e.getLocalizedMessage());
        }
        catch (TransformerConfigurationException tce) {
            throw new VDBGeneralException("Issue configuring the transformer: {0}", tce.getLocalizedMessage());
        }

    }
    
    protected abstract DOMWriter getDomWriter() throws VDBGeneralException;
    
    
    protected DocumentBuilder getBuilder() {
        return m_builder;
    }
    
    
    private RuleWriter getRuleWriter() throws VDBGeneralException {
        if (m_rule_writer == null) {
            m_rule_writer = new RuleWriter(getDomWriter());
        }
        return m_rule_writer;
    }
    
    public void writeRules(Collection<Rule> col) throws VDBGeneralException {
        try {
            getDomWriter().beginElement("Rules");
            for (Rule r:col) {
                try {
                    getRuleWriter().writeRule(r);
                } 
                catch (BadRuleException e) {
                    // A bad rule aborts the whole write, because the exception escapes before
                    // endElement and write run. Method rules in MethodWriter behave differently:
                    // they are logged and skipped.
                    throw new VDBGeneralException(e);
                }
            }
            getDomWriter().endElement();
            getDomWriter().write(m_transformer);
        }
        catch (TransformerException te) { 
            throw new VDBGeneralException(te, "Transform issue during write of rules");
        }
    }
    
    /**
     * Same sequence as the collection overload but for a single rule, so the output still wraps
     * that rule in a Rules element.
     */
    public void writeRules(Rule r) throws VDBGeneralException {
        try {
            getDomWriter().beginElement("Rules");
                try {
                    getRuleWriter().writeRule(r);
                } 
                catch (BadRuleException e) {
                    throw new VDBGeneralException(e);
                }
            getDomWriter().endElement();
            getDomWriter().write(m_transformer);
        }
        catch (TransformerException te) {
            throw new VDBGeneralException(te, "Transform issue during write of rules");
        }
    }
}

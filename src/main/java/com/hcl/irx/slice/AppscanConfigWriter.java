/*
 * Writes appscan-config.xml into the given directory, describing one target at path ./ with an
 * optional additional classpath. The element tree is built through a DOMWriter and then serialised
 * by a Transformer set up to keep the XML declaration and indent output.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.xml.DOMWriter;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

public class AppscanConfigWriter implements IModelXMLConstants
{
    /**
     * cp may be null or empty, in which case no CustomBuildInfo element is written; for example cp
     * "lib/a.jar" gives Target a CustomBuildInfo child with additional_classpath="lib/a.jar".
     */
    public void write(String cp, File dir) throws IOException,
	    ParserConfigurationException, TransformerException
    {
	File appconfig = new File(dir, "appscan-config.xml");
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder = factory.newDocumentBuilder();
	DOMWriter out = new DOMWriter(appconfig, builder);
	TransformerFactory tfact = TransformerFactory.newInstance();
        Transformer transformer = tfact.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // INDENT only turns indentation on; this processor-specific indent-amount property sets it
        // to two spaces per level.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        out.beginElement("Configuration");
        {
            out.beginElement("Targets");
            {
                out.beginElement("Target");
                {
            		out.setAttribute("path", "./");
            		if (cp != null && cp.length() > 0)
            		{
                		out.beginElement("CustomBuildInfo");
                		{
                    		out.setAttribute("additional_classpath", cp);
                		}
                		out.endElement();
            		}
                }
                out.endElement();
            }
            out.endElement();
        }
        out.endElement();
        out.write(transformer);
    }
}

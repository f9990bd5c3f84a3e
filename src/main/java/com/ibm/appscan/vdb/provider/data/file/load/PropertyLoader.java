/*
 * Builds a map from the integer id to the fqn attribute of each property element, stopping at the
 * end of the Properties element; names are matched by local part, so namespaces do not matter.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.common.xml.XMLFileReader;

import java.io.File;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

public class PropertyLoader extends XMLFileReader {

	private HashMap<Integer, String> m_prop_map;

	
	public PropertyLoader(File file) {
		super(file);
		m_prop_map = new HashMap<Integer, String>();
	}

	protected boolean process(StartElement element) {
		
		QName qname = element.getName();
		if (qname.getLocalPart().equals("property"))
		{
			// A missing or non-numeric id throws NumberFormatException; a repeated id replaces the
			// earlier fqn.
			int id = Integer.parseInt(super.getAttribute(element, "id"));
			m_prop_map.put(id, super.getAttribute(element, "fqn"));
		}
		return true;
	}	

	protected boolean process(EndElement element) {
		QName qname = element.getName();
		if (qname.getLocalPart().equals("Properties")) {
			return false;
		}
		return true;
	}
	
	public HashMap<Integer, String> getPropertyMap ()
	{
		return m_prop_map;
	}
}

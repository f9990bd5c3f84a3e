/*
 * JAXB binding for a list of GUID strings, each marshalled as a guid element in the serialization
 * arrays namespace.
 */
package com.ibm.appscan.saas.external.agentapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;


/**
 * A list of task ids (GUID strings), in the serialization arrays namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfguid", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", propOrder = {
	"guid"
})
public class ArrayOfguid {

	@XmlElement(namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
	protected List<String> guid;

	/**
	 * @return the live list of ids, made on first use
	 */
	public List<String> getGuid() {
		// Lazy creation means the getter never returns null; with no setter, callers fill the
		// returned list.
		if (guid == null) {
			guid = new ArrayList<String>();
		}
		return this.guid;
	}

}

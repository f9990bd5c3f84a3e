/*
 * JAXB binding for a serialized dictionary from ComponentType to version string: an outer list of
 * entries, each with a Key and a Value element in the arrays namespace. Field access binds the
 * fields directly, so unmarshalling needs no setters.
 */
package com.ibm.appscan.saas.external.agentapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;


/**
 * A map from component to version string, sent as a list of key/value entries in the
 * serialization arrays namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfKeyValueOfComponentTypestringRgBOSFai", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", propOrder = {
	"keyValueOfComponentTypestringRgBOSFai"
})
public class ArrayOfKeyValueOfComponentTypestringRgBOSFai {

	// Stays null until the getter or unmarshalling creates it; there is no setter, so entries are
	// added through the returned list.
	@XmlElement(name = "KeyValueOfComponentTypestringRgBOSFai", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
	protected List<ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai> keyValueOfComponentTypestringRgBOSFai;

	/**
	 * @return the live list of entries, made on first use
	 */
	public List<ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai> getKeyValueOfComponentTypestringRgBOSFai() {
		// Creating the list on the first call means the getter never returns null.
		if (keyValueOfComponentTypestringRgBOSFai == null) {
			keyValueOfComponentTypestringRgBOSFai = new ArrayList<ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai>();
		}
		return this.keyValueOfComponentTypestringRgBOSFai;
	}


	/**
	 * One entry: a component and its version.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"key",
		"value"
	})
	public static class KeyValueOfComponentTypestringRgBOSFai {

		// Required, and bound as xs:string, so the key travels as plain string text.
		@XmlElement(name = "Key", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", required = true)
		@XmlSchemaType(name = "string")
		protected ComponentType key;
		// nillable lets a null version be written as an xsi:nil element rather than dropped, so
		// every entry keeps its Value.
		@XmlElement(name = "Value", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", required = true, nillable = true)
		protected String value;

		/**
		 * @return the component
		 */
		public ComponentType getKey() {
			return key;
		}

		/**
		 * @param value the component
		 */
		public void setKey(ComponentType value) {
			this.key = value;
		}

		/**
		 * @return the version
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @param value the version
		 */
		public void setValue(String value) {
			this.value = value;
		}

	}

}

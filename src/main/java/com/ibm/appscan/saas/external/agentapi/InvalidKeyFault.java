package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for InvalidKeyFault complex type.
 * 
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="InvalidKeyFault"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Reason" type="{http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService}InvalidKeyReason" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvalidKeyFault", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", propOrder = { "reason" })
public class InvalidKeyFault {

	// Reason is optional, so getReason() returns null when the element is absent. The enum is
	// written as its XmlEnumValue text; for example, KEY_EXPIRED travels as KeyExpired, matching
	// the schema's string type.
	@XmlElement(name = "Reason")
	@XmlSchemaType(name = "string")
	protected InvalidKeyReason reason;

	/**
	 * Gets the value of the reason property.
	 * 
	 * @return possible object is {@link InvalidKeyReason }
	 * 
	 */
	public InvalidKeyReason getReason() {
		return reason;
	}

	/**
	 * Sets the value of the reason property.
	 * 
	 * @param value
	 *            allowed object is {@link InvalidKeyReason }
	 * 
	 */
	public void setReason(InvalidKeyReason value) {
		// Passing null removes the Reason element from the marshalled fault.
		this.reason = value;
	}

}

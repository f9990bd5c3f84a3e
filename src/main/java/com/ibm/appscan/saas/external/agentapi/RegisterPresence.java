package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://pss.appscan.ibmcloud.com/}key" minOccurs="0"/&gt;
 *         &lt;element ref="{http://pss.appscan.ibmcloud.com/}hostName" minOccurs="0"/&gt;
 *         &lt;element ref="{http://pss.appscan.ibmcloud.com/}instanceId" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "key", "hostName", "instanceId" })
@XmlRootElement(name = "RegisterPresence", namespace = "http://pss.appscan.ibmcloud.com/")
public class RegisterPresence {

	// Fields follow propOrder, so key, hostName and instanceId are written in that order. A new
	// field must also be added to propOrder, or JAXB rejects the class.
	@XmlElementRef(name = "key", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
	protected JAXBElement<String> key;
	// Unlike ScanData and the fault types, these elements use the RegisterPresence root element's
	// namespace, not the datacontract one. A JAXBElement built with another QName is not matched
	// to this field.
	@XmlElementRef(name = "hostName", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
	protected JAXBElement<String> hostName;
	@XmlElementRef(name = "instanceId", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
	protected JAXBElement<String> instanceId;

	/**
	 * Gets the value of the key property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }
	 *         {@code >}
	 * 
	 */
	public JAXBElement<String> getKey() {
		// This returns the stored JAXBElement itself, so changes made to it through setValue()
		// alter this request.
		return key;
	}

	/**
	 * Sets the value of the key property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }
	 *            {@code >}
	 * 
	 */
	public void setKey(JAXBElement<String> value) {
		// A null argument leaves the element out of the request, as minOccurs=0 allows.
		this.key = value;
	}

	/**
	 * Gets the value of the hostName property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }
	 *         {@code >}
	 * 
	 */
	public JAXBElement<String> getHostName() {
		return hostName;
	}

	/**
	 * Sets the value of the hostName property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }
	 *            {@code >}
	 * 
	 */
	public void setHostName(JAXBElement<String> value) {
		this.hostName = value;
	}

	/**
	 * Gets the value of the instanceId property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }
	 *         {@code >}
	 * 
	 */
	public JAXBElement<String> getInstanceId() {
		return instanceId;
	}

	/**
	 * Sets the value of the instanceId property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }
	 *            {@code >}
	 * 
	 */
	public void setInstanceId(JAXBElement<String> value) {
		this.instanceId = value;
	}

}

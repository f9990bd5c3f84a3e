package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for InvalidTaskIdFault complex type.
 * 
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="InvalidTaskIdFault"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="TaskId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvalidTaskIdFault", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", propOrder = { "taskId" })
public class InvalidTaskIdFault {

	// TaskId is wrapped in JAXBElement so that an absent TaskId (null field) can be told apart
	// from a present element; callers unwrap it with getValue(). The QName must be TaskId in this
	// namespace, or marshalling places the element wrongly.
	@XmlElementRef(name = "TaskId", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
	protected JAXBElement<String> taskId;

	/**
	 * Gets the value of the taskId property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }
	 *         {@code >}
	 * 
	 */
	public JAXBElement<String> getTaskId() {
		return taskId;
	}

	/**
	 * Sets the value of the taskId property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }
	 *            {@code >}
	 * 
	 */
	public void setTaskId(JAXBElement<String> value) {
		// Setting null drops TaskId from the marshalled fault.
		this.taskId = value;
	}

}

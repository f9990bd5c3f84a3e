/*
 * JAXB binding of the GetTask response body. The JAX-WS runtime unwraps its GetTaskResult element
 * to produce the Task that IScanningService.getTask returns.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;


/**
 * <p>Java class for anonymous complex type.
 * 
 * <pre>&lt;complexType>
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="GetTaskResult" type="{http://pss.appscan.ibmcloud.com/}Task" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * &lt;/pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getTaskResult"
})
@XmlRootElement(name = "GetTaskResponse", namespace = "http://pss.appscan.ibmcloud.com/")
public class GetTaskResponse {

    // Null when the response has no GetTaskResult element. An element that is present may still be
    // nil, so check both the wrapper and getValue() before using the Task.
    @XmlElementRef(name = "GetTaskResult", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<Task> getTaskResult;

    /**
     * Gets the value of the getTaskResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Task }{@code >}
     *     
     */
    public JAXBElement<Task> getGetTaskResult() {
        // Returns the wrapper exactly as unmarshalled, with no unwrapping or defaulting.
        return getTaskResult;
    }

    /**
     * Sets the value of the getTaskResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Task }{@code >}
     *     
     */
    public void setGetTaskResult(JAXBElement<Task> value) {
        // Replaces the stored wrapper; null makes the element absent when marshalled.
        this.getTaskResult = value;
    }

}

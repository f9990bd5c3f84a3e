/*
 * JAXB binding of the GetTask request body, into which a call to IScanningService.getTask is
 * marshalled. It carries the agent key and the running task ids; both are optional, and propOrder
 * writes key first.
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
 * &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="runningTasks" type="{http://pss.appscan.ibmcloud.com/}ArrayOfguid" minOccurs="0"/>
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
    "key",
    "runningTasks"
})
@XmlRootElement(name = "GetTask", namespace = "http://pss.appscan.ibmcloud.com/")
public class GetTask {

    // A null field leaves the element out entirely. The JAXBElement wrapper can also carry an
    // element that is present but nil, which a bare String could not express.
    @XmlElementRef(name = "key", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> key;
    // Ids of tasks the agent is still running; the same omission rules as key apply.
    @XmlElementRef(name = "runningTasks", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfguid> runningTasks;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getKey() {
        // Returns the wrapper, not the string, so callers check for null and then unwrap with
        // getValue().
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setKey(JAXBElement<String> value) {
        // Passing null drops the key element from the next marshalled request.
        this.key = value;
    }

    /**
     * Gets the value of the runningTasks property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfguid }{@code >}
     *     
     */
    public JAXBElement<ArrayOfguid> getRunningTasks() {
        // Null when the message held no runningTasks element.
        return runningTasks;
    }

    /**
     * Sets the value of the runningTasks property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfguid }{@code >}
     *     
     */
    public void setRunningTasks(JAXBElement<ArrayOfguid> value) {
        // The wrapper is kept by reference; null drops runningTasks from the request.
        this.runningTasks = value;
    }

}

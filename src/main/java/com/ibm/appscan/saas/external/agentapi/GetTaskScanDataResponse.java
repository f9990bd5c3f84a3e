/*
 * JAXB binding of the GetTaskScanData response body. Its GetTaskScanDataResult element is
 * unwrapped into the ScanData that IScanningService.getTaskScanData returns.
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
 * &lt;element name="GetTaskScanDataResult" type="{http://pss.appscan.ibmcloud.com/}ScanData" minOccurs="0"/>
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
    "getTaskScanDataResult"
})
@XmlRootElement(name = "GetTaskScanDataResponse", namespace = "http://pss.appscan.ibmcloud.com/")
public class GetTaskScanDataResponse {

    // Null when the element is missing from the response. A present element can still be nil, so
    // both the wrapper and its getValue() need checking.
    @XmlElementRef(name = "GetTaskScanDataResult", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<ScanData> getTaskScanDataResult;

    /**
     * Gets the value of the getTaskScanDataResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ScanData }{@code >}
     *     
     */
    public JAXBElement<ScanData> getGetTaskScanDataResult() {
        // Returns the stored wrapper unchanged, with no default substituted for a missing result.
        return getTaskScanDataResult;
    }

    /**
     * Sets the value of the getTaskScanDataResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ScanData }{@code >}
     *     
     */
    public void setGetTaskScanDataResult(JAXBElement<ScanData> value) {
        // Replaces the wrapper; null means no result element when marshalled.
        this.getTaskScanDataResult = value;
    }

}

/*
 * JAXB binding of the GetVersionUpdate response body. Its GetVersionUpdateResult element holds the
 * update bytes that IScanningService.getVersionUpdate returns.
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
 * &lt;element name="GetVersionUpdateResult" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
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
    "getVersionUpdateResult"
})
@XmlRootElement(name = "GetVersionUpdateResponse", namespace = "http://pss.appscan.ibmcloud.com/")
public class GetVersionUpdateResponse {

    // On the wire this is base64Binary text, which JAXB decodes into the byte array. A null
    // wrapper means the response had no result element.
    @XmlElementRef(name = "GetVersionUpdateResult", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<byte[]> getVersionUpdateResult;

    /**
     * Gets the value of the getVersionUpdateResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public JAXBElement<byte[]> getGetVersionUpdateResult() {
        // Returns the wrapper unchanged, so callers get the bytes through getValue() after a null
        // check.
        return getVersionUpdateResult;
    }

    /**
     * Sets the value of the getVersionUpdateResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public void setGetVersionUpdateResult(JAXBElement<byte[]> value) {
        // Replaces the wrapper; null omits the result element when marshalled.
        this.getVersionUpdateResult = value;
    }

}

/*
 * JAXB binding of the GetVersionUpdate request body, built from
 * IScanningService.getVersionUpdate's key and versionType arguments. It asks for the update of one
 * component kind, and propOrder writes key before versionType.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;


/**
 * <p>Java class for anonymous complex type.
 * 
 * <pre>&lt;complexType>
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="versionType" type="{http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService}ComponentType" minOccurs="0"/>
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
    "versionType"
})
@XmlRootElement(name = "GetVersionUpdate", namespace = "http://pss.appscan.ibmcloud.com/")
public class GetVersionUpdate {

    // Agent key. A null field omits the element, and the wrapper can also express a nil element.
    @XmlElementRef(name = "key", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> key;
    // A plain enum field rather than a JAXBElement, so it has no nil form: null simply leaves the
    // element out. A set value is written as its schema string, for example DAST_AUTOMATION as
    // DastAutomation.
    @XmlSchemaType(name = "string")
    protected ComponentType versionType;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getKey() {
        // Returns the wrapper; unwrap with getValue() after a null check.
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
        // Null drops the key element from the request.
        this.key = value;
    }

    /**
     * Gets the value of the versionType property.
     * 
     * @return
     *     possible object is
     *     {@link ComponentType }
     *     
     */
    public ComponentType getVersionType() {
        // Returns the enum directly, or null if no versionType was set or received.
        return versionType;
    }

    /**
     * Sets the value of the versionType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ComponentType }
     *     
     */
    public void setVersionType(ComponentType value) {
        // Null omits versionType from the marshalled request.
        this.versionType = value;
    }

}

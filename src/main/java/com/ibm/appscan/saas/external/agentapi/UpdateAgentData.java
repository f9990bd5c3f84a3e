package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type bound only as the UpdateAgentData root element. Elements go out in the order key,
 * agentHostName, versions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "key",
    "agentHostName",
    "versions"
})
@XmlRootElement(name = "UpdateAgentData", namespace = "http://pss.appscan.ibmcloud.com/")
public class UpdateAgentData {

    // A null field omits key. An explicit nil needs a wrapper with a null value.
    @XmlElementRef(name = "key", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> key;
    // The wrapper's QName must be agentHostName in the service namespace, or marshalling will not
    // match this reference.
    @XmlElementRef(name = "agentHostName", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> agentHostName;
    // A null field omits versions entirely, so no ArrayOfKeyValueOfComponentTypestringRgBOSFai
    // element is sent.
    @XmlElementRef(name = "versions", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfKeyValueOfComponentTypestringRgBOSFai> versions;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getKey() {
        // Returns the wrapper, not the string. Callers must null-check it before calling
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
        this.key = value;
    }

    /**
     * Gets the value of the agentHostName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getAgentHostName() {
        return agentHostName;
    }

    /**
     * Sets the value of the agentHostName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setAgentHostName(JAXBElement<String> value) {
        this.agentHostName = value;
    }

    /**
     * Gets the value of the versions property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfKeyValueOfComponentTypestringRgBOSFai }{@code >}
     *     
     */
    public JAXBElement<ArrayOfKeyValueOfComponentTypestringRgBOSFai> getVersions() {
        return versions;
    }

    /**
     * Sets the value of the versions property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfKeyValueOfComponentTypestringRgBOSFai }{@code >}
     *     
     */
    public void setVersions(JAXBElement<ArrayOfKeyValueOfComponentTypestringRgBOSFai> value) {
        this.versions = value;
    }

}

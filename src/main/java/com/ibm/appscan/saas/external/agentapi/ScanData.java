package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ScanData complex type.
 * 
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ScanData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AgentServerIpAddress" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AgentServerPort" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="ClientKeyStore" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="ClientTrustStore" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="ExecutionId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ScanName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ScanUrl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="StoresPassword" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScanData", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", propOrder = {
    "agentServerIpAddress",
    "agentServerPort",
    "clientKeyStore",
    "clientTrustStore",
    "executionId",
    "scanName",
    "scanUrl",
    "storesPassword"
})
public class ScanData {

    // propOrder fixes the wire order of all eight elements. Adding or renaming a field without
    // updating propOrder makes JAXB reject the class. FIELD access means the fields are read
    // directly.
    @XmlElementRef(name = "AgentServerIpAddress", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> agentServerIpAddress;
    // AgentServerPort is a plain Integer rather than a JAXBElement, so a missing element leaves it
    // null. Unboxing it to int without a null check throws NullPointerException.
    @XmlElement(name = "AgentServerPort")
    protected Integer agentServerPort;
    // ClientKeyStore and ClientTrustStore are base64Binary on the wire, and JAXB decodes them to
    // raw byte arrays. For example, the text AQID becomes the bytes 1, 2, 3.
    @XmlElementRef(name = "ClientKeyStore", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<byte[]> clientKeyStore;
    @XmlElementRef(name = "ClientTrustStore", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<byte[]> clientTrustStore;
    @XmlElementRef(name = "ExecutionId", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> executionId;
    @XmlElementRef(name = "ScanName", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> scanName;
    @XmlElementRef(name = "ScanUrl", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> scanUrl;
    // StoresPassword is carried as a plain String inside a JAXBElement. Like the other wrapped
    // fields, it is null when the element is absent.
    @XmlElementRef(name = "StoresPassword", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> storesPassword;

    /**
     * Gets the value of the agentServerIpAddress property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getAgentServerIpAddress() {
        // Check for a null JAXBElement before calling getValue(); the field is null when
        // AgentServerIpAddress was not sent.
        return agentServerIpAddress;
    }

    /**
     * Sets the value of the agentServerIpAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setAgentServerIpAddress(JAXBElement<String> value) {
        // Nothing checks the address format; the string is stored and marshalled as given.
        this.agentServerIpAddress = value;
    }

    /**
     * Gets the value of the agentServerPort property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAgentServerPort() {
        return agentServerPort;
    }

    /**
     * Sets the value of the agentServerPort property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAgentServerPort(Integer value) {
        // There is no range check: any Integer, including negatives or values above 65535, is
        // accepted and marshalled.
        this.agentServerPort = value;
    }

    /**
     * Gets the value of the clientKeyStore property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public JAXBElement<byte[]> getClientKeyStore() {
        // This returns the held JAXBElement without copying, so writing into its byte array
        // changes this object's data.
        return clientKeyStore;
    }

    /**
     * Sets the value of the clientKeyStore property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public void setClientKeyStore(JAXBElement<byte[]> value) {
        // The reference is stored as given, so later changes to the caller's array show up when
        // marshalling.
        this.clientKeyStore = value;
    }

    /**
     * Gets the value of the clientTrustStore property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public JAXBElement<byte[]> getClientTrustStore() {
        return clientTrustStore;
    }

    /**
     * Sets the value of the clientTrustStore property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public void setClientTrustStore(JAXBElement<byte[]> value) {
        this.clientTrustStore = value;
    }

    /**
     * Gets the value of the executionId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getExecutionId() {
        // ExecutionId, ScanName and ScanUrl follow the same rule: a null field means the element
        // was absent.
        return executionId;
    }

    /**
     * Sets the value of the executionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setExecutionId(JAXBElement<String> value) {
        this.executionId = value;
    }

    /**
     * Gets the value of the scanName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getScanName() {
        return scanName;
    }

    /**
     * Sets the value of the scanName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setScanName(JAXBElement<String> value) {
        this.scanName = value;
    }

    /**
     * Gets the value of the scanUrl property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getScanUrl() {
        return scanUrl;
    }

    /**
     * Sets the value of the scanUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setScanUrl(JAXBElement<String> value) {
        this.scanUrl = value;
    }

    /**
     * Gets the value of the storesPassword property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getStoresPassword() {
        return storesPassword;
    }

    /**
     * Sets the value of the storesPassword property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setStoresPassword(JAXBElement<String> value) {
        // Passing null omits StoresPassword from the marshalled ScanData.
        this.storesPassword = value;
    }

}

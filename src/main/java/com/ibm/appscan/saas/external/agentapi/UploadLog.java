package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type bound only as the UploadLog root element. Elements go out in the order key,
 * taskId, executionId, zippedLogContent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "key",
    "taskId",
    "executionId",
    "zippedLogContent"
})
@XmlRootElement(name = "UploadLog", namespace = "http://pss.appscan.ibmcloud.com/")
public class UploadLog {

    // A null field omits key. A wrapper with a null value sends an explicit nil.
    @XmlElementRef(name = "key", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> key;
    // The wrapper's QName must be taskId in the service namespace to match this reference.
    @XmlElementRef(name = "taskId", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> taskId;
    // A null field omits executionId. Its wrapper needs the executionId QName.
    @XmlElementRef(name = "executionId", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> executionId;
    // JAXB writes byte[] as base64Binary, so the whole array is held in memory and grows by about
    // a third on the wire. Nothing here compresses or checks the bytes.
    @XmlElementRef(name = "zippedLogContent", namespace = "http://pss.appscan.ibmcloud.com/", type = JAXBElement.class, required = false)
    protected JAXBElement<byte[]> zippedLogContent;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getKey() {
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
     * Gets the value of the taskId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getTaskId() {
        return taskId;
    }

    /**
     * Sets the value of the taskId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setTaskId(JAXBElement<String> value) {
        this.taskId = value;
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
     * Gets the value of the zippedLogContent property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public JAXBElement<byte[]> getZippedLogContent() {
        // Returns the stored wrapper itself, so changing it changes this request.
        return zippedLogContent;
    }

    /**
     * Sets the value of the zippedLogContent property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public void setZippedLogContent(JAXBElement<byte[]> value) {
        this.zippedLogContent = value;
    }

}

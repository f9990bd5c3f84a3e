package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the fields directly, so the getters and setters are never consulted.
 * propOrder fixes the wire order as TaskData, then TaskType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Task", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", propOrder = {
    "taskData",
    "taskType"
})
public class Task {

    // A null field leaves TaskData out entirely. A JAXBElement can still carry a nil value, which
    // is not the same as omitting the element.
    @XmlElementRef(name = "TaskData", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> taskData;
    // A null field omits TaskType. Any value that is set must be a TaskType constant.
    @XmlElement(name = "TaskType")
    @XmlSchemaType(name = "string")
    protected TaskType taskType;

    /**
     * Gets the value of the taskData property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getTaskData() {
        return taskData;
    }

    /**
     * Sets the value of the taskData property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setTaskData(JAXBElement<String> value) {
        this.taskData = value;
    }

    /**
     * Gets the value of the taskType property.
     * 
     * @return
     *     possible object is
     *     {@link TaskType }
     *     
     */
    public TaskType getTaskType() {
        return taskType;
    }

    /**
     * Sets the value of the taskType property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaskType }
     *     
     */
    public void setTaskType(TaskType value) {
        this.taskType = value;
    }

}

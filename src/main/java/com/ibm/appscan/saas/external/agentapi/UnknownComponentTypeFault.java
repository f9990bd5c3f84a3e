package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access means only the component field is bound. propOrder lists that single Component
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnknownComponentTypeFault", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService", propOrder = {
    "component"
})
public class UnknownComponentTypeFault {

    // Written as a plain schema string. A null field leaves the Component element out.
    @XmlElement(name = "Component")
    @XmlSchemaType(name = "string")
    protected ComponentType component;

    /**
     * Gets the value of the component property.
     * 
     * @return
     *     possible object is
     *     {@link ComponentType }
     *     
     */
    public ComponentType getComponent() {
        return component;
    }

    /**
     * Sets the value of the component property.
     * 
     * @param value
     *     allowed object is
     *     {@link ComponentType }
     *     
     */
    public void setComponent(ComponentType value) {
        this.component = value;
    }

}

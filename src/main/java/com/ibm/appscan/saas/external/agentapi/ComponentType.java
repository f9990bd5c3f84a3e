/*
 * Lists the component kinds the service accepts as a version type. Each constant carries the exact
 * string it is marshalled as, and fromValue maps such a string back to its constant.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;


/**
 * <p>Java class for ComponentType.
 * 
 * <pre>&lt;simpleType name="ComponentType">
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 * &lt;enumeration value="Tunnel"/>
 * &lt;enumeration value="Service"/>
 * &lt;enumeration value="DastAutomation"/>
 * &lt;/restriction>
 * &lt;/simpleType>
 * &lt;/pre>
 * 
 * 
 */
@XmlType(name = "ComponentType", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
@XmlEnum
public enum ComponentType {

    @XmlEnumValue("Tunnel")
    TUNNEL("Tunnel"),
    @XmlEnumValue("Service")
    SERVICE("Service"),
    @XmlEnumValue("DastAutomation")
    DAST_AUTOMATION("DastAutomation");
    private final String value;

    ComponentType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Does a linear, case-sensitive search. An unknown string such as "tunnel" throws
     * IllegalArgumentException with that string as the message, and null also throws because
     * equals never matches it.
     */
    public static ComponentType fromValue(String v) {
        for (ComponentType c: ComponentType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

/*
 * Maps each agent task kind to the exact string used in the XML. value() returns that string, and
 * fromValue converts it back to the constant.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TaskType", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
@XmlEnum
public enum TaskType {

    @XmlEnumValue("RegisterAgent")
    REGISTER_AGENT("RegisterAgent"),
    @XmlEnumValue("StartTunnel")
    START_TUNNEL("StartTunnel"),
    @XmlEnumValue("StopTunnel")
    STOP_TUNNEL("StopTunnel"),
    @XmlEnumValue("SendAgentData")
    SEND_AGENT_DATA("SendAgentData"),
    @XmlEnumValue("UpdateAgent")
    UPDATE_AGENT("UpdateAgent"),
    @XmlEnumValue("RestartAgent")
    RESTART_AGENT("RestartAgent");
    private final String value;

    TaskType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all constants and compares strings exactly and case-sensitively. For example,
     * "StartTunnel" gives START_TUNNEL, while "startTunnel" or null matches nothing and ends in
     * IllegalArgumentException.
     */
    public static TaskType fromValue(String v) {
        for (TaskType c: TaskType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

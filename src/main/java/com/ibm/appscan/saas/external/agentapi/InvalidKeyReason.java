package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for InvalidKeyReason.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="InvalidKeyReason"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="KeyExpired"/&gt;
 *     &lt;enumeration value="InvalidKey"/&gt;
 *     &lt;enumeration value="PresenceWasDeleted"/&gt;
 *     &lt;enumeration value="AlreadyInUse"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "InvalidKeyReason", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
@XmlEnum
public enum InvalidKeyReason {

	/**
	 * The XmlEnumValue strings are the wire values and must match the schema exactly. The constant
	 * names can change freely, but these strings cannot.
	 */
	@XmlEnumValue("KeyExpired")
	KEY_EXPIRED("KeyExpired"), @XmlEnumValue("InvalidKey")
	INVALID_KEY("InvalidKey"), @XmlEnumValue("PresenceWasDeleted")
	PRESENCE_WAS_DELETED("PresenceWasDeleted"), @XmlEnumValue("AlreadyInUse")
	ALREADY_IN_USE("AlreadyInUse");
	private final String value;

	InvalidKeyReason(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive: "keyexpired" or null throws IllegalArgumentException,
	 * with the input as its message.
	 */
	public static InvalidKeyReason fromValue(String v) {
		for (InvalidKeyReason c : InvalidKeyReason.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}

package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;


/**
 * <p>Java class for BadRequestFault complex type.
 * 
 * <pre>&lt;complexType name="BadRequestFault">
 * &lt;/complexType>
 * &lt;/pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BadRequestFault", namespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class BadRequestFault {
}

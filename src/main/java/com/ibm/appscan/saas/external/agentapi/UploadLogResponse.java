/*
 * Empty root element returned by the upload-log operation. Receiving it signals completion, and it
 * carries no payload.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "UploadLogResponse", namespace = "http://pss.appscan.ibmcloud.com/")
public class UploadLogResponse {


}

/**
 * Sets this package's default XML namespace and makes its elements namespace-qualified.
 */
@XmlSchema(namespace = "http://pss.appscan.ibmcloud.com/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

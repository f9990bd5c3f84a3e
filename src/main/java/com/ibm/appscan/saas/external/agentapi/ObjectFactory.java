/*
 * Registry that JAXB reads for this package's element declarations. Each QName constant pairs a
 * namespace with a local name, and the matching create method wraps a value in a JAXBElement under
 * that name, so a null value becomes a nil element. Methods without a scope declare global
 * elements in the PSS namespace. Those with a scope declare elements local to Task, ScanData or
 * InvalidTaskIdFault in the data-contract namespace. The three array create methods just return
 * new empty instances.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;


/**
 * Factory of this package's schema types and of the element wrappers behind its
 * {@code @XmlElementRef} fields: each element that a request, a response or a data contract
 * refers to is declared here, so that JAXB can bind it.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Namespace of the service's request and response elements; every unscoped declaration below
	 * uses it.
	 */
	private final static String PSS = "http://pss.appscan.ibmcloud.com/";
	/**
	 * Data-contract namespace of the Task, ScanData and InvalidTaskIdFault members.
	 */
	private final static String DC = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService";

	private final static QName _Key_QNAME = new QName(PSS, "key");
	private final static QName _RunningTasks_QNAME = new QName(PSS, "runningTasks");
	private final static QName _TaskId_QNAME = new QName(PSS, "taskId");
	private final static QName _HostName_QNAME = new QName(PSS, "hostName");
	private final static QName _InstanceId_QNAME = new QName(PSS, "instanceId");
	private final static QName _AgentHostName_QNAME = new QName(PSS, "agentHostName");
	private final static QName _Versions_QNAME = new QName(PSS, "versions");
	private final static QName _ExecutionId_QNAME = new QName(PSS, "executionId");
	private final static QName _ZippedLogContent_QNAME = new QName(PSS, "zippedLogContent");
	private final static QName _GetTaskResult_QNAME = new QName(PSS, "GetTaskResult");
	private final static QName _GetTaskScanDataResult_QNAME = new QName(PSS, "GetTaskScanDataResult");
	private final static QName _GetVersionUpdateResult_QNAME = new QName(PSS, "GetVersionUpdateResult");
	/**
	 * Scoped names: TaskData and the ScanData fields are declared below only inside their owning
	 * classes.
	 */
	private final static QName _TaskTaskData_QNAME = new QName(DC, "TaskData");
	private final static QName _ScanDataAgentServerIpAddress_QNAME = new QName(DC, "AgentServerIpAddress");
	private final static QName _ScanDataClientKeyStore_QNAME = new QName(DC, "ClientKeyStore");
	private final static QName _ScanDataClientTrustStore_QNAME = new QName(DC, "ClientTrustStore");
	/**
	 * This ExecutionId differs from the PSS executionId in namespace and case, so the two are
	 * separate elements.
	 */
	private final static QName _ScanDataExecutionId_QNAME = new QName(DC, "ExecutionId");
	private final static QName _ScanDataScanName_QNAME = new QName(DC, "ScanName");
	private final static QName _ScanDataScanUrl_QNAME = new QName(DC, "ScanUrl");
	private final static QName _ScanDataStoresPassword_QNAME = new QName(DC, "StoresPassword");
	/**
	 * TaskId in the data-contract namespace is separate from the PSS taskId for the same reason.
	 */
	private final static QName _InvalidTaskIdFaultTaskId_QNAME = new QName(DC, "TaskId");

	/**
	 * Makes a factory for this package's types.
	 */
	public ObjectFactory() {
	}

	/**
	 * @return an empty list of task ids
	 */
	public ArrayOfguid createArrayOfguid() {
		// Returns an empty list holder; callers fill it through getGuid.
		return new ArrayOfguid();
	}

	/**
	 * @return an empty list of component versions
	 */
	public ArrayOfKeyValueOfComponentTypestringRgBOSFai createArrayOfKeyValueOfComponentTypestringRgBOSFai() {
		// Empty dictionary; entries are added through its live list.
		return new ArrayOfKeyValueOfComponentTypestringRgBOSFai();
	}

	/**
	 * @return an empty component version entry
	 */
	public ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai createArrayOfKeyValueOfComponentTypestringRgBOSFaiKeyValueOfComponentTypestringRgBOSFai() {
		// Makes an entry with key and value both null; set both, since the schema requires a Key
		// and a Value element.
		return new ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai();
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code key} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "key")
	public JAXBElement<String> createKey(String value) {
		// The null third argument leaves the element global, so any class in the package can refer
		// to it.
		return new JAXBElement<String>(_Key_QNAME, String.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code runningTasks} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "runningTasks")
	public JAXBElement<ArrayOfguid> createRunningTasks(ArrayOfguid value) {
		// A null value is marshalled as a nil runningTasks element, while an empty ArrayOfguid
		// gives one with no guid children.
		return new JAXBElement<ArrayOfguid>(_RunningTasks_QNAME, ArrayOfguid.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code taskId} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "taskId")
	public JAXBElement<String> createTaskId(String value) {
		// Same pattern as createKey, under the PSS taskId name.
		return new JAXBElement<String>(_TaskId_QNAME, String.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code hostName} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "hostName")
	public JAXBElement<String> createHostName(String value) {
		// The declared type String.class tells JAXB how to marshal the content.
		return new JAXBElement<String>(_HostName_QNAME, String.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code instanceId} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "instanceId")
	public JAXBElement<String> createInstanceId(String value) {
		// Global PSS element, like the other unscoped string declarations.
		return new JAXBElement<String>(_InstanceId_QNAME, String.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code agentHostName} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "agentHostName")
	public JAXBElement<String> createAgentHostName(String value) {
		// agentHostName is a different element from hostName, though both carry a plain string.
		return new JAXBElement<String>(_AgentHostName_QNAME, String.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code versions} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "versions")
	public JAXBElement<ArrayOfKeyValueOfComponentTypestringRgBOSFai> createVersions(ArrayOfKeyValueOfComponentTypestringRgBOSFai value) {
		// Wraps the component-to-version dictionary; its entries marshal in list order.
		return new JAXBElement<ArrayOfKeyValueOfComponentTypestringRgBOSFai>(_Versions_QNAME, ArrayOfKeyValueOfComponentTypestringRgBOSFai.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code executionId} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "executionId")
	public JAXBElement<String> createExecutionId(String value) {
		// Global executionId in PSS; ScanData has its own scoped ExecutionId below.
		return new JAXBElement<String>(_ExecutionId_QNAME, String.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code zippedLogContent} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "zippedLogContent")
	public JAXBElement<byte[]> createZippedLogContent(byte[] value) {
		// JAXB writes byte[] content as base64 text; the bytes are wrapped as given.
		return new JAXBElement<byte[]>(_ZippedLogContent_QNAME, byte[].class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code GetTaskResult} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "GetTaskResult")
	public JAXBElement<Task> createGetTaskResult(Task value) {
		// Wraps a whole Task as the GetTaskResult element; a null task gives a nil result element.
		return new JAXBElement<Task>(_GetTaskResult_QNAME, Task.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code GetTaskScanDataResult} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "GetTaskScanDataResult")
	public JAXBElement<ScanData> createGetTaskScanDataResult(ScanData value) {
		// Same wrapping for a ScanData result.
		return new JAXBElement<ScanData>(_GetTaskScanDataResult_QNAME, ScanData.class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code GetVersionUpdateResult} of a request or response
	 */
	@XmlElementDecl(namespace = PSS, name = "GetVersionUpdateResult")
	public JAXBElement<byte[]> createGetVersionUpdateResult(byte[] value) {
		// Byte content again, marshalled as base64 text.
		return new JAXBElement<byte[]>(_GetVersionUpdateResult_QNAME, byte[].class, null, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code TaskData} of Task
	 */
	@XmlElementDecl(namespace = DC, name = "TaskData", scope = Task.class)
	public JAXBElement<String> createTaskTaskData(String value) {
		// The Task.class scope limits this declaration to the TaskData element inside Task, so it
		// does not clash with a global element of the same name.
		return new JAXBElement<String>(_TaskTaskData_QNAME, String.class, Task.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code AgentServerIpAddress} of ScanData
	 */
	@XmlElementDecl(namespace = DC, name = "AgentServerIpAddress", scope = ScanData.class)
	public JAXBElement<String> createScanDataAgentServerIpAddress(String value) {
		// Scoped to ScanData, like the six declarations that follow.
		return new JAXBElement<String>(_ScanDataAgentServerIpAddress_QNAME, String.class, ScanData.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code ClientKeyStore} of ScanData
	 */
	@XmlElementDecl(namespace = DC, name = "ClientKeyStore", scope = ScanData.class)
	public JAXBElement<byte[]> createScanDataClientKeyStore(byte[] value) {
		// Byte array content, marshalled as base64 within ScanData.
		return new JAXBElement<byte[]>(_ScanDataClientKeyStore_QNAME, byte[].class, ScanData.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code ClientTrustStore} of ScanData
	 */
	@XmlElementDecl(namespace = DC, name = "ClientTrustStore", scope = ScanData.class)
	public JAXBElement<byte[]> createScanDataClientTrustStore(byte[] value) {
		// Same as ClientKeyStore, under its own name.
		return new JAXBElement<byte[]>(_ScanDataClientTrustStore_QNAME, byte[].class, ScanData.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code ExecutionId} of ScanData
	 */
	@XmlElementDecl(namespace = DC, name = "ExecutionId", scope = ScanData.class)
	public JAXBElement<String> createScanDataExecutionId(String value) {
		// Local to ScanData and distinct from the global PSS executionId.
		return new JAXBElement<String>(_ScanDataExecutionId_QNAME, String.class, ScanData.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code ScanName} of ScanData
	 */
	@XmlElementDecl(namespace = DC, name = "ScanName", scope = ScanData.class)
	public JAXBElement<String> createScanDataScanName(String value) {
		// String element local to ScanData.
		return new JAXBElement<String>(_ScanDataScanName_QNAME, String.class, ScanData.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code ScanUrl} of ScanData
	 */
	@XmlElementDecl(namespace = DC, name = "ScanUrl", scope = ScanData.class)
	public JAXBElement<String> createScanDataScanUrl(String value) {
		// Carries the scan URL as plain text within ScanData.
		return new JAXBElement<String>(_ScanDataScanUrl_QNAME, String.class, ScanData.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code StoresPassword} of ScanData
	 */
	@XmlElementDecl(namespace = DC, name = "StoresPassword", scope = ScanData.class)
	public JAXBElement<String> createScanDataStoresPassword(String value) {
		// String element local to ScanData, marshalled as given.
		return new JAXBElement<String>(_ScanDataStoresPassword_QNAME, String.class, ScanData.class, value);
	}

	/**
	 * @param value the content, or null for a nil element
	 * @return the element {@code TaskId} of InvalidTaskIdFault
	 */
	@XmlElementDecl(namespace = DC, name = "TaskId", scope = InvalidTaskIdFault.class)
	public JAXBElement<String> createInvalidTaskIdFaultTaskId(String value) {
		// Scoped to InvalidTaskIdFault, so a fault's TaskId binds here rather than to the global
		// PSS taskId.
		return new JAXBElement<String>(_InvalidTaskIdFaultTaskId_QNAME, String.class, InvalidTaskIdFault.class, value);
	}

}

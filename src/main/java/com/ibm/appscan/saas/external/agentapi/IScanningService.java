/*
 * SOAP interface through which the agent talks to the scanning service, and every operation takes
 * the agent key first. Through it the agent fetches a component's update archive and reports its
 * component versions and host name. It also uploads zipped logs for a task execution and registers
 * or unregisters its presence by instance id. It polls for a task while naming the tasks it is
 * already running, and fetches a task's scan data. For each call, the RequestWrapper and
 * ResponseWrapper name the bean the JAX-WS runtime builds: getTask(key, runningTasks) is sent as a
 * GetTask element, and its Task is unwrapped from GetTaskResponse. Each fault the server reports
 * surfaces as its own checked exception per operation and fault kind.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;


/**
 * SOAP endpoint interface of the scanning service.
 * 
 */
@WebService(name = "IScanningService", targetNamespace = "http://pss.appscan.ibmcloud.com/")
@XmlSeeAlso({
    // Fields such as GetTask.key use @XmlElementRef, which resolves only when a matching element
    // declaration is registered in the JAXB context. Listing ObjectFactory here pulls that
    // registry into the context.
    ObjectFactory.class
})
public interface IScanningService {


    /**
     * 
     * @param versionType
     * @param key
     * @return
     *     returns byte[]
     * @throws IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage
     * @throws IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage
     * @throws IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetVersionUpdate", action = "http://pss.appscan.ibmcloud.com/IScanningService/GetVersionUpdate")
    @WebResult(name = "GetVersionUpdateResult", targetNamespace = "http://pss.appscan.ibmcloud.com/")
    @RequestWrapper(localName = "GetVersionUpdate", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.GetVersionUpdate")
    @ResponseWrapper(localName = "GetVersionUpdateResponse", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.GetVersionUpdateResponse")
    public byte[] getVersionUpdate(
        @WebParam(name = "key", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String key,
        @WebParam(name = "versionType", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        ComponentType versionType)
        throws IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage, IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage, IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage
    ;

    /**
     * 
     * @param agentHostName
     * @param key
     * @param versions
     * @throws IScanningServiceUpdateAgentDataBadRequestFaultFaultFaultMessage
     * @throws IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage
     */
    @WebMethod(operationName = "UpdateAgentData", action = "http://pss.appscan.ibmcloud.com/IScanningService/UpdateAgentData")
    @RequestWrapper(localName = "UpdateAgentData", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.UpdateAgentData")
    @ResponseWrapper(localName = "UpdateAgentDataResponse", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.UpdateAgentDataResponse")
    public void updateAgentData(
        @WebParam(name = "key", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String key,
        @WebParam(name = "agentHostName", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String agentHostName,
        @WebParam(name = "versions", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        ArrayOfKeyValueOfComponentTypestringRgBOSFai versions)
        throws IScanningServiceUpdateAgentDataBadRequestFaultFaultFaultMessage, IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage
    ;

    /**
     * 
     * @param taskId
     * @param executionId
     * @param key
     * @param zippedLogContent
     * @throws IScanningServiceUploadLogBadRequestFaultFaultFaultMessage
     * @throws IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage
     */
    @WebMethod(operationName = "UploadLog", action = "http://pss.appscan.ibmcloud.com/IScanningService/UploadLog")
    @RequestWrapper(localName = "UploadLog", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.UploadLog")
    @ResponseWrapper(localName = "UploadLogResponse", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.UploadLogResponse")
    public void uploadLog(
        @WebParam(name = "key", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String key,
        @WebParam(name = "taskId", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String taskId,
        @WebParam(name = "executionId", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String executionId,
        @WebParam(name = "zippedLogContent", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        byte[] zippedLogContent)
        throws IScanningServiceUploadLogBadRequestFaultFaultFaultMessage, IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage
    ;

    /**
     * 
     * @param hostName
     * @param key
     * @param instanceId
     * @throws IScanningServiceRegisterPresenceBadRequestFaultFaultFaultMessage
     * @throws IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage
     */
    @WebMethod(operationName = "RegisterPresence", action = "http://pss.appscan.ibmcloud.com/IScanningService/RegisterPresence")
    @RequestWrapper(localName = "RegisterPresence", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.RegisterPresence")
    @ResponseWrapper(localName = "RegisterPresenceResponse", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.RegisterPresenceResponse")
    public void registerPresence(
        @WebParam(name = "key", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String key,
        @WebParam(name = "hostName", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String hostName,
        @WebParam(name = "instanceId", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String instanceId)
        throws IScanningServiceRegisterPresenceBadRequestFaultFaultFaultMessage, IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage
    ;

    /**
     * 
     * @param key
     * @param runningTasks
     * @return
     *     returns com.ibm.appscan.saas.external.agentapi.Task
     * @throws IScanningServiceGetTaskBadRequestFaultFaultFaultMessage
     * @throws IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetTask", action = "http://pss.appscan.ibmcloud.com/IScanningService/GetTask")
    @WebResult(name = "GetTaskResult", targetNamespace = "http://pss.appscan.ibmcloud.com/")
    @RequestWrapper(localName = "GetTask", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.GetTask")
    @ResponseWrapper(localName = "GetTaskResponse", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.GetTaskResponse")
    public Task getTask(
        @WebParam(name = "key", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String key,
        @WebParam(name = "runningTasks", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        ArrayOfguid runningTasks)
        throws IScanningServiceGetTaskBadRequestFaultFaultFaultMessage, IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage
    ;

    /**
     * 
     * @param taskId
     * @param key
     * @return
     *     returns com.ibm.appscan.saas.external.agentapi.ScanData
     * @throws IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage
     * @throws IScanningServiceGetTaskScanDataBadRequestFaultFaultFaultMessage
     * @throws IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetTaskScanData", action = "http://pss.appscan.ibmcloud.com/IScanningService/GetTaskScanData")
    @WebResult(name = "GetTaskScanDataResult", targetNamespace = "http://pss.appscan.ibmcloud.com/")
    @RequestWrapper(localName = "GetTaskScanData", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.GetTaskScanData")
    @ResponseWrapper(localName = "GetTaskScanDataResponse", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.GetTaskScanDataResponse")
    public ScanData getTaskScanData(
        @WebParam(name = "key", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String key,
        @WebParam(name = "taskId", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String taskId)
        throws IScanningServiceGetTaskScanDataBadRequestFaultFaultFaultMessage, IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage, IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage
    ;

    /**
     * 
     * @param instanceId
     * @param key
     * @throws IScanningServiceUnregisterPresenceBadRequestFaultFaultFaultMessage
     * @throws IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage
     */
    @WebMethod(operationName = "UnregisterPresence", action = "http://pss.appscan.ibmcloud.com/IScanningService/UnregisterPresence")
    @RequestWrapper(localName = "UnregisterPresence", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.UnregisterPresence")
    @ResponseWrapper(localName = "UnregisterPresenceResponse", targetNamespace = "http://pss.appscan.ibmcloud.com/", className = "com.ibm.appscan.saas.external.agentapi.UnregisterPresenceResponse")
    public void unregisterPresence(
        @WebParam(name = "key", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String key,
        @WebParam(name = "instanceId", targetNamespace = "http://pss.appscan.ibmcloud.com/")
        String instanceId)
        throws IScanningServiceUnregisterPresenceBadRequestFaultFaultFaultMessage, IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage
    ;

}

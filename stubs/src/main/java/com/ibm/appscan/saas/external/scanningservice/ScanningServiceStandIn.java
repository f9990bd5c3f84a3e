// Stand-in for the cloud scanning service's SOAP endpoint (IScanningService) that the agent service
// (056 agentservice.Main) talks to: published with JAX-WS on loopback, on the repo's own agentapi
// interface and types. It hands out the tasks it is told to queue, the scan data and updates it is
// given, and keeps the presences, versions and logs that agents send.
package com.ibm.appscan.saas.external.scanningservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.MTOM;

import com.ibm.appscan.saas.external.agentapi.ArrayOfKeyValueOfComponentTypestringRgBOSFai;
import com.ibm.appscan.saas.external.agentapi.ArrayOfguid;
import com.ibm.appscan.saas.external.agentapi.BadRequestFault;
import com.ibm.appscan.saas.external.agentapi.ComponentType;
import com.ibm.appscan.saas.external.agentapi.IScanningService;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.InvalidKeyFault;
import com.ibm.appscan.saas.external.agentapi.InvalidKeyReason;
import com.ibm.appscan.saas.external.agentapi.InvalidTaskIdFault;
import com.ibm.appscan.saas.external.agentapi.ObjectFactory;
import com.ibm.appscan.saas.external.agentapi.ScanData;
import com.ibm.appscan.saas.external.agentapi.Task;
import com.ibm.appscan.saas.external.agentapi.TaskType;

/**
 * The scanning service on {@code http://127.0.0.1:<port>/ExternalServices/ScanningService.svc}
 * (WSDL at {@code ?wsdl}). It accepts one presence key; calls with another key get an
 * InvalidKeyFault.
 */
@WebService(serviceName = "ScanningService", portName = "BasicHttpsBinding_IScanningService", targetNamespace = "http://pss.appscan.ibmcloud.com/", endpointInterface = "com.ibm.appscan.saas.external.agentapi.IScanningService")
@MTOM
public class ScanningServiceStandIn implements IScanningService {

	/**
	 * The path of the service below the host, as {@code hidden.properties} names it.
	 */
	public static final String SERVICE_PATH = "ExternalServices/ScanningService.svc"; //$NON-NLS-1$

	/**
	 * A log an agent uploaded.
	 */
	public static class Upload {
		/** the task the log belongs to */
		public final String m_taskId;
		/** the scan execution the log belongs to */
		public final String m_executionId;
		/** the zipped log */
		public final byte[] m_content;

		Upload(String taskId, String executionId, byte[] content) {
			m_taskId = taskId;
			m_executionId = executionId;
			m_content = content;
		}
	}

	private final String m_key;
	private final File m_uploadDir;
	private final ObjectFactory m_factory = new ObjectFactory();
	private final Queue<Task> m_tasks = new ConcurrentLinkedQueue<>();
	private final Map<String, ScanData> m_scanData = new ConcurrentHashMap<>();
	private final Map<ComponentType, byte[]> m_updates = new ConcurrentHashMap<>();
	private final Map<String, String> m_presences = new ConcurrentHashMap<>();
	private final Map<ComponentType, String> m_versions = new ConcurrentHashMap<>();
	private final List<Upload> m_uploads = new CopyOnWriteArrayList<>();
	private Endpoint m_endpoint;

	/**
	 * @param key the presence key that the service accepts
	 * @param uploadDir a folder to write uploaded logs to as well, or null to keep them in memory only
	 */
	public ScanningServiceStandIn(String key, File uploadDir) {
		m_key = key;
		m_uploadDir = uploadDir;
	}

	/**
	 * Publishes the service on loopback.
	 * @param port the port
	 * @return the service's host URL, such as {@code http://127.0.0.1:8080/}, for {@code webServiceHost}
	 */
	public String start(int port) {
		String host = "http://127.0.0.1:" + port + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		m_endpoint = Endpoint.publish(host + SERVICE_PATH, this);
		return host;
	}

	/**
	 * Stops the service.
	 */
	public void stop() {
		if (m_endpoint != null)
			m_endpoint.stop();
	}

	/**
	 * Queues a task for the next GetTask call.
	 * @param type the task's type
	 * @param data the task's data: a task id, a comma-separated list of task ids or of components; or null
	 */
	public void queueTask(TaskType type, String data) {
		Task task = new Task();
		task.setTaskType(type);
		if (data != null)
			task.setTaskData(m_factory.createTaskTaskData(data));
		m_tasks.add(task);
	}

	/**
	 * Sets what GetTaskScanData answers for a tunnel task.
	 * @param taskId the task id
	 * @param host the host of the scanner's tunnel server
	 * @param port its port
	 * @param storesPassword the password of both stores
	 * @param keyStore the client's key store
	 * @param trustStore the client's trust store
	 * @param executionId the scan execution
	 * @param scanName the scan's name
	 */
	public void putScanData(String taskId, String host, int port, String storesPassword, byte[] keyStore, byte[] trustStore, String executionId, String scanName) {
		ScanData data = new ScanData();
		data.setAgentServerIpAddress(m_factory.createScanDataAgentServerIpAddress(host));
		data.setAgentServerPort(port);
		data.setStoresPassword(m_factory.createScanDataStoresPassword(storesPassword));
		data.setClientKeyStore(m_factory.createScanDataClientKeyStore(keyStore));
		data.setClientTrustStore(m_factory.createScanDataClientTrustStore(trustStore));
		data.setExecutionId(m_factory.createScanDataExecutionId(executionId));
		data.setScanName(m_factory.createScanDataScanName(scanName));
		m_scanData.put(taskId, data);
	}

	/**
	 * Sets the update that GetVersionUpdate hands out for a component.
	 * @param component the component
	 * @param zip the update archive
	 */
	public void putUpdate(ComponentType component, byte[] zip) {
		m_updates.put(component, zip);
	}

	/**
	 * @return the registered agents: host name by instance id
	 */
	public Map<String, String> getPresences() {
		return m_presences;
	}

	/**
	 * @return the component versions last reported
	 */
	public Map<ComponentType, String> getVersions() {
		return m_versions;
	}

	/**
	 * @return the logs uploaded, oldest first
	 */
	public List<Upload> getUploads() {
		return m_uploads;
	}

	private InvalidKeyFault checkKey(String key) {
		if (m_key.equals(key))
			return null;
		InvalidKeyFault fault = new InvalidKeyFault();
		fault.setReason(InvalidKeyReason.INVALID_KEY);
		return fault;
	}

	@Override
	public void registerPresence(String key, String hostName, String instanceId) throws IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage {
		InvalidKeyFault fault = checkKey(key);
		if (fault != null)
			throw new IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage("Invalid key", fault); //$NON-NLS-1$
		m_presences.put(instanceId, hostName);
	}

	@Override
	public void unregisterPresence(String key, String instanceId) throws IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage {
		InvalidKeyFault fault = checkKey(key);
		if (fault != null)
			throw new IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage("Invalid key", fault); //$NON-NLS-1$
		m_presences.remove(instanceId);
	}

	@Override
	public void updateAgentData(String key, String agentHostName, ArrayOfKeyValueOfComponentTypestringRgBOSFai versions) throws IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage {
		InvalidKeyFault fault = checkKey(key);
		if (fault != null)
			throw new IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage("Invalid key", fault); //$NON-NLS-1$
		if (versions != null)
			for (ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai version : versions.getKeyValueOfComponentTypestringRgBOSFai())
				m_versions.put(version.getKey(), version.getValue());
	}

	@Override
	public Task getTask(String key, ArrayOfguid runningTasks) throws IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage {
		InvalidKeyFault fault = checkKey(key);
		if (fault != null)
			throw new IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage("Invalid key", fault); //$NON-NLS-1$
		return m_tasks.poll();
	}

	@Override
	public ScanData getTaskScanData(String key, String taskId) throws IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage, IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage {
		InvalidKeyFault fault = checkKey(key);
		if (fault != null)
			throw new IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage("Invalid key", fault); //$NON-NLS-1$
		ScanData data = m_scanData.get(taskId);
		if (data == null) {
			InvalidTaskIdFault taskFault = new InvalidTaskIdFault();
			taskFault.setTaskId(m_factory.createInvalidTaskIdFaultTaskId(taskId));
			throw new IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage("Unknown task " + taskId, taskFault); //$NON-NLS-1$
		}
		return data;
	}

	@Override
	public byte[] getVersionUpdate(String key, ComponentType versionType) throws IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage, IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage {
		InvalidKeyFault fault = checkKey(key);
		if (fault != null)
			throw new IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage("Invalid key", fault); //$NON-NLS-1$
		byte[] zip = m_updates.get(versionType);
		if (zip == null)
			throw new IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage("No update for " + versionType, new BadRequestFault()); //$NON-NLS-1$
		return zip;
	}

	@Override
	public void uploadLog(String key, String taskId, String executionId, byte[] zippedLogContent) throws IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage {
		InvalidKeyFault fault = checkKey(key);
		if (fault != null)
			throw new IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage("Invalid key", fault); //$NON-NLS-1$
		m_uploads.add(new Upload(taskId, executionId, zippedLogContent));
		if (m_uploadDir != null) {
			File file = new File(m_uploadDir, taskId + "_" + executionId + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Files.createDirectories(m_uploadDir.toPath());
				Files.write(file.toPath(), zippedLogContent);
				System.out.println("Log uploaded: " + file); //$NON-NLS-1$
			} catch (IOException e) {
				System.err.println("Cannot write " + file + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Runs the service until the process is stopped. Commands on standard input, one a line:
	 * {@code task <TaskType> [data]}, {@code scan <taskId> <host> <port> <password> <keyStoreFile> <trustStoreFile> [executionId] [scanName]},
	 * {@code update <Component> <zipFile>}.
	 * @param args port, presence key, and optionally a folder for uploaded logs
	 * @throws IOException if standard input or a named file cannot be read
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: ScanningServiceStandIn <port> <key> [uploadDir]"); //$NON-NLS-1$
			System.exit(2);
		}
		ScanningServiceStandIn service = new ScanningServiceStandIn(args[1], args.length > 2 ? new File(args[2]) : null);
		System.out.println("Scanning service at " + service.start(Integer.parseInt(args[0])) + SERVICE_PATH); //$NON-NLS-1$
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			List<String> words = new ArrayList<>(List.of(line.trim().split("\\s+"))); //$NON-NLS-1$
			try {
				switch (words.get(0)) {
				case "task": //$NON-NLS-1$
					service.queueTask(TaskType.fromValue(words.get(1)), words.size() > 2 ? words.get(2) : null);
					break;
				case "scan": //$NON-NLS-1$
					service.putScanData(words.get(1), words.get(2), Integer.parseInt(words.get(3)), words.get(4),
							Files.readAllBytes(new File(words.get(5)).toPath()), Files.readAllBytes(new File(words.get(6)).toPath()),
							words.size() > 7 ? words.get(7) : words.get(1), words.size() > 8 ? words.get(8) : words.get(1));
					break;
				case "update": //$NON-NLS-1$
					service.putUpdate(ComponentType.fromValue(words.get(1)), Files.readAllBytes(new File(words.get(2)).toPath()));
					break;
				case "": //$NON-NLS-1$
					continue;
				default:
					throw new IllegalArgumentException("unknown command " + words.get(0)); //$NON-NLS-1$
				}
				System.out.println("OK"); //$NON-NLS-1$
			} catch (RuntimeException e) {
				System.out.println("Error: " + e); //$NON-NLS-1$
			}
		}
	}
}

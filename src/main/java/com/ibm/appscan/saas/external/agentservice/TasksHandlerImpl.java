/*
 * Polls the scanning service for one task and carries it out on this agent: starting or stopping
 * tunnel client processes, re-registering presence, resending version data, updating components,
 * or calling the inherited killProcesses. agentData's running-jobs map is the shared state. Its
 * keys are sent with every poll, START_TUNNEL stores a wrapper under the task id, and STOP_TUNNEL
 * destroys the wrappers found under the given ids. Each service-specific fault is rethrown as the
 * common InvalidKeyException, InvalidTaskIdException or BadRequestException, so callers handle one
 * exception type per kind of error. A started tunnel gets up to two daemon threads: one probes the
 * scan's starting URL and one copies the process output to the user log.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.Environment;
import com.ibm.android.analyzer.common.utils.HttpAuthenticator;
import com.ibm.android.analyzer.common.utils.ProcessUtils;
import com.ibm.android.analyzer.common.utils.StringUtils;
import com.ibm.appscan.saas.common.AgentDataCommon;
import com.ibm.appscan.saas.common.BadRequestException;
import com.ibm.appscan.saas.common.InvalidKeyException;
import com.ibm.appscan.saas.common.InvalidTaskIdException;
import com.ibm.appscan.saas.common.ProcessWrapper;
import com.ibm.appscan.saas.common.TasksHandler;
import com.ibm.appscan.saas.common.TasksHandlerCommonImpl;
import com.ibm.appscan.saas.common.UpdateManager;
import com.ibm.appscan.saas.external.agentapi.ArrayOfguid;
import com.ibm.appscan.saas.external.agentapi.ComponentType;
import com.ibm.appscan.saas.external.agentapi.IScanningService;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskBadRequestFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskScanDataBadRequestFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceRegisterPresenceBadRequestFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceUnregisterPresenceBadRequestFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceUpdateAgentDataBadRequestFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage;
import com.ibm.appscan.saas.external.agentapi.ObjectFactory;
import com.ibm.appscan.saas.external.agentapi.ScanData;
import com.ibm.appscan.saas.external.agentapi.Task;
import com.ibm.appscan.saas.external.agentapi.TaskType;
import com.ibm.appscan.saas.external.agentservice.config.UserConfig;
import com.ibm.appscan.saas.external.messages.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class TasksHandlerImpl extends TasksHandlerCommonImpl implements TasksHandler {
    protected UpdateManager updateManager;
	protected IScanningService scanningService;
	/**
	 * Supplies the agent key, instance id, versions and the running-jobs map that every service
	 * call and task branch uses.
	 */
	protected AgentData agentData;
	protected ObjectFactory factory;
	protected TunnelClientWrapperFactory tunnelClientWrapperFactory;
	
	/**
	 * Set just before updateSelf runs and cleared after it returns; isReadyToUpdate exposes it.
	 */
	protected boolean readyToUpdate = false;
	
	protected UserConfig userConfig;
	/**
	 * Counts consecutive failed updates per component string as received in the task data; a
	 * successful non-SERVICE update removes the entry.
	 */
	protected Map<String, Integer> failedUpdateAttemptsForComponent = new HashMap<>();
	
	/**
	 * The user-facing failure message fires when a count reaches exactly this value, so it appears
	 * once per run of failures rather than on every retry.
	 */
	private static final int MAX_CONSECUTIVE_UPDATE_FAILURES = 3;
	
	/**
	 * The default factory creates TunnelClientWrapperImpl instances and passes along this
	 * constructor's userConfig argument, which the anonymous class captures.
	 */
	public TasksHandlerImpl(UpdateManager updateManager, IScanningService scanningService, AgentData agentData, UserConfig userConfig) {	
	    this(updateManager, scanningService, agentData, userConfig, new TunnelClientWrapperFactory() {
            @Override
            public TunnelClientWrapper create(String remoteHost, int remotePort, String storesPassword,
                    byte[] clientKeyStore, byte[] clientTrustStore, String instanceId,
                    ExternalAPIWrapper externalAPIWrapper) {
                return new TunnelClientWrapperImpl(remoteHost, remotePort, storesPassword, clientKeyStore, clientTrustStore,
                        instanceId, externalAPIWrapper, userConfig);
            }
        });
	}

	/**
	 * Accepts any factory, so the way tunnel clients are created can be replaced without changing
	 * the task handling.
	 */
	public TasksHandlerImpl(UpdateManager updateManager, IScanningService scanningService, AgentData agentData,
            UserConfig userConfig, TunnelClientWrapperFactory tunnelClientWrapperFactory) {
	    this.updateManager = updateManager;
		this.scanningService = scanningService;
		this.agentData = agentData;
		factory = new ObjectFactory();
		this.userConfig = userConfig;
		this.tunnelClientWrapperFactory = tunnelClientWrapperFactory;
	}
	
	@Override
	public void handleTask() throws InvalidKeyException, InvalidTaskIdException, BadRequestException {
		ArrayOfguid arrayOfguid = factory.createArrayOfguid();
		// The ids of locally running jobs go to the service with every poll.
		arrayOfguid.getGuid().addAll(agentData.getRunningJobs().keySet());
		Task task;
		try {
			task = scanningService.getTask(agentData.getKey(), arrayOfguid);
		} catch (IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage e) {
			throw new InvalidKeyException(e.getFaultInfo());
		} catch (IScanningServiceGetTaskBadRequestFaultFaultFaultMessage e) {
			throw new BadRequestException(e.getFaultInfo());
		}
		// A null task means nothing is pending, and the call ends without side effects.
		if (task == null)
			return;
		TaskType taskType = task.getTaskType();		
		// Missing task data becomes an empty string, so the branches below can split or look it up
		// without a null check.
		String taskData = task.getTaskData() != null ? task.getTaskData().getValue() : "";
		Log.i(TAG, String.format("Received task %s with data '%s'", taskType, taskData));
		switch(taskType) {
			case START_TUNNEL:
				ScanData data;
				try {
					// For START_TUNNEL the task data is used as the task id, both here and later
					// as the running-jobs key.
					data = scanningService.getTaskScanData(agentData.getKey(), taskData);
				} catch (IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage e) {
					throw new InvalidKeyException(e.getFaultInfo());
				} catch (IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage e) {
					throw new InvalidTaskIdException(e.getFaultInfo());
				} catch (IScanningServiceGetTaskScanDataBadRequestFaultFaultFaultMessage e) {
					throw new BadRequestException(e.getFaultInfo());
				}
				final String executionId = data.getExecutionId() != null ? data.getExecutionId().getValue() : "";
				Log.i(TAG, String.format("Starting Tunnel Client '%s:%s'", data.getAgentServerIpAddress().getValue(), data.getAgentServerPort()));
				ExternalAPIWrapper externalAPIWrapper = new ExternalAPIWrapperImpl(scanningService, agentData.getKey(), taskData, executionId);
				// The task data is passed as the factory's instanceId argument.
				final TunnelClientWrapper tunnelClientWrapper = tunnelClientWrapperFactory.create(data.getAgentServerIpAddress().getValue(), data.getAgentServerPort(), data.getStoresPassword().getValue(),
								data.getClientKeyStore().getValue(), data.getClientTrustStore().getValue(), taskData, externalAPIWrapper);
				final String scanName = data.getScanName() != null ? data.getScanName().getValue() : "";
				// Unlike scanName, a missing URL stays null; the whitespace checks below then pick
				// the message without a URL and skip the probe.
				final String scanUrl = data.getScanUrl() != null ? data.getScanUrl().getValue() : null;
				tunnelClientWrapper.setScanName(scanName);

				String startTunnelMessage = StringUtils.isNullOrWhitespace(scanUrl) ?
                        MessageFormat.format(Messages.getString("TasksHandlerImpl.StartTunnel"), scanName) :
                        MessageFormat.format(Messages.getString("TasksHandlerImpl.StartTunnelWithUrl"), scanName, scanUrl);
				Log.out(TAG, startTunnelMessage);

				// The probe runs on a daemon thread, so a slow or unreachable URL neither delays
				// the tunnel start nor keeps the JVM alive.
				if (!StringUtils.isNullOrWhitespace(scanUrl)) {
					Thread startingUrlCheckThread = new Thread(new Runnable() {
						@Override
						public void run() {
							testStartingPointUrl(scanUrl);
						}
					});
					startingUrlCheckThread.setName("Starting URL check thread");
					startingUrlCheckThread.setDaemon(true);
					startingUrlCheckThread.start();
				}
				
				// A ProcessException is reported and the wrapper destroyed, but handling
				// continues; whether the wrapper is tracked then depends on getProcess below.
				try {
					tunnelClientWrapper.startTunnelClient();
				} catch (ProcessUtils.ProcessException e) {
					Log.out(TAG, Messages.getString("TasksHandlerImpl.StartTunnelFailed"));
					tunnelClientWrapper.destroy();
				}

				// A wrapper already stored under the same task id is destroyed first; otherwise
				// the put below would replace it and leave its process running with no reference
				// to it.
				ProcessWrapper processWrapper = agentData.getRunningJobs().get(taskData);
				if (processWrapper != null) {
					Log.w(TAG, "Found local zombie Tunnel Client for task with id: " + taskData);
					try {
						processWrapper.destroy();
					} catch (Exception e) {
						Log.w(TAG, "Failed destroying zombie task with id: " + taskData, e);
					}
				}
				
				Process tunnelClientProcess = tunnelClientWrapper.getProcess();
				// Only a wrapper with a process is stored, so one that never started cannot be
				// found by a later STOP_TUNNEL.
				if (tunnelClientProcess != null) {
                    agentData.getRunningJobs().put(taskData, tunnelClientWrapper);
                    
                    // The output reader is started only after the wrapper is stored in the map.
                    startReadTunnelClientProcessOutput(tunnelClientProcess, scanName);
				}
				break;
			case STOP_TUNNEL:
				Log.i(TAG, "Stopping Tunnel Clients: " + taskData);
				// For example, "a,b" stops the wrappers under a and then b. Ids with no entry are
				// skipped silently, and empty data yields one empty id.
				String[] taskIds = taskData.split(",");
				for (String id : taskIds) {
					Log.w(TAG, "Stopping Tunnel Client: " + id);
					processWrapper = agentData.getRunningJobs().get(id);
					if (processWrapper != null) {
						// Wrappers that are not tunnel clients are reported with an empty scan
						// name.
						String tunnelScanName = processWrapper instanceof TunnelClientWrapper ? ((TunnelClientWrapper) processWrapper).getScanName() : "";
						Log.out(TAG, MessageFormat.format(Messages.getString("TasksHandlerImpl.StopTunnel"), tunnelScanName));
						processWrapper.destroy();
					}
				}
				break;
			case REGISTER_AGENT:
				Log.i(TAG, "Registering agent");
				registerAgent();
				break;
			case SEND_AGENT_DATA:
				Log.i(TAG, "Sending agent data");
				sendAgentData();
				break;
			case UPDATE_AGENT:
				Log.i(TAG, "Updating agent");
				try {
					// Only the invalid-key and bad-request faults of getVersionUpdate reach this
					// point; updateAgent handles every other failure itself.
					updateAgent(taskData);
				} catch (IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage e) {
					throw new InvalidKeyException(e.getFaultInfo());
				} catch (IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage e) {
					throw new BadRequestException(e.getFaultInfo());
				}
				break;
			case RESTART_AGENT:
				Log.i(TAG, "Reset agent");
				killProcesses();
				break;
			default:
				Log.w(TAG, "Unsupported command: " + taskType);
				break;			
		}
	}

    /**
     * Makes one request to the scan's starting URL, through the internal proxy when one is
     * configured, and logs the outcome for the user. A malformed URL or any response below 400
     * ends early. A 302, for example, counts as success, while a 404 or an IOException logs a
     * warning followed by the VerifyServer hint.
     */
    private void testStartingPointUrl(final String scanUrl) {
        URL url;
        try {
            url = new URL(scanUrl);
        } catch (MalformedURLException e) {
            Log.out(TAG, Messages.getString("TasksHandlerImpl.StartingUrlMalformed"));
            return;
        }

        Log.out(TAG, MessageFormat.format(Messages.getString("TasksHandlerImpl.CheckingStartingUrl"), scanUrl));
        // With NO_PROXY the connection ignores system proxy settings when no internal proxy is
        // configured.
        Proxy proxy = Proxy.NO_PROXY;
        boolean hasProxy = userConfig.hasInternalProxy();
        if (hasProxy) {
            proxy = new Proxy(Proxy.Type.HTTP, new java.net.InetSocketAddress(userConfig.getInternalProxyHost(), userConfig.getInternalProxyPort()));
            if (userConfig.hasInternalProxyAuthentication()) {
                // Proxy credentials are registered before the connection is opened, so they are in
                // place when the proxy asks for authentication.
                HttpAuthenticator.setCredentials(Authenticator.RequestorType.PROXY, userConfig.getInternalProxyHost(),
                        userConfig.getInternalProxyPort(), userConfig.getInternalProxyUsername(), userConfig.getInternalProxyPassword());
            }
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
            // getResponseCode sends the request; openConnection alone does not contact the server.
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            if (responseCode < 400) {
                Log.out(TAG, MessageFormat.format(Messages.getString("TasksHandlerImpl.StartingUrlHttpResponseSuccess"), responseCode, responseMessage));
                return;
            }

            // HttpURLConnection returns -1 when the response has no valid HTTP status line.
            if (responseCode == -1) {
                Log.out(TAG, Messages.getString("TasksHandlerImpl.StartingUrlHttpResponseInvalid"));
            } else {
                Log.out(TAG, MessageFormat.format(Messages.getString("TasksHandlerImpl.StartingUrlHttpResponseWarning"), responseCode, responseMessage));
            }
        } catch (IOException e) {
            Log.out(TAG, MessageFormat.format(Messages.getString("TasksHandlerImpl.StartingUrlException"), e));
        }

        Log.out(TAG, Messages.getString("TasksHandlerImpl.VerifyServer"));
    }

    /**
     * Copies the tunnel process's standard output to the user log on a daemon thread, so reading
     * never blocks task polling or JVM exit.
     */
    private void startReadTunnelClientProcessOutput(final Process proc, final String scanName) {
        Log.d(TAG, "Starting tunnel client output reader thread");
        Thread tunnelClientOutputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                    String output;

                    // The prefix naming the tunnel is formatted once and prepended to every output
                    // line.
                    String messagePrefix = MessageFormat.format(Messages.getString("TasksHandlerImpl.TunnelName"), scanName);

                    // The loop ends when the process closes its output stream; try-with-resources
                    // then closes the reader.
                    while (( output = reader.readLine()) != null) {
                        Log.out(TAG, messagePrefix + output);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Failed to read tunnel client process output", e);
                }
            }
        });

        tunnelClientOutputThread.setName("Tunnel client output reader thread");
        tunnelClientOutputThread.setDaemon(true);
        tunnelClientOutputThread.start();
    }

	/**
	 * Registers presence and then sends version data. A fault from sendAgentData also propagates,
	 * so registration can fail after presence was already recorded.
	 */
	@Override
	public void registerAgent() throws InvalidKeyException, BadRequestException {
		Log.i(TAG, String.format("Registering agent %s:%s", agentData.getHostname(), agentData.getIpAddress()));
		try {
			scanningService.registerPresence(agentData.getKey(), agentData.getHostname(), agentData.getInstanceId());
		} catch (IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage e) {
			throw new InvalidKeyException(e.getFaultInfo()); 
		} catch (IScanningServiceRegisterPresenceBadRequestFaultFaultFaultMessage e) {
			throw new BadRequestException(e.getFaultInfo());
		}
				
		// Send version info
		sendAgentData();
	}

	@Override
	public void unregisterAgent() throws InvalidKeyException, BadRequestException {
		// This log uses the hostname and IP address from Utils, not the ones stored in agentData.
		Log.i(TAG, String.format("Unregistering agent %s:%s", Utils.getHostName(), Utils.getIPAddress()));
		try {
			scanningService.unregisterPresence(agentData.getKey(), agentData.getInstanceId());
		} catch (IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage e) {
			throw new InvalidKeyException(e.getFaultInfo()); 
		} catch (IScanningServiceUnregisterPresenceBadRequestFaultFaultFaultMessage e) {
			throw new BadRequestException(e.getFaultInfo());
		}
	}
	
	public void sendAgentData() throws InvalidKeyException, BadRequestException {
		// The current hostname from Utils is sent, not the hostname stored in agentData.
		String hostName = Utils.getHostName();
		try {
			scanningService.updateAgentData(agentData.getKey(), hostName, agentData.getVersions());
		} catch (IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage e) {
			throw new InvalidKeyException(e.getFaultInfo());
		} catch (IScanningServiceUpdateAgentDataBadRequestFaultFaultFaultMessage e) {
			throw new BadRequestException(e.getFaultInfo());
		}
	}
	
	/**
	 * Takes a comma-separated list of component type values. Tunnel and DAST automation updates
	 * are installed inside the loop, each into its own directory. A SERVICE entry only sets a
	 * flag, so the self-update runs after all other components have been processed.
	 */
	protected void updateAgent(String components) throws IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage, IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage {
	    boolean shouldUpdateSelf = false;
        String[] componentsArray = components.split(",");
        for (String componentStr : componentsArray) {
            try {
                // Any exception from parsing the value, fetching the update or installing it falls
                // into the generic handler below and counts as a failure for that string.
                ComponentType componentType = ComponentType.fromValue(componentStr);
                if (componentType == ComponentType.SERVICE) {
                    shouldUpdateSelf = true;
                } else {
                    if (componentType == ComponentType.TUNNEL) {
                        byte[] versionData = this.scanningService.getVersionUpdate(agentData.getKey(), componentType);
                        updateManager.updateComponent(new File("Client").getAbsolutePath(), versionData);
                    } else if (componentType == ComponentType.DAST_AUTOMATION) {
                        byte[] versionData = this.scanningService.getVersionUpdate(agentData.getKey(), componentType);
                        updateManager.updateComponent(DastAutomationManager.AUTOMATION_UPDATE_DIR.getAbsolutePath(), versionData);
                    } else {
                        Log.w(TAG, "Unknown component type: " + componentType);
                    }

                    // This also runs for a parsed type that matched neither branch, so such a type
                    // clears its failure count.
                    failedUpdateAttemptsForComponent.remove(componentStr);
                }
            } catch (IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage e) {
                // An unknown-type fault from the service is logged but not counted as a failure.
                Log.e(TAG, "updateAgent: Unknown Component Type: " + e.getFaultInfo().getComponent());
            } catch (Exception e) {
                Log.e(TAG, "Failed updating component: " + componentStr, e);
                
                // Worked example: the first and second failures store 1 and 2 silently, the third
                // reaches 3 and shows the message, and a fourth stores 4 without repeating it
                // until a success clears the entry.
                int updateAttempts = failedUpdateAttemptsForComponent.getOrDefault(componentStr, 0);
                
                if (++updateAttempts == MAX_CONSECUTIVE_UPDATE_FAILURES) {
                    // Log warning only once per componentType
                    Log.out(TAG, MessageFormat.format(Messages.getString("TasksHandlerImpl.ComponentUpdateFailed"), componentStr));
                }
                failedUpdateAttemptsForComponent.put(componentStr, updateAttempts);
            }
        }

        // Setting the IgnoreSelfUpdate property to true cancels the self-update even when the task
        // requested SERVICE.
        if (Environment.readBooleanProperty("IgnoreSelfUpdate", false))
            shouldUpdateSelf = false;

        if (shouldUpdateSelf) {
            try {
                // Notify user of updates
                Log.out(TAG, Messages.getString("TasksHandlerImpl.ServiceUpdated"));

                // Invalid-key and bad-request faults of this call propagate to handleTask; only
                // the unknown-type fault is caught here.
                byte[] versionData = this.scanningService.getVersionUpdate(agentData.getKey(), ComponentType.SERVICE);
                readyToUpdate = true;
                updateManager.updateSelf(versionData, null);
                readyToUpdate = false;
            } catch (IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage e) {
                Log.e(TAG, "updateAgent: Unknown Component Type: " + e.getFaultInfo().getComponent());
            }
        }
	}

    @Override
    protected AgentDataCommon getAgentDataCommon() {
        return agentData;
    }

    @Override
    public boolean isReadyToUpdate() {
        return readyToUpdate;
    }
}

/*
 * Runs the scanning agent service: it checks the runtime version, takes a single-instance lock,
 * loads the presence key and user config, and then loops until the process exits. On its first
 * pass, and again after each reset, the loop builds the SOAP client and registers the agent. On
 * other passes it polls for tasks every 15 seconds. Errors thrown in the loop go to handleError,
 * which either picks an exit code or lets reset clear the client so the next pass rebuilds it. The
 * static fields hold the state shared by main, reset, shutdown and the shutdown hook.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ibm.analyzer.common.utils.FIPSDisabledException;
import com.ibm.analyzer.common.utils.SSLUtils;
import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.CustomProxySelector;
import com.ibm.android.analyzer.common.utils.Environment;
import com.ibm.android.analyzer.common.utils.HttpAuthenticator;
import com.ibm.android.analyzer.common.utils.JsonUtil;
import com.ibm.android.analyzer.common.utils.StringUtils;
import com.ibm.appscan.saas.common.InvalidKeyException;
import com.ibm.appscan.saas.common.InvalidTaskIdException;
import com.ibm.appscan.saas.common.ProcessWrapper;
import com.ibm.appscan.saas.common.TasksHandler;
import com.ibm.appscan.saas.common.UpdateManager;
import com.ibm.appscan.saas.common.UpdatesManagerImpl;
import com.ibm.appscan.saas.external.agentapi.IScanningService;
import com.ibm.appscan.saas.external.agentapi.InvalidKeyReason;
import com.ibm.appscan.saas.external.agentapi.ScanningService;
import com.ibm.appscan.saas.external.agentservice.config.HiddenConfig;
import com.ibm.appscan.saas.external.agentservice.config.PresenceKey;
import com.ibm.appscan.saas.external.agentservice.config.UserConfig;
import com.ibm.appscan.saas.external.messages.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Authenticator;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.xml.ws.soap.MTOMFeature;

/**
 * Main application class
 */
public class Main {

	/**
	 * Seconds to wait after a non-fatal loop error before the next try.
	 */
	private static final int HANDLE_TASK_ERROR_RETRY_TIME = 30 /* sec */;

	private static IScanningService scanningServiceClient = null;
	private static ScanningService scanningService = null;
	private static TasksHandler tasksHandler = null;
	
	private static DastAutomationManager dastAutomationManager = null;
	
	private static AgentData agentData = null;
	
	/**
	 * Set only after registerAgent returns; reset clears it, so the next loop pass rebuilds the
	 * client and registers again.
	 */
	private static boolean initialized = false;

	private static String TAG = Main.class.getSimpleName();

	private static List<String> REQUIRED_JAVA_RUNTIME_VERSION_WINDOWS = Arrays
			.asList("pwa6480sr1fp10-20150711_01 (SR1 FP10)",
					"pwa6480sr4fp6-20170518_02 (SR4 FP6)");
	private static List<String> REQUIRED_JAVA_RUNTIME_VERSION_LINUX = Arrays
			.asList("pxa6480sr1fp10-20150711_01 (SR1 FP10)",
					"pxa6480sr4fp6-20170518_02 (SR4 FP6)");
	
	/**
	 * System.exit gets the constant's ordinal, so SUCCESS is 0, KEY_INVALID is 6 and
	 * NODE_NOT_INSTALLED is 10; reordering or inserting constants changes the codes seen by
	 * callers.
	 */
	enum ExitCode {
		SUCCESS, 
		INVALID_JAVA_VERSION, 
		FIPS_DISABLED, 
		ANOTHER_INSTANCE_IS_RUNNING,
		KEY_EXPIRED,
		KEY_MISSING,
		KEY_INVALID,
		MAIN_LOOP_ERROR,
		INVALID_USER_CONFIG,
		PROXY_AUTHENTICATION_ERROR,
		NODE_NOT_INSTALLED
	}
	
	/**
	 * Controls which console messages print: STARTED until the first successful handleTask, and
	 * ERROR after a generic failure, so repeated failures print the connection message only once.
	 */
	enum ConnectionStatus {
		STARTED,
		CONNECTED,
		ERROR
	}
	
	private static ConnectionStatus connectionStatus = ConnectionStatus.STARTED;
	
	private static MultiInstanceLock multiInstanceLock;
	
	private static UserConfig userConfig;

	public static void main(String[] args) {

		if (!checkJavaVersion()) {
			System.out.println(Messages.getString("Main.IncorrectJavaVersion"));
			exit(ExitCode.INVALID_JAVA_VERSION);
		}
		
		
		// Logging is not set up until after Utils.init, so a failure here is kept and logged
		// later; the agent carries on starting without the lock check.
		IOException checkRunningInstanceException = null;
		try {
			/* Check if another instance is already running */
			if (checkRunningInstance()) {
				System.out.println(Messages.getString("Main.AnotherInstanceRunningError"));
				exit(ExitCode.ANOTHER_INSTANCE_IS_RUNNING);
				return;
			}
		} 
		catch (IOException e) {
			checkRunningInstanceException = e;
		}
		
		try {
			Utils.init();
		} catch (FIPSDisabledException e) {
			Log.out(TAG, Messages.getString("Main.FIPSDisabled"));
			exit(ExitCode.FIPS_DISABLED);
		}
		
		Utils.logExecutionInformation();
		
		if (checkRunningInstanceException != null)
			Log.e(TAG, "Failed to check for multiple instances", checkRunningInstanceException);
		
		/* load configuration */
		HiddenConfig hiddenConfig = new HiddenConfig(Constants.HIDDEN_CONFIG_FILE);
		
		String webServiceHost = hiddenConfig.getWebServiceHost();
		String webServiceManagement = hiddenConfig.getWebServiceManagement();
		
		boolean bypassSSL = hiddenConfig.isBypassSSL();
		
		if (bypassSSL && !webServiceHost.equalsIgnoreCase("https://appscan.bluemix.net/"))
			SSLUtils.bypassSSL(webServiceHost);
		
		// exit ends in System.exit, but the returns after it let the compiler see key as assigned.
		String key;
		try {
			PresenceKey presenceKey = loadPresenceKey();
			key = presenceKey.key;
		} catch (ExpiredKeyException e) {
			Log.out(TAG, Messages.getString("Main.ExpiredKey"));
			exit(ExitCode.KEY_EXPIRED); 
			return;
		} catch (FileNotFoundException e) {
			Log.out(TAG, Messages.getString("Main.MissingKey"));
			exit(ExitCode.KEY_MISSING); 
			return;
		} catch (InvalidKeyException e) {
			Log.out(TAG, Messages.getString("Main.InvalidKey"));
			exit(ExitCode.KEY_INVALID);
			return;
		}
		
		// validateUserConfig and the later steps read this static field, so it must be assigned
		// first.
		userConfig = new UserConfig(Constants.USER_CONFIG_FILE);
		
		validateUserConfig();
		
		if (userConfig.hasOutgoingProxy() && userConfig.hasOutgoingProxyAuthentication()) {
			HttpAuthenticator.setCredentials(Authenticator.RequestorType.PROXY, 
					userConfig.getOutgoingProxyHost(), 
					userConfig.getOutgoingProxyPort(), 
					userConfig.getOutgoingProxyUsername(), 
					userConfig.getOutgoingProxyPassword());
		}
		
		if (userConfig.isDastAutomationEnabled()) {
			dastAutomationManager = new DastAutomationManager();
			if (!dastAutomationManager.verifyNodeInstallation()) {
				Log.out(TAG, Messages.getString("Main.NodeNotIstalled"));
				exit(ExitCode.NODE_NOT_INSTALLED); 
			}
		}
		
		Log.out(TAG, Messages.getString("Main.ConnectingToServer"));
		
		// After exit() the hook calls shutdown a second time; shutdown nulls the lock and handler
		// it releases, so that second call does nothing.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				Main.shutdown();
			}
		});
		UpdateManager updateManager = null;
		// The only ways out are exit through handleError or the process being terminated.
		while(true){
		try {
			if (!initialized) {
				Log.i(TAG, "Initializing agent service soap client");

				// Host and management path are joined as plain strings, so the config values must
				// already carry the separating slash.
				URL managementUrl = new URL(webServiceHost + webServiceManagement);
				
				if (!StringUtils.isNullOrWhitespace(userConfig.getOutgoingProxyHost()))
					CustomProxySelector.setProxyForHost(managementUrl.getHost(), userConfig.getOutgoingProxyHost(), userConfig.getOutgoingProxyPort());
				
				scanningService = new ScanningService(managementUrl);
				// In JAX-WS, an MTOMFeature threshold of 10240 bytes means binary data of at least
				// that size goes as an MTOM attachment.
				scanningServiceClient = scanningService.getBasicHttpsBindingIScanningService(new MTOMFeature(10240));
	
				// reset replaces agentData with a copy that keeps running jobs, so a new one is
				// built only on the first pass.
				if(agentData == null)
					agentData = new AgentDataImpl(userConfig.isPrivateSiteScanningEnabled(), userConfig.isDastAutomationEnabled());
				initAgentData(agentData, webServiceHost, key);
	
				updateManager = new UpdatesManagerImpl();
				tasksHandler = new TasksHandlerImpl(updateManager, scanningServiceClient, agentData, userConfig);
	
				tasksHandler.registerAgent();
				
				initialized = true;
			} 
			else {
	
				/* Connect to the server and handle task assignments */
				tasksHandler.handleTask();
				
				// Prints the success banner once each time the agent moves into CONNECTED from
				// STARTED or ERROR.
				if (connectionStatus != ConnectionStatus.CONNECTED) {
					Log.out(TAG, Messages.getString("Main.ConnectionSuccessful"));
					Log.out(TAG, Messages.getString("Main.ConnectionSuccessful2"));
					Log.out(TAG, Messages.getString("Main.ConnectionSuccessful3"));
					connectionStatus = ConnectionStatus.CONNECTED;
				}
				
				/* Keep the Rest server running */
				if (userConfig.isDastAutomationEnabled()) { 
					dastAutomationManager.checkAndLaunchServer(userConfig.getDastAutomationServerPort());
				}
				
				/* Wait for 15 seconds before checking for new tasks */
				Thread.sleep(TimeUnit.SECONDS.toMillis(15));
				
			}
		} catch (Exception e) {
			// A null result means the error can be retried; any exit code ends the process.
			ExitCode ec = handleError(e);
			if (ec != null) {
				exit(ec);
				return;
			}
			
			/* wait before trying to reconnect */
			reset();
			
			try {
				Thread.sleep(TimeUnit.SECONDS.toMillis(HANDLE_TASK_ERROR_RETRY_TIME));
			} catch (InterruptedException e1) {}
		}
	}
	
	}
	
	/**
	 * Exits unless at least one of private site scanning or DAST automation is enabled, then logs
	 * the active settings and proxy.
	 */
	private static void validateUserConfig() {
		if (!userConfig.isDastAutomationEnabled() && 
				!userConfig.isPrivateSiteScanningEnabled()) {
			Log.out(TAG, Messages.getString("Main.PSSAndAutomationDisabled"));
			exit(ExitCode.INVALID_USER_CONFIG);
		}
		
		if (userConfig.isPrivateSiteScanningEnabled())
			Log.out(TAG, Messages.getString("Main.PSSEnabled"));
		
		if (userConfig.isDastAutomationEnabled())
			Log.out(TAG, MessageFormat.format(Messages.getString("Main.AutomationEnabled"), userConfig.getDastAutomationServerPort()));
		
		if (userConfig.hasOutgoingProxy()) {
			String message;
			if (userConfig.hasOutgoingProxyAuthentication())
				message = Messages.getString("Main.OutgoingProxyEnabledAndAuthenticated");
			else 
				message = Messages.getString("Main.OutgoingProxyEnabled");
			
			Log.out(TAG, MessageFormat.format(message, 
					userConfig.getOutgoingProxyHost(), 
					userConfig.getOutgoingProxyPort()));
		}
		else
			Log.out(TAG, Messages.getString("Main.NoOutgoingProxy"));
		
        Log.out(TAG, Messages.getString("Main.ChangeConfiguration"));
        Log.out(TAG, "");
	}
	
	/**
	 * Logs are flushed before shutdown. The agent waits for Enter only when a console is attached,
	 * so runs with no console exit at once.
	 */
	private static void exit(ExitCode exitCode) {
		Log.flushLogs();
		shutdown();
		if (System.console() != null) {
			System.out.println(Messages.getString("Main.PressEnterToClose"));
			try {
				System.in.read();
			} catch (IOException e) { }
		}
		System.exit(exitCode.ordinal());
	}
	
	protected static void logInvalidKeyException(InvalidKeyReason reason) {
		switch (reason) {
		case INVALID_KEY:
			Log.out(TAG, Messages.getString("Main.InvalidKey"));
			break;
		case PRESENCE_WAS_DELETED:
			Log.out(TAG, Messages.getString("Main.DeletedKey"));
			break;
		case KEY_EXPIRED:
			Log.out(TAG, Messages.getString("Main.ExpiredKey"));
			break;
		case ALREADY_IN_USE:
			Log.out(TAG, Messages.getString("Main.KeyAlreadyInUse"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * InvalidKeyException is fatal; an invalid task id is only logged and retried; a message
	 * containing an HTTP 407 status exits with the proxy code; any other error prints the
	 * connection message only on the first failure after STARTED or CONNECTED.
	 */
	private static ExitCode handleError(Exception e) {
		ExitCode ec = null;
		Log.e(TAG, "Main loop error", e);
		if (e instanceof InvalidKeyException) {
			InvalidKeyReason reason = ((InvalidKeyException)e).getFaultInfo().getReason();
			logInvalidKeyException(reason);
			ec = ExitCode.KEY_INVALID;
		} 
		else if (e instanceof InvalidTaskIdException) {
			String taskId = (String)((InvalidTaskIdException)e).getFaultInfo().getTaskId().getValue();
			Log.e(TAG, "Invalid Task Id: " + taskId);
		}
		else if (e.getMessage() != null && e.getMessage().contains("HTTP/1.1 407")) {
			Log.out(TAG, Messages.getString("Main.ProxyAuthError"));
			ec = ExitCode.PROXY_AUTHENTICATION_ERROR;
		}
		else if (connectionStatus != ConnectionStatus.ERROR) {
			Log.out(TAG, Messages.getString("Main.ConnectionError"));
			
			if (connectionStatus == ConnectionStatus.CONNECTED)
				Log.out(TAG, Messages.getString("Main.AttemptingToReconnect"));
			else 
				Log.out(TAG, Messages.getString("Main.AttemptingToConnect"));
			
			connectionStatus = ConnectionStatus.ERROR;
		}
		
		Log.flushLogs();
		return ec;
	}

	/**
	 * Reads the key from the working directory. A missing file gives FileNotFoundException,
	 * unreadable JSON or a null field gives InvalidKeyException, and an expiry earlier than now
	 * gives ExpiredKeyException.
	 */
	public static PresenceKey loadPresenceKey() throws FileNotFoundException, ExpiredKeyException, InvalidKeyException {
		File presenceKeyFile = new File("AppScanPresence.key");
		
		Log.t(TAG, "Loading key file " + presenceKeyFile);
		
		if (!presenceKeyFile.exists()) {
			throw new FileNotFoundException();
		}
		
		PresenceKey presenceKey;
		
		try {
			presenceKey = JsonUtil.jsonFileToObject(presenceKeyFile, new TypeReference<PresenceKey>(){});
		} catch (IOException e) {
			throw new InvalidKeyException();
		}
		
		if (presenceKey.expiresAt == null || presenceKey.key == null)
			throw new InvalidKeyException();
		
		Date now = new Date();
		
		if (presenceKey.expiresAt.before(now)) {
			throw new ExpiredKeyException();
		}
		
		return presenceKey;
	}
	
	/**
	 * Validate the Java version being used to run the test agent.
	 * @return true if the runtime version is supported or the check is skipped
	 */
	private static boolean checkJavaVersion() {
		// Any value for this system property, even an empty one, skips the check.
		if (System.getProperty("SkipJavaCheck") != null)
			return true;

			String runtimeversion = System
					.getProperty("java.runtime.version");
			List<String> requiredJavaVersions = Collections.emptyList();

			// On a system that is neither Windows nor Linux the list stays empty, so the check
			// fails.
			if (Environment.isWindows()) {
				// IBM supported java version
				requiredJavaVersions = REQUIRED_JAVA_RUNTIME_VERSION_WINDOWS;
			} else if (Environment.isLinux()) {
				// IBM Version
				requiredJavaVersions = REQUIRED_JAVA_RUNTIME_VERSION_LINUX;
			}

			if (!requiredJavaVersions.contains(runtimeversion)) {
				return false;
			}
			return true;
		
	}

	/**
	 * Name-based UUIDs are deterministic, so the same host name and working directory give the
	 * same instance id across restarts; getBytes uses the platform default charset.
	 */
	private static void initAgentData(AgentData agentData, String webServiceHost, String key) {
		String hostName = Utils.getHostName();
		agentData.setHostname(hostName);
		agentData.setIpAddress(Utils.getIPAddress());
		agentData.setWebServiceHost(webServiceHost);
		agentData.setKey(key);
		
		// Creates unique instance id based on hostname and path
		String instanceIdStr = hostName + ";" + Paths.get(".").toAbsolutePath().normalize().toString();
		UUID instanceId = UUID.nameUUIDFromBytes(instanceIdStr.getBytes());
		agentData.setInstanceId(instanceId.toString());
	}

	/**
	 * Running jobs are copied into the new AgentDataImpl so they survive a reconnect; userConfig
	 * must already be loaded, which main does before the loop.
	 */
	public static void reset() {
		scanningService = null;
		scanningServiceClient = null;
		
		if(agentData != null){
			HashMap<String, ProcessWrapper> currentRunningJobs = agentData.getRunningJobs();
			
			agentData = new AgentDataImpl(userConfig.isPrivateSiteScanningEnabled(), userConfig.isDastAutomationEnabled());
			
			for(Map.Entry<String, ProcessWrapper> entry : currentRunningJobs.entrySet()){
				Log.i(TAG, String.format("Found existing job with id: %s during reset", entry.getKey()));
				agentData.getRunningJobs().put(entry.getKey(), entry.getValue());
			}
		}
		
		initialized = false;
	}
	
	/**
	 * Unregister failures are ignored so the rest of the cleanup still runs; the DAST manager is
	 * destroyed only when the handler reports it is not ready to update.
	 */
	public static void shutdown() {
		if (multiInstanceLock != null) {
			multiInstanceLock.release();
			multiInstanceLock = null;
		}
		if (tasksHandler != null) {
			try { 
				tasksHandler.unregisterAgent(); 
			} 
			catch (Exception e) { 
			}
			
			if (!tasksHandler.isReadyToUpdate() && dastAutomationManager != null)
				dastAutomationManager.destroy();

			tasksHandler = null;
		}
	}
	
	/**
	 * Checks that no other instances of the agent are running at the same time
	 * 
	 * @throws IOException
	 */
	public static boolean checkRunningInstance() throws IOException {
		// The lock file lives in the working directory. The lock stays in the static field until
		// shutdown releases it, and true means another process holds it.
		multiInstanceLock = new MultiInstanceLock(new File(".lock"));

		boolean lockAquired = multiInstanceLock.tryLock();
		if (!lockAquired) {
			return true;
		}

		return false;
	}
}

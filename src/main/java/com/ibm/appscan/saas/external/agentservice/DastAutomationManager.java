/*
 * Manages a local node.js automation server that runs from the Automation folder. It checks that
 * node can run, swaps in a pending update from AutomationUpdate, starts app.js on a given port
 * when no such process is running, and stops every matching process on destroy.
 * checkAndLaunchServer applies updates before starting, so a new server runs from the newest
 * files. Running servers are found by matching the command line, not by a stored handle, so
 * servers this instance did not start are also seen and stopped.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.Environment;
import com.ibm.android.analyzer.common.utils.ProcessUtils;
import com.ibm.appscan.saas.external.messages.Messages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class DastAutomationManager {
	
	private static final String TAG = DastAutomationManager.class.getSimpleName();
	
	public static final File AUTOMATION_DIR = new File("Automation");
	public static final File AUTOMATION_UPDATE_DIR = new File("AutomationUpdate");
	private static final String RECORDINGS_DIR = "Recordings";
	public static final String AUTOMATION_JAR = "DastProxy.jar";
	private static final String AUTOMATION_SERVER_JS = "app.js";
	
	private static final String NODE_EXECUTABLE = "node";
	/**
	 * Stays true across repeated failed launches, so the user-facing failure message is shown once
	 * per run of failures and resets after a successful start.
	 */
	private boolean failedToStart = false;
	
	public boolean verifyNodeInstallation(){
		Log.t(TAG, "Verifying node.js installation");
		try {
			// Any exception from running node -v within the one minute limit is treated as node
			// being unusable.
			ProcessUtils.runAndCheckExitValue(Arrays.asList(NODE_EXECUTABLE, "-v"), TimeUnit.MINUTES.toMillis(1));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to execute node.js", e);
			return false;
		}
	}
	
	public void checkAndLaunchServer(int port){
		
		checkUpdate();
			
		Map<Integer, String> nodeProcesses = getAutomationServerProcesses();
		// An existing server is kept even if it listens on a different port than the one
		// requested.
		if(!nodeProcesses.isEmpty()){
			return;
		}
		
		List<String> args = Arrays.asList(NODE_EXECUTABLE, AUTOMATION_SERVER_JS, String.valueOf(port));
		
		Process process;
		try {
			// The working directory is AUTOMATION_DIR so app.js resolves there. Both output
			// streams go to the null file, so nothing needs to drain the child's pipes.
			process = new ProcessBuilder(args)
				.directory(AUTOMATION_DIR)
				.redirectError(Environment.getNullFile())
				.redirectOutput(Environment.getNullFile()).start();
		} catch (IOException e) {
			Log.e(TAG, Messages.getString("DastAutomationManager.FailedToStart"), e);
			if(!failedToStart)Log.out(TAG, Messages.getString("DastAutomationManager.FailedToStart"));
			failedToStart = true;
			return;
		}
		
		
		try {
			// A one second wait acts as a rough start check: a process that exits within that time
			// is reported as failed, one that dies later counts as started. An interrupt only cuts
			// the wait short.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		if(process.isAlive()){
			failedToStart = false;
			Log.out(TAG, MessageFormat.format(Messages.getString("DastAutomationManager.ServerStarted"), port));
		}else{
			Log.e(TAG, "node process exited with code " + process.exitValue());
			if(!failedToStart)Log.out(TAG, Messages.getString("DastAutomationManager.FailedToStart"));
			failedToStart = true;
		}
		
	}
	
	private Map<Integer, String> getAutomationServerProcesses(){
		return ProcessUtils.getRunningProcesses("node app.js");
	}
	
	/**
	 * Returns true only when the update folder has become AUTOMATION_DIR. Steps: rename the jar to
	 * .bak to probe whether it is locked, move the old folder to a sibling named AutomationTemp,
	 * move the update in, then carry Recordings across. Each failure undoes the earlier renames.
	 */
	public boolean checkUpdate(){
		File dastProxyJar = new File(AUTOMATION_DIR, AUTOMATION_JAR);
		File dastProxyJarBackup = new File(AUTOMATION_DIR, AUTOMATION_JAR + ".bak");
		if(!AUTOMATION_UPDATE_DIR.exists()){
			return false;
		}
		
		File tmpDir = new File(AUTOMATION_DIR.getAbsolutePath()+"Temp");
		
		if(AUTOMATION_DIR.exists()){
			//check if DastProxy.jar is in use.  On Windows you cannot delete (rename) a jar file that is in use
			if(!dastProxyJar.renameTo(dastProxyJarBackup)){
				Log.t(TAG, "checkUpdate: " + AUTOMATION_JAR + " is in use, postponing update");
				return false;
			}
			if(!AUTOMATION_DIR.renameTo(tmpDir)){
				Log.e(TAG, "checkUpdate: failed to rename " + AUTOMATION_DIR + " to " + tmpDir);
				if(!dastProxyJarBackup.renameTo(dastProxyJar)){
					Log.e(TAG, "checkUpdate: failed to rename " + dastProxyJarBackup + " to " + dastProxyJar);
				}
				return false;
			}
		}
		
		// When AUTOMATION_DIR did not exist, the update is installed directly and tmpDir is never
		// created.
		if(AUTOMATION_UPDATE_DIR.renameTo(AUTOMATION_DIR)){
			File srcRecordingsDir = new File(tmpDir, RECORDINGS_DIR);
			File destRecordingsDir = new File(AUTOMATION_DIR, RECORDINGS_DIR);
			// The old folder is deleted only if it had no Recordings or they moved over, so
			// recordings are never deleted with it.
			if(!srcRecordingsDir.exists() || srcRecordingsDir.renameTo(destRecordingsDir)){
				FileUtils.deleteQuietly(tmpDir);
			}
			return true;
		}else{
			Log.e(TAG, "checkUpdate: failed to rename " + AUTOMATION_UPDATE_DIR + " to " + AUTOMATION_DIR);
			Log.t(TAG, "checkUpdate: Attempting to revert change");
			if(!tmpDir.renameTo(AUTOMATION_DIR)){
				Log.e(TAG, "checkUpdate: failed to rename " + tmpDir + " to " + AUTOMATION_DIR);
			}
			if(!dastProxyJarBackup.renameTo(dastProxyJar)){
				Log.e(TAG, "checkUpdate: failed to rename " + dastProxyJarBackup + " to " + dastProxyJar);
			}
			return false;
		}
	}
	
	public void destroy(){		
		Map<Integer, String> automationServerProcesses = getAutomationServerProcesses();
		for(Integer pid : automationServerProcesses.keySet()){
			// Passes 15000 ms, 15 seconds per process, and the processes are stopped one after
			// another.
			ProcessUtils.killGracefully(pid, (int)TimeUnit.SECONDS.toMillis(15));
		}		
	}
}

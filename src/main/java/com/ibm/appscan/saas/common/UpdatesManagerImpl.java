/*
 * Installs updates that arrive as zip archives held in byte arrays. updateComponent unpacks an
 * archive into a directory the caller names, and any IOException reaches the caller. updateSelf
 * first saves the agent's own archive in the working directory. It then extracts the updater jar
 * from that saved file, and also config.json when a config factory is given. Finally it starts the
 * updater jar as a separate Java process and ends this JVM. Every relative file name resolves
 * against the process working directory, which all of these steps share.
 */
package com.ibm.appscan.saas.common;

import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.Environment;
import com.ibm.android.analyzer.common.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Updates manager implementation
 */
public class UpdatesManagerImpl implements UpdateManager {

    /**
     * Relative name, so the archive is written to the working directory; the updater process is
     * later given its absolute path.
     */
    public static final String AGENT_SERVICE_ZIP = "agent_service_java.zip"; //$NON-NLS-1$


    private static final String JAVA_SERVICE_UPDATER_JAR = "javaServiceUpdater.jar"; //$NON-NLS-1$

    private final String TAG = getClass().getSimpleName();

    /**
     * Writes one zip entry to a file named by the entry's name, relative to the working directory,
     * replacing any existing file. An IOException is logged here and not rethrown, so the caller's
     * catch never sees a failed write.
     */
    private class ExtractFileCommand implements ZipUtils.ZipCommand {
        @Override
        public void execute(ZipFile zipFile, ZipEntry zipEntry) {
            try (FileOutputStream fos = new FileOutputStream(new File(zipEntry.getName()))) {
                IOUtils.copy(zipFile.getInputStream(zipEntry), fos);
            } catch (IOException e) {
                Log.w(TAG, "Failed update the Java Service Updater", e); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void updateComponent(String location, byte[] versionData) throws IOException {
        if(versionData == null || versionData.length == 0) {
            throw new IllegalArgumentException("Version data is null or empty"); //$NON-NLS-1$
        }
        Log.i(TAG, "Updating component at: " + location); //$NON-NLS-1$

        // An IOException from unpacking reaches the caller, so the success message below is logged
        // only when extraction finished.
        ZipUtils.extract(versionData, new File(location));
        
        Log.i(TAG, "Component updated successfully"); //$NON-NLS-1$
    }
    
    @Override
    public void updateSelf(byte[] versionData, AgentConfigFactory configFactory) {
        if(versionData == null || versionData.length == 0) {
            throw new IllegalArgumentException("Version data is null or empty"); //$NON-NLS-1$
        }
        File agentServiceZip = new File(AGENT_SERVICE_ZIP);
        try {
            Log.i(TAG, "Updating self. Writing service zip to file"); //$NON-NLS-1$
            // Passing false for append replaces an archive left by an earlier update. If this
            // write fails the method returns at once: nothing is extracted, no updater starts and
            // the JVM keeps running.
            FileUtils.writeByteArrayToFile(agentServiceZip, versionData, false);
            Log.i(TAG, "Service zip successfully written"); //$NON-NLS-1$
        } catch (IOException e) {
            Log.e(TAG, "Failed writing data to file: " + e.getMessage()); //$NON-NLS-1$
            return;
        }
        
        try {
            Log.i(TAG, "Updating Service Updater"); //$NON-NLS-1$
            // A failure here is only logged. The launch below still runs whatever
            // javaServiceUpdater.jar is present in the working directory.
            ZipUtils.readFromZipFile(agentServiceZip.getCanonicalPath(),
                    JAVA_SERVICE_UPDATER_JAR, new ExtractFileCommand(), false);
            Log.i(TAG, "Service updater successfully updated"); //$NON-NLS-1$
        } catch (IOException e) {
            Log.w(TAG, "Failed update the Java Service Updater", e); //$NON-NLS-1$
        }

        if (configFactory != null) {
            try {
                Log.i(TAG, "Updating configuration file"); //$NON-NLS-1$
                AgentConfig oldAgentConfig = configFactory.create();
                // The current config.json must be loaded before the extraction below replaces it
                // with the archive's copy. In the other order, both config objects would hold the
                // archive's defaults.
                oldAgentConfig.load("config.json"); //$NON-NLS-1$
                CommonUtils.logConfig("Old config:", oldAgentConfig); //$NON-NLS-1$
                ZipUtils.readFromZipFile(agentServiceZip.getCanonicalPath(),
                        "config.json", new ExtractFileCommand(), false); //$NON-NLS-1$

                AgentConfig newAgentConfig = configFactory.create();
                newAgentConfig.load("config.json"); //$NON-NLS-1$
                CommonUtils.logConfig("Server default config:", newAgentConfig); //$NON-NLS-1$
                oldAgentConfig.updateConfig(newAgentConfig);
                
                // The file is read again after updateConfig so that the log shows what is now on
                // disk.
                oldAgentConfig = configFactory.create();
                oldAgentConfig.load("config.json"); //$NON-NLS-1$
                CommonUtils.logConfig("Updated config:", oldAgentConfig); //$NON-NLS-1$
                Log.i(TAG, "Configuration file successfully updated"); //$NON-NLS-1$
            }
            catch (IOException e) {
                Log.w(TAG, "Failed updating service properties", e); //$NON-NLS-1$
            }
        }

        Log.i(TAG, "Running service updater and exiting"); //$NON-NLS-1$
        
        List<String> arguments = new ArrayList<String>();
        arguments.add(Environment.getJavaExecutable());
        if (System.getProperty("SkipJavaCheck") != null) //$NON-NLS-1$
            arguments.add("-DSkipJavaCheck"); //$NON-NLS-1$
        arguments.add("-jar"); //$NON-NLS-1$
        arguments.add(JAVA_SERVICE_UPDATER_JAR);
        arguments.add(agentServiceZip.getAbsolutePath());
        
        ProcessBuilder processBuilder = new ProcessBuilder(arguments);
        processBuilder.inheritIO();
        try {
            processBuilder.start();
            // The JVM exits only after the child process has started. If start throws, the error
            // is logged and the method returns with the agent still running and the archive left
            // on disk.
            System.exit(0);
        } catch (IOException e) {
            Log.e(TAG, "Failed starting update process", e); //$NON-NLS-1$
        }
    }
}

/*
 * Runs an external tunnel client as a separate Java process and shuts it down afterwards, then
 * collects its logs. startTunnelClient prepares a working directory for this instance, writes the
 * given key store and trust store bytes into it, and starts the client jar there with the server,
 * password and optional proxy arguments. destroy sends the process a stop line on its standard
 * input, waits a bounded time, calls the parent's destroy, then runs cleanUp. cleanUp truncates
 * and uploads the client, proxy and service logs, keeps a local logs.zip and deletes the key
 * files. The directory chosen by setupClientDir is the shared state every later step uses.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.Environment;
import com.ibm.android.analyzer.common.utils.ProcessUtils;
import com.ibm.android.analyzer.common.utils.StringUtils;
import com.ibm.android.analyzer.common.utils.ZipUtils;
import com.ibm.appscan.saas.common.ProcessWrapperImpl;
import com.ibm.appscan.saas.external.agentservice.config.UserConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class TunnelClientWrapperImpl extends ProcessWrapperImpl implements TunnelClientWrapper
{
    protected static final String CLIENT_KEYSTORE_JKS = "client_keystore.jks";//Keystore representing the client certificate & key pair
    protected static final String CLIENT_CACERTS_JKS = "client_cacerts.jks";//Trust store used for verifying the server
    public static final String CLIENT_JAR = "TunnelClient.jar";//Name of the Tunnel Client jar file
    public static final String CLIENT_DIR_BASE = "Client";
    /**
     * Read once when the class loads, with a default of 10 seconds; destroy waits at most this
     * long for the process to exit.
     */
    private static final int TUNNEL_CLIENT_STOP_TIMEOUT = Environment.readIntProperty("TunnelClientStopTimeout", 10);//time allowed in seconds to stop the client process

    /**
     * Assigned only in startTunnelClient; cleanUp deletes these files at the end of each call.
     */
    protected File clientTrustStoreFile;
    protected File clientKeyStoreFile;

    protected String remoteHost;
    protected int remotePort;
    protected String storesPassword;
    protected String instanceId;
    protected byte[] clientKeyStore;
    protected byte[] clientTrustStore;
    protected File clientDir;
    ExternalAPIWrapper externalAPIWrapper;
    protected UserConfig userConfig;
    /**
     * Makes the log upload in cleanUp happen at most once, even if cleanUp runs again; key file
     * deletion is not guarded by it.
     */
    private boolean isCleanedUp;

    private String scanName;

    public TunnelClientWrapperImpl(String remoteHost, int remotePort,
            String storesPassword, byte[] clientKeyStore,
            byte[] clientTrustStore, String instanceId,
            ExternalAPIWrapper externalAPIWrapper, UserConfig userConfig)
    {
        super(null);
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.storesPassword = storesPassword;
        this.clientKeyStore = clientKeyStore;
        this.clientTrustStore = clientTrustStore;
        this.instanceId = instanceId;
        this.externalAPIWrapper = externalAPIWrapper;
        this.userConfig = userConfig;
        // A relative path such as Client/abc for instanceId "abc", resolved against the current
        // working directory; setupClientDir may replace it with a suffixed name.
        clientDir = new File(CLIENT_DIR_BASE, instanceId);
        isCleanedUp = false;
    }

    @Override
    public String getScanName()
    {
        return scanName;
    }

    @Override
    public void setScanName(String scanName)
    {
        this.scanName = scanName;
    }

    @Override
    public void startTunnelClient() throws ProcessUtils.ProcessException
    {
        try
        {
            // Must come before the store files are built, because setupClientDir can change
            // clientDir to a new name.
            setupClientDir();

            clientKeyStoreFile = new File(clientDir, CLIENT_KEYSTORE_JKS);
            clientTrustStoreFile = new File(clientDir, CLIENT_CACERTS_JKS);

            // No store paths are passed on the command line, so the stores are written into the
            // directory the process is started in.
            FileUtils.writeByteArrayToFile(clientKeyStoreFile, clientKeyStore);
            FileUtils.writeByteArrayToFile(clientTrustStoreFile, clientTrustStore);

            List<String> args = new ArrayList<String>();
            args.add(Environment.getJavaExecutable());
            args.add("-jar");
            // The process runs inside clientDir, so with clientDir Client/abc this resolves to
            // Client/TunnelClient.jar.
            args.add(Paths.get("..", CLIENT_JAR).toString());//jar path relative to the client dir
            args.add("-remoteServerHost");
            args.add(this.remoteHost);
            args.add("-remoteServerPort");
            args.add(String.valueOf(remotePort));
            args.add("-storePass");
            // One password value is passed for both stores written above.
            args.add(storesPassword);

            if (userConfig != null)
            {
                // Proxy host, port and credentials are added only when the host is not blank; the
                // port is sent as whatever the config holds.
                if (!StringUtils.isNullOrWhitespace(userConfig.getOutgoingProxyHost()))//first handle outgoing proxy args
                {
                    args.add("-outgoingProxyHost");
                    args.add(userConfig.getOutgoingProxyHost());
                    args.add("-outgoingProxyPort");
                    args.add(String.valueOf(userConfig.getOutgoingProxyPort()));
                    /*
                     * Proxy credentials are passed only when both user name
                     * and password are set
                     */
                    if (!(StringUtils.isNullOrWhitespace(userConfig.getOutgoingProxyUsername()))
                            && !(StringUtils.isNullOrWhitespace(userConfig.getOutgoingProxyPassword())))
                    {
                        args.add("-outgoingProxyUsername");
                        args.add(userConfig.getOutgoingProxyUsername());
                        args.add("-outgoingProxyPassword");
                        args.add(userConfig.getOutgoingProxyPassword());

                    }
                }
                // Checked independently of the outgoing proxy, so both sets of flags can be
                // present.
                if (!StringUtils.isNullOrWhitespace(userConfig.getInternalProxyHost())) //then handle internal proxy args
                {
                    args.add("-internalProxyHost");
                    args.add(userConfig.getInternalProxyHost());
                    args.add("-internalProxyPort");
                    args.add(String.valueOf(userConfig.getInternalProxyPort()));
                }
            }

            // If starting fails with IOException, process is set to null, so destroy skips the
            // stop request.
            process = ProcessUtils.startProcess(args, clientDir);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed starting tunnel client", e);
            process = null;
            // Only the message is carried on; the full cause was logged above.
            throw new ProcessUtils.ProcessException(e.getMessage());
        }
    }

    private static int MAX_ATTEMPS = 10;

    /**
     * Makes up to MAX_ATTEMPS tries to remove a leftover directory. Each failed delete appends "_"
     * and a three-digit random number and checks the new name, e.g. /w/Client/abc becomes
     * /w/Client/abc_042, then /w/Client/abc_042_517 after a second failure. A missing directory or
     * a successful delete ends the loop, and the final name is then created with mkdirs.
     */
    private void setupClientDir()
    {
        Random random = new Random();

        for (int i = 0; i < MAX_ATTEMPS; i++)
            if (clientDir.exists())
            {
                try
                {
                    FileUtils.deleteDirectory(clientDir);
                    Log.i(TAG, "Deleted dir: " + clientDir);
                    break;
                }
                catch (Exception ex)
                {
                    Log.w(TAG, "Failed deleting old client directory", ex);
                    // getAbsolutePath is used here, so after the first failure clientDir becomes
                    // an absolute path.
                    clientDir = new File(clientDir.getAbsolutePath() + "_" + String.format("%03d", random.nextInt(1000)));

                }
            }
            else
                break;

        Log.i(TAG, "Creating client output directory: " + clientDir.getAbsolutePath());
        clientDir.mkdirs();
    }

    protected synchronized void cleanUp()
    {
        // With no directory, neither the log upload nor the key file deletion runs.
        if (!clientDir.exists())//client dir does not exist. No files were copied to it so no files were destroyed
            return;
        if (externalAPIWrapper != null && !isCleanedUp)
        {
            // Set before the upload, so a failure inside the try still counts as done and is not
            // retried on a later call.
            isCleanedUp = true;
            File tempzipFile = null;
            final long CLIENT_LOG_MAX_SIZE = 5 * 1024 * 1024;//5MB
            final long PROXY_LOG_MAX_SIZE = 1024 * 1024;//1MB
            final long SERVICE_LOG_MAX_SIZE = 1024 * 1024;//1MB

            try
            {
                String PRESENCE_LOGS_DIR_NAME = "PresenceLogs";
                String CLIENT_LOG_FILENAME = "client.log";
                String PROXY_LOG_FILENAME = "proxy.log";
                String LOGS_ZIP_FILENAME = "logs.zip";

                List<File> clientFilesToCompress = new ArrayList<File>();

                // A staging directory for size-limited copies; it is zipped to PresenceLogs.zip
                // for upload and deleted afterwards.
                File logsDir = new File(clientDir, PRESENCE_LOGS_DIR_NAME);
                tempzipFile = new File(clientDir, PRESENCE_LOGS_DIR_NAME + ".zip");
                tempzipFile.createNewFile();
                File clientLog = new File(clientDir, CLIENT_LOG_FILENAME);
                File destClientLog = new File(logsDir, CLIENT_LOG_FILENAME);
                // The full original goes into the local logs.zip, while the truncated copy in
                // logsDir goes into the upload; truncateFile skips a missing source.
                clientFilesToCompress.add(clientLog);
                truncateFile(clientLog, destClientLog, CLIENT_LOG_MAX_SIZE);

                File proxyLog = new File(clientDir, PROXY_LOG_FILENAME);

                if (proxyLog.exists())//only if the proxy was enabled
                {
                    File destProxyLog = new File(logsDir, PROXY_LOG_FILENAME);
                    clientFilesToCompress.add(proxyLog);
                    truncateFile(proxyLog, destProxyLog, PROXY_LOG_MAX_SIZE);
                }

                // Flushing first makes the service log files read next contain the latest entries.
                Log.flushLogs();

                File serviceLog = new File(clientDir, "presenceService.log");

                // Joins the most recent service log files into one presenceService.log inside
                // clientDir.
                extractServiceLogs(serviceLog);

                File destServiceLog = new File(logsDir, "presenceService.log");

                truncateFile(serviceLog, destServiceLog, SERVICE_LOG_MAX_SIZE);

                ZipUtils.compressDir(tempzipFile, logsDir);

                byte[] zippedLogContent = FileUtils.readFileToByteArray(tempzipFile);

                externalAPIWrapper.uploadLogs(zippedLogContent);

                // logs.zip holds the untruncated client and proxy logs, not the service log, and
                // is left in place.
                ZipUtils.compress(clientFilesToCompress, new File(clientDir, LOGS_ZIP_FILENAME));//Create logs.zip file for persistent storage

                // Reached only if everything above succeeded; any exception leaves these files
                // behind, and only the key files are removed below.
                FileUtils.deleteQuietly(logsDir);
                FileUtils.deleteQuietly(tempzipFile);
                FileUtils.deleteQuietly(serviceLog);
                FileUtils.deleteQuietly(clientLog);
                FileUtils.deleteQuietly(proxyLog);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed uploading logs", e);
            }
        }

        // Runs whether or not the upload succeeded, or was skipped.
        Log.i(TAG, "Deleting key files in dir: " + clientDir.toPath());
        FileUtils.deleteQuietly(clientKeyStoreFile);
        FileUtils.deleteQuietly(clientTrustStoreFile);
    }

    /**
     * Keeps the last newSize bytes of srcFile, so the newest entries survive: a 7 MB client log
     * with the 5 MB limit skips its first 2 MB. A missing source returns without creating
     * destFile.
     */
    private void truncateFile(File srcFile, File destFile, long newSize) throws FileNotFoundException, IOException
    {
        if (!srcFile.exists())
        {
            Log.i(TAG, "Source file: " + srcFile.getAbsolutePath() + " is not available");
            return;
        }

        long fileLength = srcFile.length();

        if (fileLength <= newSize)//no need for truncating
        {
            FileUtils.copyFile(srcFile, destFile);// just copy
        }
        else
        {
            try (FileInputStream inStream = new FileInputStream(srcFile))
            {
                inStream.skip(fileLength - newSize);
                FileUtils.copyInputStreamToFile(inStream, destFile);
            }
        }
    }

    /**
     * Writes up to two of the newest service log files into outputFile, older one first so the
     * combined text stays in time order. Given matching files A (newest), B and C, the output is B
     * then A.
     */
    private void extractServiceLogs(File outputFile) throws FileNotFoundException, IOException
    {
        int LOG_FILES_TO_INCLUDE = 2;

        File serviceLogFilePattern = new File(Log.getLogPath());

        // The log path's file name is turned into a wildcard so every file of that log set
        // matches.
        FileFilter filter = new WildcardFileFilter(serviceLogFilePattern.getName().replace("%u.%g", "*"));//e.g: convert "presenceService.%u.%g" to "presenceService.*"

        File[] logFiles = serviceLogFilePattern.getParentFile().listFiles(filter);

        Arrays.sort(logFiles, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                //Sort descending (by file last modification time)
                return -Long.compare(o1.lastModified(), o2.lastModified());
            }
        });

        try (FileOutputStream outStream = new FileOutputStream(outputFile))
        {
            // Starts at min(2, n) - 1 and counts down; with no matching files the loop does not
            // run and outputFile is left empty.
            for (int i = Math.min(LOG_FILES_TO_INCLUDE, logFiles.length) - 1; i >= 0; i--)//append the most recent log files
                //Starting with the older files
            {
                try (FileInputStream inStream = new FileInputStream(logFiles[i]))
                {
                    IOUtils.copy(inStream, outStream);
                }
            }
        }
    }

    @Override
    public void destroy()
    {
        // process is null when the client was never started or failed to start; the parent's
        // destroy and cleanUp still run.
        if (process != null)
        {
            try
            {
                // Asks the client to stop by sending a "stop" line on its standard input before
                // anything else is done.
                String stopString = "stop" + System.lineSeparator();
                OutputStream outputStream = process.getOutputStream();
                outputStream.write(stopString.getBytes());
                outputStream.flush();
                // waitFor returns false on timeout; that is only logged and shutdown continues.
                if (!process.waitFor(TUNNEL_CLIENT_STOP_TIMEOUT, TimeUnit.SECONDS))
                    Log.e(TAG, "Waiting for client process to stop timed out");
            }
            catch (IOException e)
            {
                Log.e(TAG, "Failed to stop tunnel client", e);
            }
            catch (InterruptedException e)
            {
            }
        }

        super.destroy();

        // Runs after the stop attempt, so the client's log files are complete when they are
        // truncated and zipped.
        cleanUp();
    }

}

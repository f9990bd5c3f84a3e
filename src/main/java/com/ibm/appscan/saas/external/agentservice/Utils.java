package com.ibm.appscan.saas.external.agentservice;

import com.ibm.analyzer.common.utils.FIPSDisabledException;
import com.ibm.android.analyzer.common.Log;
import com.ibm.appscan.saas.common.AgentConfig;
import com.ibm.appscan.saas.common.CommonUtils;

import java.net.InetAddress;
import java.util.Comparator;
import java.util.Properties;

/**
 * Some generic utils functions
 * 
 */
public class Utils
{

    private static final int LOG_FILE_SIZE = 5 * 1024 * 1024;//5MB
    private static final int LOG_FILE_COUNT = 4;
    private static Comparator<InetAddress> comparator = new Comparator<InetAddress>()
    {

        @Override
        public int compare(InetAddress o1, InetAddress o2)
        {
            String ip1 = o1.getHostAddress();
            String ip2 = o2.getHostAddress();

            if (ip1.startsWith("192") && !ip2.startsWith("192"))
                return -1;
            if (!ip1.startsWith("192") && ip2.startsWith("192"))
                return 1;

            if (ip1.startsWith("10") && !ip2.startsWith("10"))
                return -1;
            if (!ip1.startsWith("10") && ip2.startsWith("10"))
                return 1;

            if (ip1.startsWith("127") && !ip2.startsWith("127"))
                return 1;
            if (!ip1.startsWith("127") && ip2.startsWith("127"))
                return -1;

            return ip1.compareTo(ip2);
        }
    };

    /**
     * Get a string that represents the IP Address of the machine
     * 
     * @return string with IP Address
     */
    public static String getIPAddress()
    {
        return CommonUtils.getIPAddress(comparator);
    }

    /**
     * Get a string that represents MAC Address of the machine
     * 
     * @return string with MAC Address
     */
    public static String getMacAddress()
    {
        return CommonUtils.getMacAddress(comparator);
    }

    /**
     * Log the agent configs.
     * 
     * @param message Message to log.
     * @param oldAgentConfig The agent config to log.
     */
    public static void logConfig(String message, AgentConfig oldAgentConfig)
    {
        CommonUtils.logConfig(message, oldAgentConfig);
    }

    public static void logProperties(String message, Properties properties)
    {
        CommonUtils.logProperties(message, properties);
    }

    /**
     * Get a string that represents the Hostname of the machine
     * 
     * @return string with Hostname
     */
    public static String getHostName()
    {
        return CommonUtils.getHostName(comparator);
    }

    /**
     * Return string that describes the version of the jar that is specified
     * 
     * @param jarPath the path to the jar
     * @return a string that describes the version of the jar
     */
    public static String getJarVersion(String jarPath)
    {
        return CommonUtils.getJarVersion(jarPath);
    }

    /**
     * @return Version of the jar that is currently running
     */
    public static String getCurrentVersion()
    {
        return CommonUtils.getCurrentVersion();
    }

    public static void init() throws FIPSDisabledException
    {
        // Log rotation is set to 4 files of up to 5MB each.
        CommonUtils.init(LOG_FILE_SIZE, LOG_FILE_COUNT);
        // Disable printing the tag in the console log
        Log.setPrintTagToConsole(false);
    }

    public static void logExecutionInformation()
    {
        CommonUtils.logExecutionInformation();
    }
}

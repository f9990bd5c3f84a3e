/*
 * Runs one command-line preparation pass: configure checks the requested name, the tool version,
 * the public key and the save location, then picks a configuration file, and prepareIR creates a
 * scan, reads targets from that file, discovers files, saves the scan as an .irx file, validates
 * it and transforms it. Problems are reported as statuses on the shared ProgressAdapter, and each
 * failed check ends the pass early. The six handlers are built once in the constructor and reused.
 * configure must set m_saveFile and the transform log directory before prepareIR reads them.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.KeyUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.VersionUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class PrepareHandler implements IModelXMLConstants
{
    /**
     * Result of validateConfigFile: INVALID when the path is a directory, NOT_FOUND when nothing
     * exists there, VALID when something exists; the file's content is checked later by
     * ConfigurationHandler.
     */
    private enum CF_STATUS
    {
    	VALID,
    	INVALID,
    	NOT_FOUND;
    }
	
	/**
	 * Read once when the class loads, so the default configuration path, save folder and generated
	 * name all use the working directory as it was at that moment.
	 */
	private static String USER_DIR = System.getProperty("user.dir");
	/**
	 * With working directory /home/a/proj on a Unix system this is
	 * /home/a/proj/appscan-config.xml.
	 */
	private static final String DEFAULT_CONFIG = USER_DIR + File.separator + "appscan-config" + ".xml";
	
	/**
	 * Every user-facing outcome of configure and prepareIR is set here as a status instead of
	 * being returned.
	 */
	private ProgressAdapter m_progress = null;
	/**
	 * Set in configure and read by prepareIR when saving, so prepareIR runs only after it has been
	 * set.
	 */
	private File m_saveFile = null;
	private Map<String, Boolean> m_targetsToDiscover = null;

	private ConfigurationHandler m_configHandler = null;
	private CreateHandler m_createHandler = null;
	private SaveHandler m_saveHandler = null;
	private DiscoveryHandler m_discoveryHandler = null;
	private ValidateHandler m_validateHandler = null;
	private TransformHandler m_transformHandler = null;
		
	public PrepareHandler()
	{
		m_progress = new ProgressAdapter();
		initializeHandlers();
	}
	
	private void initializeHandlers()
	{
		m_configHandler = new ConfigurationHandler();
        m_createHandler = new CreateHandler();
        m_saveHandler = new SaveHandler();
		m_discoveryHandler = new DiscoveryHandler();
        m_validateHandler = new ValidateHandler();
        m_transformHandler = new TransformHandler();
	}
	
    public void configure( String filename, String saveLocation, String logLocation, String inputConfigFile )
    {   
        filename = getWorkingName(filename);
        
        // The name check has already run above, but filename == null is tested last, so the
        // version and key checks still run for a bad name; checkPublicKey is skipped when
        // versionCheck fails.
        if(!versionCheck() || !checkPublicKey() || filename == null)
        {
            return;
        }
        
        m_saveFile = getSaveFile(saveLocation, filename);
        
        // A save location that names an existing regular file is rejected, because the .irx path
        // is built under it as a folder.
        if(saveLocation != null && new File(saveLocation).isFile())
        {
        	Message status = new Message(4, Messages.INVALID_SAVE_LOCATION);
        	m_progress.setStatus(status);
        	return;
        }
        
        // An existing .irx is never overwritten; the user must pick another name or folder.
        if (m_saveFile.isFile())
        {
            Message status = new Message(4, Messages.bind(Messages.SAVE_LOCATION_EXIST, m_saveFile.getAbsolutePath()));
            m_progress.setStatus(status);
            return;
        }
        
        if(logLocation != null)
        {
        	m_transformHandler.setLogDir(new File(logLocation));        	
        }
        
        File configFile = null;
        if(inputConfigFile == null)
        {
            configFile = new File(DEFAULT_CONFIG);
        }
        else
        {
            configFile = new File(inputConfigFile);
        }
        
        // The second argument makes a missing file a reported problem only when the user named it;
        // the default file may be absent without any message.
        CF_STATUS status = validateConfigFile(configFile, (inputConfigFile != null));
        
		// INVALID runs nothing further; VALID also needs the content check to pass before
		// preparation starts.
		if (status == CF_STATUS.VALID)
		{
			if (m_configHandler.isValidConfigFile(configFile))
			{
				prepareIR(configFile);
			}
		}
		else if (status == CF_STATUS.NOT_FOUND)
		{
			//Config file missing is OK when found by searching in working directory
			if (inputConfigFile == null)
			{
				prepareIR(null);
			}
		}
    }

    private void prepareIR(File config)
    {
    	// The scan is created first because logClientInformation writes to the active scan's log
    	// manager.
    	m_createHandler.createScan();
    	
    	logClientInformation();
    	
        m_targetsToDiscover = m_configHandler.read(config);
        int targetsFound = 0;
        if (m_targetsToDiscover != null && !m_targetsToDiscover.isEmpty())
        {
        	targetsFound = m_discoveryHandler.discover(m_targetsToDiscover);
        }
        
        // With an empty or null target map discovery is not called, so targetsFound stays 0 and
        // the pass stops before any .irx is saved.
        if(targetsFound < 1)
        {
        	m_progress.setStatus(new Message(2, Messages.DISCOVER_NO_FILES));
        	return;
        }
        
        m_saveHandler.saveAs(m_saveFile.getPath());
        // copyConfigFileToLogs skips the copy when the active scan has no save location; here it
        // runs after saveAs.
        copyConfigFileToLogs(config);
        if (m_validateHandler.validate())
        {        	
        	// With no configuration file the transform handler keeps whatever config directory it
        	// already had, which is null on first use.
        	if(config != null)
        	{
        		m_transformHandler.setConfigDir(config.getParentFile());
        	}
        	int rc = m_transformHandler.transform();
        	
        	CommonCLICore.getLogManager().log(new Message(1, Messages.bind(Messages.GENERATE_RC, Integer.valueOf(rc))));
        		
        	// A return of 1 means the transform was incomplete; a configuration file is then
        	// created unless one already exists, which gets only a status.
        	if (rc == 1)
        	{
        		if (!m_configHandler.fileExists())
        		{
        			m_configHandler.create();
        		}
        		else
        		{
        			m_progress.setStatus(new Message(2, Messages.CONFIGURATION_FILE_EXIST));
        		}
        	}
        }
    }
    
	/**
	 * The same client, version and OS message goes to both the scan's log and the CLI log.
	 */
	private void logClientInformation()
	{
        String irGenClient = SystemUtil.getIRGenClient();
        String operatingSystem = System.getProperty("os.name"); //$NON-NLS-1$
        String appscanVersion = VersionUtil.getLocalToolsVersion();
        Message message = new Message(1, Messages.bind(Messages.APPSCAN_IRGEN_CLIENT, irGenClient, appscanVersion, operatingSystem));
        ScanManager.getInstance().getActiveScan().getLogManager().log(message);
        CommonCLICore.getLogManager().log(message);
	}
	
	/**
	 * With no name given, the name comes from the working directory's last segment plus a
	 * timestamp, sanitized if it holds invalid characters; if sanitizing leaves nothing, or a
	 * given name is invalid, an error status is set and null returned. A given name is never
	 * sanitized.
	 */
	private String getWorkingName(String filename)
    {
        if(filename == null)
        {
            File directory = new File(USER_DIR);

            if (WebServiceUtil.isValidFilename(directory.getName()))
            {
                // The full working directory path is passed, but generateFileName keeps only its
                // last segment.
                filename = generateFileName(USER_DIR);
            }
            else
            {
                String validName = WebServiceUtil.getValidFilename(directory.getName());
                if (validName != null && validName.length() > 0) 
                {
                    filename = generateFileName(validName);
                }
                else
                {
                    Message message = new Message(4, Messages.bind(Messages.INPUT_CONTAINS_INVALID_CHARS, directory.getName()));
                    m_progress.setStatus(message);
                    return null;
                }
            }
        }
        else if(!WebServiceUtil.isValidFilename(filename))
        {
            Message message = new Message(4, Messages.bind(Messages.INPUT_CONTAINS_INVALID_CHARS, filename));
            m_progress.setStatus(message);
            return null;
        }
        
        return filename;
    }
	
	/**
	 * Keeps only the last path segment and appends a timestamp to the second, e.g. "/home/a/proj"
	 * gives proj_yyyy-MM-dd_HH-mm-ss. Two runs in the same folder within one second get the same
	 * name, and configure then rejects the second because the file exists.
	 */
	private String generateFileName(String directoryName)
	{
		String filename = null;
		
		Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); //$NON-NLS-1$
        String timestamp = sdf.format(date);

        filename = new File(directoryName).getName();
        filename = filename + "_" + timestamp; //$NON-NLS-1$
		
        return filename;
	}
    
    /**
     * Adds a separator when missing and .irx unless the name already ends with it: location "out"
     * and name "proj" give out/proj.irx, while "a.irx" stays as it is. The check is
     * case-sensitive, so "a.IRX" becomes "a.IRX.irx".
     */
    private File getSaveFile(String saveLocation, String filename)
    {
        String path;        
        
        if (saveLocation == null)
            saveLocation = USER_DIR;
        
        if (!saveLocation.endsWith(File.separator))
            saveLocation += File.separator;
        
        String irxPath = saveLocation + filename;

        if (!irxPath.endsWith(".irx")) //$NON-NLS-1$
            irxPath += ".irx"; //$NON-NLS-1$
        
        path = irxPath;
        
        return new File(path);
    }    
    
    private CF_STATUS validateConfigFile(File configFile, boolean userSpecified)
    {
        CF_STATUS status = null;
        
        // A directory is an error whether or not the user named it.
        if(configFile.isDirectory())
        {
            m_progress.setStatus(new Message(4, Messages.bind(Messages.INVALID_CONFIGURATION_FILE_SPECIFIED, configFile.getPath())));
            return CF_STATUS.INVALID;
        }
        
        if (!configFile.exists())
        {
        	if(userSpecified)
        	{
	            Message message = new Message(2, Messages.bind(Messages.CONFIGURATION_FILE_NOT_FOUND, configFile.getPath()));
	            m_progress.setStatus(message);
        	}
        	status = CF_STATUS.NOT_FOUND;
        }
        else
        {
        	m_progress.setStatus(new Message(1, Messages.bind(Messages.CONFIGURATION_FILE_FOUND, configFile.getPath())));
        	m_progress.setStatus(new Message(1, Messages.PROCESSING_CONFIGURATION_FILE));
        	status = CF_STATUS.VALID;
        }
        
        return status;
    }
	
	/**
	 * Returns false only when compareWithLatest gives 3. Missing local or server version info
	 * prints a message but lets the pass go on, as does a result of 2 or any other value.
	 */
	private boolean versionCheck()
	{
		String localVersion = VersionUtil.getLocalToolsVersion();
		String serverVersion = VersionUtil.getServerToolsVersion();
		
		if(localVersion == null || serverVersion == null)
		{
			CommonCLICore.getIOConsole().println(new Message(2, Messages.ERR_VERSION_CHECK_FAILED));
		}
		else if(!VersionUtil.isLatest(localVersion))
		{
			int localState = VersionUtil.compareWithLatest(localVersion);
			
			if(localState == 2)
			{
				Message message = new Message(2, Messages.bind(Messages.WARN_VERSION_MISMATCH, VersionUtil.getUtilityDownloadURL()));
				CommonCLICore.getIOConsole().println(message);
			}
			else if(localState == 3)
			{
				Message message = new Message(4, Messages.bind(Messages.ERR_VERSION_MISMATCH, VersionUtil.getUtilityDownloadURL()));
				CommonCLICore.getIOConsole().println(message);
				return false;
			}
		}
		
		return true;
	}
	
    /**
     * Skipped entirely when encryption is off. A failed update only warns; the result depends only
     * on rsa.pub existing in the config folder, so a key left from an earlier download still
     * passes.
     */
    private boolean checkPublicKey()
    {
        // try to update the public key, then check if it has been downloaded
        boolean success = false;

        if (!SystemUtil.shouldEncrypt())
            return true;

        // in all cases try to download the updated key
        if (!KeyUtil.updatePublicKey())
        {
        	Message message = new Message(2, Messages.PUBLICKEY_UPDATE_NOT_OK);
        	CommonCLICore.getIOConsole().println(message);
        }

        // then check that the public key is present
        String path = CommonCore.getDirectoryLocator().getConfig() + "rsa.pub";
        if (new File(path).exists())
            success = true;
        else
        {
        	Message message = new Message(4, Messages.PUBLICKEY_NOT_FOUND);
        	CommonCLICore.getIOConsole().println(message);
        }

        return success;
    }
    
    /**
     * Copies the configuration into a logs folder under the scan's work location, creating it if
     * needed; nothing happens for a null or non-file config, and an IOException is logged, not
     * thrown.
     */
    private void copyConfigFileToLogs(File configFile)
    {
		try
		{
			SaveLocation location = ScanManager.getInstance().getActiveScan().getSaveLocation();
			if (configFile != null && configFile.isFile() && location != null)
			{
				File logDir = new File(location.getWorkLocation(), "logs");
				if (!logDir.isDirectory()) logDir.mkdirs();
				File destFile = new File(logDir, configFile.getName());
				IOUtil.copy(configFile, destFile);
			}
		}
		catch (IOException e)
		{
			CommonCLICore.getLogManager().log(new Message(Messages.FAILED_COPYING_CONFIG_FILE, e));
		}
    }
}

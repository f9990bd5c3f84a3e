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

/**
 * The driver that parses the registered discoverers file(s) and generates the IR file.
 */
public class PrepareHandler implements IModelXMLConstants {
	private static String USER_DIR = System.getProperty("user.dir"); //$NON-NLS-1$
	/**
	 * Fixed at class load as "<user.dir>/appscan-config.xml".
	 */
	private static final String DEFAULT_CONFIG = USER_DIR +File.separator+"appscan-config"+".xml"; //$NON-NLS-1$ //$NON-NLS-2$
	private ProgressAdapter m_progress = null;
	private File m_saveFile = null;
	private Map<String, Boolean> m_targetsToDiscover = null;
	private ConfigurationHandler m_configHandler = null;
	private CreateHandler m_createHandler = null;
	private SaveHandler m_saveHandler = null;
	private DiscoveryHandler m_discoveryHandler = null;
	private ValidateHandler m_validateHandler = null;
	private TransformHandler m_transformHandler = null;
	
	/**
	 * VALID only means the file exists; isValidConfigFile checks its content separately. INVALID
	 * means the path is a directory.
	 */
	private enum CF_STATUS {
		VALID, INVALID, NOT_FOUND;
	}
	
	/**
	 * Constructs this driver.
	 */
	public PrepareHandler() {
		m_progress = new ProgressAdapter();
		initializeHandlers();
	}
	
	private void initializeHandlers() {
		m_configHandler = new ConfigurationHandler();
		m_createHandler = new CreateHandler();
		m_saveHandler = new SaveHandler();
		m_discoveryHandler = new DiscoveryHandler();
		m_validateHandler = new ValidateHandler();
		m_transformHandler = new TransformHandler();
	}
	
	/**
	 * Convert discoverer output into an intermediate result file. After
	 * parsing the configuration file, discoverers will be run accordingly and
	 * their model data are combined and converted into one intermediate result file.
	 * @param filename Name of intermediate result file; if null, a name is generated from the current directory.
	 * @param saveLocation Directory in which the intermediate result file is saved; if null, the current directory.
	 * @param logLocation Directory for the transform logs; may be null.
	 * @param inputConfigFile full path location of the configuration file. 
	 * 		  If user did not specify the location of configuration file, search the default location.
	 */
	public void configure(String filename, String saveLocation, String logLocation, String inputConfigFile) {
		
		// The name is resolved before the version and key checks, but a null name stops the run
		// only after both checks pass.
		filename = getWorkingName(filename);
		
		// The order is version, public key, then name. The first failure ends the run; each check
		// reports its own message.
		if (!versionCheck()) {
			return;
		} else if (!checkPublicKey()) {
			return;
		} else if (filename == null) {
			return;
		}
		
		// Only builds the path. Unlike PackageHandler, the save directory is not created here.
		m_saveFile = getSaveFile(saveLocation, filename);
		
		if (saveLocation != null  && new File(saveLocation).isFile()){
			Message status = new Message(4, Messages.INVALID_SAVE_LOCATION);
			m_progress.setStatus(status);
			return;
		}
		
		// An existing IR file is never overwritten.
		if (m_saveFile.isFile()) {
			Message status = new Message(4, Messages.bind(Messages.SAVE_LOCATION_EXIST, m_saveFile.getAbsolutePath()));
			m_progress.setStatus(status);
			return;
		}
		
		// If the user specified a log dir, set that
		if(logLocation != null){
			m_transformHandler.setLogDir(new File(logLocation));
		}
		
		File configFile = null;
		
		if (inputConfigFile == null)
			// If the user did not specify the location of the configuration file,
			// use the default "appscan-config.xml" file (if exists)
			configFile = new File(DEFAULT_CONFIG);
		else
			// The user specified the location of the configuration file
			configFile = new File(inputConfigFile);
		
		CF_STATUS status = validateConfigFile(configFile, inputConfigFile != null);
		
		// Only two outcomes run. An existing file with accepted content runs with it; a missing
		// default file runs without one. A directory, a missing user-given file or rejected
		// content runs nothing. A rejected default file does not fall back.
		if (status == CF_STATUS.VALID && m_configHandler.isValidConfigFile(configFile)) {
			
			// Execute with config file
			prepareIR(configFile);
			
		} else if (status == CF_STATUS.NOT_FOUND && inputConfigFile == null) {
			// Execute without config file
			prepareIR(null);
		}
	}
	
	/**
	 * Prepares the IR file using the information from available discoverers.
	 * Creates a new scan, reads the config file, runs the discoverers, saves
	 * the scan, then validates and transforms it into the IR file.
	 * @param configFile The configuration file, or null if none is used.
	 */
	private void prepareIR(File configFile) {
		
		// Open a new scan
		m_createHandler.createScan();
		
		// This must follow createScan because it writes to the active scan's log.
		logClientInformation();
		
		// Process the configuration file
		m_targetsToDiscover = m_configHandler.read(configFile);
		
		
		// Discover targets
		int targetsFound = 0;
		// A null or empty map from read skips discovery, so targetsFound stays 0 and nothing is
		// saved.
		if (m_targetsToDiscover != null && !m_targetsToDiscover.isEmpty()) {
			targetsFound = m_discoveryHandler.discover(m_targetsToDiscover);			
		}
		
		if (targetsFound < 1)
			m_progress.setStatus(new Message(2, Messages.DISCOVER_NO_FILES));
		else {
			
			// Save the scan
			m_saveHandler.saveAs(m_saveFile.getPath());
			
			// Copy the values of the configFile to the logs folder for tracking purposes
			copyConfigFileToLogs(configFile);
			
			// Validate the scan
			if (m_validateHandler.validate()) {
				// Transform the scan
				if(configFile != null) {
					// Set only when a config file is used.
					m_transformHandler.setConfigDir(configFile.getParentFile());
				}
				int rc = m_transformHandler.transform();
				
				CommonCLICore.getLogManager().log(new Message(1, Messages.bind(Messages.GENERATE_RC, rc)));
				
				// A config file is written only after a transform returning 1, and only when none
				// exists yet.
				if (rc == 1 && !m_configHandler.fileExists())
					// Transform returns a valid IR, but CLI found no config.xml file
					m_configHandler.create();
			}
		}
	}
	
	
	/**
	 * Logs the client information to the active scan's log and the CLI log.
	 */
	private void logClientInformation(){
		String irGenClient = SystemUtil.getIRGenClient();
		String operatingSystem = System.getProperty("os.name");
		String appscanVersion = VersionUtil.getLocalToolsVersion();
		
		Message message = new Message(1,
				Messages.bind(Messages.APPSCAN_IRGEN_CLIENT, irGenClient, appscanVersion, operatingSystem));
		
		ScanManager.getInstance().getActiveScan().getLogManager().log(message);
		CommonCLICore.getLogManager().log(message);
	}
	
	/**
	 * Get the name of the IR file.
	 * 
	 * if irName is null, original name of the working(current) directory will be used to name the IR file; if the name
	 * is not valid, it will be automatically converted to a valid name, and if all the filtered characters are not
	 * qualified, then return null. A name generated this way has the current timestamp appended.
	 * 
	 * if the irName is not null, it indicates that it is from user's input (-n option), the name cannot contain invalid
	 * characters, return null if the name is invalid; otherwise it is returned unchanged.
	 * 
	 * @param irName could be null, or with invalid characters.
	 * @return the name of the IR file; or null if the name is not valid.
	 */
	private String getWorkingName(String irName){
		// Example: working directory "proj" gives "proj_" plus a yyyy-MM-dd_HH-mm-ss timestamp. A
		// user-given name gets no timestamp and is never altered, only accepted or refused.
		String workingName = irName;
		
		if(irName == null){
			File directory = new File(USER_DIR);
			if(WebServiceUtil.isValidFilename(directory.getName())){
				// The full path is passed; generateFileName keeps only its last component.
				workingName = generateFileName(USER_DIR);
			}else{
				String validName = WebServiceUtil.getValidFilename(directory.getName());
				if(validName != null && validName.length() > 0){
					workingName = generateFileName(validName);
				}else{
					Message message = new Message(4, Messages.bind(Messages.INPUT_CONTAINS_INVALID_CHARS, directory.getName()));
					m_progress.setStatus(message);
					return null;
				}
			}
		}else if(!WebServiceUtil.isValidFilename(irName)){
			Message message = new Message(4, Messages.bind(Messages.INPUT_CONTAINS_INVALID_CHARS, irName));
			m_progress.setStatus(message);
			return null;
		}
	
		return workingName;
	}
	
	/**
	 * Append timestamp to the input name.
	 * @param directoryName a directory path or name
	 * @return IR file name (without extension) that appended with timestamp
	 */
	private String generateFileName(String directoryName){
		String filename = null;
		
		Date date = new Date();
		// Hyphens and an underscore keep colons out of the name. The resolution is one second, so
		// a second run from the same directory within that second gets the same name and is
		// refused as existing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); //$NON-NLS-1$
		String timestamp = sdf.format(date);
		
		// Handle the filename
		filename = new File(directoryName).getName();
		filename = filename + "_" + timestamp; //$NON-NLS-1$
		return filename;
	}
	
	/**
	 * A separator is added if dir lacks one, then ".irx" unless present: "out" and "proj" give
	 * "out/proj.irx".
	 */
	private File getSaveFile(String dir, String filename) {
		if (dir == null)
			dir = USER_DIR;
		
		if (!dir.endsWith(File.separator))
			dir += File.separator;
		
		String irxPath = dir + filename;
		
		if (!irxPath.endsWith(".irx")) //$NON-NLS-1$
			irxPath += ".irx";  //$NON-NLS-1$
		
		return new File(irxPath);
	}
	
	/**
	 * A missing file is reported only when the user named it, since a missing default is allowed.
	 * A directory is always INVALID and always reported.
	 */
	private CF_STATUS validateConfigFile(File configFile, boolean userSpecified) {
		CF_STATUS status = null;
		
		if (configFile.isDirectory()) {
			// Configuration file may not be a directory
			m_progress.setStatus(new Message(4, Messages.bind(Messages.INVALID_CONFIGURATION_FILE_SPECIFIED, configFile.getPath())));
			return CF_STATUS.INVALID;
		}
		
		if (!configFile.exists()) {
			// Configuration file does not exist
			if (userSpecified)
				m_progress.setStatus(new Message(2, Messages.bind(Messages.CONFIGURATION_FILE_NOT_FOUND, configFile.getPath())));
			
			status = CF_STATUS.NOT_FOUND;
		}
		else {
			// Configuration file found
			m_progress.setStatus(new Message(1, Messages.bind(Messages.CONFIGURATION_FILE_FOUND, configFile.getPath())));
			m_progress.setStatus(new Message(1, Messages.PROCESSING_CONFIGURATION_FILE));
			status = CF_STATUS.VALID;
		}
		
		return status;
	}
	
	
	/**
	 * Compares the local Tools package version to the latest publically available version.
	 * @return FALSE if the client should not run because it is too old, TRUE otherwise
	 */
	private boolean versionCheck() {
		String localVersion = VersionUtil.getLocalToolsVersion();
		String serverVersion = VersionUtil.getServerToolsVersion();
		
		if(localVersion != null && serverVersion != null){
			if(!VersionUtil.isLatest(localVersion)){
				// Results 1 and 2 only warn and 3 stops the run. Any other value continues
				// silently.
				int localState = VersionUtil.compareWithLatest(localVersion);
				
				if(localState == 2 || localState == 1){
					Message message = new Message(2, Messages.bind(Messages.WARN_VERSION_MISMATCH, VersionUtil.getUtilityDownloadURL()));
					CommonCLICore.getIOConsole().println(message);
				}else if(localState == 3){
					Message message = new Message(4, Messages.bind(Messages.ERR_VERSION_MISMATCH, VersionUtil.getUtilityDownloadURL()));
					CommonCLICore.getIOConsole().println(message);
					return false;
				}
			}
		}else{
			// When either version is unavailable, the run warns and continues.
			CommonCLICore.getIOConsole().println(new Message(2, Messages.ERR_VERSION_CHECK_FAILED));
		}
		
		return true;
	}
	
	/**
	 * Runs only when encryption is required. A failed update only warns; the run needs just an
	 * rsa.pub already in the config directory.
	 */
	private boolean checkPublicKey(){
		if(!SystemUtil.shouldEncrypt()){
			return true;
		}
		
		boolean success = false;
		
		boolean updated = KeyUtil.updatePublicKey(); 
		if(!updated){
			Message message = new Message(2, Messages.PUBLICKEY_UPDATE_NOT_OK);
			CommonCLICore.getIOConsole().println(message);
		}
		
		// getConfig() is concatenated directly, so it must end with a separator.
		File pubKeyFile = new File(CommonCore.getDirectoryLocator().getConfig() + "rsa.pub"); //$NON-NLS-1$
		if(pubKeyFile.exists()){
			success = true;
		}else{
			Message message = new Message(4, Messages.PUBLICKEY_NOT_FOUND);
			CommonCLICore.getIOConsole().println(message);
		}
		
		return success;
	}
	/**
	 * Helper method to copy the configFile to the logs directory
	 * @param configFile - The xml configuration file
	 */
	private void copyConfigFileToLogs(File configFile) {
		// A failed copy is only logged and does not stop IR generation. With no config file or no
		// save location nothing is copied.
		try {
			SaveLocation location = ScanManager.getInstance().getActiveScan().getSaveLocation();
			
			if(configFile !=null && configFile.isFile() && location != null){
				File logDir = new File(location.getWorkLocation(), "logs"); //$NON-NLS-1$
				
				if(!logDir.isDirectory()){
					logDir.mkdirs();
				}
				
				File destFile = new File(logDir, configFile.getName());
				IOUtil.copy(configFile, destFile);
			}
		} catch (IOException e) {
			CommonCLICore.getLogManager().log(new Message(Messages.FAILED_COPYING_CONFIG_FILE, e));
		}
	}
}

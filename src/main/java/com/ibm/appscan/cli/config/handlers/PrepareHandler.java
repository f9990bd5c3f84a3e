package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.logging.stats.MergedStatsWriter;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ProgressTracker;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.validation.IValidationIssue;
import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.KeyUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.VersionUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.appscan.config.Configurator;
import com.ibm.appscan.internal.cli.config.IRGenProgressTracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Handles the prepare IRX process.
 *
 */
public class PrepareHandler implements IModelXMLConstants {
	/**
	 * Read once when the class loads. The default config path comes from it, e.g. user.dir
	 * "/work/app" gives "/work/app/appscan-config.xml".
	 */
	private static String USER_DIR = System.getProperty("user.dir");
	private static final String DEFAULT_CONFIG = USER_DIR+File.separator+"appscan-config"+".xml"; //$NON-NLS-1$ //$NON-NLS-2$
	private IProgress m_progress = null;
	private File m_saveFile = null;
	private Map<String, Boolean> m_targetsToDiscover = null;
	private ConfigurationHandler m_configHandler = null;
	private CreateHandler m_createHandler = null;
	private SaveHandler m_saveHandler = null;
	private DiscoveryHandler m_discoveryHandler = null;
	private ValidateHandler m_validateHandler = null;
	private TransformHandler m_transformHandler = null;
	
	private enum CF_STATUS{
		VALID,
		INVALID,
		NOT_FOUND
	}
	
	public PrepareHandler(){
		this(null);
	}
	
	public PrepareHandler(IProgress progress){
		// The handlers are built before the null fallback below, so ValidateHandler receives the
		// argument as passed, which may be null.
		initializeHandlers(progress);
		if (progress == null){
			m_progress = new ProgressAdapter();
		}
		else {
			m_progress = progress;
		}
	}

	private void initializeHandlers(IProgress progress){
		m_configHandler = new ConfigurationHandler();
		m_createHandler = new CreateHandler();
		m_saveHandler = new SaveHandler();
		m_discoveryHandler = new DiscoveryHandler();
		m_validateHandler = new ValidateHandler(progress);
		m_transformHandler = new TransformHandler();
	}
	
	public void setDryRun(boolean dryRun){
		if (dryRun){
			// Dry run is signalled only by the presence of the property. Passing false leaves any
			// earlier setting in place.
			System.setProperty("dryRun", "");
		}
	}
	
	/**
	 * This function validates all the user input 
	 * and kicks of the stage one IRX process.
	 * 
	 * @param filename
	 * @param saveLocation
	 * @param logLocation
	 * @param inputConfigFile
	 * @return zero if successful, non-zero error code otherwise
	 */
	public int configure(String filename, String saveLocation, String logLocation, String inputConfigFile){
		int rc = 0;
		
		// DELETE IRX LOGIC
		if (SystemUtil.isDryRun()){
			System.setProperty("DELETE_IRX","");
		}
		
		// Validate OR create the input filename
		filename = getWorkingName(filename);
		// In a dry run the version check, the key check and the filename result are not consulted.
		if (!SystemUtil.isDryRun()){
			// Short-circuit order matters: the public key is downloaded only after the version
			// check passes.
			if (!versionCheck() || !checkPublicKey() || filename == null){
				return -1; //Input is invalid
			}
		}
		//Validate the save location
		m_saveFile = getSaveFile(saveLocation, filename);
		// The save location must be a directory or not exist yet. An existing plain file is
		// rejected with -1.
		if(saveLocation != null && (new File(saveLocation)).isFile()) {
			Message status = new Message(Message.ERROR,Messages.INVALID_SAVE_LOCATION);
			m_progress.setStatus(status);
			return -1;
		}
		
		// An existing IRX is never overwritten. Generated names have one-second resolution, so two
		// runs in the same second stop here.
		if (m_saveFile.isFile()) {
			Message status = new Message(Message.ERROR,Messages.bind(Messages.SAVE_LOCATION_EXIST, m_saveFile.getAbsolutePath()));
			m_progress.setStatus(status);
			
			
			return -1;
		}
		
		// Set System properties
		System.setProperty("IRX_NAME",FileUtil.getBaseName(m_saveFile));
		System.setProperty("IRX_LOCATION",m_saveFile.getParent());
		
		// A null or empty log location keeps the default log directory.
		if(logLocation!= null && !logLocation.isEmpty())
			setLogLocation(logLocation);
		
		
		CF_STATUS status = null;
		File configFile = null;
		//Determine which config file to use
		if (inputConfigFile == null){
			configFile = new File(DEFAULT_CONFIG);
		}
		else {
			configFile = new File(inputConfigFile);
		}
		
		// Only a user-specified config file warns when it is missing. A missing default file is
		// silent.
		status = validateConfigFile(configFile, inputConfigFile != null);
		
		// A valid config is used. A missing default config prepares with no config. A user file
		// that is missing, a directory, or rejected by the handler returns -1.
		if (status == CF_STATUS.VALID && m_configHandler.isValidConfigFile(configFile)){
			rc = prepareIR(configFile);
		}
		else if (status == CF_STATUS.NOT_FOUND && inputConfigFile == null){
			rc = prepareIR(null);
		}
		else {
			rc = -1;
		}
		
		// Closing the scan packs its work location into the IRX file (and, in a dry run, deletes it).
		ScanManager.getInstance().closeActiveScan(null);
		return rc;
	}
	/**
	 * Checks for valid combinations of the secretsOnly/secretsDisable/secretsEnable and sastOnly/ossOnly flags.
	 * 
	 * @return true if valid, false otherwise
	 */
	public boolean isValidFlagCombination() {
	    boolean invalidCombo1 = SystemUtil.isSecretsOnly() && SystemUtil.isOpenSourceOnly();
	    boolean invalidCombo2 = SystemUtil.isOpenSourceOnly() && SystemUtil.isStaticAnalysisOnly();
	    boolean invalidCombo3 = SystemUtil.isSecretsOnly() && SystemUtil.isSecretsScanningDisabled();
	    boolean invalidCombo4 = SystemUtil.isSecretsOnly() && SystemUtil.isOpenSourceOnly() && SystemUtil.isStaticAnalysisOnly();
	    boolean invalidCombo5 = SystemUtil.isSecretsScanningDisabled() && SystemUtil.isSecretsScanningEnabled();

	    // This is checked first because any state that matches it also matches the first pair.
	    // That way the three-flag message wins. Disabling secrets together with either "only" flag
	    // is allowed.
	    if (invalidCombo4) {
	        return handleInvalidCombination("Secrets Only", "Open Source Only", "Static Analysis Only");
	    }
	    if (invalidCombo1) {
	        return handleInvalidCombination("Secrets Only", "Open Source Only");
	    }
	    if (invalidCombo2) {
	        return handleInvalidCombination("Open Source Only", "Static Analysis Only");
	    }
	    if (invalidCombo3) {
	        return handleInvalidCombination("Secrets Only", "Disable Secrets");
	    }
	    if (invalidCombo5) {
	    	return handleInvalidCombination("Disable Secrets", "Enable Secrets");
	    }

	    return true;
	}

	private boolean handleInvalidCombination(String arg1, String arg2) {
	    return handleInvalidCombination(arg1, arg2, null);
	}

	private boolean handleInvalidCombination(String arg1, String arg2, String arg3) {
	    // The three-argument form joins the first two names into the first placeholder, e.g.
	    // "Secrets Only, Open Source Only" and "Static Analysis Only".
	    String message = (arg3 == null) ?
	        Messages.bind(Messages.INVALID_FLAG_COMBINATION, arg1, arg2) :
	        Messages.bind(Messages.INVALID_FLAG_COMBINATION, arg1 + ", " + arg2, arg3);

	    Message status = new Message(Message.ERROR, message);
	    m_progress.setStatus(status);
	    return false;
	}

	/**
	 * This function kicks of the stage one IRX (prep) process
	 * and returns the result.
	 * 
	 * @return the return code of the prepare process
	 */
	private int prepareIR(File config){
		int rc = 0;
		// This is the start time for the TotalPrepareTimeMS metric written after transformation.
		long prepareStart = System.currentTimeMillis(); 
		//create the Scan
		m_createHandler.createScan();
		// Discovery stages (and slices) Java targets into the scan's work location, so the scan gets
		// its location first.
		ScanManager.getInstance().getActiveScan().setSaveLocation(new SaveLocation(m_saveFile));
		
		//log client information
		logClientInformation();
		
		//Get the target elements to discover
		m_targetsToDiscover = m_configHandler.read(config);
		
		
		int targetsFound = 0;
		boolean isValid = false;
		// Ensure flags are valid
		if (!isValidFlagCombination()) {
		    return -1;
		}
		
		// If either the configuration file or the command line provided targets, discover them.
		if (m_targetsToDiscover != null && !m_targetsToDiscover.isEmpty()){
			// If we're discovering, check the stage/slice values first.
			if (!SystemUtil.useStagerForJavaFiles() && (SystemUtil.useSlicerForJavaFiles() && m_progress!=null)){
				ScanManager.getInstance().getActiveScan().getLogManager().log(new Message(Message.WARNING,Messages.bind(Messages.STAGE_OFF_SLICE_ON)));
			}
			targetsFound = m_discoveryHandler.discover(m_targetsToDiscover);
		}
		
		// With no discovered targets nothing is saved or validated, and the result is -1.
		if (targetsFound < 1){
			m_progress.setStatus(new Message(Message.WARNING,Messages.DISCOVER_NO_FILES));
			rc = -1;
		}
		else {
			// The IRX is saved before validation and transformation, at the path already checked
			// not to exist.
			m_saveHandler.saveAs(m_saveFile.getPath());
			
			copyConfigFileToLogs(config);

			// Set config directory for validation; Once the validation is done,
			// the transformation will fetch from this directory.
			m_validateHandler.setConfigDir(config == null ? new File(USER_DIR) : config.getParentFile());
			isValid = m_validateHandler.validate();
			// A dry run takes the else branch even when validation passes. It lists namespaces and
			// issues, zips logs and keeps rc unchanged.
			if (isValid && !SystemUtil.isDryRun()){
				IProgress progressTracker = initializeProgressTracker();
				if(config != null) { // Null when no config file was found. In this case, the default directory of user_dir should be used.
					m_transformHandler.setConfigDir(config.getParentFile());
				}
				
				rc = m_transformHandler.transform(progressTracker);
																
				// Only a ProgressTracker is marked complete. A plain adapter needs no completion.
				if (progressTracker instanceof ProgressTracker){
					((ProgressTracker)progressTracker).setComplete();
				}
							
				

				CommonCLICore.getLogManager().log(new Message(Message.INFO,Messages.bind(Messages.GENERATE_RC,rc)));
				printNamespaces();
				try {
					MergedStatsWriter writer = new MergedStatsWriter(
							ScanManager.getInstance().getActiveScan().getSaveLocation().getWorkLocation());
					// Elapsed milliseconds, e.g. start 1000 and now 6500 give "5500".
					writer.getMetric("TotalPrepareTimeMS").addMetricValue(String.valueOf(System.currentTimeMillis() - prepareStart));
					writer.saveXml();
				}  catch (ParserConfigurationException | TransformerException |IOException e) {
					CommonCore.getLogManager().log(e);
				}

				//If the IRGen fails and no config file is specified, write dependencies to config file.
				if (rc == 1 && !m_configHandler.fileExists() && !m_transformHandler.getMissingDependencies().isEmpty()){
					m_configHandler.create();
				}
			} else {
				
				printNamespaces();
				printValidationIssues(isValid);
				
				//If there were validation issues, return rc for AppScan.
				if (!SystemUtil.isDryRun()) {
					rc = -1;
				}
				
				try {
					new Configurator(ScanManager.getInstance().getActiveScan()).zipLogs();
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				}
			}
		}
		return rc;
	}
	
	private void logClientInformation(){
		String irGenClient = SystemUtil.getIRGenClient();
		
		String operatingSystem = System.getProperty("os.name"); //$NON-NLS-1$
		String appscanVersion = VersionUtil.getLocalToolsVersion();
		String clientVersion = SystemUtil.getClientVersion();
		clientVersion = clientVersion != null ? clientVersion : "";
		
		Message message = new Message(Message.INFO, Messages.bind(Messages.APPSCAN_IRGEN_CLIENT, irGenClient, clientVersion, appscanVersion, operatingSystem));
		
		ScanManager.getInstance().getActiveScan().getLogManager().log(message);
		CommonCLICore.getLogManager().log(message);
	}
	
	
	
	/**
	 * This function verifies the input filename is valid,
	 * or generates the filename if the user input was null.
	 * 
	 * @param filename
	 * @return the filename to use, or null if the input is invalid
	 */
	private String getWorkingName(String filename){
		//generate filename if called with null
		if(filename == null){
			File directory = new File(USER_DIR);
			if (WebServiceUtil.isValidFilename(directory.getName())){
				// The full path is passed, but generateFileName keeps only its last segment.
				filename = generateFileName(USER_DIR);
			}
			else {
				// Falls back to a sanitized form of the directory name. A null or empty result
				// rejects the input.
				String validName = WebServiceUtil.getValidFilename(directory.getName());
				if (validName != null && validName.length() > 0){
					filename = generateFileName(validName);
				}
				else {
					Message message = new Message(Message.ERROR,Messages.bind(Messages.INPUT_CONTAINS_INVALID_CHARS, directory.getName()));
					m_progress.setStatus(message);
					return null; //Input is invalid, return error
				}
			}
		}
		//check the characters in the filename
		else if(!WebServiceUtil.isValidFilename(filename)) {
			Message message = new Message(Message.ERROR,Messages.bind(Messages.INPUT_CONTAINS_INVALID_CHARS, filename));
			m_progress.setStatus(message);
			return null; //Input is invalid, return error
		}
		return filename;
	}
	
	/**
	 * This function generates the filename for the save location.
	 * @param directoryName 
	 * @return the generated unique filename
	 */
	private String generateFileName(String directoryName){
		String filename = null;
		Date date = new Date();
		//Create a timestamp for the IRX file and append it
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); //$NON-NLS-1$
		String timestamp = sdf.format(date);
		
		filename = (new File(directoryName)).getName();
		filename = filename + "_" + timestamp; //$NON-NLS-1$
		return filename;
	}
	
	/**
	 * This function get the save file for the IRX,
	 * based on the input.
	 * 
	 * @param saveLocation
	 * @param filename
	 * @return the unique save filename
	 */
	private File getSaveFile(String saveLocation, String filename){
		String irxPath = null;
		if (saveLocation == null){
			saveLocation = USER_DIR;
		}
		//append the directory separator to the end
		if (!saveLocation.endsWith(File.separator)){
			// This keeps the join below from gluing directory and name together, e.g. "/out" and
			// "app" give "/out/app.irx".
			saveLocation = saveLocation + File.separator;
		}
		irxPath =  saveLocation + filename;
		
		//append the default extension to the end of file
		if (!irxPath.endsWith(".irx")) //$NON-NLS-1$
		{
			irxPath = irxPath + ".irx"; //$NON-NLS-1$
		}
		return new File(irxPath);
	}
	
	private CF_STATUS validateConfigFile(File configFile, boolean userSpecified){
		CF_STATUS status = null;
		
		// A directory is rejected as an error even when it is the default config path.
		if (configFile.isDirectory()){
			// We got a directory instead of a file..
			
			m_progress.setStatus(new Message(Message.ERROR,Messages.bind(Messages.INVALID_CONFIGURATION_FILE_SPECIFIED, configFile.getPath())));
			return CF_STATUS.INVALID;
		}
		
		if (!configFile.exists()){
			if (userSpecified){
				m_progress.setStatus(new Message(Message.WARNING,Messages.bind(Messages.CONFIGURATION_FILE_NOT_FOUND, configFile.getPath())));
			}
			status = CF_STATUS.NOT_FOUND;
		}
		else {
			m_progress.setStatus(new Message(Message.INFO,Messages.bind(Messages.CONFIGURATION_FILE_FOUND,configFile.getPath())));
			m_progress.setStatus(new Message(Message.INFO,Messages.PROCESSING_CONFIGURATION_FILE));
			status = CF_STATUS.VALID;
		}
		
		return status;
	}

	/**
	 * Checks that the current IRGen Client matches
	 * the latest IRGen Client
	 * 
	 * @return false if the local version must not be used, true otherwise
	 */
	private boolean versionCheck() {
		
		// DISABLE VERSION CHECK
		if (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("DisableVersionCheck")){
			return true;
		}
		
		String localVersion = VersionUtil.getLocalToolsVersion();
		String serverVersion= VersionUtil.getServerToolsVersion();
		// If either version is unknown, the run only warns and continues.
		if (localVersion != null && serverVersion != null){
			if(!VersionUtil.isLatest(localVersion)){
				int localState  = VersionUtil.compareWithLatest(localVersion); // returns the local-server state.
				
				Message message;
				// Only state 3 stops the run. States 1 and 2 warn, and any other value passes
				// silently.
				switch(localState){
				case 1 :
				case 2 : 	// warn about the mismatch
					message = new Message(Message.WARNING, Messages.bind(Messages.WARN_VERSION_MISMATCH, VersionUtil.getUtilityDownloadURL()));	
					CommonCLICore.getIOConsole().println(message);
					break;
				case 3 : 	// mismatch that stops the process
					message = new Message(Message.ERROR, Messages.bind(Messages.ERR_VERSION_MISMATCH, VersionUtil.getUtilityDownloadURL()));
					CommonCLICore.getIOConsole().println(message);
					return false;
				default :
					break;
				}
			}
		}else{
			CommonCLICore.getIOConsole().println(new Message(Message.WARNING, Messages.ERR_VERSION_CHECK_FAILED)); 
		}
		return true;
	}
	
	private boolean checkPublicKey()
	{
		if( !SystemUtil.shouldEncrypt()) return true;
		
		boolean success = false;
		// A failed download only warns. A key file already on disk still lets the run continue.
		if(!KeyUtil.updatePublicKey())	{ // download the public key
			Message message =  new Message(Message.WARNING, Messages.PUBLICKEY_UPDATE_NOT_OK);
			CommonCLICore.getIOConsole().println(message);
		}
		
		// The file name is appended directly to the config directory string, with no separator
		// added.
		File publicKeyFile = new File(CommonCore.getDirectoryLocator().getConfig() + "rsa.pub");// get the key pem file if exists.
			
		if(publicKeyFile.exists()){
			success = true;
		}else{
			Message message = new Message(Message.ERROR, Messages.PUBLICKEY_NOT_FOUND);
			CommonCLICore.getIOConsole().println(message);
		}
		
		return success;
	}
	
	private void copyConfigFileToLogs(File configFile){
		try {
			SaveLocation location = ScanManager.getInstance().getActiveScan().getSaveLocation();
			// Nothing is copied when no config file was used or the scan has no save location.
			if (configFile != null && configFile.isFile() && location != null){
				
				File logDir = new File(location.getWorkLocation(),"logs"); //$NON-NLS-1$
				if (!logDir.isDirectory()){
					logDir.mkdirs();
				}
				
				File destFile = new File(logDir, configFile.getName());
				IOUtil.copy(configFile, destFile);
			}
		} catch (IOException e) {
			CommonCLICore.getLogManager().log(new Message(Messages.FAILED_COPYING_CONFIG_FILE, e));
		}
	}
	
	private void printValidationIssues(boolean isValid){
		List<IValidationIssue> issues = new ArrayList<>();
		ProgressAdapter progress = new ProgressAdapter(ScanManager.getInstance().getActiveScan());
		
		//Get all of the validation issues
		for (IScanTarget target : ScanManager.getInstance().getActiveScan().getScanTargets()){
			issues.addAll(getTargetIssues(target));
		}	
		
		//If there were validation issues print them to the log and the console.
		if (!issues.isEmpty()){
			// The sorted set drops duplicate issue text across targets and prints it in a stable
			// order.
			TreeSet<String> issueText = new TreeSet<>();
			for (IValidationIssue issue : issues){
				issueText.add(issue.getIssueText());
			}
			
			String validationIssues = Messages.VALIDATE_PROBLEMS_FOUND;
			for (String issue : issueText){
				validationIssues += "\n\t" + issue; //$NON-NLS-1$
			}
			progress.setStatus(new Message(Message.WARNING, validationIssues));
		}
		
		// if no issues were found and no exceptions are thrown, print out that validation is complete.
		if (isValid && issues.isEmpty()){
			progress.setStatus(new Message(Message.WARNING, Messages.VALIDATE_OK));
		}
	}
	
	private Collection<IValidationIssue> getTargetIssues(IScanTarget target){
		Collection<IValidationIssue> issues = target.getValidationIssues();
		// A null child list marks a leaf. The recursion walks the whole target tree depth-first.
		if (target.getChildren() != null){
			for (IScanTarget child : target.getChildren()){
				issues.addAll(getTargetIssues(child));
			}
		}
		return issues;
	}
	
	private void printNamespaces()
	{
		// Namespaces found in several targets are listed once, sorted.
		TreeSet<String> namespaces = new TreeSet<String>();
		ProgressAdapter progress = new ProgressAdapter(ScanManager.getInstance().getActiveScan());
		
		//Get all of the packages
		for (IScanTarget target : ScanManager.getInstance().getActiveScan().getScanTargets()){
			namespaces.addAll(findNameSpaces(target));
		}	
		
		//print packages and namespaces
		if (!namespaces.isEmpty()){
			String namespacesList = Messages.PKG_LIST_START_MESSAGE;
			for (String namespace : namespaces){
				namespacesList += "\n\t" + namespace; //$NON-NLS-1$
			}
			progress.setStatus(new Message(Message.INFO, namespacesList));
		}
	}
	
	private Collection<String> findNameSpaces(IScanTarget target)
	{
		Collection<String> namespaces = target.getNameSpaces();
		if (target.getChildren() != null){
			for (IScanTarget t : target.getChildren()){
				namespaces.addAll(findNameSpaces(t));
			}
		}
		return namespaces;
	}
	
	private IProgress initializeProgressTracker(){
		// Under a ProgressTracker, transformation progress is reported through a registered child
		// tracker. Otherwise a fresh adapter is bound to the active scan.
		if (m_progress instanceof ProgressTracker){
			IRGenProgressTracker tracker = new IRGenProgressTracker(m_progress, ScanManager.getInstance().getActiveScan());
			((ProgressTracker)m_progress).addChildTracker(tracker);
			return tracker;
		}
		return new ProgressAdapter(ScanManager.getInstance().getActiveScan());
	}
	
	/**
	 * If the arg is a valid directory, use it as the log location
	 * 
	 * @param logLocation
	 */
	private void setLogLocation(String logLocation){
		// A bad log location is reported, but configure continues with the default log directory.
		if(!new File(logLocation).isDirectory()){
			m_progress.setStatus(new Message (4,Messages.bind(Messages.LOG_LOCATION_ERROR, logLocation)));
			return;
		}
		m_transformHandler.setLogDir(new File(logLocation));
		System.setProperty("LOG_LOCATION",logLocation);
	}
}

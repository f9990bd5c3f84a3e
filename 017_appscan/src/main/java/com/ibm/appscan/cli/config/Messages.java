package com.ibm.appscan.cli.config;

import com.ibm.appscan.common.MessagesBundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The localized message strings for the Config package.
 *
 */
/*
 * Implementation Notes
 * 
 * This class has a static block which uses Reflection to enumerate the public
 * fields and set the value of each to its translated string, looked up by the
 * field name.
 * 
 */
public class Messages
{
	/**
	 * This initializer sits above the static block, and Java runs static initializers in textual
	 * order. Moving it below the block would leave BUNDLE null while the fields are filled.
	 */
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.cli.config.messages", Messages.class.getClassLoader()); //$NON-NLS-1$
	
	/**
	 * Each field name doubles as its lookup key in the bundle, so renaming a field changes which
	 * message it receives. Any field whose lookup throws stays null.
	 */
	public static String
	WELCOME,
	PROMPT,
	UNTITLED_SCAN,
	UNSAVED_CHANGES,
	UNSAVED_CHANGES_PROMPT,
	INVALID_CONFIGURATION_FILE_SPECIFIED,
	INVALID_CONFIGURATION_FILE_XML,
	CONFIGURATION_FILE_FOUND,
    PROCESSING_CONFIGURATION_FILE,
	CONFIGURATION_FILE_NOT_FOUND,
	CONFIGURATION_FILE_PARSING_ERROR,
	CONFIGURATION_FILE_CREATED,
	CONFIGURATION_FILE_ADD_MISSING_DEPENDENCIES,
	CONFIGURATION_FILE_EXIST,
	DIRECTORY_CONTAINS_INVALID_CHARS,
	INPUT_CONTAINS_INVALID_CHARS,
	INVALID_SAVE_LOCATION,
	SAVE_LOCATION_EXIST,
	SCAN_CREATED,
	SCAN_OPENED,
	SCAN_NOT_OPENED,
	SCAN_SAVED,
	SCAN_CLOSED,
	SCAN_NOT_CLOSED,
	ALL_SCANS_CLOSED,
	SOME_SCANS_NOT_CLOSED,
	SCAN_ENCRYPTED,
	
	// version check errors
	ERR_VERSION_CHECK_FAILED,
	ERR_VERSION_MISMATCH,
	WARN_VERSION_MISMATCH,
	
	// prepare and transform errors
	ERR_PREPARE_FAILED,
	ERR_TRANSFORMED,
	
	// processing section
	JOB_DISCOVER,
	DISCOVER_NO_FILES,
	DISCOVERED_TARGET,
	
	JOB_VALIDATE,
	VALIDATE_OK,
	VALIDATE_NOT_OK,
	VALIDATE_ERR_UNSAVED,
	
	JOB_GENERATE,
	GENERATE_OK,
	GENERATE_NOT_OK,
	GENERATE_INCOMPLETE,
	GENERATE_MISSING_PKG,
	GENERATE_RC, 
	
    PUBLICKEY_SAVE_OK,
    PUBLICKEY_SAVE_NOT_OK,
    PUBLICKEY_UPDATE_OK,
    PUBLICKEY_UPDATE_NOT_OK,
    PUBLICKEY_NOT_FOUND,
    
	JOB_PACKAGE,
	PACKAGE_ASSESSMENTS_OK,
	PACKAGE_ASSESSMENTS_NOT_OK,
	
	// package errors
	ERR_PACKAGE_NONE,
	ERR_PACKAGE_MULTIPLE,
	ERR_PACKAGE_NOT_FOUND,
	ERR_PACKAGE_INVALID,
	FILE_NOT_FOUND,
	
	// scan and target lookup failures
	SCAN_NOT_SAVED,
	SCAN_NOT_FOUND,
	SCAN_TARGET_NOT_FOUND,
	NO_SCAN_OPEN,
	NO_SCAN_TARGET_OPEN,
	
	TARGET_ADDED,
	SCAN_TARGET_ADDED, SCAN_TARGETS_ADDED, 
	SCAN_TARGET_REMOVED,
	
	// command strings
	NAMESPACE_CONFIGURATION,
	
	PREPARE_COMMAND_DESCRIPTION, 
	PUBLICKEY_COMMAND_DESCRIPTION,
	
    NEW_SCAN_DESCRIPTION, 
	
	CLOSE_SCAN_DESCRIPTION,
	CLOSE_SCAN_ALL_OPTION_DESCRIPTION,

	SAVE_SCAN_DESCRIPTION,
	SAVE_SCAN_PATH_OPTION_DESCRIPTION,

	OPEN_SCAN_DESCRIPTION,
	OPEN_SCAN_PATH_OPTION_DESCRIPTION,

	ADD_COMMAND_DESCRIPTION,
	ADD_COMMAND_OUTPUTONLY_OPTION_DESCRIPTION,
	
	LIST_COMMAND_DESCRIPTION,
	LIST_COMMAND_VERBOSE_OPTION_DESCRIPTION, 
	
	REMOVE_COMMAND_DESCRIPTION, 
	REMOVE_COMMAND_PATH_OPTION_DESCRIPTION,
	
	CT_COMMAND_DESCRIPTION,
	
	PWT_COMMAND_DESCRIPTION,
	
	BUILDINFO_COMMAND_DESCRIPTION,
	BUILDINFO_COMMAND_LIST_OPTION_DESCRIPTION,
	BUILDINFO_COMMAND_ADD_OPTION_DESCRIPTION,
	BUILDINFO_COMMAND_REMOVE_OPTION_DESCRIPTION,
	BUILDINFO_COMMAND_UPDATE_OPTION_DESCRIPTION,
	BUILDINFO_COMMAND_RESTORE_OPTION_DESCRIPTION,

	VALIDATE_COMMAND_DESCRIPTION,
	
	TRANSFORM_COMMAND_DESCRIPTION,

	PACKAGE_COMMAND_DESCRIPTION,

	ARTIFACTNAME_OPTION_ARGUMENT,
	ARTIFACTNAME_OPTION_DESCRIPTION, 

	SAVELOCATION_OPTION_ARGUMENT,
	SAVELOCATION_OPTION_DESCRIPTION_IRX,
	SAVELOCATION_OPTION_DESCRIPTION_PUBKEY, 

	LOGLOCATION_OPTION_ARGUMENT,
	LOGLOCATION_OPTION_DESCRIPTION, 
	
	CONFIGFILE_OPTION_ARGUMENT,
	CONFIGFILE_OPTION_DESCRIPTION, 
	
	BUILDINFO_PROPERTY_OPTION_DESCRIPTION,
	BUILDINFO_TARGET_OPTION_DESCRIPTION, 
	
	PROPERTY_OPTION_ARGUMENT, 
	TARGET_OPTION_ARGUMENT,
	TARGET_OPTION_DESCRIPTION,

	FORMAT_OPTION_ARGUMENT,
	FORMAT_OPTION_DESCRIPTION,
	
	FILE_OPTION_ARGUMENT,
	FILE_OPTION_DESCRIPTION,
	
	THIRDPARTY_OPTION_DESCRIPTION,
	FAILED_COPYING_CONFIG_FILE,
	OPENSOURCEONLY_OPTION_DESCRIPTION,
	APPSCAN_IRGEN_CLIENT;
	
	/**
	 * Runs once, when the class is loaded, and fills every public declared field. The private
	 * BUNDLE is left out by the public check.
	 */
	static
	{
		for (Field field: Messages.class.getDeclaredFields())
		{
			if (Modifier.isPublic(field.getModifiers()))
			{
				// A failed lookup is swallowed, so one missing key cannot stop the remaining
				// fields from loading.
				try
				{
					// The null target is allowed because the fields are static. No arguments are
					// passed here; place-markers are filled later through bind.
					field.set(null, BUNDLE.getMessage(field.getName(), new Object[0]));
				}
				catch(Exception e)
				{
					// ignore
				}
			}
		}
	}
	
	/**
	 * Creates a new String by replacing all place-markers in the passed
	 * messageText with the corresponding arg in the args array. <br>
	 * For example, if messageText is "Error: {0}. Exit code {1}." and
	 * args[]={"Operation failed due to insufficient memory", "24"}, then the
	 * result would be "Error: Operation failed due to insufficient memory. Exit
	 * code 24."
	 * 
	 * @param messageText The main message text with place-markers
	 * @param args The args whose toString() value will be inserted into
	 *            messageText
	 * 
	 * @return The human-readable string
	 */
	public static String bind(String messageText, Object... args)
	{
		// Delegates to MessagesBundle so that callers need only this class for both lookup and
		// formatting.
		return MessagesBundle.bind(messageText, args);
	}
}

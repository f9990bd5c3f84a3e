/*
 * Supplies the command line's user-visible text as public static String fields, all filled once
 * when the class is loaded. A static block walks this class's declared fields and, for each public
 * one, asks the bundle for the message whose key is the field's name. Callers read the fields
 * directly and pass any that take arguments through bind. No method has to be called first: the
 * first access to the class runs the loading, and after that the values stay as loaded unless some
 * caller assigns a field.
 */
package com.ibm.appscan.cli.config;

import com.ibm.appscan.common.MessagesBundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * All messages used for the AppScan Command Line Interface
 */
public class Messages {

	/**
	 * Loads the bundle by resource base name through this class's loader. Static initializers run
	 * in source order, so this field must stay above the static block. If it were moved below, the
	 * loop would call getMessage on a null BUNDLE, each NullPointerException would be swallowed,
	 * and every message would stay unset.
	 */
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.cli.config.messages", Messages.class.getClassLoader());
	
	/**
	 * The static block fills every public static String here, using the field's own name as the
	 * key. Renaming a field therefore changes the bundle key it reads. The fields also cannot be
	 * made final, because reflection cannot assign a static final field and the catch would hide
	 * that failure.
	 */
	public static String FAILED_COPYING_CONFIG_FILE;
	public static String FAILED_COPYING_SKIPPED_FILES;
	public static String FAILED_GENERATING_TARGETINFO_FILE;
	public static String FAILED_DELETING_SKIPPED_FILES_DIR;
	public static String NO_CONFIG_FILES_OPTION_DESCRIPTION;
	public static String OPENSOURCEONLY_OPTION_DESCRIPTION;
	public static String SOURCECODEONLY_OPTION_DESCRIPTION;
	public static String STATICONLY_OPTION_DESCRIPTION;
	public static String WELCOME;
	public static String PROMPT;
	public static String UNTITLED_SCAN;
	public static String UNSAVED_CHANGES;
	public static String UNSAVED_CHANGES_PROMPT;
	public static String INVALID_CONFIGURATION_FILE_SPECIFIED;
	public static String INVALID_CONFIGURATION_FILE_XML;
	public static String CONFIGURATION_FILE_FOUND;
	public static String PROCESSING_CONFIGURATION_FILE;
	public static String CONFIGURATION_FILE_NOT_FOUND;
	public static String CONFIGURATION_FILE_PARSING_ERROR;
	public static String CONFIGURATION_FILE_CREATED;
	public static String CONFIGURATION_FILE_ADD_MISSING_DEPENDENCIES;
	public static String CONFIGURATION_FILE_EXIST;
	public static String DIRECTORY_CONTAINS_INVALID_CHARS;
	public static String INPUT_CONTAINS_INVALID_CHARS;
	public static String INVALID_SAVE_LOCATION;
	public static String INVALID_FLAG_COMBINATION;
	public static String SAVE_LOCATION_EXIST;
	public static String PROCESSED;
	public static String INVALID_CUSTOM_RULES_FILE;
	public static String VALIDATING_CUSTOM_RULES;
	public static String SCAN_CREATED;
	public static String SCAN_OPENED;
	public static String SCAN_NOT_OPENED;
	public static String SCAN_SAVED;
	public static String SCAN_CLOSED;
	public static String SCAN_NOT_CLOSED;
	public static String ALL_SCANS_CLOSED;
	public static String SOME_SCANS_NOT_CLOSED;
	public static String SCAN_ENCRYPTED;
	public static String ERR_VERSION_CHECK_FAILED;
	public static String ERR_VERSION_MISMATCH;
	public static String WARN_VERSION_MISMATCH;
	public static String ERR_PREPARE_FAILED;
	public static String ERR_TRANSFORMED;
	public static String JOB_DISCOVER;
	public static String DISCOVER_NO_FILES;
	public static String DISCOVERED_TARGET;
	public static String JOB_VALIDATE;
	public static String VALIDATE_OK;
	public static String VALIDATE_NOT_OK;
	public static String VALIDATE_ERR_UNSAVED;
	public static String VALIDATE_COMPLETE;
	public static String VALIDATE_PROBLEMS_FOUND;
	public static String JOB_GENERATE;
	public static String GENERATE_OK;
	public static String GENERATE_NOT_OK;
	public static String GENERATE_INCOMPLETE;
	public static String GENERATE_MISSING_PKG;
	public static String GENERATE_RC;
	public static String PUBLICKEY_SAVE_OK;
	public static String PUBLICKEY_SAVE_NOT_OK;
	public static String PUBLICKEY_UPDATE_OK;
	public static String PUBLICKEY_UPDATE_NOT_OK;
	public static String PUBLICKEY_NOT_FOUND;
	public static String JOB_PACKAGE;
	public static String PACKAGE_ASSESSMENTS_OK;
	public static String PACKAGE_ASSESSMENTS_NOT_OK;
	public static String PKG_LIST_START_MESSAGE;
	public static String PKG_LIST_END_MESSAGE;
	public static String ERR_PACKAGE_NONE;
	public static String ERR_PACKAGE_MULTIPLE;
	public static String ERR_PACKAGE_NOT_FOUND;
	public static String ERR_PACKAGE_INVALID;
	public static String ERR_COPY_CUSTOM_RULES;
	public static String INVALID_URL;
	public static String FILE_NOT_FOUND;
	public static String SCAN_NOT_SAVED;
	public static String SCAN_NOT_FOUND;
	public static String SCAN_TARGET_NOT_FOUND;
	public static String NO_SCAN_OPEN;
	public static String NO_SCAN_TARGET_OPEN;
	public static String TARGET_ADDED;
	public static String SCAN_TARGET_ADDED;
	public static String SCAN_TARGETS_ADDED;
	public static String SCAN_TARGET_REMOVED;
	public static String LOG_LOCATION_ERROR;
	public static String NAMESPACE_CONFIGURATION;
	public static String PREPARE_COMMAND_DESCRIPTION;
	public static String PUBLICKEY_COMMAND_DESCRIPTION;
	public static String NEW_SCAN_DESCRIPTION;
	public static String CLOSE_SCAN_DESCRIPTION;
	public static String CLOSE_SCAN_ALL_OPTION_DESCRIPTION;
	public static String SAVE_SCAN_DESCRIPTION;
	public static String SAVE_SCAN_PATH_OPTION_DESCRIPTION;
	public static String OPEN_SCAN_DESCRIPTION;
	public static String OPEN_SCAN_PATH_OPTION_DESCRIPTION;
	public static String ADD_COMMAND_DESCRIPTION;
	public static String ADD_COMMAND_OUTPUTONLY_OPTION_DESCRIPTION;
	public static String LIST_COMMAND_DESCRIPTION;
	public static String LIST_COMMAND_VERBOSE_OPTION_DESCRIPTION;
	public static String REMOVE_COMMAND_DESCRIPTION;
	public static String REMOVE_COMMAND_PATH_OPTION_DESCRIPTION;
	public static String CT_COMMAND_DESCRIPTION;
	public static String PWT_COMMAND_DESCRIPTION;
	public static String BUILDINFO_COMMAND_DESCRIPTION;
	public static String BUILDINFO_COMMAND_LIST_OPTION_DESCRIPTION;
	public static String BUILDINFO_COMMAND_ADD_OPTION_DESCRIPTION;
	public static String BUILDINFO_COMMAND_REMOVE_OPTION_DESCRIPTION;
	public static String BUILDINFO_COMMAND_UPDATE_OPTION_DESCRIPTION;
	public static String BUILDINFO_COMMAND_RESTORE_OPTION_DESCRIPTION;
	public static String VALIDATE_COMMAND_DESCRIPTION;
	public static String TRANSFORM_COMMAND_DESCRIPTION;
	public static String PACKAGE_COMMAND_DESCRIPTION;
	public static String ARTIFACTNAME_OPTION_ARGUMENT;
	public static String ARTIFACTNAME_OPTION_DESCRIPTION;
	public static String SAVELOCATION_OPTION_ARGUMENT;
	public static String SAVELOCATION_OPTION_DESCRIPTION_IRX;
	public static String SAVELOCATION_OPTION_DESCRIPTION_PUBKEY;
	public static String LOGLOCATION_OPTION_ARGUMENT;
	public static String LOGLOCATION_OPTION_DESCRIPTION;
	public static String CONFIGFILE_OPTION_ARGUMENT;
	public static String CONFIGFILE_OPTION_DESCRIPTION;
	public static String BUILDINFO_PROPERTY_OPTION_DESCRIPTION;
	public static String BUILDINFO_TARGET_OPTION_DESCRIPTION;
	public static String PROPERTY_OPTION_ARGUMENT;
	public static String TARGET_OPTION_DESCRIPTION;
	public static String TARGET_OPTION_ARGUMENT;
	public static String FORMAT_OPTION_ARGUMENT;
	public static String FORMAT_OPTION_DESCRIPTION;
	public static String FILE_OPTION_ARGUMENT;
	public static String FILE_OPTION_DESCRIPTION;
	public static String THIRDPARTY_OPTION_DESCRIPTION;
	public static String DRY_RUN_OPTION_DESCRIPTION;
	public static String SHOW_PROGRESS_OPTION_DESCRIPTION;
	public static String SCAN_SPEED_ARGUMENT;
	public static String SCAN_SPEED_DESCRIPTION;
	public static String APPSCAN_IRGEN_CLIENT;
	public static String STAGE_OFF_SLICE_ON;
	public static String JDK_OPTION_ARGUMENT;
	public static String JDK_OPTION_DESCRIPTION;
	public static String DISABLE_SECRETS_OPTION_DESCRIPTION;
	public static String SECRETSONLY_OPTION_DESCRIPTION;
	public static String ENABLE_SECRETS_OPTION_DESCRIPTION;
	/**
	 * To add a message, declare a new public static String field whose name matches a key in the
	 * messages resource; nothing else needs to register it. A non-public field added here is
	 * skipped by the loop and stays null.
	 */
	public static String DISABLE_GIT_DISCOVERY_OPTION_DESCRIPTION;

	/**
	 * Binds the arguments into the message.
	 * @param message The message
	 * @param args The arguments to bind
	 * @return The message with the arguments bound
	 */
	public static String bind(String message, Object... args) {
		// Delegates to the shared MessagesBundle.bind, so the placeholder syntax and the handling
		// of missing or extra arguments are whatever that method defines. Callers normally pass
		// one of the fields above as the message.
		return MessagesBundle.bind(message, args);
	}

	// Fill each public field with the bundle text keyed by the field's name
	static {
		// getDeclaredFields returns every field of this class, including the private BUNDLE, which
		// the isPublic test filters out. The order of the returned fields is not specified, but
		// each assignment stands alone, so order does not affect the result.
		for (Field field : Messages.class.getDeclaredFields())
			if (Modifier.isPublic(field.getModifiers()))
				try {
					// The receiver is null because the fields are static. For example, the field
					// WELCOME receives BUNDLE.getMessage("WELCOME"). Any exception from the lookup
					// or the assignment is caught per field, so a failure leaves only that field
					// at its prior value (null by default) and the loop carries on with the next
					// field.
					field.set(null, BUNDLE.getMessage(field.getName()));
				} catch (Exception e) {
				}
	}

}

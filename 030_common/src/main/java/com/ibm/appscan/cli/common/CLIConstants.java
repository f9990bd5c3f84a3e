/*
 * Holds the string keys of the CLI: command names with their short aliases, then option names,
 * where a one-letter short form is usually paired with a longer _ALIAS spelling. Classes implement
 * the interface to use the names unqualified, as HelpCommand does when it sets its name from
 * COMMAND_HELP, and DefaultShell prints COMMAND_HELP in its welcome text.
 */
package com.ibm.appscan.cli.common;

public interface CLIConstants {
  /*
   * Define AppScan CLI commands
   */

  // AppScan Login
  public static final String COMMAND_LOGIN = "login";
  /**
   * The login variants are distinct command names rather than options of login.
   */
  public static final String COMMAND_SCX_LOGIN = "scx_login";
  public static final String COMMAND_API_LOGIN = "api_login";

  public static final String COMMAND_ANALYZE = "analyze";
  public static final String COMMAND_CANCEL = "cancel";
  public static final String COMMAND_GET_RESULT = "get_result";
  public static final String COMMAND_INFO = "info";

  public static final String COMMAND_LIST_APPS = "list_apps";

  public static final String COMMAND_QUEUE_ANALYSIS = "queue_analysis";
  public static final String COMMAND_STATUS = "status";
  public static final String COMMAND_DUMP = "dump";
  public static final String COMMAND_UNPACK = "unpack";
  
  public static final String COMMAND_EXIT = "exit";
  public static final String COMMAND_QUIT = "quit";
  /**
   * DefaultShell falls back to the literal "help" for any unknown command name, so this value must
   * stay equal to that literal, or the fallback would look up a name that HelpCommand does not
   * carry.
   */
  public static final String COMMAND_HELP = "help";
  /**
   * HelpCommand.isHelpAlias does not test for this value; it checks only dash or slash forms such
   * as -h and /?.
   */
  public static final String COMMAND_HELP_ALIAS = "?";
  public static final String COMMAND_VERSION = "version";
  public static final String COMMAND_LIST = "list";
  public static final String COMMAND_GET_PUBKEY = "get_pubkey";
  public static final String COMMAND_PACKAGE = "package";
  public static final String COMMAND_PREPARE = "prepare";
  public static final String COMMAND_ADD = "add";
  public static final String COMMAND_BUILDINFO = "buildinfo";
  public static final String COMMAND_BUILDINFO_ALIAS = "bi";
  public static final String COMMAND_CHANGE_TARGET = "chtar";
  public static final String COMMAND_CHANGE_TARGET_ALIAS = "ct";
  public static final String COMMAND_CLOSE = "close";
  public static final String COMMAND_CREATE = "create";
  public static final String COMMAND_LIST_ALIAS = "ls";
  public static final String COMMAND_OPEN = "open";
  public static final String COMMAND_PWT = "pwt";
  public static final String COMMAND_REMOVE = "remove";
  /**
   * The same string rm is the short form of OPTION_REMOVE; as the first word of a line
   * DefaultShell.parseCommand reads it as a command key, not as an option.
   */
  public static final String COMMAND_REMOVE_ALIAS = "rm";
  public static final String COMMAND_SAVE = "save";
  public static final String COMMAND_TRANSFORM = "transform";
  public static final String COMMAND_VALIDATE = "validate";
  public static final String COMMAND_REPORT = "report";
  /*
   * Define AppScan CLI options
   */
  public static final String OPTION_PRESET = "preset";
  public static final String OPTION_SINGLEPASS = "singlePass";
  /**
   * The short name i stands for a job id, per the trailing note, and has no long alias constant
   * here.
   */
  public static final String OPTION_JOBID = "i"; // job_id
  public static final String OPTION_JSON = "json";
  public static final String OPTION_TYPE = "t";
  public static final String OPTION_TYPE_ALIAS = "type";
  public static final String OPTION_DEBUG = "X";
  public static final String OPTION_DEBUG_ALIAS = "debug";
  public static final String OPTION_HELP = "h";
  public static final String OPTION_HELP_ALIAS = "help";
  public static final String OPTION_VERBOSE = "v";
  public static final String OPTION_VERBOSE_ALIAS = "verbose";
  public static final String OPTION_ACCEPTSSL = "acceptssl";

  // AppScan Login
  public static final String OPTION_USERNAME = "u";
  /**
   * Uppercase P is a different name from lowercase p (OPTION_PATH) because option names are
   * compared as case-sensitive strings; OPTION_PROPERTY uses the same P.
   */
  public static final String OPTION_PASSWORD = "P";
  public static final String OPTION_URI = "uri";
  public static final String OPTION_PERSIST = "persist";
  
  /**
   * Several options below share one short letter: a for app, add and all; f for file, force and
   * format; t for type, target, third party and timeout; u for username and update; l, d and o
   * likewise, so the letter alone names an option only within one command's option set.
   */
  public static final String OPTION_APP = "a";
  public static final String OPTION_APP_ALIAS = "appID";
  public static final String OPTION_ADD = "a";
  public static final String OPTION_ADD_ALIAS = "add";
  public static final String OPTION_ALL = "a";
  public static final String OPTION_ALL_ALIAS = "all";
  public static final String OPTION_NAME = "n";
  public static final String OPTION_NAME_ALIAS = "name";
  public static final String OPTION_CONFIGFILE = "c";
  public static final String OPTION_CONFIGFILE_ALIAS = "config";
  public static final String OPTION_DIRECTORY = "d";
  public static final String OPTION_FILE = "f";
  public static final String OPTION_FORCE = "f";
  public static final String OPTION_FORCE_ALIAS = "force";
  public static final String OPTION_FORMAT = "f";
  public static final String OPTION_FORMAT_ALIAS = "format";
  public static final String OPTION_INFO = "info";
  public static final String OPTION_LIST = "l";
  public static final String OPTION_LIST_ALIAS = "list";
  public static final String OPTION_LOGLOCATION = "l";
  public static final String OPTION_NOENCRYPT = "ne";
  public static final String OPTION_OUTPUT = "o";
  public static final String OPTION_OUTPUT_ALIAS = "output";
  public static final String OPTION_OUTPUTSONLY = "o";
  public static final String OPTION_OUTPUTSONLY_ALIAS = "outputs-only";
  public static final String OPTION_PATH = "p";
  public static final String OPTION_PATH_ALIAS = "path";
  public static final String OPTION_PROPERTY = "P";
  public static final String OPTION_PROPERTY_ALIAS = "property";
  /**
   * quiet has only this long form; unlike OPTION_SILENT it has no one-letter constant.
   */
  public static final String OPTION_QUIET = "quiet";
  public static final String OPTION_REMOVE = "rm";
  public static final String OPTION_REMOVE_ALIAS = "remove";
  public static final String OPTION_RESTORE = "rs";
  public static final String OPTION_RESTORE_ALIAS = "restore";
  public static final String OPTION_SAVELOCATION = "d";
  public static final String OPTION_SILENT = "s";
  public static final String OPTION_TARTGET = "t";
  public static final String OPTION_TARGET_ALIAS = "target";
  public static final String OPTION_THIRDPARTY = "t";
  public static final String OPTION_THIRDPARTY_ALIAS = "thirdParty";
  public static final String OPTION_UPDATE = "u";
  public static final String OPTION_UPDATE_ALIAS = "update";
  
  public static final String OPTION_RESULT = "r";
  public static final String OPTION_RESULT_ALIAS = "result";
  public static final String OPTION_TIMEOUT = "t";
  public static final String OPTION_TIMEOUT_ALIAS = "timeout";

  /**
   * Here the long alias is declared before its short form oso, the reverse of the order used
   * above; only the values matter.
   */
  public static final String OPTION_OPENSOURCE_ONLY_ALIAS = "openSourceOnly";
  public static final String OPTION_OPENSOURCE_ONLY = "oso";
}

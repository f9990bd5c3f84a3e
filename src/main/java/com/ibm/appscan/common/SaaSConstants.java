/*
 * Holds the string constants used to talk to the remote scanning service: server and OAuth
 * endpoint addresses, REST resource paths, and the names of request parameters, HTTP headers and
 * response fields. As interface fields they are implicitly public, static and final, so any class
 * can read them as SaaSConstants.X or by implementing the interface. Paths that contain %s are
 * templates for String.format and take one argument per placeholder, in order.
 */
package com.ibm.appscan.common;

public interface SaaSConstants {

	/* SaaS servers */
	String BLUEMIX_SERVER = "https://appscan.bluemix.net"; //$NON-NLS-1$
	/**
	 * Full addresses with no trailing slash, while every resource path below begins with '/'.
	 */
	String SCX_SERVER = "https://appscan.ibmcloud.com"; //$NON-NLS-1$
	String APPSCAN_SERVER = "https://test-server.example"; //$NON-NLS-1$
	/**
	 * OAuth 2.0 token and authorize endpoints on one host. CLIENT_ID, CLIENT_SECRET, GRANT_TYPE,
	 * ACCESS_TOKEN and TOKEN_TYPE below use the standard OAuth field spellings.
	 */
	String DEFAULT_OAUTH_TOKEN_ENDPOINT = "https://idaas.ng.bluemix.net/sps/oauth20sp/oauth20/token"; //$NON-NLS-1$
	String DEFAULT_OAUTH_AUTHORIZE_ENDPOINT = "https://idaas.ng.bluemix.net/sps/oauth20sp/oauth20/authorize"; //$NON-NLS-1$

	/* API environments */
	String API_ENV_LOCAL = "Local"; //$NON-NLS-1$
	String API_ENV_BLUEMIX = "BlueMix"; //$NON-NLS-1$
	String API_ENV_SCX = "SCX"; //$NON-NLS-1$

	/* API resources */
	String API_RESOURCE_BM_API_LOGIN = "/api/%s/Account/BMAPILogin"; //$NON-NLS-1$
	/**
	 * Apart from API_RESOURCE_LOCAL_LOGIN, each of these has one %s as the segment after /api/;
	 * String.format(API_RESOURCE_SCAN, API_ENV_V2) gives "/api/V2/StaticAnalyzer/Scan".
	 */
	String API_RESOURCE_CHANGE_SETTINGS = "/api/%s/Account/ChangeSettings"; //$NON-NLS-1$
	String API_RESOURCE_EXTERNAL_TOKEN_LOGIN = "/api/%s/Account/ExternalTokenLogin"; //$NON-NLS-1$
	String API_RESOURCE_IBM_ID_LOGIN = "/api/%s/Account/LoginWithIBMId"; //$NON-NLS-1$
	String API_RESOURCE_LOCAL_LOGIN = "/Token"; //$NON-NLS-1$
	String API_RESOURCE_REGISTER_EXTERNAL = "/api/%s/Account/RegisterExternal"; //$NON-NLS-1$
	String API_RESOURCE_USER_INFO = "/api/%s/Account/UserInfo"; //$NON-NLS-1$
	String API_RESOURCE_USER_SETTINGS = "/api/%s/Account/UserSettings"; //$NON-NLS-1$
	String API_RESOURCE_VERSION = "/api/%s/Account/Version"; //$NON-NLS-1$
	String API_RESOURCE_ARSA_TOOL = "/api/%s/StaticAnalyzer/SAClientUtil"; //$NON-NLS-1$
	String API_RESOURCE_SCAN = "/api/%s/StaticAnalyzer/Scan"; //$NON-NLS-1$
	String API_RESOURCE_RESCAN = "/api/%s/StaticAnalyzer/Rescan"; //$NON-NLS-1$
	String API_RESOURCE_USER_SCANS = "/api/%s/StaticAnalyzer/Scans"; //$NON-NLS-1$
	String API_RESOURCE_FREE_SCAN = "/api/%s/StaticAnalyzer/IsFreeScanAllowed"; //$NON-NLS-1$
	String API_RESOURCE_REPORT = "/api/%s/StaticAnalyzer/DownloadReport"; //$NON-NLS-1$
	String API_RESOURCE_ENCRYPTION_KEY = "/api/%s/StaticAnalyzer/PublicKey"; //$NON-NLS-1$

	String API_ENV_V2 = "V2"; //$NON-NLS-1$
	/**
	 * These login, logout and upload paths fix V2 in the literal instead of taking it as an
	 * argument.
	 */
	String API_BLUEMIX_LOGIN = "/api/V2/Account/BluemixLogin"; //$NON-NLS-1$
	String API_IBM_LOGIN = "/api/V2/Account/IBMIdLogin"; //$NON-NLS-1$
	String API_KEY_LOGIN = "/api/V2/Account/ApiKeyLogin"; //$NON-NLS-1$
	String API_INTERNAL_DOMAIN_LOGIN = "/api/V2/Account/InternalDomainLogin"; //$NON-NLS-1$
	String API_LOGOUT = "/api/V2/Account/Logout"; //$NON-NLS-1$
	String API_FILE_UPLOAD = "/api/V2/FileUpload"; //$NON-NLS-1$
	/**
	 * Each underscore-prefixed name is the same path with one fewer trailing %s: _API_SCANS takes
	 * no argument and API_SCANS takes one, while _API_SCANS_REPORT takes one and API_SCANS_REPORT
	 * takes two.
	 */
	String _API_SCANS = "/api/V2/Scans"; //$NON-NLS-1$
	String API_SCANS = "/api/V2/Scans/%s"; //$NON-NLS-1$
	String _API_SCANS_REPORT = "/api/V2/Scans/%s/Report"; //$NON-NLS-1$
	String API_SCANS_REPORT = "/api/V2/Scans/%s/Report/%s"; //$NON-NLS-1$
	String _API_SCANS_STATIC_ANALYZER = "/api/V2/Scans/StaticAnalyzer"; //$NON-NLS-1$
	String API_SCANS_STATIC_ANALYZER = "/api/V2/Scans/StaticAnalyzer/%s"; //$NON-NLS-1$
	/**
	 * Takes three arguments, which fill the three segments after /api/ in order; String.format
	 * given fewer arguments throws MissingFormatArgumentException.
	 */
	String API_NONCOMPLIANT_ISSUES = "/api/%s/%s/%s/NonCompliantIssues"; //$NON-NLS-1$
	/**
	 * These report paths and API_APPS_SEARCH spell the segment as lowercase v2, unlike the V2 used
	 * elsewhere. API_REPORTS_ISSUES takes two arguments, and the other two report paths take one
	 * each.
	 */
	String API_REPORTS_ISSUES = "/api/v2/Reports/Issues/%s/%s"; //$NON-NLS-1$
	String API_REPORTS_STATUS = "/api/v2/Reports/%s"; //$NON-NLS-1$
	String API_REPORTS_DOWNLOAD = "/api/v2/Reports/Download/%s"; //$NON-NLS-1$

	String API_APPS = "/api/V2/Apps"; //$NON-NLS-1$
	String API_APPS_SEARCH = "/api/v2/Apps/Search"; //$NON-NLS-1$
	String IDE_LOGIN_URL = "/api/ideclientuilogin"; //$NON-NLS-1$
		
	/* API parameter names */
	String AUTHORIZATION = "Authorization"; //$NON-NLS-1$
	String ACCESS_TOKEN = "access_token"; //$NON-NLS-1$
	/**
	 * Ends with a space, so BEARER + token builds the Authorization header value directly, for
	 * example "Bearer abc123".
	 */
	String BEARER = "Bearer "; //$NON-NLS-1$
	String BINDING_ID = "Bindingid"; //$NON-NLS-1$
	String CLIENT_ID = "client_id"; //$NON-NLS-1$
	String CLIENT_SECRET = "client_secret"; //$NON-NLS-1$
	String EMAIL_NOTIFICATION = "EnableMailNotification"; //$NON-NLS-1$
	String EXPIRE = "Expire"; //$NON-NLS-1$
	String APP_ID = "AppId"; //$NON-NLS-1$
	String EXECUTION_FILE_ID = "ARSAFileId"; //$NON-NLS-1$
	String FILE_ID = "FileId"; //$NON-NLS-1$
	String FILE_EXPIRATION = "FileExpiration"; //$NON-NLS-1$
	String FILE_TO_UPLOAD = "fileToUpload"; //$NON-NLS-1$
	String GRANT_TYPE = "grant_type"; //$NON-NLS-1$
	String ID = "Id"; //$NON-NLS-1$
	String LOCALE = "Locale"; //$NON-NLS-1$
	String PASSWORD = "Password"; //$NON-NLS-1$
	String PROFILE = "profile"; //$NON-NLS-1$
	String PROVIDER = "Provider"; //$NON-NLS-1$
	String REMEMBER_ME = "RememberMe"; //$NON-NLS-1$
	String SCAN_ID = "scanId"; //$NON-NLS-1$
	String SCAN_DATA = "scanData"; //$NON-NLS-1$
	String SCAN_NAME = "ScanName"; //$NON-NLS-1$
	String TOKEN = "Token"; //$NON-NLS-1$
	String TOKEN_TYPE = "token_type"; //$NON-NLS-1$
	String USE_LOCAL_LOGIN = "UseLocalLogin"; //$NON-NLS-1$
	String USERNAME = "Username"; //$NON-NLS-1$
	String NAME = "Name"; //$NON-NLS-1$
	String ATTRIBUTES = "Attributes"; //$NON-NLS-1$
	String TAGS = "tags"; //$NON-NLS-1$
	String KEY_ID = "KeyId"; //$NON-NLS-1$
	String KEY_SECRET = "KeySecret"; //$NON-NLS-1$

	/**
	 * Standard HTTP header names. CHARSET and UTF8 are the name and value of the media-type
	 * charset parameter, as in "charset=utf-8".
	 */
	String ACCEPT = "Accept"; //$NON-NLS-1$
	String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	String CONTENT_DISPOSITION = "Content-Disposition"; //$NON-NLS-1$
	String CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$
	String CHARSET = "charset"; //$NON-NLS-1$
	String UTF8 = "utf-8"; //$NON-NLS-1$
	String MESSAGE = "Message"; //$NON-NLS-1$

	/**
	 * Field names whose case differs from entry to entry, such as "JobId", "scanId" and
	 * "NHighIssues", are kept exactly as written.
	 */
	String JOB_ID = "JobId"; //$NON-NLS-1$
	String JOB_STATUS = "JobStatus"; //$NON-NLS-1$
	String VERSION_NUMBER = "VersionNumber"; //$NON-NLS-1$
	String LATEST_EXEC = "LatestExecution"; //$NON-NLS-1$
	String STATUS = "Status"; //$NON-NLS-1$
	String USER_MSG = "UserMessage"; //$NON-NLS-1$
	String END_TIME = "ScanEndTime"; //$NON-NLS-1$
	String HIGH_COUNT = "NHighIssues"; //$NON-NLS-1$
	String MEDIUM_COUNT = "NMediumIssues"; //$NON-NLS-1$
	String LOW_COUNT = "NLowIssues"; //$NON-NLS-1$
}

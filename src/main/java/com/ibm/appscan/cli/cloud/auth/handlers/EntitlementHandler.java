/*
 * Asks the server for the tenant's details and reports whether its active technologies include the
 * static or the open-source analyzer. The server and authorization header come from the shared
 * authentication provider and are read once in the constructor, so both checks reuse them, and
 * each check sends its own GET. A failed response is printed and logged and yields false, while IO
 * and JSON errors propagate to the caller.
 */
package com.ibm.appscan.cli.cloud.auth.handlers;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IConsole;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Checks which analysis technologies the current tenant is entitled to.
 */
public class EntitlementHandler implements SaaSConstants {
	private IConsole m_console;
	private AuthenticationProvider m_authProvider;
	private HttpClient m_httpClient;
	private Map<String, String> m_request_headers;
	private String m_request_url;
	
	public EntitlementHandler() {
		m_console = CommonCLICore.getIOConsole();
		m_authProvider = AuthenticationProvider
				.getInstance();
		m_httpClient = new HttpClient();
		m_request_headers = m_authProvider.getAuthorizationHeader();
		m_request_url = m_authProvider.getServer() + "/api/v4/Account/TenantInfo"; //$NON-NLS-1$
	}	

	/**
	 * @return <CODE>true</CODE> if the user is entitled to access ASoC static analyzer.
	 * @throws IOException
	 * @throws JSONException
	 */
	public boolean hasSASTEntitlement() throws IOException, JSONException {		
		HttpResponse response = m_httpClient.get(m_request_url, m_request_headers, null);
		if (response.isSuccess()){
			JSONObject object = (JSONObject) response.getResponseBodyAsJSON();
		 	String subscriptionType = object.optString("ActiveTechnologies"); //$NON-NLS-1$
			// Entitlement is denied only when the technology list is present and lacks
			// StaticAnalyzer, so any other successful response counts as entitled; a value such as
			// "StaticAnalyzer,ScaAnalyzer" passes because contains is a substring test.
			if (subscriptionType != null && !subscriptionType.contains("StaticAnalyzer")){ //$NON-NLS-1$
			    // The denial is only logged, not printed to the console.
			    CommonCLICore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("no.sast.entitlement")));
			    return false;
		    }		 	
		}    	
		else {
    		// A non-success response is shown on the console and also written to the log.
    		m_console.println(Messages.getMessage("entitlement.check.connection.error")); //$NON-NLS-1$
    		CommonCLICore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("entitlement.check.connection.error"))); //$NON-NLS-1$
    		return false;	    	
    	}
		return true;
	}

	/**
	 * @return <CODE>true</CODE> if the user is entitled to access ASoC open source analyzer.
	 * @throws IOException
	 * @throws JSONException
	 */
	public boolean hasOpenSourceEntitlement() throws IOException,
			JSONException {
			// A fresh request is sent even if the static check has just fetched the same data.
			HttpResponse response = m_httpClient.get(m_request_url, m_request_headers, null);
			if (response.isSuccess()){
				JSONObject object = (JSONObject) response.getResponseBodyAsJSON();
			 	String subscriptionType = object.optString("ActiveTechnologies"); //$NON-NLS-1$
			    // Unlike the static check, entitlement here requires ScaAnalyzer to appear in the
			    // list; anything else is denied.
			    if(subscriptionType.contains("ScaAnalyzer")) //$NON-NLS-1$
			    	return true;
			    else{
			    	CommonCLICore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("no.opensource.entitlement")));
			    	return false;
			    }
			}    	
			else {
	    		m_console.println(Messages.getMessage("entitlement.check.connection.error")); //$NON-NLS-1$
	    		CommonCLICore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("entitlement.check.connection.error"))); //$NON-NLS-1$
	    		return false;	    	
	    	}
	}
}

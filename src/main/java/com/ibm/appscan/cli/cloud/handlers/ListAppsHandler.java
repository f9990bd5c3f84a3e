package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.common.logging.Message;

import java.io.IOException;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * ListAppsHandler class
 */
public class ListAppsHandler extends SAHandler {
	
	public ListAppsHandler() {
		super();
		// The adapter is installed once in the constructor, so every call on this instance reports
		// through it.
		setProgressAdapter(new ProgressAdapter());
	}

	/**
	 * Prints the given list of apps to the standard output
	 * @param apps the list of apps to print
	 * @throws JSONException
	 */
	void listApps(JSONArray apps) throws JSONException {
		if (apps.isEmpty()) {
			// An empty list is printed, as the scan list does.
			CommonCLICore.getIOConsole().println(Messages.getMessage("err.apps.none"));
		} else {
			for (int i=0; i<apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				// Each app prints as "Name [ Id ]", e.g. "MyApp [ 1234 ]".
				CommonCLICore.getIOConsole().println(app.getString("Name")+" [ "+app.getString("Id")+" ]");
			}
		}
	}
	
	/**
	 * List available apps
	 */
	public void listApps() {
		try {
			// check if the token has expired or the environment is not SCX
			if(m_authProvider.isTokenExpired() || !"SCX".equalsIgnoreCase(m_authProvider.getApiEnvironment())) {
				getProgressAdapter().setStatus(new Message(Message.ERROR,Messages.getMessage("err.scx.only")));
				return;
			}
			
			// go get the list of apps
			JSONArray apps = getApps();
			// print the list
			listApps(apps);
		} catch (JSONException e) {
			getProgressAdapter().setStatus(new Message(e));
		} catch (IOException e) {
			getProgressAdapter().setStatus(new Message(e));
		}
		
		
	}
	
}

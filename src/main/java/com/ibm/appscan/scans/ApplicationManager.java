/*
 * Creates or lists applications on the service through an SAHandler and turns JSON parse failures
 * into IOException. Each public method first gets its handler from getHandler. getHandler attaches
 * the caller's Progress and throws TokenExpiredException, carrying the progress status text, when
 * the token has expired.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.cli.cloud.handlers.SAHandler;
import com.ibm.appscan.scans.exceptions.TokenExpiredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ApplicationManager {

	private static SAHandler getHandler(Progress progress) throws TokenExpiredException {
		SAHandler handler = new SAHandler();
		handler.setProgressAdapter(progress);
		if (handler.isTokenExpired()) {
			throw new TokenExpiredException(progress.getStatus().getText());
		}
		return handler;
	}
	
	public static Application create(Application app, Progress progress) throws TokenExpiredException, IOException {
		SAHandler handler = getHandler(progress);
		try {
			// The Application passed in is changed in place and returned, with its id taken from
			// the reply's "Id" field.
			JSONObject obj = handler.createApp(app.getLabel());
			app.setId(obj.getString("Id")); //$NON-NLS-1$
			return app;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	public static List<Application> getApps(Progress progress) throws TokenExpiredException, IOException {
		SAHandler handler = getHandler(progress);
		List<Application> apps = new ArrayList<Application>();
		try {
			JSONArray array = handler.getApps();
			// A JSONException on any element aborts the whole listing, so no partial list is
			// returned.
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Application app = new Application();
				app.setId(obj.getString("Id")); //$NON-NLS-1$
				app.setLabel(obj.getString("Name")); //$NON-NLS-1$
				apps.add(app);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return apps;
	}
}

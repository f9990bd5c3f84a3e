/*
 * Tracks the scans stored as subdirectories of one root, keyed by subdirectory name. It also holds
 * the application new scans are filed under, kept in the root's .app file. update syncs the
 * in-memory map with the disk and can also poll each scan. submitScan uploads a subdirectory's
 * single .irx file and starts a scan, and clearScans deletes scans and returns those removed.
 * Map-changing methods are synchronized, and the ConcurrentHashMap lets readers of getScans
 * iterate during changes.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.cli.cloud.handlers.FileHandler;
import com.ibm.appscan.cli.cloud.handlers.SAHandler;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.scans.exceptions.TokenExpiredException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ScanManager {

	private File m_directory;
	private Application m_app;
	private Map<String, ScanInstance> m_instances = new ConcurrentHashMap<String, ScanInstance>();
	
	public ScanManager(File directory) throws IOException {
		m_directory = directory;
		m_app = new Application();
		m_app.readFrom(directory);
	}
	
	public Application getApp() {
		// Resets the cached application to id "0" if the .app file has been removed since it was
		// read.
		m_app.validate(m_directory);
		return m_app;
	}
	
	public void setApp(Application app) throws IOException {
		// The file is written first, so a failed write keeps the previous application.
		app.writeTo(m_directory);
		m_app = app;
	}
	
	private synchronized void update(boolean deepUpdate, Progress progress) throws TokenExpiredException, IOException {
		// Entries whose directory has vanished are dropped first, so deleted directories stop
		// being reported.
		Iterator<String> iter = m_instances.keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			if (!m_instances.get(name).exists()) {
				iter.remove();
			}
		}
		
		File[] directories = m_directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
			
		});
		
		if (directories != null) {
			for (File directory : directories) {
				String name = directory.getName();
				// Known scans are polled only on a deep update. New directories are added only if
				// create accepts them, and on a deep update they are polled before being added.
				if (m_instances.containsKey(name)) {
					if (deepUpdate) {
						m_instances.get(name).update(progress);
					}
				} else {
					ScanInstance instance = ScanInstance.create(directory);
					if (instance != null) {
						if (deepUpdate) {
							instance.update(progress);
						}
						m_instances.put(name, instance);
					}
				}
			}
		}
	}
	
	public void shallowUpdate() {
		try {
			// A shallow update never polls, so the null progress is never used; both checked
			// exceptions are swallowed.
			update(false, null);
		} catch (TokenExpiredException e) {
		} catch (IOException e) {}
	}
	
	public void deepUpdate(Progress progress) throws TokenExpiredException, IOException {
		update(true, progress);
	}
	
	private ScanInstance createScanInstance(File directory, String id, String name) throws IOException {
		// Resets the directory for a fresh scan. Old id files, the failure marker and the response
		// are removed before the new <id>.id is created, so the instance starts Running, or Failed
		// for the FAILED sentinel.
		for (File file : DirectoryUtil.getFiles(directory, ScanInstance.DOT_ID)) {
			file.delete();
		}
		
		new File(directory, ".failed").delete();
		new File(directory, "response.json").delete();
		
		File idFile = new File(directory, id+ScanInstance.DOT_ID);
		idFile.createNewFile();
		try {
			ScanInstance instance = new ScanInstance(directory, idFile);
			m_instances.put(name, instance);
			
			return instance;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	public synchronized ScanInstance submitScan(String name, Locale locale, Progress progress) throws TokenExpiredException, IOException {
		ScanInstance existing = m_instances.get(name);
		// Only an absent or Failed scan may be resubmitted. null is also returned when the
		// directory lacks exactly one .irx file.
		if (existing != null && existing.getStatus() != ScanStatus.Failed) {
			return null;
		}
		
		File directory = new File(m_directory, name);
		File[] files = DirectoryUtil.getFiles(directory, ".irx");
		if (files.length != 1) {
			return null;
		}
		
		// Copies the current application into the scan directory so the instance can report its
		// app id and name.
		getApp().writeTo(directory);
		
		SAHandler handler = new SAHandler();
		handler.setProgressAdapter(progress);
		// Each failure path records a FAILED instance before throwing, so the scan shows as Failed
		// instead of vanishing.
		if (handler.isTokenExpired()) {
			createScanInstance(directory, ScanInstance.FAILED, name);
			throw new TokenExpiredException(progress.getStatus().getText());
		}
		String id;
		try {
			FileHandler fileHandler = new FileHandler();
			fileHandler.setProgressAdapter(progress);
			
			// The upload yields a file id, which is then replaced by the id of the scan created
			// from that file. The scan goes to the chosen application, or to a default application
			// named by the locale's DEFAULT_APP message when no id is set.
			id = fileHandler.uploadFile(files[0]);
			if (id != null) {
				Application app = getApp();
				if (app.hasId()) {
					handler.setAppId(app.getId());
				} else {
					handler.initDefaultApp(Messages.get(locale).DEFAULT_APP);
				}
				JSONObject obj= handler.createAndExecuteScan(id, name, "false", Locales.getSupportedLocaleString(locale)); //$NON-NLS-1$
				id = (obj == null) ? null : obj.getString("Id"); //$NON-NLS-1$
			}
			
			if (id == null) {
				throw new IOException(progress.getStatus().getText());
			}
		} catch (JSONException e) {
			createScanInstance(directory, ScanInstance.FAILED, name);
			throw new IOException(e);
		} catch (IOException e) {
			createScanInstance(directory, ScanInstance.FAILED, name);
			throw e;
		}
		
		return createScanInstance(directory, id, name);
	}
	
	public Map<String, ScanInstance> getScans() {
		return Collections.unmodifiableMap(m_instances);
	}
	
	public synchronized Map<String, ScanInstance> clearScans(List<String> names, Progress progress) throws TokenExpiredException, IOException {
		// An empty list clears every scan that delete accepts without force, that is all but
		// running ones. Listed names are deleted with force. The caller's list is changed: each
		// matched name is removed whether or not its delete succeeded.
		boolean clearCompleted = names.isEmpty();
		Map<String, ScanInstance> removedScans = new Hashtable<String, ScanInstance>();
		Iterator<Map.Entry<String, ScanInstance>> iter  = m_instances.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ScanInstance> entry = iter.next();
			String name = entry.getKey();
			ScanInstance instance = entry.getValue();
			boolean force = false;
			// Because || short-circuits, force is assigned only for a non-empty list.
			if (clearCompleted || (force = names.contains(name))) {
				if (instance.delete(force, progress)) {
					iter.remove();
					removedScans.put(name, instance);
				}
				names.remove(name);
			}
		}
		
		//Scan instances previously removed
		for (String name : names) {
			removedScans.put(name, new ScanInstance());
		}
		
		return removedScans;
	}
}

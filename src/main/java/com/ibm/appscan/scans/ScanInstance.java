/*
 * Represents one scan as a directory whose marker files carry its state: "<id>.id" names it,
 * ".failed" marks failure, "response.json" holds the final execution details, and
 * "result/report.html" marks downloaded results. getStatus derives Failed, Complete, Ready or
 * Running from these. update polls the service while Running and writes response.json once the
 * scan ends. downloadResults fetches the reports while Ready, and delete either retires the id
 * file or removes the scan remotely and locally. The three mutating methods are synchronized on
 * the instance.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.cli.cloud.handlers.SAHandler;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.scans.exceptions.TokenExpiredException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ScanInstance {

	public final static String FAILED = "failed"; //$NON-NLS-1$
	public final static String DOT_ID = ".id"; //$NON-NLS-1$
	public final static String DOT_DEL = ".del"; //$NON-NLS-1$
	/**
	 * The 'Z' is a quoted literal and is not read as a zone, so the UTC zone set below is what
	 * places the parsed time.
	 */
	private final static DateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); //$NON-NLS-1$
	static {
		DF.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
	}
	private final static String RESULT_DIR = "result/"; //$NON-NLS-1$
	
	private File m_directory = null;
	private String m_id;
	private String m_appId;
	private String m_appName;
	private long m_start = 0l;
	private File m_response;
	private JSONObject m_data = null;
	private File m_failed;
	private int m_failCount = 0;
	
	/**
	 * Instance with no directory: exists is false and getStatus reports Failed. clearScans uses it
	 * as a placeholder.
	 */
	ScanInstance() {}
	
	ScanInstance(File directory, File id) throws IOException, JSONException {
		m_directory = directory;
		// The id is the id file's base name, and the start time is that file's modification time,
		// so recreating the file restarts the clock.
		m_id = FileUtil.getBaseName(id);
		m_start = id.lastModified();
		
		File[] files = DirectoryUtil.getFiles(directory, Application.DOT_APP);
		// App id and name are read only when getFiles finds exactly one .app match; otherwise both
		// stay null.
		if (files.length == 1) {
			Application app = new Application();
			app.readFrom(m_directory);
			m_appId = app.getId();
			m_appName = app.getLabel();
		}
		
		m_response = new File(directory, "response.json");
		if (m_response.exists()) {
			FileReader reader = new FileReader(m_response);
			try {
				m_data = (JSONObject)JSON.parse(reader);
			} finally {
				reader.close();
			}
		}
		
		m_failed = new File(directory, ".failed");
		// An instance with the FAILED sentinel id gets the marker at once, so it reports Failed
		// from construction on.
		if (FAILED.equals(m_id)) {
			m_failed.createNewFile();
		}
	}
	
	public static ScanInstance create(File directory) {
		File[] files = DirectoryUtil.getFiles(directory, DOT_ID);
		// A directory without exactly one id file, or whose files fail to read or parse, yields
		// null.
		if (files.length == 1) {
			try {
				return new ScanInstance(directory, files[0]);
			} catch (Exception e) {}
		}
		return null;
	}
	
	public boolean exists() {
		return (m_directory != null && m_directory.exists());
	}
	
	public synchronized boolean delete(boolean force, Progress progress)
			throws TokenExpiredException, IOException {
		ScanStatus status = getStatus();
		if (status == ScanStatus.Running && !force) {
			return false;
		}
		
		// Finished scans keep their files. Renaming <id>.id to <id>.del hides them from create. If
		// the rename fails, the id file is deleted and that result is returned.
		if (status == ScanStatus.Complete || status == ScanStatus.Ready) {
			//Mark as deleted by renaming the id file
			File idFile = new File(m_directory, m_id+DOT_ID);
			if (!idFile.renameTo(new File(m_directory, m_id+DOT_DEL))) {
				return idFile.delete();
			}
			return true;
		}
		
		// Failed scans, and running ones when forced, are deleted on the service first. The FAILED
		// sentinel is skipped because it was never submitted.
		if (!FAILED.equals(m_id)) {
			SAHandler handler = new SAHandler();
			handler.setProgressAdapter(progress);
			if (handler.isTokenExpired()) {
				throw new TokenExpiredException(progress.getStatus().getText());
			}
			handler.deleteScan(m_id);
		}
		
		if (exists()) {
			DirectoryUtil.delete(m_directory);
		}
		
		return true;
	}
	
	public long getStartTime() {
		return m_start;
	}

	/**
	 * Throws when ScanEndTime is missing or does not match DF; getEndTime treats any such error as
	 * no end time.
	 */
	private long getRealEndTime() throws JSONException, ParseException {
		String dateString = m_data.getString("ScanEndTime");
		return DF.parse(dateString).getTime(); 
	}
	
	public long getEndTime() {
		// The end time falls back from the service value to the .failed timestamp, then to
		// response.json's timestamp, and last to the start time. The start time is also what an
		// instance without a directory returns.
		if (m_directory != null) {
			if (m_data != null) {
				try {
					return getRealEndTime();
				} catch (Exception e) {}
			}
		
			if (m_failed.exists()) {
				return m_failed.lastModified();
			}
			if (m_response.exists()) {
				return m_response.lastModified();
			}
		}
		
		return m_start;
	}
	
	public ScanStatus getStatus() {
		// Order matters. The failure marker wins even over a downloaded report, and Complete is
		// checked before Ready because response.json remains after download.
		if (m_directory == null || m_failed.exists()) {
			return ScanStatus.Failed;
		}
		
		if (hasResult()) {
			return ScanStatus.Complete;
		}
		
		if (m_response.exists()) {
			return ScanStatus.Ready;
		}
		
		return ScanStatus.Running;
	}
	
	public String getMessage() {
		return (m_data == null) ? "" : m_data.optString("UserMessage", ""); //$NON-NLS-1$
	}
	
	public long getHighCount() {
		try {
			// -1 means the count is not known, either before response.json exists or when the
			// field is absent.
			return (m_data == null) ? -1l : m_data.getLong("NHighIssues"); //$NON-NLS-1$
		} catch (JSONException e) {
			return -1l;
		}
	}
	
	public long getMediumCount() {
		try {
			return (m_data == null) ? -1l : m_data.getLong("NMediumIssues"); //$NON-NLS-1$
		} catch (JSONException e) {
			return -1l;
		}
	}
	
	public long getLowCount() {
		try {
			return (m_data == null) ? -1l : m_data.getLong("NLowIssues"); //$NON-NLS-1$
		} catch (JSONException e) {
			return -1l;
		}
	}
	
	public String getAppId() {
		return m_appId;
	}
	
	public String getAppName() {
		return m_appName;
	}
	
	/**
	 * Polls only while Running. The reply's LatestExecution object gets the top-level AppId and Id
	 * copied into it, and that object is what response.json stores.
	 */
	public synchronized void update(Progress progress) throws TokenExpiredException, IOException {
		if (getStatus() != ScanStatus.Running) {
			return;
		}
		
		SAHandler handler = new SAHandler();
		handler.setProgressAdapter(progress);
		if (handler.isTokenExpired()) {
			throw new TokenExpiredException(progress.getStatus().getText());
		}
		
		try {
			JSONObject json = handler.getScanDetails(m_id);
			if (json != null) {
				String appId = json.getString("AppId");
				String scanId = json.getString("Id");
				json = json.getJSONObject("LatestExecution");
				json.put("AppId", appId); //$NON-NLS-1$
				json.put("Id", scanId); //$NON-NLS-1$
				String status = json.getString("Status");
				
				// Nothing is written while the scan still runs, so the status stays Running until
				// the next poll.
				if (ScanStatus.Running.toString().equals(status)) {
					return;
				}
				
				// A failed execution is still saved, but the marker makes getStatus report Failed
				// instead of Ready.
				if (ScanStatus.Failed.toString().equals(status)) {
					m_failed.createNewFile();
				}
				
				FileWriter writer = new FileWriter(m_response);
				try {
					json.write(writer);
					m_data = json;
				} finally {
					writer.close();
				}

				return;
			}
		} catch (Exception e) {
			progress.setStatus(new Message(e));
			
		}
		
		// A null reply or an exception counts as a failed poll. The post-increment compares the
		// old count, so counts 0 to 3 pass and the fifth failed poll marks the scan failed. The
		// counter lives only in memory.
		if (m_failCount++ > 3) {
			m_failed.createNewFile();
		}
	}
	
	public synchronized boolean downloadResults(Progress progress) throws TokenExpiredException, IOException {
		// Fetches only when Ready. Files already on disk are not fetched again, so a retry resumes
		// where it stopped.
		if (getStatus() != ScanStatus.Ready) {
			return false;
		}
		
		SAHandler handler = new SAHandler();
		handler.setProgressAdapter(progress);
		if (handler.isTokenExpired()) {
			throw new TokenExpiredException(progress.getStatus().getText());
		}
		
		new File(m_directory, RESULT_DIR).mkdirs();
		try {
			File file = new File(m_directory, getAssessment());
			// The rawxml report is saved under the assessment.xml name; failing to get it only
			// downgrades the status to a warning.
			if (!file.exists() && !handler.getReport(m_id, "rawxml", file)) { //$NON-NLS-1$
				progress.setStatus(new Message(Message.WARNING, progress.getStatus().getText()));
			}
			
			file = new File(m_directory, getReport());
			if (!file.exists() && !handler.getReport(m_id, "html", file)) { //$NON-NLS-1$
				// A missing HTML report is an error; once report.html exists, getStatus reports
				// Complete.
				throw new IOException(progress.getStatus().getText());
			}
			return true;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	public String getAssessment() {
		return (RESULT_DIR + "assessment.xml");
	}
	
	public String getAssessmentChecked() {
		String assessment = getAssessment();
		// Falls back to the assessment.rawxml path when assessment.xml is absent, without checking
		// that the fallback exists.
		return new File(m_directory, assessment).exists() ? assessment : (RESULT_DIR + "assessment.rawxml");
	}
	
	public String getReport() {
		return (RESULT_DIR + "report.html");
	}
	
	public boolean hasResult() {
		return (m_directory != null && new File(m_directory, getReport()).exists());
	}
	
	public String getId() {
		return m_id;
	}
}

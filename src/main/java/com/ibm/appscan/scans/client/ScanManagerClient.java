package com.ibm.appscan.scans.client;

import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.utils.LocaleUtil;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.ServiceStarter;
import com.ibm.appscan.scans.client.event.IScanManagerEventListener;
import com.ibm.appscan.scans.client.event.ScanManagerEvent;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * The top-level entry point for communicating with a Scan Manager service.
 */
public final class ScanManagerClient {

    private static final String MANAGERS_API = "/managers"; //$NON-NLS-1$
    private static final String SCANS_API = "/scans"; //$NON-NLS-1$
    private static final String RESULT_API = "/result"; //$NON-NLS-1$
    private static final String AUTH_API = "/auth"; //$NON-NLS-1$

    private File m_directory;
    // URL endpoints
    String m_baseEndpoint;
    /**
     * Manager URL taken from the Location header in initialize(); it stays null until then, and
     * every scan request is built on it.
     */
    String m_endpoint;

    private ApplicationManager m_appManager;
    private ReportManager m_reportManager;

    /**
     * Copy-on-write lets listeners be added or removed while events fire on the auto-update
     * thread; each firing iterates a snapshot.
     */
    private List<IScanManagerEventListener> m_listeners = new CopyOnWriteArrayList<IScanManagerEventListener>();

    /**
     * Keyed by scan name. The Hashtable synchronizes each call, and getScans() locks it while
     * copying.
     */
    private Map<String, ScanInstance> m_scans = new Hashtable<String, ScanInstance>();

    HttpClient m_http = null;

    private ScheduledExecutorService m_exec = null;

    private ScheduledFuture<?> m_future = null;

    IExceptionHandler m_handler = new DefaultExceptionHandler();

    /**
     * Create a new client for a Scan Manager environment.
     * 
     * @param directory
     *            The directory used by the Scan Manager service
     * @param server
     *            The base URL of a Scan Manager server (e.g.
     *            http://127.0.0.1)
     */
    public ScanManagerClient(File directory, String server) {
        m_directory = directory;
        m_baseEndpoint = server + "/ScanManager/rest/v1"; //$NON-NLS-1$
    }

    /**
     * Get the associated directory, as specified in the constructor.
     * 
     * @return A directory
     */
    public File getDirectory() {
        return m_directory;
    }

    /**
     * Add an event listener which will be notified of updates to scan status.
     * 
     * @param listener
     *            The listener
     */
    public void addScanManagerEventListener(IScanManagerEventListener listener) {
        m_listeners.add(listener);
    }

    /**
     * Remove a previously added event listener.
     * 
     * @param listener
     *            The listener
     */
    public void removeScanManagerEventListener(IScanManagerEventListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Listeners run on the calling thread, which is the executor thread during auto-update. An
     * exception from one listener skips the remaining listeners and propagates to the caller.
     */
    private void fireScanAddedEvent(Collection<ScanInstance> scans) {
        ScanManagerEvent event = new ScanManagerEvent(scans);
        for (IScanManagerEventListener listener : m_listeners) {
            listener.scanAdded(event);
        }
    }

    private void fireScanUpdatedEvent(Collection<ScanInstance> scans) {
        ScanManagerEvent event = new ScanManagerEvent(scans);
        for (IScanManagerEventListener listener : m_listeners) {
            listener.scanUpdated(event);
        }
    }

    private void fireScanCompletedEvent(Collection<ScanInstance> scans) {
        ScanManagerEvent event = new ScanManagerEvent(scans);
        for (IScanManagerEventListener listener : m_listeners) {
            listener.scanCompleted(event);
        }
    }

    private void fireScanRemovedEvent(Collection<ScanInstance> scans) {
        ScanManagerEvent event = new ScanManagerEvent(scans);
        for (IScanManagerEventListener listener : m_listeners) {
            listener.scanRemoved(event);
        }
    }

    /**
     * Merges a server list into the known scans: unknown names are added and known ones are
     * updated in place. Scans missing from the array are kept. Events fire only after the whole
     * array is processed, in the order added, updated, completed.
     */
    private void processScans(JSONArray array) throws JSONException {
        Map<String, ScanInstance> addedScans = new Hashtable<String, ScanInstance>();
        List<ScanInstance> updatedScans = new ArrayList<ScanInstance>();
        List<ScanInstance> completedScans = new ArrayList<ScanInstance>();
        int len = array.length();
        for (int i = 0; i < len; ++i) {
            JSONObject obj = (JSONObject) array.getJSONObject(i);
            ScanInstance scan = ScanInstance.create(this, obj);
            if (scan == null)
                continue;

            String name = scan.getName();
            ScanInstance existing = m_scans.get(name);
            if (existing == null) {
                m_scans.put(name, scan);
                addedScans.put(name, scan);
            }
            else {
                ScanStatus oldStatus = existing.getStatus();
                if (existing.updateFrom(scan)) {
                    ScanStatus newStatus = existing.getStatus();
                    // A scan counts as completed only on the change into Complete, Failed or
                    // Ready; later changes while in one of those states are reported as updates.
                    if (oldStatus != newStatus && (newStatus == ScanStatus.Complete || newStatus == ScanStatus.Failed || newStatus == ScanStatus.Ready)) {
                        completedScans.add(existing);
                    }
                    else {
                        updatedScans.add(existing);
                    }
                }
            }
        }

        if (!addedScans.isEmpty())
            fireScanAddedEvent(addedScans.values());
        if (!updatedScans.isEmpty())
            fireScanUpdatedEvent(updatedScans);
        if (!completedScans.isEmpty())
            fireScanCompletedEvent(completedScans);
    }

    /**
     * Removes one stored value equal to each parsed entry; listeners receive the parsed instances,
     * not the stored ones.
     */
    private void processRemovedScans(JSONArray array) throws JSONException {
        List<ScanInstance> removedScans = new ArrayList<ScanInstance>();
        int len = array.length();
        for (int i = 0; i < len; ++i) {
            JSONObject obj = (JSONObject) array.getJSONObject(i);
            ScanInstance scan = ScanInstance.create(this, obj);
            if (scan == null)
                continue;

            if (m_scans.values().remove(scan))
                removedScans.add(scan);
        }

        if (!removedScans.isEmpty())
            fireScanRemovedEvent(removedScans);
    }

    /*
     * Starts scan manager service and initializes a manager for the directory
     */
    HttpResponse initialize(HttpClient http, boolean startService) throws IOException {
        if (startService)
            ServiceStarter.startService();

        try {
            // The absolute directory path is sent as form field "path" to register the manager for
            // this directory.
            return http.postForm(m_baseEndpoint + MANAGERS_API, null, Collections.singletonMap("path", m_directory.getAbsolutePath().toCharArray())); //$NON-NLS-1$
        }
        catch (ConnectException ce) {
            // Turning ConnectException into a plain IOException stops the retry handlers in the
            // public methods from recursing again while the server is still unreachable.
            throw new IOException(Messages.getMessage("connect.failed"), ce); //$NON-NLS-1$
        }
    }

    /*
     * Starts scan manager service, initializes a manager for the directory
     * and fails if the response is not successful.
     */
    HttpResponse initialize(HttpClient http) throws IOException {
        // Always tries to start the service first; a non-success response becomes an HTTPException
        // carrying that response.
        HttpResponse response = initialize(http, true);
        if (!response.isSuccess()) {
            throw new HTTPException(Messages.getMessage("init.failed", m_directory.getAbsolutePath(), response.getResponseCode()), response); //$NON-NLS-1$
        }
        return response;
    }

    /**
     * Initialize the client. This method must be called to instantiate the
     * service and prepare it for run.
     * 
     * @throws IOException
     *             If the service was not started successfully
     */
    public synchronized void initialize() throws IOException {
        // Repeat calls are ignored. m_http is assigned only after the manager request succeeds, so
        // a failed start can be retried. A failure parsing the scan list comes after that
        // assignment and cannot be retried this way.
        if (m_http != null)
            return;

        HttpClient http = new HttpClient();
        HttpResponse response = initialize(http);

        m_endpoint = response.getHeaderField("Location"); //$NON-NLS-1$
        m_http = http;

        m_appManager = new ApplicationManager(this);
        m_reportManager = new ReportManager(this);
        // The executor exists only after this call, so autoUpdate() and shutdown() require a prior
        // successful initialize().
        m_exec = Executors.newSingleThreadScheduledExecutor();

        try {
            processScans((JSONArray) response.getResponseBodyAsJSON());
        }
        catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Get the application manager.
     * 
     * @return The application manager
     */
    public ApplicationManager getAppManager() {
        return m_appManager;
    }

    /**
     * Get the report manager.
     * 
     * @return The report manager
     */
    public ReportManager getReportManager() {
        return m_reportManager;
    }

    /**
     * Get a list of known scans. The returned list is a copy to avoid
     * concurrent modifications.
     * 
     * @return A list of known scans
     */
    public List<ScanInstance> getScans() {
        synchronized (m_scans) {
            return new ArrayList<ScanInstance>(m_scans.values());
        }
    }

    /**
     * Set the handler to use for exceptions raised from the
     * {@link #autoUpdate(long)} method.
     * 
     * @param handler
     *            The handler
     */
    public void setExceptionHandler(IExceptionHandler handler) {
        m_handler = handler;
    }

    private String uriEncode(String path) throws IOException {
        try {
            // Percent-encodes characters illegal in a URI, so "my scan" becomes "my%20scan"; legal
            // characters such as '/' and '?' pass through unchanged.
            return new URI(null, path, null).toString();
        }
        catch (URISyntaxException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Submit a pre-configured scan with a specified name.
     * 
     * @param name
     *            A scan name
     * @throws IOException
     *             If the scan was not submitted successfully
     * @throws IllegalArgumentException
     *             If there is already a scan with the specified name
     */
    public synchronized void submitScan(String name) throws IOException {
        // Only locally known names are checked; a name held only by the server is left to the
        // server's response.
        if (m_scans.containsKey(name))
            throw new IllegalArgumentException();

        HttpResponse response;
        int status;
        // Retry rules shared by the requests below: a refused connection restarts the service and
        // re-registers the directory. A 403 retries only if the handler reports a renewed token. A
        // 404 re-registers without restarting the service and retries only if that made the manager
        // anew (201), so a 404 of a registered manager is an error. A second refused connection
        // ends in initialize's IOException; retries are recursive calls, which the reentrant lock
        // allows.
        try {
            response = m_http.post(m_endpoint + SCANS_API + '/' + uriEncode(name), Collections.singletonMap("Accept-Language", LocaleUtil.toString(Locale.getDefault())), null); //$NON-NLS-1$
            status = response.getResponseCode();
        }
        catch (ConnectException ce) {
            initialize(m_http);
            submitScan(name);
            return;
        }
        if (status == 403 && m_handler.handleTokenExpired()) {
            submitScan(name);
            return;
        }
        if (status == 404 && initialize(m_http, false).getResponseCode() == 201) {
            submitScan(name);
            return;
        }
        if (!response.isSuccess()) {
            throw new HTTPException(Messages.getMessage("submit.failed", name, status), response); //$NON-NLS-1$
        }

        try {
            JSONObject obj = (JSONObject) response.getResponseBodyAsJSON();
            ScanInstance instance = ScanInstance.create(this, obj);
            if (instance != null) {
                // Stored under the requested name, not the name the instance reports.
                m_scans.put(name, instance);
                fireScanAddedEvent(Collections.singletonList(instance));
            }
        }
        catch (JSONException ex) {
            throw new IOException(ex);
        }
    }

    synchronized void downloadResult(ScanInstance instance) throws IOException {
        String name = instance.getName();

        HttpResponse response;
        int status;
        try {
            response = m_http.post(m_endpoint + SCANS_API + '/' + uriEncode(name) + RESULT_API, null, null);
            status = response.getResponseCode();
        }
        catch (ConnectException ce) {
            initialize(m_http);
            downloadResult(instance);
            return;
        }
        if (status == 403 && m_handler.handleTokenExpired()) {
            downloadResult(instance);
            return;
        }
        if (status == 404 && initialize(m_http, false).getResponseCode() == 201) {
            downloadResult(instance);
            return;
        }
        if (!response.isSuccess()) {
            throw new HTTPException(Messages.getMessage("result.failed", name, status), response); //$NON-NLS-1$
        }

        try {
            JSONObject obj = (JSONObject) response.getResponseBodyAsJSON();
            instance.setResult(obj);
            // Listeners get a completed event for this scan a second time, now with its result
            // attached.
            fireScanCompletedEvent(Collections.singletonList(instance));
        }
        catch (JSONException ex) {
            throw new IOException(ex);
        }
    }

    // create the name input parameters for the REST API
    private String parameterize(String[] names) throws IOException {
        StringBuffer buff = new StringBuffer();
        for (String name : names) {
            buff.append("&name=").append(uriEncode(name)); //$NON-NLS-1$
        }

        // The first '&' becomes '?', so {"a", "b"} gives "?name=a&name=b"; an empty array gives no
        // query string.
        return (buff.length() == 0) ? "" : buff.replace(0, 1, "?").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Clear scans from this service.
     * 
     * @param names
     *            A list of scan names to remove.
     * @throws IOException
     */
    public synchronized void clear(String... names) throws IOException {
        HttpResponse response;
        int status;
        try {
            response = m_http.delete(m_endpoint + SCANS_API + parameterize(names), null, null);
            status = response.getResponseCode();
        }
        catch (ConnectException ce) {
            initialize(m_http);
            clear(names);
            return;
        }
        if (status == 403 && m_handler.handleTokenExpired()) {
            clear(names);
            return;
        }
        if (status == 404 && initialize(m_http, false).getResponseCode() == 201) {
            clear(names);
            return;
        }
        if (!response.isSuccess()) {
            throw new HTTPException(Messages.getMessage("clear.failed", status), response); //$NON-NLS-1$
        }

        try {
            processRemovedScans((JSONArray) response.getResponseBodyAsJSON());
        }
        catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Update the status of known scans.
     * 
     * @throws IOException
     *             If the scans were not updated successfully
     */
    public synchronized void update() throws IOException {
        HttpResponse response;
        int status;
        try {
            // Posting to the manager endpoint returns the full scan list, which processScans
            // merges.
            response = m_http.post(m_endpoint, null, null);
            status = response.getResponseCode();
        }
        catch (ConnectException ce) {
            initialize(m_http);
            update();
            return;
        }
        if (status == 403 && m_handler.handleTokenExpired()) {
            update();
            return;
        }
        if (status == 404 && initialize(m_http, false).getResponseCode() == 201) {
            update();
            return;
        }
        if (!response.isSuccess()) {
            throw new HTTPException(Messages.getMessage("update.failed", status), response); //$NON-NLS-1$
        }

        try {
            processScans((JSONArray) response.getResponseBodyAsJSON());
        }
        catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Configure the client to automatically update all scans on a fixed
     * interval.
     * <p>
     * Exceptions thrown during the updates will be handled. <br>
     * <b>Use {@link #setExceptionHandler(IExceptionHandler)} upon
     * initializing</b>
     * 
     * @param seconds
     *            The interval in seconds between updates
     */
    public void autoUpdate(long seconds) {
        // Cancels any earlier schedule so only one is active. This method is not synchronized, so
        // concurrent calls can race on m_future.
        suspend();

        // The first run comes after a fixed 30 seconds whatever the interval. Fixed delay means a
        // slow update never overlaps the next one.
        m_future = m_exec.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    update();
                }
                catch (Exception e) {
                    // Catching everything keeps the schedule alive; an exception escaping run()
                    // would suppress all later executions.
                    m_handler.handle(e);
                }
            }
        }, 30, seconds, TimeUnit.SECONDS);
    }

    /**
     * Suspend calls to the {@link #autoUpdate(long)} method (if started).
     */
    public void suspend() {
        // A running update is allowed to finish.
        if (m_future != null)
            m_future.cancel(false);
    }

    /**
     * Check if the {@link #autoUpdate(long)} method is still running.
     * 
     * @return True if the method is stopped
     */
    public boolean isStopped() {
        // Also true before autoUpdate() was ever called.
        return m_future == null || m_future.isDone();
    }

    /**
     * Shutdown the client's services and release any held resources.
     */
    public void shutdown() throws InterruptedException {
        // Waits up to 60 seconds for a running update, then interrupts it.
        m_exec.shutdown();
        if (!m_exec.awaitTermination(60, TimeUnit.SECONDS))
            m_exec.shutdownNow();

        try {
            // Deleting the manager endpoint ends the server side; failures go to the handler
            // instead of being thrown.
            m_http.delete(m_endpoint, null, null);
        }
        catch (IOException ex) {
            m_handler.handle(ex);
        }
    }

    /**
     * Is the user authenticated with the Scan Manager service
     * 
     * @return true if the user is authenticated
     */
    public boolean isAuthenticated() throws IOException {
        HttpResponse response;
        int status;
        try {
            response = m_http.get(m_baseEndpoint + AUTH_API, null, null);
            status = response.getResponseCode();
        }
        catch (ConnectException ce) {
            initialize(m_http);
            return isAuthenticated();
        }
        if (status == 403 && m_handler.handleTokenExpired()) {
            return isAuthenticated();
        }
        // Unlike the other requests, a 404 here restarts the service and throws if re-registration
        // fails; it retries only if the manager was made anew.
        if (status == 404 && initialize(m_http).getResponseCode() == 201) {
            return isAuthenticated();
        }
        // Any other failure status, including a 403 the handler does not resolve, reports not
        // authenticated.
        if (response.isSuccess()) {
            return true;
        }
        return false;
    }
}

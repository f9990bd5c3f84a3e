package com.hcl.appscan.source.scanner.job;

import com.hcl.appscan.source.scanner.Messages;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerException;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerProgress;
import com.hcl.appscan.source.scanner.results.FilteredFile;
import com.hcl.appscan.source.scanner.results.IResult;
import com.hcl.appscan.source.scanner.results.SourceCodeScannerResult;
import com.hcl.appscan.source.scanner.storage.IScanStorage;
import com.hcl.appscan.source.scanner.storage.StorageFactory;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ScanJob implements IScanJob {

    /**
     * A filtered file with one of these extensions is always logged as skipped and never deferred,
     * whatever its reason. Matching is case-sensitive on the extension text.
     */
    public static final Set<String> CHIMERA_EXTENSIONS = 
        Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "js", "mjs", "cjs", "jsx", "vue", "svelte", 
            "html", "htm", "rhtml", "xhtml", "cshtml", "vbhtml",
            "ts", "tsx", "mts", "cts")));
    
    private File m_scanFile;
    private String m_asocScanId;
    private String m_language;
    private String m_status;
    private String m_jobId;
    private List<String> m_deferredFiles;
    private RequestHandler m_requestHandler;
    private IScanStorage m_storage;
    private IResult m_result;
    private SourceCodeScannerProgress m_progress;
    private boolean m_fatal = false;
    
    public ScanJob(File scanFile, String asocScanId, String language, SourceCodeScannerProgress progress, String url) {
        
        m_scanFile = scanFile;
        m_asocScanId = asocScanId;
        m_language = language;
        m_progress = progress;
        m_storage = StorageFactory.getStorage(m_asocScanId, progress.getLogger(), url);
        // A null url selects the class-wide default base URL.
        m_requestHandler = url != null ? new RequestHandler(url) : new RequestHandler();
        
    }

    @Override
    public void execute() throws SourceCodeScannerException {
        
        // The file must be stored first, because its storage id goes into the submit body.
        String fileId = m_storage.storeFile(m_scanFile);
        submitScanJob(fileId);
        
    }

    @Override
    public String getStatus() throws SourceCodeScannerException {
        
        // Once a terminal status is reached, no further status requests are made.
        if(!isComplete()) {
            
            getScanStatus();
            
        }
          
        return m_status;
        
    }

    @Override
    public String getJobId() {
        
        return m_jobId;
        
    }

    @Override
    public IResult getResult() throws SourceCodeScannerException {
        
        if(m_result == null) {
            m_result = new SourceCodeScannerResult(m_jobId, m_storage, m_progress);
        }
        
        return m_result;
        
    }

    @Override
    public List<String> getDeferredFiles() throws SourceCodeScannerException {
        
        // The list is computed once and the same list is returned afterwards. Deferred paths are
        // appended to the list from getErrorFiles, so that list must accept additions.
        if(m_deferredFiles == null) {
            IResult result = getResult();
            m_deferredFiles = result.getErrorFiles();
            for(FilteredFile file : result.getFilteredFiles()) {
                if(shouldBeSkipped(file))  {
                    String skippedFile = Messages.getMessage("skipped.file", file.getReason(), file.getPath());
                    m_progress.getLogger().log(new Message(Message.INFO, skippedFile));
                } else {
                    m_deferredFiles.add(file.getPath());
                }
            }
            logDeferredFiles();
        }
        
        return m_deferredFiles;
        
    }

    @Override
    public boolean isComplete() {
    
        // These are terminal statuses, matched case-insensitively. A null status counts as not
        // complete.
        return "completed".equalsIgnoreCase(m_status) || "completed-with-error".equalsIgnoreCase(m_status) 
                	|| "cancelled".equalsIgnoreCase(m_status) || "error".equalsIgnoreCase(m_status) 
        				|| "not-found".equalsIgnoreCase(m_status);
        
    }

    @Override
    public boolean isSuccess() {
        
        // completed-with-error still counts as success.
        return "completed".equalsIgnoreCase(m_status) || "completed-with-error".equalsIgnoreCase(m_status);
        
    }
    
    protected RequestHandler getRequestHandler() {
        
        return m_requestHandler;
        
    }
    
    /**
     * Each checksum reads the whole scan file, so building a body reads it twice.
     */
    protected JSONObject getRequestBody(String fileId) throws NoSuchAlgorithmException, JSONException, IOException {
        
        JSONObject reqBody = new JSONObject();
        reqBody.put("zipSourceFile", fileId);
        reqBody.put("aSoCScanId", m_asocScanId);
        reqBody.put("languageToScan", m_language);
        reqBody.put("fileChecksumHash", getChecksum("MD5"));
        reqBody.put("fileSha256Checksum", getChecksum("SHA-256"));
        
        return reqBody;
        
    }
    
    protected void submitScanJob(String fileId) throws SourceCodeScannerException {
        
        HttpResponse response = submitScan(fileId);
        
        // A cancel is attempted before the failure is thrown. m_fatal, set by
        // checkSubmitScanResponse, is passed on with the exception.
        if (!checkSubmitScanResponse(response)) {
        	cancelScan();
            throw new SourceCodeScannerException(Messages.getMessage("err.http.response", response.getResponseCode(), response.getResponseBodyAsString()), m_fatal);
        }
        
    }
    
    // A bad request is treated as fatal; server errors are not.
    private boolean checkSubmitScanResponse(HttpResponse response) throws SourceCodeScannerException {

        // A response that is none of bad request, server error or success returns false here,
        // leaving m_jobId and m_fatal unchanged.
        boolean success = false;

        if (response.isBadRequest()) {
            m_fatal = true;
            success = false;
        } else if (response.isServerError()) {
            m_fatal = false;
            success = false;
        } else if (response.isSuccess()) {
            m_fatal = false;
            success = checkSubmitScanResponseBody(response);
        }

        return success;
    }
    
    private boolean checkSubmitScanResponseBody(HttpResponse response) throws SourceCodeScannerException {

        try {

            JSONObject resBody = response.getResponseBody();
            // A body without "success" counts as successful. A missing scanId throws even when
            // success is true.
            boolean success = resBody.optBoolean("success", true);

            if (!resBody.containsKey("scanId")) {
                throw new SourceCodeScannerException(Messages.getMessage("err.submit.scan", getResponseBodyErrorMessage(resBody)));
            }

            m_jobId = resBody.getString("scanId");
            // A non-terminal status is set so that isComplete stays false until the first poll.
            m_status = "waiting-to-be-processed";

            return success;

        } catch (JSONException | IOException e) {
            throw new SourceCodeScannerException(e);
        }
    }
    
    private HttpResponse submitScan(String fileId) throws SourceCodeScannerException {
        
        try {
            
            return m_requestHandler.executePostRequest("/api/v3/Scan/SubmitScan", getRequestBody(fileId));
            
        } catch (JSONException | IOException | NoSuchAlgorithmException e) {
        
            throw new SourceCodeScannerException(e);
            
        }
        
    }
    
    private void cancelScan() throws SourceCodeScannerException {
    	
        try {
        	
        	// No cancel is sent after a bad request. m_jobId is sent as it stands, which may be
        	// null if no scanId was received.
        	if(!m_fatal) {
        		JSONObject reqBody = new JSONObject();
        		reqBody.put("scanId", m_jobId);
        		m_requestHandler.executePostRequest("/api/v3/Scan/CancelScan", reqBody);
        	}
        	
        } catch (JSONException | IOException e) {
            throw new SourceCodeScannerException(e);
        }
        
    }
    
    private String getResponseBodyErrorMessage(JSONObject resBody) throws SourceCodeScannerException {

        try {

            return resBody.has("errorMessageDetails") ?
                    resBody.getString("errorMessageDetails") : Messages.getMessage("err.unknown");

        } catch (JSONException e) {
            throw new SourceCodeScannerException(e);
        }
    }

    private boolean shouldBeSkipped(FilteredFile file) {

    	String ext = FileUtil.getFileExtension(file.getPath());
        if (CHIMERA_EXTENSIONS.contains(ext)) {
            return true;
        }
        
        // A null reason is only reached for other extensions, and such a file is deferred.
        String reason = file.getReason();
        if( reason == null) {
        	return false;
        }
        
        return reason.equalsIgnoreCase("JSMinified") || reason.equalsIgnoreCase("FileSizeLimit");
    }
    
    private void getScanStatus() throws SourceCodeScannerException {
        
        try {
            
            HttpResponse response = m_requestHandler.executeGetRequest("/api/v3/Findings/status/" + m_jobId);
            
            // A non-success status response is rethrown wrapped in another
            // SourceCodeScannerException.
            RequestHandler.checkAnyFailure(response);
            
            JSONObject resBody = response.getResponseBody();
            
            // A missing status is read as "running", which is not terminal, so polling continues.
            m_status = (String) resBody.getOrDefault("status", "running");
            
        } catch (SourceCodeScannerException | IOException | JSONException e) {
            throw new SourceCodeScannerException(e);
        }
        
    }
    
    private void logDeferredFiles() {

        // An empty or null list logs a dedicated message instead of an empty header.
        if (m_deferredFiles == null || m_deferredFiles.isEmpty()) {

            m_progress.getLogger().log(new Message(Message.INFO, Messages.getMessage("deferred.files.empty")));

        } else {

            String deferredList = Messages.getMessage("deferred.files");

            for (String deferredFile : m_deferredFiles) {
                deferredList += "\n\t" + deferredFile;
            }

            m_progress.getLogger().log(new Message(Message.INFO, deferredList));
        }
    }
    
    private String getChecksum(String algo) throws NoSuchAlgorithmException, IOException {

        return SystemUtil.calculateChecksumBase64(m_scanFile, algo);
    }

}

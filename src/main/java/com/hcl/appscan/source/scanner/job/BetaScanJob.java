/*
 * A scan job for beta submissions that changes only the submit step. It posts the request body
 * built for the file id to the SubmitScan endpoint asynchronously and returns at once.
 */
package com.hcl.appscan.source.scanner.job;

import com.hcl.appscan.source.scanner.logging.SourceCodeScannerException;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerProgress;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.json.JSONException;

public class BetaScanJob extends ScanJob {

	public BetaScanJob(File scanFile, String asocScanId, String language, SourceCodeScannerProgress progress,
			String scanURL) {
		
		super(scanFile, asocScanId, language, progress, scanURL);
		
	}

	// Submits without waiting for the response; failures are ignored.
	@Override
	protected void submitScanJob(String fileId) throws SourceCodeScannerException {
		
		try {
			
			// The returned future is dropped, so the HTTP status and response body of the
			// submission are never checked.
			getRequestHandler().executePostRequestAsync("/api/v3/Scan/SubmitScan", getRequestBody(fileId));
			
		} catch (JSONException | IOException | NoSuchAlgorithmException e) {}
		
	}

}

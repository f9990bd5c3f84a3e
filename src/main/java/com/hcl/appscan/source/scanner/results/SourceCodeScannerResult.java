package com.hcl.appscan.source.scanner.results;

import com.hcl.appscan.source.scanner.ActionRunner;
import com.hcl.appscan.source.scanner.IAction;
import com.hcl.appscan.source.scanner.Messages;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerException;
import com.hcl.appscan.source.scanner.storage.IScanStorage;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * This class stores the results of the Source Code Scanner.
 */
public class SourceCodeScannerResult implements IResult {

	/** GZIP magic number for GZIP header detection */
	private static final int m_GZIPMagic = 0x8b1f;

	/** Job id of the scan */
	private String m_jobId;

	/** Storage the scan results are fetched from */
	private IScanStorage m_storage;

	/** Indicates the progress of the scan */
	private IProgress m_progress;

	/** Raw result returned by the scanner */
	private File m_rawResult;

	/** Raw result returned by the scanner and loaded in to a JSON object */
	private JSONObject m_rawJsonResult;

	/**
	 * Constructor.
	 * 
	 * @param jobId
	 *            The job id of the scan.
	 */
	public SourceCodeScannerResult(String jobId, IScanStorage storage, IProgress progress) {
		m_jobId = jobId;
		m_storage = storage;
		m_progress = progress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.appscan.source.scanner.results.IResult#getRawResult(java.io.
	 * File)
	 */
	@Override
	public void getRawResult(File destination) throws SourceCodeScannerException {
		m_progress.setStatus(new Message(Message.INFO, Messages.getMessage("getting.results"))); //$NON-NLS-1$
		// The raw result is written to a file named after the job id inside destination.
		m_rawResult = new File(destination, m_jobId);

		IAction getResultAction = new GetResultsAction(m_jobId, m_rawResult, m_storage);
		ActionRunner.executeAction(getResultAction, m_progress);

		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.appscan.source.scanner.results.IResult#
	 * getConvertedResult(java.io.File,java.util.Map, java.lang.String)
	 */
	@Override
	public void getConvertedResult(File destination, Map<String, String> sourceFileMap, String language)
			throws SourceCodeScannerException {
		// Fetching is skipped when the raw result from an earlier call is still on disk.
		if (m_rawResult == null || m_rawResult.isFile() == false)
			getRawResult(destination);

		try {
			loadRawResult();
		} catch (FileNotFoundException | JSONException e) {
			throw new SourceCodeScannerException(e);
		}

		m_progress.setStatus(new Message(Message.INFO, Messages.getMessage("processing.results"))); //$NON-NLS-1$
		IAction convertResultAction = new ConvertResultsAction(m_rawJsonResult, destination, m_jobId, sourceFileMap,
				language);
		ActionRunner.executeAction(convertResultAction, m_progress, 1);
	}

	/**
	 * Get a list of files that the Source Code Scanner failed to parse.
	 * 
	 * @return The list of files that failed to be parsed.
	 * 
	 * @throws SourceCodeScannerException
	 *             If there is an error getting the list.
	 */
	@Override
	public List<String> getErrorFiles() throws SourceCodeScannerException {
		try {
			List<String> files = new ArrayList<String>();

			JSONObject rawResult = loadRawResult();

			// A JSONException here, such as one for a missing array, reaches the caller as a
			// SourceCodeScannerException.
			JSONArray errorFiles = rawResult.getJSONArray("ErrorFiles"); //$NON-NLS-1$
			for (int i = 0; i < errorFiles.length(); i++)
				files.add(errorFiles.getString(i));

			return files;
		} catch (FileNotFoundException | JSONException e) {
			throw new SourceCodeScannerException(e);
		}
	}

	/**
	 * Get a list of files that the core filtered out of the scan.
	 * 
	 * @return The list of files that were filtered.
	 * 
	 * @throws SourceCodeScannerException
	 *             If there is an error getting the list.
	 */
	@Override
	public List<FilteredFile> getFilteredFiles() throws SourceCodeScannerException {
		try {
			List<FilteredFile> filteredFiles = new ArrayList<FilteredFile>();

			JSONObject rawResult = loadRawResult();

			// Each entry must be a JSON object, because FilteredFile is built from a JSONObject.
			JSONArray filtered = rawResult.getJSONArray("FilteredFiles"); //$NON-NLS-1$
			for (int i = 0; i < filtered.length(); i++)
				filteredFiles.add(new FilteredFile(filtered.getJSONObject(i)));

			return filteredFiles;
		} catch (FileNotFoundException | JSONException e) {
			throw new SourceCodeScannerException(e);
		}
	}

	/**
	 * Load the raw result from disk (decompress if necessary) and parse it as
	 * JSON.
	 * 
	 * @throws SourceCodeScannerException
	 *             If the raw result cannot be read or parsed.
	 */
	private JSONObject loadRawResult() throws FileNotFoundException, JSONException, SourceCodeScannerException {
		// The parsed JSON is cached, so the file is read at most once per instance. m_rawResult
		// must already be set by getRawResult before this runs.
		if (m_rawJsonResult == null)
			try {
				// The format is checked first because GZIPInputStream rejects a stream without the
				// gzip header, so plain JSON must take the uncompressed reader.
				boolean gzip = isGzipFile(m_rawResult);
				// if it's compressed, uncompress it
				try (Reader reader = gzip
						? new InputStreamReader(new GZIPInputStream(new FileInputStream(m_rawResult)),
								StandardCharsets.UTF_8)
						: new InputStreamReader(new FileInputStream(m_rawResult), StandardCharsets.UTF_8)) {
					m_rawJsonResult = (JSONObject) JSON.parse(reader);
				}

			} catch (IOException | JSONException e) {
				throw new SourceCodeScannerException(
						Messages.getMessage("err.invalid.results", m_rawResult.getAbsolutePath(), e.getMessage())); //$NON-NLS-1$
			}

		return m_rawJsonResult;
	}

	/**
	 * Returns true if the file is in the gzip format.
	 * 
	 * @param f
	 *            The file to check.
	 * @return True if the file starts with the GZIP header.
	 * @throws IOException
	 *             If the file cannot be read.
	 */
	private boolean isGzipFile(File f) throws IOException {
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));) {
			int b1 = in.read();
			int b2 = in.read();
			// Check the magic GZIP number
			return b1 == (m_GZIPMagic & 0xff) && b2 == ((m_GZIPMagic >> 8) & 0xff);
		}
	}
}

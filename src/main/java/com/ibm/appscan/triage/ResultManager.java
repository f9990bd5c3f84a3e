package com.ibm.appscan.triage;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.internal.result.model.AnalysisResult;
import com.ibm.appscan.result.model.IAnalysisResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;

/**
 * This class is used to store information about analysis results. A result ID is generated for each result. This ID can be sent to the client in order
 * to retrieve the result later.
 * 
 */
public class ResultManager {

	/**
	 * Results stay here for the life of the class; nothing removes them.
	 */
	private static final Map<String, IAnalysisResult> RESULTS = new Hashtable<String, IAnalysisResult>();
		
	/**
	 * Stores the result.
	 * 
	 * @param path The path to a result file or ASoC issues file.
	 * @return The ID of the result.
	 * @throws URISyntaxException 
	 * @throws AssessmentException 
	 */
	public static String createResult(String path) throws URISyntaxException, IOException, AssessmentException {
		// Trims path in place. Null, empty or all-whitespace input returns null instead of
		// throwing.
		if (path == null || (path=path.trim()).isEmpty()){
			return null;
		}
		
		File file;
		// A "file:" prefix, in any case, is parsed as a URI. new File(URI) throws
		// IllegalArgumentException for a URI that is not a hierarchical file URI.
		if (path.toLowerCase().startsWith("file:")) //$NON-NLS-1$
			file = new File(new URI(path));
		else
			file = new File(path);
		
		if (!file.isFile()){
			return null;
		}
		
		// Names ending in "-Issues" are ASoC issues JSON and are keyed by the parsed array instead
		// of the path.
		if (file.getName().endsWith("-Issues")) //$NON-NLS-1$
			return createResult(file);

		// The ID is the canonical path's hashCode as decimal text, so the same file reached
		// through different relative paths maps to one stored result.
		String id = file.getCanonicalPath().hashCode() + ""; //$NON-NLS-1$
		
		synchronized(RESULTS){ // don't want to parse the file multiple times
			if (! RESULTS.containsKey(id)){
				RESULTS.put(id, new AnalysisResult(file, null, new Assessment(file)));
			}
		}
		
		return id;
	}
	
	/**
	 * Stores the result.
	 * 
	 * @param obj The ASoC issues JSON.
	 * @return The ID of the result.
	 * @throws URISyntaxException 
	 * @throws AssessmentException 
	 */
	public static String createResult(JSONArray obj) throws URISyntaxException, IOException, AssessmentException{		
		// The ID is the array's hashCode as decimal text; a later array with the same hash returns
		// the first stored result.
		String id = obj.hashCode() + ""; //$NON-NLS-1$
		
		synchronized(RESULTS){ // don't want to parse the issues multiple times
			if (! RESULTS.containsKey(id)){
				RESULTS.put(id, new AnalysisResult(null, null, new Assessment(obj)));
			}
		}
		
		return id;
	}
	
	/**
	 * Stores the result.
	 * 
	 * @param json An ASoC issues file.
	 * @return The ID of the result.
	 * @throws URISyntaxException 
	 * @throws AssessmentException 
	 */
	public static String createResult(File json) throws URISyntaxException, IOException, AssessmentException{
		// Returns null for a missing file or a name without the "-Issues" suffix.
		if (json.isFile() && json.getName().endsWith("-Issues")){ //$NON-NLS-1$
			try {
				JSONArtifact array = JSON.parse(readIssuesFile(json));
				// A top-level JSON object instead of an array fails here with ClassCastException.
				return createResult((JSONArray)array);
			} catch (JSONException e) {
				// Parse errors are rethrown as IOException so callers handle one checked type.
				throw new IOException(e);
			}
		}
		return null;
	}
	
	/**
	 * Gets the result.
	 * 
	 * @param id The result ID.
	 * @return The result.
	 */
	public static IAnalysisResult getResult(String id){
		if (id == null){
			return null;
		}
		return RESULTS.get(id);
	}
	
	/**
	 * Reads the ASoC issues file and returns its trimmed content without a byte-order mark.
	 * 
	 * @param file The ASoC issues file.
	 * @return The JSON string.
	 * @throws IOException 
	 */
	private static String readIssuesFile(File file) throws IOException{
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null){
				sb.append(line);
				sb.append('\n');
			}
			String jsonString = sb.toString().trim();
			// Drops a leading byte-order mark, which trim() keeps.
			return jsonString.startsWith("\uFEFF") ? jsonString.substring(1) : jsonString;
		}
		finally{
			// Close errors are ignored so they cannot replace the return value or an exception
			// already in flight.
			try{
				if (reader != null)
					reader.close();
			}
			catch (IOException e){ }
		}
	}

}

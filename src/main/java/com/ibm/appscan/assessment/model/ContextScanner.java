/*
 * Loads the ASP server-variable whitelist from a text file in the scan_filters directory on the
 * first call and caches it in one shared instance for later calls.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class ContextScanner {
	
	private HashMap<String,String> m_asp_whitelist;
	
	private static ContextScanner s_instance = new ContextScanner();
	
	private  static ContextScanner getInstance(){ return s_instance;}
	
	/**
	 * Each non-empty line that doesn't start with # is stored as both key and value. A missing
	 * file leaves an empty map. The map is assigned before reading, so after an IOException later
	 * calls return whatever was read so far.
	 */
	public static HashMap<String,String> getAspServerVariableWhiteList() throws AssessmentException{
		if(getInstance().m_asp_whitelist == null){
			getInstance().m_asp_whitelist = new HashMap<String,String>();
			
			File f = new File(CommonCore.getDirectoryLocator().getMl() + File.separator + "scan_filters","Asp.Server.Variable.Whitelist.txt");
			if(f.exists()){
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(f));
					for(String line = br.readLine(); line != null; line = br.readLine()) {
						if(line.length() > 0 && ! line.startsWith("#")){
							getInstance().m_asp_whitelist.put(line, line);
						}
					}	
				} catch (IOException e) {
					throw new AssessmentException(e);
				} finally {
					// Runs on success and on failure, so the reader is closed either way.
					IOUtil.close(br);
				}
			}
		}
		
		return getInstance().m_asp_whitelist;
		
	}
}

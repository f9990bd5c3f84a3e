/*
 * Provides the HTTP plumbing for the markup REST clients. getConnection builds the URL from the
 * scheme, host, port, the fixed /AppScanMarkupServer/ prefix, the subclass's getApplicationBase()
 * and a relative path. Callers open a connection, may write a Vdb body with addVdbPart, check the
 * status, then read the reply with one of the helpers. splitResponse and getResponse disconnect
 * after reading, while getVdb only parses the stream.
 */
package com.ibm.appscan.vdb.provider.rest;

import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.provider.data.file.load.VdbReader;
import com.ibm.appscan.vdb.provider.data.file.save.VdbWriter;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class 
BaseRestClient {
	//class level data members
	private String m_host;
	private String m_port;
	private boolean m_secure;
				
	// constructors
	protected BaseRestClient(String host, String port, boolean secure){
		m_host = "localhost";
		m_port = "9080";
		m_secure = false;
		m_host = host;
		m_port = port;
		m_secure = secure;
	}	
	//local methods used to encapsulate some repetitive activities
	/**
	 * 
	 * @return String
	 */
	protected abstract String getApplicationBase();
	/**
	 * 
	 * @param rest
	 * @param method
	 * @return HttpURLConnection
	 * @throws VDBGeneralException
	 */
	protected HttpURLConnection getConnection(String rest, String method) throws VDBGeneralException{
		try{
			URL url = new URL((m_secure ? "https://" : "http://")+m_host+":"+m_port+"/AppScanMarkupServer/"+getApplicationBase()+"/"+rest);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			// Timeouts are in milliseconds: 100 s to wait for data and 150 s to connect.
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(150000);
			conn.setUseCaches(false);			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data");
			conn.setRequestProperty("Connection", "Keep-Alive");			
			return conn;
		}catch(ProtocolException e){
			throw new VDBGeneralException(e);
		} catch (MalformedURLException e) {
			throw new VDBGeneralException(e);
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param conn
	 * @param separator
	 * @return Set<String>
	 * @throws IOException
	 */
	protected Set<String> splitResponse(HttpURLConnection conn, String separator) throws IOException{
		StringBuffer response = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line = null;
		while ((line = reader.readLine()) != null) {
			response.append(line);
		}
		reader.close();		
		List<String> items = new ArrayList<String>();
		// Lines are joined with no separator, so line breaks vanish before splitting. split takes
		// a regular expression and drops trailing empty strings, so "b#a#b#" becomes [b, a, b], is
		// sorted to [a, b, b], and the LinkedHashSet keeps that order while removing the
		// duplicate, giving [a, b].
		if(response.length() > 0){						
			for(String p : response.toString().split(separator)){			
				items.add(p);
			}			
		}
		Collections.sort(items); // sort the items before returning them
		conn.disconnect();
		return new LinkedHashSet<String>(items);
	}
	/**
	 * 
	 * @param conn
	 * @return String
	 * @throws IOException
	 */
	protected String getResponse(HttpURLConnection conn) throws IOException{
		StringBuffer response = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line = null;
		while ((line = reader.readLine()) != null) {
			response.append(line);
		}
		reader.close();		
		conn.disconnect();
		return response.toString();
	}
	/**
	 * 
	 * @param stream
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	protected Vdb getVdb(InputStream stream) throws VDBGeneralException{
		// The caller owns the stream and the connection; neither is closed here.
		VdbReader handler = new VdbReader(stream);
		handler.parse();
		return handler.getVdb();
	}
	/**
	 * @throws VDBGeneralException 
	 */
	@SuppressSecurityTrace
	protected void addVdbPart(OutputStream output, Vdb v) throws VDBGeneralException{
		try {
						
			// Writes three part headers, each ended by the platform line separator and encoded in
			// the platform default charset, followed directly by the serialized Vdb. The stream is
			// flushed but left open for the connection to send.
			output.write("Content-Disposition: form-data; name=\"vdb\"".getBytes());		
			output.write(System.getProperty("line.separator").getBytes());
			output.write("Content-Type: multipart/form-data".getBytes());
			output.write(System.getProperty("line.separator").getBytes());
			output.write("Content-Transfer-Encoding: binary".getBytes());
			output.write(System.getProperty("line.separator").getBytes());			
			VdbWriter writer = new VdbWriter(output);
			writer.writeVdb(v);
			output.flush();
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}	
}

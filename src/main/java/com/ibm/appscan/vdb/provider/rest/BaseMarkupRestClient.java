/*
 * Wraps the markup server's VDB endpoints for one language. Each public call builds a path from
 * getVdbBase() or getListBase() plus a language and opens a connection through the inherited
 * getConnection. Some calls first stream a Vdb body through addVdbPart. Each then turns the HTTP
 * status into a parsed Vdb, a set of names, a boolean, an int, null or a VDBGeneralException.
 * Subclasses supply the two path bases, and getApplicationBase supplies the "sast/markup" segment
 * that the paths resolve under. Class and method listings are gathered into two sets on first use
 * and reused after that.
 */
package com.ibm.appscan.vdb.provider.rest;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class
BaseMarkupRestClient extends BaseRestClient {
	//class level data members
	private Language.LANGUAGE m_lang;
	// lazily filled by getClasses() / getMethods()
	private HashSet<String> m_classes;
	/**
	 * Union of method names from every class of every package, filled by getMethods on its first
	 * call.
	 */
	private HashSet<String> m_methods;
	
	/**
	 * This language sets the path segment for the delete, listing and package or method fetch
	 * calls. getZoneMarkup and the upload calls take their language from the argument, the Vdb or
	 * the Method instead.
	 */
	protected BaseMarkupRestClient(Language.LANGUAGE lang, String host, String port, boolean secure){
		super(host, port, secure);
		m_lang = lang;
	}
	/**
	 * 
	 * @return String
	 */
	// overridden abstract methods of base client class
	protected String getApplicationBase(){
		// getConnection inserts this after /AppScanMarkupServer/, so every path built in this
		// class resolves under .../AppScanMarkupServer/sast/markup/.
		return "sast/markup";
	}
	/**
	 * 
	 * @return String
	 */
	protected abstract String getListBase();
	/**
	 * 
	 * @return String
	 */
	protected abstract String getVdbBase();
	// public methods exposed out of this client
	/**
	 * 
	 * @param rules_wizard_file
	 * @param id
	 * @param lang
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	public Vdb getZoneMarkup(File rules_wizard_file, String id, Language.LANGUAGE lang) throws VDBGeneralException{
		HttpURLConnection conn = null;
		Vdb ret = null;
		try{
			// The language comes from the parameter, not from m_lang. For example, with a VDB base
			// B and a language that prints as L, the request goes to
			// .../sast/markup/B/L/get-zone-markup.
			conn = getConnection(getVdbBase()+"/"+lang.toString()+"/get-zone-markup",  "POST"); 
			// The signatures are read from the rules wizard log locally and become the request
			// body.
			Vdb sigs = VdbProvider.getVdbFromSignatureLog(lang, rules_wizard_file);
			addVdbPart(conn.getOutputStream(), sigs);		
		
			// Reading the status sends the request, so the body has to be fully written first.
			// HttpURLConnection caches the code, so the repeated getResponseCode calls in the
			// branches below don't send the request again.
			if(conn.getResponseCode() == 200){
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
			}else if (conn.getResponseCode() == 409){
				throw new VDBGeneralException("Error loading VDB details on REST server");
			}else if (conn.getResponseCode() == 400){
				throw new VDBGeneralException("Invalid request of REST server");
			}else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			// I/O failures, including connection errors raised by getOutputStream or
			// getResponseCode, are wrapped so callers only deal with VDBGeneralException.
			throw new VDBGeneralException(e);
		}		
		return ret;
	}
	/**
	 * 
	 * @param v
	 * @return int
	 * @throws VDBGeneralException
	 */
	public int uploadVdb(Vdb v) throws VDBGeneralException{
		HttpURLConnection conn = null;
		try{
			// The language segment comes from the uploaded Vdb itself, so one client can upload
			// VDBs of any language.
			conn = getConnection(getVdbBase()+"/"+v.getLang().toString()+"/add", "POST");
			addVdbPart(conn.getOutputStream(), v);
			List<String> response = new ArrayList<String>();
			if(conn.getResponseCode() == 200){
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					response.add(line);
				}
				reader.close();		
				conn.disconnect();
				// Only the first line of the reply is parsed as the result. A body of "17"
				// followed by a newline yields 17, and a non-numeric first line throws
				// NumberFormatException, which propagates unwrapped.
				return Integer.parseInt(response.get(0));
			}else if(conn.getResponseCode() == 204){
				// For uploads, 204 means the server rejected the Vdb structure, whereas the fetch
				// calls treat 204 as a missing name or as no content.
				throw new VDBGeneralException("Invalid Vdb structure");
			}else if(conn.getResponseCode() == 400){
				throw new VDBGeneralException("Rest server error during upload");				
			}else {
				throw new VDBGeneralException("Server error during upload: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param v
	 * @return int
	 * @throws VDBGeneralException
	 */
	public int uploadNonAuditVdb(Vdb v) throws VDBGeneralException{
		// A null Vdb, or one without marked-up methods, returns 0 without any request, the same
		// value the server may return.
		if(v == null)
			return 0;
		if(!v.hasMarkedUpMethods())
			return 0;
		HttpURLConnection conn = null;
		try{
			// The protocol and status mapping match uploadVdb, but the body is posted to the
			// add_non_audit endpoint.
			conn = getConnection(getVdbBase()+"/"+v.getLang().toString()+"/add_non_audit", "POST");
			addVdbPart(conn.getOutputStream(), v);
			List<String> response = new ArrayList<String>();
			if(conn.getResponseCode() == 200){
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					response.add(line);
				}
				reader.close();		
				conn.disconnect();
				return Integer.parseInt(response.get(0));
			}else if(conn.getResponseCode() == 204){
				throw new VDBGeneralException("Invalid Vdb structure");
			}else if(conn.getResponseCode() == 400){
				throw new VDBGeneralException("Rest server error during upload");				
			}else {
				throw new VDBGeneralException("Server error during upload: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param v
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	public Vdb getVdbFromVdb(Vdb v) throws VDBGeneralException{
		HttpURLConnection conn = null;
		Vdb ret = new Vdb(v.getLang());
		try{
			conn = getConnection(getVdbBase()+"/"+v.getLang().toString()+"/get-vdb-from-vdb", "POST");
			addVdbPart(conn.getOutputStream(), v);
			if(conn.getResponseCode() == 200){
				ret = getVdb(conn.getInputStream());
				return ret;
			}else if(conn.getResponseCode() == 204){
				throw new VDBGeneralException("Package name is null");
			}else if(conn.getResponseCode() == 400){
				throw new VDBGeneralException("Server error during retrieval of vdb");				
			}else if(conn.getResponseCode() == 404){				
				// A 404 means the server has no matching VDB and is reported as null rather than
				// as an error, so callers must check for null.
				return null;				
			}else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param m
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	public Vdb uploadMethod(Method m) throws VDBGeneralException{
		// Methods flagged by isNcf() go to uploadNonClassFunc, which uses a fixed non-class-funcs
		// path instead of the package name.
		if(m.isNcf())
			return uploadNonClassFunc(m);
		HttpURLConnection conn = null;
		try{
			// The package name is put into the path as is, without encoding, so it has to be a
			// valid path segment. For example, package "p.q" gives .../add/p.q/method.
			conn = getConnection(getVdbBase()+"/"+m.getLang().toString()+"/add/"+m.getPackageName()+"/method", "PUT");
			// The single method is wrapped in a one-method Vdb of its own language, because
			// addVdbPart only serializes whole Vdbs.
			Vdb v = new Vdb(m.getLang());
			v.addMethod(m);
			addVdbPart(conn.getOutputStream(), v);
			if(conn.getResponseCode() == 200){
				// The reply body is parsed as a Vdb and returned to the caller.
				return getVdb(conn.getInputStream());			
			}else if(conn.getResponseCode() == 204){
				throw new VDBGeneralException("Invalid Vdb structure");
			}else if(conn.getResponseCode() == 400){
				throw new VDBGeneralException("Rest server error during upload");				
			}else {
				throw new VDBGeneralException("Server error during upload: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		} catch (BadMarkupException e) {
			// A BadMarkupException is wrapped the same way as an I/O error, so callers see only
			// VDBGeneralException.
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param m
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	private Vdb uploadNonClassFunc(Method m) throws VDBGeneralException{
		HttpURLConnection conn = null;
		try{
			// A fixed path with no package segment; the body and status mapping are the same as in
			// uploadMethod.
			conn = getConnection(getVdbBase()+"/"+m.getLang().toString()+"/add/non-class-funcs/non-class-func", "PUT");
			Vdb v = new Vdb(m.getLang());
			v.addMethod(m);
			addVdbPart(conn.getOutputStream(), v);
			if(conn.getResponseCode() == 200){
				return getVdb(conn.getInputStream());			
			}else if(conn.getResponseCode() == 204){
				throw new VDBGeneralException("Invalid Vdb structure");
			}else if(conn.getResponseCode() == 400){
				throw new VDBGeneralException("Rest server error during upload");				
			}else {
				throw new VDBGeneralException("Server error during upload: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		} catch (BadMarkupException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param package_name
	 * @throws VDBGeneralException
	 */
	public boolean deletePackage(String package_name) throws VDBGeneralException{
		HttpURLConnection conn = null;
		try{
			// 200 maps to true, 204 and 404 both map to false, and 400 or any other code throws.
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/delete/"+package_name, "DELETE");
			if(conn.getResponseCode() == 200){
				return true;
			}else if(conn.getResponseCode() == 204){
				return false;
			}else if (conn.getResponseCode() == 400){
				throw new VDBGeneralException("Rest server error during upload");
			}else if (conn.getResponseCode() == 404){
				return false;
			}else{
				throw new VDBGeneralException("Server error during upload: "+conn.getResponseCode());
			}			
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param m
	 * @throws VDBGeneralException
	 */
	public boolean deleteMethod(Method m) throws VDBGeneralException{
		if(m.isNcf())
			return deleteNonClassFunction(m);
		HttpURLConnection conn = null;
		try{
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/delete/"+m.getPackageName()+"/method", "DELETE");
			// The method signature is sent in the Cookie request header, so it stays out of the
			// URL path.
			conn.addRequestProperty("Cookie", m.getSignature());
			if(conn.getResponseCode() == 200){
				return true;
			}else if (conn.getResponseCode() == 204){
				// Here 204 means the package's VDB is missing and throws, while 404 returns false.
				// The package name is passed as a second argument for the message.
				throw new VDBGeneralException("Package {0} vdb not found.",m.getPackageName());
			}else if (conn.getResponseCode() == 400){
				throw new VDBGeneralException("Rest server error during upload");
			} else if (conn.getResponseCode() == 404){
				return false;
			}else{
				throw new VDBGeneralException("Server error during upload: "+conn.getResponseCode());
			}			
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * Non-class counterpart of deleteMethod: it sends the signature the same way in the Cookie
	 * header, but uses a fixed path with no package, and a 204 reports that the non-class function
	 * VDB is missing.
	 */
	private boolean deleteNonClassFunction(Method m) throws VDBGeneralException{
		HttpURLConnection conn = null;
		try{
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/delete/non-class-func", "DELETE");
			conn.addRequestProperty("Cookie", m.getSignature());
			if(conn.getResponseCode() == 200){
				return true;
			}else if (conn.getResponseCode() == 204){
				throw new VDBGeneralException("Non class function vdb not found.");
			}else if (conn.getResponseCode() == 400){
				throw new VDBGeneralException("Rest server error during upload");
			} else if (conn.getResponseCode() == 404){
				return false;
			}else{
				throw new VDBGeneralException("Server error during upload: "+conn.getResponseCode());
			}			
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @return Set<String>
	 * @throws VDBGeneralException
	 */
	public Set<String> getPackages() throws VDBGeneralException {
		HttpURLConnection conn = null;
		try{
			conn = getConnection(getListBase()+"/"+m_lang.toString()+"/packages", "GET");
			
			if(conn.getResponseCode() == 200){
				// The body is a '#'-separated list; splitResponse returns it sorted without
				// duplicates, and an empty body gives an empty set.
				return splitResponse(conn, "#");
			}else{
				throw new VDBGeneralException("Server error during packge list retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param package_name
	 * @return Set<String>
	 * @throws VDBGeneralException
	 */
	public Set<String> getClassesForPackage(String package_name) throws VDBGeneralException {
		HttpURLConnection conn = null;
		try{
			// The package name goes into the path without encoding.
			conn = getConnection(getListBase()+"/"+m_lang.toString()+"/packages/"+package_name, "GET");
			if(conn.getResponseCode() == 200){
				return splitResponse(conn, "#");
			}else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @param package_name
	 * @param class_name
	 * @return Set<String>
	 * @throws VDBGeneralException
	 */
	public Set<String> getMethodsForClass(String package_name, String class_name) throws VDBGeneralException {
		HttpURLConnection conn = null;
		try{
			// Both names go into the path without encoding, as package/class.
			conn = getConnection(getListBase()+"/"+m_lang.toString()+"/packages/"+package_name+"/"+class_name, "GET");
			if(conn.getResponseCode() == 200){
				return splitResponse(conn, "#");
			}else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
	/**
	 * 
	 * @return Set<String>
	 * @throws VDBGeneralException
	 */
	public Set<String> getNonClassMethods() throws VDBGeneralException{
		HttpURLConnection conn = null;
		try{
			// Any status other than 200 throws, including 404.
			conn = getConnection(getListBase()+"/"+m_lang.toString()+"/non-class-functions", "GET");
			if(conn.getResponseCode() == 200){
				return splitResponse(conn, "#");
			}else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}		
	}
	/**
	 * 
	 * @param package_name
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	public Vdb getPackageVdb(String package_name) throws VDBGeneralException {
		HttpURLConnection conn = null;
		Vdb ret = null;
		try{
			// Fetches the whole package's VDB. A 404 returns null, and a 204 is reported as a null
			// package name.
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/"+package_name, "GET");
			if(conn.getResponseCode() == 200){
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
			}else if(conn.getResponseCode() == 204){
				throw new VDBGeneralException("Package name is null");
			}else if(conn.getResponseCode() == 400){
				throw new VDBGeneralException("Server error during retrieval of vdb");				
			}else if(conn.getResponseCode() == 404){				
				return null;				
			}else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}

		return ret;
	}
	/**
	 * 
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	public Vdb getNonClassFuncsVdb() throws VDBGeneralException {
		HttpURLConnection conn = null;
		Vdb ret = null;
		try{
			// There is no 204 branch here, so a 204 falls through to the generic server-error
			// exception.
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/non-class-funcs", "GET");
			if(conn.getResponseCode() == 200){
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
			}else if(conn.getResponseCode() == 400){
				throw new VDBGeneralException("Server error during retrieval of vdb");				
			}else if(conn.getResponseCode() == 404){				
				return null;				
			}else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}

		return ret;
	}
	/**
	 * 
	 * @param package_name
	 * @param method_name
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	public Vdb getMethod(String package_name, String method_name) throws VDBGeneralException{
		HttpURLConnection conn = null;
		Vdb ret = null;
		try{
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/"+package_name+"/method", "GET");
			// The method name goes in the Cookie header, as in deleteMethod. Both 404 and 204
			// return null, and any other code other than 200 throws.
			conn.addRequestProperty("Cookie", method_name);
			if(conn.getResponseCode() == 200){
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
			}else if(conn.getResponseCode() == 404){			
				return null;	
			}else if(conn.getResponseCode() == 204){
				return null;
			}
			else{
				throw new VDBGeneralException("Server error during method retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
		return ret;
	}
	public Method findMethod(String method_name) throws VDBGeneralException{
		HttpURLConnection conn = null;
		Vdb ret = null;
		try{
			// Unlike getMethod, every status other than 200 returns null instead of throwing, so
			// only I/O failures surface as exceptions.
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/find-method", "GET");
			conn.addRequestProperty("Cookie", method_name);
			if(conn.getResponseCode() == 200){
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
			}else if(conn.getResponseCode() == 404){			
				return null;	
			}else if(conn.getResponseCode() == 204){
				return null;
			}
			else{
				return null;
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}
		if(ret == null)
			return null;
		// The Method is looked up in the returned Vdb by the same name that was sent in the
		// header.
		return ret.getMethod(method_name);

	}
	/**
	 * 
	 * @param method_name
	 * @return Vdb
	 * @throws VDBGeneralException
	 */
	public Vdb getNonClassFunction(String method_name) throws VDBGeneralException{
		HttpURLConnection conn = null;
		Vdb ret = null;
		try{
			// The function name travels in the Cookie header. A 404 or 204 returns null, and any
			// other code other than 200 throws.
			conn = getConnection(getVdbBase()+"/"+m_lang.toString()+"/non-class-funcs/function", "GET");
			conn.addRequestProperty("Cookie", method_name);
			if(conn.getResponseCode() == 200){
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
			}else if(conn.getResponseCode() == 404){			
				return null;	
			}else if(conn.getResponseCode() == 204){
				return null;
			}
			else{
				throw new VDBGeneralException("Server error during signature vdb retrieval: "+conn.getResponseCode());
			}
		}catch (IOException e) {
			throw new VDBGeneralException(e);
		}	
		return ret;
	}
	
	/**
	 * 
	 * @return Set<String>
	 * @throws VDBGeneralException
	 */
	public Set<String>  getClasses() throws VDBGeneralException{
		// After the first fill, later calls return the same set without contacting the server, so
		// packages or classes added or deleted afterwards don't show up.
		if(m_classes != null)
			return m_classes;
		m_classes = new HashSet<String>();;
		// Makes one request for the package list plus one per package. Names from different
		// packages are merged, so a class name used in two packages appears once.
		for(String p: getPackages()){
			m_classes.addAll(getClassesForPackage(p));
		}
		return m_classes;
	}
	/**
	 * 
	 * @return Set<String>
	 * @throws VDBGeneralException
	 */
	public Set<String>  getMethods() throws VDBGeneralException{
		if(m_methods != null)
			return m_methods;
		m_methods = new HashSet<String>();;
		// Fetches the package list and each package's classes again rather than reusing m_classes,
		// then makes one request per class. For 2 packages with 3 classes each that is 1 + 2 + 6 =
		// 9 requests, and duplicate method names across classes collapse into one entry.
		for(String pack: getPackages()){
			for(String c: getClassesForPackage(pack)){
				m_methods.addAll(getMethodsForClass(pack, c));
			}
		}
		return m_methods;
	}
}

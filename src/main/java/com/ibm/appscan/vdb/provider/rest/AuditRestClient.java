/*
 * Requests audit data under the sast/audit root for one language fixed at construction. The
 * listing methods build a path from language, date, bucket and names, require HTTP 200, and split
 * the body on "#" into a set. The four Vdb fetchers parse a 200 body into a Vdb, return null on
 * 404 or 204, and throw on any other status. IOExceptions from the connection are wrapped in
 * VDBGeneralException.
 */
package com.ibm.appscan.vdb.provider.rest;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.VDBGeneralException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Set;

public class AuditRestClient extends BaseRestClient
{
	/**
	 * Its toString value forms the first segment of every request path.
	 */
	private Language.LANGUAGE m_lang;

	protected AuditRestClient(Language.LANGUAGE lang, String host, String port,
			boolean secure)
	{
		super(host, port, secure);
		m_lang = lang;
	}

	@Override
	protected String getApplicationBase()
	{
		// Path root handed to the base class for this client's requests.
		return "sast/audit";
	}

	public Set<String> getAuditDates() throws VDBGeneralException
	{
		try {
			// Path is "<language>/list/dates"; the response is a "#"-separated list of audit
			// dates.
			HttpURLConnection conn = getConnection(m_lang.toString() + "/list/dates", "GET");
			if (conn.getResponseCode() != 200)
				throw new VDBGeneralException("Server error during audit date retrieval: " + conn.getResponseCode());
			
			return splitResponse(conn, "#");
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	/**
	 * For date D and package p the path is "<language>/D/before/p".
	 */
	public Vdb getBeforePackageVdb(String date, String package_name) throws VDBGeneralException
	{
		Vdb ret = null;

		try {
			HttpURLConnection conn = getConnection(m_lang.toString() + "/" + date + "/before/" + package_name, "GET");
			
			if (conn.getResponseCode() == 200)
			{
				ret = getVdb(conn.getInputStream());
				// The connection is disconnected only after a successful read; the null and error
				// paths leave it as is.
				conn.disconnect();
				return ret;
			}
			// Both 404 and 204 give null, so callers cannot tell a missing package from an empty
			// one.
			if (conn.getResponseCode() == 404)
			{
				return null;
			}
			if (conn.getResponseCode() == 204)
			{
				return null;
			}
			
			throw new VDBGeneralException("Server error during before package retrieval: " + conn.getResponseCode());
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	/**
	 * Same as the before fetch but with the "after" segment: "<language>/D/after/p".
	 */
	public Vdb getAfterPackageVdb(String date, String package_name) throws VDBGeneralException
	{
		Vdb ret = null;

		try {
			HttpURLConnection conn = getConnection(m_lang.toString() + "/" + date + "/after/" + package_name, "GET");
			
			if (conn.getResponseCode() == 200)
			{
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
				return ret;
			}
			if (conn.getResponseCode() == 404)
			{
				return null;
			}
			if (conn.getResponseCode() == 204)
			{
				return null;
			}
			
			throw new VDBGeneralException("Server error during after package retrieval: " + conn.getResponseCode());
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	/**
	 * The path ends in the fixed "before/ncf" segment and carries no package segment.
	 */
	public Vdb getBeforeNcfVdb(String date, String package_name) throws VDBGeneralException
	{
		Vdb ret = null;

		try {
			HttpURLConnection conn = getConnection(m_lang.toString() + "/" + date + "/before/ncf" , "GET");
			
			if (conn.getResponseCode() == 200)
			{
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
				return ret;
			}
			if (conn.getResponseCode() == 404)
			{
				return null;
			}
			if (conn.getResponseCode() == 204)
			{
				return null;
			}
			
			throw new VDBGeneralException("Server error during before ncf vbd retrieval: " + conn.getResponseCode());
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	/**
	 * The path ends in the fixed "after/ncf" segment and carries no package segment.
	 */
	public Vdb getAfterNcfVdb(String date, String package_name) throws VDBGeneralException
	{
		Vdb ret = null;

		try {
			HttpURLConnection conn = getConnection(m_lang.toString() + "/" + date + "/after/ncf" , "GET");
			
			if (conn.getResponseCode() == 200)
			{
				ret = getVdb(conn.getInputStream());
				conn.disconnect();
				return ret;
			}
			if (conn.getResponseCode() == 404)
			{
				return null;
			}
			if (conn.getResponseCode() == 204)
			{
				return null;
			}
			
			throw new VDBGeneralException("Server error during after ncf vbd retrieval: " + conn.getResponseCode());
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	public Set<String> getPackages(String bucket, String date) throws VDBGeneralException
	{
		try {
			// Path is "<language>/list/dates/<date>/<bucket>/packages".
			HttpURLConnection conn = getConnection(m_lang.toString() + "/list/dates/" + date + "/" + bucket + "/packages", "GET");
			if (conn.getResponseCode() != 200)
				throw new VDBGeneralException("Server error during packge list retrieval: " + conn.getResponseCode());
			
			return splitResponse(conn, "#");
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	public Set<String> getClassesForPackage(String bucket, String date,
			String package_name) throws VDBGeneralException
	{
		try {
			// Adds the package name as one more segment after "packages" to list that package's
			// classes.
			HttpURLConnection conn = getConnection(m_lang.toString() + "/list/dates/" + date + "/" + bucket + "/packages/" + package_name, "GET");
			if (conn.getResponseCode() != 200)
				throw new VDBGeneralException("Server error during packge list retrieval: " + conn.getResponseCode());
			
			return splitResponse(conn, "#");
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	public Set<String> getMethodsForClass(String bucket, String date,String package_name, String class_name) throws VDBGeneralException
	{
		try {
			// Adds package and class segments after "packages" to list that class's methods.
			HttpURLConnection conn = getConnection(m_lang.toString() + "/list/dates/" + date + "/" + bucket + "/packages/" + package_name + "/" + class_name, "GET");
			if (conn.getResponseCode() != 200)
				throw new VDBGeneralException("Server error during packge list retrieval: " + conn.getResponseCode());
			
			return splitResponse(conn, "#");
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}

	public Set<String> getNcfs(String bucket, String date, String package_name, String class_name) throws VDBGeneralException
	{
		try {
			// Path is "<language>/list/dates/<date>/<bucket>/non-class-funcs", with no package or
			// class segments.
			HttpURLConnection conn = getConnection(m_lang.toString() + "/list/dates/" + date + "/" + bucket + "/non-class-funcs", "GET");
			if (conn.getResponseCode() != 200)
				throw new VDBGeneralException("Server error during packge list retrieval: " + conn.getResponseCode());
			
			return splitResponse(conn, "#");
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	}
}

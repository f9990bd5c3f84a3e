package com.hcl.irx.slice;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache entries stored as blobs over HTTP. The storage URI is a template in which {CacheKey} is
 * replaced by the entry key.
 */
public class AzureBlobStorageCache {

	private String m_cacheStorageUri;
	private HttpClient m_httpClient;

	public AzureBlobStorageCache(String cacheStorageUri)
	{
		m_cacheStorageUri = cacheStorageUri.replace("^", "");
		m_httpClient = new HttpClient();
	}
	
	/**
	 * Upload a file to Azure BlobStorage.  
	 * @param key Cache entry Key.
	 * @param source file to upload to Azure
	 * @return true for success
	 * @throws IOException if the upload fails
	 */
	protected boolean insertCacheEntry(String key, File source) throws IOException 
	{
		byte[] data = Files.readAllBytes(Paths.get(source.getAbsolutePath()));
		HttpResponse response = m_httpClient.put(getUrlForCacheEntry(key), getHeadersForUpload(data), data);
		// A failed upload throws, so true is the only value ever returned.
		if (!response.isSuccess())
		{
			throw new IOException(Messages.getMessage("error.insert.cache.entry", key, source.getName(), getUrlForCacheEntry(key), getError(response)));
		}
		return true;
		
	}

	/**
	 * Get a cache entry
	 * @param key Cache entry key
	 * @return InputStream of requested content or null if no content available for key
	 * @throws IOException
	 */
	protected InputStream getCacheEntry(String key) throws IOException 
	{
		HttpResponse response = m_httpClient.get(getUrlForCacheEntry(key), new HashMap<String, String>(), null);
		// A successful response without a body counts as a miss and yields null, the same as an
		// error response.
		if ((response.isSuccess()) && response.hasResponseBody())
		{
			// The blob is touched before its contents are returned. The touch response is not
			// checked, but an IOException from it aborts the read.
			touchCacheFile(key);
			return new ByteArrayInputStream(response.getRawContent());
		}
		else
		{
			if (SystemUtil.isDebug())
			{
				CommonCore.getLogManager().log(new Message(Message.INFO, Messages.getMessage("error.get.cache.entry", key, getUrlForCacheEntry(key), getError(response))));
			}
			return null;
		}
	}

	/**
	 * Touches the cached blob by setting its properties, so its timestamp is updated when accessed.
	 */
	private void touchCacheFile(String key) throws IOException
	{
		byte[] data = new byte[0];
		// Joining with & requires the storage URI to already contain a query string.
		String url = getUrlForCacheEntry(key) + "&comp=properties";
		Map<String, String> headers = new HashMap<String, String>();
		// comp=properties makes this a Set Blob Properties request, which also sets the blob
		// content type to text/plain instead of the octet-stream type used on upload.
		headers.put("x-ms-blob-content-type", "text/plain;charset=UTF-8");
		headers.put("Content-Length", "0");
		m_httpClient.put(url, headers, data);
	}
	
	private Map<String, String> getHeadersForUpload(byte[] data)
	{
		HashMap<String, String> headers = new HashMap<>();
		// Put Blob requires the blob type header; BlockBlob stores the whole file in this single
		// request.
		headers.put("x-ms-blob-type", "BlockBlob");
		headers.put("Content-Length", String.valueOf(data.length));
		headers.put("Content-Type", "application/octet-stream");
		return headers;
	}
	
	private String getUrlForCacheEntry(String key)
	{
		// Every {CacheKey} occurrence is replaced; the key is inserted unencoded.
		return m_cacheStorageUri.replace("{CacheKey}", key);
	}
	
	private String getError(HttpResponse response)
	{
		return response.hasResponseBody() ? response.getResponseBodyAsString() : "Response code " + response.getResponseCode();
	}
}

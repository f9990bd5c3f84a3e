/*
 * Keeps cache entries as components in a remote repository, reached over HTTP or HTTPS with Basic
 * authentication built from system properties. insertCacheEntry uploads each entry with PUT under
 * .appscan/irx_cache/<key>. The components listing is fetched once into two maps keyed by cache
 * key: one holds the component id that deleteFile uses, and one holds the download URL that
 * getCacheEntry and getUsedSpaceInCache read. getNexusUrl's one-time probe request is the only
 * place that sets the https flag. The listing is loaded lazily on first use, and counts, lookups
 * and eviction work from it.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Nexus3IrxMinorCache extends IrxMinorCache {

	/**
	 * Chunk size for the upload loop and for countAndClose.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Set only by the probe in getNexusUrl. Until that probe runs it is false, so any call made
	 * earlier takes the HttpURLConnection branches.
	 */
	private boolean m_isHttps = false;
	/**
	 * Cache key (component name without its first 19 characters) to component id. Only
	 * getIrxMinorFiles fills it; reduceCacheEntry and deleteAllFilesInCache remove from it.
	 */
	private ConcurrentHashMap<String, String> m_bucketKeyId = new ConcurrentHashMap<String, String>();
	/**
	 * Same keys mapped to the first asset's downloadUrl. Its key set drives the loop in
	 * getUsedSpaceInCache.
	 */
	private ConcurrentHashMap<String, String> m_bucketKeyDownloadLink = new ConcurrentHashMap<String, String>();
	/**
	 * Null until a fetch reaches the items array. This class never resets it, so lookups keep
	 * using the first listing fetched.
	 */
	private JSONArray m_irx_minor_files;
	private String m_username;
	private String m_password;
	private String m_nexus_url;
	private String m_repo;

	@Override
	protected void deleteAllFilesInCache() {
		// Deletes every listed component by id, then empties both maps. A JSONException stops the
		// loop and skips the clearing.
		try {
			JSONArray test = getIrxMinorFiles();
			for (int i = 0; test != null && i < test.length(); i++) {
				deleteFile(test.getJSONObject(i).getString("id"));
			}
			m_bucketKeyId.clear();
			m_bucketKeyDownloadLink.clear();
			// Only the local reference is cleared; m_irx_minor_files still holds the old listing,
			// so later calls return it without fetching again.
			test = null;
		} catch (JSONException e) {
			CommonCore.getLogManager().log(e);
		}
	}

	/**
	 * Reads both properties when either field is null and joins them as user:password. An unset
	 * property leaves its field null, so the properties are read again on the next call.
	 */
	private String getUsernameAndPassword() {
		if (m_username == null || m_password == null) {
			m_username = System.getProperty("IRX_MINOR_CACHE_NEXUS_USERNAME");
			m_password = System.getProperty("IRX_MINOR_CACHE_NEXUS_PASSWORD");
		}
		return m_username + ":" + m_password;
	}

	/**
	 * Reads the base URL once and sends one authenticated GET to the components endpoint, which
	 * records whether the protocol is https. If the property is unset, the URL string starts with
	 * "null" and has no protocol, so MalformedURLException is logged. m_nexus_url then stays null,
	 * and the read and probe repeat on the next call.
	 */
	public String getNexusUrl() {
		if (m_nexus_url == null) {
			m_nexus_url = System.getProperty("IRX_MINOR_CACHE_NEXUS_URL");
			// m_isHttps is false until this probe sets it, so the first probe goes through the
			// plain branch. That branch also works for https URLs because HttpsURLConnection
			// extends HttpURLConnection.
			if (isHttpsConnection()) {
				URL url = null;
				HttpsURLConnection connection = null;
				try {
					url = new URL(m_nexus_url + "/service/rest/v1/components?repository=" + getRepository());
					if (((url.getProtocol()).equals("https"))) {
						m_isHttps = true;
					}
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestProperty("X-Requested-With", "Curl");
					connection.setRequestMethod("GET");
					// getBytes() uses the platform default charset, so how non-ASCII credentials
					// are encoded depends on it.
					String basicAuth = "Basic "
							+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
					connection.setRequestProperty("Authorization", basicAuth);

					// Any status other than 200 is logged, as an I/O failure is, and the URL is
					// still cached.
					if (connection.getResponseCode() != 200) {
						CommonCore.getLogManager().log(new Message(
								new AppScanException(Messages.getMessage("http.response.code", connection.getResponseCode()))));
					}
				} catch (MalformedURLException e) {
					CommonCore.getLogManager().log(e);
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			} else {
				URL url = null;
				HttpURLConnection connection = null;
				try {
					url = new URL(m_nexus_url + "/service/rest/v1/components?repository=" + getRepository());
					if (((url.getProtocol()).equals("https"))) {
						m_isHttps = true;
					}
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("X-Requested-With", "Curl");
					connection.setRequestMethod("GET");
					String basicAuth = "Basic "
							+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
					connection.setRequestProperty("Authorization", basicAuth);

					if (connection.getResponseCode() != 200) {
						CommonCore.getLogManager().log(new Message(
								new AppScanException(Messages.getMessage("http.response.code", connection.getResponseCode()))));
					}
				} catch (MalformedURLException e) {
					CommonCore.getLogManager().log(e);
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
		return m_nexus_url;
	}

	/**
	 * Fetches the listing and fills both maps from its items. On an error status getInputStream
	 * throws IOException, which is logged and leaves the field null, so the next call fetches
	 * again.
	 */
	private org.apache.commons.json.JSONArray getIrxMinorFiles() {
		if (m_irx_minor_files == null) {
			URL url = null;
			if (isHttpsConnection()) {
				HttpsURLConnection connection = null;
				try {
					url = new URL(getNexusUrl() + "/service/rest/v1/components?repository=" + getRepository());
					connection = (HttpsURLConnection) url.openConnection();

					connection.setRequestProperty("X-Requested-With", "Curl");
					connection.setRequestMethod("GET");
					String basicAuth = "Basic "
							+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
					connection.setRequestProperty("Authorization", basicAuth);
					// Calling getResponseCode sends the request. Its value is not checked here; a
					// failure shows up when getInputStream throws.
					connection.getResponseCode();
					InputStream in = connection.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String inputStr = null;
					while ((inputStr = br.readLine()) != null) {
						sb.append(inputStr);
					}
					JSONObject json = new JSONObject(sb.toString());
					// The array is cached before the loop runs. If the loop throws JSONException,
					// the field stays set with the maps only partly filled, and the listing is not
					// fetched again.
					m_irx_minor_files = json.getJSONArray("items");

					for (int i = 0; i < m_irx_minor_files.length(); i++) {
						// substring(19) drops a 19-character prefix, the length of
						// ".appscan/irx_cache/" that insertCacheEntry puts before each key. So
						// ".appscan/irx_cache/abc" becomes key "abc". Each name must be at least
						// 19 characters long.
						String bucketKey = m_irx_minor_files.getJSONObject(i).getString("name").substring(19);
						String bucketKeyId = m_irx_minor_files.getJSONObject(i).getString("id");
						String bucketDownloadLink = m_irx_minor_files.getJSONObject(i).getJSONArray("assets")
								.getJSONObject(0).get("downloadUrl").toString();

						m_bucketKeyId.put(bucketKey, bucketKeyId);
						m_bucketKeyDownloadLink.put(bucketKey, bucketDownloadLink);

					}

				} catch (MalformedURLException e) {
					CommonCore.getLogManager().log(e);
				} catch (ProtocolException e) {
					CommonCore.getLogManager().log(e);
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				} catch (JSONException e) {
					CommonCore.getLogManager().log(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}

			} else {
				HttpURLConnection connection = null;
				try {
					url = new URL(getNexusUrl() + "/service/rest/v1/components?repository=" + getRepository());
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("X-Requested-With", "Curl");
					connection.setRequestMethod("GET");
					String basicAuth = "Basic "
							+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
					connection.setRequestProperty("Authorization", basicAuth);
					connection.getResponseCode();
					InputStream in = connection.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String inputStr = null;
					while ((inputStr = br.readLine()) != null) {
						sb.append(inputStr);
					}
					JSONObject json = new JSONObject(sb.toString());
					m_irx_minor_files = json.getJSONArray("items");

					for (int i = 0; i < m_irx_minor_files.length(); i++) {
						String bucketKey = m_irx_minor_files.getJSONObject(i).getString("name").substring(19);
						String bucketKeyId = m_irx_minor_files.getJSONObject(i).getString("id");
						String bucketDownloadLink = m_irx_minor_files.getJSONObject(i).getJSONArray("assets")
								.getJSONObject(0).get("downloadUrl").toString();
						m_bucketKeyId.put(bucketKey, bucketKeyId);
						m_bucketKeyDownloadLink.put(bucketKey, bucketDownloadLink);

					}

				} catch (MalformedURLException e) {
					CommonCore.getLogManager().log(e);
				} catch (ProtocolException e) {
					CommonCore.getLogManager().log(e);
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				} catch (JSONException e) {
					CommonCore.getLogManager().log(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
		return m_irx_minor_files;
	}

	/**
	 * Loads the listing if needed. Returns null when the listing could not be fetched or the key
	 * is not in it.
	 */
	private String getDownloadLink(String bucketKey) {
		if (getIrxMinorFiles() != null) {
			return m_bucketKeyDownloadLink.get(bucketKey);
		}
		return null;
	}

	/**
	 * Same lookup as getDownloadLink, but returns the component id that deleteFile needs.
	 */
	private String getBucketKeyId(String bucketKey) {
		if (getIrxMinorFiles() != null) {
			return m_bucketKeyId.get(bucketKey);
		}
		return null;
	}

	/**
	 * Sends an authenticated DELETE for one component id. getResponseCode is the call that sends
	 * it, and its status is ignored, so a refused delete is not reported.
	 */
	private void deleteFile(String bucketKeyId) {
		URL url = null;
		if (isHttpsConnection()) {
			HttpsURLConnection connection = null;
			try {
				url = new URL(getNexusUrl() + "/service/rest/v1/components/" + bucketKeyId);
				connection = (HttpsURLConnection) url.openConnection();
				connection.setRequestProperty("X-Requested-With", "Curl");
				connection.setRequestMethod("DELETE");
				String basicAuth = "Basic "
						+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
				connection.setRequestProperty("Authorization", basicAuth);
				connection.getResponseCode();

			} catch (MalformedURLException e) {
				CommonCore.getLogManager().log(e);
			} catch (IOException e) {
				CommonCore.getLogManager().log(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} else {
			HttpURLConnection connection = null;
			try {
				url = new URL(getNexusUrl() + "/service/rest/v1/components/" + bucketKeyId);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("X-Requested-With", "Curl");
				connection.setRequestMethod("DELETE");
				String basicAuth = "Basic "
						+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
				connection.setRequestProperty("Authorization", basicAuth);
				connection.getResponseCode();
			} catch (MalformedURLException e) {
				CommonCore.getLogManager().log(e);
			} catch (IOException e) {
				CommonCore.getLogManager().log(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * Uses the IRX_MINOR_CACHE_NEXUS_REPO property when it is set; otherwise the default repository
	 * name. The result is cached after the first call.
	 */
	protected String getRepository() {
		if (m_repo == null) {
			if (SystemUtil.isPropertySet("IRX_MINOR_CACHE_NEXUS_REPO")) {
				m_repo = System.getProperty("IRX_MINOR_CACHE_NEXUS_REPO");
			} else {
				m_repo = IrxCacheConstants.IRX_MINOR_CACHE_NEXUS_DEFAULT_REPO;
			}
		}
		return m_repo;
	}

	private boolean isHttpsConnection() {
		return m_isHttps;
	}

	/**
	 * PUTs the file to .appscan/irx_cache/<key> in the repository. Returns false on an I/O error
	 * while connecting, opening the file or sending. The maps and cached listing are not updated,
	 * so lookups and getCacheEntryCount in this instance do not see the new entry.
	 */
	@Override
	protected boolean insertCacheEntry(String key, File source) {

		URL url = null;
		BufferedOutputStream bufferedOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		if (isHttpsConnection()) {
			HttpsURLConnection connection = null;
			try {
				url = new URL(getNexusUrl() + "/repository/" + getRepository() + "/.appscan/irx_cache/" + key);
				connection = (HttpsURLConnection) url.openConnection();

				connection.setRequestProperty("X-Requested-With", "Curl");
				connection.setRequestMethod("PUT");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				String basicAuth = "Basic "
						+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
				connection.setRequestProperty("Authorization", basicAuth);

				// send the file
				bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
				bufferedInputStream = new BufferedInputStream(new FileInputStream(source));

				byte[] buffer = new byte[BUFFER_SIZE];
				int i;
				// With a non-empty buffer, read returns -1 at end of file or a positive count, so
				// the loop copies every byte.
				while ((i = bufferedInputStream.read(buffer)) > 0) {

					bufferedOutputStream.write(buffer, 0, i);
				}
			} catch (MalformedURLException e) {
				CommonCore.getLogManager().log(e);
				return false;
			} catch (IOException e) {
				CommonCore.getLogManager().log(e);
				return false;
			} finally {
				try {
					IOUtil.close(bufferedInputStream);
					IOUtil.close(bufferedOutputStream);
					if (connection != null) {
						// Runs after both streams are closed and completes the exchange. The
						// status is not checked, and an IOException here is only logged, so the
						// method still returns true.
						connection.getResponseCode();
						connection.disconnect();
					}
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				}
			}
		} else {
			HttpURLConnection connection = null;
			try {
				// make url and open connection.
				url = new URL(getNexusUrl() + "/repository/" + getRepository() + "/.appscan/irx_cache/" + key);
				connection = (HttpURLConnection) url.openConnection();

				// set request properties.
				connection.setRequestProperty("X-Requested-With", "Curl");
				connection.setRequestMethod("PUT");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				String basicAuth = "Basic "
						+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
				connection.setRequestProperty("Authorization", basicAuth);

				// send the file
				bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
				bufferedInputStream = new BufferedInputStream(new FileInputStream(source));

				byte[] buffer = new byte[BUFFER_SIZE];
				int i;
				while ((i = bufferedInputStream.read(buffer)) > 0) {

					bufferedOutputStream.write(buffer, 0, i);
				}
			} catch (MalformedURLException e) {
				CommonCore.getLogManager().log(e);
				return false;
			} catch (ProtocolException e) {
				CommonCore.getLogManager().log(e);
				return false;
			} catch (IOException e) {
				CommonCore.getLogManager().log(e);
				return false;
			} finally {
				try {
					IOUtil.close(bufferedInputStream);
					IOUtil.close(bufferedOutputStream);
					if (connection != null) {
						connection.getResponseCode();
						connection.disconnect();
					}
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				}
			}
		}
		return true;
	}

	// The returned input stream is left open for the caller.
	@Override
	protected InputStream getCacheEntry(String key) throws AppScanException {

		// Resolves the key through the cached listing, then GETs its download URL with the same
		// credentials. The connection type comes from that URL's own protocol, not the https flag.
		// Returns null for an unknown key, a status other than 200, or an I/O error.
		String irxMinorDownloadLink = null;

		if (getDownloadLink(key) == null) {
			return null;
		} else {
			irxMinorDownloadLink = getDownloadLink(key);
			try {
				URL url = new URL(irxMinorDownloadLink);
				if (((url.getProtocol()).equals("https"))) {
					// Open https connection
					HttpsURLConnection connection = null;
					try {
						connection = (HttpsURLConnection) url.openConnection();
						connection.setRequestProperty("X-Requested-With", "Curl");
						connection.setRequestMethod("GET");
						String basicAuth = "Basic "
								+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
						connection.setRequestProperty("Authorization", basicAuth);
						if (connection.getResponseCode() == 200) {
							return connection.getInputStream();
						}
					} catch (IOException e) {
						CommonCore.getLogManager().log(e);
					}
				} else {
					// Open http connection
					HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestProperty("X-Requested-With", "Curl");
						connection.setRequestMethod("GET");
						String basicAuth = "Basic "
								+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
						connection.setRequestProperty("Authorization", basicAuth);
						if (connection.getResponseCode() == 200) {
							return connection.getInputStream();
						}

					} catch (IOException e) {
						CommonCore.getLogManager().log(e);
					}
				}
			} catch (MalformedURLException e) {
				CommonCore.getLogManager().log(e);
			}

			return null;
		}

	}

	@Override
	protected long getMaxEntriesAllowed_() {
		// The cache is limited by number of entries, not by bytes.
		return 10000;
	}

	@Override
	protected long getCacheEntryCount() {
		// Counts only keys known from the listing, less those removed by reduceCacheEntry and
		// deleteAllFilesInCache; uploads made by insertCacheEntry are not included.
		return m_bucketKeyId.size();
	}

	@Override
	protected void reduceCacheEntry() {
		// Deletes one entry chosen at random and drops it from both maps. At least one key is
		// needed: with none, nextInt(0) throws IllegalArgumentException. With three keys,
		// nextInt(3) picks index 0, 1 or 2.
		if (getIrxMinorFiles() != null) {
			Object[] IrxMinorKeySet = m_bucketKeyId.keySet().toArray();
			int index = new Random().nextInt(IrxMinorKeySet.length);
			Object key = IrxMinorKeySet[index];
			// The id is looked up before the map entries are removed; the lookup would return null
			// after them.
			deleteFile(getBucketKeyId(key.toString()));
			m_bucketKeyId.remove(key.toString());
			m_bucketKeyDownloadLink.remove(key.toString());
		}

	}

	@Override
	protected long getUsedSpaceInCache() {
		// Sums the body sizes of all known entries by downloading each one in full, one
		// authenticated GET per key, so the cost grows with the total cache size. An entry that
		// fails or returns a status other than 200 adds nothing.
		long usedSpace = 0;
		String irxMinorDownloadLink = null;
		if (getIrxMinorFiles() != null) {
			// ConcurrentHashMap's key-set iterator tolerates keys being removed while this loop
			// runs.
			for (String key : m_bucketKeyDownloadLink.keySet()) {
				irxMinorDownloadLink = getDownloadLink(key);

				try {
					URL url = new URL(irxMinorDownloadLink);
					if (((url.getProtocol()).equals("https"))) {
						// Open https connection
						HttpsURLConnection connection = null;
						try {
							connection = (HttpsURLConnection) url.openConnection();
							connection.setRequestProperty("X-Requested-With", "Curl");
							connection.setRequestMethod("GET");
							String basicAuth = "Basic "
									+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
							connection.setRequestProperty("Authorization", basicAuth);
							if (connection.getResponseCode() == 200) {
								// The body is read to its end and its byte count is taken as the
								// entry's size.
								usedSpace += countAndClose(connection.getInputStream());

							}
						} catch (IOException e) {
							CommonCore.getLogManager().log(e);
						} finally {
							if (connection != null) {
								connection.disconnect();
							}
						}
					} else {
						// Open http connection
						HttpURLConnection connection = null;
						try {
							connection = (HttpURLConnection) url.openConnection();
							connection.setRequestProperty("X-Requested-With", "Curl");
							connection.setRequestMethod("GET");
							String basicAuth = "Basic "
									+ new String(Base64.getEncoder().encode(getUsernameAndPassword().getBytes()));
							connection.setRequestProperty("Authorization", basicAuth);
							if (connection.getResponseCode() == 200) {
								usedSpace += countAndClose(connection.getInputStream());
							}
						} catch (IOException e) {
							CommonCore.getLogManager().log(e);
						} finally {
							if (connection != null) {
								connection.disconnect();
							}
						}
					}
				} catch (MalformedURLException e) {
					CommonCore.getLogManager().log(e);
				}

			}
		}
		return usedSpace;
	}

	/**
	 * Adds each read count until read returns -1, and closes the stream even if a read throws. A
	 * 2500-byte body adds 2500, whatever chunk sizes read returns.
	 */
	private static long countAndClose(InputStream in) throws IOException {
		long count = 0;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int i;
			while ((i = in.read(buffer)) != -1) {
				count += i;
			}
		} finally {
			in.close();
		}
		return count;
	}

	@Override
	protected HashMap<String, HashSet<String>> getPreviousBuckets(boolean already_locked) {
		// Returns a new empty map on every call, and already_locked is not used.
		// updatePreviousBuckets below keeps nothing, so no bucket data persists.
		HashMap<String, HashSet<String>> ret = new HashMap<String, HashSet<String>>();
		return ret;
	}

	@Override
	protected void updatePreviousBuckets(HashMap<String, HashSet<String>> data) {

	}

}

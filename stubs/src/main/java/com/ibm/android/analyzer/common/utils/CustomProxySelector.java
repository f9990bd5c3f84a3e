// Stand-in for the proxy selector of the analyzer's shared library
// (com.ibm.android.analyzer.common.utils.CustomProxySelector), on java.net.ProxySelector.
package com.ibm.android.analyzer.common.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide proxy selector: sends connections to chosen hosts through an HTTP proxy and
 * leaves all others to the selector that was the default before.
 */
public final class CustomProxySelector extends ProxySelector {

	private static CustomProxySelector s_instance;

	private final ProxySelector m_previous;
	private final Map<String, Proxy> m_proxies = new ConcurrentHashMap<>();

	private CustomProxySelector(ProxySelector previous) {
		m_previous = previous;
	}

	/**
	 * Sends connections to a host through an HTTP proxy, installing this selector as the default.
	 * @param host the host reached through the proxy
	 * @param proxyHost the proxy's host
	 * @param proxyPort the proxy's port
	 */
	public static synchronized void setProxyForHost(String host, String proxyHost, int proxyPort) {
		if (s_instance == null) {
			s_instance = new CustomProxySelector(ProxySelector.getDefault());
			ProxySelector.setDefault(s_instance);
		}
		s_instance.m_proxies.put(host.toLowerCase(), new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
	}

	@Override
	public List<Proxy> select(URI uri) {
		Proxy proxy = uri.getHost() == null ? null : m_proxies.get(uri.getHost().toLowerCase());
		if (proxy != null)
			return Collections.singletonList(proxy);
		return m_previous != null ? m_previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
	}

	@Override
	public void connectFailed(URI uri, SocketAddress address, IOException e) {
		if (m_previous != null)
			m_previous.connectFailed(uri, address, e);
	}
}

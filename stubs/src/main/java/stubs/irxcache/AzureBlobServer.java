// Stands in for Azure Blob Storage reached through a shared-access URL, the remote IRX minor cache that
// 004's AzureIrxMinorCache is pointed at with IRX_CACHE_AZURE_URL (a URL template holding {CacheKey}).
package stubs.irxcache;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A loopback HTTP server answering the blob calls of the cache: PUT of a block blob (header
 * x-ms-blob-type: BlockBlob) stores the body under the URL's path, GET returns it, and PUT with
 * comp=properties (setting its properties) answers for an existing blob. With a signature given at start, requests must carry it as
 * the sig query parameter, as a shared-access URL does. Blobs are kept in memory.
 */
public class AzureBlobServer {

	private final HttpServer m_server;
	private final String m_sig;
	private final Map<String, byte[]> m_blobs = new HashMap<String, byte[]>();

	private AzureBlobServer(HttpServer server, String sig) {
		m_server = server;
		m_sig = sig;
	}

	/**
	 * Starts a server on loopback.
	 * 
	 * @param port The port; 0 for a free one.
	 * @param sig The signature that requests must carry, or null for none.
	 * @return The running server.
	 * @throws IOException If the port cannot be bound.
	 */
	public static AzureBlobServer start(int port, String sig) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final AzureBlobServer azure = new AzureBlobServer(server, sig);
		server.createContext("/", ex -> azure.handle(ex)); //$NON-NLS-1$
		server.start();
		return azure;
	}

	/**
	 * @param container The container name.
	 * @return The URL template for IRX_CACHE_AZURE_URL: one blob per cache key in the container.
	 */
	public String getUrlTemplate(String container) {
		return "http://" + m_server.getAddress().getHostString() + ":" + m_server.getAddress().getPort() + "/" + container //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "/{CacheKey}?sv=2020-08-04&sr=c" + (m_sig == null ? "" : "&sig=" + m_sig); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String query = ex.getRequestURI().getRawQuery() == null ? "" : "&" + ex.getRequestURI().getRawQuery() + "&"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only a literal match of the sig parameter is checked, unlike Azure, which verifies a
		// shared-access signature against the account key and also enforces its permissions and
		// expiry; sv and sr are ignored here.
		if (m_sig != null && !query.contains("&sig=" + m_sig + "&")) { //$NON-NLS-1$ //$NON-NLS-2$
			reply(ex, 403, "<Error><Code>AuthenticationFailed</Code></Error>"); //$NON-NLS-1$
			return;
		}
		// Any path is taken as a blob name, unlike Azure, which answers 404 when the container in
		// the path does not exist.
		String blob = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if ("PUT".equals(method) && query.contains("&comp=properties&")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!m_blobs.containsKey(blob)) {
				reply(ex, 404, "<Error><Code>BlobNotFound</Code></Error>"); //$NON-NLS-1$
				return;
			}
			// The property headers of the request are not stored, unlike Azure, which sets them on
			// the blob.
			reply(ex, 200, null);
		} else if ("PUT".equals(method)) { //$NON-NLS-1$
			if (!"BlockBlob".equals(ex.getRequestHeaders().getFirst("x-ms-blob-type"))) { //$NON-NLS-1$ //$NON-NLS-2$
				reply(ex, 400, "<Error><Code>MissingRequiredHeader</Code></Error>"); //$NON-NLS-1$
				return;
			}
			m_blobs.put(blob, body);
			reply(ex, 201, null);
		} else if ("GET".equals(method)) { //$NON-NLS-1$
			byte[] data = m_blobs.get(blob);
			if (data == null)
				reply(ex, 404, "<Error><Code>BlobNotFound</Code></Error>"); //$NON-NLS-1$
			else {
				ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(data);
				}
				ex.close();
			}
		} else
			reply(ex, 405, null);
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		ex.close();
	}

	/**
	 * Runs the server until the process ends and prints the URL template for a container.
	 * 
	 * @param args port [signature]
	 * @throws IOException If the port cannot be bound.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1 && args.length != 2) {
			System.err.println("usage: AzureBlobServer <port> [<signature>]"); //$NON-NLS-1$
			System.exit(2);
		}
		AzureBlobServer server = start(Integer.parseInt(args[0]), args.length == 2 ? args[1] : null);
		System.out.println("listening " + server.getUrlTemplate("irxcache")); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.flush();
	}
}

// Stands in for a Nexus 3 repository manager holding a raw repository, the remote IRX minor cache that
// 004's Nexus3IrxMinorCache is pointed at with IRX_MINOR_CACHE_NEXUS_URL (+ _USERNAME, _PASSWORD, _REPO).
package stubs.irxcache;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A loopback HTTP server answering the Nexus 3 calls of the cache: PUT and GET of a file under
 * /repository/{repo}/{path}, the component listing GET /service/rest/v1/components?repository={repo}
 * (one component per file, named by its path, with the download URL of its asset) and DELETE
 * /service/rest/v1/components/{id}. Files are kept in memory; with a user given at start, requests
 * must carry its basic credentials.
 */
public class NexusServer {

	/** A stored file. */
	private static final class Component {
		final String m_id = UUID.randomUUID().toString();
		final String m_repo;
		final String m_name;
		final byte[] m_data;

		Component(String repo, String name, byte[] data) {
			m_repo = repo;
			m_name = name;
			m_data = data;
		}
	}

	private final HttpServer m_server;
	private final String m_auth;
	/** The components by repository and path, in the order they were put. */
	private final Map<String, Component> m_components = new LinkedHashMap<String, Component>();

	private NexusServer(HttpServer server, String user, String password) {
		m_server = server;
		m_auth = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Starts a server on loopback.
	 * 
	 * @param port The port; 0 for a free one.
	 * @param user The user whose credentials requests must carry, or null for none.
	 * @param password The user's password.
	 * @return The running server.
	 * @throws IOException If the port cannot be bound.
	 */
	public static NexusServer start(int port, String user, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final NexusServer nexus = new NexusServer(server, user, password);
		server.createContext("/", ex -> nexus.handle(ex)); //$NON-NLS-1$
		server.start();
		return nexus;
	}

	/** @return The base URL, for IRX_MINOR_CACHE_NEXUS_URL. */
	public String getUrl() {
		return "http://" + m_server.getAddress().getHostString() + ":" + m_server.getAddress().getPort(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (m_auth != null && !m_auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) { //$NON-NLS-1$
				// The 401 carries no WWW-Authenticate header, unlike Nexus, which names its basic
				// realm there.
				reply(ex, 401, new byte[0]);
				return;
			}
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			String method = ex.getRequestMethod();
			if (path.startsWith("/repository/")) { //$NON-NLS-1$
				String rest = path.substring("/repository/".length()); //$NON-NLS-1$
				int slash = rest.indexOf('/');
				if (slash < 1) {
					reply(ex, 404, new byte[0]);
					return;
				}
				String repo = rest.substring(0, slash);
				String name = rest.substring(slash + 1);
				// Any repository name is accepted and made on its first PUT, unlike Nexus, which
				// answers 404 for a repository that is not defined.
				if ("PUT".equals(method)) { //$NON-NLS-1$
					m_components.put(repo + "/" + name, new Component(repo, name, body)); //$NON-NLS-1$
					reply(ex, 201, new byte[0]);
				} else if ("GET".equals(method)) { //$NON-NLS-1$
					Component c = m_components.get(repo + "/" + name); //$NON-NLS-1$
					reply(ex, c == null ? 404 : 200, c == null ? new byte[0] : c.m_data);
				} else
					reply(ex, 405, new byte[0]);
			} else if (path.equals("/service/rest/v1/components") && "GET".equals(method)) { //$NON-NLS-1$ //$NON-NLS-2$
				reply(ex, 200, listing(query(ex, "repository")).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			} else if (path.startsWith("/service/rest/v1/components/") && "DELETE".equals(method)) { //$NON-NLS-1$ //$NON-NLS-2$
				String id = path.substring("/service/rest/v1/components/".length()); //$NON-NLS-1$
				boolean removed = m_components.values().removeIf(c -> c.m_id.equals(id));
				reply(ex, removed ? 204 : 404, new byte[0]);
			} else
				reply(ex, 404, new byte[0]);
		} catch (RuntimeException e) {
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The component listing of a repository, as Nexus writes it (one page, no continuation). */
	private String listing(String repo) {
		StringBuilder json = new StringBuilder("{\"items\":["); //$NON-NLS-1$
		String sep = ""; //$NON-NLS-1$
		for (Component c : m_components.values()) {
			if (!c.m_repo.equals(repo))
				continue;
			String url = getUrl() + "/repository/" + c.m_repo + "/" + c.m_name; //$NON-NLS-1$ //$NON-NLS-2$
			// Only id, repository, name and one asset with downloadUrl and path are written; Nexus
			// also lists fields such as group, version and format, and gives each asset an id and
			// checksums.
			json.append(sep).append("{\"id\":\"").append(c.m_id).append("\",\"repository\":\"").append(c.m_repo) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\",\"name\":\"").append(c.m_name).append("\",\"assets\":[{\"downloadUrl\":\"").append(url) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\",\"path\":\"").append(c.m_name).append("\"}]}"); //$NON-NLS-1$ //$NON-NLS-2$
			sep = ","; //$NON-NLS-1$
		}
		return json.append("],\"continuationToken\":null}").toString(); //$NON-NLS-1$
	}

	private static String query(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) //$NON-NLS-1$
				if (pair.startsWith(name + "=")) //$NON-NLS-1$
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return ""; //$NON-NLS-1$
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		ex.close();
	}

	/**
	 * Runs the server until the process ends.
	 * 
	 * @param args port [user password]
	 * @throws IOException If the port cannot be bound.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1 && args.length != 3) {
			System.err.println("usage: NexusServer <port> [<user> <password>]"); //$NON-NLS-1$
			System.exit(2);
		}
		NexusServer server = start(Integer.parseInt(args[0]), args.length == 3 ? args[1] : null, args.length == 3 ? args[2] : null);
		System.out.println("listening " + server.getUrl()); //$NON-NLS-1$
		System.out.flush();
	}
}

// Stands in for the cloud analysis service's REST API (accounts, tools, apps, file upload, static-analysis
// scans, results and report jobs) on loopback, keeping its state in memory.
package stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A loopback HTTP server answering the cloud analysis service's REST calls made by the command-line
 * client. Key pairs are given at start; a key login yields a bearer token that every other call
 * except the logins, the public key and the tools endpoint must carry. Apps, uploaded files, scans and
 * report jobs live in memory; ids are random UUIDs; a scan's status moves on each time it is read.
 */
public class CloudServiceStub {

	static final ObjectMapper JSON = new ObjectMapper();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC); //$NON-NLS-1$
	private static final List<String> TOOL_TYPES = Arrays.asList("win", "mac", "linux", "winsca", "macsca", "linuxsca"); //$NON-NLS-1$
	private static final Pattern RANGE = Pattern.compile("items=(\\d+)-(\\d+)"); //$NON-NLS-1$

	private final HttpServer m_server;
	private final Map<String, String> m_keys;
	private final String m_toolsVersion;
	private final String m_tenantId = UUID.randomUUID().toString();
	private final RSAPublicKey m_publicKey;
	private final SecureRandom m_random = new SecureRandom();
	private final Map<String, String> m_tokens = new HashMap<>();
	private final Map<String, ObjectNode> m_apps = new LinkedHashMap<>();
	private final Map<String, Upload> m_files = new HashMap<>();
	private final Map<String, ObjectNode> m_scans = new LinkedHashMap<>();
	private final Map<String, ObjectNode> m_reports = new HashMap<>();
	private final Map<String, byte[]> m_reportBodies = new HashMap<>();
	private boolean m_verbose;

	/** An uploaded file. */
	static final class Upload {
		final String m_name;
		final byte[] m_bytes;
		Upload(String name, byte[] bytes) { m_name = name; m_bytes = bytes; }
	}

	/** A failed request: status code and message for the {Message} body. */
	private static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int m_code;
		Fail(int code, String message) { super(message); m_code = code; }
	}

	/** The answer to a request. */
	private static final class Reply {
		int m_code;
		byte[] m_body;
		String m_type;
		String m_disposition;
		String m_range;
		Reply(int code, byte[] body, String type) { m_code = code; m_body = body; m_type = type; }
	}

	private CloudServiceStub(int port, Map<String, String> keys, String toolsVersion) throws IOException {
		m_keys = new HashMap<>(keys);
		m_toolsVersion = toolsVersion;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
			generator.initialize(2048);
			// Only the public half of this newly made key pair is kept. Unlike the service, this
			// stub can never decrypt what a client encrypts with the published key, and the key
			// changes at every start.
			m_publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
		} catch (Exception e) {
			throw new IOException(e);
		}
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this::handle); //$NON-NLS-1$
	}

	/**
	 * Starts a stand-in that reports tools version 1.0.0.
	 * @param port the port, 0 to pick a free one
	 * @param keys accepted key ids mapped to their secrets
	 * @return the running stand-in
	 * @throws IOException if the port cannot be bound
	 */
	public static CloudServiceStub start(int port, Map<String, String> keys) throws IOException {
		return start(port, keys, "1.0.0"); //$NON-NLS-1$
	}

	/**
	 * Starts a stand-in.
	 * @param port the port, 0 to pick a free one
	 * @param keys accepted key ids mapped to their secrets
	 * @param toolsVersion the client-utility version the tools endpoint reports
	 * @return the running stand-in
	 * @throws IOException if the port cannot be bound
	 */
	public static CloudServiceStub start(int port, Map<String, String> keys, String toolsVersion) throws IOException {
		CloudServiceStub stub = new CloudServiceStub(port, keys, toolsVersion);
		stub.m_server.start();
		return stub;
	}

	/** @return the port it listens on */
	public int getPort() {
		return m_server.getAddress().getPort();
	}

	/** @return the base URL, such as http://127.0.0.1:PORT */
	public String getUrl() {
		return "http://" + m_server.getAddress().getAddress().getHostAddress() + ":" + getPort(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Stops listening. */
	public void stop() {
		m_server.stop(0);
	}

	/**
	 * Starts the stand-in: {@code <port> <keyId:keySecret>... [--version=X]}.
	 * @param args the arguments
	 * @throws IOException if the port cannot be bound
	 */
	public static void main(String[] args) throws IOException {
		Map<String, String> keys = new LinkedHashMap<>();
		String version = "1.0.0"; //$NON-NLS-1$
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("--version=")) //$NON-NLS-1$
				version = args[i].substring(10);
			else if (args[i].indexOf(':') > 0)
				keys.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		}
		if (args.length < 2 || keys.isEmpty()) {
			System.err.println("usage: CloudServiceStub <port> <keyId:keySecret> [...] [--version=X]"); //$NON-NLS-1$
			System.exit(2);
		}
		CloudServiceStub stub = start(Integer.parseInt(args[0]), keys, version);
		stub.m_verbose = true;
		System.out.println("listening " + stub.getUrl()); //$NON-NLS-1$
		System.out.flush();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			reply = route(ex);
		} catch (Fail f) {
			reply = json(f.m_code, JSON.createObjectNode().put("Message", f.getMessage())); //$NON-NLS-1$
		} catch (Exception e) {
			reply = json(500, JSON.createObjectNode().put("Message", String.valueOf(e))); //$NON-NLS-1$
		}
		if (m_verbose)
			System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.m_code); //$NON-NLS-1$ //$NON-NLS-2$
		if (reply.m_type != null)
			ex.getResponseHeaders().set("Content-Type", reply.m_type); //$NON-NLS-1$
		if (reply.m_disposition != null)
			ex.getResponseHeaders().set("Content-Disposition", reply.m_disposition); //$NON-NLS-1$
		if (reply.m_range != null)
			ex.getResponseHeaders().set("Content-Range", reply.m_range); //$NON-NLS-1$
		if (reply.m_body == null || reply.m_code == 204) {
			ex.sendResponseHeaders(reply.m_code, -1);
		} else {
			ex.sendResponseHeaders(reply.m_code, reply.m_body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.m_body);
			}
		}
		ex.close();
	}

	private Reply route(HttpExchange ex) throws Exception {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath().replaceAll("/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String[] seg = path.substring(1).split("/"); //$NON-NLS-1$
		String lower = path.toLowerCase();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> query = decodeForm(ex.getRequestURI().getRawQuery());

		if ("POST".equals(method) && lower.matches("/api/v[24]/account/apikeylogin")) //$NON-NLS-1$ //$NON-NLS-2$
			return login(params(ex, body), "KeyId", "KeySecret"); //$NON-NLS-1$ //$NON-NLS-2$
		// Both logins check against the key ids and secrets given at start. So the user-name login
		// here accepts only a user name that is one of those key ids, with its secret as the
		// password, not the service's real accounts.
		if ("POST".equals(method) && lower.equals("/api/v2/account/ibmidlogin")) //$NON-NLS-1$ //$NON-NLS-2$
			return login(params(ex, body), "Username", "Password"); //$NON-NLS-1$ //$NON-NLS-2$
		if ("GET".equals(method) && lower.matches("/api/[^/]+/staticanalyzer/publickey")) //$NON-NLS-1$ //$NON-NLS-2$
			return publicKey();
		if ("GET".equals(method) && lower.equals("/api/v4/tools/saclientutilbytype")) //$NON-NLS-1$ //$NON-NLS-2$
			return tools(query.get("toolType"), "true".equalsIgnoreCase(query.get("meta"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		String user = authorize(ex.getRequestHeaders().getFirst("Authorization")); //$NON-NLS-1$
		if ("GET".equals(method) && lower.equals("/api/v4/account/tenantinfo")) //$NON-NLS-1$ //$NON-NLS-2$
			return tenantInfo(user);
		if ("GET".equals(method) && lower.equals("/api/v4/account/logout")) { //$NON-NLS-1$ //$NON-NLS-2$
			m_tokens.remove(ex.getRequestHeaders().getFirst("Authorization").substring(7).trim()); //$NON-NLS-1$
			return new Reply(200, null, null);
		}
		if ("POST".equals(method) && lower.equals("/api/v2/apps/search")) //$NON-NLS-1$ //$NON-NLS-2$
			return searchApps(params(ex, body), ex.getRequestHeaders().getFirst("range")); //$NON-NLS-1$
		if ("POST".equals(method) && lower.equals("/api/v2/apps")) //$NON-NLS-1$ //$NON-NLS-2$
			return createApp(body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body));
		if ("POST".equals(method) && lower.equals("/api/v2/fileupload")) //$NON-NLS-1$ //$NON-NLS-2$
			return upload(ex.getRequestHeaders().getFirst("Content-Type"), body); //$NON-NLS-1$
		if ("POST".equals(method) && lower.equals("/api/v2/scans/staticanalyzer")) //$NON-NLS-1$ //$NON-NLS-2$
			return createScan(params(ex, body));
		if ("GET".equals(method) && lower.matches("/api/v2/scans/staticanalyzer/[^/]+")) //$NON-NLS-1$ //$NON-NLS-2$
			return json(200, advance(scan(seg[4])));
		if ("GET".equals(method) && lower.equals("/api/v2/scans")) //$NON-NLS-1$ //$NON-NLS-2$
			return json(200, JSON.createArrayNode().addAll(m_scans.values()));
		if ("DELETE".equals(method) && lower.matches("/api/v2/scans/[^/]+")) { //$NON-NLS-1$ //$NON-NLS-2$
			m_scans.remove(scan(seg[3]).get("Id").asText()); //$NON-NLS-1$
			return new Reply(204, null, null);
		}
		if ("GET".equals(method) && lower.matches("/api/v2/scans/[^/]+/report/[^/]+")) //$NON-NLS-1$ //$NON-NLS-2$
			return results(scan(seg[3]), seg[5].toLowerCase());
		if ("POST".equals(method) && lower.matches("/api/v[24]/reports/sbom/[^/]+")) //$NON-NLS-1$ //$NON-NLS-2$
			return queueReport("sbom", null, seg[4], body); //$NON-NLS-1$
		if ("POST".equals(method) && lower.matches("/api/v[24]/reports/(issues|security|regulation|license)/(application|scan)/[^/]+")) //$NON-NLS-1$ //$NON-NLS-2$
			return queueReport(seg[3].toLowerCase(), seg[4].toLowerCase(), seg[5], body);
		if ("GET".equals(method) && lower.matches("/api/v2/reports/download/[^/]+")) //$NON-NLS-1$ //$NON-NLS-2$
			return downloadReport(report(seg[4]));
		if ("GET".equals(method) && lower.matches("/api/v2/reports/[^/]+")) //$NON-NLS-1$ //$NON-NLS-2$
			return json(200, reportStatus(report(seg[3])));
		throw new Fail(404, "No such resource: " + method + " " + path); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---- accounts and tools

	private Reply login(Map<String, String> params, String idField, String secretField) throws Fail {
		String id = params.get(idField), secret = params.get(secretField);
		if (id == null || secret == null)
			throw new Fail(400, idField + " and " + secretField + " are required"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!secret.equals(m_keys.get(id)))
			throw new Fail(401, "Invalid key id or secret"); //$NON-NLS-1$
		byte[] raw = new byte[32];
		m_random.nextBytes(raw);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
		m_tokens.put(token, id);
		// The Expire time is reported but never checked afterwards. In this stub a token stays
		// valid until logout or until the server stops, while the service refuses a token once it
		// has expired.
		return json(200, JSON.createObjectNode().put("Token", token).put("Expire", TIME.format(Instant.now().plusSeconds(3600)))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String authorize(String header) throws Fail {
		String user = header != null && header.startsWith("Bearer ") ? m_tokens.get(header.substring(7).trim()) : null; //$NON-NLS-1$
		if (user == null)
			throw new Fail(401, "Authorization has been denied for this request."); //$NON-NLS-1$
		return user;
	}

	/** The tenant has bought no analysis technologies, so ActiveTechnologies is left out. */
	private Reply tenantInfo(String user) {
		ObjectNode info = JSON.createObjectNode().put("TenantId", m_tenantId).put("TenantName", "Tenant of " + user) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.put("UserName", user); //$NON-NLS-1$
		return json(200, info);
	}

	private Reply publicKey() {
		String xml = "<RSAKeyValue><Modulus>" + unsigned(m_publicKey.getModulus()) + "</Modulus><Exponent>" //$NON-NLS-1$ //$NON-NLS-2$
				+ unsigned(m_publicKey.getPublicExponent()) + "</Exponent></RSAKeyValue>"; //$NON-NLS-1$
		return json(200, JSON.createObjectNode().put("PublicKey", xml)); //$NON-NLS-1$
	}

	private static String unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes.length > 1 && bytes[0] == 0)
			bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
		return Base64.getEncoder().encodeToString(bytes);
	}

	private Reply tools(String toolType, boolean meta) throws IOException, Fail {
		if (toolType == null || !TOOL_TYPES.contains(toolType.toLowerCase()))
			throw new Fail(400, "Unknown toolType: " + toolType); //$NON-NLS-1$
		if (meta)
			return json(200, JSON.createObjectNode().put("VersionNumber", m_toolsVersion).put("ToolType", toolType)); //$NON-NLS-1$ //$NON-NLS-2$
		// Unlike the service's download of a working client, this archive holds only a version
		// file and one script that prints the version. The mac types are always labelled arm64 and
		// the rest x64.
		boolean sca = toolType.toLowerCase().endsWith("sca"), win = toolType.toLowerCase().startsWith("win"); //$NON-NLS-1$ //$NON-NLS-2$
		String top = sca ? "" : "SAClientUtil." + m_toolsVersion + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Map<String, String> entries = new LinkedHashMap<>();
		entries.put(top + "version.info", "version=" + m_toolsVersion + "\narchitecture=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (toolType.toLowerCase().startsWith("mac") ? "arm64" : "x64") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		entries.put(top + "bin/" + (sca ? "sca" : "appscan") + (win ? ".bat" : ".sh"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				(win ? "@echo " : "#!/bin/sh\necho ") + (sca ? "SCA client " : "Client utility ") + m_toolsVersion + " (" + toolType + ")\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		Reply reply = new Reply(200, zip(entries), "application/zip"); //$NON-NLS-1$
		reply.m_disposition = "attachment; filename=\"" + (sca ? "SCACli." : "SAClientUtil.") + m_toolsVersion + ".zip\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return reply;
	}

	// ---- apps

	private Reply searchApps(Map<String, String> params, String range) {
		List<ObjectNode> found = new ArrayList<>();
		for (ObjectNode app : m_apps.values())
			if (matches(app, params.get("Filter"))) //$NON-NLS-1$
				found.add(app);
		String sort = params.get("Sort"); //$NON-NLS-1$
		if (sort != null && !sort.isEmpty()) {
			String field = sort.replaceFirst("^[+-]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			Comparator<ObjectNode> order = Comparator.comparing(a -> a.path(field).asText().toLowerCase());
			found.sort(sort.startsWith("-") ? order.reversed() : order); //$NON-NLS-1$
		}
		int from = 0, to = found.size() - 1;
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			from = Math.min(Integer.parseInt(m.group(1)), found.size());
			to = Math.min(Integer.parseInt(m.group(2)), found.size() - 1);
		}
		ArrayNode out = JSON.createArrayNode();
		String fields = params.get("Fields"); //$NON-NLS-1$
		for (int i = from; i <= to; i++) {
			ObjectNode app = found.get(i);
			if (fields == null || fields.isEmpty()) {
				out.add(app);
				continue;
			}
			ObjectNode picked = out.addObject().put("Id", app.get("Id").asText()); //$NON-NLS-1$ //$NON-NLS-2$
			for (String field : fields.split(",")) //$NON-NLS-1$
				if (app.has(field.trim()))
					picked.set(field.trim(), app.get(field.trim()));
		}
		Reply reply = json(200, out);
		reply.m_range = out.size() == 0 ? "items */" + found.size() //$NON-NLS-1$
				: "items " + from + "-" + (from + out.size() - 1) + "/" + found.size(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return reply;
	}

	/** A filter is comma-separated {@code field=value} terms; {@code tags=x} looks in Attributes.tags. */
	private static boolean matches(ObjectNode app, String filter) {
		if (filter == null || filter.isEmpty())
			return true;
		for (String term : filter.split(",")) { //$NON-NLS-1$
			int eq = term.indexOf('=');
			if (eq < 0)
				continue;
			String field = term.substring(0, eq).trim(), value = term.substring(eq + 1).trim();
			JsonNode have = "tags".equalsIgnoreCase(field) ? app.path("Attributes").path("tags") : app.path(field); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			boolean hit = false;
			for (JsonNode v : have.isArray() ? have : JSON.createArrayNode().add(have))
				hit |= value.equalsIgnoreCase(v.asText());
			if (!hit)
				return false;
		}
		return true;
	}

	private Reply createApp(JsonNode body) throws Fail {
		String name = body.path("Name").asText("").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		if (name.isEmpty())
			throw new Fail(400, "Name is required"); //$NON-NLS-1$
		for (ObjectNode app : m_apps.values())
			if (app.get("Name").asText().equalsIgnoreCase(name)) //$NON-NLS-1$
				throw new Fail(409, "An application named '" + name + "' already exists"); //$NON-NLS-1$ //$NON-NLS-2$
		ObjectNode app = JSON.createObjectNode().put("Id", UUID.randomUUID().toString()).put("Name", name) //$NON-NLS-1$ //$NON-NLS-2$
				.put("DateCreated", TIME.format(Instant.now())); //$NON-NLS-1$
		app.set("Attributes", body.path("Attributes").isObject() ? body.get("Attributes") : JSON.createObjectNode()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		m_apps.put(app.get("Id").asText(), app); //$NON-NLS-1$
		return json(201, app);
	}

	// ---- files and scans

	private Reply upload(String contentType, byte[] body) throws Fail {
		Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType); //$NON-NLS-1$
		if (b == null || !b.find())
			throw new Fail(400, "A multipart/form-data body is required"); //$NON-NLS-1$
		byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1); //$NON-NLS-1$
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2, next = indexOf(data, delimiter, start);
			if (next < 0 || start > data.length)
				break;
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start); //$NON-NLS-1$
			String head = new String(data, start, Math.max(0, headEnd - start), StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head); //$NON-NLS-1$
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head); //$NON-NLS-1$
			if (headEnd > 0 && headEnd < next && name.find() && "fileToUpload".equals(name.group(1))) { //$NON-NLS-1$
				String fileName = file.find() ? file.group(1) : "upload"; //$NON-NLS-1$
				String id = UUID.randomUUID().toString();
				m_files.put(id, new Upload(fileName, Arrays.copyOfRange(data, headEnd + 4, next)));
				return json(200, JSON.createObjectNode().put("FileId", id).put("FileName", fileName) //$NON-NLS-1$ //$NON-NLS-2$
						.put("FileSize", next - headEnd - 4)); //$NON-NLS-1$
			}
			at = next;
		}
		throw new Fail(400, "The form field fileToUpload is missing"); //$NON-NLS-1$
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private Reply createScan(Map<String, String> form) throws Fail {
		ObjectNode app = m_apps.get(String.valueOf(form.get("AppId")).toLowerCase()); //$NON-NLS-1$
		if (app == null)
			throw new Fail(400, "Invalid AppId: " + form.get("AppId")); //$NON-NLS-1$ //$NON-NLS-2$
		String fileId = String.valueOf(form.get("ARSAFileId")).toLowerCase(); //$NON-NLS-1$
		Upload upload = m_files.get(fileId);
		if (upload == null)
			throw new Fail(400, "Invalid ARSAFileId: " + form.get("ARSAFileId")); //$NON-NLS-1$ //$NON-NLS-2$
		String name = form.get("ScanName"); //$NON-NLS-1$
		if (name == null || name.trim().isEmpty())
			throw new Fail(400, "ScanName is required"); //$NON-NLS-1$
		String now = TIME.format(Instant.now());
		ObjectNode scan = JSON.createObjectNode().put("Id", UUID.randomUUID().toString()).put("Name", name) //$NON-NLS-1$ //$NON-NLS-2$
				.put("AppId", app.get("Id").asText()).put("AppName", app.get("Name").asText()).put("Technology", "StaticAnalyzer") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.put("FileId", fileId).put("FileName", upload.m_name).put("FileSize", upload.m_bytes.length) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.put("FileSha256", sha256(upload.m_bytes)).put("CreatedAt", now) //$NON-NLS-1$ //$NON-NLS-2$
				.put("Locale", form.get("Locale")).put("Personal", "true".equalsIgnoreCase(form.get("Personal"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.put("EnableMailNotification", "true".equalsIgnoreCase(form.get("EnableMailNotification"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.put("ClientType", form.get("ClientType")); //$NON-NLS-1$ //$NON-NLS-2$
		scan.putObject("LatestExecution").put("Id", UUID.randomUUID().toString()).put("Status", "Pending") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.put("ExecutionProgress", "Queued").put("CreatedAt", now); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		m_scans.put(scan.get("Id").asText(), scan); //$NON-NLS-1$
		return json(201, scan);
	}

	private ObjectNode scan(String id) throws Fail {
		ObjectNode scan = m_scans.get(id.toLowerCase());
		if (scan == null)
			throw new Fail(400, "Invalid scan id: " + id); //$NON-NLS-1$
		return scan;
	}

	/** Each read moves a scan on: Pending, then Running, then Ready. */
	private static ObjectNode advance(ObjectNode scan) {
		ObjectNode exec = (ObjectNode) scan.get("LatestExecution"); //$NON-NLS-1$
		String status = exec.get("Status").asText(); //$NON-NLS-1$
		if ("Pending".equals(status)) { //$NON-NLS-1$
			exec.put("Status", "Running").put("ExecutionProgress", "Running").put("ScanStartTime", TIME.format(Instant.now())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		} else if ("Running".equals(status)) { //$NON-NLS-1$
			// The stand-in analyses nothing, so a finished scan reports no issues.
			exec.put("Status", "Ready").put("ExecutionProgress", "Completed").put("ScanEndTime", TIME.format(Instant.now())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					.put("NIssuesFound", 0).put("NHighIssues", 0).put("NMediumIssues", 0).put("NLowIssues", 0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.put("NInfoIssues", 0).put("UserMessage", "Analysed " + scan.get("FileName").asText() + " (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							+ scan.get("FileSize").asLong() + " bytes)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return scan;
	}

	private Reply results(ObjectNode scan, String type) throws Exception {
		String status = scan.path("LatestExecution").path("Status").asText(); //$NON-NLS-1$ //$NON-NLS-2$
		if (!"Ready".equals(status)) //$NON-NLS-1$
			throw new Fail(409, "Scan " + scan.get("Id").asText() + " is not ready (" + status + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Map<String, String> facts = Reports.facts("Scan results", scan, null); //$NON-NLS-1$
		String base = Reports.fileName(scan.get("Name").asText()); //$NON-NLS-1$
		Reply reply;
		if ("zip".equals(type)) { //$NON-NLS-1$
			Map<String, String> entries = new LinkedHashMap<>();
			entries.put(base + ".html", new String(Reports.render("html", facts), StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			entries.put(base + ".xml", new String(Reports.render("xml", facts), StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			reply = new Reply(200, zip(entries), "application/zip"); //$NON-NLS-1$
		} else if ("html".equals(type) || "xml".equals(type) || "rawxml".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String format = "html".equals(type) ? "html" : "xml"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			reply = new Reply(200, Reports.render(format, facts), Reports.contentType(format));
		} else {
			throw new Fail(400, "Unsupported report type: " + type); //$NON-NLS-1$
		}
		reply.m_disposition = "attachment; filename=\"" + base + "." + type + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return reply;
	}

	// ---- report jobs

	private Reply queueReport(String type, String scope, String targetId, byte[] body) throws Exception {
		JsonNode request = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
		JsonNode config = request.path("Configuration"); //$NON-NLS-1$
		ObjectNode target = scope == null || "scan".equals(scope) ? m_scans.get(targetId.toLowerCase()) : null; //$NON-NLS-1$
		if (target == null && !"scan".equals(scope)) //$NON-NLS-1$
			target = m_apps.get(targetId.toLowerCase());
		if (target == null)
			throw new Fail(400, "Invalid " + (scope == null ? "application or scan" : scope) + " id: " + targetId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if ("regulation".equals(type) && config.path("RegulationReportType").asText("").isEmpty()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			throw new Fail(400, "RegulationReportType is required"); //$NON-NLS-1$
		String format = config.path("ReportFileType").asText("sbom".equals(type) || "issues".equals(type) ? "json" : "html").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		if (!Arrays.asList("html", "pdf", "xml", "csv", "json").contains(format)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			throw new Fail(400, "Unsupported ReportFileType: " + format); //$NON-NLS-1$
		ObjectNode report = JSON.createObjectNode().put("Id", UUID.randomUUID().toString()).put("Type", type) //$NON-NLS-1$ //$NON-NLS-2$
				.put("Scope", scope == null ? (m_scans.containsValue(target) ? "scan" : "application") : scope) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.put("TargetId", target.get("Id").asText()).put("ReportFileType", format) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.put("Title", config.path("Title").asText(type.substring(0, 1).toUpperCase() + type.substring(1) + " report")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.put("Status", "Pending").put("Progress", 0).put("CreatedAt", TIME.format(Instant.now())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		report.set("Request", request); //$NON-NLS-1$
		m_reports.put(report.get("Id").asText(), report); //$NON-NLS-1$
		return json(200, JSON.createObjectNode().put("Id", report.get("Id").asText()).put("Status", "Pending")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private ObjectNode report(String id) throws Fail {
		ObjectNode report = m_reports.get(id.toLowerCase());
		if (report == null)
			throw new Fail(404, "Invalid report id: " + id); //$NON-NLS-1$
		return report;
	}

	/** The first status read builds the report from the target's current fields and makes it Ready. */
	private ObjectNode reportStatus(ObjectNode report) throws Exception {
		if ("Pending".equals(report.get("Status").asText())) { //$NON-NLS-1$ //$NON-NLS-2$
			String targetId = report.get("TargetId").asText(); //$NON-NLS-1$
			ObjectNode target = m_scans.containsKey(targetId) ? m_scans.get(targetId) : m_apps.get(targetId);
			if (target == null) {
				report.put("Status", "Failed"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				List<ObjectNode> scans = new ArrayList<>();
				for (ObjectNode scan : m_scans.values())
					if (!m_scans.containsKey(targetId) && targetId.equals(scan.get("AppId").asText())) //$NON-NLS-1$
						scans.add(scan);
				Map<String, String> facts = Reports.facts(report.get("Title").asText(), target, scans); //$NON-NLS-1$
				facts.put("Report type", report.get("Type").asText()); //$NON-NLS-1$ //$NON-NLS-2$
				facts.put("Report scope", report.get("Scope").asText()); //$NON-NLS-1$ //$NON-NLS-2$
				// Configuration options and ApplyPolicies are only written into the report as
				// facts. This stub does not act on them when it builds the report, as the service
				// does.
				report.get("Request").path("Configuration").fields().forEachRemaining(e -> facts.put("Option " + e.getKey(), e.getValue().asText())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				facts.put("Option ApplyPolicies", report.get("Request").path("ApplyPolicies").asText("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				String format = report.get("ReportFileType").asText(); //$NON-NLS-1$
				// The issues report in JSON is the list of the issues found; the stand-in analyses nothing, so it is empty.
				m_reportBodies.put(report.get("Id").asText(), "issues".equals(report.get("Type").asText()) && "json".equals(format) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						? JSON.writeValueAsBytes(JSON.createArrayNode()) : Reports.render(format, facts));
				report.put("Status", "Ready").put("Progress", 100); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		ObjectNode status = report.deepCopy();
		status.remove("Request"); //$NON-NLS-1$
		return status;
	}

	private Reply downloadReport(ObjectNode report) throws Fail {
		byte[] content = m_reportBodies.get(report.get("Id").asText()); //$NON-NLS-1$
		if (content == null)
			throw new Fail(409, "Report " + report.get("Id").asText() + " is not ready (" + report.get("Status").asText() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		String format = report.get("ReportFileType").asText(); //$NON-NLS-1$
		Reply reply = new Reply(200, content, Reports.contentType(format));
		// The filename ends in ';' as the client's Content-Disposition parsing for reports expects.
		reply.m_disposition = "attachment; filename=" + Reports.fileName(report.get("Title").asText()) + "." + format + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return reply;
	}

	// ---- helpers

	private static Reply json(int code, JsonNode node) {
		try {
			return new Reply(code, JSON.writeValueAsBytes(node), "application/json; charset=utf-8"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Request fields from a JSON object body or a form body. */
	private static Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(); //$NON-NLS-1$
		if (type.contains("x-www-form-urlencoded")) //$NON-NLS-1$
			return decodeForm(new String(body, StandardCharsets.UTF_8));
		Map<String, String> out = new HashMap<>();
		JsonNode node = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
		node.fields().forEachRemaining(e -> out.put(e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
		return out;
	}

	private static Map<String, String> decodeForm(String text) {
		Map<String, String> out = new HashMap<>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) { //$NON-NLS-1$
				int eq = pair.indexOf('=');
				out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)); //$NON-NLS-1$
			}
		return out;
	}

	static byte[] zip(Map<String, String> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String sha256(byte[] bytes) {
		try {
			return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

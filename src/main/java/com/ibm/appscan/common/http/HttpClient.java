/*
 * Wraps HttpURLConnection. Each public method settles a method name, address, default content type
 * and body bytes, then hands them to send, which opens a connection, applies the headers, writes
 * the body, and reads the status, headers and whole body into an HttpResponse before
 * disconnecting. GET and DELETE fold their parameters into the address with withQuery; the post
 * variants encode text, form fields or multipart parts as UTF-8 bytes. The async methods run the
 * same calls on CompletableFuture's default executor. The client has no fields, so one instance
 * can serve many calls.
 */
package com.ibm.appscan.common.http;

import com.ibm.appscan.common.utils.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Sends HTTP requests and reads the whole answer. Error statuses are answers too: only a failed
 * connection throws (a ConnectException, as it came).
 */
public class HttpClient {

	private static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	private static final String CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$
	/**
	 * Multipart lines must end in CR LF, not in the platform line separator.
	 */
	private static final String CRLF = "\r\n"; //$NON-NLS-1$

	/**
	 * A client with no state of its own.
	 */
	public HttpClient() {
	}

	/**
	 * Sends a GET request.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param params query parameters added to the address, or null
	 * @return the answer
	 * @throws IOException if the request cannot be sent
	 */
	public HttpResponse get(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
		// No body is passed, so send sets no content type and never opens the output stream.
		return send("GET", withQuery(url, params), headers, null, null); //$NON-NLS-1$
	}

	/**
	 * Sends a DELETE request.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param params query parameters added to the address, or null
	 * @return the answer
	 * @throws IOException if the request cannot be sent
	 */
	public HttpResponse delete(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
		return send("DELETE", withQuery(url, params), headers, null, null); //$NON-NLS-1$
	}

	/**
	 * Sends a POST request with a text body, by default as JSON.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param body the body, or null for an empty one
	 * @return the answer
	 * @throws IOException if the request cannot be sent
	 */
	public HttpResponse post(String url, Map<String, String> headers, char[] body) throws IOException {
		// Text is encoded as UTF-8 whatever the platform charset is; a null body becomes zero
		// bytes, so the POST still sends a Content-Type and a length of 0.
		byte[] bytes = body == null ? new byte[0] : new String(body).getBytes(StandardCharsets.UTF_8);
		// application/json is only a default: a Content-Type in headers takes its place inside
		// send.
		return send("POST", url, headers, "application/json", bytes); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sends a PUT request with a binary body.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param body the body
	 * @return the answer
	 * @throws IOException if the request cannot be sent
	 */
	public HttpResponse put(String url, Map<String, String> headers, byte[] body) throws IOException {
		// Unlike post, a null body here means no body at all, and then no content type is set.
		return send("PUT", url, headers, "application/octet-stream", body); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sends a POST request with a URL-encoded form.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param params the form fields
	 * @return the answer
	 * @throws IOException if the request cannot be sent
	 */
	public HttpResponse postForm(String url, Map<String, String> headers, Map<String, char[]> params) throws IOException {
		// A null map sends an empty form, still with the form content type.
		byte[] body = params == null ? new byte[0] : new String(HttpUtil.buildQueryString(params)).getBytes(StandardCharsets.UTF_8);
		return send("POST", url, headers, "application/x-www-form-urlencoded", body); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sends a POST request with a multipart/form-data body.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param parts the text and file parts
	 * @return the answer
	 * @throws IOException if the request or a file cannot be read
	 */
	public HttpResponse postMultipart(String url, Map<String, String> headers, List<HttpPart> parts) throws IOException {
		// The random boundary is made fresh for every request, so it is unlikely to appear inside
		// any part's content.
		String boundary = UUID.randomUUID().toString();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (HttpPart part : parts) {
			// Each part begins with --boundary on its own line, followed by its headers.
			StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF); //$NON-NLS-1$
			head.append("Content-Disposition: form-data; name=\"").append(part.getName()).append('"'); //$NON-NLS-1$
			if (part.getFile() != null) {
				// For a file part the disposition line ends here and a Content-Type line follows;
				// a text part gets no Content-Type line.
				head.append("; filename=\"").append(part.getFile().getName()).append('"').append(CRLF); //$NON-NLS-1$
				head.append(CONTENT_TYPE).append(": ").append(part.getContentType()); //$NON-NLS-1$
			}
			// One CRLF ends the last header line and a second gives the blank line before the
			// content. Example: a text part named "id" with value "7" becomes --B, then
			// Content-Disposition: form-data; name="id", then a blank line, then 7, each line
			// ending in CRLF.
			head.append(CRLF).append(CRLF);
			body.write(head.toString().getBytes(StandardCharsets.UTF_8));
			// A file is read whole into memory; a part with neither a file nor a value sends empty
			// content.
			if (part.getFile() != null)
				body.write(Files.readAllBytes(part.getFile().toPath()));
			else if (part.getValue() != null)
				body.write(part.getValue().getBytes(StandardCharsets.UTF_8));
			// This CRLF ends the content and belongs to the delimiter, not to the part's data.
			body.write(CRLF.getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter is the boundary followed by --; an empty parts list sends only
		// this line.
		body.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		// The content type names the same boundary that was written into the body above; the two
		// must match.
		return send("POST", url, headers, "multipart/form-data; boundary=" + boundary, body.toByteArray()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sends a GET request on another thread.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param params query parameters added to the address, or null
	 * @return the answer to come; a failure completes it with the IOException as cause
	 */
	public CompletableFuture<HttpResponse> getAsync(String url, Map<String, String> headers, Map<String, String> params) {
		// supplyAsync cannot throw checked exceptions, so the IOException is wrapped; join or get
		// on the future then report it as the cause.
		return CompletableFuture.supplyAsync(() -> {
			try {
				return get(url, headers, params);
			} catch (IOException e) {
				throw new CompletionException(e);
			}
		});
	}

	/**
	 * Sends a POST request with a text body on another thread.
	 * @param url the address
	 * @param headers request headers, or null
	 * @param body the body, or null for none
	 * @return the answer to come; a failure completes it with the IOException as cause
	 */
	public CompletableFuture<HttpResponse> postAsync(String url, Map<String, String> headers, char[] body) {
		// The char array is read only when the task runs, so changing it before then changes what
		// is sent.
		return CompletableFuture.supplyAsync(() -> {
			try {
				return post(url, headers, body);
			} catch (IOException e) {
				throw new CompletionException(e);
			}
		});
	}

	/**
	 * Appends URL-encoded parameters, with & when the address already has a query. Example: /p?a=1
	 * with b mapped to "x y" gives /p?a=1&b=x+y, since URLEncoder writes a space as +; a null
	 * value gives b= with nothing after it. Parameters follow the map's iteration order.
	 */
	private static String withQuery(String url, Map<String, String> params) {
		if (params == null || params.isEmpty())
			return url;
		StringBuilder query = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
		boolean first = true;
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!first)
				query.append('&');
			first = false;
			query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=');
			if (param.getValue() != null)
				query.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		return query.toString();
	}

	/**
	 * Performs one request and always disconnects, even when reading fails; an IOException from
	 * connecting or writing goes to the caller, while an HTTP error status comes back as an
	 * ordinary response.
	 */
	private static HttpResponse send(String method, String url, Map<String, String> headers, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			// HttpURLConnection follows redirects itself, but not one that switches between http
			// and https.
			connection.setInstanceFollowRedirects(true);
			// Records whether the caller gave a Content-Type, in any letter case, so the default
			// below does not add a second one.
			boolean typeGiven = false;
			if (headers != null) {
				// Headers with a null value are skipped along with Content-Length.
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// The length is that of the body sent; a caller's value is not used.
					if (CONTENT_LENGTH.equalsIgnoreCase(header.getKey()) || header.getValue() == null)
						continue;
					typeGiven |= CONTENT_TYPE.equalsIgnoreCase(header.getKey());
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A null body means no output at all: no content type, no length and no doOutput, so
			// GET and DELETE stay bodiless.
			if (body != null) {
				if (!typeGiven)
					connection.setRequestProperty(CONTENT_TYPE, contentType);
				connection.setDoOutput(true);
				// Fixed-length mode sends the exact byte count as Content-Length and streams the
				// body instead of buffering it; it has to be set before getOutputStream.
				connection.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			// getResponseCode sends the request if it has not gone yet and waits for the status
			// line.
			int code = connection.getResponseCode();
			// For 400 and above, the body is on the error stream, which can be null when the
			// server sent none; getInputStream would throw an IOException for these codes.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// An empty array, never null, so every response has a body to measure.
			byte[] content = new byte[0];
			if (in != null) {
				try {
					content = in.readAllBytes();
				} finally {
					in.close();
				}
			}
			// Headers are read before the finally block disconnects; the map also holds the status
			// line under a null key.
			return new HttpResponse(code, connection.getHeaderFields(), content);
		} finally {
			connection.disconnect();
		}
	}
}

// Stands in for the JSON entity providers that the application server's JAX-RS feature gives every
// web app: they write the JSON4J objects (org.apache.commons.json, com.ibm.json.java) that the
// resources return as their JSON text.
package stubs.wlp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;

/**
 * The two writers.
 */
public final class JSONProviders {

	private JSONProviders() {
	}

	/**
	 * @return the writer classes, to register with a JAX-RS application
	 */
	public static Class<?>[] classes() {
		return new Class<?>[] { CommonsWriter.class, JSON4JWriter.class };
	}

	private static Writer writer(OutputStream out) {
		return new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	/**
	 * Writes org.apache.commons.json objects and arrays.
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.WILDCARD })
	public static class CommonsWriter implements MessageBodyWriter<org.apache.commons.json.JSONArtifact> {

		@Override
		public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return org.apache.commons.json.JSONArtifact.class.isAssignableFrom(type);
		}

		@Override
		public void writeTo(org.apache.commons.json.JSONArtifact t, Class<?> type, Type genericType, Annotation[] annotations,
				MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
			t.write(writer(entityStream)).flush();
		}
	}

	/**
	 * Writes com.ibm.json.java objects and arrays.
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.WILDCARD })
	public static class JSON4JWriter implements MessageBodyWriter<com.ibm.json.java.JSONArtifact> {

		@Override
		public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return com.ibm.json.java.JSONArtifact.class.isAssignableFrom(type);
		}

		@Override
		public void writeTo(com.ibm.json.java.JSONArtifact t, Class<?> type, Type genericType, Annotation[] annotations,
				MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
			Writer w = writer(entityStream);
			t.serialize(w);
			w.flush();
		}
	}
}

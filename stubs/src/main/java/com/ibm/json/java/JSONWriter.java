// Part of the stand-in for the JSON4J library's com.ibm.json.java package: writes the maps and
// lists of JSONObject / JSONArray as JSON text, on jackson-databind.
package com.ibm.json.java;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Writes JSON text.
 */
final class JSONWriter {

	private static final ObjectMapper MAPPER = new ObjectMapper().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

	private JSONWriter() {
	}

	static void write(Object value, Writer writer) throws IOException {
		MAPPER.writeValue(writer, value);
	}

	static String toString(Object value) {
		StringWriter writer = new StringWriter();
		try {
			write(value, writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return writer.toString();
	}
}

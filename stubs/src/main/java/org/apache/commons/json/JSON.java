// Stand-in for org.apache.commons.json.JSON of the JSON4J library (no served artifact has this
// package): parses JSON text into JSONObject / JSONArray, on jackson-core.
package org.apache.commons.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Entry point of the JSON classes: parsing, and the value of a JSON null.
 */
public final class JSON {

	/** The value that a parsed JSON null is stored as. */
	public static final Object NULL = new Object() {
		@Override
		public String toString() {
			return "null"; //$NON-NLS-1$
		}
	};

	private static final JsonFactory FACTORY = new JsonFactory();

	private JSON() {
	}

	/**
	 * Parses a JSON object or array.
	 * @param reader the JSON text; it stays open
	 * @return a JSONObject or a JSONArray
	 * @throws JSONException if the text is not a JSON object or array
	 * @throws IOException if reading fails
	 */
	public static JSONArtifact parse(Reader reader) throws JSONException, IOException {
		try (JsonParser parser = FACTORY.createParser(reader)) {
			parser.disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
			JsonToken token = parser.nextToken();
			if (token != JsonToken.START_OBJECT && token != JsonToken.START_ARRAY)
				throw new JSONException("Expected a JSON object or array"); //$NON-NLS-1$
			Object value = readValue(parser, token);
			if (parser.nextToken() != null)
				throw new JSONException("Unexpected text after the JSON value"); //$NON-NLS-1$
			return (JSONArtifact) value;
		} catch (JsonProcessingException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Parses a JSON object or array.
	 * @param text the JSON text
	 * @return a JSONObject or a JSONArray
	 * @throws JSONException if the text is not a JSON object or array
	 */
	public static JSONArtifact parse(String text) throws JSONException {
		try {
			return parse(new StringReader(text));
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static Object readValue(JsonParser parser, JsonToken token) throws IOException {
		switch (token) {
		case START_OBJECT:
			JSONObject object = new JSONObject();
			while (parser.nextToken() == JsonToken.FIELD_NAME) {
				String name = parser.currentName();
				((Map<Object, Object>) object).put(name, readValue(parser, parser.nextToken()));
			}
			return object;
		case START_ARRAY:
			JSONArray array = new JSONArray();
			JsonToken next;
			while ((next = parser.nextToken()) != JsonToken.END_ARRAY)
				array.add(readValue(parser, next));
			return array;
		case VALUE_STRING:
			return parser.getText();
		case VALUE_NUMBER_INT:
			return parser.getNumberValue();
		case VALUE_NUMBER_FLOAT:
			return parser.getDoubleValue();
		case VALUE_TRUE:
			return Boolean.TRUE;
		case VALUE_FALSE:
			return Boolean.FALSE;
		case VALUE_NULL:
			return NULL;
		default:
			throw new JsonProcessingException("Unexpected token " + token, parser.currentLocation()) { //$NON-NLS-1$
				private static final long serialVersionUID = 1L;
			};
		}
	}

	static String write(Object value, boolean verbose) {
		StringWriter out = new StringWriter();
		try {
			write(value, out, verbose);
		} catch (IOException e) {
			// a StringWriter does not fail
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	static void write(Object value, Writer writer, boolean verbose) throws IOException {
		JsonGenerator generator = FACTORY.createGenerator(writer);
		generator.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		if (verbose)
			generator.useDefaultPrettyPrinter();
		writeValue(generator, value);
		generator.flush();
	}

	private static void writeValue(JsonGenerator generator, Object value) throws IOException {
		if (value == null || value == NULL) {
			generator.writeNull();
		} else if (value instanceof Map) {
			generator.writeStartObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				generator.writeFieldName(String.valueOf(entry.getKey()));
				writeValue(generator, entry.getValue());
			}
			generator.writeEndObject();
		} else if (value instanceof Collection) {
			generator.writeStartArray();
			for (Object item : (Collection<?>) value)
				writeValue(generator, item);
			generator.writeEndArray();
		} else if (value.getClass().isArray() && !(value instanceof char[])) {
			generator.writeStartArray();
			for (int i = 0; i < Array.getLength(value); i++)
				writeValue(generator, Array.get(value, i));
			generator.writeEndArray();
		} else if (value instanceof Boolean) {
			generator.writeBoolean((Boolean) value);
		} else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
			generator.writeNumber(((Number) value).longValue());
		} else if (value instanceof Number) {
			generator.writeNumber(value.toString());
		} else if (value instanceof char[]) {
			generator.writeString(new String((char[]) value));
		} else {
			generator.writeString(value.toString());
		}
	}
}

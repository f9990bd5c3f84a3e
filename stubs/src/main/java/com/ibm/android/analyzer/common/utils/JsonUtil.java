// Stand-in for the JSON helpers of the analyzer's shared library
// (com.ibm.android.analyzer.common.utils.JsonUtil), on Jackson.
package com.ibm.android.analyzer.common.utils;

import java.io.File;
import java.io.IOException;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

/**
 * Reads and writes JSON with one shared mapper.
 */
public final class JsonUtil {

	private static final ObjectMapper s_mapper = new ObjectMapper();

	private JsonUtil() {
	}

	/**
	 * @param file a JSON file
	 * @param type the type to read it as
	 * @return the object read
	 * @throws IOException if the file cannot be read or does not match the type
	 */
	public static <T> T jsonFileToObject(File file, TypeReference<T> type) throws IOException {
		return s_mapper.readValue(file, type);
	}

	/**
	 * @return a writer that writes indented JSON
	 */
	public static ObjectWriter getObjectWriter() {
		return s_mapper.writerWithDefaultPrettyPrinter();
	}
}

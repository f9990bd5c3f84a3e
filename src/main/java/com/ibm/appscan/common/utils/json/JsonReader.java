/*
 * Loads a JSON file into a JSONObject, or into that object's serialized string, and reports every
 * read or parse failure as an IOException.
 */
package com.ibm.appscan.common.utils.json;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class JsonReader {

    /**
     * Read the json file and convert it to string
     *
     * @param jsonFile - the json file to be read
     * @return the json file content as string
     * @throws IOException - if failed to read the json file
     */
    public static String readIntoString(File jsonFile) throws IOException {
        // The string is the parsed object serialized again, so the file's whitespace and
        // formatting aren't kept.
        return readIntoJson(jsonFile).toString();
    }

    /**
     * Read the json file and convert it to json
     *
     * @param jsonFile - the json file to be read
     * @return the json file content as json
     * @throws IOException - if failed to read the json file
     */
    public static JSONObject readIntoJson(File jsonFile) throws IOException {
        // FileReader decodes with the platform default charset, and try-with-resources closes it
        // even when parsing fails.
        try (FileReader reader = new FileReader(jsonFile)) {
            // A file whose top-level value isn't an object throws ClassCastException, which isn't
            // wrapped.
            return (JSONObject) JSON.parse(reader);
        } catch (NullPointerException | JSONException e) {
            // Wrapping lets callers handle a null file and bad JSON through the same checked
            // exception.
            throw new IOException(e);
        }
    }
}

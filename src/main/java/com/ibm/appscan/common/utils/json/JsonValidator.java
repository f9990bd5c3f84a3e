/*
 * Checks JSON text against a JSON Schema using the networknt schema library, taking either strings
 * or files read through JsonReader. Every entry point ends in validate(String, String), which
 * builds a new schema registry, parses the schema and turns each validation error into its string
 * form. The boolean forms treat an empty error list as valid. The file forms turn read failures
 * into false or into a one-message list.
 */
package com.ibm.appscan.common.utils.json;

import com.networknt.schema.InputFormat;
import com.networknt.schema.Schema;
import com.networknt.schema.SchemaRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonValidator {

    /**
     * Check if the json content is valid according to json Schema
     *
     * @param jsonSchema  - string format json schema
     * @param jsonContent - string format json content which requires to match the schema
     * @return true if jsonContent is valid according to jsonSchema, false if not
     */
    public static boolean isValid(String jsonSchema, String jsonContent) {
        return validate(jsonSchema, jsonContent).size() == 0;
    }

    /**
     * Check if the json content is valid according to json Schema
     *
     * @param jsonSchema  - json file format json schema
     * @param jsonContent - json file format json content which requires to match the schema
     * @return true - if succeed, false if failed
     */
    public static boolean isValid(File jsonSchema, File jsonContent) {
        try {
            String schema = JsonReader.readIntoString(jsonSchema);
            String content = JsonReader.readIntoString(jsonContent);
            return validate(schema, content).size() == 0;
        } catch (IOException e) {
            // A missing or unparsable file gives false, the same result as content that breaks the
            // schema.
            return false;
        }
    }

    /**
     * Validate json content against json schema
     *
     * @param jsonSchema  - json file format json schema
     * @param jsonContent - json file format json content which requires to match the schema
     * @return validation errors. No message means no issues detected
     */
    public static List<String> validate(File jsonSchema, File jsonContent) {
        try {
            String schema = JsonReader.readIntoString(jsonSchema);
            String content = JsonReader.readIntoString(jsonContent);
            return validate(schema, content);
        } catch (IOException e) {
            // The read failure becomes the only entry, so callers can't tell it apart from a
            // schema error by list size alone.
            return Arrays.asList(e.getMessage());
        }
    }

    /**
     * Validate json content against json schema
     *
     * @param jsonSchema  - string format json schema
     * @param jsonContent - string format json content which requires to match the schema
     * @return validation errors. No message means no issues detected
     */
    public static List<String> validate(String jsonSchema, String jsonContent) {
        // Override Log Level for Json Validation
        // remove JSON schema messages log spews
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "off");

        // The log level property set above applies to the whole process and stays set after this
        // call; the simple logger reads it only when it initializes.
        List<String> errors = new ArrayList<>();
        // A new registry and schema are built on every call, so validating many documents parses
        // the schema each time.
        SchemaRegistry schemaRegistry = SchemaRegistry.builder().build();
        Schema schema = schemaRegistry.getSchema(jsonSchema);
        // The content is parsed as JSON text, and each error is kept as its toString form; an
        // empty list means no violation was found.
        for (com.networknt.schema.Error error : schema.validate(jsonContent, InputFormat.JSON)) {
            errors.add(error.toString());
        }

        return errors;
    }
}

package com.valsaro.pr.mytmobile.secureconnection.content.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.valsaro.pr.mytmobile.secureconnection.content.exception.JsonHelperParseException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Json parsing helper class.
 */
public final class JsonHelper {
    private static final Gson GSON = new Gson();
    private static final JsonParser JSON_PARSER = new JsonParser();

    private JsonHelper() {

    }

    /**
     * Serializes o with default Gson rules; a null o is stored as JSON null.
     */
    static void appendObject(JsonObject jsonObject, String name, Object o) {
        jsonObject.add(name, GSON.toJsonTree(o));
    }

    /**
     * get new json builder
     * @return json builder
     */
    public static JsonBuilder getJsonBuilder() {
        JsonObject jsonObject = new JsonObject();
        return new JsonBuilder(jsonObject);
    }

    /**
     * get json builder from string
     * @param jsonString string representation of json object
     * @return json builder
     * @throws JsonHelperParseException if string is not a json object
     */
    public static JsonBuilder getJsonBuilder(String jsonString) throws JsonHelperParseException {
        // Malformed text makes Gson throw its unchecked JsonSyntaxException, not
        // JsonHelperParseException. Only well-formed non-object JSON, such as an array, reaches
        // the throw below.
        final JsonElement jsonElement = JSON_PARSER.parse(jsonString);

        if (jsonElement.isJsonObject()) {
            return new JsonBuilder(jsonElement.getAsJsonObject());
        }

        throw new JsonHelperParseException("cannot parse JSON");
    }

    /**
     * get json builder from stream
     * @param stream input stream containing json object
     * @return json builder
     * @throws JsonHelperParseException if stream content is not a json object
     */
    public static JsonBuilder getJsonBuilder(InputStream stream) throws JsonHelperParseException {
        // Decodes with the platform default charset. The stream is not closed here; the caller
        // keeps ownership of it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        // As with the string overload, malformed content escapes as an unchecked Gson exception.
        JsonElement jsonElement = JSON_PARSER.parse(reader);
        if (jsonElement.isJsonObject()) {
            return new JsonBuilder(jsonElement.getAsJsonObject());
        }

        throw new JsonHelperParseException("cannot parse JSON");
    }

    static String jsonElementToString(JsonElement jsonElement) {
        return GSON.toJson(jsonElement);
    }
    
    /**
     * parse json to object
     * @param json json object as string
     * @param responseClass target class
     * @param <T> type of object
     * @return object instance
     * @throws JsonHelperParseException if parsing fails
     */
    public static <T extends Object> T parseResponse(String json, Class<T> responseClass) throws JsonHelperParseException {
        try {
            // Only JsonSyntaxException is wrapped. A null json yields null rather than an
            // exception.
            return GSON.fromJson(json, responseClass);
        } catch (JsonSyntaxException e) {
            throw new JsonHelperParseException("invalid json", e);
        }
    }

    static void setStringProperty(JsonObject jsonObject, String propertyName, String propertyValue) {
        // A null value is stored as JSON null, and an existing property of the same name is
        // replaced.
        jsonObject.addProperty(propertyName, propertyValue);
    }

    /**
     * get json representation of the object
     * @param object object to be json-ized
     * @return json object as a string
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}

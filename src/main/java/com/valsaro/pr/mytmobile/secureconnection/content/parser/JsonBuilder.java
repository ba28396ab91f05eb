package com.valsaro.pr.mytmobile.secureconnection.content.parser;

import com.google.gson.JsonObject;

/**
 * Builder object for creating json elements.
 */
public class JsonBuilder {
    private JsonObject jsonObject;

    /**
     * Built only through JsonHelper.getJsonBuilder. Every append or set call changes the wrapped
     * object in place.
     */
    JsonBuilder(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * append object to json
     * @param name name of object
     * @param o object to append
     * @return this
     */
    public JsonBuilder appendObject(String name, Object o) {
        // Adding under an existing name replaces the earlier value, as JsonObject.add does.
        JsonHelper.appendObject(jsonObject, name, o);
        return this;
    }

    /**
     * convert builder to string and return it
     * @return string
     */
    public String build() {
        // Serializes the current state. The builder stays usable, so later calls show up in later
        // builds.
        return JsonHelper.jsonElementToString(jsonObject);
    }

    /**
     * set string property
     *
     * @param propertyName  property name
     * @param propertyValue property value
     * @return this
     */
    public JsonBuilder setStringProperty(String propertyName, String propertyValue) {
        JsonHelper.setStringProperty(jsonObject, propertyName, propertyValue);
        return this;
    }
}

/*
 * Each column value goes through Gson: serialize writes the object tree out as text, and
 * deserialize parses that text back into an object.
 */
package com.alremex.common.utils.db;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.reactiveandroid.serializer.TypeSerializer;

/**
 * Stores JsonObject columns (report_data, report_farm_shape, property_data) as JSON text.
 */
public class JsonSerializer extends TypeSerializer<JsonObject, String> {

    @Override
    public String serialize(JsonObject data) {
        return new Gson().toJson(data);
    }

    @Override
    public JsonObject deserialize(String serialized) {
        // Text holding an array throws IllegalStateException here.
        return new JsonParser().parse(serialized).getAsJsonObject();
    }
}

/*
 * Converts a Gson JsonArray of objects into comma-separated text with a header row. Column names
 * are the union of keys from all object elements, sorted alphabetically by a TreeSet. Each element
 * then becomes one row in that column order: absent keys and JSON nulls become empty fields,
 * primitives use their string form, and nested arrays or objects are written as JSON text. Every
 * field passes through objectToString, which decides whether it needs quoting.
 */
package com.alremex.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class CDL {
    private static String rowToString(Collection<?> x) {
        StringBuilder text = new StringBuilder();
        boolean first = true;
        for (Object item : x) {
            if (!first) {
                text.append(',');
            }
            first = false;

            text.append(objectToString(item));
        }
        text.append('\n');
        return text.toString();
    }

    /**
     * Missing keys become empty fields so each row keeps the header's column count; with columns
     * [a, b], the row {b: 1} becomes ",1" plus a newline.
     */
    private static String rowToString(Map<String, ?> x, List<String> propertyNames) {
        Collection<Object> values = new ArrayList<>();

        for (String propertyName : propertyNames) {
            Object item = x.get(propertyName);
            if(item == null) {
                item = "";
            }

            values.add(item);
        }

        return rowToString(values);
    }

    private static String objectToString(Object x) {
        StringBuilder text = new StringBuilder();
        if (x != null) {
            String string = x.toString();
            if (string.length() > 0) {
                // Quoting applies when the text holds a comma, line feed, carriage return or NUL,
                // or starts with a double quote. Inside the quoted form, control characters and
                // double quotes are dropped, and a line feed becomes a space, so say "hi",x
                // becomes "say hi,x".
                if ((string.indexOf(',') >= 0 || string.indexOf('\n') >= 0 || string.indexOf('\r') >= 0 || string.indexOf(0) >= 0 || string.charAt(0) == '"')) {
                    text.append('"');
                    int length = string.length();
                    for (int i = 0; i < length; i += 1) {
                        char c = string.charAt(i);
                        if (c < ' ' || c == '"') {
                            if (c == '\n') {
                                text.append(" ");
                            }
                        } else {
                            text.append(c);
                        }
                    }
                    text.append('"');
                } else {
                    text.append(string);
                }
            } else {
                text.append(string);
            }
        }
        return text.toString();
    }

    /**
     * Header row first, then one row per element, each ending in a newline.
     */
    static String toSortedString(JsonArray ja) {
        List<String> columnNames = getColumnNames(ja);

        return rowToString(columnNames) + allRowsToString(ja, columnNames);
    }

    private static List<String> getColumnNames(JsonArray ja) {
        Set<String> names = new TreeSet<>();
        for(JsonElement e : ja) {
            if(e.isJsonObject()) {
                JsonObject jo = e.getAsJsonObject();

                for(Map.Entry<String, JsonElement> entry : jo.entrySet()) {
                    names.add(entry.getKey());
                }
            }

        }
        return new ArrayList<>(names);
    }

    private static String allRowsToString(JsonArray ja, List<String> columnNames) {
        StringBuilder text = new StringBuilder();

        Gson gson = new Gson();

        for(JsonElement e : ja) {
            // Every element must be a JSON object here, because getAsJsonObject throws
            // IllegalStateException otherwise.
            JsonObject jo = e.getAsJsonObject();

            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
                JsonElement v = entry.getValue();
                // A nested array such as [1,2] is serialized to the text [1,2], which contains a
                // comma and is therefore written quoted.
                values.put(entry.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : gson.toJson(v));
            }

            text.append(rowToString(values, columnNames));
        }

        return text.toString();
    }
}

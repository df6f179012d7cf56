package com.alremex.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What the local Parse Server (stubs/parse-server) holds, read over its REST API with the master
 * key, as an administrator would look: not through the app's own Parse client.
 */
public final class ParseRest {

    private static final String SERVER = "http://127.0.0.1:1337/parse/";
    private static final String MASTER_KEY = System.getenv().getOrDefault("PARSE_MASTER_KEY", "propertyforce-local-master");

    private ParseRest() {
    }

    /** GET of a path under /parse/ (e.g. "users/ID"), with a JSON "where" when given. */
    public static JsonObject get(String path, String where) throws IOException {
        String query = where == null ? "" : "?where=" + URLEncoder.encode(where, "UTF-8");
        return JsonParser.parseString(read(SERVER + path + query, true)).getAsJsonObject();
    }

    /** Makes an account, as an earlier install of the app would have. */
    public static void signUp(String username, String password) throws IOException {
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("email", username);
        user.addProperty("password", password);
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "users").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Parse-Application-Id", "propertyforce");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(user.toString().getBytes(StandardCharsets.UTF_8));
        if (connection.getResponseCode() != 201) {
            throw new IOException("Sign-up refused: " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    /** The text of a file the server stores, by its URL. */
    public static String file(String url) throws IOException {
        return read(url, false);
    }

    private static String read(String url, boolean master) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "propertyforce");
        if (master) {
            connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Turns a named server call into an HTTP POST and its JSON reply into the requested Response
 * class. send wraps the call name and the arguments in one JSON object and posts it. It rejects
 * any status but 200 with an IOException, then reads the body with the shared Gson instance, whose
 * date rules apply in both directions.
 */
package com.jalvetix.product.sme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalvetix.core.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Sends a call to the booking server: the call's name and arguments as JSON, posted over HTTP. The
 * reply (code, message, data) is read into the call's response class. Dates go as "yyyy-MM-dd"
 * and come back as "yyyy-MM-dd HH:mm:ss".
 *
 * The server's address is the system property {@value #SERVER_PROPERTY}; it is this machine by
 * default.
 */
public final class SmeServiceClient {

    public static final String SERVER_PROPERTY = "sme.server";
    private static final String DEFAULT_SERVER = "http://localhost:8089/";

    /**
     * Gson instances are thread-safe, so this one is shared by every call, including calls running
     * at once on worker threads.
     */
    private static final Gson GSON = new GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .registerTypeHierarchyAdapter(Calendar.class, new JsonSerializer<Calendar>() {
            @Override
            public JsonElement serialize(Calendar date, Type type, JsonSerializationContext context) {
                return new JsonPrimitive(DateFormatUtils.format(date, "yyyy-MM-dd"));
            }
        })
        .create();

    private SmeServiceClient() {
    }

    public static <T extends Response> T send(String service, Object[] args, Class<T> responseClass) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("service", service);
        request.add("args", GSON.toJsonTree(args));
        // The property is read on every call, so changing it sends the next call to the new server
        // without a restart.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream sends the body before the response code is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                T response = GSON.fromJson(in, responseClass);
                // Gson returns null for an empty body; turning that into an IOException means
                // callers never get a null response.
                if (response == null) {
                    throw new IOException("empty reply");
                }
                return response;
            }
        } finally {
            connection.disconnect();
        }
    }
}

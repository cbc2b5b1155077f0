package com.torvifen.base.network.upstream;

import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds requests for one pump on the Pump Manager server, e.g. PUT &lt;pumpId&gt;/settings and
 * POST &lt;pumpId&gt;/data. Parameters set here are copied into each request created afterwards.
 */
public class PumpManager {

    private static final String TAG = "PumpManager";

    /**
     * System property that replaces scheme and host, e.g. "http://127.0.0.1:8080". It is read
     * each time a request builds its URL.
     */
    public static final String SERVER_URL_PROPERTY = "pumpscanner.portal.url";

    // Sent as Accept-Language with every request; set once by initialize
    private static String language;

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 10000;

    private static final String HOST = "portal.vendor.example";
    private static final boolean USE_SSL = true;
    private static final String BASE_PATH = "psc/pumpmanager";

    private final Map<String, String> params = new HashMap<>();

    /**
     * Called once at start with the app language. Requests sent before that carry no
     * Accept-Language header.
     */
    public static void initialize(String language) {
        PumpManager.language = language;
    }

    //set request parameters
    public void setParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Create a Request that uses the PUT HTTP method.
     *
     * @param pumpId   The pump the request is about.
     * @param resource The resource of that pump, e.g. "settings".
     * @return The new Request instance.
     */
    public Request createPutRequest(String pumpId, String resource) {
        return new Request("PUT", pumpId + "/" + resource, params);
    }

    /**
     * Create a Request that uses the POST HTTP method.
     *
     * @param pumpId   The pump the request is about.
     * @param resource The resource of that pump, e.g. "data".
     * @return The new Request instance.
     */
    public Request createPostRequest(String pumpId, String resource) {
        return new Request("POST", pumpId + "/" + resource, params);
    }

    /**
     * Scheme and host from SERVER_URL_PROPERTY, without a trailing "/", or the fixed host.
     */
    private static String getServerUrl() {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY, (USE_SSL ? "https" : "http") + "://" + HOST);
        return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }

    /**
     * The HTTP result of a Request.
     */
    public static class Response {
        private final int code;

        /**
         * Code -1 marks a failure with no HTTP status, such as no connection.
         */
        private Response(int code) {
            this.code = code;
        }

        /**
         * Get the HTTP return code, or -1 if the request failed before a status arrived.
         *
         * @return The HTTP return code.
         */
        public int getCode() {
            return code;
        }

        /**
         * Whether the request was successful (i.e. the response code was in the range 200 to 299).
         */
        public boolean isSuccess() {
            return code >= 200 && code <= 299;
        }
    }

    /**
     * One PUT or POST with a JSON body, sent synchronously on the calling thread.
     */
    public static class Request {

        private final String method;
        private final String path;
        private final Map<String, String> params = new HashMap<>();

        /**
         * Private constructor used by PumpManager
         *
         * @param method        The HTTP request method to use.
         * @param path          The path below BASE_PATH, e.g. "1234/data".
         * @param defaultParams The default parameters, copied so later setParam calls on the
         *                      manager don't change this request.
         */
        private Request(String method, String path, Map<String, String> defaultParams) {
            this.method = method;
            this.path = path;
            this.params.putAll(defaultParams);
        }

        /**
         * Send the request with a JSON body.
         *
         * @param body The JSON object to send.
         * @return The server's response; code -1 if no status was received.
         */
        public Response send(JSONObject body) {
            HttpURLConnection connection = null;
            try {
                connection = getHttpURLConnection();

                try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                    writer.write(body.toString());
                }

                int responseCode = connection.getResponseCode();
                Log.i(TAG, "send: " + method + " " + path + " responseCode " + responseCode + ",  responseMessage >> " + connection.getResponseMessage());

                // The body is read and discarded, so the connection can be reused. Error
                // statuses have their body in the error stream.
                if (responseCode >= 200 && responseCode <= 299) {
                    flushInputStream(connection.getInputStream());
                } else {
                    flushInputStream(connection.getErrorStream());
                }
                return new Response(responseCode);

            } catch (IOException error) {
                Log.e(TAG, "send: " + method + " " + path + " failed: " + error.getMessage(), error);
                return new Response(-1);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Reads from the stream and discards the data, then closes it. A null stream is ignored.
         */
        private void flushInputStream(InputStream stream) throws IOException {
            if (stream == null) {
                return;
            }
            try (InputStream input = new BufferedInputStream(stream)) {
                while (input.read() != -1) ;
            }
        }

        private HttpURLConnection getHttpURLConnection() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) getURL().openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("User-Agent", "vendor-pumpscanner/3.65 android/" + Build.VERSION.RELEASE + " (" + Build.FINGERPRINT + ")");
            connection.setRequestProperty("Accept", "application/json");
            if (language != null) {
                connection.setRequestProperty("Accept-Language", language);
            }
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            return connection;
        }

        private URL getURL() throws IOException {

            StringBuilder defaultUrl = new StringBuilder()
                    .append(getServerUrl())
                    .append("/")
                    .append(BASE_PATH)
                    .append("/")
                    .append(path);

            // Keys and values are appended as given, so they must already be URL-encoded.
            char separator = '?';
            for (String key : params.keySet()) {
                defaultUrl.append(separator).append(key).append('=').append(params.get(key));
                separator = '&';
            }

            try {
                return new URL(defaultUrl.toString());
            } catch (MalformedURLException e) {
                // Wrapped as IOException so send() reports it as a code -1 Response instead of
                // throwing.
                throw new IOException("Malformed URL " + defaultUrl + ": " + e.getMessage(), e);
            }
        }
    }
}

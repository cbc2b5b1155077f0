package com.torvifen.base.network.upstream;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Builds requests against one fixed host and path. Headers and parameters set here are copied into
 * each request created afterwards.
 */
public class PumpSystemManager {

    private static final String TAG = "PumpSystemManager";

    // Sent as Accept-Language with every request
    private final String language;

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 10000;

    private static final String HOST = "portal.vendor.example";
    private static final boolean USE_SSL = true;
    private static final String BASE_PATH = "psc/systemtransfer.data";


    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();

    public PumpSystemManager(String language) {
        this.language = language;
        // This is a process-wide system property, so it affects every HttpURLConnection in the
        // app, not just this class.
        System.setProperty("http.keepAlive", Boolean.valueOf(true).toString());
    }

    //set request headers
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    //set request parameters
    public void setParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Create a Request that uses the HEAD HTTP method.
     *
     * @return The new Request instance.
     */
    public Request createHeadRequest() {
        Request request = createRequest("HEAD");
        // A limit of 0 means any response body bytes make send() fail.
        request.setMaxBodySize(0);
        return request;
    }

    /**
     * Create a Request that uses the GET HTTP method. The default maximum response body size is set
     * to 1 kibibyte.
     *
     * @return The new Request instance.
     */
    public Request createGetRequest() {
        return createGetRequest(1024);
    }

    /**
     * Create a Request that uses the GET HTTP method. With this method, you can specify the maximum
     * body size.
     *
     * @param maxBodySize The maximum response body size to accept.
     * @return The new Request instance.
     */
    private Request createGetRequest(int maxBodySize) {
        Request request = createRequest("GET");
        request.setMaxBodySize(maxBodySize);
        return request;
    }

    /**
     * Create a Request that uses the PUT HTTP method.
     *
     * @return The new Request instance.
     */
    public Request createPutRequest() {
        return createRequest("PUT");
    }

    /**
     * Create a Request that uses the POST HTTP method.
     *
     * @return The new Request instance.
     */
    public Request createPostRequest() {
        return createRequest("POST");
    }

    private Request createRequest(String method) {
        Request request = new Request(method, headers, params);
        request.language = language;
        return request;
    }

    /**
     * A simple HTTP response returned by a Request.
     */
    public static class Response {
        private final int code;
        private final String message;
        private final Map<String, String> headers;
        private final byte[] body;

        private static final byte[] EMPTY_BODY = new byte[0];

        /**
         * Code -1 marks a failure with no usable HTTP status. The message may be null.
         */
        private Response(Throwable throwable) {
            this(-1, throwable.getMessage(), null, null);
        }

        private Response(int code, String message, Map<String, String> headers, byte[] body) {
            this.code = code;
            this.message = message;
            // Headers and body are never null after construction.
            this.headers = headers == null ? Collections.emptyMap() : headers;
            this.body = body == null ? EMPTY_BODY : body;
        }

        /**
         * Get the HTTP return code.
         * <p>
         * see {@link java.net.HttpURLConnection#getResponseCode} for details
         *
         * @return The HTTP return code.
         */
        public int getCode() {
            return code;
        }

        /**
         * Get the HTTP return message.
         * <p>
         * see {@link java.net.HttpURLConnection#getResponseMessage} for details
         *
         * @return The HTTP return message.
         */
        public String getMessage() {
            return message;
        }

        /**
         * Whether the request was successful (i.e. the response code was in the range 200 to 299).
         */
        public boolean isSuccess() {
            return code >= 200 && code <= 299;
        }

        /**
         * Returns the value of a response header.
         *
         * @param name The name of the header to get.
         * @return The value of the header.
         */
        public String getHeader(String name) {
            // Lookup is case-sensitive and uses the names as the server sent them.
            String value = headers.get(name);
            // A missing header and an empty header both return "".
            return value == null ? "" : value;
        }

        /**
         * Returns all HTTP headers.
         *
         * @return Unmodifiable Map with response headers.
         */
        public Map<String, String> getHeaders() {
            return Collections.unmodifiableMap(headers);
        }


        /**
         * Returns an InputStream for the response body. The maximum size of the returned data is
         * only limited by the currently available memory.
         *
         * @return The response body data.
         */
        public InputStream getBodyInputStream() {
            // Returns a new stream on each call, so the body can be read more than once.
            return new ByteArrayInputStream(body);
        }

    }

    /**
     * Used to send different request methods with header (name/value pairs).
     */
    public static class Request {

        /**
         * A negative limit means the response body is read and discarded, and the Response body is
         * empty. PUT and POST requests keep this default.
         */
        private static final int DEFAULT_MAX_BODY_SIZE = -1;

        private final String method;
        private final Map<String, String> headers = new HashMap<>();
        private final Map<String, String> params = new HashMap<>();

        private int maxBodySize = DEFAULT_MAX_BODY_SIZE;

        // Sent as Accept-Language; taken from the manager that created this request.
        private String language;

        /**
         * Private constructor used by PumpSystemManager
         *
         * @param method        The HTTP request method to use.
         * @param headers       The default header map copied over to each new request.
         * @param defaultParams The default parameters.
         */
        private Request(String method, Map<String, String> headers, Map<String, String> defaultParams) {
            // Locale.US keeps upper-casing independent of the device locale.
            this.method = method.toUpperCase(Locale.US);
            // Copies the defaults, so later setHeader or setParam calls on the manager don't
            // change this request.
            this.headers.putAll(headers);
            this.params.putAll(defaultParams);
        }

        //set headers
        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        public void setParam(String name, String value) {
            params.put(name, value);
        }

        void setMaxBodySize(int maxBodySize) {
            this.maxBodySize = maxBodySize;
        }

        /**
         * Send the request without a request body.
         *
         * @return The server's response.
         */
        public Response send() {
            return send(null);
        }

        /**
         * Send the request with a generic body.
         *
         * @param body The body to send; its toString() value is written for POST and PUT.
         * @return The server's response.
         */
        public Response send(Object body) {
            HttpURLConnection connection = null;
            OutputStreamWriter writer = null;
            try {

                connection = getHttpURLConnection();
                connection.connect();

                // Only POST and PUT enable output. For them, a null body sends an empty
                // request body.
                if (connection.getDoOutput()) {
                    writer = new OutputStreamWriter(connection.getOutputStream());
                    if (body != null) writer.write(body.toString());
                    writer.close();
                }

                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                Log.i(TAG, "send: responseCode " + responseCode + ",  responseMessage >> " + responseMessage);

                // HttpURLConnection throws here for error statuses. Those responses then end in
                // the catch below with code -1.
                InputStream input = connection.getInputStream();
                byte bodyBytes[] = null;
                if (maxBodySize < 0) {
                    flushInputStream(input);
                } else {
                    InputStream bis;
                    if (input == null) {
                        bis = new ByteArrayInputStream(new byte[0]);
                    } else {
                        bis = new BufferedInputStream(input);
                    }
                    try {
                        byte buffer[] = new byte[1024];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                        // pos starts at 0, so the first write is empty. The size check runs after
                        // each chunk of up to 1024 bytes. A body of exactly maxBodySize bytes
                        // passes, and one byte more throws.
                        for (int pos = 0; pos != -1; pos = bis.read(buffer)) {
                            baos.write(buffer, 0, pos);
                            if (baos.size() > maxBodySize) {
                                throw new IOException("Exceeded maximum body size of " + maxBodySize + " bytes");
                            }
                        }
                        // An empty body stays null, and Response then stores an empty array.
                        if (baos.size() > 0) {
                            bodyBytes = baos.toByteArray();
                        }
                        bis.close();
                    } catch (IOException err) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception: " + err.getMessage(), err);
                        }

                        // Rethrown so the outer catch turns it into a code -1 Response.
                        throw err;
                    }

                }

                return new Response(responseCode, responseMessage, flattenHeaders(connection.getHeaderFields()),
                        bodyBytes);


            } catch (IOException error) {

                // The returned Response always has code -1, even when the server sent a status
                // code. The status read below is only logged.
                Response response = new Response(error);

                if (connection != null) {
                    try {

                        int responseCode = connection.getResponseCode();
                        String responseMessage = connection.getResponseMessage();
                        Log.e(TAG, "send: responseCode " + responseCode + ",  responseMessage >> " + responseMessage);

                        if (writer != null) {
                            writer.close();
                        }

                        // Reads and closes the error body when there is one.
                        flushInputStream(connection.getErrorStream());
                    } catch (IOException e) {
                        Log.e(TAG, "Exception: " + error.getMessage(), error);
                    }
                }

                return response;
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

            connection.setDoOutput(isOutputMethod(method));
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // HttpURLConnection follows redirects only within the same protocol.
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "vendor-pumpscanner/3.65 android/" + Build.VERSION.RELEASE + " (" + Build.FINGERPRINT + ")");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", language);
            connection.setRequestProperty("Content-Type", "application/json");

            // Add header parameters
            for (String name : headers.keySet()) {
                String value = headers.get(name);
                connection.setRequestProperty(name, value);
            }

            return connection;
        }

        private URL getURL() throws IOException {

            StringBuilder defaultUrl = new StringBuilder()
                    .append(System.getProperty(PumpManager.SERVER_URL_PROPERTY, (USE_SSL ? "https" : "http") + "://" + HOST))
                    .append("/")
                    .append(BASE_PATH);

            // Keys and values are appended as given, so they must already be URL-encoded. HashMap
            // gives no fixed parameter order.
            char separator = '?';
            for (String key : params.keySet()) {
                String value = params.get(key);
                defaultUrl.append(separator).append(key).append('=').append(value);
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

        private boolean isOutputMethod(String method) {
            return method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT");
        }

        /**
         * Joins repeated header values with ", ". For example, ["a", "b"] becomes "a, b". Names
         * with an empty value list are dropped.
         */
        private Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
            Map<String, String> flat = new HashMap<>(headers.size() + 1);
            for (String key : headers.keySet()) {
                List<String> values = headers.get(key);
                StringBuilder builder = null;
                for (String v : Objects.requireNonNull(values)) {
                    if (builder == null) {
                        builder = new StringBuilder(v);
                    } else {
                        builder.append(", ").append(v);
                    }
                }
                if (builder != null) {
                    flat.put(key, builder.toString());
                }
            }
            return flat;
        }

    }
}

/*
 * Stand-in for the portal servers (the Pump Manager and site transfer host of PumpManager and
 * PumpSystemManager, and the partner portal of DoUploadPhotoManager): takes the pump settings PUT,
 * the pump data POSTs, the site POST and the photo upload on loopback, keeps what it accepts and
 * answers 200 with no body, or the status set by answerWith (then it keeps nothing).
 */
package com.torvifen.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServerStandIn {

    private static final Pattern PUMP = Pattern.compile("/psc/pumpmanager/([^/]+)/(settings|data)");
    private static final Pattern FILE_NAME = Pattern.compile("(?:^|&)fileName=([^&]*)");

    private final List<String> requests = new ArrayList<>();
    private final Map<String, List<String>> settings = new HashMap<>();
    private final Map<String, List<String>> data = new HashMap<>();
    private final List<String> sites = new ArrayList<>();
    private final Map<String, byte[]> photos = new LinkedHashMap<>();
    private volatile int status = 200;
    private HttpServer server;

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public UploadServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Scheme, host and port without a trailing "/", for both PumpManager.SERVER_URL_PROPERTY and
     * DoUploadPhotoManager.PARTNERNET_URL_PROPERTY.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers every later request with this status; only 2xx answers keep what was sent. */
    public void answerWith(int status) {
        this.status = status;
    }

    /** "METHOD path?query" of each request received, in order, whatever its answer. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The settings JSON bodies accepted for a pump, in order. */
    public synchronized List<String> settings(String pumpId) {
        return new ArrayList<>(settings.getOrDefault(pumpId, new ArrayList<>()));
    }

    /** The data batch JSON bodies accepted for a pump, in order. */
    public synchronized List<String> data(String pumpId) {
        return new ArrayList<>(data.getOrDefault(pumpId, new ArrayList<>()));
    }

    /** The site JSON bodies accepted, in order. */
    public synchronized List<String> sites() {
        return new ArrayList<>(sites);
    }

    /** The photos accepted, by their fileName parameter. */
    public synchronized Map<String, byte[]> photos() {
        return new LinkedHashMap<>(photos);
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Matcher pump = PUMP.matcher(path);
        boolean settingsPut = pump.matches() && pump.group(2).equals("settings") && method.equals("PUT");
        boolean dataPost = pump.matches() && pump.group(2).equals("data") && method.equals("POST");
        boolean sitePost = path.equals("/psc/systemtransfer.data") && method.equals("POST");
        boolean photoPost = path.equals("/psc/systemtransfer.photos") && method.equals("POST");
        Matcher fileName = FILE_NAME.matcher(query == null ? "" : query);
        if (photoPost && !fileName.find()) {
            photoPost = false;
        }

        int answer = settingsPut || dataPost || sitePost || photoPost ? status : 404;
        synchronized (this) {
            requests.add(method + " " + path + (query == null ? "" : "?" + query));
            if (answer >= 200 && answer <= 299) {
                String text = body.toString(StandardCharsets.UTF_8);
                if (settingsPut) {
                    settings.computeIfAbsent(pump.group(1), id -> new ArrayList<>()).add(text);
                } else if (dataPost) {
                    data.computeIfAbsent(pump.group(1), id -> new ArrayList<>()).add(text);
                } else if (sitePost) {
                    sites.add(text);
                } else {
                    photos.put(URLDecoder.decode(fileName.group(1), StandardCharsets.UTF_8), body.toByteArray());
                }
            }
        }
        System.out.println("upload server: " + method + " " + path + " (" + body.size() + " bytes) -> " + answer);
        exchange.sendResponseHeaders(answer, -1);
        exchange.close();
    }
}

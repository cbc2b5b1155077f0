/*
 * Stand-in for the licensing server (host of ApiClient and PumpLicenseList): answers the
 * checkvalidity call and the white list POST on loopback, and refuses every licence.
 */
package com.torvifen.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenceServerStandIn {

    /** Field 0 not OK, field 1 an error code that ServerCommRepository.analyzeServerErrors knows. */
    public static final String CHECK_REFUSAL = "NOK;invalid_license_key";
    /** PumpLicenseList treats an answer containing ERROR as a failed white list download. */
    public static final String WHITELIST_REFUSAL = "ERROR";

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public LicenceServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/psc/checkvalidity/whitelist/", exchange -> answer(exchange, "POST", WHITELIST_REFUSAL));
        server.createContext("/psc/checkvalidity/", exchange -> answer(exchange, "GET", CHECK_REFUSAL));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Base URL with trailing "/", for ApiClient.LICENSING_URL_PROPERTY. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** "METHOD path" of each request received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void answer(HttpExchange exchange, String method, String body) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() != -1) ;
        }
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        if (!method.equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

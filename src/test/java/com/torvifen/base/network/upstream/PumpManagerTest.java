package com.torvifen.base.network.upstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PumpManagerTest {

    private HttpServer server;
    private int status;
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(PumpManager.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(PumpManager.SERVER_URL_PROPERTY);
        server.stop(0);
    }

    @Test
    public void successfulPostReturnsItsCode() throws Exception {
        status = 200;
        PumpManager pumpManager = new PumpManager();
        pumpManager.setParam("timezone", "3");

        PumpManager.Response response = pumpManager.createPostRequest("1234", "data").send(new JSONObject().put("a", 1));

        assertTrue(response.isSuccess());
        assertEquals(200, response.getCode());
        assertEquals("POST /psc/pumpmanager/1234/data?timezone=3 {\"a\":1}", received.get(0));
    }

    @Test
    public void serverErrorIsNoSuccessAndKeepsItsCode() {
        status = 500;

        PumpManager.Response response = new PumpManager().createPutRequest("1234", "settings").send(new JSONObject());

        assertFalse(response.isSuccess());
        assertEquals(500, response.getCode());
    }

    @Test
    public void unreachableServerGivesCodeMinusOne() {
        server.stop(0);

        PumpManager.Response response = new PumpManager().createPutRequest("1234", "settings").send(new JSONObject());

        assertFalse(response.isSuccess());
        assertEquals(-1, response.getCode());
    }
}

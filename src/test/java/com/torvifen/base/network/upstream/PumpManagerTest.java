/*
 * Tests PumpManager's upload requests against a local server whose URL is set as a system property
 * before each test. The tests cover a successful POST, where the path, query parameter and JSON
 * body are checked, and a PUT answered with 500. They also cover a PUT sent after the server is
 * stopped.
 */
package com.torvifen.base.network.upstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvifen.host.UploadServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PumpManagerTest {

    private UploadServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new UploadServerStandIn().start();
        // PumpManager reads the server URL from this property, so each test talks to the local
        // server.
        System.setProperty(PumpManager.SERVER_URL_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        // Cleared so other tests fall back to the default host.
        System.clearProperty(PumpManager.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void successfulPostReturnsItsCode() throws Exception {
        PumpManager pumpManager = new PumpManager();
        // Parameters set on the manager are added to the query string, as in ?timezone=3.
        pumpManager.setParam("timezone", "3");

        PumpManager.Response response = pumpManager.createPostRequest("1234", "data").send(new JSONObject().put("a", 1));

        assertTrue(response.isSuccess());
        assertEquals(200, response.getCode());
        // The path is built as /psc/pumpmanager/<pump>/<kind> from the two arguments.
        assertEquals(List.of("POST /psc/pumpmanager/1234/data?timezone=3"), server.requests());
        // The server stores bodies per pump id; the JSON is sent compact, without spaces.
        assertEquals(List.of("{\"a\":1}"), server.data("1234"));
    }

    @Test
    public void serverErrorIsNoSuccessAndKeepsItsCode() {
        // An HTTP error counts as no success, but the response keeps the server's code.
        server.answerWith(500);

        PumpManager.Response response = new PumpManager().createPutRequest("1234", "settings").send(new JSONObject());

        assertFalse(response.isSuccess());
        assertEquals(500, response.getCode());
    }

    @Test
    public void unreachableServerGivesCodeMinusOne() {
        // With nothing listening, the request fails to connect and the response reports code -1.
        server.stop();

        PumpManager.Response response = new PumpManager().createPutRequest("1234", "settings").send(new JSONObject());

        assertFalse(response.isSuccess());
        assertEquals(-1, response.getCode());
    }
}

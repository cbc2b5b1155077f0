/*
 * Tests the licensing API client against a local HTTP server started before each test and stopped
 * after it. The first test points the client at that server through a system property and checks
 * the request path and how ServerCommRepository reads the refusing answer. The second checks the
 * base URL used without the property.
 */
package com.torvifen.base.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.torvifen.base.network.repository.ServerCommRepository;
import com.torvifen.host.LicenceServerStandIn;

import de.lorentz.pumpscanner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final LicenceServerStandIn server = new LicenceServerStandIn();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the test server's URL out of other tests.
        System.clearProperty(ApiClient.LICENSING_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void licenceCheckReachesTheConfiguredServerAndIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // ApiClient takes its base URL from this property when it is set.
        System.setProperty(ApiClient.LICENSING_URL_PROPERTY, server.url());

        // blockingGet waits for the single answer on the test thread.
        String answer = ApiClient.getClient(context).create(ApiService.class)
                .submitCodeToServer("1234567890", "3.65", "en", "35", "000000000")
                .blockingGet();

        // The path holds the five arguments in call order and ends with .inq.
        assertEquals(Collections.singletonList("GET /psc/checkvalidity/1234567890/3.65/en/35/000000000.inq"),
                server.requests());
        ServerCommRepository repository = ServerCommRepository.getInstance();
        // The answer is split into fields first; analyzeOK and analyzeServerErrors read the split
        // result.
        repository.separateAnswers(answer);
        assertFalse(repository.analyzeOK());
        // A refused check maps to the settings_hint21 message resource.
        assertEquals(R.string.settings_hint21, repository.analyzeServerErrors());
    }

    @Test
    public void withoutTheSettingTheCodesOwnHostIsUsed() {
        assertEquals("https://licensing.example/",
                ApiClient.getClient(RuntimeEnvironment.getApplication()).baseUrl().toString());
    }
}

/*
 * Checks under Robolectric that UserAgentHelper.init prefixes the app info to the http.agent
 * system property and makes OkHttpClientProvider clients add a User-Agent header. Each test sets
 * the shared property and factory itself, because these are process-wide and outlive a single
 * test.
 */
package com.garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgentHelperTest {
    @Test
    public void appStartAddsUserAgentToRequestsWithoutOne() throws Exception {
        // Resetting the property and factory keeps values from earlier tests from reaching this
        // one.
        System.clearProperty("http.agent");
        OkHttpClientProvider.setOkHttpClientFactory(null);
        // Running onCreate goes through the same init call the real app makes.
        RuntimeEnvironment.getApplication().onCreate();

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());
            OkHttpClient client = OkHttpClientProvider.createClient();
            client.newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
            // A request that already has its own User-Agent must reach the server unchanged.
            client.newCall(new Request.Builder().url(server.url("/")).header("User-Agent", "Own/2").build())
                    .execute().close();
            // takeRequest returns requests in arrival order, so the first is the one without a
            // header.
            assertEquals("Garrevik/1.0", server.takeRequest().getHeader("User-Agent"));
            assertEquals("Own/2", server.takeRequest().getHeader("User-Agent"));
        }
    }

    @Test
    public void appInfoGoesBeforePreviousAgentOnce() {
        System.setProperty("http.agent", "Dalvik/2.1.0");
        UserAgentHelper.init(RuntimeEnvironment.getApplication(), R.string.user_agent_app_info);
        // The second call must not add the prefix again.
        UserAgentHelper.init(RuntimeEnvironment.getApplication(), R.string.user_agent_app_info);
        assertEquals("Garrevik/1.0 Dalvik/2.1.0", System.getProperty("http.agent"));
    }

    @Test
    public void missingResourceChangesNothing() {
        System.setProperty("http.agent", "Dalvik/2.1.0");
        OkHttpClient previous = new OkHttpClient();
        OkHttpClientProvider.setOkHttpClientFactory(() -> previous);
        // Resource id 0 is never valid, so init must leave the property and the client factory as
        // they were.
        UserAgentHelper.init(RuntimeEnvironment.getApplication(), 0);
        assertEquals("Dalvik/2.1.0", System.getProperty("http.agent"));
        assertSame(previous, OkHttpClientProvider.createClient());
    }
}

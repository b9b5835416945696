/*
 * Tests JsonHttpClient against live local servers: fetchJson against the panel server with and
 * without credentials, and delete against a throwaway server that answers with the status named in
 * its path.
 */
package com.almeren.client.android.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.almeren.client.android.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class JsonHttpClientTest {

    @Test
    public void fetchJsonSendsParametersAndCredentialsAndParsesA200() {
        String register = SdkTestSupport.panelUrl() + "/api/v2/user/register";
        // Parameters and credentials are chained on one client before fetchJson sends them.
        JSONObject answer = new JsonHttpClient().setCredentials("client-test", "secret")
                .addParameter("app_key", "k").addParameter("repeat", "false").fetchJson(register);
        assertTrue(answer.optBoolean("registered"));
        // Same user, other password: the panel answers, but registered is false.
        JSONObject wrongPassword = new JsonHttpClient().setCredentials("client-test", "other")
                .addParameter("app_key", "k").addParameter("repeat", "true").fetchJson(register);
        assertFalse(wrongPassword.optBoolean("registered"));

        // Without credentials the info request yields null, and so does an unreachable address,
        // rather than an exception.
        assertNull(new JsonHttpClient().fetchJson(SdkTestSupport.panelUrl() + "/api/v2/user/me/info"));
        assertNull(new JsonHttpClient().fetchJson("http://127.0.0.1:1/none"));
    }

    @Test
    public void deleteIsTrueOn200Or201Only() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The path after "/" is the status to send, so /204 answers 204; length -1 means no
            // response body.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertTrue(new JsonHttpClient().delete(base + "200"));
            assertTrue(new JsonHttpClient().delete(base + "201"));
            assertFalse(new JsonHttpClient().delete(base + "204"));
            assertFalse(new JsonHttpClient().delete(base + "404"));
        } finally {
            // Runs even when an assertion fails, releasing the port.
            server.stop(0);
        }
    }
}

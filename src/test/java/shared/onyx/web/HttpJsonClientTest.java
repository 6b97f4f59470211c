package shared.onyx.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnectionFactory;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


import com.sun.net.httpserver.HttpServer;

import app.util.ObjectList;
import shared.onyx.web.dto.PoiDto;
import shared.onyx.web.dto.PoiSearchDto;

@RunWith(MidletTestRunner.class)
public class HttpJsonClientTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private String base;

    @Before
    public void startServer() throws Exception {
        // Lets Connector open http URLs.
        Connector.register(new HttpConnectionFactory());
        // Port 0 lets the system pick a free port, bound to loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request is kept as "METHOD URI body". A GET has an empty body, so its entry
            // ends in a space.
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
            String path = ex.getRequestURI().getPath();
            // Only paths ending in /login or /pois get 200. Every other path gets 403 with a
            // plain-text body.
            int code = path.endsWith("/login") ? 200 : path.endsWith("/pois") ? 200 : 403;
            String answer = path.endsWith("/login") ? "{\"ok\":true}"
                    : path.endsWith("/pois") ? "[{\"id\":\"p1\",\"name\":\"Hut\",\"category\":4},{\"id\":\"p2\",\"name\":\"Peak\"}]"
                    : "Wrong password";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base ends in /auth, and the clients add their sub-paths to it.
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/auth";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsTheQueryAndPostSendsJsonAndReadsTheDtos() throws Exception {
        // as AuthClient.login: a GET client for a sub-path with the credentials as query
        HttpJsonClient<Object> auth = new HttpJsonClient<>(() -> base, Object.class, false);
        assertTrue(auth.forPath("login").fetchReader(new QueryStringBuilder()
                .addParam("userName", "u@x")).getBoolean("ok"));
        // '@' is sent percent-encoded as %40.
        assertEquals("GET /auth/login?userName=u%40x ", requests.get(0));

        // as OnlinePoiSearch: a POST of the search as JSON, the answer an array of PoiDto
        HttpJsonClient<PoiDto> pois = new HttpJsonClient<>(() -> base + "/pois", PoiDto.class);
        ObjectList<PoiDto> list = pois.fetchList(new PoiSearchDto("Hut"));
        assertEquals(2, list.size());
        assertEquals("Hut", list.elementAt(0).getName());
        // The second object has no category in the JSON.
        assertEquals(4, list.elementAt(0).getCategory());
        assertEquals("p2", list.elementAt(1).getId());
        // The recorded request is the failure message, so a mismatch shows what was sent.
        assertTrue(requests.get(1), requests.get(1).startsWith("POST /auth/pois {")
                && requests.get(1).contains("\"searchName\":\"Hut\""));
    }

    @Test
    public void aRefusedRequestIsRetriedThenFailsWithTheServersAnswer() throws Exception {
        HttpJsonClient<Object> auth = new HttpJsonClient<>(() -> base, Object.class, false);
        try {
            // The server answers 403 for this path.
            auth.forPath("changepassword").fetchOne(new QueryStringBuilder().addParam("email", "a"));
            fail();
        } catch (ResponseException e) {
            // The exception message carries the status code, and messageOf gives the server's
            // body.
            assertEquals("HTTP response code: 403", e.getMessage());
            assertEquals("Wrong password", ResponseException.messageOf(e));
        }
        // JUnit makes a new instance for each test, so the list holds only this test's two
        // attempts.
        assertEquals(2, requests.size());
    }
}

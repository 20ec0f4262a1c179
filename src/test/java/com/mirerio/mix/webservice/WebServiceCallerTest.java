/*
 * Checks what WebServiceCaller returns: "network_error" when nothing listens, an error reply's
 * body without touching GlobalData.SessionID, and a POST whose parameters arrive form-encoded. One
 * local HttpServer answers every POST with a success body and records it in posted, and every
 * other request with an error body; the tests pick their reply through that split.
 */
package com.mirerio.mix.webservice;

import static org.junit.Assert.assertEquals;

import com.mirerio.mix.util.GlobalData;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** How the JSON calls hand on what the network and the server give: the Managers branch on these texts. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceCallerTest {

    private static HttpServer server;
    private static String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private static volatile String posted;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = "{\"sessionid\":\"s\",\"data\":{\"Success\":true}}".getBytes(StandardCharsets.UTF_8);
            } else {
                // The body has a line break that the expected result below lacks, so the caller's
                // result comes back without it.
                body = "{\"error_code\":\"1\",\n\"error_msg\":\"密码错误\"}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void networkFailureIsHandedOnAsNetworkError() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a free port on which a connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + port + "/api?Action=Login";
        // All three entry points must turn the refused connection into the same text.
        assertEquals("network_error", WebServiceCaller.CallWebservice(closed, true));
        assertEquals("network_error", WebServiceCaller.CallWebservice(RuntimeEnvironment.getApplication(), closed, true));
        assertEquals("network_error", WebServiceCaller.CallWebservicePost(RuntimeEnvironment.getApplication(), closed, new HashMap<String, String>()));
    }

    @Test
    public void errorReplyIsHandedOnWholeAndKeepsTheSession() {
        // The error reply has no sessionid, so the value set here must still be there afterwards.
        GlobalData.SessionID = "before";
        String result = WebServiceCaller.CallWebservice(RuntimeEnvironment.getApplication(), base + "api?Action=Login", true);
        assertEquals("{\"error_code\":\"1\",\"error_msg\":\"密码错误\"}", result);
        assertEquals("before", GlobalData.SessionID);
    }

    @Test
    public void postSendsTheStudyRecordFormEncoded() throws Exception {
        // The record holds characters that form encoding escapes, such as braces, quotes and '&';
        // decoding the recorded body must give back the name and the record unchanged.
        String records = "[{\"sectionid\":\"a&b\",\"progress\":100}]";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SectionStudyRecord", records);
        String result = WebServiceCaller.CallWebservicePost(RuntimeEnvironment.getApplication(), base + "api?Action=AddStudyRecord", params);
        // The POST branch's success body comes back unchanged.
        assertEquals("{\"sessionid\":\"s\",\"data\":{\"Success\":true}}", result);
        assertEquals("SectionStudyRecord=" + records, URLDecoder.decode(posted, "UTF-8"));
    }
}

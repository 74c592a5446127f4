package com.raltavio.backupandrestore.contact;

import com.raltavio.backupandrestore.contact.utils.HttpUtility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** HttpUtility sends GET and POST requests and reads the answer's first line or all its lines. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilityTest {

    private HttpServer server;
    private String base;

    /** A local server that answers with what the request carried: method, path, Platform header; body; "end". */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::echo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        HttpUtility.disconnect();
        server.stop(0);
    }

    private void echo(HttpExchange exchange) throws java.io.IOException {
        String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getRequestHeaders().getFirst("Platform") + "\n" + read(exchange.getRequestBody()) + "\nend";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    @Test
    public void getReadsTheFirstLineAndPostSendsTheEncodedFormAndReadsEveryLine() throws Exception {
        HttpUtility.sendGetRequest(base + "/lookup?no=9000011111");
        assertEquals("GET /lookup?no=9000011111 android", HttpUtility.readSingleLineRespone());

        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", "Zoya Khan");
        form.put("city", "Köln & Co");
        HttpUtility.sendPostRequest(base + "/save", form);
        assertArrayEquals(new String[]{"POST /save null", "name=Zoya+Khan&city=K%C3%B6ln+%26+Co&", "end"},
                HttpUtility.readMultipleLinesRespone());
    }
}

/*
 * Stand-in for the two online caller-ID lookups that CallerDialog/GetCallerIdDetail calls (the
 * whosthat batch search, then truesearch on a miss). A small HTTP server on 127.0.0.1 answers both
 * from a directory file of numbers, names and places (system property stubs.directory, default
 * stubs/data/directory.json), in the JSON the app parses:
 *   GET /whosthat/batchsearch?...&e164=+A-+B...  ->  {"status":{"code":"0"},"data":[{"number":..,"title":..}]}
 *       one data element per asked number that is listed, in the order asked; a miss leaves data empty.
 *   GET /truesearch/?no=N  ->  {"name":..,"address":..}; a miss has an empty name.
 * Numbers match on their last ten digits, so +91, 91 and a leading 0 make no difference.
 * A directory entry may carry "sources" (e.g. ["truesearch"]) to be known to only one lookup.
 */
package robohost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class CallerIdServer {

    /**
     * Starts the server once per JVM and returns its base URL, e.g. http://127.0.0.1:40123/.
     * Robolectric may load this class again in each sandbox, so the running server's URL is kept in
     * the JVM-wide system property stubs.callerid.server rather than in a field.
     */
    public static synchronized String start() throws IOException {
        String baseUrl = System.getProperty("stubs.callerid.server");
        if (baseUrl == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/whosthat/batchsearch", CallerIdServer::whosthat);
            s.createContext("/truesearch/", CallerIdServer::truesearch);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            System.setProperty("stubs.callerid.server", baseUrl);
        }
        return baseUrl;
    }

    /**
     * Starts the server and points the app's caller-ID settings (see utils/Constants) at it. Must run
     * before the app's Constants class is loaded. Returns the base URL.
     */
    public static String configureApp() throws IOException {
        String base = start();
        System.setProperty("contact.whosthat.url", base);
        System.setProperty("contact.truesearch.url", base + "truesearch/");
        return base;
    }

    private static void whosthat(HttpExchange exchange) throws IOException {
        JsonArray data = new JsonArray();
        String e164 = queryParameter(exchange, "e164");
        if (e164 != null) {
            // The asked numbers are joined by "-", each starting with "+".
            for (String number : e164.split("-(?=\\+)")) {
                JsonObject entry = find(number, "whosthat");
                if (entry != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("number", entry.get("number").getAsString());
                    item.addProperty("title", entry.get("name").getAsString());
                    data.add(item);
                }
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", "0");
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        answer.add("data", data);
        send(exchange, answer);
    }

    private static void truesearch(HttpExchange exchange) throws IOException {
        String number = queryParameter(exchange, "no");
        JsonObject entry = number == null ? null : find(number, "truesearch");
        JsonObject answer = new JsonObject();
        answer.addProperty("name", entry == null ? "" : entry.get("name").getAsString());
        answer.addProperty("address", entry == null ? "" : entry.get("place").getAsString());
        send(exchange, answer);
    }

    /** The directory entry whose number has the same last ten digits, if that lookup knows it. */
    private static JsonObject find(String number, String source) throws IOException {
        String key = lastTenDigits(number);
        for (JsonElement element : readDirectory()) {
            JsonObject entry = element.getAsJsonObject();
            if (!lastTenDigits(entry.get("number").getAsString()).equals(key)) {
                continue;
            }
            JsonArray sources = entry.getAsJsonArray("sources");
            for (int i = 0; sources != null && i < sources.size(); i++) {
                if (sources.get(i).getAsString().equals(source)) {
                    return entry;
                }
            }
            return sources == null ? entry : null;
        }
        return null;
    }

    private static JsonArray readDirectory() throws IOException {
        String path = System.getProperty("stubs.directory", "stubs/data/directory.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonArray();
        }
    }

    private static String lastTenDigits(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** The decoded value of one parameter of the raw query, or null. */
    private static String queryParameter(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for the Dropbox API v2 hosts that utils/SendPostRequest calls (content host: upload and
 * download; api host: list_folder). A small HTTP server on 127.0.0.1 keeps the Dropbox files in a
 * local folder (system property stubs.dropbox.dir, default target/stubs/dropbox): the Dropbox path
 * /A/b.vcf is the file A/b.vcf in that folder.
 *   POST /2/files/upload        Dropbox-API-Arg {"path","mode","autorename"}, body = bytes -> file metadata
 *   POST /2/files/list_folder   JSON body {"path"} -> {"entries":[..],"cursor":..,"has_more":false}
 *   POST /2/files/download      Dropbox-API-Arg {"path"} -> the bytes, metadata in Dropbox-API-Result
 * Each call needs "Authorization: Bearer <token>" with a token that the Dropbox login stand-in
 * (com.dropbox.client2.android.AndroidAuthSession) issued: it lists them, one a line, in the file
 * .tokens of the same folder. A missing or unknown token gets 401; a missing path gets 409 as
 * Dropbox answers it (path/not_found).
 */
package robohost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;

public class DropboxServer {

    /** Name of the file, in the store folder, that lists the issued tokens. */
    public static final String TOKENS_FILE = ".tokens";

    /**
     * Starts the server once per JVM and returns its base URL, e.g. http://127.0.0.1:40123/.
     * Robolectric may load this class again in each sandbox, so the running server's URL is kept in
     * the JVM-wide system property stubs.dropbox.server rather than in a field.
     */
    public static synchronized String start() throws IOException {
        String baseUrl = System.getProperty("stubs.dropbox.server");
        if (baseUrl == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/2/files/", DropboxServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            System.setProperty("stubs.dropbox.server", baseUrl);
        }
        return baseUrl;
    }

    /**
     * Starts the server and points the app's Dropbox settings (both hosts, see utils/Constants) at
     * it. Must run before the app's Constants class is loaded. Returns the base URL.
     */
    public static String configureApp() throws IOException {
        String base = start();
        System.setProperty("contact.dropbox.content.url", base + "2/");
        System.setProperty("contact.dropbox.api.url", base + "2/");
        return base;
    }

    /** The folder that holds the Dropbox files and the token list. */
    public static File storeDir() {
        return new File(System.getProperty("stubs.dropbox.dir", "target/stubs/dropbox"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String call = exchange.getRequestURI().getPath().substring("/2/files/".length());
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendText(exchange, 405, "Use POST.");
            } else if (!authorized(exchange)) {
                sendError(exchange, 401, "invalid_access_token/", "invalid_access_token");
            } else if (call.equals("upload")) {
                upload(exchange);
            } else if (call.equals("list_folder")) {
                listFolder(exchange);
            } else if (call.equals("download")) {
                download(exchange);
            } else {
                sendText(exchange, 404, "Unknown API function: " + call);
            }
        } catch (RuntimeException e) {
            sendText(exchange, 400, "Error in call to API function: " + e);
        } finally {
            exchange.close();
        }
    }

    private static boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        File tokens = new File(storeDir(), TOKENS_FILE);
        if (header == null || !header.startsWith("Bearer ") || !tokens.isFile()) {
            return false;
        }
        String token = header.substring("Bearer ".length()).trim();
        return !token.isEmpty() && Files.readAllLines(tokens.toPath(), StandardCharsets.UTF_8).contains(token);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        JsonObject arg = apiArg(exchange);
        File file = resolve(arg.get("path").getAsString());
        if (file == null) {
            sendError(exchange, 409, "path/malformed_path/", "path");
            return;
        }
        String mode = arg.has("mode") ? tag(arg.get("mode")) : "add";
        if (file.exists() && !mode.equals("overwrite")) {
            if (!arg.has("autorename") || !arg.get("autorename").getAsBoolean()) {
                sendError(exchange, 409, "path/conflict/file/", "path");
                return;
            }
            file = freeName(file);
        }
        file.getParentFile().mkdirs();
        Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        sendJson(exchange, metadata(file, false));
    }

    private static void listFolder(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonParser().parse(readAll(exchange.getRequestBody())).getAsJsonObject();
        File folder = resolve(body.has("path") ? body.get("path").getAsString() : "");
        if (folder == null || !folder.exists()) {
            sendError(exchange, 409, "path/not_found/", "path");
            return;
        }
        if (!folder.isDirectory()) {
            sendError(exchange, 409, "path/not_folder/", "path");
            return;
        }
        JsonArray entries = new JsonArray();
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (!child.equals(new File(storeDir(), TOKENS_FILE))) {
                entries.add(metadata(child, true));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("entries", entries);
        answer.addProperty("cursor", UUID.randomUUID().toString());
        answer.addProperty("has_more", false);
        sendJson(exchange, answer);
    }

    private static void download(HttpExchange exchange) throws IOException {
        File file = resolve(apiArg(exchange).get("path").getAsString());
        if (file == null || !file.isFile()) {
            sendError(exchange, 409, "path/not_found/", "path");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Dropbox-API-Result", asciiOnly(metadata(file, false).toString()));
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * The local file for a Dropbox path ("" or "/" is the store folder itself), or null for a path
     * that leaves the folder or names the token list.
     */
    private static File resolve(String path) {
        File file = storeDir();
        for (String part : path.split("/")) {
            if (part.equals(".") || part.equals("..")) {
                return null;
            }
            if (!part.isEmpty()) {
                file = new File(file, part);
            }
        }
        return file.equals(new File(storeDir(), TOKENS_FILE)) ? null : file;
    }

    /** "name (1).ext", "name (2).ext", ... : the first that is free, as autorename does. */
    private static File freeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File free = file;
        for (int i = 1; free.exists(); i++) {
            free = new File(file.getParentFile(), stem + " (" + i + ")" + ext);
        }
        return free;
    }

    /** File or folder metadata as Dropbox v2 writes it; list_folder entries also carry ".tag". */
    private static JsonObject metadata(File file, boolean tagged) {
        String display = file.getAbsolutePath().substring(storeDir().getAbsolutePath().length()).replace(File.separatorChar, '/');
        JsonObject meta = new JsonObject();
        if (tagged) {
            meta.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        }
        meta.addProperty("name", file.getName());
        meta.addProperty("id", "id:" + UUID.nameUUIDFromBytes(display.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        if (file.isFile()) {
            String modified = Instant.ofEpochMilli(file.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
            meta.addProperty("client_modified", modified);
            meta.addProperty("server_modified", modified);
            meta.addProperty("rev", Long.toHexString(file.lastModified()));
            meta.addProperty("size", file.length());
        }
        meta.addProperty("path_lower", display.toLowerCase());
        meta.addProperty("path_display", display);
        return meta;
    }

    private static JsonObject apiArg(HttpExchange exchange) {
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (arg == null) {
            throw new IllegalArgumentException("missing Dropbox-API-Arg header");
        }
        return new JsonParser().parse(arg).getAsJsonObject();
    }

    /** A union value is either a plain string or an object with ".tag". */
    private static String tag(JsonElement value) {
        return value.isJsonObject() ? value.getAsJsonObject().get(".tag").getAsString() : value.getAsString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** HTTP headers carry ASCII only, so other characters are written as JSON \\u escapes. */
    private static String asciiOnly(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static void sendError(HttpExchange exchange, int status, String summary, String tag) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty(".tag", tag);
        JsonObject answer = new JsonObject();
        answer.addProperty("error_summary", summary);
        answer.add("error", error);
        send(exchange, status, "application/json", answer.toString());
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json", answer.toString());
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small stand-in for the app's backend ("http://<any host>/lovebaby1.0/<area>/<name>.jhtml", form POSTs, JSON replies).
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the host is ignored:
 * everything is matched on the part of the path after /lovebaby1.0/.
 *
 * <p>Areas register endpoints from their own class ({@code static void register(Backend b)}, listed in the constructor).
 * Requests are handled one at a time, on the server's single dispatcher thread.
 */
public final class Backend {

    /** An endpoint: returns the reply body (JSON; a body starting with "<" goes out as text/html). Exceptions become fail(msg). */
    public interface Endpoint {
        String handle(Req r) throws Exception;
    }

    /** The path prefix every app URL has. */
    public static final String ROOT = "/lovebaby1.0/";
    /** Base of image URLs handed out (the host is arbitrary; any host reaches this server through the proxy). */
    public static final String IMAGE_BASE = "http://img.example/lovebaby1.0/upload/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCounter = new AtomicInteger();
    private HttpServer server;

    private Backend() throws IOException {
        String seed = store.loadSeed();
        if (seed == null) System.err.println("backend: WARNING no seed.txt found (classpath backend/seed.txt or ./stubs/backend/seed.txt)");
        else System.out.println("backend: seed from " + seed + " " + tableSizes());

        // Each area registers its endpoints here.
        ResourceApi.register(this);
        ClassApi.register(this);
        ChatApi.register(this);
        AttendanceApi.register(this);
        RecipeApi.register(this);
        NoticeApi.register(this);
        CircleApi.register(this);
        StartApi.register(this);
        MeApi.register(this);
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts a server on 127.0.0.1:port (0 = a free port), with the seed loaded and every area registered. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b::serve);
        b.server.setExecutor(null); // one dispatcher thread: requests are handled one at a time
        b.server.start();
        return b;
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
    }

    /** Runs the server by itself: port from args[0], default 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port);
        System.out.println("backend: listening on 127.0.0.1:" + b.port());
        System.out.println("backend: app JVM proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + b.port());
        System.out.println("backend: try: curl -s -x http://127.0.0.1:" + b.port()
                + " -d 'tid=1&page_num=0&page_size=10' http://api.example/lovebaby1.0/resource/getResouce.jhtml");
    }

    // ---------------------------------------------------------------- registration and data

    /** Registers an endpoint for a path after /lovebaby1.0/, e.g. "resource/getResouce.jhtml". A later call replaces it. */
    public void on(String path, Endpoint e) {
        endpoints.put(path.startsWith("/") ? path.substring(1) : path, e);
    }

    /** The in-memory tables. */
    public Store store() {
        return store;
    }

    /** Keeps an uploaded file in memory under a fresh name and returns its URL: http://img.example/lovebaby1.0/upload/<name>. */
    public String saveUpload(Upload u) {
        String ext = "";
        String fn = u.fileName() == null ? "" : u.fileName();
        int dot = fn.lastIndexOf('.');
        if (dot >= 0 && fn.length() - dot <= 6) ext = fn.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
        String name = "up" + uploadCounter.incrementAndGet() + ext;
        uploads.put(name, u.bytes());
        return IMAGE_BASE + name;
    }

    // ---------------------------------------------------------------- reply helpers

    /** {"flag":"1"} */
    public static String ok() {
        JsonObject o = new JsonObject();
        o.addProperty("flag", "1");
        return json(o);
    }

    /** {"flag":"1","result":result} */
    public static String ok(JsonElement result) {
        return json(okObject(result));
    }

    /** {"flag":"1","result":result,"count":"N"} */
    public static String ok(JsonElement result, int count) {
        JsonObject o = okObject(result);
        o.addProperty("count", String.valueOf(count));
        return json(o);
    }

    /** {"flag":"1","result":result} as an object, for replies that need more top-level keys; send it with json(o). */
    public static JsonObject okObject(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", "1");
        o.add("result", result);
        return o;
    }

    /** {"flag":"0","msg":msg} */
    public static String fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", "0");
        o.addProperty("msg", msg);
        return json(o);
    }

    /**
     * One page of rows: page_num is an ITEM OFFSET (0, 10, 20, ...; default 0), page_size the number of items
     * (default 10; 0 or less = all). Returns ok(slice, total).
     */
    public static String page(List<JsonObject> rows, Req r) {
        int offset = Math.max(0, r.intParam("page_num", 0));
        int size = r.intParam("page_size", 10);
        int from = Math.min(offset, rows.size());
        int to = size <= 0 ? rows.size() : (int) Math.min((long) from + size, rows.size());
        return ok(array(rows.subList(from, to)), rows.size());
    }

    /** The rows as a JSON array (the same objects, not copies). */
    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** Serializes JSON the way replies go out (UTF-8 text, no HTML escaping of = < > &). */
    public static String json(JsonElement e) {
        return GSON.toJson(e);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        try {
            String fullPath = ex.getRequestURI().getPath();
            int at = fullPath == null ? -1 : fullPath.indexOf(ROOT);
            if (at < 0) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404 (not under " + ROOT + ")");
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + fullPath);
                return;
            }
            String path = fullPath.substring(at + ROOT.length()).strip();

            if (path.startsWith("upload/")) {
                serveImage(ex, path.substring("upload/".length()));
                return;
            }

            Endpoint e = endpoints.get(path);
            if (e == null) {
                System.out.println(ex.getRequestMethod() + " " + path + " -> 404 (no endpoint)");
                send(ex, 404, "application/json; charset=utf-8", fail("no such endpoint: " + path));
                return;
            }

            String reply;
            try {
                Req r = Req.parse(ex, path);
                System.out.println(r);
                reply = e.handle(r);
                if (reply == null) throw new IllegalStateException("endpoint " + path + " returned no reply");
            } catch (Exception err) {
                System.err.println("backend: error in " + path);
                err.printStackTrace();
                String msg = err.getMessage() != null ? err.getMessage() : err.getClass().getSimpleName();
                reply = fail(msg);
            }
            String type = reply.stripLeading().startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            send(ex, 200, type, reply);
        } catch (IOException io) {
            System.err.println("backend: could not answer " + ex.getRequestURI() + ": " + io);
        } catch (RuntimeException bug) {
            bug.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Req.readAll(ex.getRequestBody());
        byte[] bytes = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            bytes = uploads.get(name);
            if (bytes == null) bytes = seededImage(name);
        }
        System.out.println(ex.getRequestMethod() + " upload/" + name + (bytes == null ? " -> 404" : " (" + bytes.length + "B)"));
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image: " + name);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", imageType(name));
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A seeded image: classpath backend/images/<name>, or else the file stubs/backend/images/<name>. */
    private static byte[] seededImage(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("images/" + name)) {
            if (in != null) return in.readAllBytes();
            Path file = Path.of("stubs", "backend", "images", name);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String imageType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private String tableSizes() {
        StringBuilder sb = new StringBuilder("{");
        for (String t : store.tables()) {
            if (sb.length() > 1) sb.append(", ");
            sb.append(t).append('=').append(store.rows(t).size());
        }
        return sb.append('}').toString();
    }
}

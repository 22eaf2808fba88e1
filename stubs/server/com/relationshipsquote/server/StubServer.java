// Stands in for the app's server (relationshipsquote.co.in): the API on common.relationshipsquote.co.in and the pictures on
// www.relationshipsquote.co.in, answered from the data files in stubs/server/data (read relative to the working folder).
package com.relationshipsquote.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves HTTP on port 80 of the address that common.relationshipsquote.co.in resolves to,
 * answering /image/ paths with drawn pictures and every other path through api() from the JSON
 * files under stubs/server/data. start() creates the server once per class loader, first stopping
 * any server another loader left in the system properties, and on every call reloads the data and
 * empties the crash reports. handle() merges query and form-body parameters (the body wins on a
 * duplicate key), checks the Auth-key header and runs api() under the instance lock, so an answer
 * never mixes old and reloaded data. An unknown path gives 404; a wrong key, bad parameters or an
 * empty page gives {"statuscode":0}; any other exception gives 500. A picture is found by name and
 * hash and drawn as a diagonal gradient from its first to its last colour: borders and stickers as
 * transparent PNG, the rest as JPEG.
 */
public class StubServer {
    static final String KEY = "NameOnPicsApiKey";
    static final Path DATA = Paths.get("stubs/server/data");
    static final Pattern IMAGE = Pattern.compile("/image/(\\d+)x(\\d+)/([^/]+)/([^/]+)\\.jpg");
    static StubServer running;
    static HttpServer http;
    static final String SERVER_PROPERTY = StubServer.class.getName();

    private JsonObject config;
    private JsonArray images, art, categories, stories, reports;

    /**
     * Starts the server (later calls return it) and (re)loads the data files. Robolectric may load this class once per
     * sandbox: the server of another class loader, kept in the system properties, is stopped to free the port.
     */
    public static synchronized StubServer start() throws Exception {
        if (running == null || System.getProperties().get(SERVER_PROPERTY) != http) {
            Object other = System.getProperties().get(SERVER_PROPERTY);
            if (other instanceof HttpServer) ((HttpServer) other).stop(0);
            System.setProperty("java.awt.headless", "true");
            StubServer stub = new StubServer();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("common.relationshipsquote.co.in"), 80), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", stub::handle);
            Thread starter = new Thread(server::start); // its dispatcher thread inherits the daemon flag
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = stub;
            http = server;
            System.getProperties().put(SERVER_PROPERTY, server);
        }
        running.load();
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in for relationshipsquote.co.in on " + InetAddress.getByName("common.relationshipsquote.co.in") + ":80");
        Thread.currentThread().join();
    }

    synchronized void load() throws IOException {
        config = read("config.json").getAsJsonObject();
        images = read("images.json").getAsJsonArray();
        art = read("art.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonArray();
        stories = read("stories.json").getAsJsonArray();
        reports = new JsonArray();
    }

    static JsonElement read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(DATA.resolve(file)));
    }

    /** The login answer's fields; meta_data is kept as an object and sent as its JSON text. */
    public synchronized JsonObject config() { return config; }
    /** The getwalls images (id, category_id, name, hash, width, height, colors). */
    public synchronized JsonArray images() { return images; }
    /** The other drawn pictures (kind, name, hash, colors): borders, backgrounds, stickers, textures, icons. */
    public synchronized JsonArray art() { return art; }
    public synchronized JsonArray categories() { return categories; }
    public synchronized JsonArray stories() { return stories; }
    /** The crash reports received since the last start(): their form parameters. */
    public synchronized JsonArray reports() { return reports; }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/image/")) {
                image(ex, path);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            JsonObject answer;
            synchronized (this) {
                answer = api(path, p, KEY.equals(ex.getRequestHeaders().getFirst("Auth-key")));
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void parse(String form, Map<String, String> p) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    /** The answer to an API path, {"statuscode":0} for a wrong key or parameters, null for an unknown path. */
    JsonObject api(String path, Map<String, String> p, boolean keyOk) {
        JsonObject a = new JsonObject();
        try {
            if (!keyOk) throw new IllegalArgumentException();
            switch (path) {
                case "/api/device/login":
                    if (!"169".equals(p.get("app_id")) || empty(p.get("device_id"))) throw new IllegalArgumentException();
                    a = config.deepCopy();
                    a.addProperty("token", UUID.nameUUIDFromBytes(("169:" + p.get("device_id")).getBytes(UTF_8)).toString());
                    if (a.has("meta_data")) a.addProperty("meta_data", a.get("meta_data").toString());
                    break;
                case "/api/device/getwalls":
                    if (!"random".equals(p.get("type")) || !"all".equals(p.get("time"))) throw new IllegalArgumentException();
                    JsonArray walls = select(images, "category_id", p.get("category_id"));
                    List<String> loaded = Arrays.asList(p.getOrDefault("not_in_ids", "").split(","));
                    JsonArray imageData = new JsonArray();
                    for (JsonElement e : page(walls, p)) {
                        if (!loaded.contains(str(e, "id"))) imageData.add(copy(e, "id", "name", "hash", "width", "height"));
                    }
                    if (imageData.size() == 0) throw new IllegalArgumentException();
                    a.addProperty("total_count", String.valueOf(walls.size()));
                    a.add("imageData", imageData);
                    break;
                case "/api/category/categoriesList":
                    if (!"all".equals(p.get("time"))) throw new IllegalArgumentException();
                    a.add("shayariCategoryDatas", list(page(select(categories, "parent_id", p.get("parent_id")), p), "id", "name"));
                    break;
                case "/api/story/storyListRandom":
                    if (!"all".equals(p.get("time"))) throw new IllegalArgumentException();
                    a.add("shayariDatas", list(page(select(stories, "category_id", p.get("category_id")), p), "title"));
                    break;
                case "/api/device/crashreport":
                    if (empty(p.get("device_id")) || empty(p.get("stacktrace"))) throw new IllegalArgumentException();
                    JsonObject report = new JsonObject();
                    p.forEach(report::addProperty);
                    reports.add(report);
                    System.err.println("Crash report from " + p.get("device_id") + ": " + p.get("stacktrace"));
                    break;
                default:
                    return null;
            }
            a.addProperty("statuscode", 1);
        } catch (IllegalArgumentException e) { // also a missing or wrong number (NumberFormatException)
            a = new JsonObject();
            a.addProperty("statuscode", 0);
        }
        return a;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null ? null : v.getAsString();
    }

    static JsonArray select(JsonArray all, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (value != null && value.equals(str(e, key))) out.add(e);
        }
        return out;
    }

    /** The part of the list that start and len ask for; -1 asks for all (start from 0, no length). */
    static List<JsonElement> page(JsonArray all, Map<String, String> p) {
        int start = Integer.parseInt(p.get("start")), len = Integer.parseInt(p.get("len"));
        List<JsonElement> list = all.asList();
        int from = Math.min(Math.max(start, 0), list.size());
        return list.subList(from, len < 0 ? list.size() : Math.min(list.size(), from + len));
    }

    /** The items with only the given keys; an empty list is wrong (statuscode 0). */
    static JsonArray list(List<JsonElement> items, String... keys) {
        if (items.isEmpty()) throw new IllegalArgumentException();
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(copy(e, keys));
        return out;
    }

    static JsonObject copy(JsonElement e, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) out.add(key, e.getAsJsonObject().get(key));
        return out;
    }

    /** Draws the named picture at the asked size: a gradient of its colours; borders and stickers as PNG on transparency. */
    void image(HttpExchange ex, String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        JsonElement found = null;
        if (m.matches()) {
            synchronized (this) {
                for (JsonArray list : List.of(images, art)) {
                    for (JsonElement e : list) {
                        if (m.group(3).equals(str(e, "name")) && m.group(4).equals(str(e, "hash"))) found = e;
                    }
                }
            }
        }
        if (found == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
        String kind = String.valueOf(str(found, "kind"));
        boolean clear = kind.equals("border") || kind.equals("stickers");
        JsonArray colors = found.getAsJsonObject().getAsJsonArray("colors");
        BufferedImage img = new BufferedImage(w, h, clear ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, Color.decode(colors.get(0).getAsString()), w, h, Color.decode(colors.get(colors.size() - 1).getAsString())));
        if (kind.equals("border")) {
            int t = Math.max(1, Math.min(w, h) / 12);
            g.setStroke(new BasicStroke(t));
            g.drawRect(t / 2, t / 2, w - t, h - t);
        } else if (kind.equals("stickers")) {
            g.fillOval(0, 0, w, h);
        } else {
            g.fillRect(0, 0, w, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, clear ? "png" : "jpg", out);
        send(ex, 200, clear ? "image/png" : "image/jpeg", out.toByteArray());
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}

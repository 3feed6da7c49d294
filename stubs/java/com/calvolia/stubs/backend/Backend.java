// Stand-in for the app's backend server: a small working HTTP server (the JDK's com.sun.net.httpserver) that keeps
// its state in memory and reads its catalogue from stubs/backend/catalogue.json. The app reaches it through the
// JVM's http proxy settings; it routes on `Controller/action` (the last two path segments), ignoring the host.
// Each controller class registers one Action per path in the constructor below.
package com.calvolia.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /**
     * One path: answers from the request's parameters (GET query and POST form, merged) a JSONObject or JSONArray,
     * sent as JSON, or a String, sent as an HTML page.
     */
    public interface Action {
        Object answer(Map<String, String> p) throws Exception;
    }

    public final State state = new State();
    public final JSONObject catalogue;
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/catalogue.json")) {
            catalogue = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("catalogue.json: " + e.getMessage(), e);
        }
        Account.register(this);
        Person.register(this);
        Find.register(this);
        Mall.register(this);
        Orders.register(this);
        Wallet.register(this);
        Profile.register(this);
        Addresses.register(this);
        Services.register(this);
        Luck.register(this);
    }

    /** Starts a server on a free port of 127.0.0.1 and points the JVM's http proxy at it. */
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.server.getAddress().getPort()));
        return backend;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Registers the action of a path "Controller/action" (the controller's case is ignored). */
    public void on(String path, Action action) {
        actions.put(key(path), action);
    }

    /** Sends a new random 6-digit code to a phone: the SMS stand-in prints it. */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (state) {
            codes.put(phone, code);
        }
        System.out.println("[SMS] " + phone + ": " + code);
        return code;
    }

    /** The last code sent to a phone, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return codes.get(phone);
        }
    }

    /** Whether a code is the last one sent to the phone. */
    public boolean checkCode(String phone, String code) {
        return code != null && code.equals(lastCode(phone));
    }

    public static JSONObject ok(String returntext) throws Exception {
        return new JSONObject().put("result", "1001").put("returntext", returntext);
    }

    public static JSONObject fail(String errortext) throws Exception {
        return new JSONObject().put("result", "1002").put("errortext", errortext);
    }

    /** The objects of a JSON array, as a list. */
    static List<JSONObject> rows(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The first row whose fields hold the values given as pairs (key, value, key, value, ...), or null. */
    static JSONObject first(Iterable<JSONObject> rows, String... keyValues) throws Exception {
        for (JSONObject row : rows) {
            int i = 0;
            while (i < keyValues.length && row.getString(keyValues[i]).equals(keyValues[i + 1])) {
                i += 2;
            }
            if (i == keyValues.length) {
                return row;
            }
        }
        return null;
    }

    static JSONObject first(JSONArray rows, String... keyValues) throws Exception {
        return first(rows(rows), keyValues);
    }

    /** A raw HTML reply, for paths whose reader shows the body as a page. */
    public static Object html(String page) {
        return page;
    }

    private static String key(String path) {
        int slash = path.indexOf('/');
        return path.substring(0, slash).toLowerCase() + path.substring(slash);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().matches(".*\\.(png|jpg|jpeg|gif)")) {
            picture(exchange);
            return;
        }
        int status = 200;
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            String[] segments = exchange.getRequestURI().getPath().split("/");
            String path = segments.length < 2 ? "" : segments[segments.length - 2] + "/" + segments[segments.length - 1];
            Map<String, String> p = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
            Action action = path.isEmpty() ? null : actions.get(key(path));
            if (action == null) {
                status = 404;
                reply = fail("no such path: " + path).toString();
            } else {
                Object answer;
                synchronized (state) {
                    answer = action.answer(p);
                }
                reply = answer.toString();
                if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "{\"result\":\"1002\",\"errortext\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A picture URL: the bytes a user uploaded under it, else a small PNG of one colour, taken from its name. */
    private void picture(HttpExchange exchange) throws IOException {
        String uploaded = null;
        synchronized (state) {
            for (JSONObject upload : state.table("uploads")) {
                if (upload.optString("url").equals(exchange.getRequestURI().toString())) {
                    uploaded = upload.optString("data");
                }
            }
        }
        if (uploaded != null) {
            byte[] jpeg = Base64.getMimeDecoder().decode(uploaded);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jpeg);
            }
            return;
        }
        int rgb = exchange.getRequestURI().getPath().hashCode() | 0x808080;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            rows.write(0);
            for (int x = 0; x < 16; x++) {
                rows.write(rgb >> 16 & 0xff);
                rows.write(rgb >> 8 & 0xff);
                rows.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat)) {
            z.write(rows.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(png);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

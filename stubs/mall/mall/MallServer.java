/*
 * Stand-in of the app's back-end servers (test code, not part of the app): a small HTTP server on the JDK's
 * com.sun.net.httpserver with an in-memory Store seeded from /mall/data.json. The app keeps its fixed URLs
 * (http://app.mall.example/..., img., pay., h5.); useAsProxy() makes this server the JVM's HTTP proxy, so it gets
 * each request in absolute form and answers by host and path. The routes are grouped in areas (Home, Goods, Cart,
 * Orders, Account, Member), asked in turn until one knows the path; an area may look at the host's first label (app,
 * api, pay, h5, ...: the app's code names the back end under more than one domain). Every answer is computed from the
 * request and the store. img. answers any path with a small generated PNG; an unknown URL answers 404.
 * Run alone: java -cp <classes>:stubs/mall:<gson jar> mall.MallServer [port], then curl -x http://127.0.0.1:<port> ...
 * (stubs/mall/check.sh does so for each URL served).
 */
package mall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MallServer {

    /**
     * The routes of one area: the answer to a path (a String is sent as it is, as HTML; anything else serialised with
     * gson), or null if the area has no such path.
     */
    interface Area {
        Object answer(String path, Req q);
    }

    /** One request: the host's first label, its params (query, form or multipart body), its files and the store. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        /** the files of a multipart body: the part's name to its bytes */
        final Map<String, byte[]> files = new HashMap<>();
        final Store store;
        final String label;

        Req(Store store, String label) {
            this.store = store;
            this.label = label;
        }

        /** The param, or "" if the request has none. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The signed-in user that the call names with userId and interfaceToken, or null. */
        Store.User user() {
            return store.user(params.get("userId"), params.get("interfaceToken"));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String NOT_LOGGED_IN = "请先登录";
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.");
    private static boolean verbose;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    /** the areas, asked in this order */
    private final List<Area> areas;

    private MallServer(int port) throws IOException {
        store = Store.seed();
        areas = Arrays.asList(new Home(), new Goods(), new Cart(), new Orders(), new Account(), new Member());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    ex.sendResponseHeaders(500, -1);
                } finally {
                    ex.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mall");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a stand-in on a free loopback port, with a fresh store from data.json. */
    public static MallServer start() {
        try {
            return new MallServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Points the JVM's HTTP proxy (http.proxyHost/http.proxyPort) at this server. */
    public MallServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] a) throws IOException {
        verbose = true;
        MallServer m = new MallServer(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("mall stand-in on 127.0.0.1:" + m.port() + " (user 13800138000 / 123456)");
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String label = host.split("[.:]")[0];
        String path = uri.getPath();
        int code = 404;
        byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
        String type = "text/plain";
        if ("img".equals(label)) {
            code = 200;
            body = png(path);
            type = "image/png";
        } else {
            Req q = new Req(store, label);
            readParams(uri.getRawQuery(), q.params);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
                in.write(buf, 0, n);
            }
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                readParts(in.toByteArray(), contentType.substring(contentType.indexOf("boundary=") + 9), q);
            } else {
                readParams(new String(in.toByteArray(), StandardCharsets.UTF_8), q.params);
            }
            Object answer = null;
            synchronized (store) {
                for (int i = 0; answer == null && i < areas.size(); i++) {
                    answer = areas.get(i).answer(path, q);
                }
            }
            if (answer instanceof String) {
                code = 200;
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else if (answer != null) {
                code = 200;
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            }
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + host + path + " -> " + code);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
    }

    private static void readParams(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** The parts of a multipart/form-data body: a part with a filename goes to the files, any other to the params. */
    private static void readParts(byte[] body, String boundary, Req q) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, end).contains("filename=")) {
                q.files.put(name.group(1), bytes);
            } else {
                q.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A plain PNG for an image path: its colour from the path, its size a quarter of a "_WxH." suffix (else 64x64). */
    private static byte[] png(String path) throws IOException {
        Matcher m = SIZE.matcher(path);
        int w = 64, h = 64;
        if (m.find()) {
            w = Math.max(1, Integer.parseInt(m.group(1)) / 4);
            h = Math.max(1, Integer.parseInt(m.group(2)) / 4);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The answer that the app reads as done: responseCode 1 and the responseObj. */
    static JsonObject ok(Object responseObj) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", 1);
        o.addProperty("responseMsg", "成功");
        o.add("responseObj", GSON.toJsonTree(responseObj));
        return o;
    }

    /** The answer that the app reads as failed: responseCode -1 and the message it shows. */
    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", -1);
        o.addProperty("responseMsg", msg);
        return o;
    }
}

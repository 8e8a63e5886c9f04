/*
 * Stand-in of the app's back-end servers (test code, not part of the app): a small HTTP server on the JDK's
 * com.sun.net.httpserver with an in-memory Store seeded from /mall/data.json. The app keeps its fixed URLs
 * (http://app.mall.example/..., img., pay., h5.; https for some); useAsProxy() makes this server the JVM's HTTP and
 * HTTPS proxy. Its port takes each http request in absolute form and hands it to the plain server; an https request
 * comes as a CONNECT host:443 tunnel, behind which the TLS server speaks with the certificate of /mall/mall.p12 (made
 * with keytool -genkeypair, its SAN a wildcard per parent domain of the app's hosts and each host right under
 * "example"; password changeit). The tests and the start trust only that certificate: stubs/mall/trust.p12, the
 * JVM's javax.net.ssl.trustStore in the pom's surefire set-up. Both answer by host and path. The routes are grouped in areas (Home, Goods, Cart,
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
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
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
    private final HttpsServer tlsServer;
    /** the proxy's port: plain requests go on to server, CONNECT tunnels to tlsServer */
    private final ServerSocket front;
    private final ExecutorService executor;
    private final Store store;
    /** the areas, asked in this order */
    private final List<Area> areas;

    private MallServer(int port) throws IOException {
        store = Store.seed();
        areas = Arrays.asList(new Home(), new Goods(), new Cart(), new Orders(), new Account(), new Member());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        HttpHandler handler = new HttpHandler() {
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
        };
        server.createContext("/", handler);
        tlsServer.createContext("/", handler);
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
        tlsServer.setExecutor(executor);
        tlsServer.start();
        front = new ServerSocket(port, 50, loopback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket client = front.accept();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                relay(client);
                            }
                        });
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        });
    }

    private static SSLContext tls() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(MallServer.class.getResourceAsStream("/mall/mall.p12"), "changeit".toCharArray());
            // the JDK's own TLS, whatever provider the host put first
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS reads its curves once, through the first provider's EC parameters; Robolectric puts
            // Conscrypt first, which can't read the binary-field ones: let the JDK's own do it, before the first use.
            Provider first = Security.getProviders()[0];
            if (!"SUN".equals(first.getName())) {
                Security.removeProvider(first.getName());
                try {
                    context.createSSLEngine();
                } finally {
                    Security.insertProviderAt(first, 1);
                }
            }
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** One proxy connection: a CONNECT opens a tunnel to the TLS server, anything else goes on to the plain one. */
    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            InetSocketAddress to = connect ? tlsServer.getAddress() : server.getAddress();
            final Socket upstream = new Socket(to.getAddress(), to.getPort());
            if (connect) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                upstream.getOutputStream().write(head.toByteArray());
            }
            final Socket from = client;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(upstream, from);
                }
            });
            pipe(client, upstream);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Copies one socket's input to the other's output until it ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.getInputStream().read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
                to.getOutputStream().flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Closeable socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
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
        return front.getLocalPort();
    }

    public Store store() {
        return store;
    }

    /** Points the JVM's HTTP and HTTPS proxies (http(s).proxyHost, http(s).proxyPort) at this server. */
    public MallServer useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        return this;
    }

    public void stop() {
        closeQuietly(front);
        server.stop(0);
        tlsServer.stop(0);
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

package com.evsalio.lequan;

import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * An h5 page as a web screen's WebView loads it from the stand-in (Robolectric's WebView runs no page): its links
 * and its calls of the screen's JS handler methodInJava, and a call handed to the screen through the bridge's
 * JavaScript interface as the page's script would.
 */
public final class H5Page {
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">");
    private static final Pattern CALL = Pattern.compile("callHandler\\(\"methodInJava\", (\\{.*?\\}), function");

    public final String url;
    public final String html;

    private H5Page(String url, String html) {
        this.url = url;
        this.html = html;
    }

    /** The page that the WebView last loaded, fetched through the proxy. */
    public static H5Page loadedIn(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) {
            throw new AssertionError(url + " answered " + c.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new H5Page(url, new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The page's links, absolute. */
    public List<String> links() {
        List<String> links = new ArrayList<>();
        Matcher m = LINK.matcher(html);
        while (m.find()) {
            links.add(URI.create(url).resolve(unescape(m.group(1))).toString());
        }
        return links;
    }

    /** The data of the page's methodInJava call with this code. */
    public String call(int code) {
        Matcher m = CALL.matcher(html);
        while (m.find()) {
            String data = unescape(m.group(1));
            if (data.startsWith("{\"code\":" + code + ",")) {
                return data;
            }
        }
        throw new AssertionError("no call " + code + " on " + url);
    }

    /** The page's script calling the screen's handler with data (the bridge's JavaScript interface, AndroidBridge). */
    public static void callJava(WebView webView, String handlerName, String data) throws Exception {
        Object bridge = ((ShadowWebView) shadowOf(webView)).getJavascriptInterface("AndroidBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handlerName, data, "js_cb_1");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&");
    }
}

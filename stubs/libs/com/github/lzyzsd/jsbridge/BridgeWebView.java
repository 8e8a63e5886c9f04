// Stand-in for jsbridge's BridgeWebView: a WebView with a two-way message bridge. The page gets
// window.WebViewJavascriptBridge (registerHandler, callHandler, send); it reaches Java through a
// JavascriptInterface, and Java reaches it through evaluateJavascript. Messages to the page wait until it loaded.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;"
            + "window.WebViewJavascriptBridge={registerHandler:function(k,f){h[k]=f},"
            + "callHandler:function(k,d,f){var id=null;if(f){id='js_cb_'+(++n);c[id]=f}"
            + "AndroidBridge.send(k,d==null?null:(typeof d=='string'?d:JSON.stringify(d)),id)},"
            + "send:function(d,f){this.callHandler(null,d,f)},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];"
            + "if(f)f(m.responseData);return}var g=h[m.handlerName];if(g)g(m.data,function(r){if(m.callbackId)"
            + "AndroidBridge.respond(m.callbackId,r==null?null:String(r))})}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), "AndroidBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the handler that the page registered under handlerName; callBack gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        dispatch(message.toString());
    }

    void injectBridge() {
        // The script comes from the BRIDGE_JS string, where the library loads its
        // WebViewJavascriptBridge.js asset.
        evaluateJavascript(BRIDGE_JS, null);
        List<String> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (String message : waiting) dispatch(message);
        }
    }

    private void dispatch(String message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
        }
    }

    /** Called by the page on the JavaScript thread; handlers run on the main thread. */
    private class JsInterface {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
                    (handler != null ? handler : defaultHandler).handler(data, callbackId == null ? null
                            : new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            JSONObject response = new JSONObject();
                            try {
                                response.put("responseId", callbackId).put("responseData", answer);
                            } catch (JSONException e) {
                                throw new IllegalArgumentException(e);
                            }
                            dispatch(response.toString());
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String responseId, final String data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction function = callbacks.remove(responseId);
                    if (function != null) function.onCallBack(data);
                }
            });
        }
    }
}

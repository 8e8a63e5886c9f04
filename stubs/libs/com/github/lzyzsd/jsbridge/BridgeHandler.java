// Stand-in for jsbridge's BridgeHandler: handles a message that the page's JavaScript sends to Java.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    /** function answers the page; null when the page asked for no answer. */
    void handler(String data, CallBackFunction function);
}

/*
 * Stand-in for Umeng's PushAgent. It keeps what it is told (settings, click handler, aliases) in memory and
 * sends nothing. Registration needs the push server, which this build does not have: register always answers
 * onFailure. addAlias and removeAlias only change the kept aliases and answer nothing, as no server confirms
 * them. No notification arrives by itself: notificationClicked is the push service's side, called by the host (the
 * start) to hand the click handler a message as when the user taps a notification.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;
    private final Map<String, String> aliases = new HashMap<String, String>();
    private int displayNotificationNumber;
    private boolean debugMode;
    private UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** The push service's side: the user tapped a notification carrying this message. */
    public void notificationClicked(Context context, UMessage message) {
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, message);
        }
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "no push server");
    }

    public void onAppStart() {
    }

    /** Keyed by alias type: one alias of each type. */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        aliases.put(type, alias);
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        if (alias != null && alias.equals(aliases.get(type))) {
            aliases.remove(type);
        }
    }
}

/*
 * Stand-in for Umeng analytics: keeps the screen in front and the pages open in memory and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MobclickAgent {
    private static final Set<String> openPages = new LinkedHashSet<String>();
    private static String resumed;

    public static synchronized void onResume(Context context) {
        resumed = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        resumed = null;
    }

    public static synchronized void onPageStart(String page) {
        openPages.add(page);
    }

    public static synchronized void onPageEnd(String page) {
        openPages.remove(page);
    }

    public static synchronized void onKillProcess(Context context) {
        openPages.clear();
        resumed = null;
    }
}

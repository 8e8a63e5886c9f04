/*
 * Stand-in for Umeng's UMShareAPI. Third-party sign-in is a sign-in service: getPlatformInfo answers signed in
 * (onStart, then onComplete on the main thread) with a plain identity of the chosen platform, the same each time:
 * uid, name and an icon url, under Umeng's keys (uid, name, iconurl, gender) and the older ones that callers read
 * (screen_name, profile_image_url; openid and unionid on WeChat, where uid is the unionid).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action number handed to the sign-in listener for "get the user's profile". */
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private UMShareConfig config = new UMShareConfig();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = identity(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** The platform's signed-in user: uid "<platform>-uid-0001", name 微博用户 / QQ用户 / 微信用户, an icon on img.<platform>. */
    static Map<String, String> identity(SHARE_MEDIA platform) {
        String key = platform.name().toLowerCase();
        String uid = key + "-uid-0001";
        String name = (platform == SHARE_MEDIA.SINA ? "微博" : platform.label.substring(0, 2)) + "用户";
        String icon = "http://img." + key + ".example/avatar/" + uid + ".png";
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", name);
        data.put("iconurl", icon);
        data.put("gender", "男");
        data.put("screen_name", name);
        data.put("profile_image_url", icon);
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            data.put("unionid", uid);
            data.put("openid", key + "-openid-0001");
        }
        return data;
    }

    /** No sign-in screen is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** No activity is held, so there is nothing to let go. */
    public void release() {
    }
}

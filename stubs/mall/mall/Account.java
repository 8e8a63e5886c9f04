/*
 * Stand-in of the app's back ends (test code): the account area of the mall. Login checks the phone and the password
 * (the app sends the MD5 of it, hex) and hands out an interfaceToken that the later calls carry beside the userId.
 */
package mall;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Account implements MallServer.Area {

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            case "/user/login.html":
                return login(q);
            case "/user/thirdLogin.html":
                return thirdLogin(q);
            case "/user/detail.html":
                return detail(q);
            default:
                return null;
        }
    }

    /** phone, passWord (MD5 hex of the password): userId and a new interfaceToken, or -1 with the reason. */
    private Object login(MallServer.Req q) {
        if (q.p("phone").isEmpty() || q.p("passWord").isEmpty()) {
            return MallServer.fail("手机号和密码不能为空");
        }
        Store.User u = q.store.userByPhone(q.p("phone"));
        if (u == null) {
            return MallServer.fail("该手机号尚未注册");
        }
        if (!md5Hex(u.password).equalsIgnoreCase(q.p("passWord"))) {
            return MallServer.fail("手机号或密码错误");
        }
        return MallServer.ok(signedIn(q.store, u));
    }

    /** token, tokenType, unionid (WeChat): the bound user signed in as by login, or responseObj 0 if none is bound. */
    private Object thirdLogin(MallServer.Req q) {
        String token = "1".equals(q.p("tokenType")) ? q.p("unionid") : q.p("token");
        for (Store.User u : q.store.users.values()) {
            if (!token.isEmpty() && token.equals(u.thirdLogins.get(q.p("tokenType")))) {
                return MallServer.ok(signedIn(q.store, u));
            }
        }
        return MallServer.ok(0);
    }

    /**
     * The signed-in user's profile: nickName, image, integral, balance, isMaster, isShare, countFans, parentName, and
     * from the user's orders the counts waitPay (status 0), waitDelivery (1), delivered (2) and consumption (the sum
     * paid, amountMoney of the orders past status 0).
     */
    private Object detail(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject o = new JsonObject();
        o.addProperty("nickName", u.nickName);
        o.addProperty("image", u.image);
        o.addProperty("phone", u.phone);
        o.addProperty("integral", u.integral);
        o.addProperty("balance", u.balance);
        o.addProperty("isMaster", u.isMaster);
        o.addProperty("isShare", u.isShare);
        int[] byStatus = new int[3];
        int consumption = 0;
        for (JsonObject order : q.store.records("orders", u.userId)) {
            int status = order.get("status").getAsInt();
            if (status >= 0 && status < byStatus.length) {
                byStatus[status]++;
            }
            if (status > 0 && order.has("amountMoney")) {
                consumption += order.get("amountMoney").getAsInt();
            }
        }
        o.addProperty("waitPay", byStatus[0]);
        o.addProperty("waitDelivery", byStatus[1]);
        o.addProperty("delivered", byStatus[2]);
        o.addProperty("consumption", consumption);
        int fans = 0;
        for (Store.User f : q.store.users.values()) {
            if (u.userId.equals(f.parentId)) {
                fans++;
            }
        }
        o.addProperty("countFans", fans);
        Store.User parent = u.parentId == null ? null : q.store.users.get(u.parentId);
        if (parent != null) {
            o.addProperty("parentName", parent.nickName);
        }
        return MallServer.ok(o);
    }

    private static JsonObject signedIn(Store store, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("interfaceToken", store.login(u));
        return o;
    }

    static String md5Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in of the app's back ends (test code): the account area of the mall. Login checks the phone and the password
 * (the app sends the MD5 of it, hex) and hands out an interfaceToken that the later calls carry beside the userId.
 * Registration and the password reset check a picture code and an SMS code that this stand-in makes: sending them is
 * a device's work, so each is kept for the check that follows and printed on System.out ("[mall] ...") instead.
 *
 * Own record kinds (store.records(kind)):
 *   passwords     userId, passWord (MD5 hex of a password set by register or reset; it wins over the seed's password)
 *   picCodes      phone, code (the last picture code made for the phone), made (how many were made)
 *   smsCodes      phone, kind ("reg" | "forget"), code (the last SMS code sent for the phone and kind), made
 *   invitations   phone, recommendCode (a code that a phone was invited with; getRecommendCode fills it in)
 *   profiles      userId, sex, permanentPlace, birthdate, skinType, interestIds ("1,3"), logoUploads (count)
 *   qrLogins      token, userId, status ("1" confirmed, "0" cancelled), time (a web sign-in answered by QR code)
 *   verifications userId, userName, phone, idCard, wechat, alipay, frontImage, backImage (identity of a master)
 *   feedback      userId, opinion, userName, phone, time
 * The seed's "interests" list ({id, name}) is what a user picks interests from. A user's recommend code is "LQ" +
 * userId; a user registered with one becomes that user's fan (parentId). The version check's package
 * (version.url, an h5. address) is served from it. A sign-in's answer carries the user's hint (activity "1" and its
 * imgurl, as a user's record has them); a new user gets "2" with the seed's newUserHint picture, answered once.
 */
package mall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

final class Account implements MallServer.Area {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            case "/user/login.html":
                return login(q);
            case "/user/thirdLogin.html":
                return thirdLogin(q);
            case "/user/detail.html":
                return detail(q);
            case "/user/reigstphone.html":
                return registerPhone(q);
            case "/user/forgetcheck.html":
                return forgetCheck(q);
            case "/random/code.html":
                return picCode(q);
            case "/smsCode/getSmsCodeByReg.html":
                return smsCode(q, "reg");
            case "/smsCode/getSmsCodeByForgetPassword.html":
                return smsCode(q, "forget");
            case "/user/getRecommendCode.html":
                return invitedCode(q);
            case "/user/recommend.html":
                return recommend(q);
            case "/user/doRegister.html":
                return register(q);
            case "/user/forgetPassword.html":
                return resetPassword(q);
            case "/user/thirdBinDing.html":
                return thirdBind(q);
            case "/user/thirdSyncLogo.html":
            case "/user/uploadLogo.html":
                return uploadLogo(q);
            case "/user/nickname.html":
                return nickname(q);
            case "/useradmin/qrcodeSet.html":
                return qrLogin(q);
            case "/userinterest/getinterest.html":
                return profile(q);
            case "/userinterest/updateinterest.html":
                return updateProfile(q);
            case "/userFans/identityDetail.html":
                return verification(q);
            case "/userFans/addVerified.html":
                return addVerification(q);
            case "/feedback/add.html":
                return feedback(q);
            default:
                return path.startsWith("/download/") && "h5".equals(q.label) ? download(path, q) : null;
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
        if (!passwordHash(q.store, u).equalsIgnoreCase(q.p("passWord"))) {
            return MallServer.fail("手机号或密码错误");
        }
        return MallServer.ok(signedIn(q.store, u));
    }

    /** token, tokenType, unionid (WeChat): the bound user signed in as by login, or responseObj 0 if none is bound. */
    private Object thirdLogin(MallServer.Req q) {
        String token = thirdToken(q);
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

    /** phone: may it register (no user has it)? */
    private Object registerPhone(MallServer.Req q) {
        if (!isMobile(q.p("phone"))) {
            return MallServer.fail("请输入正确的手机号");
        }
        return q.store.userByPhone(q.p("phone")) != null ? MallServer.fail("该手机号已注册") : MallServer.ok(null);
    }

    /** phone: may its password be reset (a user has it)? */
    private Object forgetCheck(MallServer.Req q) {
        return q.store.userByPhone(q.p("phone")) == null ? MallServer.fail("该手机号尚未注册") : MallServer.ok(null);
    }

    /** phone: a new picture code for it, kept and printed; the answer is the picture, a base64 PNG. */
    private Object picCode(MallServer.Req q) {
        if (q.p("phone").isEmpty()) {
            return MallServer.fail("手机号不能为空");
        }
        JsonObject r = keep(q.store.records("picCodes"), "phone", q.p("phone"));
        String code = makeCode(r, CODE_CHARS, 4);
        r.addProperty("code", code);
        System.out.println("[mall] picture code for " + q.p("phone") + ": " + code);
        return MallServer.ok(Base64.getEncoder().encodeToString(picture(code)));
    }

    /** phone, randomCode (the picture code): a new SMS code of this kind, kept and printed, if the picture code fits. */
    private Object smsCode(MallServer.Req q, String kind) {
        String phone = q.p("phone");
        boolean taken = q.store.userByPhone(phone) != null;
        if ("reg".equals(kind) && taken) {
            return MallServer.fail("该手机号已注册");
        }
        if ("forget".equals(kind) && !taken) {
            return MallServer.fail("该手机号尚未注册");
        }
        JsonObject pic = find(q.store.records("picCodes"), "phone", phone);
        if (pic == null || !pic.get("code").getAsString().equalsIgnoreCase(q.p("randomCode"))) {
            return MallServer.fail("图片验证码错误");
        }
        q.store.records("picCodes").remove(pic); // a picture code serves one SMS
        List<JsonObject> sms = q.store.records("smsCodes");
        JsonObject r = null;
        for (JsonObject s : sms) {
            if (s.get("phone").getAsString().equals(phone) && s.get("kind").getAsString().equals(kind)) {
                r = s;
            }
        }
        if (r == null) {
            r = new JsonObject();
            r.addProperty("phone", phone);
            r.addProperty("kind", kind);
            sms.add(r);
        }
        String code = makeCode(r, "0123456789", 6);
        r.addProperty("code", code);
        System.out.println("[mall] SMS code for " + phone + ": " + code);
        return MallServer.ok(null);
    }

    /** phone: the recommend code that the phone was invited with, if any ({recommend_code}). */
    private Object invitedCode(MallServer.Req q) {
        JsonObject o = new JsonObject();
        JsonObject invitation = find(q.store.records("invitations"), "phone", q.p("phone"));
        if (invitation != null) {
            o.add("recommend_code", invitation.get("recommendCode"));
        }
        return MallServer.ok(o);
    }

    /** The signed-in user's recommend code and the registration link that carries it. */
    private Object recommend(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject o = new JsonObject();
        o.addProperty("recommendCode", recommendCode(u));
        o.addProperty("recommendUrl", "http://h5.mall.example/register.html?recommendCode=" + recommendCode(u));
        return MallServer.ok(o);
    }

    /** phone, code (SMS), password (MD5 hex), recommendedCode (optional): a new user. */
    private Object register(MallServer.Req q) {
        String phone = q.p("phone");
        if (q.store.userByPhone(phone) != null) {
            return MallServer.fail("该手机号已注册");
        }
        if (!smsCodeFits(q, "reg")) {
            return MallServer.fail("短信验证码错误");
        }
        if (q.p("password").isEmpty()) {
            return MallServer.fail("密码不能为空");
        }
        Store.User parent = null;
        if (!q.p("recommendedCode").isEmpty()) {
            for (Store.User u : q.store.users.values()) {
                if (recommendCode(u).equalsIgnoreCase(q.p("recommendedCode"))) {
                    parent = u;
                }
            }
            if (parent == null) {
                return MallServer.fail("推荐码不存在");
            }
        }
        int max = 0;
        for (String id : q.store.users.keySet()) {
            max = Math.max(max, Integer.parseInt(id));
        }
        Store.User u = new Store.User();
        u.userId = String.valueOf(max + 1);
        u.phone = phone;
        u.password = "";
        u.nickName = "乐全" + phone.substring(phone.length() - 4);
        u.image = "";
        u.parentId = parent == null ? null : parent.userId;
        if (q.store.data.has("newUserHint")) {
            u.activity = "2"; // the new user's hint, on the sign-in or bind that follows
            u.imgurl = q.store.data.get("newUserHint").getAsString();
        }
        q.store.users.put(u.userId, u);
        setPassword(q.store, u, q.p("password"));
        return MallServer.ok(null);
    }

    /** phone, code (SMS), password (MD5 hex): the user's new password. */
    private Object resetPassword(MallServer.Req q) {
        Store.User u = q.store.userByPhone(q.p("phone"));
        if (u == null) {
            return MallServer.fail("该手机号尚未注册");
        }
        if (!smsCodeFits(q, "forget")) {
            return MallServer.fail("短信验证码错误");
        }
        if (q.p("password").isEmpty()) {
            return MallServer.fail("密码不能为空");
        }
        setPassword(q.store, u, q.p("password"));
        return MallServer.ok(null);
    }

    /** phone, passWord (MD5 hex), token, tokenType, unionid: binds the third-party identity to the user, signed in. */
    private Object thirdBind(MallServer.Req q) {
        Store.User u = q.store.userByPhone(q.p("phone"));
        if (u == null) {
            return MallServer.fail("该手机号尚未注册");
        }
        if (!passwordHash(q.store, u).equalsIgnoreCase(q.p("passWord"))) {
            return MallServer.fail("手机号或密码错误");
        }
        String token = thirdToken(q);
        if (token.isEmpty() || !Arrays.asList("0", "1", "2").contains(q.p("tokenType"))) {
            return MallServer.fail("授权信息错误");
        }
        for (Store.User other : q.store.users.values()) {
            if (other != u && token.equals(other.thirdLogins.get(q.p("tokenType")))) {
                return MallServer.fail("该账号已绑定其他手机号");
            }
        }
        u.thirdLogins.put(q.p("tokenType"), token);
        return MallServer.ok(signedIn(q.store, u));
    }

    /** logoImage (file), nickName (thirdSyncLogo only): the signed-in user's new picture (and nickname). */
    private Object uploadLogo(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        byte[] logo = q.files.get("logoImage");
        if (logo == null || logo.length == 0) {
            return MallServer.fail("请选择头像");
        }
        JsonObject profile = profileOf(q.store, u);
        int n = profile.has("logoUploads") ? profile.get("logoUploads").getAsInt() + 1 : 1;
        profile.addProperty("logoUploads", n);
        u.image = "/logo/" + u.userId + "_" + n + ".jpg";
        if (!q.p("nickName").isEmpty()) {
            u.nickName = q.p("nickName");
        }
        return MallServer.ok(u.image);
    }

    /** nickName: the signed-in user's new nickname. */
    private Object nickname(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.p("nickName").trim().isEmpty()) {
            return MallServer.fail("昵称不能为空");
        }
        u.nickName = q.p("nickName").trim();
        return MallServer.ok(null);
    }

    /** token (of a web page's QR code), status 1 confirm | 0 cancel: answered once per token by the signed-in user. */
    private Object qrLogin(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.p("token").isEmpty() || !("1".equals(q.p("status")) || "0".equals(q.p("status")))) {
            return MallServer.fail("二维码无效");
        }
        if (find(q.store.records("qrLogins"), "token", q.p("token")) != null) {
            return MallServer.fail("二维码已失效，请刷新后重新扫描");
        }
        JsonObject r = new JsonObject();
        r.addProperty("token", q.p("token"));
        r.addProperty("userId", u.userId);
        r.addProperty("status", q.p("status"));
        r.addProperty("time", System.currentTimeMillis());
        q.store.records("qrLogins").add(r);
        return MallServer.ok(null);
    }

    /** The signed-in user's profile (interest{phone, logo, nickname, sex, ...}) and the interests with the chosen ones. */
    private Object profile(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject p = profileOf(q.store, u);
        JsonObject interest = new JsonObject();
        interest.addProperty("phone", u.phone);
        interest.addProperty("logo", u.image);
        interest.addProperty("nickname", u.nickName);
        for (String key : new String[]{"sex", "permanentPlace", "birthdate", "skinType"}) {
            if (p.has(key)) {
                interest.add(key, p.get(key));
            }
        }
        List<String> chosen = Arrays.asList(p.has("interestIds") ? p.get("interestIds").getAsString().split(",") : new String[0]);
        JsonArray list = new JsonArray();
        for (JsonElement e : q.store.list("interests")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("selected", chosen.contains(i.get("id").getAsString()));
            list.add(i);
        }
        JsonObject o = new JsonObject();
        o.add("interest", interest);
        o.add("interestList", list);
        return MallServer.ok(o);
    }

    /** nickname, sex (1|2), permanentPlace, birthdate (y-M-d), skinType (1-5), interestIds: the fields sent change. */
    private Object updateProfile(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject p = profileOf(q.store, u);
        if (q.params.containsKey("sex") && !Arrays.asList("1", "2").contains(q.p("sex"))) {
            return MallServer.fail("性别错误");
        }
        if (q.params.containsKey("skinType") && !q.p("skinType").matches("[1-5]")) {
            return MallServer.fail("肤质错误");
        }
        if (q.params.containsKey("birthdate") && !q.p("birthdate").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return MallServer.fail("出生日期错误");
        }
        if (q.params.containsKey("interestIds")) {
            for (String id : q.p("interestIds").split(",")) {
                if (!id.isEmpty() && q.store.find("interests", id) == null) {
                    return MallServer.fail("兴趣标签不存在");
                }
            }
            p.addProperty("interestIds", q.p("interestIds"));
        }
        if (!q.p("nickname").trim().isEmpty()) {
            u.nickName = q.p("nickname").trim();
        }
        if (q.params.containsKey("sex")) {
            p.addProperty("sex", Integer.parseInt(q.p("sex")));
        }
        if (q.params.containsKey("skinType")) {
            p.addProperty("skinType", Integer.parseInt(q.p("skinType")));
        }
        for (String key : new String[]{"permanentPlace", "birthdate"}) {
            if (q.params.containsKey(key)) {
                p.addProperty(key, q.p(key));
            }
        }
        return MallServer.ok(null);
    }

    /** The signed-in user's identity as verified (entity Authentication), or -1 if none was sent. */
    private Object verification(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject v = find(q.store.records("verifications"), "userId", u.userId);
        return v == null ? MallServer.fail("尚未实名认证") : MallServer.ok(v);
    }

    /** consigneeName, phone, idCard, wechat?, alipay?, plusCardImage and antiCardImage (files): the identity kept. */
    private Object addVerification(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.p("consigneeName").isEmpty() || !isMobile(q.p("phone")) || !q.p("idCard").matches("\\d{17}[\\dXx]")) {
            return MallServer.fail("认证信息不完整");
        }
        if (!q.files.containsKey("plusCardImage") || !q.files.containsKey("antiCardImage")) {
            return MallServer.fail("请上传身份证正反面照");
        }
        JsonObject v = keep(q.store.records("verifications"), "userId", u.userId);
        v.addProperty("userName", q.p("consigneeName"));
        v.addProperty("phone", q.p("phone"));
        v.addProperty("idCard", q.p("idCard"));
        v.addProperty("wechat", q.p("wechat"));
        v.addProperty("alipay", q.p("alipay"));
        v.addProperty("frontImage", "/verified/" + u.userId + "_front.jpg");
        v.addProperty("backImage", "/verified/" + u.userId + "_back.jpg");
        return MallServer.ok(null);
    }

    /** opinion, userName, phone: the signed-in user's feedback kept. */
    private Object feedback(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.p("opinion").trim().isEmpty()) {
            return MallServer.fail("请输入反馈内容");
        }
        JsonObject r = new JsonObject();
        r.addProperty("userId", u.userId);
        r.addProperty("opinion", q.p("opinion"));
        r.addProperty("userName", q.p("userName"));
        r.addProperty("phone", q.p("phone"));
        r.addProperty("time", System.currentTimeMillis());
        q.store.records("feedback").add(r);
        return MallServer.ok(null);
    }

    /** The package of the store's newest version (version.url), made from that version; any other file is unknown. */
    private Object download(String path, MallServer.Req q) {
        JsonObject v = q.store.data.getAsJsonObject("version");
        if (v == null || !v.get("url").getAsString().endsWith(path)) {
            return null;
        }
        return v.get("appName").getAsString() + " " + v.get("version").getAsInt() + ": " + v.get("updateInfo").getAsString();
    }

    private static String thirdToken(MallServer.Req q) {
        return "1".equals(q.p("tokenType")) ? q.p("unionid") : q.p("token");
    }

    private static boolean smsCodeFits(MallServer.Req q, String kind) {
        for (JsonObject s : q.store.records("smsCodes")) {
            if (s.get("phone").getAsString().equals(q.p("phone")) && s.get("kind").getAsString().equals(kind)
                    && s.get("code").getAsString().equals(q.p("code"))) {
                q.store.records("smsCodes").remove(s); // a code serves once
                return true;
            }
        }
        return false;
    }

    /**
     * A new code for the record (a phone's picture or SMS code): drawn from a generator seeded with the record and the
     * number of codes made for it before, so that a run repeated with the same steps gets the same codes.
     */
    static String makeCode(JsonObject r, String chars, int length) {
        int made = r.has("made") ? r.get("made").getAsInt() : 0;
        r.addProperty("made", made + 1);
        Random random = new Random((r.get("phone").getAsString() + (r.has("kind") ? r.get("kind").getAsString() : "pic") + made).hashCode());
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    static String recommendCode(Store.User u) {
        return "LQ" + u.userId;
    }

    private static boolean isMobile(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** The MD5 hex of the user's password: the one set by register or reset, else the seed's. */
    private static String passwordHash(Store store, Store.User u) {
        JsonObject set = find(store.records("passwords"), "userId", u.userId);
        return set != null ? set.get("passWord").getAsString() : md5Hex(u.password);
    }

    private static void setPassword(Store store, Store.User u, String md5) {
        keep(store.records("passwords"), "userId", u.userId).addProperty("passWord", md5.toUpperCase());
    }

    private static JsonObject profileOf(Store store, Store.User u) {
        return keep(store.records("profiles"), "userId", u.userId);
    }

    private static JsonObject find(List<JsonObject> records, String key, String value) {
        for (JsonObject r : records) {
            if (r.has(key) && r.get(key).getAsString().equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** The record whose key has this value, added if there is none. */
    private static JsonObject keep(List<JsonObject> records, String key, String value) {
        JsonObject r = find(records, key, value);
        if (r == null) {
            r = new JsonObject();
            r.addProperty(key, value);
            records.add(r);
        }
        return r;
    }

    /** A small PNG for a picture code: one stripe of the code's own colour a character. */
    private static byte[] picture(String code) {
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            int rgb = java.awt.Color.HSBtoRGB(code.charAt(Math.min(x / 20, code.length() - 1)) / 64f, 0.5f, 0.9f);
            for (int y = 0; y < 30; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject signedIn(Store store, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("interfaceToken", store.login(u));
        if (u.activity != null) {
            o.addProperty("activity", u.activity);
            o.addProperty("imgurl", u.imgurl);
            if ("2".equals(u.activity)) {
                u.activity = null; // a new user's hint comes once
                u.imgurl = null;
            }
        }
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

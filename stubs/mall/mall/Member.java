/*
 * Stand-in of the app's back ends (test code): the member area of the mall: coupons, collections and history lists,
 * points, sign-in, fans and their orders, share and earn, group buying (the recommend code is Account's).
 *
 * Seed lists (data.json) read as they are:
 *   coupons     id, couponType (1 red envelope, 2 coupon), categoryId, cateName, couponMoney, fullMoney,
 *               discountMoney (fen), startTime, expireTime (ms), total (how many can be taken); type 2 are in the centre
 *   groupBuys   entity Group without groupStatus (computed from beginTime/endTime), + commodityId, inventoryId
 *   shareGoods  commodityId, commission (fen): the goods that share and earn offers
 *   shareBanners image, link
 * Own record kinds (seeded from data.json's list of that name):
 *   fans        userId (a fan), createTime (when the fan joined the master named by the user's parentId)
 *   fansOrders  orderNo, userId (the fan who ordered), status, orderMoney, masterMoney, createTime
 *   integralLog userId, createTime, type (1 sign-in, 2 shopping, 3 ...), income, pay, describes
 *   signs       userId, date (yyyyMMdd)
 *   groups      id, groupBuyId, groupBuytoken, userId (the leader), createTime
 *   groupMembers groupId, userId, createTime, bought (true once the member placed the group's order)
 * Shared kinds used: userCoupons, collections and history (read; the goods area writes them), orders (group orders are added),
 * addresses (read).
 */
package mall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Member implements MallServer.Area {

    /** points for a day's sign-in */
    static final int SIGN_POINTS = 5;
    /** a fan's order earns the master this share of its money */
    static final int MASTER_PERCENT = 10;

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            case "/coupon/couponCenter.html":
                return couponCenter(q);
            case "/coupon/userGetCoupon.html":
                return takeCoupon(q);
            case "/coupon/userCouponList.html":
                return myCoupons(q);
            case "/collection/store/list.html":
                return collections(q);
            case "/historyview/userHistoryView.html":
                return history(q);
            case "/integral/getIntegralList.html":
                return integralLog(q);
            case "/userSign/history.html":
                return signHistory(q);
            case "/userSign/sign.html":
                return sign(q);
            case "/userFans/myFansList.html":
                return fans(q);
            case "/userFans/orderList.html":
                return fansOrders(q);
            case "/userFans/orderInfo.html":
                return fansOrder(q);
            case "/commodity/share/recommend.html":
                return shareAndEarn(q);
            case "/groupBuy/groupBuyListPage.html":
                return groupBuys(q, null);
            case "/groupBuy/ownGroupBuyListPage.html":
                return q.user() == null ? MallServer.fail(MallServer.NOT_LOGGED_IN) : groupBuys(q, q.user());
            case "/groupBuy/userIsJoinGroup.html":
                return isJoinGroup(q);
            case "/groupBuy/groupBuyDetail.html":
                return groupBuyDetail(q);
            case "/groupBuy/groupBuyGroup.html":
                return groupDetail(q);
            case "/groupBuy/userJoinGroupBuy.html":
                return joinGroup(q);
            case "/groupBuy/userGroupGroupBuy.html":
                return startGroup(q);
            case "/groupBuy/settlement.html":
                return groupSettlement(q);
            case "/groupBuy/placeOrder.html":
                return groupPlaceOrder(q);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ paging and small helpers

    private static int intParam(MallServer.Req q, String name, int otherwise) {
        try {
            return Integer.parseInt(q.p(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page (1-based) of the rows under listName, with pages and totalCount beside it. */
    private static JsonObject page(List<JsonObject> rows, int page, int size, String listName) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.add(listName, list);
        o.addProperty("pages", (rows.size() + size - 1) / size);
        o.addProperty("totalCount", rows.size());
        return o;
    }

    private static long time(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void newestFirst(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(time(b, key), time(a, key));
            }
        });
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    // ------------------------------------------------------------------ coupons

    /** A taken coupon's state: 2 used stays, an unused one past its coupon's expireTime is 3 (expired). */
    private static int state(JsonObject taken, JsonObject coupon) {
        int status = taken.get("status").getAsInt();
        return status == 1 && coupon != null && time(coupon, "expireTime") < System.currentTimeMillis() ? 3 : status;
    }

    private static int left(MallServer.Req q, JsonObject coupon) {
        int taken = 0;
        for (JsonObject t : q.store.records("userCoupons")) {
            if (str(t, "couponId").equals(str(coupon, "id"))) {
                taken++;
            }
        }
        return coupon.get("total").getAsInt() - taken;
    }

    private static boolean holdsUnused(MallServer.Req q, String userId, JsonObject coupon) {
        for (JsonObject t : q.store.records("userCoupons", userId)) {
            if (str(t, "couponId").equals(str(coupon, "id")) && state(t, coupon) == 1) {
                return true;
            }
        }
        return false;
    }

    /** pageNum: the coupons of the centre (type 2, not expired), 5 a page; getCouponStatus 1 can take, 2 none left, 3 taken. */
    private Object couponCenter(MallServer.Req q) {
        Store.User u = q.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : q.store.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("couponType").getAsInt() != 2 || time(c, "expireTime") < System.currentTimeMillis()) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "categoryId", "cateName", "fullMoney", "discountMoney", "startTime", "expireTime"}) {
                row.add(key, c.get(key));
            }
            int status = u != null && holdsUnused(q, u.userId, c) ? 3 : left(q, c) <= 0 ? 2 : 1;
            row.addProperty("getCouponStatus", status);
            rows.add(row);
        }
        return MallServer.ok(page(rows, intParam(q, "pageNum", 1), 5, "couponList"));
    }

    /** couponId: the user takes one; refused while an unused one is held, or when none are left. */
    private Object takeCoupon(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject c = q.store.find("coupons", q.p("couponId"));
        if (c == null || time(c, "expireTime") < System.currentTimeMillis()) {
            return MallServer.fail("该优惠券不存在或已过期");
        }
        if (holdsUnused(q, u.userId, c)) {
            return MallServer.fail("您已领取过该优惠券，使用后再来领取吧");
        }
        if (left(q, c) <= 0) {
            return MallServer.fail("该优惠券已领完");
        }
        JsonObject t = new JsonObject();
        t.addProperty("userId", u.userId);
        t.addProperty("couponId", str(c, "id"));
        t.addProperty("status", 1);
        t.addProperty("getTime", System.currentTimeMillis());
        q.store.records("userCoupons").add(t);
        return MallServer.ok(str(c, "id"));
    }

    /** pageNumber, couponType (1|2), status (1 unused, 2 used, 3 expired): the user's coupons, newest taken first (amounts in yuan). */
    private Object myCoupons(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> taken = new ArrayList<>(q.store.records("userCoupons", u.userId));
        newestFirst(taken, "getTime");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : taken) {
            JsonObject c = q.store.find("coupons", str(t, "couponId"));
            if (c == null || !q.p("couponType").equals(str(c, "couponType")) || !q.p("status").equals("" + state(t, c))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("couponType", str(c, "couponType"));
            row.addProperty("categoryName", str(c, "cateName"));
            row.addProperty("couponMoney", c.get("couponMoney").getAsInt() / 100.0);
            row.addProperty("fullMoney", c.get("fullMoney").getAsInt() / 100.0);
            row.addProperty("discountMoney", c.get("discountMoney").getAsInt() / 100.0);
            row.add("startTime", c.get("startTime"));
            row.add("expireTime", c.get("expireTime"));
            rows.add(row);
        }
        return MallServer.ok(page(rows, intParam(q, "pageNumber", 1), 10, "couponList"));
    }

    // ------------------------------------------------------------------ collections and history

    /** The commodities of the user's records of a kind, newest first, each once. */
    private static List<JsonObject> goodsOf(MallServer.Req q, String kind, String userId) {
        List<JsonObject> records = new ArrayList<>(q.store.records(kind, userId));
        newestFirst(records, "createTime");
        List<JsonObject> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject r : records) {
            JsonObject c = q.store.find("commodities", str(r, "commodityId"));
            if (c != null && seen.add(str(c, "id"))) {
                JsonObject row = Home.brief(c);
                row.add("createTime", r.get("createTime"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** pageSize, pageNumber: the goods the user collects, newest first. */
    private Object collections(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        return MallServer.ok(page(goodsOf(q, "collections", u.userId), intParam(q, "pageNumber", 1), intParam(q, "pageSize", 10), "list"));
    }

    /** The goods the user has seen, newest first. */
    private Object history(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        return MallServer.ok(goodsOf(q, "history", u.userId));
    }

    // ------------------------------------------------------------------ points and sign-in

    private static long parseTime(String s, long otherwise) {
        try {
            return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }

    /** pageNum, startTime?, endTime? (yyyy-M-d HH:mm:ss): the user's points log, newest first, 10 a page. */
    private Object integralLog(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        long from = parseTime(q.p("startTime"), Long.MIN_VALUE);
        long to = parseTime(q.p("endTime"), Long.MAX_VALUE);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : q.store.records("integralLog", u.userId)) {
            if (time(r, "createTime") >= from && time(r, "createTime") <= to) {
                rows.add(r);
            }
        }
        newestFirst(rows, "createTime");
        return MallServer.ok(page(rows, intParam(q, "pageNum", 1), 10, "list"));
    }

    /** The days of this month that the user signed in (yyyyMMdd), oldest first. */
    private Object signHistory(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        String month = today().substring(0, 6);
        List<String> days = new ArrayList<>();
        for (JsonObject r : q.store.records("signs", u.userId)) {
            if (str(r, "date").startsWith(month)) {
                days.add(str(r, "date"));
            }
        }
        Collections.sort(days);
        JsonObject o = new JsonObject();
        o.add("list", MallServer.GSON.toJsonTree(days));
        return MallServer.ok(o);
    }

    /** Signs today in: the points earned (responseObj), added to the user's points and log; once a day. */
    private Object sign(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        for (JsonObject r : q.store.records("signs", u.userId)) {
            if (str(r, "date").equals(today())) {
                return MallServer.fail("今天已经签到过了，明天再来吧");
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("userId", u.userId);
        s.addProperty("date", today());
        q.store.records("signs").add(s);
        u.integral += SIGN_POINTS;
        JsonObject log = new JsonObject();
        log.addProperty("userId", u.userId);
        log.addProperty("createTime", System.currentTimeMillis());
        log.addProperty("type", 1);
        log.addProperty("income", SIGN_POINTS);
        log.addProperty("pay", 0);
        log.addProperty("describes", "每日签到");
        q.store.records("integralLog").add(log);
        return MallServer.ok(SIGN_POINTS);
    }

    // ------------------------------------------------------------------ fans and their orders

    /** The orders of the master's fans: the seeded fansOrders and the fans' orders in the shared orders records. */
    private static List<JsonObject> fansOrderList(MallServer.Req q, Store.User master) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : q.store.records("fansOrders")) {
            Store.User fan = q.store.users.get(str(r, "userId"));
            if (fan != null && master.userId.equals(fan.parentId)) {
                JsonObject row = r.deepCopy();
                row.addProperty("nickname", fan.nickName);
                rows.add(row);
            }
        }
        for (JsonObject o : q.store.records("orders")) {
            Store.User fan = q.store.users.get(str(o, "userId"));
            if (fan != null && master.userId.equals(fan.parentId)) {
                JsonObject row = new JsonObject();
                row.add("orderNo", o.get("orderNo"));
                row.add("status", o.get("status"));
                int money = o.has("orderMoney") ? o.get("orderMoney").getAsInt() : 0;
                row.addProperty("orderMoney", money);
                row.addProperty("masterMoney", money * MASTER_PERCENT / 100);
                row.add("createTime", o.get("createTime"));
                row.addProperty("userId", fan.userId);
                row.addProperty("nickname", fan.nickName);
                rows.add(row);
            }
        }
        newestFirst(rows, "createTime");
        return rows;
    }

    private static Object notMaster(Store.User u) {
        return u == null ? MallServer.fail(MallServer.NOT_LOGGED_IN) : MallServer.fail("您还不是乐推达人");
    }

    /** nickName?, sortType 1-8, pageSize, pageNumber: the master's fans (logo, nickname, create_time, phone, masterMoney). */
    private Object fans(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null || !u.isMaster) {
            return notMaster(u);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Store.User f : q.store.users.values()) {
            if (!u.userId.equals(f.parentId) || !f.nickName.contains(q.p("nickName"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("logo", f.image);
            row.addProperty("nickname", f.nickName);
            long joined = 0;
            for (JsonObject j : q.store.records("fans", f.userId)) {
                joined = time(j, "createTime");
            }
            row.addProperty("create_time", joined);
            row.addProperty("phone", f.phone);
            int money = 0;
            for (JsonObject o : fansOrderList(q, u)) {
                if (f.userId.equals(str(o, "userId")) && o.get("status").getAsInt() == 3) {
                    money += o.get("masterMoney").getAsInt();
                }
            }
            row.addProperty("masterMoney", money);
            rows.add(row);
        }
        // As the screen's sort icons show them: 1-4 by the time joined first (1, 2 oldest first; 3, 4 newest first),
        // 5-8 by the money first (5, 6 least first; 7, 8 most first); the other key breaks ties: money least first
        // for 1, 4, time oldest first for 5, 7.
        final int sort = intParam(q, "sortType", 3);
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = Long.compare(time(a, "create_time"), time(b, "create_time"));
                int byMoney = Long.compare(time(a, "masterMoney"), time(b, "masterMoney"));
                if (sort <= 4) {
                    int first = sort <= 2 ? byTime : -byTime;
                    return first != 0 ? first : (sort == 1 || sort == 4 ? byMoney : -byMoney);
                }
                int first = sort <= 6 ? byMoney : -byMoney;
                return first != 0 ? first : (sort == 5 || sort == 7 ? byTime : -byTime);
            }
        });
        return MallServer.ok(page(rows, intParam(q, "pageNumber", 1), intParam(q, "pageSize", 10), "list"));
    }

    /** pageSize, pageNumber: the orders of the master's fans, newest first (entity FansOrderDetail). */
    private Object fansOrders(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null || !u.isMaster) {
            return notMaster(u);
        }
        return MallServer.ok(page(fansOrderList(q, u), intParam(q, "pageNumber", 1), intParam(q, "pageSize", 10), "list"));
    }

    /** orderNo: one order of the master's fans. */
    private Object fansOrder(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null || !u.isMaster) {
            return notMaster(u);
        }
        for (JsonObject o : fansOrderList(q, u)) {
            if (str(o, "orderNo").equals(q.p("orderNo"))) {
                return MallServer.ok(o);
            }
        }
        return MallServer.fail("该订单不存在");
    }

    // ------------------------------------------------------------------ share and earn

    /** carousel, adList (the latest earnings from fans' finished orders), list (goods to share, with commission), total (the user's earnings). */
    private Object shareAndEarn(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject o = new JsonObject();
        o.add("carousel", q.store.list("shareBanners"));
        JsonArray ads = new JsonArray();
        int total = 0;
        for (Store.User master : q.store.users.values()) {
            if (!master.isMaster) {
                continue;
            }
            for (JsonObject f : fansOrderList(q, master)) {
                if (f.get("status").getAsInt() != 3) {
                    continue;
                }
                if (master == u) {
                    total += f.get("masterMoney").getAsInt();
                }
                if (ads.size() < 5) {
                    JsonObject ad = new JsonObject();
                    ad.addProperty("nickname", master.nickName);
                    ad.add("monery", f.get("masterMoney"));
                    ads.add(ad);
                }
            }
        }
        o.add("adList", ads);
        JsonArray goods = new JsonArray();
        for (JsonElement e : q.store.list("shareGoods")) {
            JsonObject c = q.store.find("commodities", str(e.getAsJsonObject(), "commodityId"));
            if (c != null && c.get("status").getAsInt() == 1) {
                JsonObject g = new JsonObject();
                g.add("id", c.get("id"));
                g.add("commodityName", c.get("commodityName"));
                g.add("commodityImages", c.get("commodityImages"));
                g.add("commission", e.getAsJsonObject().get("commission"));
                goods.add(g);
            }
        }
        o.add("list", goods);
        o.addProperty("total", total);
        return MallServer.ok(o);
    }

    // ------------------------------------------------------------------ group buying

    /** groupStatus from the times: 2 not begun, 1 running, 3 ended. */
    private static JsonObject groupBuy(JsonObject g) {
        JsonObject o = g.deepCopy();
        long now = System.currentTimeMillis();
        o.addProperty("groupStatus", now < time(g, "beginTime") ? 2 : now > time(g, "endTime") ? 3 : 1);
        return o;
    }

    private static List<JsonObject> membersOf(MallServer.Req q, String groupId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : q.store.records("groupMembers")) {
            if (str(m, "groupId").equals(groupId)) {
                rows.add(m);
            }
        }
        return rows;
    }

    private static JsonObject findRecord(MallServer.Req q, String kind, String id) {
        for (JsonObject r : q.store.records(kind)) {
            if (str(r, "id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The user's membership in a group of the group buy, or null. */
    private static JsonObject membership(MallServer.Req q, String userId, String groupBuyId) {
        for (JsonObject m : q.store.records("groupMembers", userId)) {
            JsonObject g = findRecord(q, "groups", str(m, "groupId"));
            if (g != null && str(g, "groupBuyId").equals(groupBuyId)) {
                return m;
            }
        }
        return null;
    }

    /** All group buys, or (mine) those the user is in a group of. */
    private Object groupBuys(MallServer.Req q, Store.User mine) {
        JsonArray list = new JsonArray();
        for (JsonElement e : q.store.list("groupBuys")) {
            JsonObject g = e.getAsJsonObject();
            if (mine == null || membership(q, mine.userId, str(g, "id")) != null) {
                list.add(groupBuy(g));
            }
        }
        return MallServer.ok(list);
    }

    /** groupBuyId: isJoinGroup, and the groupId when the user is in a group of it. */
    private Object isJoinGroup(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject m = membership(q, u.userId, q.p("groupBuyId"));
        JsonObject o = new JsonObject();
        o.addProperty("isJoinGroup", m != null);
        if (m != null) {
            o.add("groupId", m.get("groupId"));
        }
        return MallServer.ok(o);
    }

    private static int countMembers(MallServer.Req q, String groupBuyId) {
        int n = 0;
        for (JsonObject g : q.store.records("groups")) {
            if (str(g, "groupBuyId").equals(groupBuyId)) {
                n += membersOf(q, str(g, "id")).size();
            }
        }
        return n;
    }

    /** groupBuyId: the group buy and how many people are in its groups. */
    private Object groupBuyDetail(MallServer.Req q) {
        JsonObject g = q.store.find("groupBuys", q.p("groupBuyId"));
        if (g == null) {
            return MallServer.fail("该拼团活动不存在");
        }
        JsonObject o = new JsonObject();
        o.add("groupBuy", groupBuy(g));
        o.addProperty("groupBuyCount", countMembers(q, str(g, "id")));
        return MallServer.ok(o);
    }

    /** groupId: a group the user is in: its members' phones, counts, whether the user bought, the group buy and the group. */
    private Object groupDetail(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject group = findRecord(q, "groups", q.p("groupId"));
        JsonObject me = null;
        JsonArray people = new JsonArray();
        for (JsonObject m : group == null ? new ArrayList<JsonObject>() : membersOf(q, q.p("groupId"))) {
            if (str(m, "userId").equals(u.userId)) {
                me = m;
            }
            Store.User member = q.store.users.get(str(m, "userId"));
            JsonObject p = new JsonObject();
            p.addProperty("phone", member == null ? "" : member.phone);
            people.add(p);
        }
        if (me == null) {
            return MallServer.fail("您不在该团中");
        }
        JsonObject g = q.store.find("groupBuys", str(group, "groupBuyId"));
        JsonObject o = new JsonObject();
        o.add("groupBuyUserList", people);
        o.addProperty("groupBuyCount", countMembers(q, str(g, "id")));
        o.addProperty("isBuy", me.has("bought") && me.get("bought").getAsBoolean());
        o.addProperty("groupCount", people.size());
        o.add("groupBuy", groupBuy(g));
        JsonObject gg = new JsonObject();
        gg.add("id", group.get("id"));
        gg.add("groupBuyId", group.get("groupBuyId"));
        gg.addProperty("groupBuyStatus", people.size() >= g.get("minimumNumber").getAsInt() ? 1 : 0);
        gg.add("groupBuytoken", group.get("groupBuytoken"));
        gg.add("groupUserId", group.get("userId"));
        o.add("groupBuyGroup", gg);
        return MallServer.ok(o);
    }

    /** Why the user can't enter a group of this group buy now, or null. */
    private static String cannotEnter(MallServer.Req q, Store.User u, JsonObject g) {
        if (g == null) {
            return "该拼团活动不存在";
        }
        int status = groupBuy(g).get("groupStatus").getAsInt();
        if (status != 1) {
            return status == 2 ? "该拼团活动尚未开始" : "该拼团活动已结束";
        }
        return membership(q, u.userId, str(g, "id")) != null ? "您已参加该拼团" : null;
    }

    private static void addMember(MallServer.Req q, String groupId, String userId) {
        JsonObject m = new JsonObject();
        m.addProperty("groupId", groupId);
        m.addProperty("userId", userId);
        m.addProperty("createTime", System.currentTimeMillis());
        m.addProperty("bought", false);
        q.store.records("groupMembers").add(m);
    }

    /** groupBuyToken, groupBuyId: the user joins the group with that token. */
    private Object joinGroup(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject g = q.store.find("groupBuys", q.p("groupBuyId"));
        String why = cannotEnter(q, u, g);
        if (why != null) {
            return MallServer.fail(why);
        }
        for (JsonObject group : q.store.records("groups")) {
            if (str(group, "groupBuyId").equals(str(g, "id")) && str(group, "groupBuytoken").equals(q.p("groupBuyToken").trim())) {
                if (membersOf(q, str(group, "id")).size() >= g.get("maximumNumber").getAsInt()) {
                    return MallServer.fail("该团人数已满");
                }
                addMember(q, str(group, "id"), u.userId);
                JsonObject o = new JsonObject();
                o.add("groupId", group.get("id"));
                return MallServer.ok(o);
            }
        }
        return MallServer.fail("口令错误，请核对后再试");
    }

    /** groupBuyId: the user starts a group (its leader and first member) with a new token. */
    private Object startGroup(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject g = q.store.find("groupBuys", q.p("groupBuyId"));
        String why = cannotEnter(q, u, g);
        if (why != null) {
            return MallServer.fail(why);
        }
        List<JsonObject> groups = q.store.records("groups");
        JsonObject group = new JsonObject();
        String id = "G" + (groups.size() + 1);
        group.addProperty("id", id);
        group.add("groupBuyId", g.get("id"));
        group.addProperty("groupBuytoken", String.format("%06d", Math.abs((id + u.userId + str(g, "id")).hashCode()) % 1000000));
        group.addProperty("userId", u.userId);
        group.addProperty("createTime", System.currentTimeMillis());
        groups.add(group);
        addMember(q, id, u.userId);
        JsonObject o = new JsonObject();
        o.addProperty("groupId", id);
        return MallServer.ok(o);
    }

    /** The user's address with this id, else the default one, else the first; null if none. */
    private static JsonObject address(MallServer.Req q, String userId, String id) {
        List<JsonObject> mine = q.store.records("addresses", userId);
        for (JsonObject a : mine) {
            if (!id.isEmpty() && str(a, "id").equals(id)) {
                return a;
            }
        }
        if (!id.isEmpty()) {
            return null;
        }
        for (JsonObject a : mine) {
            if ("1".equals(str(a, "is_default")) || "true".equals(str(a, "is_default"))) {
                return a;
            }
        }
        return mine.isEmpty() ? null : mine.get(0);
    }

    /** The user's membership of the group (or why there is none to buy with), and the group buy. */
    private static Object[] buyer(MallServer.Req q, Store.User u) {
        JsonObject group = findRecord(q, "groups", q.p("groupId"));
        JsonObject me = null;
        for (JsonObject m : group == null ? new ArrayList<JsonObject>() : membersOf(q, str(group, "id"))) {
            if (str(m, "userId").equals(u.userId)) {
                me = m;
            }
        }
        if (me == null) {
            return new Object[]{"您不在该团中"};
        }
        JsonObject g = q.store.find("groupBuys", str(group, "groupBuyId"));
        if (groupBuy(g).get("groupStatus").getAsInt() != 1) {
            return new Object[]{"该拼团活动不在进行中"};
        }
        if (me.get("bought").getAsBoolean()) {
            return new Object[]{"您已经购买过该拼团"};
        }
        return new Object[]{null, me, g};
    }

    /** freight (fen) of a sum: free from 88 yuan, else 10 yuan */
    private static int freight(int sum) {
        return sum >= 8800 ? 0 : 1000;
    }

    /** groupId, addressId?: the group order to confirm (entity Account + subOrders{"1": SubOrders}). */
    private Object groupSettlement(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        Object[] b = buyer(q, u);
        if (b[0] != null) {
            return MallServer.fail((String) b[0]);
        }
        JsonObject g = (JsonObject) b[2];
        int price = g.get("groupBuyPrice").getAsInt();
        JsonObject a = address(q, u.userId, q.p("addressId"));
        JsonObject o = new JsonObject();
        o.addProperty("defaultAddress", a != null && ("1".equals(str(a, "is_default")) || "true".equals(str(a, "is_default"))));
        if (a != null) {
            o.add("addressId", a.get("id"));
            o.add("nickName", a.get("consigneeName"));
            o.add("phoneNum", a.get("phone"));
            o.addProperty("address", str(a, "provinceName") + str(a, "cityName") + str(a, "areaName") + str(a, "addressDetails"));
        }
        o.addProperty("freight", freight(price));
        o.addProperty("balance", u.balance);
        o.addProperty("totalPrice", price + freight(price));
        JsonObject item = new JsonObject();
        JsonObject c = q.store.find("commodities", str(g, "commodityId"));
        item.addProperty("imageUrl", c == null ? str(g, "groupBuyImage") : str(c, "commodityImages"));
        item.add("commodityName", g.get("groupBuyName"));
        item.add("property", g.get("property"));
        item.addProperty("price", price);
        item.addProperty("quantity", 1);
        JsonObject sub = new JsonObject();
        sub.addProperty("subPrice", price);
        sub.addProperty("freight", freight(price));
        sub.addProperty("sellerName", "乐全自营");
        JsonArray items = new JsonArray();
        items.add(item);
        sub.add("subItems", items);
        JsonObject subs = new JsonObject();
        subs.add("1", sub);
        o.add("subOrders", subs);
        return MallServer.ok(o);
    }

    /** groupId, addressId, useBalanceTotal (fen): the group order, added to the orders records (status 0, to pay). */
    private Object groupPlaceOrder(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        Object[] b = buyer(q, u);
        if (b[0] != null) {
            return MallServer.fail((String) b[0]);
        }
        JsonObject me = (JsonObject) b[1];
        JsonObject g = (JsonObject) b[2];
        JsonObject a = address(q, u.userId, q.p("addressId"));
        if (a == null || q.p("addressId").isEmpty()) {
            return MallServer.fail("请添加收货地址");
        }
        int price = g.get("groupBuyPrice").getAsInt();
        int useBalance = intParam(q, "useBalanceTotal", 0);
        if (useBalance < 0 || useBalance > u.balance || useBalance > price + freight(price)) {
            return MallServer.fail("余额抵用金额有误");
        }
        long now = System.currentTimeMillis();
        List<JsonObject> orders = q.store.records("orders");
        String orderNo = "GB" + now + orders.size();
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", orderNo);
        o.addProperty("status", 0);
        o.addProperty("createTime", now);
        for (String key : new String[]{"consigneeName", "phone", "provinceName", "cityName", "areaName", "addressDetails"}) {
            o.add(key, a.get(key));
        }
        o.addProperty("orderMoney", price);
        o.addProperty("freeFreight", freight(price) == 0 ? 1 : 0);
        o.addProperty("freight", freight(price));
        o.addProperty("integralMoney", 0);
        o.addProperty("disMoney", 0);
        o.addProperty("couponMoney", 0);
        o.addProperty("useBalanceTotal", useBalance);
        o.addProperty("amountMoney", price + freight(price) - useBalance);
        o.addProperty("logisticsCode", "");
        o.addProperty("logisticsNo", "");
        o.addProperty("userId", u.userId);
        o.addProperty("outTradeNo", "T" + orderNo);
        JsonObject item = new JsonObject();
        item.addProperty("id", orderNo + "-1");
        item.add("commodityId", g.get("commodityId"));
        JsonObject c = q.store.find("commodities", str(g, "commodityId"));
        item.addProperty("image", c == null ? str(g, "groupBuyImage") : str(c, "commodityImages"));
        item.add("commodityName", g.get("groupBuyName"));
        item.add("property", g.get("property"));
        item.addProperty("price", price);
        item.addProperty("quantity", 1);
        item.addProperty("status", 0);
        item.add("inventoryId", g.get("inventoryId"));
        JsonArray items = new JsonArray();
        items.add(item);
        o.add("items", items);
        orders.add(o);
        u.balance -= useBalance;
        me.addProperty("bought", true);
        JsonObject answer = new JsonObject();
        answer.addProperty("orderNosStr", orderNo);
        answer.addProperty("outTradeNo", "T" + orderNo);
        return MallServer.ok(answer);
    }
}

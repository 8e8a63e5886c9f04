/*
 * Stand-in of the app's back ends (test code): the orders and payment area of the mall: the orders list and detail,
 * cancel, remind, confirm, logistics, returns (refunds), paying an order or a recharge through WeChat or Alipay, the
 * balance log, and the payment service (the pay. hosts).
 *
 * Billing: WeChat pay and Alipay answer unpaid in stubs/libs, so an order handed to them stays unpaid (status 0) and a
 * recharge stays open; the queries that follow them answer "not paid". The payment service is billing too and plain:
 * it keeps what the app sets (the pay password, fast pay on or off) and answers the pay info and the payment code from
 * that; a payment through it answers unpaid (the balance stays).
 *
 * The payment service's protocol, as util/PayTokenUtils and util/CryptoUtils write and read it: the form param
 * requestObject = AES({a: interfaceToken, l, s, t, v: AES(JSON of the call's params)}), the answer
 * {responseObject: AES({code, msg, ...})}; AES/ECB/PKCS5Padding with the app's key, Base64 without line breaks. A token
 * that no login handed out answers code -100; /user/pay/get/token (requestObject = AES(a token)) hands out a new one.
 *
 * Records (Store): orders (shared, Store's header) + orderTimeout (minutes an unpaid order waits, 30 if absent),
 * remindTime, payTime, receiveTime;
 *   refunds      entity ReturnOrderItem (id, refundOrderNo, orderDetailId, commodityId, inventoryId, image,
 *                commodityName, property, price, refundCount, payMoney, refundIntegral, refundBalance, refundReason,
 *                status 0 asked|1 done|2 cancelled|3 failed|4 goods received, auditState 0|1|2, auditDescription,
 *                createTime) + userId, orderNo, refundDescription, images (how many pictures came with it)
 *   logistics    logisticsCode, logisticsNo, company, status, list [entity Logistics {datetime, remark}] (seed only)
 *   balanceLog   entity Balance (createTime, type, pay, income, describes) + userId
 *   payments     userId, outTradeNo, orderNos [..], payType 1 WeChat|2 Alipay|3 the payment code, money, paid (false:
 *                billing); payType 3 also merchant (its outTradeNo is the scan's orderId, orderNos empty)
 *   recharges    userId, outTradeNo, money, rechargeType 1|2, paid (false: billing)
 *   payAccounts  userId, payPassword (MD5 hex as the app sends it, "" if never set), isFree 0|1, freeQuota (fen)
 *   smsCodes     userId, phone, kind payPassword, made, code (the pay password's SMS code, removed once used;
 *                printed on the stand-in's output instead of sent)
 *   paymentCodes userId, qrCode, createTime, polledTime (the payment code shown in PaymentActivity; a new one at each
 *                ask without qcode; polledTime: the last poll with it); once a shop scanned it (POST pay. /merchant/scan,
 *                the shop's side, plain params qrCode, merchant (a merchants code), money (fen)): orderId, merchant,
 *                money, scanTime, and cancelled true if the user cancelled the payment
 *   merchants    code, name (the shops whose "lepay=" code the wallet scans; seed only)
 * stubs/mall/lepay-M1700.png is the QR code that the shop M1700 shows at its till (AES of "lepay=M1700"), a picture
 * for the start's pick: when the wallet scans to pay. The seeded pay password is 111111.
 */
package mall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Orders implements MallServer.Area {

    /** the app's key of the payment service's AES (util/CryptoUtils) */
    private static final byte[] PAY_KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
    /** minutes that an unpaid order waits for its payment when the order names none */
    private static final int ORDER_TIMEOUT = 30;
    private static final Random RANDOM = new Random();

    @Override
    public Object answer(String path, MallServer.Req q) {
        if ("pay".equals(q.label)) {
            return payService(path, q);
        }
        switch (path) {
            case "/order/myorderlist.html":
                return orderList(q);
            case "/order/orderDetail.html":
                return orderDetail(q);
            case "/order/cancelOrder.html":
                return changeStatus(q, 0, 7, "订单已支付或已取消");
            case "/order/confirm.html":
                return changeStatus(q, 2, 3, "订单未发货或已收货");
            case "/order/remind.html":
                return remind(q);
            case "/order/logistics.html":
                return logistics(q);
            case "/order/return.html":
                return refundInfo(q);
            case "/order/entry.html":
                return refundEntry(q);
            case "/order/orderRefundManager.html":
                return refundList(q);
            case "/order/orderRefundManagerDetail.html":
                return refundDetail(q);
            case "/payComplete/getTurnUrl.html":
                return turnUrl(q);
            case "/pay/unifiedorder.html":
                return wechatOrder(q);
            case "/order/pay.html":
                return alipayOrder(q);
            case "/order/validatePayResult.html":
            case "/pay/orderquery.html":
                return payResult(q, "payments");
            case "/recharge/rechargeCreate.html":
                return recharge(q);
            case "/recharge/validatePayResult.html":
            case "/recharge/rechargeQuery.html":
                return payResult(q, "recharges");
            case "/balance/getBalanceList.html":
                return balanceList(q);
            default:
                return null;
        }
    }

    // ---- orders ----

    /** pageSize, pageNumber, status (none: all but deleted): {pages, list [entity OrderM]}, the newest first. */
    private Object orderList(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : q.store.records("orders", u.userId)) {
            int status = o.get("status").getAsInt();
            if (q.p("status").isEmpty() ? status != 8 : q.p("status").equals("" + status)) {
                mine.add(o);
            }
        }
        newestFirst(mine);
        JsonArray list = new JsonArray();
        for (JsonObject o : page(mine, q, "pageNumber", 10)) {
            JsonObject m = new JsonObject();
            for (String key : new String[]{"orderNo", "status", "createTime", "amountMoney", "outTradeNo", "logisticsCode",
                    "logisticsNo", "sendtime"}) {
                if (o.has(key)) {
                    m.add(key, o.get(key));
                }
            }
            m.addProperty("orderTimeout", o.has("orderTimeout") ? o.get("orderTimeout").getAsInt() : ORDER_TIMEOUT);
            m.add("item", o.get("items"));
            list.add(m);
        }
        return MallServer.ok(paged(list, mine.size(), 10));
    }

    /** orderNo: {order: entity Order, orderDetail: [entity OrderItem]}. */
    private Object orderDetail(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject o = order(q.store, u, q.p("orderNo"));
        if (o == null) {
            return MallServer.fail("订单不存在");
        }
        JsonObject order = o.deepCopy();
        order.remove("items");
        order.remove("userId");
        JsonObject detail = new JsonObject();
        detail.add("order", order);
        detail.add("orderDetail", o.get("items"));
        return MallServer.ok(detail);
    }

    /** orderNo: the order in status from goes to status to (cancel 0 → 7, confirm receipt 2 → 3). */
    private Object changeStatus(MallServer.Req q, int from, int to, String notNow) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject o = order(q.store, u, q.p("orderNo"));
        if (o == null) {
            return MallServer.fail("订单不存在");
        }
        if (o.get("status").getAsInt() != from) {
            return MallServer.fail(notNow);
        }
        o.addProperty("status", to);
        o.addProperty(to == 7 ? "cancelTime" : "receiveTime", System.currentTimeMillis());
        if (to == 7) {
            // what the order took from the account comes back
            u.integral += o.has("integralMoney") ? o.get("integralMoney").getAsInt() : 0;
            int balance = o.has("useBalanceTotal") ? o.get("useBalanceTotal").getAsInt() : 0;
            if (balance > 0) {
                u.balance += balance;
                balanceLog(q.store, u, 4, 0, balance, "取消订单退回：" + q.p("orderNo"));
            }
        }
        return MallServer.ok(o.get("orderNo"));
    }

    /** orderNo of an order waiting for shipment (status 1): the reminder is kept (remindTime). */
    private Object remind(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject o = order(q.store, u, q.p("orderNo"));
        if (o == null) {
            return MallServer.fail("订单不存在");
        }
        if (o.get("status").getAsInt() != 1) {
            return MallServer.fail("订单不是待发货状态");
        }
        o.addProperty("remindTime", System.currentTimeMillis());
        return MallServer.ok(o.get("orderNo"));
    }

    /** logisticsCode, logisticNo: {company, status, list [{datetime, remark}]}, the oldest first. */
    private Object logistics(MallServer.Req q) {
        for (JsonObject l : q.store.records("logistics")) {
            if (str(l, "logisticsCode").equals(q.p("logisticsCode")) && str(l, "logisticsNo").equals(q.p("logisticNo"))) {
                return MallServer.ok(l);
            }
        }
        return MallServer.fail("暂无物流信息");
    }

    // ---- returns ----

    /** id (an order line), count: entity Refund (orderNo, goods, money, useIntegral, useBalance, canRefunds). */
    private Object refundInfo(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject[] line = orderLine(q.store, u, q.p("id"));
        if (line == null) {
            return MallServer.fail("订单商品不存在");
        }
        JsonObject o = line[0], item = line[1];
        int count = Math.max(1, intOf(q.p("count"), 1));
        int[] back = refundSums(o, item, count);
        JsonObject r = new JsonObject();
        r.add("orderNo", o.get("orderNo"));
        for (String key : new String[]{"image", "commodityName", "property"}) {
            r.add(key, item.get(key));
        }
        r.addProperty("money", back[0]);
        r.addProperty("useIntegral", back[1]);
        r.addProperty("useBalance", back[2]);
        r.addProperty("canRefunds", canRefund(q.store, item));
        return MallServer.ok(r);
    }

    /**
     * Multipart: orderNo, orderDetailId, refundDescription, refundReason, quantity, pictures oneImage, twoImage: a new
     * refund (asked, waiting for review); the order line shows 退货中 (status 2).
     */
    private Object refundEntry(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject[] line = orderLine(q.store, u, q.p("orderDetailId"));
        if (line == null || !str(line[0], "orderNo").equals(q.p("orderNo"))) {
            return MallServer.fail("订单商品不存在");
        }
        JsonObject o = line[0], item = line[1];
        int status = o.get("status").getAsInt();
        if (status != 2 && status != 3) {
            return MallServer.fail("该订单不能退货");
        }
        if (q.p("refundReason").isEmpty()) {
            return MallServer.fail("请选择退款理由");
        }
        int count = intOf(q.p("quantity"), 0);
        if (count < 1 || count > canRefund(q.store, item)) {
            return MallServer.fail("超出可退数量");
        }
        int[] back = refundSums(o, item, count);
        List<JsonObject> refunds = q.store.records("refunds");
        long now = System.currentTimeMillis();
        JsonObject r = new JsonObject();
        r.addProperty("userId", u.userId);
        r.addProperty("id", "" + (refunds.size() + 1));
        r.addProperty("refundOrderNo", "RT" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now))
                + String.format("%04d", refunds.size() + 1));
        r.add("orderNo", o.get("orderNo"));
        r.add("orderDetailId", item.get("id"));
        for (String key : new String[]{"commodityId", "inventoryId", "image", "commodityName", "property", "price"}) {
            r.add(key, item.get(key));
        }
        r.addProperty("refundCount", count);
        r.addProperty("payMoney", back[0]);
        r.addProperty("refundIntegral", back[1]);
        r.addProperty("refundBalance", back[2]);
        r.addProperty("refundReason", intOf(q.p("refundReason"), 0));
        r.addProperty("refundDescription", q.p("refundDescription"));
        r.addProperty("images", q.files.size());
        r.addProperty("status", 0);
        r.addProperty("auditState", 0);
        r.addProperty("auditDescription", "");
        r.addProperty("createTime", now);
        refunds.add(r);
        item.addProperty("status", 2);
        return MallServer.ok(r.get("refundOrderNo"));
    }

    /** pageNumber: {pages, list [entity ReturnOrderItem]}, the newest first. */
    private Object refundList(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> mine = q.store.records("refunds", u.userId);
        newestFirst(mine);
        JsonArray list = new JsonArray();
        for (JsonObject r : page(mine, q, "pageNumber", 10)) {
            list.add(r);
        }
        return MallServer.ok(paged(list, mine.size(), 10));
    }

    /** refundOrderNo: entity ReturnOrderItem. */
    private Object refundDetail(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        for (JsonObject r : q.store.records("refunds", u.userId)) {
            if (str(r, "refundOrderNo").equals(q.p("refundOrderNo"))) {
                return MallServer.ok(r);
            }
        }
        return MallServer.fail("退货单不存在");
    }

    /** The money, points and balance back for count pieces of the line: its share of what the order took. */
    private static int[] refundSums(JsonObject o, JsonObject item, int count) {
        int orderMoney = Math.max(1, o.get("orderMoney").getAsInt());
        long part = (long) item.get("price").getAsInt() * count;
        int[] back = new int[3];
        back[1] = (int) (part * intOf(str(o, "integralMoney"), 0) / orderMoney);
        back[2] = (int) (part * intOf(str(o, "useBalanceTotal"), 0) / orderMoney);
        int off = (int) (part * (intOf(str(o, "disMoney"), 0) + intOf(str(o, "couponMoney"), 0)) / orderMoney);
        back[0] = (int) part - off - back[1] - back[2];
        return back;
    }

    /** The pieces of the line that no refund (asked, done or goods received) holds yet. */
    private static int canRefund(Store store, JsonObject item) {
        int left = item.get("quantity").getAsInt();
        for (JsonObject r : store.records("refunds")) {
            int status = r.get("status").getAsInt();
            if (str(r, "orderDetailId").equals(str(item, "id")) && status != 2 && status != 3) {
                left -= r.get("refundCount").getAsInt();
            }
        }
        return Math.max(0, left);
    }

    // ---- paying: WeChat and Alipay are billing, they answer unpaid ----

    /** After a payment: {type, url}; type 1 would open the (encrypted) page; none is set up here. */
    private Object turnUrl(MallServer.Req q) {
        if (q.user() == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "0");
        o.addProperty("url", "");
        return MallServer.ok(o);
    }

    /** orderNosStr (comma-separated), payType 1: {outTradeNo, prepayData} for the WeChat SDK. */
    private Object wechatOrder(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> orders = new ArrayList<>();
        for (String no : q.p("orderNosStr").split(",")) {
            JsonObject o = order(q.store, u, no.trim());
            if (o != null) {
                orders.add(o);
            }
        }
        JsonObject payment = payment(q.store, u, orders, 1);
        if (payment == null) {
            return MallServer.fail("订单已支付或已取消");
        }
        JsonObject o = new JsonObject();
        o.add("outTradeNo", payment.get("outTradeNo"));
        o.add("prepayData", prepayData(str(payment, "outTradeNo")));
        return MallServer.ok(o);
    }

    /** orderNo, orderType 1 (orderNo is the placing's outTradeNo) | 0 (an order's number): {orderSign} for Alipay. */
    private Object alipayOrder(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        String key = "1".equals(q.p("orderType")) ? "outTradeNo" : "orderNo";
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : q.store.records("orders", u.userId)) {
            if (!q.p("orderNo").isEmpty() && q.p("orderNo").equals(str(o, key))) {
                orders.add(o);
            }
        }
        JsonObject payment = payment(q.store, u, orders, 2);
        if (payment == null) {
            return MallServer.fail("订单已支付或已取消");
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderSign", orderSign(str(payment, "outTradeNo"), payment.get("money").getAsInt(), "乐全订单"));
        return MallServer.ok(o);
    }

    /** rechargeMoney (fen), rechargeType 1 WeChat | 2 Alipay: WeChat {outTradeNo, prepayData}, Alipay {orderSign}. */
    private Object recharge(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        int money = intOf(q.p("rechargeMoney"), 0);
        if (money <= 0) {
            return MallServer.fail("充值金额不能为0");
        }
        if (!"1".equals(q.p("rechargeType")) && !"2".equals(q.p("rechargeType"))) {
            return MallServer.fail("请选择支付方式");
        }
        List<JsonObject> recharges = q.store.records("recharges");
        JsonObject r = new JsonObject();
        r.addProperty("userId", u.userId);
        r.addProperty("outTradeNo", "RC" + System.currentTimeMillis() + String.format("%04d", recharges.size() + 1));
        r.addProperty("money", money);
        r.addProperty("rechargeType", intOf(q.p("rechargeType"), 0));
        r.addProperty("paid", false);
        recharges.add(r);
        JsonObject o = new JsonObject();
        if ("1".equals(q.p("rechargeType"))) {
            o.add("outTradeNo", r.get("outTradeNo"));
            o.add("prepayData", prepayData(str(r, "outTradeNo")));
        } else {
            o.addProperty("orderSign", orderSign(str(r, "outTradeNo"), money, "乐全余额充值"));
        }
        return MallServer.ok(o);
    }

    /**
     * The check after WeChat (outTradeNo) or Alipay (result, its out_trade_no): done only if the billing service was
     * paid, which it never is here.
     */
    private Object payResult(MallServer.Req q, String kind) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        String no = q.p("outTradeNo");
        int at = q.p("result").indexOf("out_trade_no=");
        if (no.isEmpty() && at >= 0) {
            no = q.p("result").substring(at + 13).split("&")[0];
        }
        for (JsonObject p : q.store.records(kind, u.userId)) {
            if (str(p, "outTradeNo").equals(no)) {
                return p.get("paid").getAsBoolean() ? MallServer.ok(no) : MallServer.fail("未支付");
            }
        }
        return MallServer.fail("交易不存在");
    }

    /** A payment of the unpaid orders through payType (kept in payments), or null if none of them is unpaid. */
    private static JsonObject payment(Store store, Store.User u, List<JsonObject> orders, int payType) {
        JsonArray nos = new JsonArray();
        int money = 0;
        String outTradeNo = null;
        for (JsonObject o : orders) {
            if (o.get("status").getAsInt() == 0) {
                nos.add(o.get("orderNo"));
                money += o.get("amountMoney").getAsInt();
                outTradeNo = outTradeNo == null ? str(o, "outTradeNo") : outTradeNo;
            }
        }
        if (nos.size() == 0) {
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("userId", u.userId);
        p.addProperty("outTradeNo", outTradeNo.isEmpty() ? "T" + System.currentTimeMillis() : outTradeNo);
        p.add("orderNos", nos);
        p.addProperty("payType", payType);
        p.addProperty("money", money);
        p.addProperty("paid", false);
        store.records("payments").add(p);
        return p;
    }

    /** The fields that the WeChat SDK's PayReq takes (the billing stand-in reads none of them). */
    private static JsonObject prepayData(String outTradeNo) {
        JsonObject d = new JsonObject();
        d.addProperty("appid", "wx-lequan");
        d.addProperty("partnerid", "1700000001");
        d.addProperty("prepayid", "wx" + outTradeNo);
        d.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        d.addProperty("timestamp", "" + System.currentTimeMillis() / 1000);
        d.addProperty("package", "Sign=WXPay");
        d.addProperty("sign", Account.md5Hex("wx" + outTradeNo));
        return d;
    }

    /** An Alipay order string (the billing stand-in reads none of it). */
    private static String orderSign(String outTradeNo, int money, String subject) {
        String order = "out_trade_no=" + outTradeNo + "&total_amount=" + money / 100.0 + "&subject=" + subject;
        return order + "&sign=" + Account.md5Hex(order);
    }

    // ---- balance ----

    /** pageNum, startTime, endTime ("yyyy-M-d HH:mm:ss", both or none): {pages, list [entity Balance]}, newest first. */
    private Object balanceList(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        if (!q.p("startTime").isEmpty() && !q.p("endTime").isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
            try {
                from = f.parse(q.p("startTime")).getTime();
                to = f.parse(q.p("endTime")).getTime();
            } catch (ParseException e) {
                return MallServer.fail("时间格式不正确");
            }
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject b : q.store.records("balanceLog", u.userId)) {
            long t = b.get("createTime").getAsLong();
            if (t >= from && t <= to) {
                mine.add(b);
            }
        }
        newestFirst(mine);
        JsonArray list = new JsonArray();
        for (JsonObject b : page(mine, q, "pageNum", 10)) {
            list.add(b);
        }
        return MallServer.ok(paged(list, mine.size(), 10));
    }

    static void balanceLog(Store store, Store.User u, int type, int pay, int income, String describes) {
        JsonObject b = new JsonObject();
        b.addProperty("userId", u.userId);
        b.addProperty("createTime", System.currentTimeMillis());
        b.addProperty("type", type);
        b.addProperty("pay", pay);
        b.addProperty("income", income);
        b.addProperty("describes", describes);
        store.records("balanceLog").add(b);
    }

    // ---- the payment service (pay. hosts) ----

    private Object payService(String path, MallServer.Req q) {
        if ("/user/pay/get/token".equals(path)) {
            return newToken(q);
        }
        if ("/merchant/scan".equals(path)) {
            return merchantScan(q);
        }
        switch (path) {
            case "/user/info":
            case "/user/update":
            case "/user/reset/deal/password/code":
            case "/user/payment/business":
            case "/user/paymentCode":
            case "/user/pay/order/query/status":
            case "/user/pay/order/payment":
            case "/user/pay/order/cancel/order":
                break;
            default:
                return null;
        }
        JsonObject call;
        try {
            JsonObject signed = JsonParser.parseString(decrypt(q.p("requestObject"))).getAsJsonObject();
            call = JsonParser.parseString(decrypt(str(signed, "v"))).getAsJsonObject();
            call.addProperty("a", str(signed, "a"));
        } catch (RuntimeException e) {
            return pay(code(-1, "请求格式不正确"));
        }
        String userId = q.store.tokens.get(str(call, "a"));
        Store.User u = userId == null ? null : q.store.users.get(userId);
        if (u == null) {
            return pay(code(-100, "登录已过期"));
        }
        JsonObject account = payAccount(q.store, u);
        switch (path) {
            case "/user/info":
                return pay(payInfo(account, u));
            case "/user/update":
                return pay(update(q.store, account, u, call));
            case "/user/reset/deal/password/code":
                return pay(smsCode(q.store, u));
            case "/user/payment/business":
                return pay(business(q.store, account, call));
            case "/user/paymentCode":
                return pay(paymentCode(q.store, u, call));
            case "/user/pay/order/payment":
                return pay(scanPayment(q.store, account, u, call));
            case "/user/pay/order/query/status":
                return pay(scanStatus(q.store, u, call));
            default:
                return pay(cancelScan(q.store, u, call));
        }
    }

    /** requestObject = AES(interfaceToken): a new interfaceToken for the same user, or code -1 (sign in again). */
    private Object newToken(MallServer.Req q) {
        String userId;
        try {
            userId = q.store.tokens.get(decrypt(q.p("requestObject")));
        } catch (RuntimeException e) {
            userId = null;
        }
        if (userId == null) {
            return pay(code(-1, "请重新登录"));
        }
        JsonObject o = code(1, null);
        o.addProperty("interfaceToken", q.store.login(q.store.users.get(userId)));
        return pay(o);
    }

    /** {code 1, item: entity LepayInfo (payPassword 1 if set, phone, isFree, freeQuota)}. */
    private static JsonObject payInfo(JsonObject account, Store.User u) {
        JsonObject item = new JsonObject();
        item.addProperty("payPassword", str(account, "payPassword").isEmpty() ? 0 : 1);
        item.addProperty("phone", u.phone);
        item.add("isFree", account.get("isFree"));
        item.add("freeQuota", account.get("freeQuota"));
        JsonObject o = code(1, null);
        o.add("item", item);
        return o;
    }

    /**
     * With code: the new payPassword, if the SMS code is the one sent (it is used up). With isFree: fast pay on (1) or
     * off (0), if payPassword is the pay password.
     */
    private static JsonObject update(Store store, JsonObject account, Store.User u, JsonObject call) {
        if (call.has("code")) {
            JsonObject sent = null;
            for (JsonObject s : store.records("smsCodes", u.userId)) {
                sent = s;
            }
            if (sent == null || !sent.has("code") || !str(sent, "code").equals(str(call, "code"))) {
                return code(0, "验证码错误");
            }
            if (str(call, "payPassword").isEmpty()) {
                return code(0, "请输入支付密码");
            }
            sent.remove("code"); // used up; the record keeps the count of codes made
            account.addProperty("payPassword", str(call, "payPassword"));
            return code(1, null);
        }
        if (call.has("isFree")) {
            if (!passwordMatches(account, str(call, "payPassword"))) {
                return code(0, "支付密码错误");
            }
            account.addProperty("isFree", "1".equals(str(call, "isFree")) ? 1 : 0);
            return code(1, null);
        }
        return code(0, "没有要修改的内容");
    }

    /**
     * A new SMS code for the pay password, kept for the check and printed here instead of sent; made as the register
     * codes are (seeded with the phone and the count), so the same steps give the same code.
     */
    private static JsonObject smsCode(Store store, Store.User u) {
        List<JsonObject> mine = store.records("smsCodes", u.userId);
        JsonObject s = mine.isEmpty() ? new JsonObject() : mine.get(0);
        if (mine.isEmpty()) {
            s.addProperty("userId", u.userId);
            s.addProperty("phone", u.phone);
            s.addProperty("kind", "payPassword");
            store.records("smsCodes").add(s);
        }
        String code = Account.makeCode(s, "0123456789", 6);
        s.addProperty("code", code);
        System.out.println("[mall] SMS to " + u.phone + ": 支付密码验证码 " + code);
        return code(1, null);
    }

    /**
     * code (AES of the shop's code from its "lepay=" QR), money (fen), payPassword: code 3 if the password is needed
     * (fast pay off, or the money over its quota), 4 if it is wrong; else the payment answers unpaid.
     */
    private static JsonObject business(Store store, JsonObject account, JsonObject call) {
        String shop;
        try {
            shop = decrypt(str(call, "code"));
        } catch (RuntimeException e) {
            shop = "";
        }
        boolean known = false;
        for (JsonObject m : store.records("merchants")) {
            known |= str(m, "code").equals(shop);
        }
        if (!known) {
            return code(0, "商家不存在");
        }
        int money = intOf(str(call, "money"), 0);
        if (money <= 0) {
            return code(0, "请输入正确的金额");
        }
        boolean free = account.get("isFree").getAsInt() == 1 && money <= account.get("freeQuota").getAsInt();
        if (!free && !call.has("payPassword")) {
            return code(3, null);
        }
        if (!free && !passwordMatches(account, str(call, "payPassword"))) {
            return code(4, "交易密码错误");
        }
        return code(0, "支付未完成");
    }

    /**
     * userId: a new payment code (each ask, the app asks every minute); with qcode (a poll): code 2 with the orderId if
     * a shop scanned that code and the payment waits, else the current code.
     */
    private static JsonObject paymentCode(Store store, Store.User u, JsonObject call) {
        List<JsonObject> codes = store.records("paymentCodes");
        JsonObject current = null;
        for (JsonObject c : store.records("paymentCodes", u.userId)) {
            current = c;
        }
        for (JsonObject c : store.records("paymentCodes", u.userId)) {
            if (str(c, "qrCode").equals(str(call, "qcode")) && c.has("orderId") && !c.has("cancelled")
                    && !attempted(store, str(c, "orderId"))) {
                JsonObject o = code(2, null);
                o.add("orderId", c.get("orderId"));
                return o;
            }
        }
        if (!call.has("qcode") || current == null) {
            current = new JsonObject();
            current.addProperty("userId", u.userId);
            current.addProperty("qrCode", "LQPAY" + u.userId + String.format("%012d", Math.abs(RANDOM.nextLong()) % 1000000000000L));
            current.addProperty("createTime", System.currentTimeMillis());
            codes.add(current);
        } else {
            current.addProperty("polledTime", System.currentTimeMillis());
        }
        JsonObject o = code(1, null);
        o.add("qrCode", current.get("qrCode"));
        return o;
    }

    /** The shop's side: qrCode (a payment code shown), merchant, money (fen): the scan is kept on the code. */
    private static Object merchantScan(MallServer.Req q) {
        JsonObject code = null;
        for (JsonObject c : q.store.records("paymentCodes")) {
            code = str(c, "qrCode").equals(q.p("qrCode")) ? c : code;
        }
        String name = null;
        for (JsonObject m : q.store.records("merchants")) {
            name = str(m, "code").equals(q.p("merchant")) ? str(m, "name") : name;
        }
        int money = intOf(q.p("money"), 0);
        if (code == null || code.has("orderId")) {
            return MallServer.fail(code == null ? "付款码无效" : "付款码已使用");
        }
        if (name == null || money <= 0) {
            return MallServer.fail(name == null ? "商家不存在" : "请输入正确的金额");
        }
        code.addProperty("orderId", "SC" + System.currentTimeMillis() + RANDOM.nextInt(10));
        code.addProperty("merchant", q.p("merchant"));
        code.addProperty("money", money);
        code.addProperty("scanTime", System.currentTimeMillis());
        return MallServer.ok(code);
    }

    /** The user's scanned payment code with this orderId, or null. */
    private static JsonObject scanned(Store store, Store.User u, String orderId) {
        for (JsonObject c : store.records("paymentCodes", u.userId)) {
            if (c.has("orderId") && str(c, "orderId").equals(orderId)) {
                return c;
            }
        }
        return null;
    }

    private static boolean attempted(Store store, String orderId) {
        for (JsonObject p : store.records("payments")) {
            if (str(p, "outTradeNo").equals(orderId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * orderId, type: 2 with item {money, payName} while the scan waits for the password; 1 if the balance is short;
     * 4 once cancelled or paid (a payment answers unpaid: billing).
     */
    private static JsonObject scanStatus(Store store, Store.User u, JsonObject call) {
        JsonObject c = scanned(store, u, str(call, "orderId"));
        if (c == null || c.has("cancelled") || attempted(store, str(c, "orderId"))) {
            return code(4, c == null ? "订单不存在" : c.has("cancelled") ? "订单已取消" : "支付未完成");
        }
        if (c.get("money").getAsInt() > u.balance) {
            return code(1, "余额不足");
        }
        JsonObject item = new JsonObject();
        item.add("money", c.get("money"));
        for (JsonObject m : store.records("merchants")) {
            if (str(m, "code").equals(str(c, "merchant"))) {
                item.add("payName", m.get("name"));
            }
        }
        JsonObject o = code(2, null);
        o.add("item", item);
        return o;
    }

    /** password (MD5), orderId: 5 if the password is wrong; else the payment is kept and answers unpaid (billing). */
    private static JsonObject scanPayment(Store store, JsonObject account, Store.User u, JsonObject call) {
        if (!passwordMatches(account, str(call, "password"))) {
            return code(5, "密码错误");
        }
        JsonObject c = scanned(store, u, str(call, "orderId"));
        if (c == null || c.has("cancelled")) {
            return code(4, "订单不存在");
        }
        if (!attempted(store, str(c, "orderId"))) {
            JsonObject p = new JsonObject();
            p.addProperty("userId", u.userId);
            p.add("outTradeNo", c.get("orderId"));
            p.add("orderNos", new JsonArray());
            p.addProperty("payType", 3);
            p.add("money", c.get("money"));
            p.addProperty("paid", false);
            p.add("merchant", c.get("merchant"));
            store.records("payments").add(p);
        }
        return code(4, "支付未完成");
    }

    /** qrcode: the scan on that code is cancelled (code 1), or code 0 if none waits. */
    private static JsonObject cancelScan(Store store, Store.User u, JsonObject call) {
        for (JsonObject c : store.records("paymentCodes", u.userId)) {
            if (c.has("orderId") && str(c, "qrCode").equals(str(call, "qrcode")) && !attempted(store, str(c, "orderId"))) {
                c.addProperty("cancelled", true);
                return code(1, null);
            }
        }
        return code(0, "没有待支付的订单");
    }

    /** The user's pay account, made (no pay password, fast pay off, quota ￥200) on first use. */
    private static JsonObject payAccount(Store store, Store.User u) {
        for (JsonObject a : store.records("payAccounts", u.userId)) {
            return a;
        }
        JsonObject a = new JsonObject();
        a.addProperty("userId", u.userId);
        a.addProperty("payPassword", "");
        a.addProperty("isFree", 0);
        a.addProperty("freeQuota", 20000);
        store.records("payAccounts").add(a);
        return a;
    }

    private static boolean passwordMatches(JsonObject account, String md5) {
        return !str(account, "payPassword").isEmpty() && str(account, "payPassword").equalsIgnoreCase(md5);
    }

    private static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    /** The payment service's answer: {responseObject: AES(the JSON)}. */
    private static JsonObject pay(JsonObject answer) {
        JsonObject o = new JsonObject();
        o.addProperty("responseObject", encrypt(answer.toString()));
        return o;
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PAY_KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PAY_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- helpers ----

    private static JsonObject order(Store store, Store.User u, String orderNo) {
        for (JsonObject o : store.records("orders", u.userId)) {
            if (str(o, "orderNo").equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** The user's order and its line with this id, or null. */
    private static JsonObject[] orderLine(Store store, Store.User u, String itemId) {
        for (JsonObject o : store.records("orders", u.userId)) {
            for (JsonElement e : o.getAsJsonArray("items")) {
                if (str(e.getAsJsonObject(), "id").equals(itemId)) {
                    return new JsonObject[]{o, e.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private static void newestFirst(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
            }
        });
    }

    private static List<JsonObject> page(List<JsonObject> all, MallServer.Req q, String pageParam, int size) {
        int page = Math.max(1, intOf(q.p(pageParam), 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject paged(JsonArray list, int total, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("pages", Math.max(1, (total + size - 1) / size));
        o.add("list", list);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int intOf(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

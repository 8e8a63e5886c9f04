/*
 * Stand-in of the app's back ends (test code): the cart area of the mall, for the signed-in user of each call: the cart
 * (shopping/*, but add.html and fullOrderList.html, which are the goods area's), the settlement and the placing of an
 * order (order/settlement, placeorder, directPlaceOrder), whether an order still asks for money and the paying of one
 * that asks for none (order/validateOrderAmountMoney, noPayToProcessOrder: by outTradeNo or orderNo), the user's
 * addresses (address/*) and the coupons usable for an order (coupon/usableCoupons).
 *
 * Records it reads and writes (shapes in Store's header): cart, orders, addresses, userCoupons, collections. It reads
 * the seed's commodities (an inventory is an entry of a commodity's inventoryList {id, property {name: value},
 * imageUrl, price, quantity} if it has one, else the commodity itself: its cprice, inventory and properties) and
 * coupons (id, couponType 1 red envelope | 2 coupon, categoryId: the category, or its parent, of the goods it is for,
 * "" any; cateName, couponMoney, fullMoney, discountMoney, startTime, expireTime). Money is in fen (cents), but the
 * coupons that usableCoupons and settlement's maxUserCoupon answer are in yuan, as the app reads them. Freight: 10
 * yuan under 88 yuan of goods, else free.
 */
package mall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Cart implements MallServer.Area {
    static final int FREE_FREIGHT_FROM = 8800;
    static final int FREIGHT = 1000;

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            case "/shopping/count.html":
                return count(q);
            case "/shopping/list.html":
                return list(q);
            case "/shopping/quantity.html":
                return quantity(q);
            case "/shopping/check.html":
                return check(q, ids(q.p("inventoryId")));
            case "/shopping/checkAll.html":
                return check(q, ids(q.p("inventoryIds")));
            case "/shopping/delete.html":
                return delete(q, ids(q.p("inventoryId")));
            case "/shopping/delUserShops.html":
                return delete(q, ids(q.p("inventorys")));
            case "/shopping/joinCollections.html":
                return collect(q);
            case "/order/settlement.html":
                return settlement(q);
            case "/order/placeorder.html":
                return placeOrder(q, false);
            case "/order/directPlaceOrder.html":
                return placeOrder(q, true);
            case "/order/validateOrderAmountMoney.html":
                return validateAmount(q);
            case "/order/noPayToProcessOrder.html":
                return noPay(q);
            case "/address/list.html":
                return addresses(q);
            case "/address/add.html":
                return saveAddress(q, null);
            case "/address/update.html":
                return saveAddress(q, q.p("id"));
            case "/address/delete.html":
                return deleteAddress(q);
            case "/coupon/usableCoupons.html":
                return usableCoupons(q);
            default:
                return null;
        }
    }

    // ---- the cart ----

    /** The number of pieces in the signed-in user's cart (the tab's badge). */
    private Object count(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        int pieces = 0;
        for (JsonObject item : q.store.records("cart", u.userId)) {
            pieces += item.get("quantity").getAsInt();
        }
        return MallServer.ok(pieces);
    }

    /** The user's cart as entity ShoppingCartGood: the goods' name, picture, property, price and stock, quantity, checked. */
    private Object list(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : q.store.records("cart", u.userId)) {
            JsonObject line = line(q.store, str(item, "commodityId"), str(item, "inventoryId"));
            if (line == null) {
                continue;
            }
            line.addProperty("quantity", item.get("quantity").getAsInt());
            line.addProperty("checked", item.has("checked") ? item.get("checked").getAsInt() : 1);
            line.remove("categoryId");
            list.add(line);
        }
        return MallServer.ok(list);
    }

    /** commodityId, inventoryId, quantity: the new quantity, at least 1 and at most the stock. */
    private Object quantity(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject item = cartItem(q.store, u, q.p("inventoryId"));
        if (item == null) {
            return MallServer.fail("购物车中没有该商品");
        }
        int quantity;
        try {
            quantity = Integer.parseInt(q.p("quantity"));
        } catch (NumberFormatException e) {
            return MallServer.fail("数量有误");
        }
        JsonObject line = line(q.store, str(item, "commodityId"), str(item, "inventoryId"));
        if (quantity < 1) {
            return MallServer.fail("数量有误");
        }
        if (line == null || quantity > line.get("iquantity").getAsInt()) {
            return MallServer.fail("库存不足");
        }
        item.addProperty("quantity", quantity);
        return MallServer.ok(quantity);
    }

    /** checked (1|0) for the user's cart goods of these inventories (check.html: one; checkAll.html: a list). */
    private Object check(MallServer.Req q, List<String> inventoryIds) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        int checked = "1".equals(q.p("checked")) ? 1 : 0;
        int changed = 0;
        for (JsonObject item : q.store.records("cart", u.userId)) {
            if (inventoryIds.contains(str(item, "inventoryId"))) {
                item.addProperty("checked", checked);
                changed++;
            }
        }
        return changed == 0 ? MallServer.fail("购物车中没有该商品") : MallServer.ok(changed);
    }

    /** Takes the user's cart goods of these inventories out of the cart. */
    private Object delete(MallServer.Req q, List<String> inventoryIds) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        int removed = removeFromCart(q.store, u, inventoryIds);
        return removed == 0 ? MallServer.fail("购物车中没有该商品") : MallServer.ok(removed);
    }

    /** commodityId (a list): the goods go to the user's collections (each once). */
    private Object collect(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<String> ids = ids(q.p("commodityId"));
        if (ids.isEmpty()) {
            return MallServer.fail("请选择商品");
        }
        for (String id : ids) {
            if (q.store.find("commodities", id) == null) {
                return MallServer.fail("商品不存在");
            }
        }
        for (String id : ids) {
            boolean has = false;
            for (JsonObject c : q.store.records("collections", u.userId)) {
                has |= id.equals(str(c, "commodityId"));
            }
            if (!has) {
                JsonObject c = new JsonObject();
                c.addProperty("userId", u.userId);
                c.addProperty("commodityId", id);
                c.addProperty("createTime", System.currentTimeMillis());
                q.store.records("collections").add(c);
            }
        }
        return MallServer.ok(ids.size());
    }

    // ---- checkout ----

    /**
     * commodityIds, inventoryIds (the checked cart goods), or one of each and amount (buy now), addressId optional:
     * entity Account (the address, default if none named; freight, coupon and red envelope counts, integral, balance,
     * totalPrice), subOrders {"1": {subPrice, freight, sellerName, subItems [AccountItem]}} and maxUserCoupon.
     */
    private Object settlement(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> goods = goods(q.store, u, q.p("commodityIds"), q.p("inventoryIds"), q.p("amount"));
        if (goods == null || goods.isEmpty()) {
            return MallServer.fail("请选择商品");
        }
        String shortage = shortage(goods);
        if (shortage != null) {
            return MallServer.fail(shortage + " 库存不足");
        }
        int subPrice = sum(goods);
        int freight = subPrice >= FREE_FREIGHT_FROM ? 0 : FREIGHT;

        JsonObject account = new JsonObject();
        JsonObject address = q.p("addressId").isEmpty() ? defaultAddress(q.store, u) : address(q.store, u, q.p("addressId"));
        account.addProperty("defaultAddress", address != null);
        if (address != null) {
            account.addProperty("addressId", str(address, "id"));
            account.addProperty("nickName", str(address, "consigneeName"));
            account.addProperty("phoneNum", str(address, "phone"));
            account.addProperty("address", fullAddress(address));
        }
        account.addProperty("freight", freight);
        account.addProperty("redPacketCount", usable(q.store, u, "1", goods).size());
        List<JsonObject> coupons = usable(q.store, u, "2", goods);
        account.addProperty("couponCount", coupons.size());
        account.addProperty("integral", u.integral);
        account.addProperty("balance", u.balance);
        account.addProperty("totalPrice", subPrice + freight);

        JsonArray items = new JsonArray();
        for (JsonObject g : goods) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"imageUrl", "commodityName", "property", "price", "quantity", "iquantity"}) {
                item.add(key, g.get(key));
            }
            items.add(item);
        }
        JsonObject sub = new JsonObject();
        sub.addProperty("subPrice", subPrice);
        sub.addProperty("freight", freight);
        sub.addProperty("sellerName", "乐全自营");
        sub.add("subItems", items);
        JsonObject subOrders = new JsonObject();
        subOrders.add("1", sub);
        account.add("subOrders", subOrders);

        JsonObject best = null;
        for (JsonObject c : coupons) {
            if (best == null || c.get("discountMoney").getAsDouble() > best.get("discountMoney").getAsDouble()) {
                best = c;
            }
        }
        if (best != null) {
            JsonObject max = new JsonObject();
            max.add("userCouponId", best.get("userCouponId"));
            max.addProperty("discountMoney", (int) best.get("discountMoney").getAsDouble());
            account.add("maxUserCoupon", max);
        } else {
            account.add("maxUserCoupon", JsonNull.INSTANCE);
        }
        return MallServer.ok(account);
    }

    /**
     * Places one order (seller "1") and answers {orderNosStr, outTradeNo}. From the cart (placeorder): commodityIds,
     * inventoryIds, sellerIdWithCouponId "1,id[,id]"; the ordered goods leave the cart. Buy now (directPlaceOrder):
     * commodityId, inventoryId, quantity, couponId "id[,id]". Both: addressId, useIntegralTotal, useBalanceTotal (fen),
     * which leave the user's integral and balance; the coupons used are marked used (status 2). Status 0 (待付款).
     * The order keeps the kind of goods the app names (commodityType, 3 a flash sale bought at once).
     */
    private Object placeOrder(MallServer.Req q, boolean direct) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> goods = direct
                ? goods(q.store, u, q.p("commodityId"), q.p("inventoryId"), q.p("quantity"))
                : goods(q.store, u, q.p("commodityIds"), q.p("inventoryIds"), "");
        if (goods == null || goods.isEmpty()) {
            return MallServer.fail("请选择商品");
        }
        String shortage = shortage(goods);
        if (shortage != null) {
            return MallServer.fail(shortage + " 库存不足");
        }
        JsonObject address = address(q.store, u, q.p("addressId"));
        if (address == null) {
            return MallServer.fail("请添加收货地址");
        }
        int integral = parse(q.p("useIntegralTotal"));
        int balance = parse(q.p("useBalanceTotal"));
        if (integral < 0 || integral > u.integral) {
            return MallServer.fail("积分不足");
        }
        if (balance < 0 || balance > u.balance) {
            return MallServer.fail("余额不足");
        }
        List<String> couponIds = ids(direct ? q.p("couponId") : q.p("sellerIdWithCouponId"));
        if (!direct && !couponIds.isEmpty()) {
            couponIds.remove(0); // the seller's id
        }
        int disMoney = 0; // 优惠券
        int couponMoney = 0; // 红包
        List<JsonObject> used = new ArrayList<>();
        for (String id : couponIds) {
            JsonObject c = null;
            for (JsonObject usable : usable(q.store, u, null, goods)) {
                if (id.equals(str(usable, "userCouponId"))) {
                    c = usable;
                }
            }
            if (c == null) {
                return MallServer.fail("优惠券不可用");
            }
            if ("1".equals(str(c, "couponType"))) {
                couponMoney += fen(q.store.find("coupons", str(c, "couponId")), "couponMoney");
            } else {
                disMoney += fen(q.store.find("coupons", str(c, "couponId")), "discountMoney");
            }
            used.add(userCoupon(q.store, u, id));
        }
        int orderMoney = sum(goods);
        int freight = orderMoney >= FREE_FREIGHT_FROM ? 0 : FREIGHT;
        int amount = Math.max(0, orderMoney + freight - disMoney - couponMoney - integral - balance);

        List<JsonObject> orders = q.store.records("orders");
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String orderNo = "LQ" + now + String.format("%04d", orders.size() + 1);
        String outTradeNo = "T" + now + String.format("%04d", orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("userId", u.userId);
        order.addProperty("orderNo", orderNo);
        order.addProperty("outTradeNo", outTradeNo);
        order.addProperty("status", 0);
        order.addProperty("createTime", System.currentTimeMillis());
        for (String key : new String[]{"consigneeName", "phone", "provinceName", "cityName", "areaName", "addressDetails"}) {
            order.add(key, address.get(key));
        }
        order.addProperty("orderMoney", orderMoney);
        order.addProperty("freeFreight", freight == 0 ? 1 : 0);
        order.addProperty("freight", freight);
        order.addProperty("integralMoney", integral);
        order.addProperty("disMoney", disMoney);
        order.addProperty("couponMoney", couponMoney);
        order.addProperty("useBalanceTotal", balance);
        order.addProperty("commodityType", q.p("commodityType"));
        order.addProperty("amountMoney", amount);
        order.addProperty("logisticsCode", "");
        order.addProperty("logisticsNo", "");
        JsonArray items = new JsonArray();
        for (JsonObject g : goods) {
            JsonObject item = new JsonObject();
            item.addProperty("id", orderNo + "-" + (items.size() + 1));
            item.add("commodityId", g.get("commodityId"));
            item.add("inventoryId", g.get("inventoryId"));
            item.add("image", g.get("imageUrl"));
            item.add("commodityName", g.get("commodityName"));
            item.add("property", g.get("property"));
            item.add("price", g.get("price"));
            item.add("quantity", g.get("quantity"));
            item.addProperty("status", 0);
            items.add(item);
        }
        order.add("items", items);
        orders.add(order);

        u.integral -= integral;
        u.balance -= balance;
        for (JsonObject c : used) {
            c.addProperty("status", 2);
        }
        if (!direct) {
            List<String> inventoryIds = new ArrayList<>();
            for (JsonObject g : goods) {
                inventoryIds.add(str(g, "inventoryId"));
            }
            removeFromCart(q.store, u, inventoryIds);
        }
        JsonObject placed = new JsonObject();
        placed.addProperty("orderNosStr", orderNo);
        placed.addProperty("outTradeNo", outTradeNo);
        return MallServer.ok(placed);
    }

    /** outTradeNo or orderNo: true if the unpaid orders it names still ask for money, false if for none. */
    private Object validateAmount(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> orders = unpaid(q);
        if (orders == null) {
            return MallServer.fail("订单不存在");
        }
        if (orders.isEmpty()) {
            return MallServer.fail("订单已支付或已取消");
        }
        return MallServer.ok(due(orders) > 0);
    }

    /** outTradeNo or orderNo: unpaid orders that ask for no money are paid (status 1, 待发货): true; else false. */
    private Object noPay(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> orders = unpaid(q);
        if (orders == null) {
            return MallServer.fail("订单不存在");
        }
        if (orders.isEmpty() || due(orders) > 0) {
            return MallServer.ok(false);
        }
        for (JsonObject o : orders) {
            o.addProperty("status", 1);
            o.addProperty("payTime", System.currentTimeMillis());
        }
        return MallServer.ok(true);
    }

    /** The user's orders that outTradeNo (or orderNo) names and that are unpaid (status 0); null if it names none. */
    private static List<JsonObject> unpaid(MallServer.Req q) {
        String key = q.p("outTradeNo").isEmpty() ? "orderNo" : "outTradeNo";
        String value = q.p(key);
        List<JsonObject> named = new ArrayList<>();
        for (JsonObject o : q.store.records("orders", q.user().userId)) {
            if (!value.isEmpty() && value.equals(str(o, key))) {
                named.add(o);
            }
        }
        if (named.isEmpty()) {
            return null;
        }
        List<JsonObject> unpaid = new ArrayList<>();
        for (JsonObject o : named) {
            if (o.get("status").getAsInt() == 0) {
                unpaid.add(o);
            }
        }
        return unpaid;
    }

    private static int due(List<JsonObject> orders) {
        int due = 0;
        for (JsonObject o : orders) {
            due += o.get("amountMoney").getAsInt();
        }
        return due;
    }

    // ---- addresses ----

    /** The user's addresses (entity Address), the default first. */
    private Object addresses(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonArray list = new JsonArray();
        JsonObject def = defaultAddress(q.store, u);
        if (def != null) {
            list.add(def);
        }
        for (JsonObject a : q.store.records("addresses", u.userId)) {
            if (a != def) {
                list.add(a);
            }
        }
        return MallServer.ok(list);
    }

    /**
     * (multipart) consigneeName, phone, provinceName, cityName, areaName, addressDetails, isDefault (1|0), idCard, and
     * the files plusCardImage and antiCardImage (the ID card's two sides, kept as pictures under /idcard/); id to update.
     */
    private Object saveAddress(MallServer.Req q, String id) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject a;
        if (id == null) {
            a = new JsonObject();
        } else {
            a = address(q.store, u, id);
            if (a == null) {
                return MallServer.fail("地址不存在");
            }
        }
        if (q.p("consigneeName").trim().isEmpty()) {
            return MallServer.fail("请输入收货人");
        }
        if (!q.p("phone").matches("1\\d{10}")) {
            return MallServer.fail("请输入正确的手机号码");
        }
        if (q.p("provinceName").isEmpty() || q.p("addressDetails").trim().isEmpty()) {
            return MallServer.fail("请填写完整的收货地址");
        }
        if (!q.p("idCard").isEmpty() && !q.p("idCard").matches("\\d{17}[\\dXx]")) {
            return MallServer.fail("身份证号码有误");
        }
        List<JsonObject> all = q.store.records("addresses");
        if (id == null) {
            int max = 0;
            for (JsonObject other : all) {
                max = Math.max(max, parse(str(other, "id")));
            }
            id = String.valueOf(max + 1);
            a.addProperty("id", id);
            a.addProperty("userId", u.userId);
        }
        for (String key : new String[]{"consigneeName", "phone", "provinceName", "cityName", "areaName", "addressDetails", "idCard"}) {
            a.addProperty(key, q.p(key).trim());
        }
        for (String side : new String[]{"plusCardImage", "antiCardImage"}) {
            byte[] picture = q.files.get(side);
            if (picture != null && picture.length > 0) {
                a.addProperty(side, "/idcard/" + u.userId + "-" + id + "-" + side + "-" + picture.length + ".jpg");
            } else if (!a.has(side)) {
                a.addProperty(side, "");
            }
        }
        boolean makeDefault = "1".equals(q.p("isDefault")) || q.store.records("addresses", u.userId).isEmpty();
        if (makeDefault) {
            for (JsonObject other : q.store.records("addresses", u.userId)) {
                other.addProperty("is_default", 0);
            }
        }
        a.addProperty("is_default", makeDefault ? 1 : 0);
        if (!all.contains(a)) {
            all.add(a);
        }
        return MallServer.ok(a);
    }

    /** id: the user's address leaves the list. */
    private Object deleteAddress(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject a = address(q.store, u, q.p("id"));
        if (a == null) {
            return MallServer.fail("地址不存在");
        }
        q.store.records("addresses").remove(a);
        return MallServer.ok(q.p("id"));
    }

    // ---- coupons ----

    /**
     * couponType (1 red envelope | 2 coupon), flag (normal: the cart goods of inventoryIds; buynow: the inventory of
     * inventoryIds times amount): the user's unused coupons of that type, in time, whose fullMoney the goods (of the
     * coupon's category) reach: userCouponId, couponType, categoryName, couponMoney, fullMoney, discountMoney, ...
     */
    private Object usableCoupons(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> goods = "buynow".equals(q.p("flag"))
                ? goods(q.store, u, "", q.p("inventoryIds"), q.p("amount"))
                : goods(q.store, u, "", q.p("inventoryIds"), "");
        if (goods == null || goods.isEmpty()) {
            return MallServer.fail("请选择商品");
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : usable(q.store, u, q.p("couponType"), goods)) {
            list.add(c);
        }
        return MallServer.ok(list);
    }

    /** The user's unused coupons of a type (null: any) in time that these goods can use, as the coupon and userCouponId. */
    private static List<JsonObject> usable(Store store, Store.User u, String type, List<JsonObject> goods) {
        List<JsonObject> usable = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject uc : store.records("userCoupons", u.userId)) {
            JsonObject c = store.find("coupons", str(uc, "couponId"));
            if (c == null || !uc.has("status") || uc.get("status").getAsInt() != 1
                    || (type != null && !type.equals(str(c, "couponType")))
                    || (c.has("startTime") && c.get("startTime").getAsLong() > now)
                    || (c.has("expireTime") && c.get("expireTime").getAsLong() < now)) {
                continue;
            }
            String category = str(c, "categoryId");
            int money = 0;
            for (JsonObject g : goods) {
                if (category.isEmpty() || inCategory(store, str(g, "categoryId"), category)) {
                    money += g.get("price").getAsInt() * g.get("quantity").getAsInt();
                }
            }
            if (money == 0 || money < fen(c, "fullMoney")) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("userCouponId", userCouponId(uc));
            o.addProperty("couponId", str(c, "id"));
            o.addProperty("couponType", str(c, "couponType"));
            o.addProperty("categoryName", str(c, "cateName"));
            for (String key : new String[]{"couponMoney", "fullMoney", "discountMoney"}) {
                o.addProperty(key, fen(c, key) / 100.0);
            }
            o.add("startTime", c.get("startTime"));
            o.add("expireTime", c.get("expireTime"));
            usable.add(o);
        }
        return usable;
    }

    /** A user coupon's id: its own id, or (seeds without one) the coupon's. */
    private static String userCouponId(JsonObject uc) {
        return uc.has("id") ? str(uc, "id") : str(uc, "couponId");
    }

    private static JsonObject userCoupon(Store store, Store.User u, String userCouponId) {
        for (JsonObject uc : store.records("userCoupons", u.userId)) {
            if (userCouponId.equals(userCouponId(uc))) {
                return uc;
            }
        }
        return null;
    }

    private static int fen(JsonObject coupon, String key) {
        return coupon.has(key) ? coupon.get(key).getAsInt() : 0;
    }

    private static boolean inCategory(Store store, String categoryId, String wanted) {
        for (int depth = 0; categoryId != null && depth < 5; depth++) {
            if (categoryId.equals(wanted)) {
                return true;
            }
            JsonObject cat = store.find("categories", categoryId);
            categoryId = cat == null || !cat.has("parentId") ? null : str(cat, "parentId");
        }
        return false;
    }

    // ---- goods and their inventories ----

    /**
     * The goods that a settlement or an order is for, each a line (see line()) with its quantity and inventoryId: with
     * an amount, the one inventory of inventoryIds (and commodityIds, if given) times the amount; else the user's cart
     * goods of inventoryIds. Null if one is not there.
     */
    private static List<JsonObject> goods(Store store, Store.User u, String commodityIds, String inventoryIds, String amount) {
        List<JsonObject> goods = new ArrayList<>();
        List<String> inventories = ids(inventoryIds);
        if (!amount.isEmpty()) {
            int quantity = parse(amount);
            if (inventories.size() != 1 || quantity < 1) {
                return null;
            }
            List<String> commodities = ids(commodityIds);
            JsonObject line = line(store, commodities.isEmpty() ? null : commodities.get(0), inventories.get(0));
            if (line == null) {
                return null;
            }
            line.addProperty("quantity", quantity);
            goods.add(line);
            return goods;
        }
        for (String inventoryId : inventories) {
            JsonObject item = cartItem(store, u, inventoryId);
            JsonObject line = item == null ? null : line(store, str(item, "commodityId"), inventoryId);
            if (line == null) {
                return null;
            }
            line.addProperty("quantity", item.get("quantity").getAsInt());
            goods.add(line);
        }
        return goods;
    }

    /**
     * One inventory of a commodity on sale: commodityId, inventoryId, commodityName, imageUrl, property, price, iquantity
     * (the stock), categoryId. The inventory is the entry of the commodity's inventoryList with that id, or, for a
     * commodity without one, the commodity itself (its id). commodityId null: the commodity holding that inventory.
     */
    static JsonObject line(Store store, String commodityId, String inventoryId) {
        for (JsonElement e : store.list("commodities")) {
            JsonObject c = e.getAsJsonObject();
            if ((commodityId != null && !commodityId.equals(str(c, "id"))) || (c.has("status") && c.get("status").getAsInt() != 1)) {
                continue;
            }
            JsonObject line = new JsonObject();
            line.addProperty("commodityId", str(c, "id"));
            line.addProperty("inventoryId", inventoryId);
            line.add("commodityName", c.get("commodityName"));
            line.add("categoryId", c.get("categoryId"));
            if (c.has("inventoryList")) {
                for (JsonElement i : c.getAsJsonArray("inventoryList")) {
                    JsonObject inv = i.getAsJsonObject();
                    if (inventoryId.equals(str(inv, "id"))) {
                        line.add("imageUrl", inv.has("imageUrl") ? inv.get("imageUrl") : c.get("commodityImages"));
                        line.addProperty("property", inv.get("property").isJsonObject()
                                ? property(inv.getAsJsonObject("property")) : str(inv, "property"));
                        line.add("price", inv.get("price"));
                        line.add("iquantity", inv.get("quantity"));
                        return line;
                    }
                }
            } else if (inventoryId.equals(str(c, "id"))) {
                line.add("imageUrl", c.get("commodityImages"));
                line.addProperty("property", c.has("properties") ? property(c.getAsJsonObject("properties")) : "");
                line.add("price", c.get("cprice"));
                line.add("iquantity", c.get("inventory"));
                return line;
            }
        }
        return null;
    }

    /** An inventory's property ({name: value}) as the cart shows it: "name:value name:value". */
    private static String property(JsonObject properties) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> p : properties.entrySet()) {
            text.append(text.length() > 0 ? " " : "").append(p.getKey()).append(":").append(p.getValue().getAsString());
        }
        return text.toString();
    }

    /** The name of the first of these goods whose stock is below its quantity, or null. */
    private static String shortage(List<JsonObject> goods) {
        for (JsonObject g : goods) {
            if (g.get("quantity").getAsInt() > g.get("iquantity").getAsInt()) {
                return str(g, "commodityName");
            }
        }
        return null;
    }

    private static int sum(List<JsonObject> goods) {
        int sum = 0;
        for (JsonObject g : goods) {
            sum += g.get("price").getAsInt() * g.get("quantity").getAsInt();
        }
        return sum;
    }

    private static JsonObject cartItem(Store store, Store.User u, String inventoryId) {
        for (JsonObject item : store.records("cart", u.userId)) {
            if (inventoryId.equals(str(item, "inventoryId"))) {
                return item;
            }
        }
        return null;
    }

    private static int removeFromCart(Store store, Store.User u, List<String> inventoryIds) {
        int removed = 0;
        for (Iterator<JsonObject> it = store.records("cart").iterator(); it.hasNext(); ) {
            JsonObject item = it.next();
            if (u.userId.equals(str(item, "userId")) && inventoryIds.contains(str(item, "inventoryId"))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    // ---- helpers ----

    private static JsonObject address(Store store, Store.User u, String id) {
        for (JsonObject a : store.records("addresses", u.userId)) {
            if (id.equals(str(a, "id"))) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject defaultAddress(Store store, Store.User u) {
        for (JsonObject a : store.records("addresses", u.userId)) {
            if (a.has("is_default") && a.get("is_default").getAsInt() == 1) {
                return a;
            }
        }
        return null;
    }

    /** The address as one line, as the app's address list joins it (the city left out where it is the province). */
    private static String fullAddress(JsonObject a) {
        String province = str(a, "provinceName");
        String city = str(a, "cityName");
        return province + (province.equals(city) ? "" : city) + str(a, "areaName") + str(a, "addressDetails");
    }

    /** The ids of a comma-separated list, blanks left out. */
    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(list.split(","))) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parse(String s) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

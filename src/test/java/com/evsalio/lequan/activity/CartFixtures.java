package com.evsalio.lequan.activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import mall.Store;

/** Input that the cart, checkout and coupon tests make in the stand-in's store: goods in the cart, coupons held. */
final class CartFixtures {
    private CartFixtures() {
    }

    /** The seeded user's cart holds this inventory (its id the commodity's own, as the goods screen's add keeps it). */
    static void inCart(Store store, String commodityId, int quantity, int checked) {
        JsonObject item = new JsonObject();
        item.addProperty("userId", "10001");
        item.addProperty("commodityId", commodityId);
        item.addProperty("inventoryId", commodityId);
        item.addProperty("quantity", quantity);
        item.addProperty("checked", checked);
        store.records("cart").add(item);
    }

    /** The seeded user holds an unused coupon (type 2) or red envelope (type 1) for any goods; money in fen. */
    static void holdsCoupon(Store store, String id, int type, int fullMoney, int money) {
        if (!store.data.has("coupons")) {
            store.data.add("coupons", new JsonArray());
        }
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", id);
        coupon.addProperty("couponType", type);
        coupon.addProperty("categoryId", "");
        coupon.addProperty("cateName", "");
        coupon.addProperty("couponMoney", type == 1 ? money : 0);
        coupon.addProperty("fullMoney", fullMoney);
        coupon.addProperty("discountMoney", type == 2 ? money : 0);
        coupon.addProperty("startTime", System.currentTimeMillis() - 86400000L);
        coupon.addProperty("expireTime", System.currentTimeMillis() + 86400000L);
        store.data.getAsJsonArray("coupons").add(coupon);
        JsonObject held = new JsonObject();
        held.addProperty("userId", "10001");
        held.addProperty("couponId", id);
        held.addProperty("status", 1);
        held.addProperty("getTime", System.currentTimeMillis());
        store.records("userCoupons").add(held);
    }
}

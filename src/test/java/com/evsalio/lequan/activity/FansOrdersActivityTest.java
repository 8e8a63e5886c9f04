/*
 * Checks the fans' order list and its detail screen for a master, the second test user. The test
 * adds one fan's order, placed just now, to the seeded orders in the store, then reads the list
 * row by row. Tapping a row passes the order number to the detail screen, which the test builds
 * from that intent and polls until loaded. A second test checks the two toast refusals.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.Rows;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The orders of a master's fans and the detail of one. */
@RunWith(RobolectricTestRunner.class)
public class FansOrdersActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void theFansOrdersNewestFirstAndOneOpensItsDetail() throws Exception {
        mall.signIn("13800138001");
        JsonObject placed = new JsonObject(); // an order a fan placed in the shop
        placed.addProperty("userId", "10007");
        placed.addProperty("orderNo", "LQ900");
        placed.addProperty("status", 1);
        placed.addProperty("orderMoney", 8900);
        // Created now, this order is newer than the seeded ones and so tops the list.
        placed.addProperty("createTime", System.currentTimeMillis());
        mall.store().records("orders").add(placed);
        // With type 0, the four seeded fan orders plus the new one make five rows.
        FansOrdersActivity activity = Robolectric.buildActivity(FansOrdersActivity.class, new Intent().putExtra("type", 0)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.xlistview);
        mall.idleUntil("the orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 5;
            }
        });
        assertEquals("LQ900", Rows.text(list, 0, R.id.tv_order_number));
        assertEquals("大熊", Rows.text(list, 0, R.id.tv_name));
        assertEquals("￥8.9", Rows.text(list, 0, R.id.tv_money));
        assertEquals("F2026120004", Rows.text(list, 1, R.id.tv_order_number));
        assertEquals("晴天", Rows.text(list, 1, R.id.tv_name));

        // Row 1 is the newest seeded order, and tapping it starts the detail with its order
        // number.
        Rows.tap(list, 1);
        Intent detail = mall.waitForStarted(FansOrderDetailActivity.class);
        assertEquals("F2026120004", detail.getStringExtra("orderNo"));

        // The detail screen is built from the intent the tap produced, so it asks for exactly that
        // order.
        final FansOrderDetailActivity shown = Robolectric.buildActivity(FansOrderDetailActivity.class, detail).setup().get();
        mall.idleUntil("the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "F2026120004".equals(text(shown, R.id.tv_order_number));
            }
        });
        assertEquals("待付款", text(shown, R.id.tv_status));
        assertEquals("￥69", text(shown, R.id.tv_order_money));
        assertEquals("￥6.9", text(shown, R.id.tv_award_money));
        assertEquals("晴天", text(shown, R.id.tv_fans_name));
    }

    @Test
    public void anOrderOfNoFanOfMineAndAUserWhoIsNoMasterGetTheStandInsMessages() throws Exception {
        mall.signIn("13800138001");
        // An order number matching no order of this master's fans is refused with a toast.
        Robolectric.buildActivity(FansOrderDetailActivity.class, new Intent().putExtra("orderNo", "F404")).setup();
        mall.waitForToast("该订单不存在");

        // Signing in again as the first test user, who is no master, makes the list screen refuse
        // too.
        mall.signIn("13800138000");
        Robolectric.buildActivity(FansOrdersActivity.class, new Intent().putExtra("type", 0)).setup();
        mall.waitForToast("您还不是乐推达人");
    }

    private static String text(FansOrderDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

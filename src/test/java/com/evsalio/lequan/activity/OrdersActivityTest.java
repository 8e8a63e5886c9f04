/*
 * Drives the My Orders screen for the seeded user, through its status tabs and the buttons on each
 * order row. Tests open the screen on a status with open(), wait for rows or the empty text, and
 * then tap tabs or buttons. After a tap they idle until either the store's order records or the
 * visible row texts change. A confirming popup has to be tapped through confirmPopup before cancel
 * or confirm-receipt reaches the store.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the seeded orders by tab, cancel, remind, confirm receipt, and the screens an order opens. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Signs in, builds the screen on the given status extra and blocks until the first answer is
     * shown. The tests use 10 for all orders, 0 unpaid, 1 awaiting shipment, 2 awaiting receipt
     * and 4 returns.
     */
    private OrdersActivity open(int status) throws Exception {
        mall.signIn("13800138000");
        final OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class,
                new Intent().putExtra("status", status)).setup().get();
        waitForList(orders);
        return orders;
    }

    /** Idles until the list (or the empty text) shows. */
    private void waitForList(final OrdersActivity orders) throws Exception {
        mall.idleUntil("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either the adapter has rows or the empty-order text is visible, so the wait also
                // ends for a status with no orders.
                return list(orders).getAdapter().getItemCount() > 0
                        || orders.findViewById(R.id.tv_no_order).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static RecyclerView list(OrdersActivity orders) {
        return (RecyclerView) orders.findViewById(R.id.recyclerview);
    }

    /** The texts the list shows. */
    private static List<String> texts(View v) {
        // Walks the tree depth first and collects the text of each visible TextView.
        List<String> all = new ArrayList<>();
        // An invisible or gone view is skipped with its whole subtree, so hidden buttons of a row
        // never count as shown.
        if (v.getVisibility() != View.VISIBLE) {
            return all;
        }
        if (v instanceof TextView) {
            all.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    /**
     * Searches linearly and returns null when no record matches. The record comes straight from
     * the store's list, which is why a test can change an order's status in place.
     */
    private JsonObject order(String orderNo) {
        for (JsonObject o : mall.store().records("orders")) {
            if (o.get("orderNo").getAsString().equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** Taps a tab and idles until its list holds that many rows and shows these texts. */
    private void tab(final OrdersActivity orders, int id, final int rows, final String... shown) throws Exception {
        // The tap comes before the wait, and the condition asks for an exact row count. A list
        // still left from the previous tab therefore cannot satisfy it just by holding the same
        // texts.
        orders.findViewById(id).performClick();
        mall.idleUntil(Arrays.toString(shown), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refresh layout has to be visible as well, so a tab that has switched to the
                // empty view does not pass.
                return orders.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE
                        && list(orders).getAdapter().getItemCount() == rows
                        && texts(list(orders)).containsAll(Arrays.asList(shown));
            }
        });
    }

    private void waitForEmpty(final OrdersActivity orders) throws Exception {
        mall.idleUntil("the empty list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.findViewById(R.id.tv_no_order).getVisibility() == View.VISIBLE;
            }
        });
    }

    private void confirmPopup() {
        // Takes the most recent popup the application has shown and clicks its sure button; it
        // assumes a popup is showing.
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void eachTabListsTheSeededOrdersInItsState() throws Exception {
        OrdersActivity orders = open(10);
        // 4 orders: a head and a foot each, and their 6 lines
        assertEquals(14, list(orders).getAdapter().getItemCount());

        // In each tab the row count is a head, a foot and that tab's goods lines: for example, 3
        // is one order with a single line.
        tab(orders, R.id.tv_payment_n, 3, "待付款", "雪原 氨基酸洁面乳 120g", "实付:￥178", "取消");
        tab(orders, R.id.tv_shipments_n, 3, "待发货", "提醒发货", "实付:￥89");
        tab(orders, R.id.tv_shipments_s, 4, "待收货", "查看物流", "确认收货", "申请退货");
        tab(orders, R.id.tv_completed, 4, "已完成", "南岸牧场 全脂奶粉 1kg", "退货完成");
        tab(orders, R.id.tv_slaes_returning, 1, "退货成功", "数量:1", "实退金额:￥79");
    }

    @Test
    public void aTabTappedBeforeTheLastOneAnsweredShowsOnlyItsOwnOrders() throws Exception {
        // This first tap is not waited on, so its answer can arrive after the second tab's. The
        // exact count of 3 awaiting-shipment rows fails if that late answer fills the list.
        OrdersActivity orders = open(10);
        orders.findViewById(R.id.tv_payment_n).performClick();
        tab(orders, R.id.tv_shipments_n, 3, "待发货", "提醒发货");
    }

    @Test
    public void cancellingTheUnpaidOrderLeavesTheUnpaidTabEmpty() throws Exception {
        OrdersActivity orders = open(0);
        orders.findViewById(R.id.tv_cancel).performClick();
        confirmPopup();
        // The wait is on the store record, whose status becomes 7 on cancel, and only then on the
        // list turning empty.
        mall.idleUntil("cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order("LQ201612170001").get("status").getAsInt() == 7;
            }
        });
        waitForEmpty(orders);
    }

    @Test
    public void cancellingAnOrderPaidMeanwhileShowsTheStandInsMessage() throws Exception {
        OrdersActivity orders = open(0);
        // The order is marked paid in the store after the list has loaded, so the app still offers
        // cancel but the service refuses it.
        order("LQ201612170001").addProperty("status", 1);
        orders.findViewById(R.id.tv_cancel).performClick();
        confirmPopup();
        mall.idleUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "订单已支付或已取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void remindingShipmentIsKept() throws Exception {
        final OrdersActivity orders = open(1);
        orders.findViewById(R.id.tv_tips).performClick();
        mall.idleUntil("reminded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getString(R.string.remind_order_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The reminder is kept as a remindTime field on the order record.
        assertTrue(order("LQ201612120001").has("remindTime"));
    }

    @Test
    public void confirmingReceiptMovesTheOrderToTheCompletedTab() throws Exception {
        OrdersActivity orders = open(2);
        orders.findViewById(R.id.tv_tips).performClick();
        confirmPopup();
        mall.idleUntil("received", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Confirming receipt sets status 3; the awaiting-receipt list then empties.
                return order("LQ201612080001").get("status").getAsInt() == 3;
            }
        });
        waitForEmpty(orders);
        // Completed held 4 rows before; the received order adds its head, foot and 2 lines, giving
        // 8.
        tab(orders, R.id.tv_completed, 8, "花溪 丝绒雾面口红");
    }

    @Test
    public void anOrderLineOpensTheDetailAndTheLogisticsTheTrace() throws Exception {
        OrdersActivity orders = open(2);
        // findViewById returns the first match in the tree, so these taps act on the first order's
        // row.
        orders.findViewById(R.id.ll_commodity).performClick();
        assertEquals("LQ201612080001", mall.waitForStarted(OrderDetailActivity.class).getStringExtra("orderNo"));

        // In the awaiting-receipt tab this button opens the logistics trace, passing the carrier
        // code and waybill number.
        orders.findViewById(R.id.tv_cancel).performClick();
        Intent logistics = mall.waitForStarted(LogisticsActivity.class);
        assertEquals("SF", logistics.getStringExtra("logisticsCode"));
        assertEquals("SF1700000001", logistics.getStringExtra("logisticsNo"));

        orders.findViewById(R.id.tv_do).performClick();
        // The return screen gets the order number joined to the line number as "commityordrid".
        assertEquals("LQ201612080001-1", mall.waitForStarted(RefundActivity.class).getStringExtra("commityordrid"));
    }

    @Test
    public void aReturnOpensItsDetail() throws Exception {
        OrdersActivity orders = open(4);
        orders.findViewById(R.id.ll_content).performClick();
        assertEquals("RT201611300001", mall.waitForStarted(OrderReturnDetailActivity.class).getStringExtra("refundOrderNo"));
    }

    @Test
    public void anExpiredSignInShowsTheStandInsMessage() throws Exception {
        mall.signIn("13800138000");
        // Clearing the store's tokens after sign-in leaves the app holding a token the store no
        // longer accepts.
        mall.store().tokens.clear();
        Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("status", 10)).setup();
        mall.idleUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请先登录".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}

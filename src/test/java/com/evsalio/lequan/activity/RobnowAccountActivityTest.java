/*
 * Checks RobnowAccountActivity, the checkout for buying a flash-sale good at once, against the
 * signed-in user's address, balance and orders in the store. The @Before step signs in. open then
 * builds the screen with the same id as both commodity and inventory, and waitForSubtotal idles
 * until the subtotal text matches, which shows the settlement has loaded or been recalculated.
 * placed reads the last order to check what a commit wrote, with money in cents.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Checkout of a flash-sale good bought at once (RobnowAccountActivity, commodityType 3). */
@RunWith(RobolectricTestRunner.class)
public class RobnowAccountActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Set by open and read by the helpers below.
     */
    private RobnowAccountActivity robnow;

    @Before
    public void signIn() {
        mall.signIn("13800138000");
    }

    /** Opens checkout as the goods screen's flash-sale buy does, and waits for the settlement's subtotal. */
    private void open(String commodityId, int amount, String subtotal) throws Exception {
        Intent intent = new Intent(mall.app(), RobnowAccountActivity.class);
        // The same id is sent as the commodity id and the inventory id.
        intent.putExtra("commodityIds", commodityId);
        intent.putExtra("inventoryIds", commodityId);
        intent.putExtra("amount", amount);
        robnow = Robolectric.buildActivity(RobnowAccountActivity.class, intent).setup().get();
        waitForSubtotal(subtotal);
    }

    private void waitForSubtotal(final String subtotal) throws Exception {
        mall.idleUntil(subtotal, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The subtotal view may be missing until the settlement loads, so the test checks
                // that it exists before reading its text.
                return robnow.findViewById(R.id.tv_subtotal) != null && subtotal.equals(text(R.id.tv_subtotal));
            }
        });
    }

    private String text(int id) {
        return ((TextView) robnow.findViewById(id)).getText().toString();
    }

    /** The order placed last (the store may hold seeded orders before it). */
    private JsonObject placed() {
        // Only user 10001's orders are read.
        List<JsonObject> orders = mall.store().records("orders", "10001");
        return orders.get(orders.size() - 1);
    }

    @Test
    public void theQuantityChangesTheSettlementAndTheOrderIsPlacedForPayment() throws Exception {
        // A cart entry is added first so the end of the test can show that checkout leaves the
        // cart untouched.
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        open("1003", 1, "小计：￥69");
        assertEquals("收货人：张乐      13800138000", text(R.id.tv_name_phone));
        // A subtotal of 69 is under the 88 threshold, so the freight of 10 applies.
        assertEquals("运费：￥10(满88包邮)", text(R.id.tv_freight));

        ListView goods = (ListView) robnow.findViewById(R.id.mListView);
        // The quantity controls live in the list row, and a fresh getView gives the row as it is
        // now.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.iv_plus).performClick();
        // Two pieces come to 138, past 88, so the freight drops.
        waitForSubtotal("小计：￥138");
        assertEquals("免运费", text(R.id.tv_freight));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.iv_minus).performClick();
        waitForSubtotal("小计：￥69");
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.iv_minus).performClick();
        assertEquals("商品数量不能小于1", ShadowToast.getTextOfLatestToast());

        robnow.findViewById(R.id.tv_commit).performClick();
        Intent pay = mall.waitForStarted(PayWaysActivity.class);
        JsonObject order = placed();
        assertEquals(order.get("outTradeNo").getAsString(), pay.getStringExtra("outTradeNo"));
        // The 69 for goods plus 10 freight makes 79, stored as 7900 cents.
        assertEquals(7900, order.get("amountMoney").getAsInt());
        assertEquals(1, mall.store().records("cart", "10001").size()); // the cart is left as it was
    }

    @Test
    public void theOrderIsPlacedAsAFlashSale() throws Exception {
        open("1003", 1, "小计：￥69");
        robnow.findViewById(R.id.tv_commit).performClick();
        mall.waitForStarted(PayWaysActivity.class);
        assertEquals("3", placed().get("commodityType").getAsString());
    }

    @Test
    public void anOrderTheBalancePaysInFullGoesToTheOrders() throws Exception {
        open("1008", 1, "小计：￥39");

        ((EditText) robnow.findViewById(R.id.et_balance)).setText("49");
        assertEquals("应付：￥0", text(R.id.tv_total_bot));
        robnow.findViewById(R.id.tv_commit).performClick();
        // A fully paid order skips PayWaysActivity and opens the orders at status 1, the same
        // status the order is stored with.
        Intent orders = mall.waitForStarted(OrdersActivity.class);
        assertEquals(1, orders.getIntExtra("status", -1));
        assertEquals(1, placed().get("status").getAsInt());
    }

    @Test
    public void withoutAnAddressTheOrderIsNotPlaced() throws Exception {
        // With no address the commit is refused locally, and the order count stays the same.
        mall.store().records("addresses").clear();
        int orders = mall.store().records("orders").size();
        open("1003", 1, "小计：￥69");

        robnow.findViewById(R.id.tv_commit).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, mall.store().records("orders").size());
    }
}

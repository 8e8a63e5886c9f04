/*
 * Tests SettleAccountsActivity against MallRule's store, with user 10001 signed in before each
 * test. Tests seed the cart and held coupons through CartFixtures, open checkout with flag,
 * commodityIds and inventoryIds extras as the cart's settle button or buy now would, and wait for
 * the settlement to load. The address and coupon choosers are started for a result: chooser()
 * builds the screen from the recorded intent and keeps that intent in started, tapRow() or a
 * button makes the choice, and handBack() returns the result, so the three must run in that order.
 * Placed orders are checked through the store's records and the screen started next.
 */
package com.evsalio.lequan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout of the checked cart goods (SettleAccountsActivity, flag normal) and of buy now (flag buynow). */
@RunWith(RobolectricTestRunner.class)
public class SettleAccountsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * The checkout screen under test, set by open() or by a test that builds it with its own
     * extras; the helpers below all read it.
     */
    private SettleAccountsActivity settle;
    /**
     * The last start checkout made for a result, kept by chooser() for handBack(); each new
     * chooser() call replaces it.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void signIn() {
        mall.signIn("13800138000");
    }

    /** Opens checkout as the cart's settle button does, and waits for the settlement. */
    private void open(String commodityIds, String inventoryIds) throws Exception {
        Intent intent = new Intent(mall.app(), SettleAccountsActivity.class);
        intent.putExtra("flag", "normal");
        intent.putExtra("commodityIds", commodityIds);
        intent.putExtra("inventoryIds", inventoryIds);
        settle = Robolectric.buildActivity(SettleAccountsActivity.class, intent).setup().get();
        // The settlement loads asynchronously; it counts as done when the commit button exists or
        // the loading icon is gone, the second case covering a refused settlement that never shows
        // a commit button.
        mall.idleUntil("the settlement", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settle.findViewById(R.id.tv_commit) != null || settle.findViewById(R.id.icon_loading) == null;
            }
        });
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void waitForText(final Activity screen, final int id, final String text) throws Exception {
        mall.idleUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the view exists first, since a refused or still-loading page may lack it
                // and findViewById would then return null.
                return screen.findViewById(id) != null && text.equals(text(screen, id));
            }
        });
    }

    /** Starts the screen that checkout started for a result (of this request code), once its list has this position. */
    private <T extends Activity> T chooser(Class<T> screen, int requestCode, final int listId, final int position) throws Exception {
        // Pops the next for-result start recorded on checkout and checks its target class and
        // request code before building the chooser from that same intent.
        started = shadowOf(settle).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        final T chooser = Robolectric.buildActivity(screen, started.intent).setup().get();
        // The chooser loads its list asynchronously; the wait ends only when the row at position
        // exists and is non-null, so the later tap lands on data.
        mall.idleUntil(screen.getSimpleName() + "'s list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter rows = ((ListView) chooser.findViewById(listId)).getAdapter();
                return rows.getCount() > position && rows.getItem(position) != null;
            }
        });
        return chooser;
    }

    /** Taps a row of the chooser's list. */
    private void tapRow(Activity chooser, int listId, int position) {
        ListView list = (ListView) chooser.findViewById(listId);
        // The view is passed as null; the item id comes from the adapter at the same position, so
        // a list with a header counts that header among the positions.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Hands the finished chooser's result back to checkout, as Android does. */
    private void handBack(Activity chooser) {
        // The chooser must have finished itself; its result code and intent are then delivered to
        // checkout against the intent that started it.
        assertTrue(chooser.isFinishing());
        shadowOf(settle).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The order placed last (the store may hold seeded orders before it). */
    private JsonObject placed() {
        // The user's orders as the store returns them; the last entry is taken as the one just
        // placed.
        List<JsonObject> orders = mall.store().records("orders", "10001");
        return orders.get(orders.size() - 1);
    }

    @Test
    public void theSettlementShowsTheAddressTheGoodsAndTheBestCoupon() throws Exception {
        // Two of 1001 make 17800 fen (178 yuan). The coupons need 100, 150 and 200 yuan spent, so
        // only the first two apply; the best takes 20 off, leaving 158 due, and 178 clears the
        // 88-yuan free-freight mark.
        CartFixtures.inCart(mall.store(), "1001", 2, 1);
        CartFixtures.holdsCoupon(mall.store(), "c1601", 2, 10000, 1000);
        CartFixtures.holdsCoupon(mall.store(), "c1602", 2, 15000, 2000);
        CartFixtures.holdsCoupon(mall.store(), "c1603", 2, 20000, 5000); // more than these goods
        open("1001", "1001");

        assertEquals("收货人:张乐      13800138000", text(settle, R.id.tv_name_phone));
        assertEquals("广东省深圳市南山区科技园路1号", text(settle, R.id.tv_address));
        assertEquals(1, ((ListView) settle.findViewById(R.id.mListView)).getAdapter().getCount());
        assertEquals("小计:￥178", text(settle, R.id.tv_subtotal));
        assertEquals("免运费", text(settle, R.id.tv_freight));
        assertEquals("优惠券:￥20", text(settle, R.id.tv_coupon));
        assertEquals("应付:￥158", text(settle, R.id.tv_total_bot));
    }

    @Test
    public void underEightyEightYuanFreightIsAdded() throws Exception {
        // One of 1003 comes to 69 yuan, under the 88-yuan mark, so 10 yuan freight is added: 69 +
        // 10 = 79 due, with no coupons held.
        CartFixtures.inCart(mall.store(), "1003", 1, 1);
        open("1003", "1003");

        assertEquals("运费:￥10(满88包邮)", text(settle, R.id.tv_freight));
        assertEquals("无可用优惠券", text(settle, R.id.tv_coupon));
        assertEquals("应付:￥79", text(settle, R.id.tv_total_bot));
    }

    @Test
    public void anotherAddressChosenReloadsTheSettlement() throws Exception {
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        open("1001", "1001");

        settle.findViewById(R.id.ll_address).performClick();
        // Position 2 is the second address after the header row; choosing it must reload the
        // settlement with that consignee.
        AddressUseActivity use = chooser(AddressUseActivity.class, 1, R.id.xlistview, 2);
        tapRow(use, R.id.xlistview, 2); // the list's header is row 0
        handBack(use);
        waitForText(settle, R.id.tv_name_phone, "收货人:李全      13900139000");
        assertEquals("北京市海淀区中关村大街2号", text(settle, R.id.tv_address));
    }

    @Test
    public void aBalanceTypedBeforeAnotherAddressIsNotTakenAfterTheReload() throws Exception {
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        open("1001", "1001");
        ((EditText) settle.findViewById(R.id.et_balance)).setText("10");

        // The balance was typed before choosing another address; the reload resets it, so the
        // order placed afterwards records 0 balance used.
        settle.findViewById(R.id.ll_address).performClick();
        AddressUseActivity use = chooser(AddressUseActivity.class, 1, R.id.xlistview, 2);
        tapRow(use, R.id.xlistview, 2);
        handBack(use);
        waitForText(settle, R.id.tv_name_phone, "收货人:李全      13900139000");
        settle.findViewById(R.id.tv_commit).performClick();
        mall.waitForStarted(PayWaysActivity.class);
        assertEquals(0, placed().get("useBalanceTotal").getAsInt());
    }

    @Test
    public void pointsTooLongForANumberAreCappedAtThePointsHeld() throws Exception {
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        open("1001", "1001");

        ((EditText) settle.findViewById(R.id.et_integral)).setText("99999999999");
        // Eleven digits exceed an int, yet the field is capped at the 120 points held rather than
        // rejected; 120 points take 1.2 yuan off one 89-yuan 1001, leaving 87.8.
        assertEquals("120", text(settle, R.id.et_integral));
        assertEquals("应付:￥87.8", text(settle, R.id.tv_total_bot));
    }

    @Test
    public void aChosenCouponIsTakenOffTheTotalAndCanBeDropped() throws Exception {
        CartFixtures.inCart(mall.store(), "1001", 2, 1);
        CartFixtures.holdsCoupon(mall.store(), "c1601", 2, 10000, 1000);
        CartFixtures.holdsCoupon(mall.store(), "c1602", 2, 15000, 2000);
        open("1001", "1001");
        assertEquals("优惠券:￥20", text(settle, R.id.tv_coupon)); // the best one, preselected

        settle.findViewById(R.id.ll_coupon).performClick();
        // Request code 0 opens the coupon list and the wait needs both held coupons (rows 0 and
        // 1); row 0 is the 10-yuan coupon, so the total becomes 178 - 10 = 168.
        CouponsUseActivity coupons = chooser(CouponsUseActivity.class, 0, R.id.lv_coupons, 1);
        assertEquals("coupons", started.intent.getStringExtra("type"));
        tapRow(coupons, R.id.lv_coupons, 0);
        handBack(coupons);
        assertEquals("优惠券:￥10", text(settle, R.id.tv_coupon));
        assertEquals("应付:￥168", text(settle, R.id.tv_total_bot));

        settle.findViewById(R.id.ll_coupon).performClick();
        coupons = chooser(CouponsUseActivity.class, 0, R.id.lv_coupons, 1);
        // Declining every coupon returns a result that clears the choice, so the full 178 is due
        // again.
        coupons.findViewById(R.id.btn_not_use).performClick();
        handBack(coupons);
        assertEquals("不使用优惠券", text(settle, R.id.tv_coupon));
        assertEquals("应付:￥178", text(settle, R.id.tv_total_bot));
    }

    @Test
    public void placingTheOrderStoresItTakesTheGoodsOutOfTheCartAndAsksForPayment() throws Exception {
        CartFixtures.inCart(mall.store(), "1001", 2, 1);
        // This item is unchecked and its id is not in the extras, so placing the order must leave
        // it in the cart.
        CartFixtures.inCart(mall.store(), "1003", 1, 0);
        CartFixtures.holdsCoupon(mall.store(), "c1601", 2, 10000, 1000);
        open("1001", "1001");

        settle.findViewById(R.id.tv_commit).performClick();
        Intent pay = mall.waitForStarted(PayWaysActivity.class);
        JsonObject order = placed();
        assertEquals("rightPay", pay.getStringExtra("flag"));
        assertEquals(order.get("orderNo").getAsString(), pay.getStringExtra("orderNosStr"));
        assertEquals(order.get("outTradeNo").getAsString(), pay.getStringExtra("outTradeNo"));
        assertEquals(0, order.get("status").getAsInt()); // 待付款
        // Amounts are in fen: 17800 order money less the 1000 coupon gives 16800 to pay, and the
        // order waits for payment with status 0.
        assertEquals(17800, order.get("orderMoney").getAsInt());
        assertEquals(1000, order.get("disMoney").getAsInt());
        assertEquals(16800, order.get("amountMoney").getAsInt());
        assertEquals("张乐", order.get("consigneeName").getAsString());
        assertEquals("1001", order.getAsJsonArray("items").get(0).getAsJsonObject().get("commodityId").getAsString());
        List<JsonObject> cart = mall.store().records("cart", "10001");
        assertEquals(1, cart.size());
        assertEquals("1003", cart.get(0).get("commodityId").getAsString());
        // Only the coupon used on this order is checked; its holding moves from status 1 to 2.
        for (JsonObject held : mall.store().records("userCoupons", "10001")) {
            if (held.get("couponId").getAsString().equals("c1601")) {
                assertEquals(2, held.get("status").getAsInt()); // used
            }
        }
        assertTrue(settle.isFinishing());
    }

    @Test
    public void anOrderTheBalancePaysInFullIsPaidAndShownAmongTheOrders() throws Exception {
        CartFixtures.inCart(mall.store(), "1008", 1, 1); // 39 yuan and 10 freight: the user's 50 yuan of balance pays it
        open("1008", "1008");

        ((EditText) settle.findViewById(R.id.et_balance)).setText("49");
        // Goods and freight make 39 + 10 = 49 yuan, so a 49-yuan balance leaves nothing due.
        assertEquals("应付:￥0", text(settle, R.id.tv_total_bot));
        settle.findViewById(R.id.tv_commit).performClick();
        Intent orders = mall.waitForStarted(OrdersActivity.class);
        // A fully paid order skips PayWaysActivity and opens OrdersActivity on status 1 with
        // payFlag set.
        assertEquals(1, orders.getIntExtra("status", -1));
        assertTrue(orders.getBooleanExtra("payFlag", false));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = placed();
        assertEquals(1, order.get("status").getAsInt()); // 待发货
        assertEquals(4900, order.get("useBalanceTotal").getAsInt());
        // Balance is kept in fen: 5000 held less the 4900 used leaves 100.
        assertEquals(100, mall.store().users.get("10001").balance);
    }

    @Test
    public void withoutAnAddressTheOrderIsNotPlaced() throws Exception {
        mall.store().records("addresses").clear();
        // The order count is taken before opening checkout, so the final check shows that a
        // refused commit adds no order.
        int orders = mall.store().records("orders").size();
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        open("1001", "1001");

        assertEquals(View.VISIBLE, settle.findViewById(R.id.tv_add_address).getVisibility());
        assertEquals(View.GONE, settle.findViewById(R.id.ll_address).getVisibility());
        settle.findViewById(R.id.tv_commit).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, mall.store().records("orders").size());
    }

    @Test
    public void goodsNoLongerInTheCartShowTheRefusalAndTheFailedPage() throws Exception {
        // Nothing is seeded in the cart, so the settlement is refused with 请选择商品; open() still
        // returns because the loading icon goes away, and the page has no commit button.
        open("1001", "1001");

        mall.waitForToast("请选择商品");
        assertTrue(settle.findViewById(R.id.tv_commit) == null);
    }

    @Test
    public void buyNowOrdersTheOneInventoryAndLeavesTheCartAlone() throws Exception {
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        // Buy now takes the inventory and amount from the extras instead of the cart: two of 1005
        // make 456 yuan, and the one 1001 item in the cart is left untouched.
        Intent intent = new Intent(mall.app(), SettleAccountsActivity.class);
        intent.putExtra("flag", "buynow");
        intent.putExtra("commodityIds", "1005");
        intent.putExtra("inventoryIds", "1005");
        intent.putExtra("amount", 2);
        settle = Robolectric.buildActivity(SettleAccountsActivity.class, intent).setup().get();
        waitForText(settle, R.id.tv_subtotal, "小计:￥456");

        settle.findViewById(R.id.tv_commit).performClick();
        mall.waitForStarted(PayWaysActivity.class);
        JsonObject item = placed().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("1005", item.get("inventoryId").getAsString());
        assertEquals(2, item.get("quantity").getAsInt());
        assertEquals(1, mall.store().records("cart", "10001").size());
    }
}

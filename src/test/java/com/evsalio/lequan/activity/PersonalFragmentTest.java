/*
 * Checks the personal tab of MainActivity against the store that MallRule provides: a signed-in
 * user's counts and amounts, the screen each row opens, and the signed-out state where rows lead
 * to login. Each test builds the activity through personalTab, which switches to the tab and
 * drains the main looper. The signed-in tests then wait with idleUntil until the nickname shows,
 * because the user's detail arrives after the tab is drawn. Orders and users are written straight
 * into the store before the tab is opened, so the tab reads them on its first request.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import mall.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The personal tab: the signed-in user's centre from user/detail.html, its rows, and the signed-out state. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Setting up MainActivity does not show the personal tab by itself; the click selects the tab,
     * and idling the main looper lets the posted switch finish before any view is looked up.
     */
    private MainActivity personalTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Reads a TextView's current text; the cast fails if the id belongs to a view of another kind.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Appends one order for the given user. The order number is "T" plus the list size before the
     * add, so after the clear the orders here get T0, T1 and so on, each one distinct.
     */
    private void order(String userId, int status, int amountMoney) {
        JsonObject order = new JsonObject();
        order.addProperty("userId", userId);
        order.addProperty("orderNo", "T" + mall.store().records("orders").size());
        order.addProperty("status", status);
        order.addProperty("amountMoney", amountMoney);
        mall.store().records("orders").add(order);
    }

    @Test
    public void showsTheUsersPictureNicknameMoneyOrderCountsFansAndMasterState() throws Exception {
        String userId = mall.signIn("13800138000");
        mall.store().users.get(userId).isMaster = true;
        mall.store().records("orders").clear(); // the seed's orders (one in each state) aside
        // Statuses 0, 0, 1, 2 and 3 give the counts asserted below: two at status 0 for the
        // payment row, and one each at 1 and 2 for the two shipment rows; the status 3 order falls
        // in none of them.
        order(userId, 0, 100);
        order(userId, 0, 200);
        order(userId, 1, 300);
        order(userId, 2, 400);
        order(userId, 3, 500);
        // A single user whose parentId is the signed-in user makes the fans count read 1.
        Store.User fan = new Store.User();
        fan.userId = "10199";
        fan.phone = "13900000199";
        fan.parentId = userId;
        mall.store().users.put(fan.userId, fan);
        order(fan.userId, 3, 2590); // the fan's own

        final MainActivity main = personalTab();
        mall.idleUntil("the user's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "乐全用户".equals(text(main, R.id.tv_nickname));
            }
        });
        // The store keeps amounts in cents, as the recharge tests show by storing 5000 for 50, so
        // a balance of 5000 shows as 50 here.
        assertEquals("余额50", text(main, R.id.tv_balance));
        assertEquals("50元", text(main, R.id.tv_money));
        assertEquals("2", text(main, R.id.tv_payment_n_amount));
        assertEquals("1", text(main, R.id.tv_shipments_n_amount));
        assertEquals("1", text(main, R.id.tv_shipments_s_amount));
        assertEquals("1人", text(main, R.id.tv_fans));
        assertEquals("12元", text(main, R.id.tv_sales));
        assertEquals("乐推达人", text(main, R.id.tv_daren));
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        mall.signIn("13800138000");
        final MainActivity main = personalTab();
        mall.idleUntil("the user's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "乐全用户".equals(text(main, R.id.tv_nickname));
            }
        });
        // Each pair is a clickable view and the activity class it must start; the first five are
        // the order rows, in the order that orderStates follows.
        Object[][] rows = {
                {R.id.ll_all_orders, OrdersActivity.class}, {R.id.rl_payment_n, OrdersActivity.class},
                {R.id.rl_shipments_n, OrdersActivity.class}, {R.id.rl_shipments_s, OrdersActivity.class},
                {R.id.rl_slaes_return, OrdersActivity.class}, {R.id.ll_coupons, CouponsActivity.class},
                {R.id.ll_my_collections, CollectionsActivity.class}, {R.id.ll_browsing_history, BrowsingHistoryActivity.class},
                {R.id.ll_integral, IntegralActivity.class}, {R.id.ll_signin, SigninActivity.class},
                {R.id.tv_balance, BalanceActivity.class}, {R.id.ll_my_groupbuy, GroupBuyingActivity.class},
                {R.id.ll_call_center, CallCenterActivity.class}, {R.id.fl_setting, SettingActivity.class},
                {R.id.iv_avatar, SettingActivity.class}, {R.id.fl_message, MessageActivity.class},
                {R.id.tv_daren, ShowHtmlActivity.class}, {R.id.ll_rules, ShowHtmlActivity.class},
                {R.id.ll_wallet, ShowHtmlActivity.class}, {R.id.ll_fans, ShowHtmlActivity.class},
                {R.id.ll_sales, ShowHtmlActivity.class}, {R.id.ll_share_friends, ShowHtmlActivity.class}};
        // These are the status extras for the first five rows: 10 for all orders, then 0, 1 and 2
        // for the waiting rows, and 4 for returns, the same 4 the refund tests use to list
        // returns.
        int[] orderStates = {10, 0, 1, 2, 4};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById((Integer) rows[i][0]).performClick();
            // Taking the next started intent removes it, so each iteration checks only the intent
            // its own click started.
            Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) rows[i][1]).getName(), started.getComponent().getClassName());
            if (i < orderStates.length) {
                assertEquals(orderStates[i], started.getIntExtra("status", -1));
            }
        }
    }

    @Test
    public void signedOutTheCentreOffersTheLoginAndEachRowOpensIt() {
        // With no signIn the tab shows its signed-out defaults at once, so no idleUntil is needed.
        MainActivity main = personalTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals("余额0", text(main, R.id.tv_balance));
        assertEquals(View.GONE, main.findViewById(R.id.tv_payment_n_amount).getVisibility());
        // While signed out, each of these views, the login text included, must start LoginActivity
        // instead of its own screen.
        for (int id : new int[]{R.id.tv_login, R.id.ll_all_orders, R.id.ll_coupons, R.id.fl_setting, R.id.tv_balance}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

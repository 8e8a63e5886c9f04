/*
 * Runs ShoppingcartActivity under Robolectric against cart records that CartFixtures puts into
 * MallRule's store. open() builds the screen and waits for a given row count. row() scrolls a
 * position into view so its holder exists, and waitForMoney() idles until the total text matches.
 * The tests change a quantity and a check box, then settle. They delete the only checked good and
 * check that checkout is off. They also open an empty cart, which shows its recommendation list
 * and a link that closes the screen.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The cart as its own screen (ShoppingcartActivity, opened from a good's cart icon), over https. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingcartActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Both fields are set by open(), so row() and waitForMoney() work only after open() has been
     * called.
     */
    private ShoppingcartActivity cart;
    private RecyclerView list;

    private void open(final int rows) throws Exception {
        cart = Robolectric.buildActivity(ShoppingcartActivity.class).setup().get();
        list = (RecyclerView) cart.findViewById(R.id.recyclerview);
        mall.idleUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A matching count alone can be true before layout; waiting for the holder of row
                // 0 as well makes row() safe right away.
                return list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
    }

    private View row(int position) {
        // Without the scroll and the idle, a row outside the laid-out range has no holder, and
        // itemView would throw a NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void waitForMoney(final String money) throws Exception {
        mall.idleUntil("total " + money, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check compares the exact text, ￥ sign included, so "￥89" does not match
                // "89".
                return money.equals(((TextView) cart.findViewById(R.id.tv_money)).getText().toString());
            }
        });
    }

    @Test
    public void theCartChangesAndSettlesTheCheckedGoods() throws Exception {
        mall.signIn("13800138000");
        // Of the two records only the first is checked, which gives the ￥89 total below.
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        CartFixtures.inCart(mall.store(), "1003", 1, 0);
        open(2);
        waitForMoney("￥89");

        row(0).findViewById(R.id.iv_plus).performClick();
        // Pressing plus on row 0 doubles its quantity: 2 × 89 = 178.
        waitForMoney("￥178");
        row(1).findViewById(R.id.cb_item).performClick();
        // Checking row 1 adds its price: 178 + 69 = 247.
        waitForMoney("￥247");
        // The store is checked as well as the screen, so both changes must have been saved, not
        // only shown.
        List<JsonObject> stored = mall.store().records("cart", "10001");
        assertEquals(2, stored.get(0).get("quantity").getAsInt());
        assertEquals(1, stored.get(1).get("checked").getAsInt());

        cart.findViewById(R.id.tv_buy).performClick();
        Intent settle = mall.waitForStarted(SettleAccountsActivity.class);
        // The settle screen gets the ids of both checked goods, joined by a comma in row order.
        assertEquals("1001,1003", settle.getStringExtra("inventoryIds"));
    }

    @Test
    public void deletingTheOnlyCheckedGoodTurnsCheckoutOff() throws Exception {
        mall.signIn("13800138000");
        // The order is reversed here, so row 1 is the only checked good (1001).
        CartFixtures.inCart(mall.store(), "1003", 1, 0);
        CartFixtures.inCart(mall.store(), "1001", 1, 1);
        open(2);

        row(1).findViewById(R.id.ll_cart_com).performLongClick();
        // The delete waits for confirmation in the activity's confirmDialog; tv_sure confirms it.
        cart.confirmDialog.getContentView().findViewById(R.id.tv_sure).performClick();
        mall.idleUntil("1 row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // With no checked good left, the buy button must stop taking clicks.
        assertFalse(cart.findViewById(R.id.tv_buy).isClickable());
    }

    @Test
    public void anEmptyCartShowsRecommendationsAndItsLinkCloses() throws Exception {
        mall.signIn("13800138000");
        // With no cart records the adapter still holds 8 rows, the recommendations, while the buy
        // bar stays hidden.
        open(8);
        assertEquals(View.GONE, cart.findViewById(R.id.ll_buy).getVisibility());

        row(0).findViewById(R.id.tv_goto_homepage).performClick();
        assertEquals(true, cart.isFinishing());
    }
}

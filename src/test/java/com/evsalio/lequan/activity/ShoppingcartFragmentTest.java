/*
 * Drives the cart tab of MainActivity under Robolectric against the cart records that the
 * MallRule's store keeps for user 10001. Each test seeds rows with inCart, opens the tab with
 * openCart, then clicks rows, checkboxes and bottom-bar buttons. The fragment answers
 * asynchronously, so every check that depends on a reply goes through mall.idleUntil, waiting on
 * the row count, the total text, the tab badge or a toast. Assertions compare both what is on
 * screen and what the store now holds. The helpers read main, cartView and list, so they only work
 * after openCart has set them.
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab (ShoppingcartFragment in MainActivity) against the mall stand-in's cart of the seeded user. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingcartFragmentTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Set by openCart; the tab badge lives on this activity, not on the cart view.
     */
    private MainActivity main;
    /** the cart tab's view (the home tab holds views of the same ids) */
    private View cartView;
    /**
     * The cart's RecyclerView, holding goods rows, or on an empty cart its header, the
     * recommendations' header and the recommendations.
     */
    private RecyclerView list;

    /**
     * Adds a cart record for the seeded user; checked is 1 or 0, and only checked goods count
     * toward the total.
     */
    private void inCart(String commodityId, int quantity, int checked) {
        CartFixtures.inCart(mall.store(), commodityId, quantity, checked);
    }

    /**
     * Records come back in the order they were seeded, which is why tests index cart().get(0) and
     * get(1) against rows 0 and 1.
     */
    private List<JsonObject> cart() {
        return mall.store().records("cart", "10001");
    }

    /**
     * Builds a fresh MainActivity, switches to the cart tab and waits until the list shows the
     * given number of rows.
     */
    private void openCart(final int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_shoppingcart).performClick();
        // Without running the pending transaction, the fragment's view would not exist yet and
        // getView would return null.
        main.getSupportFragmentManager().executePendingTransactions();
        cartView = main.getSupportFragmentManager().findFragmentByTag("shoppingcartFragment").getView();
        list = (RecyclerView) cartView.findViewById(R.id.recyclerview);
        waitForRows(rows);
    }

    /**
     * Matching the count alone is not enough; the first row's type must also fit, so 8 rows needs
     * type 1 (the empty header) and any other count needs type 2 (a goods row).
     */
    private void waitForRows(final int rows) throws Exception {
        mall.idleUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the first row a goods row (type 2) once the cart's answer is in; the empty cart's eight rows
                // start with its header (1)
                return list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null
                        && list.getAdapter().getItemViewType(0) == (rows == 8 ? 1 : 2);
            }
        });
    }

    /**
     * Scrolls and idles the main looper first so the holder is laid out; a row that is off screen
     * would otherwise give a null holder.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Looks the id up inside cartView because the home tab holds views with the same ids.
     */
    private String text(int id) {
        return ((TextView) cartView.findViewById(id)).getText().toString();
    }

    private void waitForMoney(final String money) throws Exception {
        mall.idleUntil("total " + money, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return money.equals(text(R.id.tv_money));
            }
        });
    }

    private void waitForBadge(final String count) throws Exception {
        mall.idleUntil("the tab's count " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(((TextView) main.findViewById(R.id.tv_cart_amount)).getText().toString());
            }
        });
    }

    /**
     * With 1001 at 2 × ￥89 checked and 1003 unchecked, the total is ￥178.
     */
    @Test
    public void theCartListsTheGoodsAndTotalsTheCheckedOnes() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        inCart("1003", 1, 0);
        openCart(2);

        assertEquals("雪原 氨基酸洁面乳 120g", ((TextView) row(0).findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("2", ((TextView) row(0).findViewById(R.id.tv_num)).getText().toString());
        assertEquals("￥89", ((TextView) row(0).findViewById(R.id.tv_price)).getText().toString());
        waitForMoney("￥178");
        assertEquals(View.VISIBLE, cartView.findViewById(R.id.ll_buy).getVisibility());
    }

    /**
     * Plus on 1001 gives 3 × ￥89 = ￥267 and moves the badge from 62 (2 + 60) to 63; plus on 1004,
     * already at its stock, is refused and stays at 60; minus brings 1001 back to ￥178.
     */
    @Test
    public void plusAndMinusChangeTheQuantityUpToTheStock() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        inCart("1004", 60, 0); // all of its stock
        openCart(2);

        waitForBadge("62");
        row(0).findViewById(R.id.iv_plus).performClick();
        waitForMoney("￥267");
        assertEquals(3, cart().get(0).get("quantity").getAsInt());
        waitForBadge("63"); // the tab's count follows

        row(1).findViewById(R.id.iv_plus).performClick();
        // The refusal is checked right after the click, with no wait.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(60, cart().get(1).get("quantity").getAsInt());

        row(0).findViewById(R.id.iv_minus).performClick();
        waitForMoney("￥178");
        assertEquals(2, cart().get(0).get("quantity").getAsInt());
    }

    /**
     * Minus on a quantity of 1 removes the good from the list and from the store, leaving only
     * 1003.
     */
    @Test
    public void minusOnTheLastPieceTakesTheGoodOut() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 1, 1);
        inCart("1003", 1, 1);
        openCart(2);

        row(0).findViewById(R.id.iv_minus).performClick();
        waitForRows(1);
        assertEquals(1, cart().size());
        assertEquals("1003", cart().get(0).get("commodityId").getAsString());
    }

    /**
     * Checking 1003 adds ￥69 (178 + 69 = 247); the all-checked icon clears every check when all
     * are checked and sets them all again on the next press.
     */
    @Test
    public void checkingOneOrAllMovesTheTotal() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        inCart("1003", 1, 0);
        openCart(2);
        waitForMoney("￥178");

        row(1).findViewById(R.id.cb_item).performClick();
        waitForMoney("￥247");
        assertEquals(1, cart().get(1).get("checked").getAsInt());

        cartView.findViewById(R.id.iv_all_checked).performClick(); // all were checked: none now
        waitForMoney("￥0");
        assertEquals(0, cart().get(0).get("checked").getAsInt());
        assertEquals(0, cart().get(1).get("checked").getAsInt());

        cartView.findViewById(R.id.iv_all_checked).performClick();
        waitForMoney("￥247");
    }

    @Test
    public void aChangeTheStandInRefusesShowsItsMessage() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        openCart(1);
        // Changing the record in the store after the list has loaded makes the next plus point at
        // something the store no longer knows.
        cart().get(0).addProperty("inventoryId", "gone"); // taken out meanwhile (another device)

        row(0).findViewById(R.id.iv_plus).performClick();
        mall.idleUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "购物车中没有该商品".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * A long press opens the static confirmDialog; its sure button deletes 1001, leaving 1003 at
     * ￥69 and a badge of 1.
     */
    @Test
    public void aLongPressDeletesAfterTheConfirmation() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        inCart("1003", 1, 1);
        openCart(2);

        waitForBadge("3");
        row(0).findViewById(R.id.ll_cart_com).performLongClick();
        assertTrue(ShoppingcartFragment.confirmDialog.isShowing());
        ShoppingcartFragment.confirmDialog.getContentView().findViewById(R.id.tv_sure).performClick();
        waitForRows(1);
        assertEquals("1003", cart().get(0).get("commodityId").getAsString());
        waitForMoney("￥69");
        waitForBadge("1");
    }

    /**
     * Edit mode keeps its own selection apart from the checked flags: all three goods are checked,
     * yet delete with nothing selected toasts. Selecting rows 0 and 2 collects 1001 and 1005, and
     * delete then removes those two.
     */
    @Test
    public void inEditModeTheSelectedGoodsMoveToCollectionsOrAreDeleted() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        inCart("1003", 1, 1);
        inCart("1005", 1, 1);
        openCart(3);
        cartView.findViewById(R.id.layout_do).performClick();
        assertEquals("完成", text(R.id.tv_do));

        cartView.findViewById(R.id.tv_delete).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.cb_item).performClick();
        row(2).findViewById(R.id.cb_item).performClick();
        cartView.findViewById(R.id.tv_collection).performClick();
        mall.idleUntil("collected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        List<String> collected = new ArrayList<>();
        for (JsonObject c : mall.store().records("collections", "10001")) {
            collected.add(c.get("commodityId").getAsString());
        }
        assertTrue(collected.containsAll(Arrays.asList("1001", "1005")));
        assertFalse(collected.contains("1003"));

        cartView.findViewById(R.id.tv_delete).performClick();
        waitForRows(1);
        assertEquals("1003", cart().get(0).get("commodityId").getAsString());
    }

    /**
     * After one good is deleted, ticking both remaining goods makes the all-selected icon clear
     * them, so the next delete finds nothing selected.
     */
    @Test
    public void afterADeleteTickingTheRestSelectsAllAndTheIconUnselectsThem() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        inCart("1003", 1, 1);
        inCart("1005", 1, 1);
        openCart(3);
        cartView.findViewById(R.id.layout_do).performClick();
        row(2).findViewById(R.id.cb_item).performClick();
        cartView.findViewById(R.id.tv_delete).performClick();
        waitForRows(2);

        row(0).findViewById(R.id.cb_item).performClick();
        row(1).findViewById(R.id.cb_item).performClick();
        cartView.findViewById(R.id.iv_all_selected).performClick();
        cartView.findViewById(R.id.tv_delete).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Eight rows: the empty header, the recommendations' header and six recommendations, so row 2
     * is the first recommendation; the home link then hides the cart fragment.
     */
    @Test
    public void anEmptyCartShowsTheWayHomeAndRecommendations() throws Exception {
        mall.signIn("13800138000");
        openCart(8); // the empty header, the recommendations' header, six recommendations

        assertEquals(View.GONE, cartView.findViewById(R.id.ll_buy).getVisibility());
        assertEquals(View.GONE, cartView.findViewById(R.id.layout_do).getVisibility());
        assertEquals("南岸牧场 婴儿配方奶粉 1段 900g", ((TextView) row(2).findViewById(R.id.tv_desc)).getText().toString());
        row(0).findViewById(R.id.tv_goto_homepage).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("shoppingcartFragment").isHidden());
    }

    /**
     * Signed out, the seeded cart is not loaded and the empty layout's eight rows show.
     */
    @Test
    public void signedOutTheCartShowsNoGoods() throws Exception {
        inCart("1001", 2, 1);
        openCart(8);
        assertEquals(View.GONE, cartView.findViewById(R.id.ll_buy).getVisibility());
    }

    /**
     * A ￥69 total shows the add-on bar; its click passes the money as 6900, the ￥69 times 100.
     */
    @Test
    public void aSmallTotalOffersAddOnsWithTheMoneyItHolds() throws Exception {
        mall.signIn("13800138000");
        inCart("1003", 1, 1);
        openCart(1);
        waitForMoney("￥69");

        cartView.findViewById(R.id.ll_addon_item).performClick();
        Intent addOn = mall.waitForStarted(AddOnItemAvtivity.class);
        assertEquals(6900, addOn.getIntExtra("money", 0));
    }

    /**
     * Only checked goods count: 2 × ￥89 + 1005 = ￥406, so 1005 costs ￥228 here and the add-on bar
     * stays hidden. Settle passes the checked ids in list order, joined by commas.
     */
    @Test
    public void settlingTakesTheCheckedGoodsToCheckout() throws Exception {
        mall.signIn("13800138000");
        inCart("1001", 2, 1);
        inCart("1003", 1, 0);
        inCart("1005", 1, 1);
        openCart(3);
        waitForMoney("￥406");
        assertEquals(View.GONE, cartView.findViewById(R.id.ll_addon_item).getVisibility());

        cartView.findViewById(R.id.tv_buy).performClick();
        Intent settle = mall.waitForStarted(SettleAccountsActivity.class);
        assertEquals("normal", settle.getStringExtra("flag"));
        assertEquals("1001,1005", settle.getStringExtra("commodityIds"));
        assertEquals("1001,1005", settle.getStringExtra("inventoryIds"));
    }
}

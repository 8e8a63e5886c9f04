/*
 * Exercises the coupon chooser opened at checkout. Each test seeds cart rows and held coupons
 * through CartFixtures and opens the chooser through open. It then reads the list, the empty note,
 * a toast or the result intent. Fixture money is in cents, so a coupon worth 1000 shows as ￥10 and
 * a threshold of 20000 needs 200 yuan.
 */
package com.evsalio.lequan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evsalio.lequan.MallRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coupons (or red envelopes) usable for an order's goods and amount, and the one chosen handed back. */
@RunWith(RobolectricTestRunner.class)
public class CouponsUseActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Before
    public void signIn() {
        // Every test acts as the first test user, whose cart and coupons the fixtures fill.
        mall.signIn("13800138000");
    }

    /** Opens the chooser as checkout does, and waits until it has asked the stand-in. */
    private CouponsUseActivity open(String type, String flag, String inventoryIds, String amount) throws Exception {
        Intent intent = new Intent(mall.app(), CouponsUseActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("flag", flag);
        intent.putExtra("inventoryIds", inventoryIds);
        // The amount is sent only for a buy-now order. The normal flow leaves it out and relies on
        // the cart rows, which is why the test without a cart row gets a refusal.
        if (amount != null) {
            intent.putExtra("amount", amount);
        }
        final CouponsUseActivity coupons = Robolectric.buildActivity(CouponsUseActivity.class, intent).setup().get();
        mall.idleUntil("the coupons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any of three outcomes counts as loaded: the empty note, at least one row, or any
                // toast such as a refusal. Without the toast case, the refused request in the last
                // test would never meet the condition.
                return coupons.findViewById(R.id.tv_no_coupons).getVisibility() == View.VISIBLE
                        || list(coupons).getAdapter().getCount() > 0 || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return coupons;
    }

    private ListView list(Activity coupons) {
        return (ListView) coupons.findViewById(R.id.lv_coupons);
    }

    @Test
    public void theCouponsTheCartGoodsReachAreListedAndTheChosenOneHandedBack() throws Exception {
        CartFixtures.inCart(mall.store(), "1001", 2, 1); // 178 yuan
        CartFixtures.holdsCoupon(mall.store(), "c1601", 2, 10000, 1000);
        CartFixtures.holdsCoupon(mall.store(), "c1602", 2, 20000, 3000); // needs 200 yuan
        CartFixtures.holdsCoupon(mall.store(), "c1603", 1, 0, 500); // a red envelope
        CouponsUseActivity coupons = open("coupons", "normal", "1001", null);

        // 178 yuan reaches c1601's 100-yuan threshold but not c1602's 200. c1603 is a red envelope
        // and stays out of a coupons list, so one row remains.
        assertEquals(1, list(coupons).getAdapter().getCount());
        assertEquals("￥10", list(coupons).getAdapter().getItem(0));
        // Tapping the row finishes the chooser and returns the chosen coupon's id and its money in
        // cents.
        list(coupons).performItemClick(null, 0, 0);
        assertTrue(coupons.isFinishing());
        Intent result = shadowOf(coupons).getResultIntent();
        // The default passed here is false, so the assertion only holds when the chooser really
        // set the extra.
        assertTrue(result.getBooleanExtra("couponsUse", false));
        assertEquals("c1601", result.getStringExtra("couponsId"));
        assertEquals(1000, result.getIntExtra("couponsMoney", 0));
    }

    @Test
    public void buyNowCountsTheAmountAndRedEnvelopesComeUnderTheirOwnNames() throws Exception {
        CartFixtures.holdsCoupon(mall.store(), "c1602", 2, 20000, 3000);
        CartFixtures.holdsCoupon(mall.store(), "c1603", 1, 0, 500);
        // Buy-now uses no cart row. Three pieces of goods 1001 at 89 yuan make 267, which reaches
        // c1602's 200-yuan threshold, so ￥30 is the first row.
        CouponsUseActivity coupons = open("coupons", "buynow", "1001", "3"); // 267 yuan
        assertEquals("￥30", list(coupons).getAdapter().getItem(0));

        // For the same goods the red-envelope list includes c1603, whose 500 cents show as ￥5 in
        // its last row.
        CouponsUseActivity envelopes = open("redenvelope", "buynow", "1001", "1");
        assertEquals("￥5", list(envelopes).getAdapter().getItem(list(envelopes).getAdapter().getCount() - 1));
        envelopes.findViewById(R.id.btn_not_use).performClick();
        // The default here is true, so reading false proves the not-use button set the extra.
        assertEquals(false, shadowOf(envelopes).getResultIntent().getBooleanExtra("redenvelopeUse", true));
    }

    @Test
    public void noUsableCouponShowsTheEmptyNote() throws Exception {
        // Goods 1008 in the cart do not qualify for the only coupon held, so the list stays empty
        // and the note shows.
        CartFixtures.inCart(mall.store(), "1008", 1, 1);
        CartFixtures.holdsCoupon(mall.store(), "c1601", 2, 10000, 1000);
        CouponsUseActivity coupons = open("coupons", "normal", "1008", null);
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.tv_no_coupons).getVisibility());
    }

    @Test
    public void goodsNotInTheCartShowTheStandInsRefusal() throws Exception {
        // No cart row exists for goods 1001 in this test, so the request is refused with a toast.
        open("coupons", "normal", "1001", null);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }
}

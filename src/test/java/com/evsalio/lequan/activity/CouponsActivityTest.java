/*
 * Drives the coupon list screen against records in MallRule's store, signed in as the first test
 * user. Each test opens the screen with a "flag" extra that picks red envelopes or coupons. It
 * then polls the three tab counters through waitForCounts before reading rows from the first page
 * of the ViewPager.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** My coupons: red envelopes and coupons, each unused, used and expired. */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void redEnvelopesFromThePersonalCentreThenTheCouponsByState() throws Exception {
        mall.signIn("13800138000");
        final CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class,
                new Intent().putExtra("flag", "redEnvelope")).setup().get();
        // The counters fill in after the records are fetched, so the test idles until all three
        // match. This user's red envelopes are one unused, none used and none expired.
        waitForCounts(activity, "未使用(1)", "已使用(0)", "已过期(0)");
        // The unused tab is page 0 of the pager, and the list is looked up inside that page rather
        // than from the activity.
        ListView unused = (ListView) ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.xlistview);
        assertEquals("全场通用红包", Rows.text(unused, 0, R.id.tv_type));
        assertEquals("10", Rows.text(unused, 0, R.id.tv_money));

        // Switching to the coupons tab on the same screen reloads the counters, now from this
        // user's coupons.
        activity.findViewById(R.id.tv_coupons).performClick();
        waitForCounts(activity, "未使用(0)", "已使用(1)", "已过期(1)");
    }

    @Test
    public void aCouponTakenInTheCentreIsUnused() throws Exception {
        mall.signIn("13800138000");
        com.google.gson.JsonObject taken = new com.google.gson.JsonObject();
        taken.addProperty("userId", "10001");
        taken.addProperty("couponId", "c3");
        // Status 1 marks the record as unused. With it, the unused count rises from the 0 seen in
        // the first test to 1, while used and expired stay at 1.
        taken.addProperty("status", 1);
        taken.addProperty("getTime", System.currentTimeMillis());
        mall.store().records("userCoupons").add(taken);

        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class, new Intent().putExtra("flag", "coupon")).setup().get();
        waitForCounts(activity, "未使用(1)", "已使用(1)", "已过期(1)");
        ListView unused = (ListView) ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.xlistview);
        assertEquals("面部护肤", Rows.text(unused, 0, R.id.tv_type));
        assertEquals("满199元可用", Rows.text(unused, 0, R.id.tv_range));
        assertEquals("30", Rows.text(unused, 0, R.id.tv_money));
    }

    private void waitForCounts(final CouponsActivity activity, final String unused, final String used, final String expired) throws Exception {
        mall.idleUntil(unused + used + expired, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three counters must match in the same poll, since they are read separately
                // and may fill in at different moments.
                return unused.equals(text(activity, R.id.tv_unused)) && used.equals(text(activity, R.id.tv_used))
                        && expired.equals(text(activity, R.id.tv_overdated));
            }
        });
    }

    private static String text(CouponsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Covers the welfare screen's links and the coupon centre for the first test user. The centre
 * loads a first page of five rows and one more row through onLoadMore. Tapping a row's status
 * label takes that coupon, and the test checks the toast, the label and the user's coupon records.
 * Refusals come from tapping the same label again, or from adding another user's record before the
 * tap.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welfare screen and its coupon centre: coupons paged, taking one, taken again, none left. */
@RunWith(RobolectricTestRunner.class)
public class GetCouponsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void welfareOpensTheCouponCentreAndSignInOrLogin() throws Exception {
        // While signed out, the coupon link opens the centre directly, but the points link asks
        // for login first.
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        welfare.findViewById(R.id.tv_coupon).performClick();
        mall.waitForStarted(GetCouponsActivity.class);
        welfare.findViewById(R.id.tv_integral).performClick();
        mall.waitForStarted(LoginActivity.class);
        // Once signed in, the same points link opens SigninActivity instead of the login.
        mall.signIn("13800138000");
        welfare.findViewById(R.id.tv_integral).performClick();
        mall.waitForStarted(SigninActivity.class);
    }

    @Test
    public void theCouponsPagedThenOneTakenShowsInMyCouponsAndTakenAgainIsRefused() throws Exception {
        mall.signIn("13800138000");
        GetCouponsActivity activity = Robolectric.buildActivity(GetCouponsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlistview);
        // The first page holds five coupons, and the fifth is already sold out.
        waitForRows(list, 5);
        assertEquals("立即领取", Rows.text(list, 0, R.id.tv_status));
        assertEquals("满99可用", Rows.text(list, 0, R.id.tv_range));
        assertEquals("已领完", Rows.text(list, 4, R.id.tv_status));
        // Loading more adds a single row, so the second page holds one coupon.
        activity.onLoadMore();
        waitForRows(list, 6);
        assertEquals("休闲零食", Rows.text(list, 5, R.id.tv_type));

        // The label view is kept so its listener can be tapped a second time below.
        View take = Rows.view(list, 0).findViewById(R.id.tv_status);
        take.performClick();
        mall.waitForToast("领取成功,使用后还能领取哦～");
        assertEquals("已领取", Rows.text(list, 0, R.id.tv_status));
        // The flag is OR-ed over every record, so any unused c2 record of the user passes,
        // wherever it sits.
        boolean held = false;
        for (JsonObject t : mall.store().records("userCoupons", "10001")) {
            held |= t.get("couponId").getAsString().equals("c2") && t.get("status").getAsInt() == 1;
        }
        assertTrue(held);

        take.performClick(); // the row's old listener, as on a recycled row
        mall.waitForToast("您已领取过该优惠券，使用后再来领取吧");

        // The second entry of the more menu opens my coupons on its coupons tab.
        activity.findViewById(R.id.layout_do).performClick();
        PopupWindow menu = shadowOf(mall.app()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_more_menu)).getChildAt(1).performClick();
        Intent mine = mall.waitForStarted(CouponsActivity.class);
        assertEquals("coupon", mine.getStringExtra("flag"));
    }

    @Test
    public void theLastPieceTakenByAnotherUserMeanwhileIsRefused() throws Exception {
        mall.signIn("13800138000");
        GetCouponsActivity activity = Robolectric.buildActivity(GetCouponsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlistview);
        waitForRows(list, 5);
        assertEquals("奶粉辅食", Rows.text(list, 3, R.id.tv_type));
        // Another user's record for c5 is added after the list loaded, so it takes the last piece
        // while the row still offers it.
        JsonObject taken = new JsonObject();
        taken.addProperty("userId", "10005");
        taken.addProperty("couponId", "c5");
        taken.addProperty("status", 1);
        taken.addProperty("getTime", System.currentTimeMillis());
        mall.store().records("userCoupons").add(taken);

        // Row 3 holds c5, so taking it is refused.
        Rows.view(list, 3).findViewById(R.id.tv_status).performClick();
        mall.waitForToast("该优惠券已领完");
    }

    private void waitForRows(final ListView list, final int rows) throws Exception {
        mall.idleUntil(rows + " coupons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == rows;
            }
        });
    }
}

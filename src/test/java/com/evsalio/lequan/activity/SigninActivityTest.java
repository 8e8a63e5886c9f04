/*
 * Opens SigninActivity under Robolectric against the sign records in the MallRule's store, seeding
 * them with addSign. The tests check the month's signed-day count, the sign button's label, the
 * points that signing adds to user 10001, the refusal of a second sign and the rules popup. The
 * activity loads and answers asynchronously, so checks wait through mall.idleUntil or
 * mall.waitForToast.
 */
package com.evsalio.lequan.activity;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily sign-in: the month's signed days, signing today (points rise), a second time refused, the rules popup. */
@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void signTodayThenASecondTimeIsRefused() throws Exception {
        mall.signIn("13800138000");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Clears the sign records so that only the one seeded next counts toward the month.
        mall.store().records("signs").clear();
        // Uses day 01, or 02 when today is the first, so the seeded day is in this month but never
        // today and the count starts at 1.
        addSign(today.substring(0, 6) + (today.endsWith("01") ? "02" : "01")); // another day of this month
        final SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        mall.idleUntil("the month's days", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "本月已签到1天".equals(text(activity, R.id.tv_signin_days));
            }
        });
        assertEquals("签到", text(activity, R.id.tv_signin));

        activity.findViewById(R.id.tv_signin).performClick();
        mall.waitForToast("+5积分");
        assertEquals("已签到", text(activity, R.id.tv_signin));
        assertEquals("本月已签到2天", text(activity, R.id.tv_signin_days));
        // Signing adds 5, so the seeded user ends at 125.
        assertEquals(125, mall.store().users.get("10001").integral);

        // A second press the same day is refused with a toast and leaves the points at 125.
        activity.findViewById(R.id.tv_signin).performClick();
        mall.waitForToast("今天已经签到过了，明天再来吧");
        assertEquals(125, mall.store().users.get("10001").integral);
    }

    @Test
    public void aDaySignedTodayShowsSignedAndTheRulesPopupOpens() throws Exception {
        mall.signIn("13800138000");
        addSign(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        final SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        mall.idleUntil("signed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已签到".equals(text(activity, R.id.tv_signin));
            }
        });
        activity.findViewById(R.id.tv_signin_rule).performClick();
        // The rules open in a PopupWindow, taken as the latest one the application's shadow has
        // seen.
        PopupWindow rules = shadowOf(mall.app()).getLatestPopupWindow();
        assertTrue(rules.isShowing());
    }

    /**
     * Stores a sign for user 10001 with its date as yyyyMMdd, the format the tests build from
     * today.
     */
    private void addSign(String date) {
        JsonObject sign = new JsonObject();
        sign.addProperty("userId", "10001");
        sign.addProperty("date", date);
        mall.store().records("signs").add(sign);
    }

    private static String text(SigninActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Runs ShareMakeMoneyActivity under Robolectric with a user signed in through MallRule, opened
 * with the extra flag "normal". The first test waits for the goods rows, checks two goods names
 * and the earnings, then clicks the share icon, the search bar, the earnings and layout_do, and
 * checks what each one starts. The second test adds a fourth record to the store's shareGoods list
 * before opening the screen. It then waits for the earnings, which must still read 32.7.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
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

/** Share and earn (started by no screen of the app): the goods to share, the earnings, share, its three buttons. */
@RunWith(RobolectricTestRunner.class)
public class ShareMakeMoneyActivityTest {
    /**
     * Each test goes through this rule to sign in, reach the store, idle the looper and catch
     * started activities.
     */
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void theGoodsToShareAndTheEarningsThenShareAndTheButtons() throws Exception {
        mall.signIn("13800138001");
        // setup() takes the activity through create, start and resume, so the request for its data
        // is already under way when get() returns.
        final ShareMakeMoneyActivity activity = Robolectric.buildActivity(ShareMakeMoneyActivity.class,
                new Intent().putExtra("flag", "normal")).setup().get();
        // The goods views are missing right after setup(), so the test idles until the first one
        // exists before it reads any text.
        mall.idleUntil("the goods to share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.tv_name1) != null;
            }
        });
        assertEquals("南岸牧场 婴儿配方奶粉 1段 900g", text(activity, R.id.tv_name1));
        assertEquals("花溪 丝绒雾面口红", text(activity, R.id.tv_name3));
        assertEquals("32.7", text(activity, R.id.tv_money));

        activity.findViewById(R.id.iv_share1).performClick();
        // The share goes through a chooser, so the intent that actually carries the text sits
        // inside the chooser's EXTRA_INTENT.
        Intent send = shadowOf(mall.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link must name the first goods (c=1005) and the share id 10002.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("detail.html?c=1005&shareId=10002"));

        activity.findViewById(R.id.rl_search).performClick();
        mall.waitForStarted(SearchGoodsActivity.class);
        activity.findViewById(R.id.tv_earnings).performClick();
        mall.waitForStarted(BalanceActivity.class);
        activity.findViewById(R.id.layout_do).performClick();
        // The -1 default makes a missing flag extra fail the check instead of passing quietly.
        assertEquals(1, mall.waitForStarted(ShowHtmlActivity.class).getIntExtra("flag", -1));
    }

    @Test
    public void aFourthGoodsToShareStillShowsTheEarnings() throws Exception {
        mall.signIn("13800138001");
        // Commission 890 on goods 1001 is extra data; the earnings below must stay at 32.7 anyway.
        JsonObject goods = new JsonObject();
        goods.addProperty("commodityId", "1001");
        goods.addProperty("commission", 890);
        mall.store().list("shareGoods").add(goods);
        final ShareMakeMoneyActivity activity = Robolectric.buildActivity(ShareMakeMoneyActivity.class,
                new Intent().putExtra("flag", "normal")).setup().get();
        mall.idleUntil("the earnings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because text() would throw on a view that does not
                // exist yet.
                return activity.findViewById(R.id.tv_money) != null && "32.7".equals(text(activity, R.id.tv_money));
            }
        });
    }

    /**
     * Throws ClassCastException when the id is not a TextView.
     */
    private static String text(ShareMakeMoneyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

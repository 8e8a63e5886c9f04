/*
 * Tests MessageActivity as reached from the home screen's message icon. It covers the list for
 * each kind with its unread marks, opening a message's target screen, the login when signed out,
 * and a not-signed-in answer. open() taps the icon and builds MessageActivity from the intent
 * MainActivity started, so the screen gets the extras the app passes. listed idles until the
 * adapter holds the expected count and, if there are messages, the first row's body matches. text
 * builds a row from the adapter to read it.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the home message icon, the user's messages by kind with their unread marks, a message opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private MessageActivity screen;

    private MessageActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_messgae).performClick();
        // waitForStarted returns the intent MainActivity started; building from it keeps its
        // extras.
        screen = Robolectric.buildActivity(MessageActivity.class, mall.waitForStarted(MessageActivity.class)).setup().get();
        return screen;
    }

    /** The list once it shows this many messages, the newest with this text (none: the empty text). */
    private ListView listed(final int count, final String newest) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.lv_message);
        mall.idleUntil(count + " messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With a count of 0 the body check is skipped, and the empty-state view must be
                // shown instead.
                return list.getAdapter().getCount() == count
                        && (count > 0 ? text(R.id.tv_body, 0).equals(newest) : screen.findViewById(R.id.tv_no_data).isShown());
            }
        });
        return list;
    }

    private String text(int id, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lv_message);
        // getView with a null convertView inflates a fresh row, so text can be read even for rows
        // not laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int unread(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void theMessagesOfEachKindShowWithTheUnreadMarksOfTheOthers() throws Exception {
        mall.signIn("13800138000");
        open();
        listed(2, "春季活动会场开启");
        assertEquals("雪原洁面乳限时特价，快来看看", text(R.id.tv_body, 1));
        // The kind on screen has no mark; logistics still shows unread and system does not.
        assertEquals(View.GONE, unread(R.id.tv_discount_unread));
        assertEquals(View.VISIBLE, unread(R.id.tv_logistics_unread));
        assertEquals(View.GONE, unread(R.id.tv_system_unread));

        screen.findViewById(R.id.ll_logistics).performClick();
        listed(1, "您的订单已发货");
        // Opening logistics clears its mark; the loop then checks every stored message of user
        // 10001 has read set to 1, naming its kind on failure.
        assertEquals(View.GONE, unread(R.id.tv_logistics_unread));
        for (JsonObject m : mall.store().records("messages", "10001")) {
            assertEquals(m.get("kind").getAsString(), 1, m.get("read").getAsInt());
        }

        screen.findViewById(R.id.ll_money).performClick();
        // The money kind has no messages, so the empty text shows.
        listed(0, null);
    }

    @Test
    public void aMessageOpensWhereItsFieldsPoint() throws Exception {
        mall.signIn("13800138000");
        open();
        ListView list = listed(2, "春季活动会场开启");
        // The first message carries a link, opened in WebGoodsH5Activity; the second carries a
        // commodity id, opened in GoodDetailActivity.
        list.performItemClick(null, 0, 0);
        assertEquals("http://h5.mall.example/activityconfig/activityIndex.html?id=spring",
                mall.waitForStarted(WebGoodsH5Activity.class).getStringExtra("linkUrl"));
        list.performItemClick(null, 1, 1);
        assertEquals("1002", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));

        screen.findViewById(R.id.ll_logistics).performClick();
        list = listed(1, "您的订单已发货");
        list.performItemClick(null, 0, 0);
        // A logistics message passes its carrier code and waybill number to LogisticsActivity.
        Intent logistics = mall.waitForStarted(LogisticsActivity.class);
        assertEquals("zhongtong", logistics.getStringExtra("logisticsCode"));
        assertEquals("ZT100200300", logistics.getStringExtra("logisticsNo"));

        screen.findViewById(R.id.ll_system).performClick();
        list = listed(1, "您参加的拼团还差一人成团");
        list.performItemClick(null, 0, 0);
        // A system message about a group buy opens GroupDetailActivity with its groupBuyId.
        assertEquals("gb1", mall.waitForStarted(GroupDetailActivity.class).getStringExtra("groupBuyId"));
    }

    @Test
    public void signedOutTheMessageIconOpensTheLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_messgae).performClick();
        // With no sign-in the icon starts LoginActivity instead of the messages.
        mall.waitForStarted(LoginActivity.class);
    }

    @Test
    public void anAnswerOfNotSignedInShowsItsMessage() throws Exception {
        mall.signIn("13800138000");
        mall.store().tokens.clear(); // the session ended on the server
        open();
        mall.idleUntil("the toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请先登录".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused load leaves the list's adapter empty.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_message)).getAdapter().getCount());
    }
}

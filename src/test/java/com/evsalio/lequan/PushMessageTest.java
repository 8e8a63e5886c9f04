/*
 * Each test builds a push message from key and value extras, hands it to the push agent's click
 * handler as a tapped notification would, and reads the screens the app then starts from
 * Robolectric's queue of started intents. A test first sets up MainActivity and takes one intent
 * off that queue, so later reads see only what the taps start. The cases cover each type's screen
 * and extras, a closed app, and messages that lack a type or the extra their type needs.
 */
package com.evsalio.lequan;

import android.content.Intent;

import com.evsalio.lequan.activity.GoodDetailActivity;
import com.evsalio.lequan.activity.GroupBuyingActivity;
import com.evsalio.lequan.activity.GroupDetailActivity;
import com.evsalio.lequan.activity.LogisticsActivity;
import com.evsalio.lequan.activity.MainActivity;
import com.evsalio.lequan.activity.WebGoodsH5Activity;
import com.evsalio.lequan.activity.WelcomeActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A tapped push notification opens the screen that its type names (MyApplication's click handler). */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Extras come in key, value pairs; a trailing key with no value is dropped, because the loop
     * needs i + 1 inside the array.
     */
    private void tap(String... extras) {
        UMessage message = new UMessage();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            message.extra.put(extras[i], extras[i + 1]);
        }
        PushAgent.getInstance(mall.app()).notificationClicked(mall.app(), message);
    }

    /**
     * Takes the oldest started intent off the queue, or null when none is left; each call uses one
     * up.
     */
    private Intent next() {
        return shadowOf(mall.app()).getNextStartedActivity();
    }

    @Test
    public void eachTypeOpensItsScreenOverTheRunningApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        next();

        tap("type", "1", "commodityid", "1002");
        Intent goods = next();
        assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1002", goods.getStringExtra("commodityId"));
        // Only the link extra is checked for type 2, not the class of the screen it opens.
        tap("type", "2", "url", "http://h5.mall.example/activityconfig/activityIndex.html?id=spring");
        assertEquals("http://h5.mall.example/activityconfig/activityIndex.html?id=spring", next().getStringExtra("linkUrl"));
        tap("type", "3", "groupid", "g1");
        Intent group = next();
        assertEquals(GroupDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g1", group.getStringExtra("groupBuyId"));
        tap("type", "4");
        assertEquals(GroupBuyingActivity.class.getName(), next().getComponent().getClassName());
        tap("type", "5", "logisticsCode", "zhongtong", "logisticNo", "ZT100200300");
        Intent logistics = next();
        assertEquals(LogisticsActivity.class.getName(), logistics.getComponent().getClassName());
        assertEquals("ZT100200300", logistics.getStringExtra("logisticsNo"));
    }

    @Test
    public void withTheAppClosedTheWelcomeScreenGoesUnderIt() {
        // With the app gone, one tap starts two screens, and the set compares them without fixing
        // their order.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // the app closed
        next();
        tap("type", "2", "url", "http://h5.mall.example/share/shareToFriendPage.html");
        Set<String> started = new HashSet<>();
        started.add(next().getComponent().getClassName());
        started.add(next().getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(WelcomeActivity.class.getName(),
                WebGoodsH5Activity.class.getName())), started);
    }

    @Test
    public void aMessageWithoutTheExtraItsTypeNeedsOpensNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        next();
        // Three taps without what their type needs; a single null read shows that none of them
        // queued a screen.
        tap("type", "1");
        tap("type", "5", "logisticsCode", "zhongtong");
        tap("type", "9");
        assertNull(next());
    }

    @Test
    public void aMessageWithoutATypeOpensNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        next();
        // The commodity extra alone, with no type key, is not enough to open a screen.
        tap("commodityid", "1002");
        assertNull(next());
    }
}

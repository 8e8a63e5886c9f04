/*
 * Tests the goods tab of the collections screen against collection records put straight into the
 * store. Each record carries a createTime, and the list is expected newest first, so the record
 * with the higher time is on top. twoCollected() signs in, stores 1004 at time 1 and 1002 at time
 * 2, opens the screen and waits until Rows counts two goods. The tests then tap, share, long-press
 * to cancel, or turn on the share board, and check the intents, popups and store that follow.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.Rows;
import com.evsalio.lequan.ShareBoard;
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

/** My collections, the goods tab: the goods newest first, one opening its screen, share, a sharer's share pictures, one cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /** The user, signed in, has collected 1004 then 1002: the goods tab once both have come. */
    private ListView twoCollected() throws Exception {
        mall.signIn("13800138000");
        collect("1004", 1);
        // createTime 2 is later than 1, so 1002 is expected on row 0 and 1004 on row 1.
        collect("1002", 2);
        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        // Searching from the view pager finds the goods tab's list.
        final ListView list = (ListView) activity.findViewById(R.id.viewPager).findViewById(R.id.xlistview);
        mall.idleUntil("the goods", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 2;
            }
        });
        return list;
    }

    @Test
    public void theGoodsCollectedNewestFirstOpenAndShare() throws Exception {
        ListView list = twoCollected();
        // Row 0 is the newer collection, 1002; row 1 shows the price of 1004.
        assertEquals("花溪 玻尿酸补水面膜 10片", Rows.text(list, 0, R.id.tv_desc));
        assertEquals("￥129", Rows.text(list, 1, R.id.tv_price));

        // Row 1 is the older collection, commodity 1004.
        Rows.tap(list, 1);
        assertEquals("1004", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));

        // Sharing row 0 goes through the system chooser, whose wrapped SEND intent's text carries
        // the detail link with c=1002.
        Rows.view(list, 0).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(mall.app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://h5.mall.example/commodity/detail.html?c=1002"));
    }

    @Test
    public void oneCancelledWithTheConfirmPopupLeavesTheList() throws Exception {
        ListView list = twoCollected();
        // The listener is called with row 0's view and position 1, which the test expects to be
        // 1002. After the confirm, only 1004 is left.
        list.getOnItemLongClickListener().onItemLongClick(list, Rows.view(list, 0), 1, 1);
        PopupWindow confirm = shadowOf(mall.app()).getLatestPopupWindow();
        assertEquals("是否确认删除?", ((TextView) confirm.getContentView().findViewById(R.id.tv_prompt)).getText().toString());
        confirm.getContentView().findViewById(R.id.tv_sure).performClick();
        // The removal is done once the list reloads to one row; the store then holds a single
        // collection for user 10001.
        mall.idleUntil("the goods left", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 1;
            }
        });
        assertEquals("花溪 丝绒雾面口红", Rows.text(list, 0, R.id.tv_desc));
        assertEquals(1, mall.store().records("collections", "10001").size());
    }

    @Test
    public void aSharersBoardSavesTheSharePicturesAndCopiesTheText() throws Exception {
        mall.signIn("13800138000");
        collect("1002", 1);
        // Saving the share pictures needs the external storage write permission, which is granted
        // before the share.
        shadowOf(mall.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((MyApplication) mall.app()).setShareBoardEnabled(true);
        // The screen is built after the share board is enabled, so the share tap below uses the
        // board.
        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.viewPager).findViewById(R.id.xlistview);
        mall.idleUntil("the goods", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 1;
            }
        });
        Rows.view(list, 0).findViewById(R.id.iv_share).performClick();
        // The board's copied text is compared with the good's share text, and two pictures are
        // expected saved for this good.
        assertEquals("一片补水一整天", ShareBoard.savePictures(mall));
        assertEquals(2, ShareBoard.picturesSaved(mall));
        // The latest popup afterwards shows the auth_content_6 string.
        PopupWindow prompt = shadowOf(mall.app()).getLatestPopupWindow();
        assertEquals(activity.getString(R.string.auth_content_6),
                ((TextView) prompt.getContentView().findViewById(R.id.tv_content)).getText().toString());
    }

    /** The user collects the goods, as the goods detail's collect does. */
    private void collect(String commodityId, long createTime) {
        // createTime decides the order the list shows; 10001 is the signed-in user's id.
        JsonObject collection = new JsonObject();
        collection.addProperty("userId", "10001");
        collection.addProperty("commodityId", commodityId);
        collection.addProperty("createTime", createTime);
        mall.store().records("collections").add(collection);
    }
}

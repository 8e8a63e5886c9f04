/*
 * Seeds history records for user 10001 with rising createTime and opens BrowsingHistoryActivity,
 * which lists them newest first; the Rows helpers read its rows. A row tap opens
 * GoodDetailActivity with the commodity id. A row's share icon either starts the system chooser
 * with text holding the goods' detail link, or, with the share board on and storage writing
 * granted, saves the share pictures and shows a prompt.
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

/** The goods the user has seen, newest first; a row opens its goods; share; a sharer's share pictures. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingHistoryActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void theGoodsSeenNewestFirstOpenAndShare() throws Exception {
        mall.signIn("13800138000");
        // createTime values 1, 2 and 3 make 1003 the newest, so it is row 0 and 1005 is row 1.
        see("1001", 1);
        see("1005", 2);
        see("1003", 3);

        BrowsingHistoryActivity activity = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.xlistview);
        mall.idleUntil("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 3;
            }
        });
        assertEquals("普罗旺庭 薰衣草护手霜 75ml", Rows.text(list, 0, R.id.tv_desc));
        assertEquals("￥69", Rows.text(list, 0, R.id.tv_price));
        assertEquals("南岸牧场 婴儿配方奶粉 1段 900g", Rows.text(list, 1, R.id.tv_desc));

        // Tapping row 1 opens its goods, commodity 1005.
        Rows.tap(list, 1);
        assertEquals("1005", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));

        Rows.view(list, 0).findViewById(R.id.iv_share).performClick();
        // Without the share board, the chooser wraps a send intent whose text links to detail.html
        // with c set to row 0's commodity.
        Intent chooser = shadowOf(mall.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("detail.html?c=1003"));
    }

    @Test
    public void aSharersBoardSavesTheSharePicturesAndCopiesTheText() throws Exception {
        mall.signIn("13800138000");
        see("1003", 1);
        // The storage grant and the board switch are both set before the screen opens.
        shadowOf(mall.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((MyApplication) mall.app()).setShareBoardEnabled(true);
        BrowsingHistoryActivity activity = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.xlistview);
        mall.idleUntil("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 1;
            }
        });
        Rows.view(list, 0).findViewById(R.id.iv_share).performClick();
        // savePictures returns the text the board copies, which is the goods' share text; one
        // picture is saved for these goods.
        assertEquals("薰衣草香，滋润不油腻", ShareBoard.savePictures(mall));
        assertEquals(1, ShareBoard.picturesSaved(mall));
        PopupWindow prompt = shadowOf(mall.app()).getLatestPopupWindow();
        // After saving, a prompt popup shows the auth_content_6 string.
        assertEquals(activity.getString(R.string.auth_content_6),
                ((TextView) prompt.getContentView().findViewById(R.id.tv_content)).getText().toString());
    }

    /** The user sees the goods, as the goods detail records it. */
    private void see(String commodityId, long createTime) {
        // userId 10001 ties the record to the signed-in user, and createTime sets its place in the
        // newest-first order.
        JsonObject seen = new JsonObject();
        seen.addProperty("userId", "10001");
        seen.addProperty("commodityId", commodityId);
        seen.addProperty("createTime", createTime);
        mall.store().records("history").add(seen);
    }
}

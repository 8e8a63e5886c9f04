/*
 * Covers a master's fan list and the invite screens. Tests sign in as the second test user, a
 * master, or as the first, who is not. List tests wait on row counts, search by typing and tapping
 * search, and sort by tapping the money header twice. Invite tests check through waitForStarted
 * which screen a tap starts, then build that screen directly to read its content.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The master's fans, their search and sorts, and the invite screens (my QR code, my recommend code). */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void theFansNewestFirstThenSearchedAndSortedByTheMoneyTheyBrought() throws Exception {
        mall.signIn("13800138001");
        FansActivity activity = Robolectric.buildActivity(FansActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.xlistview);
        // This master has eight fans, newest first, so row 0 and row 7 hold the newest and the
        // oldest.
        waitForRows(list, 8);
        assertEquals("阿宝", Rows.text(list, 0, R.id.tv_name));
        assertEquals("小雨", Rows.text(list, 7, R.id.tv_name));

        ((EditText) activity.findViewById(R.id.et_search)).setText("小");
        activity.findViewById(R.id.tv_search).performClick();
        // Only the two fans whose names contain the searched text remain.
        waitForRows(list, 2);
        assertEquals("小鹿", Rows.text(list, 0, R.id.tv_name));

        activity.findViewById(R.id.rl_money).performClick(); // least first
        waitForRows(list, 2);
        assertEquals("小鹿", Rows.text(list, 0, R.id.tv_name));
        activity.findViewById(R.id.rl_money).performClick(); // most first
        // The count is two both before and after this second tap, so the wait also checks the
        // first name to tell the new order from the old.
        mall.idleUntil("most first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 2 && "小雨".equals(Rows.text(list, 0, R.id.tv_name));
            }
        });
        // With most first, the top row shows the largest amount brought, formatted in yuan.
        assertEquals("￥22.8", Rows.text(list, 0, R.id.tv_money));
    }

    @Test
    public void aUserWhoIsNoMasterGetsTheStandInsMessage() throws Exception {
        // The first test user is no master, so the screen answers with the refusal toast instead
        // of a list.
        mall.signIn("13800138000");
        Robolectric.buildActivity(FansActivity.class).setup();
        mall.idleUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您还不是乐推达人".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void inviteOpensMyQrCodeAndMyRecommendCode() throws Exception {
        mall.signIn("13800138001");
        FansActivity activity = Robolectric.buildActivity(FansActivity.class).setup().get();
        activity.findViewById(R.id.tv_fans).performClick();
        mall.waitForStarted(ShareFriendsActivity.class);

        // After the tap is confirmed, the invite screen is built directly rather than from the
        // started intent.
        ShareFriendsActivity invite = Robolectric.buildActivity(ShareFriendsActivity.class).setup().get();
        invite.findViewById(R.id.ll_my_qrcode).performClick();
        mall.waitForStarted(QRCodeActivity.class);
        invite.findViewById(R.id.ll_my_recommendcode).performClick();
        mall.waitForStarted(RecommendCodeActivity.class);

        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // A drawable on the image view shows the code image was produced.
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
    }

    @Test
    public void myRecommendCodeSharesAndOpensItsExplanation() throws Exception {
        mall.signIn("13800138001");
        final RecommendCodeActivity activity = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
        // The recommend code arrives after a request, so the test waits until the label shows the
        // second user's code.
        mall.idleUntil("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "LQ10002".equals(((TextView) activity.findViewById(R.id.tv_recommendcode)).getText().toString());
            }
        });
        activity.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser whose wrapped send intent carries the code in its text.
        Intent send = shadowOf(mall.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("推荐码：LQ10002"));
        activity.findViewById(R.id.tv_explain).performClick();
        // The explanation link opens the web screen with the same code as a query parameter.
        assertTrue(mall.waitForStarted(WebGoodsH5Activity.class).getStringExtra("linkUrl").contains("recommendCode=LQ10002"));
    }

    private void waitForRows(final ListView list, final int rows) throws Exception {
        mall.idleUntil(rows + " fans", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must equal the expected number exactly, so a page still loading or an
                // old result keeps the wait going.
                return Rows.count(list) == rows;
            }
        });
    }
}

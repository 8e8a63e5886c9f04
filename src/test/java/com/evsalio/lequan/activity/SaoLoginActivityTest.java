/*
 * Drives SaoLoginActivity against MallRule's store: each test signs a user in, opens the screen
 * with a scanned token extra, taps confirm or cancel, waits for the screen's toast and then reads
 * what the store kept under qrLogins. Store records persist within a test, so a second scan of the
 * same token meets the first answer.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** QR sign-in: the scanned token's web sign-in confirmed or cancelled, as useradmin/qrcodeSet.html stores it. */
@RunWith(RobolectricTestRunner.class)
public class SaoLoginActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * setup() runs the screen through create, start and resume, so its token extra has been read
     * and its buttons exist before the activity is returned.
     */
    private SaoLoginActivity scanned(String token) {
        Intent intent = new Intent(mall.app(), SaoLoginActivity.class).putExtra("token", token);
        return Robolectric.buildActivity(SaoLoginActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingAndCancellingAreStored() throws Exception {
        mall.signIn("13800138000");
        SaoLoginActivity confirm = scanned("web-token-1");
        confirm.findViewById(R.id.btn_sure).performClick();
        mall.waitForToast("登录成功");
        assertTrue(confirm.isFinishing());

        SaoLoginActivity cancel = scanned("web-token-2");
        cancel.findViewById(R.id.tv_cancel).performClick();
        mall.waitForToast("取消登录");
        assertTrue(cancel.isFinishing());

        // Records keep answering order: the confirm comes first with the signed-in user's id 10001
        // and status 1, the cancel second with status 0; the cancel's user id is not checked.
        List<JsonObject> answers = mall.store().records("qrLogins");
        assertEquals(2, answers.size());
        assertEquals("web-token-1 10001 1", answers.get(0).get("token").getAsString() + " "
                + answers.get(0).get("userId").getAsString() + " " + answers.get(0).get("status").getAsString());
        assertEquals("web-token-2 0", answers.get(1).get("token").getAsString() + " " + answers.get(1).get("status").getAsString());
    }

    @Test
    public void anAnsweredTokenIsRefusedAndAScreenWithoutOneCloses() throws Exception {
        mall.signIn("13800138000");
        scanned("web-token-1").findViewById(R.id.btn_sure).performClick();
        mall.waitForToast("登录成功");
        // The token was already confirmed above, so this second confirm is refused and the screen
        // stays open, unlike after a successful answer.
        SaoLoginActivity again = scanned("web-token-1");
        again.findViewById(R.id.btn_sure).performClick();
        mall.waitForToast("二维码已失效，请刷新后重新扫描");
        assertTrue(!again.isFinishing());

        // Without a token extra the screen finishes during setup and shows the program_exception
        // string as a toast, so it is read at once with no wait.
        SaoLoginActivity none = Robolectric.buildActivity(SaoLoginActivity.class, new Intent(mall.app(), SaoLoginActivity.class)).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.program_exception), ShadowToast.getTextOfLatestToast());
    }
}

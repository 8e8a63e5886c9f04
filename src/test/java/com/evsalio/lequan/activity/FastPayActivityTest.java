/*
 * Checks turning fast pay on from its screen. switchWith opens the screen in the off state for the
 * first test user, taps confirm and types a password into the popup. Each test then reads the
 * toast, the state label and the user's pay account record. After a successful switch, the wallet
 * tab reopens the screen with the stored state.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Fast pay: turned on with the pay password, kept by the payment service, shown again from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class FastPayActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private JsonObject payAccount() {
        // The first pay account record of user 10001; the switch changes its isFree field.
        return mall.store().records("payAccounts", "10001").get(0);
    }

    private FastPayActivity switchWith(String password) {
        mall.signIn("13800138000");
        FastPayActivity fastPay = Robolectric.buildActivity(FastPayActivity.class,
                new Intent().putExtra("isFree", 0).putExtra("limit", 20000)).setup().get();
        assertEquals("免密支付未开启", ((TextView) fastPay.findViewById(R.id.tv_state)).getText().toString());
        fastPay.findViewById(R.id.btn_sure).performClick();
        // Confirming opens a password popup, and the latest popup window is the one just shown.
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        LePayFragmentTest.typePassword(popup, password);
        return fastPay;
    }

    @Test
    public void thePayPasswordTurnsFastPayOnAndTheWalletShowsItAgain() throws Exception {
        FastPayActivity fastPay = switchWith("111111");
        mall.waitForToast("操作成功");
        assertEquals("免密支付已开启,额度:￥200", ((TextView) fastPay.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(1, payAccount().get("isFree").getAsInt());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_lepay).performClick();
        // The tab switch leaves work on the main looper, so it is run before the fast pay entry is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = LePayFragmentTest.tapUntilStarted(mall, main.findViewById(R.id.ll_fast_pay), FastPayActivity.class);
        // The extras come from the stored account: isFree is now 1 and the limit stays 20000.
        assertEquals(1, again.getIntExtra("isFree", 0));
        assertEquals(20000, again.getIntExtra("limit", 0));
    }

    @Test
    public void aWrongPayPasswordLeavesItOff() throws Exception {
        FastPayActivity fastPay = switchWith("222222");
        mall.waitForToast("支付密码错误");
        assertEquals("免密支付未开启", ((TextView) fastPay.findViewById(R.id.tv_state)).getText().toString());
        // A wrong password changes neither the label nor the stored flag.
        assertEquals(0, payAccount().get("isFree").getAsInt());
    }
}

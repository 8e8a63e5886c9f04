/*
 * Drives RechargeActivity through both payment ways and checks what the MallRule store recorded.
 * open signs in, builds the screen and types the amount. The payment answer comes back either
 * through WXPayEntryActivity, built here from the intent the app started, or as a toast that the
 * test idles for. Amounts are recorded in cents, and an unpaid recharge leaves the balance as it
 * was.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.EditText;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.activity.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recharging the balance with WeChat or Alipay: both answer unpaid, the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Signing in comes before the build, so the screen starts out signed in.
     */
    private RechargeActivity open(String amount) {
        mall.signIn("13800138000");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_limit)).setText(amount);
        return recharge;
    }

    @Test
    public void weChatAnswersUnpaid() throws Exception {
        RechargeActivity recharge = open("50");
        // No way is chosen before the tap, so the default way applies, and it starts
        // WXPayEntryActivity.
        recharge.findViewById(R.id.btn_sure).performClick();
        Intent wechat = mall.waitForStarted(WXPayEntryActivity.class);
        // Building the entry screen from the started intent is what delivers the payment answer
        // and raises the failure toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        List<JsonObject> recharges = mall.store().records("recharges");
        // The typed "50" is stored as 5000 cents, and the user's balance stays at 5000 because the
        // recharge is unpaid.
        assertEquals(5000, recharges.get(0).get("money").getAsInt());
        assertFalse(recharges.get(0).get("paid").getAsBoolean());
        assertEquals(5000, mall.store().users.get("10001").balance);
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        RechargeActivity recharge = open("12.34");
        // Tapping the Alipay row selects that way, and its recharge is recorded with rechargeType
        // 2.
        recharge.findViewById(R.id.ll_ali).performClick();
        recharge.findViewById(R.id.btn_sure).performClick();
        mall.idleUntil("unpaid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The typed "12.34" becomes 1234 cents.
        assertEquals(1234, mall.store().records("recharges").get(0).get("money").getAsInt());
        assertEquals(2, mall.store().records("recharges").get(0).get("rechargeType").getAsInt());
    }

    @Test
    public void anEmptyOrZeroAmountIsRefused() {
        // Both refusals toast at once without idling, and no recharge record is written, so these
        // checks run before any request.
        RechargeActivity recharge = open("");
        recharge.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.et_limit)).setText("0");
        recharge.findViewById(R.id.btn_sure).performClick();
        assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
        assertTrue(mall.store().records("recharges").isEmpty());
    }
}

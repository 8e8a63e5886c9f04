/*
 * Checks both pay paths of the payment-method screen against a billing service that answers
 * unpaid. The flag extra picks the path: "rightPay" carries the order numbers and outTradeNo, and
 * "orderPay" carries a single orderNo. Tapping sure either starts the WeChat result activity or
 * goes through Alipay. Each test then checks the failure toast and the payment records, and that
 * the order keeps status 0.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paying an order with WeChat or Alipay: both billing stand-ins answer unpaid, the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayWaysActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Searches linearly and returns null when no order number matches.
     */
    private JsonObject order(String orderNo) {
        for (JsonObject o : mall.store().records("orders")) {
            if (o.get("orderNo").getAsString().equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void weChatFromCheckoutAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        mall.signIn("13800138000");
        PayWaysActivity pay = Robolectric.buildActivity(PayWaysActivity.class, new Intent()
                .putExtra("flag", "rightPay").putExtra("orderNosStr", "LQ201612170001")
                .putExtra("outTradeNo", "T201612170001")).setup().get();
        pay.findViewById(R.id.btn_sure).performClick();

        Intent wechat = mall.waitForStarted(WXPayEntryActivity.class);
        // The WeChat result screen is built from the intent the pay screen started, and it shows
        // the failure and finishes during setup.
        WXPayEntryActivity back = Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(back.isFinishing());

        List<JsonObject> payments = mall.store().records("payments");
        // Exactly one payment record is made, with paid false, and order status 0 shows the order
        // stayed unpaid.
        assertEquals(1, payments.size());
        assertEquals("T201612170001", payments.get(0).get("outTradeNo").getAsString());
        assertFalse(payments.get(0).get("paid").getAsBoolean());
        assertEquals(0, order("LQ201612170001").get("status").getAsInt());
    }

    @Test
    public void alipayForAnUnpaidOrderAnswersUnpaid() throws Exception {
        mall.signIn("13800138000");
        PayWaysActivity pay = Robolectric.buildActivity(PayWaysActivity.class, new Intent()
                .putExtra("flag", "orderPay").putExtra("orderNo", "LQ201612170001")).setup().get();
        // Selecting the Alipay row before tapping sure switches the method; that payment is
        // recorded with payType 2.
        pay.findViewById(R.id.ll_ali).performClick();
        pay.findViewById(R.id.btn_sure).performClick();

        mall.waitForToast("支付失败");
        assertEquals(2, mall.store().records("payments").get(0).get("payType").getAsInt());
        assertEquals(0, order("LQ201612170001").get("status").getAsInt());
    }

    @Test
    public void anOrderNoLongerUnpaidIsNotHandedToAlipay() throws Exception {
        mall.signIn("13800138000");
        PayWaysActivity pay = Robolectric.buildActivity(PayWaysActivity.class, new Intent()
                .putExtra("flag", "orderPay").putExtra("orderNo", "LQ201612120001")).setup().get();
        pay.findViewById(R.id.ll_ali).performClick();
        pay.findViewById(R.id.btn_sure).performClick();

        mall.waitForToast("支付失败");
        assertTrue(mall.store().records("payments").isEmpty());
    }

    @Test
    public void aStartWithoutTheOrderFinishes() {
        // No sign-in and no orderNo extra: the screen gives up during setup, so the toast is there
        // without idling.
        PayWaysActivity pay = Robolectric.buildActivity(PayWaysActivity.class, new Intent()
                .putExtra("flag", "orderPay")).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals(pay.getString(R.string.program_exception), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the payment-code screen, which asks the payment service for a code, shows it as a QR image
 * and polls it. The store's paymentCodes records show what the screen asked for. The test reads
 * the issued code from the store and posts it to /merchant/scan over HTTP in the shop's place. The
 * screen then opens a password popup with the merchant and amount. Typing the password yields an
 * unpaid payment record, and the back button records a cancel.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment code: asked of the payment service and shown as a QR code; its polls keep the same code. Once a shop
 * scans it (the test plays the shop, through the stand-in's /merchant/scan), the app asks the pay password.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    @Rule
    public MallRule mall = new MallRule();
    /**
     * The controller is kept in a field so each test can pause, stop and destroy the screen that
     * scannedByTheShop built.
     */
    private ActivityController<PaymentActivity> screen;

    @Test
    public void theCodeFromThePaymentServiceIsShownAndPolled() throws Exception {
        mall.signIn("13800138000");
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class).setup();
        final PaymentActivity payment = controller.get();
        mall.idleUntil("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) payment.findViewById(R.id.iv_qrcode)).getDrawable() != null;
            }
        });
        // the poll (every 3 s) asks with the shown code and gets it back: no new code
        mall.idleUntil("a poll", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A polledTime on the code record shows that at least one poll has run.
                return mall.store().records("paymentCodes").get(0).has("polledTime");
            }
        });
        List<JsonObject> codes = mall.store().records("paymentCodes");
        // A single record after the poll means the poll did not make a new code.
        assertEquals(1, codes.size());
        assertEquals("10001", codes.get(0).get("userId").getAsString());
        // The activity is torn down at the end of the test.
        controller.pause().stop().destroy();
    }

    /** Opens the screen as the wallet does, lets the code come, has the shop M1700 scan it for ￥12.50. */
    private PopupWindow scannedByTheShop() throws Exception {
        mall.signIn("13800138000");
        screen = Robolectric.buildActivity(PaymentActivity.class, new Intent(mall.app(), PaymentActivity.class)).setup();
        mall.idleUntil("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code record appears in the store once the service has issued it, before the
                // test reads its qrCode.
                return !mall.store().records("paymentCodes").isEmpty();
            }
        });
        String qrCode = mall.store().records("paymentCodes").get(0).get("qrCode").getAsString();
        HttpURLConnection shop = (HttpURLConnection) new URL("http://pay.example/merchant/scan").openConnection();
        shop.setDoOutput(true);
        try (OutputStream out = shop.getOutputStream()) {
            // The amount is sent in cents: 1250 is ￥12.50.
            out.write(("qrCode=" + qrCode + "&merchant=M1700&money=1250").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = shop.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token, which must report
            // responseCode 1.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"responseCode\":1"));
        }
        mall.idleUntil("the password window", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
                // The wait checks for the merchant-name view, so an earlier popup without it does
                // not count.
                return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.tv_merchant_name) != null;
            }
        });
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        assertEquals("乐全便利店", ((TextView) popup.getContentView().findViewById(R.id.tv_merchant_name)).getText().toString());
        // 1250 cents shows as 12.5, with the trailing zero dropped.
        assertEquals("支付金额￥:12.5", ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString());
        return popup;
    }

    @Test
    public void aShopScansTheCodeAndThePasswordPaysUnpaid() throws Exception {
        // Typing the password is done through the popup helper in LePayFragmentTest.
        LePayFragmentTest.typePassword(scannedByTheShop(), "111111");
        mall.waitForToast("交易失败");
        // The newest payment record belongs to this scan: payType 3, the amount in cents and the
        // merchant id.
        JsonObject payment = mall.store().records("payments").get(mall.store().records("payments").size() - 1);
        assertEquals(3, payment.get("payType").getAsInt());
        assertEquals(1250, payment.get("money").getAsInt());
        assertEquals("M1700", payment.get("merchant").getAsString());
        assertEquals(false, payment.get("paid").getAsBoolean());
        // The user's balance stays at 5000 because the payment was not paid.
        assertEquals(5000, mall.store().users.get("10001").balance);
        screen.pause().stop().destroy();
    }

    @Test
    public void theUserCancelsTheScannedPayment() throws Exception {
        // The popup's back button cancels the payment. The toast comes first, and the code record
        // is marked cancelled afterwards.
        scannedByTheShop().getContentView().findViewById(R.id.iv_pay_back).performClick();
        mall.waitForToast("取消支付");
        mall.idleUntil("the cancel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.store().records("paymentCodes").get(0).has("cancelled");
            }
        });
        screen.pause().stop().destroy();
    }
}

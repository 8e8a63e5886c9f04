package com.evsalio.lequan.activity;

import android.widget.ImageView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The payment code: asked of the payment service and shown as a QR code; its polls keep the same code. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    @Rule
    public MallRule mall = new MallRule();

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
                return mall.store().records("paymentCodes").get(0).has("polledTime");
            }
        });
        List<JsonObject> codes = mall.store().records("paymentCodes");
        assertEquals(1, codes.size());
        assertEquals("10001", codes.get(0).get("userId").getAsString());
        controller.pause().stop().destroy();
    }
}

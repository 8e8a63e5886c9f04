/*
 * Tests setting the pay password with an SMS code. askCode signs in, opens the screen with the
 * phone extra, asks for a code and waits until the store has recorded one; smsCode reads the
 * newest record. enter fills in the code and password and taps sure. The stored pay password is
 * compared as an MD5 hex of the digits: it becomes the new one only after a right code, and
 * otherwise stays the seeded hash of "111111".
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.EditText;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.util.Md5Utils;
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

/** The pay password: an SMS code from the payment service (printed by the stand-in), then the new password. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /** The screen after the SMS code was asked for; the code the stand-in keeps (and prints). */
    private PayPasswordActivity askCode() throws Exception {
        mall.signIn("13800138000");
        PayPasswordActivity screen = Robolectric.buildActivity(PayPasswordActivity.class,
                new Intent().putExtra("phone", "13800138000")).setup().get();
        screen.findViewById(R.id.tv_msg_verification_code).performClick();
        mall.idleUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store records each requested code, so a non-empty list means the request was
                // answered.
                return !mall.store().records("smsCodes").isEmpty();
            }
        });
        return screen;
    }

    private String smsCode() {
        List<JsonObject> codes = mall.store().records("smsCodes");
        // Takes the last record, which is the code from the latest request.
        return codes.get(codes.size() - 1).get("code").getAsString();
    }

    private static void enter(PayPasswordActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.et_msg_verification_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void theSmsCodeSetsTheNewPayPassword() throws Exception {
        final PayPasswordActivity screen = askCode();
        // The SMS code is read back from the store so that the right code is entered whatever
        // value it took.
        enter(screen, smsCode(), "246810");
        mall.idleUntil("done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The store keeps the MD5 hex of the digits, not the digits themselves.
        assertEquals(Md5Utils.md5Hex("246810"),
                mall.store().records("payAccounts", "10001").get(0).get("payPassword").getAsString());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        PayPasswordActivity screen = askCode();
        // Enters "000000" unless that happens to be the real code, in which case it enters
        // "111111", so the code is always wrong.
        enter(screen, "000000".equals(smsCode()) ? "111111" : "000000", "246810");
        mall.idleUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(Md5Utils.md5Hex("111111"),
                mall.store().records("payAccounts", "10001").get(0).get("payPassword").getAsString());
    }

    @Test
    public void aPasswordOfOtherThanSixDigitsIsRefusedByTheApp() throws Exception {
        PayPasswordActivity screen = askCode();
        // A 4-digit password is refused at once with a toast, with no idling, so no request
        // reaches the store and the hash stays unchanged.
        enter(screen, smsCode(), "1234");
        assertEquals(screen.getString(R.string.please_enter_the_pay_password), ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Utils.md5Hex("111111"),
                mall.store().records("payAccounts", "10001").get(0).get("payPassword").getAsString());
    }
}

/*
 * Covers resetting a forgotten password and the change-password route from settings. The forgotten
 * route goes from the login screen to ForgetPasswordActivity, which starts SetPasswordActivity
 * with flag "change" for a registered phone. Completing that screen signs the user in and finishes
 * both screens. Afterwards the old password is refused and the new one signs in. Each next screen
 * is built from the intent the previous one started, read through mall.waitForStarted.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.view.View;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.evsalio.lequan.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten or changed password: ForgetPasswordActivity → SetPasswordActivity ("change"); then only the new one signs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Types the seeded phone and the given password and taps login without waiting; callers wait
     * for the toast or for the screen to finish.
     */
    private LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void aForgottenPasswordIsReplacedAndOnlyTheNewOneSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_psw).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                mall.waitForStarted(ForgetPasswordActivity.class)).setup().get();
        type(forget, R.id.et_phone, "13800138000");
        forget.findViewById(R.id.btn_next).performClick();
        Intent next = mall.waitForStarted(SetPasswordActivity.class);
        // The flag tells the set-password screen it is changing a password; with that flag the
        // recommend-code field is expected to be gone.
        assertEquals("change", next.getStringExtra("flag"));

        final SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        assertEquals(View.GONE, set.findViewById(R.id.et_recommend_code).getVisibility());
        RegisterTest.fillIn(mall, set, "13800138000", "newpass1");
        set.findViewById(R.id.btn_sure).performClick();
        mall.idleUntil("signed in with the new password", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success means the screen finished and the application holds user id "10001" as
                // its token.
                return set.isFinishing() && "10001".equals(((MyApplication) mall.app()).getUserToken());
            }
        });
        assertEquals(true, forget.isFinishing());

        ((MyApplication) mall.app()).setUserToken(null);
        // The old password must now be refused.
        logIn("123456");
        mall.waitForToast("手机号或密码错误");
        final LoginActivity again = logIn("newpass1");
        mall.idleUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals("10001", ((MyApplication) mall.app()).getUserToken());
    }

    @Test
    public void settingsChangePasswordAsksForTheRegisteredPhone() throws Exception {
        mall.signIn("13800138000");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_change_psw).performClick();
        Intent started = shadowOf(mall.app()).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started).setup().get();

        // With the phone field empty, the warning is expected without idling, which shows the
        // check happens in the app before any request.
        forget.findViewById(R.id.btn_next).performClick();
        assertEquals(forget.getString(R.string.please_enter_the_phone_number), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_phone, "13900000009");
        forget.findViewById(R.id.btn_next).performClick();
        mall.waitForToast("该手机号尚未注册");
        // A phone that is not registered must not move on, so no activity is left started.
        assertNull(shadowOf(mall.app()).getNextStartedActivity());
    }
}

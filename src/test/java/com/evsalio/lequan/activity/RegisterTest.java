/*
 * Walks registration from RegisterActivity through SetPasswordActivity to a signed-in user, then
 * through the new-user profile and interest screens and the hint popup, checking both the screens
 * and the store. The codes are read from the store's picCodes and smsCodes records with code, not
 * from the screens. setPassword gets a SetPasswordActivity ready with its picture code shown, and
 * fillIn types everything a valid submit needs; type, code, sendSms and fillIn are static and take
 * what they need as parameters. Checks the screens make locally show their toast at once, while
 * checks answered by the server are awaited with waitForToast.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import mall.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering: RegisterActivity checks the phone, SetPasswordActivity ("set") the picture and SMS codes, then signs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * This also works for EditText, which is a TextView.
     */
    static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The code that the stand-in made for the phone and printed (kind picCodes or smsCodes). */
    static String code(MallRule mall, String kind, String phone) {
        // Returns the first record for the phone, or null when none was made, which the refusal
        // test depends on.
        for (JsonObject r : mall.store().records(kind)) {
            if (r.get("phone").getAsString().equals(phone)) {
                return r.get("code").getAsString();
            }
        }
        return null;
    }

    /** Register screen (flag 0, as LoginActivity starts it) → phone → the SetPassword screen it starts. */
    SetPasswordActivity setPassword(String phone) throws Exception {
        // The flag 0 is passed as an int here, while the next screen's flag is the string "set".
        Intent register = new Intent(mall.app(), RegisterActivity.class).putExtra("flag", 0);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.btn_next).performClick();
        // The phone is checked with the server, so the started intent has to be awaited.
        Intent next = mall.waitForStarted(SetPasswordActivity.class);
        assertEquals("set", next.getStringExtra("flag"));
        final SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        // The picture code image is fetched after setup, and until it has a drawable its code may
        // not be in the store yet.
        mall.idleUntil("the picture code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) set.findViewById(R.id.iv_pic_verification_code)).getDrawable() != null;
            }
        });
        return set;
    }

    static void sendSms(SetPasswordActivity set, String picCode) {
        type(set, R.id.et_pic_verification_code, picCode);
        set.findViewById(R.id.tv_msg_verification_code).performClick();
    }

    /**
     * On SetPasswordActivity: waits for the picture code, asks the SMS code with it, then types the SMS code and the
     * password twice, as the user reads the codes that the stand-in printed for the phone.
     */
    static void fillIn(MallRule mall, final SetPasswordActivity set, String phone, String password) throws Exception {
        // It waits again so that it also works on a screen that did not go through setPassword's
        // wait.
        mall.idleUntil("the picture code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) set.findViewById(R.id.iv_pic_verification_code)).getDrawable() != null;
            }
        });
        sendSms(set, code(mall, "picCodes", phone));
        // The sure button becomes clickable only after the SMS code request has gone through, so
        // that is the signal used here.
        mall.idleUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return set.findViewById(R.id.btn_sure).isClickable();
            }
        });
        type(set, R.id.et_msg_verification_code, code(mall, "smsCodes", phone));
        type(set, R.id.et_psw, password);
        type(set, R.id.et_psw_again, password);
    }

    @Test
    public void aNewPhoneRegistersWithItsCodesAndARecommendCodeAndIsSignedIn() throws Exception {
        String phone = "13900000001";
        final SetPasswordActivity set = setPassword(phone);
        fillIn(mall, set, phone, "abc123");
        // The recommend code LQ10001 ties the new user to user 10001 as parent.
        type(set, R.id.et_recommend_code, "LQ10001");
        set.findViewById(R.id.btn_sure).performClick();
        mall.idleUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: the screen is closing and the application holds the
                // new user token.
                return set.isFinishing() && ((MyApplication) mall.app()).getUserToken() != null;
            }
        });

        Store.User user = mall.store().userByPhone(phone);
        assertNotNull(user);
        assertEquals("10001", user.parentId);
        MyApplication app = (MyApplication) mall.app();
        assertEquals(user.userId, app.getUserToken());
        // The interface token maps in the store to the new user's id.
        assertEquals(user.userId, mall.store().tokens.get(app.getInterfaceToken()));
    }

    @Test
    public void aNewUserFillsInTheProfileAndTheInterestsAndTheHintsPictureOpensTheCoupons() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        final String phone = "13900000003";
        SetPasswordActivity set = setPassword(phone);
        fillIn(mall, set, phone, "abc123");
        set.findViewById(R.id.btn_sure).performClick();
        // After registering without a recommend code, the profile screen is started with flag
        // "first".
        Intent first = mall.waitForStarted(UserInfoActivity.class);
        assertEquals("first", first.getStringExtra("flag"));
        // A hint of type 2 with the new-user picture is sent along with it.
        Intent hint = LoginActivityTest.hintSent(mall);
        assertEquals(2, hint.getIntExtra("type", 0));
        assertEquals("/hint/new_user_560x700.png", hint.getStringExtra("imgurl"));

        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, first).setup().get();
        mall.idleUntil("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.equals(((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
            }
        });
        info.findViewById(R.id.btn_sure).performClick();
        final UserInterestActivity interests = Robolectric.buildActivity(UserInterestActivity.class,
                mall.waitForStarted(UserInterestActivity.class)).setup().get();
        // Item 1 in the list is stored as interest id "2".
        shadowOf((ListView) interests.findViewById(R.id.lv_interest)).performItemClick(1);
        interests.findViewById(R.id.btn_sure).performClick();
        mall.idleUntil("the interests stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return interests.isFinishing();
            }
        });
        assertEquals("2", mall.store().records("profiles", mall.store().userByPhone(phone).userId).get(0)
                .get("interestIds").getAsString());

        // The hint popup is the latest one shown, and its picture loads asynchronously, so the
        // click is checked only after it is drawn.
        final PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        mall.idleUntil("the hint's picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup.isShowing() && ((ImageView) popup.getContentView().findViewById(R.id.iv_hint)).getDrawable() != null;
            }
        });
        popup.getContentView().findViewById(R.id.iv_hint).performClick();
        assertEquals("coupon", mall.waitForStarted(CouponsActivity.class).getStringExtra("flag"));
    }

    @Test
    public void aTakenPhoneIsRefused() throws Exception {
        Intent register = new Intent(mall.app(), RegisterActivity.class).putExtra("flag", 0);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // This phone is already registered, so the refusal comes from the server and is awaited.
        type(screen, R.id.et_phone, "13800138000");
        screen.findViewById(R.id.btn_next).performClick();
        mall.waitForToast("该手机号已注册");

        // Seven digits fail the local phone check, so the toast is already there without idling.
        type(screen, R.id.et_phone, "1380013");
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(screen.getString(R.string.please_enter_the_correct_phone_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodesAndFieldsAreRefused() throws Exception {
        String phone = "13900000002";
        final SetPasswordActivity set = setPassword(phone);
        // A wrong picture code is refused, and no SMS code is recorded for the phone.
        sendSms(set, "0000");
        mall.waitForToast("图片验证码错误");
        assertNull(code(mall, "smsCodes", phone));

        sendSms(set, code(mall, "picCodes", phone));
        mall.idleUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return set.findViewById(R.id.btn_sure).isClickable();
            }
        });
        // The local checks run in order: empty SMS code, then a password shorter than six, then
        // passwords that differ, and each one stops the submit.
        set.findViewById(R.id.btn_sure).performClick();
        assertEquals(set.getString(R.string.please_enter_the_msg_verification_code), ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_msg_verification_code, "1");
        // "abc" has three characters, under the six required.
        type(set, R.id.et_psw, "abc");
        set.findViewById(R.id.btn_sure).performClick();
        assertEquals(set.getString(R.string.password_length_is_not_less_than_six), ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_psw, "abc123");
        type(set, R.id.et_psw_again, "abc124");
        set.findViewById(R.id.btn_sure).performClick();
        assertEquals(set.getString(R.string.two_password_not_match), ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_psw_again, "abc123");
        // This picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(set, R.id.et_msg_verification_code, "000000".equals(code(mall, "smsCodes", phone)) ? "111111" : "000000");
        set.findViewById(R.id.btn_sure).performClick();
        mall.waitForToast("短信验证码错误");

        type(set, R.id.et_msg_verification_code, code(mall, "smsCodes", phone));
        // An unknown recommend code is refused by the server, so no user is created and the screen
        // stays open.
        type(set, R.id.et_recommend_code, "LQ99999");
        set.findViewById(R.id.btn_sure).performClick();
        mall.waitForToast("推荐码不存在");
        assertNull(mall.store().userByPhone(phone));
        assertTrue(!set.isFinishing());
    }
}

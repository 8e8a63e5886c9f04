/*
 * Tests LoginActivity's sign-in. The right password stores the tokens and lets MainActivity show
 * the nickname, and a promotion user gets a hint popup with its picture. A wrong password leaves
 * everything signed out, empty or malformed fields are refused locally, and the phone is kept for
 * the next visit. logIn builds a fresh activity, fills both fields and taps the button. The answer
 * arrives asynchronously, so tests idle until the activity finishes or a toast appears. hintSent
 * reads the app's broadcast history for the last "showHint" intent.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in through LoginActivity: its login URL is https, answered by the stand-in behind the proxy's tunnel. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        // The click checks the fields locally first; with valid fields the request runs in the
        // background, so callers idle for its result.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void theRightPasswordSignsInAndThePersonalTabShowsTheNickname() throws Exception {
        final LoginActivity login = logIn("13800138000", "123456");
        mall.idleUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A finishing activity is the sign of a successful sign-in here; a refused one
                // stays open.
                return login.isFinishing();
            }
        });
        MyApplication app = (MyApplication) mall.app();
        // The user token is the user id 10001, and the store maps the app's interface token to the
        // same id, tying later requests to that user.
        assertEquals("10001", app.getUserToken());
        assertEquals("10001", mall.store().tokens.get(app.getInterfaceToken()));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity built after sign-in loads the personal tab signed in; the nickname
        // comes from the store's user record.
        main.findViewById(R.id.tab_personal).performClick();
        mall.idleUntil("the nickname", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
                return nickname != null && "乐全用户".equals(nickname.getText().toString());
            }
        });
    }

    /** The last "showHint" broadcast that the app sent (extras type and imgurl), or null. */
    static Intent hintSent(MallRule mall) {
        Intent hint = null;
        for (Intent sent : shadowOf(mall.app()).getBroadcastIntents()) {
            // Every broadcast is scanned and the last matching one kept, so a later hint replaces
            // an earlier one.
            hint = "showHint".equals(sent.getAction()) ? sent : hint;
        }
        return hint;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUserWithAPromotionSeesItsPictureOnTheMainScreen() throws Exception {
        // MainActivity is built before the login, so it is alive to receive the showHint broadcast
        // and show the popup.
        Robolectric.buildActivity(MainActivity.class).setup();
        logIn("13800138010", "123456");
        mall.idleUntil("the hint's picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
                return popup != null && popup.isShowing()
                        && ((ImageView) popup.getContentView().findViewById(R.id.iv_hint)).getDrawable() != null;
            }
        });
        Intent hint = hintSent(mall);
        assertEquals(1, hint.getIntExtra("type", 0));
        // The imgurl extra is only a path; the picture is compared below against the image loaded
        // from the full URL on the image host.
        assertEquals("/hint/promotion_560x700.png", hint.getStringExtra("imgurl"));
        ImageView picture = (ImageView) shadowOf(mall.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_hint);
        // sameAs compares pixels, so the popup must show exactly the bitmap the image loader gives
        // for that URL.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap()
                .sameAs(ImageLoader.getInstance().loadImageSync("http://img.mall.example/hint/promotion_560x700.png")));
    }

    @Test
    public void aWrongPasswordShowsTheStandInsMessageAndStaysSignedOut() throws Exception {
        final LoginActivity login = logIn("13800138000", "654321");
        mall.idleUntil("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast shows the error message from the login answer as it is.
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(((MyApplication) mall.app()).getUserToken());
        assertTrue(mall.store().tokens.isEmpty());
        // Besides no tokens anywhere, the activity stays open after the refusal.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyOrShortFieldsAreRefusedBeforeAnyRequest() {
        // Three cases on fresh activities, each answered by a toast at once with no idling: an
        // empty phone, a ten-digit phone (one short of eleven), and an empty password. No token is
        // created.
        LoginActivity login = logIn("", "123456");
        assertEquals(login.getString(R.string.please_enter_the_phone_number), ShadowToast.getTextOfLatestToast());
        login = logIn("1380013800", "123456");
        assertEquals(login.getString(R.string.please_enter_the_correct_phone_number), ShadowToast.getTextOfLatestToast());
        login = logIn("13800138000", "");
        assertEquals(login.getString(R.string.please_enter_the_password), ShadowToast.getTextOfLatestToast());
        assertTrue(mall.store().tokens.isEmpty());
    }

    @Test
    public void theSignedInPhoneIsSavedAndFilledInNextTime() throws Exception {
        final LoginActivity login = logIn("13800138000", "123456");
        mall.idleUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800138000", ((TextView) next.findViewById(R.id.et_phone)).getText().toString());
        // The saved password is a hex digest, not the typed text; toUpperCase makes the comparison
        // independent of the letter case stored.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", next.getSharedPreferences("com.evsalio.lequan.activity_user",
                android.content.Context.MODE_PRIVATE).getString("passWord", "").toUpperCase());
    }
}

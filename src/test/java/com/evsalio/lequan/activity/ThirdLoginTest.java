/*
 * Runs third-party sign-in under Robolectric through LoginActivity's platform icons against the
 * users that the MallRule's store holds. An identity no user has bound leads to
 * BindChooseActivity, from which the user binds an existing phone and password or registers a new
 * phone through RegisterActivity and SetPasswordActivity. A bound identity signs in straight from
 * LoginActivity and again at the next launch. Each path ends in signedIn, which checks both the
 * app's user token and the token the store recorded.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import mall.Store;

import static com.evsalio.lequan.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Third-party sign-in (微博, QQ, 微信) through the sign-in stand-in, user/thirdLogin.html, binding and registering. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    @Rule
    public MallRule mall = new MallRule();

    private MyApplication app() {
        return (MyApplication) mall.app();
    }

    /**
     * Waits until the app holds the user's token, then checks that the store maps the app's
     * interface token to that same user.
     */
    private void signedIn(final String userId) throws Exception {
        mall.idleUntil("signed in as " + userId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userId.equals(app().getUserToken());
            }
        });
        assertEquals(userId, mall.store().tokens.get(app().getInterfaceToken()));
    }

    /** LoginActivity → the platform's icon → BindChooseActivity for an identity that no user has bound. */
    private BindChooseActivity bindChoose(int platformIcon) throws Exception {
        // The seeded user has no third-party identity bound, so the icon's sign-in ends on
        // BindChooseActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(platformIcon).performClick();
        Intent choose = mall.waitForStarted(BindChooseActivity.class);
        return Robolectric.buildActivity(BindChooseActivity.class, choose).setup().get();
    }

    @Test
    public void anUnboundWeiboUserBindsAnExistingPhone() throws Exception {
        BindChooseActivity choose = bindChoose(R.id.iv_sina);
        assertEquals("尊敬的新浪微博用户：微博用户", ((TextView) choose.findViewById(R.id.tv_name)).getText().toString());
        choose.findViewById(R.id.btn_bind).performClick();
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class,
                mall.waitForStarted(BindAccountActivity.class)).setup().get();

        // The first try uses a wrong password and must be refused before the right one is typed.
        type(bind, R.id.et_phone, "13800138000");
        type(bind, R.id.et_password, "654321");
        bind.findViewById(R.id.btn_login).performClick();
        mall.idleUntil("refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        type(bind, R.id.et_password, "123456");
        bind.findViewById(R.id.btn_login).performClick();
        signedIn("10001");
        // A successful bind finishes all three screens, reaching LoginActivity through its static
        // instance.
        assertTrue(bind.isFinishing() && choose.isFinishing() && LoginActivity.instance.isFinishing());
        // The store records the bound weibo uid for the user under the key "2".
        assertEquals("sina-uid-0001", mall.store().users.get("10001").thirdLogins.get("2"));
    }

    @Test
    public void aBoundWechatUserSignsInAndAgainAtTheNextStart() throws Exception {
        // Binds the wechat uid under "1" beforehand, so the icon signs in without any bind screen.
        mall.store().users.get("10001").thirdLogins.put("1", "weixin-uid-0001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_wechat).performClick();
        signedIn("10001");
        assertTrue(login.isFinishing());

        // Clears the token, skips the guide and grants the permission so the next launch must sign
        // the user in again on its own.
        app().setUserToken(null);
        mall.app().getSharedPreferences("com.evsalio.lequan.activity_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use_1.0.0", false).commit();
        shadowOf(mall.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        mall.waitForStarted(MainActivity.class);
        signedIn("10001");
    }

    @Test
    public void anUnboundQqUserRegistersANewPhoneWithItsNameAndPicture() throws Exception {
        BindChooseActivity choose = bindChoose(R.id.iv_qq);
        choose.findViewById(R.id.btn_register).performClick();
        Intent registerIntent = mall.waitForStarted(RegisterActivity.class);
        // Register opens with flag 1 and passes "thirdLogin" on to SetPasswordActivity, tying the
        // new account to the QQ identity.
        assertEquals(1, registerIntent.getIntExtra("flag", 0));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        type(register, R.id.et_phone, "13900000003");
        register.findViewById(R.id.btn_next).performClick();
        Intent next = mall.waitForStarted(SetPasswordActivity.class);
        assertEquals("thirdLogin", next.getStringExtra("flag"));

        final SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        RegisterTest.fillIn(mall, set, "13900000003", "qq1234");
        set.findViewById(R.id.btn_sure).performClick();

        // The new user gets the QQ uid under "0"; its nickname and picture arrive later, so they
        // are waited for.
        final Store.User user = registered();
        signedIn(user.userId);
        assertEquals("qq-uid-0001", user.thirdLogins.get("0"));
        mall.idleUntil("the QQ picture and name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "QQ用户".equals(user.nickName) && user.image.startsWith("/logo/");
            }
        });
    }

    /**
     * Waits until the store holds a user for the new phone, then returns it.
     */
    private Store.User registered() throws Exception {
        mall.idleUntil("registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.store().userByPhone("13900000003") != null;
            }
        });
        return mall.store().userByPhone("13900000003");
    }
}

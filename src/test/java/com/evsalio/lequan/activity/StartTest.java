/*
 * Runs the launch from WelcomeActivity, the main screen's tab switching and the auto-login under
 * Robolectric, against the store held by the MallRule. Before each test the phone-state permission
 * is granted, and each test then launches and waits for the screen the launch should start.
 * saveLogin writes the saved phone and hashed password into the same preferences the app reads at
 * start. The flag first_use_1.0.0 decides between the guide and the main screen.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.Md5Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch job, the main screen's tabs and the auto-login, against the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public MallRule mall = new MallRule();
    private Application app;

    @Before
    public void allowPhoneState() {
        // Held so each test can read and write the app's preferences and grant permissions through
        // its shadow.
        app = RuntimeEnvironment.getApplication();
        // the user allows the phone-state permission that the welcome screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private Intent waitForStarted(Class<? extends Activity> screen) throws Exception {
        return mall.waitForStarted(screen);
    }

    /**
     * Uses the MAIN/LAUNCHER intent so WelcomeActivity starts as it would from the home screen.
     */
    private WelcomeActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    /**
     * Marks the first use as done so the guide is skipped, then saves the phone and the MD5 hex of
     * the password under "passWord".
     */
    private void saveLogin(String phone, String password) {
        app.getSharedPreferences("com.evsalio.lequan.activity_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use_1.0.0", false).commit();
        app.getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE).edit()
                .putString("phone", phone).putString("passWord", Md5Utils.md5Hex(password)).commit();
    }

    @Test
    public void firstUseShowsTheGuideWhichLeadsToTheMainScreen() throws Exception {
        launch();
        Intent guide = waitForStarted(GuideActivity.class);

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pages = (ViewPager) guideActivity.findViewById(R.id.guide_viewPager);
        // Jumps to the last guide page and idles the looper so that page and its button are in
        // place before the click.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        guideActivity.findViewById(R.id.btn_guide).performClick();

        waitForStarted(MainActivity.class);
        // The default passed is true, so the check only passes if the guide stored false.
        assertFalse(app.getSharedPreferences("com.evsalio.lequan.activity_preferences", Context.MODE_PRIVATE)
                .getBoolean("first_use_1.0.0", true));
    }

    @Test
    public void aLaterStartSkipsTheGuide() throws Exception {
        app.getSharedPreferences("com.evsalio.lequan.activity_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use_1.0.0", false).commit();
        launch();
        waitForStarted(MainActivity.class);
    }

    /**
     * The right saved password signs user 10001 in, and the store maps the app's interface token
     * to that same user.
     */
    @Test
    public void theSavedPhoneAndPasswordSignTheUserIn() throws Exception {
        saveLogin("13800138000", "123456");
        launch();
        waitForStarted(MainActivity.class);

        MyApplication application = (MyApplication) app;
        assertEquals("10001", application.getUserToken());
        assertEquals("10001", mall.store().tokens.get(application.getInterfaceToken()));
    }

    /**
     * A wrong saved password still reaches the main screen, but leaves no user token and no token
     * in the store.
     */
    @Test
    public void aWrongSavedPasswordLeavesTheUserSignedOut() throws Exception {
        saveLogin("13800138000", "654321");
        launch();
        waitForStarted(MainActivity.class);

        assertNull(((MyApplication) app).getUserToken());
        assertTrue(mall.store().tokens.isEmpty());
    }

    /**
     * Same order as the tab ids in eachTabOfTheMainScreenOpensItsFragment, so an index picks both
     * the button and the fragment class it should show.
     */
    private static final List<Class<?>> TABS = Arrays.<Class<?>>asList(
            HomePageFragment.class, CategoryFragment.class, ShoppingcartFragment.class, PersonalFragment.class,
            LePayFragment.class);

    /** The tab fragment shown (the home page's own theme pages share the screen's fragment manager). */
    private Fragment shown(MainActivity main) {
        // Fails at once if more than one tab fragment is added and not hidden.
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (TABS.contains(fragment.getClass()) && fragment.isAdded() && !fragment.isHidden()) {
                assertNull("one tab shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void eachTabOfTheMainScreenOpensItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof HomePageFragment);

        int[] tabs = {R.id.tab_homepage, R.id.tab_category, R.id.tab_shoppingcart, R.id.tab_personal, R.id.tab_lepay};
        // Visits home last so every click moves away from the tab shown before it.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TABS.get(i), shown(main).getClass());
        }
    }

    @Test
    public void backClosingTheHintIsNoExitPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "showHint" broadcast opens the hint over the main screen.
        app.sendBroadcast(new Intent("showHint").putExtra("imgurl", "/hint/promotion_560x700.png").putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) { // the hint closes, then the first press asks again
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // Neither press finishes the activity: the first closes the hint and the second only asks
        // again.
        assertFalse(main.isFinishing());
    }
}

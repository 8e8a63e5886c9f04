/*
 * Checks the personal tab's rows for a master account and for an ordinary one. The personal helper
 * builds MainActivity and switches to the personal tab. It finds the PersonalFragment's view and
 * idles until the fans count from the user's detail is shown. Each row is then tapped, and the
 * started intent is checked. A master's rows open the wallet, fans, sales, rules and recommend
 * pages. An ordinary user's rows all open the same HTML page with flag 0.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre's rows for a master (wallet, fans, sales, 达人, rules) and for an ordinary user. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentMasterRowsTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void aMastersRowsOpenTheWalletFansSalesAndTheRules() throws Exception {
        mall.signIn("13800138001");
        final View personal = personal("8人");
        assertEquals("乐推达人", text(personal, R.id.tv_daren));
        // The balance 12800 is in cents and shows as 128元, and the same 12800 is passed to
        // BalanceActivity.
        assertEquals("128元", text(personal, R.id.tv_money));

        personal.findViewById(R.id.ll_wallet).performClick();
        assertEquals(12800, mall.waitForStarted(BalanceActivity.class).getIntExtra("balance", 0));
        personal.findViewById(R.id.ll_fans).performClick();
        mall.waitForStarted(FansActivity.class);
        personal.findViewById(R.id.ll_sales).performClick();
        mall.waitForStarted(FansOrdersActivity.class);
        personal.findViewById(R.id.tv_daren).performClick();
        // For a master, both the 达人 label and the rules row open ShowHtmlActivity with flag 1.
        assertEquals(1, mall.waitForStarted(ShowHtmlActivity.class).getIntExtra("flag", -1));
        personal.findViewById(R.id.ll_rules).performClick();
        Intent rules = mall.waitForStarted(ShowHtmlActivity.class);
        assertEquals(1, rules.getIntExtra("flag", -1));

        ShowHtmlActivity html = Robolectric.buildActivity(ShowHtmlActivity.class, rules).setup().get();
        // Flag 1 makes the HTML screen show the letui_protocol title.
        assertEquals(html.getString(R.string.letui_protocol), ((TextView) html.findViewById(R.id.tv_header)).getText().toString());
    }

    @Test
    public void aMastersRecommendPageCarriesTheUserOverHttps() throws Exception {
        mall.signIn("13800138001");
        personal("8人").findViewById(R.id.ll_share_friends).performClick();
        // The recommend link carries the master's user id, 10002, as a query parameter over https.
        assertEquals("https://h5.shop.example/share/shareToFriendPage.html?userId=10002",
                mall.waitForStarted(WebGoodsH5Activity.class).getStringExtra("linkUrl"));
    }

    @Test
    public void anOrdinaryUsersRowsOpenTheBecomeAMasterPage() throws Exception {
        mall.signIn("13800138000");
        View personal = personal("0人");
        assertEquals("成为乐推达人", text(personal, R.id.tv_daren));
        // Each of the four rows must open ShowHtmlActivity with flag 0 for a user who is not a
        // master.
        for (int row : new int[]{R.id.ll_wallet, R.id.ll_fans, R.id.ll_sales, R.id.tv_daren}) {
            personal.findViewById(row).performClick();
            assertEquals(0, mall.waitForStarted(ShowHtmlActivity.class).getIntExtra("flag", -1));
        }
    }

    /** The personal tab's view once the user's detail shows this many fans. */
    private View personal(final String fans) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal).performClick();
        // Idling the main looper lets the tab switch add the fragment before the fragment manager
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View view = null;
        // If several fragments match, the last PersonalFragment's view is kept; if none does, view
        // stays null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) {
                view = fragment.getView();
            }
        }
        final View personal = view;
        mall.idleUntil(fans, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fans text is filled from the user's detail, so matching it shows the answer
                // has arrived.
                return fans.equals(text(personal, R.id.tv_fans));
            }
        });
        return personal;
    }

    /**
     * Casts straight to TextView, so an id for another kind of view fails with a
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

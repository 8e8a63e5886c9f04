/*
 * Tests the wallet tab of MainActivity: the balance, each row starting its screen, a missing pay
 * password, an unknown token sending the user to login, and paying a scanned shop code. openTab is
 * the common start and waits for the balance text. Rows tapped before the pay info arrives only
 * ask for it again, which tapUntilStarted handles by tapping on each poll. scanAndPay and
 * typePassword drive the popups in order. The scan result opens the amount window, and confirming
 * it leads to the password window or, with fast pay, straight to the payment. tapUntilStarted and
 * typePassword are static and take the rule as a parameter, so other test classes can call them.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.util.CryptoUtils;
import com.evsalio.lequan.zxing.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The LePay wallet, the main screen's fifth tab: pay info and balance, its rows, the token, scan to pay a shop. */
@RunWith(RobolectricTestRunner.class)
public class LePayFragmentTest {
    @Rule
    public MallRule mall = new MallRule();

    /** The main screen on the LePay tab, its pay info loaded (the balance shown). */
    private MainActivity openTab() throws Exception {
        mall.signIn("13800138000");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_lepay).performClick();
        mall.idleUntil("the balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance view is absent until the tab's fragment is inflated, hence the null
                // check. A newline in its text, as in "余额 \n50", marks that the pay info filled
                // it.
                return main.findViewById(R.id.tv_balance) != null
                        && text(main, R.id.tv_balance).contains("\n");
            }
        });
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The first pay account record of user 10001 in the store; tests change it before opening the
     * tab to alter what the pay info reports.
     */
    private JsonObject payAccount() {
        return mall.store().records("payAccounts", "10001").get(0);
    }

    /**
     * Taps the wallet's row until it starts the screen: before the pay info has come, a tap only asks for it again.
     * Other screens started meanwhile are passed over.
     */
    static Intent tapUntilStarted(MallRule mall, final View row, final Class<?> screen) throws Exception {
        // A one-element array lets the anonymous Callable hand the matched intent back to the
        // method.
        final Intent[] started = new Intent[1];
        mall.idleUntil(screen.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started intent off the queue, so intents for other
                // screens are dropped and the wanted one is kept when it appears.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = next;
                    return true;
                }
                // Each poll that finds no match taps again; a tap made before the pay info came
                // only re-requests it, so a later poll finds the screen started.
                row.performClick();
                return false;
            }
        });
        return started[0];
    }

    /** Types the six digits into the pay password window. */
    static void typePassword(PopupWindow popup, String password) {
        // Fills the six boxes in order, one character each; the password needs at least six
        // characters or substring throws.
        int[] boxes = {R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
        for (int i = 0; i < 6; i++) {
            ((TextView) popup.getContentView().findViewById(boxes[i])).setText(password.substring(i, i + 1));
        }
    }

    /** Scans a shop's code (as the scanner hands it back) and enters the amount. */
    private void scanAndPay(MainActivity main, String amount) throws Exception {
        // The camera permission is granted before the tap, so the transfer row can go on to start
        // CaptureActivity.
        shadowOf(mall.app()).grantPermissions(Manifest.permission.CAMERA);
        Intent scan = tapUntilStarted(mall, main.findViewById(R.id.ll_transfer), CaptureActivity.class);
        // The result is encrypted with the app's own CryptoUtils, so the fragment receives it in
        // the same form the scanner returns.
        Intent scanned = new Intent().putExtra("barcodeFormat", 2)
                .putExtra("result", CryptoUtils.getInstance().encrypt("lepay=M1700"));
        // Delivers the scan result to the activity for the scan intent; the fragment then opens
        // the amount popup, taken next as the latest popup.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, scanned);
        PopupWindow amountPopup = shadowOf(mall.app()).getLatestPopupWindow();
        ((EditText) amountPopup.getContentView().findViewById(R.id.edit)).setText(amount);
        // Confirming the amount moves on either to the password window or, with fast pay, to the
        // payment itself.
        amountPopup.getContentView().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void theTabShowsTheBalanceAndItsRowsOpenTheirScreens() throws Exception {
        MainActivity main = openTab();
        assertEquals("乐付", text(main, R.id.tv_header));
        // The stored balance 5000, checked in the unpaid test, shows as 50, a factor of 100.
        assertEquals("余额 \n50", text(main, R.id.tv_balance));

        tapUntilStarted(mall, main.findViewById(R.id.ll_payment), PaymentActivity.class);
        tapUntilStarted(mall, main.findViewById(R.id.ll_recharge), RechargeActivity.class);
        tapUntilStarted(mall, main.findViewById(R.id.ll_record), BalanceActivity.class);
        Intent fastPay = tapUntilStarted(mall, main.findViewById(R.id.ll_fast_pay), FastPayActivity.class);
        // isFree 0 and limit 20000 come from the pay account: fast pay off, and the quota passed
        // on to FastPayActivity.
        assertEquals(0, fastPay.getIntExtra("isFree", -1));
        assertEquals(20000, fastPay.getIntExtra("limit", -1));
        Intent payPassword = tapUntilStarted(mall, main.findViewById(R.id.ll_pay_password), PayPasswordActivity.class);
        assertEquals("13800138000", payPassword.getStringExtra("phone"));
    }

    @Test
    public void withoutAPayPasswordTheRowsAskForOne() throws Exception {
        // With every payAccounts record cleared the user has no pay password, so the payment row
        // starts PayPasswordActivity and shows a toast.
        mall.store().records("payAccounts").clear();
        MainActivity main = openTab();
        tapUntilStarted(mall, main.findViewById(R.id.ll_payment), PayPasswordActivity.class);
        assertEquals("请设置交易密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTokenThePaymentServiceDoesNotKnowLeadsToTheLogin() throws Exception {
        MainActivity main = openTab();
        // Clearing the store's tokens makes the session unknown. The "payinfo" broadcast, scoped
        // to the app's package, makes the tab request pay info again, and the refusal opens
        // LoginActivity.
        mall.store().tokens.clear();
        main.sendBroadcast(new Intent("payinfo").setPackage(main.getPackageName()));
        mall.waitForStarted(LoginActivity.class);
    }

    @Test
    public void payingAShopAsksForThePayPasswordAndAnswersUnpaid() throws Exception {
        MainActivity main = openTab();
        scanAndPay(main, "12.5");
        // The password window follows the amount window; it is recognised by its pv_pop_win view
        // and must be showing.
        mall.idleUntil("the password window", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
                return popup.isShowing() && popup.getContentView().findViewById(R.id.pv_pop_win) != null;
            }
        });
        PopupWindow passwordPopup = shadowOf(mall.app()).getLatestPopupWindow();
        // The window repeats the amount typed, 12.5, after its label.
        assertEquals("支付金额￥:12.5", ((TextView) passwordPopup.getContentView().findViewById(R.id.tv_money)).getText().toString());
        typePassword(passwordPopup, "111111");
        // The unpaid toast follows an accepted password; the stored balance still at 5000 shows
        // nothing was taken.
        mall.waitForToast("支付未完成");
        assertEquals(5000, mall.store().users.get("10001").balance);
    }

    @Test
    public void aWrongPayPasswordIsRefused() throws Exception {
        MainActivity main = openTab();
        scanAndPay(main, "12.5");
        mall.idleUntil("the password window", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(mall.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pv_pop_win) != null;
            }
        });
        typePassword(shadowOf(mall.app()).getLatestPopupWindow(), "654321");
        // 654321 differs from the 111111 accepted in the test above, so the payment is refused.
        mall.waitForToast("交易密码错误");
    }

    @Test
    public void aLoneDecimalPointPaysNothing() throws Exception {
        // A lone "." is no amount: the amount window just closes, with no password window and no
        // payment.
        scanAndPay(openTab(), ".");
        final PopupWindow amountPopup = shadowOf(mall.app()).getLatestPopupWindow();
        mall.idleUntil("the amount window closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !amountPopup.isShowing();
            }
        });
    }

    @Test
    public void withFastPayASumWithinTheQuotaNeedsNoPassword() throws Exception {
        // isFree 1 turns fast pay on; 150 is within the quota, so the payment answers unpaid with
        // no password window first.
        payAccount().addProperty("isFree", 1);
        MainActivity main = openTab();
        scanAndPay(main, "150");
        mall.waitForToast("支付未完成");
    }
}

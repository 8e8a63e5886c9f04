/*
 * Opens BalanceActivity for a signed-in user, whose first load lists three balance changes, newest
 * first, and checks the date filter. The start and end days are picked through the
 * DatePickerDialog each field opens, and the query button reloads the list for that range. The
 * tests check the required fields, the refusal of a future start, and the shown date text, which
 * counts months from 1 without zero padding.
 */
package com.evsalio.lequan.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The balance's changes, the newest first, and the date filter. */
@RunWith(RobolectricTestRunner.class)
public class BalanceActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Signs in before building the screen so its first request belongs to the user, then waits for
     * the three starting rows.
     */
    private BalanceActivity open() throws Exception {
        mall.signIn("13800138000");
        final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        waitForRows(balance, 3);
        return balance;
    }

    private void waitForRows(final BalanceActivity balance, final int rows) throws Exception {
        mall.idleUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) balance.findViewById(R.id.xlistview);
                // Header and footer views are subtracted from the ListView's count so that only
                // balance changes are counted.
                return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    /** Picks a date in the date dialog that the view opens. */
    private static void pickDate(BalanceActivity balance, int viewId, int year, int month, int day) {
        balance.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, as Calendar does.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback and the dialog's dismissal run before the
        // caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChangesAreListedAndTheFilterKeepsThoseOfItsDays() throws Exception {
        BalanceActivity balance = open();
        ListView list = (ListView) balance.findViewById(R.id.xlistview);
        // The first change sits after the header views, so its adapter position equals the header
        // count.
        TextView newest = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tv_type);
        assertEquals("乐付付款：乐全便利店", newest.getText().toString());

        // Calendar.DECEMBER is 11, so the field shows month 12, as in "2026-12-1".
        pickDate(balance, R.id.tv_start_time, 2026, Calendar.DECEMBER, 1);
        pickDate(balance, R.id.tv_end_time, 2026, Calendar.DECEMBER, 16);
        assertEquals("2026-12-1", ((TextView) balance.findViewById(R.id.tv_start_time)).getText().toString());
        balance.findViewById(R.id.tv_query).performClick();
        // Two of the three changes fall between the first and the sixteenth of December 2026.
        waitForRows(balance, 2);
    }

    @Test
    public void aStartRefusedAsInTheFutureDoesNotRefuseTodayAsTheEnd() throws Exception {
        BalanceActivity balance = open();
        // Tomorrow is refused as a start; the calendar then steps back to today, which the end
        // field accepts, as its shown text proves.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(balance, R.id.tv_start_time, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(balance, R.id.tv_end_time, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
                ((TextView) balance.findViewById(R.id.tv_end_time)).getText().toString());
    }

    @Test
    public void theFilterNeedsBothDaysAndAStartNotInTheFuture() throws Exception {
        BalanceActivity balance = open();
        // Querying with no start day picked prompts for the start first.
        balance.findViewById(R.id.tv_query).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(balance, R.id.tv_start_time, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        // A future start is refused as soon as it is picked, before any query.
        assertEquals("开始时间不能晚于当前时间", ShadowToast.getTextOfLatestToast());
    }
}

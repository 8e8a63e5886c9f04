/*
 * Tests the points screen with a signed-in user whose total of 120 is passed in the launching
 * intent. Every test starts from the state open() builds: the activity set up, and its list idled
 * until the four log rows have loaded from the rule's store. Dates are set only through pick(),
 * which drives the real DatePickerDialog and confirms it, so the tests take the same path a user
 * does. The query button then checks both dates before reloading the list.
 */
package com.evsalio.lequan.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.Rows;

import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest {
    /**
     * Supplies sign-in, the data store the screens load from, and idleUntil, which keeps idling
     * until its Callable returns true; the string names what is awaited.
     */
    @Rule
    public MallRule mall = new MallRule();

    private IntegralActivity activity;
    private ListView list;

    @Before
    public void open() throws Exception {
        // Sign-in comes before the activity is built, so the screen is already signed in when it
        // starts and loads its log.
        mall.signIn("13800138000");
        // The "integral" extra is a string; it becomes the total line asserted in the first test.
        activity = Robolectric.buildActivity(IntegralActivity.class, new Intent().putExtra("integral", "120")).setup().get();
        list = (ListView) activity.findViewById(R.id.xlistview);
        // The log loads asynchronously, so each test begins only once the list shows exactly four
        // rows; reading rows earlier would find an empty list.
        mall.idleUntil("the points log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 4;
            }
        });
    }

    @Test
    public void thePointsAndTheirLogNewestFirstThenFilteredByDate() throws Exception {
        assertEquals("我的总积分：120", ((TextView) activity.findViewById(R.id.tv_total_integral)).getText().toString());
        // Row 0 is the daily sign-in with +5, and row 2 is a -20 entry, so the log is newest first
        // with signed amounts.
        assertEquals("每日签到", Rows.text(list, 0, R.id.tv_type));
        assertEquals("+5", Rows.text(list, 0, R.id.tv_values));
        assertEquals("-20", Rows.text(list, 2, R.id.tv_values));

        // Months are zero-based as in Calendar, so 11 is December; a start and end on the same day
        // narrow the log to that single day.
        pick(R.id.tv_start_time, 2026, 11, 17);
        pick(R.id.tv_end_time, 2026, 11, 17);
        activity.findViewById(R.id.tv_query).performClick();
        // The query reloads asynchronously; one row left shows the date filter reached the
        // request.
        mall.idleUntil("the filtered log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 1;
            }
        });
        assertEquals("+5", Rows.text(list, 0, R.id.tv_values));
    }

    @Test
    public void aQueryWantsBothDatesAndTheExplanationOpens() throws Exception {
        // With no dates picked the query is refused by a toast. After only a start date it asks
        // for the end, so the start is checked first.
        activity.findViewById(R.id.tv_query).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pick(R.id.tv_start_time, 2026, 11, 1);
        activity.findViewById(R.id.tv_query).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());

        // The explanation row starts TextActivity with type 1; waitForStarted returns the intent
        // that was started.
        activity.findViewById(R.id.layout_do).performClick();
        assertEquals(1, mall.waitForStarted(TextActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void aStartRefusedAsInTheFutureDoesNotRefuseTodayAsTheEnd() {
        // The start is tomorrow, which the screen refuses as in the future. The end is then set to
        // today, and that refusal must not spill over to it. Calendar arithmetic carries across
        // month and year ends, e.g. Dec 31 to Jan 1 and back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(R.id.tv_start_time, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(R.id.tv_end_time, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The expected text is year-month-day with a one-based month and no zero padding, e.g.
        // Calendar month 0, day 5 of 2026 gives 2026-1-5.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
                ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString());
    }

    /** Picks a date in the date dialog that the view opens, as a user would. */
    private void pick(int viewId, int year, int month, int day) {
        activity.findViewById(viewId).performClick();
        // The dialog opened by the click is taken as the latest dialog shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // The positive button runs the screen's date listener; idling the main looper lets posted
        // work finish before the caller checks the views.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

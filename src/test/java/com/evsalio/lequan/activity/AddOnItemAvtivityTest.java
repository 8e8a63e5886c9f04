/*
 * Opens AddOnItemAvtivity with the cart's sum in fen as the money extra. The tests check the goods
 * it lists, page them with the Gestures pulls, open a row's detail, and check that the screen
 * closes when the sum is missing.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evsalio.lequan.Gestures;
import com.evsalio.lequan.MallRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-on goods (AddOnItemAvtivity): goods that reach what the cart lacks of free shipping, paged. */
@RunWith(RobolectricTestRunner.class)
public class AddOnItemAvtivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Requires both the row count and the first row's text to match, so a reload is only accepted
     * once its rows are shown.
     */
    private void waitForRows(final RecyclerView list, final int rows, final String first) throws Exception {
        mall.idleUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows && first.equals(Gestures.rowText(list, 0, R.id.tv_desc));
            }
        });
    }

    @Test
    public void theGoodsReachingWhatTheCartLacksPagedEachOpeningItsDetail() throws Exception {
        // a cart of 30 yuan lacks 58 of the 88
        AddOnItemAvtivity a = Robolectric.buildActivity(AddOnItemAvtivity.class, new Intent().putExtra("money", 3000)).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // The first page holds 10 rows. Pulling up at the end appends 7 more, making 17, and
        // leaves the first row unchanged.
        waitForRows(list, 10, "雪原 樱花保湿水 150ml");
        assertEquals("￥59", Gestures.rowText(list, 0, R.id.tv_c_price));
        Gestures.pullUpAtTheEnd(a.findViewById(R.id.refreshLayout), list);
        waitForRows(list, 17, "雪原 樱花保湿水 150ml");
        assertEquals("南岸牧场 婴儿配方奶粉 1段 900g", Gestures.rowText(list, 16, R.id.tv_desc));
        // Row 16 passes commodity 1005 to GoodDetailActivity as the commodityId extra.
        Gestures.row(list, 16).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1005", detail.getStringExtra("commodityId"));
        // Pulling down at the top reloads from the first page, back to 10 rows.
        Gestures.pullDownAtTheTop(a.findViewById(R.id.refreshLayout), list);
        waitForRows(list, 10, "雪原 樱花保湿水 150ml");
    }

    @Test
    public void withoutTheCartsSumTheScreenCloses() {
        // Without the money extra the screen shows the program_exception toast and finishes during
        // setup.
        AddOnItemAvtivity a = Robolectric.buildActivity(AddOnItemAvtivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.program_exception), ShadowToast.getTextOfLatestToast());
    }
}

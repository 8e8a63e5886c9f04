/*
 * Tests NationalPavilionSubjectActivity, built directly with a subject id and a title as extras.
 * openSubject idles until the adapter holds four rows: the subject at row 0 and its three goods
 * after it. The tests then sort by price and open a goods' detail. They also refresh after every
 * commodity in the store has been set to status 0.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evsalio.lequan.Gestures;
import com.evsalio.lequan.MallRule;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A pavilion subject (NationalPavilionSubjectActivity, which nothing in the app starts): its goods, sorted. */
@RunWith(RobolectricTestRunner.class)
public class NationalPavilionSubjectActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /** Opens subject s1 and waits for its four rows (the subject and three goods). */
    private NationalPavilionSubjectActivity openSubject() throws Exception {
        NationalPavilionSubjectActivity a = Robolectric.buildActivity(NationalPavilionSubjectActivity.class,
                new Intent().putExtra("countrySubjectId", "s1").putExtra("title", "雪原护肤季")).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        mall.idleUntil("the subject's goods", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly four rows: the subject row and three goods.
                return list.getAdapter().getItemCount() == 4;
            }
        });
        return a;
    }

    @Test
    public void theSubjectAndItsGoodsSortedEachOpeningItsDetail() throws Exception {
        NationalPavilionSubjectActivity a = openSubject();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        assertEquals("雪原全线护肤", Gestures.rowText(list, 0, R.id.tv_desc));
        assertEquals("雪原 樱花保湿水 150ml", Gestures.rowText(list, 1, R.id.tv_desc));
        // The sort controls sit in the subject row 0; a price tap reloads the goods with the
        // cheapest at row 1.
        Gestures.row(list, 0).findViewById(R.id.tv_price).performClick();
        mall.idleUntil("the cheapest first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "雪原 温泉水喷雾 200ml".equals(Gestures.rowText(list, 1, R.id.tv_desc));
            }
        });
        Gestures.row(list, 3).performClick();
        // Row 3, the last goods after sorting, opens its detail with its commodity id.
        assertEquals("1502", shadowOf(a).getNextStartedActivity().getStringExtra("commodityId"));
        assertEquals("雪原护肤季", ((TextView) a.findViewById(R.id.tv_header)).getText().toString());
    }

    @Test
    public void aRefreshFindingNoGoodsLeavesOnlyTheSubject() throws Exception {
        NationalPavilionSubjectActivity a = openSubject();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // Setting every commodity's status to 0 in the store makes the refresh find no goods.
        for (JsonElement goods : mall.store().list("commodities")) {
            goods.getAsJsonObject().addProperty("status", 0);
        }
        Gestures.pullDownAtTheTop(a.findViewById(R.id.refreshLayout), list);
        mall.idleUntil("the subject alone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The child count counts laid-out views; one child means only the subject row
                // remains.
                return list.getChildCount() == 1;
            }
        });
    }
}

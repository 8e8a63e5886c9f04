/*
 * Opens SingleCommodityActivity for a floor id passed as the "id" extra and waits on its
 * RecyclerView's item count, which the activity fills asynchronously. A floor with a picture puts
 * it in row 0 ahead of its goods, and pulling past the end loads the next page while pulling at
 * the top reloads the first one. Row text and gestures go through the Gestures helpers, and an
 * unknown floor is checked by its toast.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A home floor's goods (SingleCommodityActivity): its name, picture and goods, paged. */
@RunWith(RobolectricTestRunner.class)
public class SingleCommodityActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private SingleCommodityActivity open(String id) {
        return Robolectric.buildActivity(SingleCommodityActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    /**
     * Waits on the count only, which is enough here because every expected count differs from the
     * one before it.
     */
    private void waitForRows(final RecyclerView list, final int rows) throws Exception {
        mall.idleUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
    }

    @Test
    public void theFloorsNamePictureAndGoodsPagedEachOpeningItsDetail() throws Exception {
        SingleCommodityActivity a = open("f1");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // the picture and the first page
        waitForRows(list, 11);
        // Row 0 holds the picture, so the first good sits in row 1 and the first page adds ten
        // goods to make 11 rows.
        assertEquals("雪原新品", ((TextView) a.findViewById(R.id.tv_header)).getText().toString());
        assertNotNull(Gestures.row(list, 0).findViewById(R.id.riv_pic));
        assertEquals("雪原 樱花保湿水 150ml", Gestures.rowText(list, 1, R.id.tv_name));
        assertEquals("￥59", Gestures.rowText(list, 1, R.id.tv_c_price));
        // Pulling up at the end loads the next page, raising the count from 11 to 13.
        Gestures.pullUpAtTheEnd(a.findViewById(R.id.refreshLayout), list);
        waitForRows(list, 13);
        assertEquals("雪原 婴儿纸尿裤 M码 64片", Gestures.rowText(list, 12, R.id.tv_name));
        // A goods row's click starts the detail screen with that good's commodityId.
        Gestures.row(list, 12).performClick();
        assertEquals("1006", shadowOf(a).getNextStartedActivity().getStringExtra("commodityId"));
        // Pulling down at the top reloads the first page alone, so the count drops back to 11.
        Gestures.pullDownAtTheTop(a.findViewById(R.id.refreshLayout), list);
        waitForRows(list, 11);
    }

    @Test
    public void aFloorWithoutPictureListsOnlyItsGoods() throws Exception {
        SingleCommodityActivity a = open("f2");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // Without a picture the goods begin at row 0 and this floor has two.
        waitForRows(list, 2);
        assertEquals("南岸牧场 婴儿配方奶粉 1段 900g", Gestures.rowText(list, 0, R.id.tv_name));
    }

    /**
     * An unknown floor id leaves the list empty and shows the toast sent back by the store.
     */
    @Test
    public void anUnknownFloorShowsTheStandInsMessage() throws Exception {
        open("f9");
        mall.idleUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该楼层不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}

/*
 * Opens BrandsActivity with a brand id and name and follows its goods list. The header shows the
 * name, pulling up loads pages of ten, and the price and new-product tabs reload the list from the
 * first page in another order. A row opens its goods, and an unknown brand id gets the server's
 * message as a toast.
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
import static org.robolectric.Shadows.shadowOf;

/** A brand's goods (BrandsActivity): sorts, pages, an item's detail. */
@RunWith(RobolectricTestRunner.class)
public class BrandsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private BrandsActivity open(String brandId, String brandName) {
        return Robolectric.buildActivity(BrandsActivity.class,
                new Intent().putExtra("brandId", brandId).putExtra("brandName", brandName)).setup().get();
    }

    private void waitFor(BrandsActivity a, final int count, final String first) throws Exception {
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        mall.idleUntil(count + " goods, first " + first, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching the first row as well as the count means a re-sorted list is only
                // accepted once its new order is shown.
                return list.getAdapter().getItemCount() == count
                        && first.equals(Gestures.rowText(list, 0, R.id.tv_desc));
            }
        });
    }

    @Test
    public void theBrandsGoodsPagedSortedAndEachOpeningItsDetail() throws Exception {
        BrandsActivity a = open("b1", "雪原");
        assertEquals("雪原", ((TextView) a.findViewById(R.id.tv_header)).getText().toString());
        waitFor(a, 10, "雪原 婴儿纸尿裤 M码 64片");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        Gestures.pullUpAtTheEnd(a.findViewById(R.id.refreshLayout), list);
        // The second page adds 2, so this brand has 12 goods.
        waitFor(a, 12, "雪原 婴儿纸尿裤 M码 64片");
        // Each sort reloads from page one, so the count drops back to 10 with a new first row.
        a.findViewById(R.id.tv_price).performClick();
        waitFor(a, 10, "雪原 温泉水喷雾 200ml");
        a.findViewById(R.id.tv_new_product).performClick();
        waitFor(a, 10, "雪原 洁面慕斯 150ml");
        Gestures.row(list, 0).performClick();
        // Under the new-product sort, the first row is commodity 1510.
        assertEquals("1510", shadowOf(a).getNextStartedActivity().getStringExtra("commodityId"));
    }

    @Test
    public void anUnknownBrandShowsTheStandInsMessage() throws Exception {
        open("b9", "无");
        // The message only arrives after the request returns, so the test waits for it.
        mall.idleUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该品牌不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}

/*
 * Drives GoodsActivity under Robolectric, opened either with a category id and name or with an
 * empty category id and a search key, and checks the grid after each tab tap, pull gesture or row
 * click. Goods show up only after the screen has run, so each check waits on the rule through
 * waitFor until both the row count and the first row's description match. Activities the screen
 * starts are read back from its Robolectric shadow.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsalio.lequan.Gestures;
import com.evsalio.lequan.MallRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category's goods and the search's (GoodsActivity): sorts, pages, refresh, the search bar, an item's detail. */
@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * setup() runs create, start and resume in one call, so the grid's first load is already under
     * way when this returns.
     */
    private GoodsActivity open(String categoryId, String cateName) {
        return Robolectric.buildActivity(GoodsActivity.class,
                new Intent().putExtra("categoryId", categoryId).putExtra("cateName", cateName)).setup().get();
    }

    /** Idles until the grid holds this many goods, the first being the named one. */
    private void waitFor(final GoodsActivity a, final int count, final String first) throws Exception {
        // The view is looked up once, so every check reads the same RecyclerView.
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // The description names the expected state, for example "10 goods, first ..." for the
        // first page.
        mall.idleUntil(count + " goods, first " + first, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts must hold. A count alone would pass while the previous order's ten
                // rows were still shown after a sort tap.
                return list.getAdapter().getItemCount() == count
                        && first.equals(Gestures.rowText(list, 0, R.id.tv_desc));
            }
        });
    }

    @Test
    public void theCategorysGoodsAreSortedAsTheTabsSay() throws Exception {
        GoodsActivity a = open("1", "美妆个护");
        // by sales at first
        waitFor(a, 10, "花溪 玻尿酸补水面膜 10片");
        a.findViewById(R.id.tv_new_product).performClick();
        waitFor(a, 10, "花溪 限时抢购 气垫粉底");
        // The first price tap and the second one at 58 give different first rows, so tapping the
        // same tab again reverses the order.
        a.findViewById(R.id.tv_price).performClick();
        waitFor(a, 10, "雪原 温泉水喷雾 200ml");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // These are the price and discount texts of the first row in price order.
        assertEquals("￥45", Gestures.rowText(list, 0, R.id.tv_c_price));
        assertEquals("7折", Gestures.rowText(list, 0, R.id.tv_discount));
        a.findViewById(R.id.tv_price).performClick();
        waitFor(a, 10, "雪原 眼霜 20g");
        // Going back to the sales tab must bring back the very first order.
        a.findViewById(R.id.tv_salse_volume).performClick();
        waitFor(a, 10, "花溪 玻尿酸补水面膜 10片");
    }

    @Test
    public void aSortTappedWhileTheLastSortsPageIsComingShowsOnlyItsGoods() throws Exception {
        GoodsActivity a = open("1", "美妆个护");
        waitFor(a, 10, "花溪 玻尿酸补水面膜 10片");
        // Both taps come before any wait. The grid must end in price order, so a late answer for
        // the new-product sort must not overwrite it.
        a.findViewById(R.id.tv_new_product).performClick();
        a.findViewById(R.id.tv_price).performClick();
        waitFor(a, 10, "雪原 温泉水喷雾 200ml");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingDownStartsOver() throws Exception {
        GoodsActivity a = open("1", "美妆个护");
        waitFor(a, 10, "花溪 玻尿酸补水面膜 10片");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        Gestures.pullUpAtTheEnd(a.findViewById(R.id.refreshLayout), list);
        // The count grows from 10 to 15 and the first row stays the same, so the next page is
        // appended, not swapped in.
        waitFor(a, 15, "花溪 玻尿酸补水面膜 10片");
        // Index 14 is the last of the 15 rows.
        assertEquals("雪原 樱花保湿水 150ml", Gestures.rowText(list, 14, R.id.tv_desc));
        Gestures.pullDownAtTheTop(a.findViewById(R.id.refreshLayout), list);
        // A pull-down drops the second page and goes back to the first ten.
        waitFor(a, 10, "花溪 玻尿酸补水面膜 10片");
    }

    @Test
    public void aSearchListsTheGoodsNamingTheKeyAndAnItemOpensItsDetail() throws Exception {
        // An empty category id with cateName as the key makes this a search.
        GoodsActivity a = open("", "面膜");
        waitFor(a, 1, "花溪 玻尿酸补水面膜 10片");
        Gestures.row((RecyclerView) a.findViewById(R.id.recyclerview), 0).performClick();
        // getNextStartedActivity removes the intent it returns, so the check at 95 sees the next
        // one.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("commodityId"));

        a.findViewById(R.id.header_search).performClick();
        assertEquals(SearchGoodsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening the search bar also finishes this screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSearchWithoutGoodsShowsTheEmptyView() throws Exception {
        final GoodsActivity a = open("", "没有这种商品");
        mall.idleUntil("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
            }
        });
        // When the empty view shows, the grid is hidden entirely rather than left empty.
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
    }
}

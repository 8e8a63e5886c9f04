/*
 * Checks the category tab of the home screen against the store's categories and brands.
 * categoryTab() builds the home screen, taps the tab and drains the main looper so the fragment's
 * views exist. Each test then waits with mall.idleUntil for the adapters to fill before it reads
 * rows. A tap on a sub-category or a brand is checked by the extras of the started GoodsActivity
 * or BrandsActivity intent. Detaching and re-attaching the fragment checks that its ItemIndex
 * receiver is registered only once.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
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

/** The category tab: the categories (category/list.html) open GoodsActivity, the brands (by tag) BrandsActivity. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {
    @Rule
    public MallRule mall = new MallRule();

    private MainActivity categoryTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_category).performClick();
        // Idling the main looper runs the work the tab switch posted before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aSubCategoryOpensItsGoods() throws Exception {
        MainActivity main = categoryTab();
        final ListView groups = (ListView) main.findViewById(R.id.lv_commodity);
        mall.idleUntil("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter().getCount() == 3 + 1; // and the footer
            }
        });
        // The selection is made and the looper idled before the title list is counted.
        groups.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView titles = (ListView) main.findViewById(R.id.lv_title);
        assertEquals(3, titles.getAdapter().getCount());
        // getChildAt(0) is the first laid-out row, the first group, whose grid holds its two
        // sub-categories.
        GridView beauty = (GridView) groups.getChildAt(0).findViewById(R.id.mGridView);
        assertEquals("美妆个护", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals(2, beauty.getAdapter().getCount());

        // Position and id 1 pick the second sub-category, id 12.
        beauty.performItemClick(beauty.getChildAt(1), 1, 1);
        Intent goods = mall.waitForStarted(GoodsActivity.class);
        assertEquals("12", goods.getStringExtra("categoryId"));
        assertEquals("彩妆香氛", goods.getStringExtra("cateName"));
    }

    @Test
    public void theBrandsShowUnderTheirTagsAndOpenTheirGoods() throws Exception {
        MainActivity main = categoryTab();
        main.findViewById(R.id.ll_brand).performClick();
        // Searching from the pager scopes the lookup to the brand page's list.
        final RecyclerView brands = (RecyclerView) main.findViewById(R.id.viewPager).findViewById(R.id.recyclerview);
        mall.idleUntil("the brands", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until it has been set, so it is checked before its count is
                // read.
                return brands.getAdapter() != null && brands.getAdapter().getItemCount() == 8;
            }
        });
        // One more idle lays out the rows, so a view holder exists for position 3.
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 3 holds brand b2.
        RecyclerView.ViewHolder brand = brands.findViewHolderForAdapterPosition(3);
        assertEquals("花溪", ((TextView) brand.itemView.findViewById(R.id.type_name)).getText().toString());

        brand.itemView.performClick();
        Intent goods = mall.waitForStarted(BrandsActivity.class);
        assertEquals("b2", goods.getStringExtra("brandId"));
        assertEquals("花溪", goods.getStringExtra("brandName"));
    }

    @Test
    public void theViewMadeAgainLeavesOneIndexReceiver() {
        FragmentManager fragments = categoryTab().getSupportFragmentManager();
        Fragment category = fragments.findFragmentByTag("categoryFragment");
        // commitNow detaches and then attaches at once, which destroys and remakes the fragment's
        // view. A count of one shows that remaking the view does not double the receiver.
        fragments.beginTransaction().detach(category).commitNow();
        fragments.beginTransaction().attach(category).commitNow();
        assertEquals(1, shadowOf(mall.app()).getReceiversForIntent(new Intent("ItemIndex")).size());
    }
}

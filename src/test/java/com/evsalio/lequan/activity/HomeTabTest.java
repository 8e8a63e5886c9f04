/*
 * Starts MainActivity and drives the home tab's list, the RecyclerView of the HomeFragment whose
 * position argument is 0, found by searching the fragment manager while waiting on the rule.
 * homeList keeps the activity in main for checks on views outside the list. texts and floor walk
 * the adapter by scrolling each position into view and idling the main looper so the row has a
 * view holder, then read that row's TextViews. Tests edit the store's themeFloors data before a
 * pull-down so the refreshed list reflects the change, and tap floor and banner entries to check
 * which screen each detail type starts.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsalio.lequan.Gestures;
import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.entity.NationalPavilion;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: themes, banners, floors, 今日特卖 and recommendations; pull to refresh; back to top; floor taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Set by homeList. It stays null in a test that never calls it.
     */
    private MainActivity main;

    /** The main screen with the first theme's page loaded (banners, floors and recommendations), and that page's list. */
    private RecyclerView homeList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous Callable hand the list back, since Java only lets
        // it capture effectively final locals.
        final RecyclerView[] list = new RecyclerView[1];
        mall.idleUntil("the first theme's page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every fragment is checked on each poll. Only one with a view and position 0
                // counts, and if several match, the last one wins.
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof HomeFragment && f.getView() != null && f.getArguments().getInt("position") == 0) {
                        list[0] = (RecyclerView) f.getView().findViewById(R.id.recyclerview);
                    }
                }
                // Until that fragment has a view there is no list to inspect, so the wait goes on.
                if (list[0] == null) {
                    return false;
                }
                RecyclerView.Adapter rows = list[0].getAdapter();
                int n = rows.getItemCount(); // floors and recommendations come in separate answers
                // Both answers must be in. For example, before the recommendations arrive the last
                // row is not of type 12, so the wait goes on even with more than 8 rows.
                return n > 8 && rows.getItemViewType(0) == 0 && rows.getItemViewType(n - 1) == 12; // banners first, a recommendation last
            }
        });
        return list[0];
    }

    /** The texts of every row of the list, each row scrolled into view in turn. */
    private List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows that have been laid out have holders, so the loop scrolls to the row and
            // idles before findViewHolderForAdapterPosition, which would otherwise return null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            collect(list.findViewHolderForAdapterPosition(i).itemView, texts);
        }
        // Returns to the top so callers start again from the first row.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return texts;
    }

    /**
     * Walks the view tree depth first, parent before children, and keeps only non-empty texts in
     * screen order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The row of the floor with this title, scrolled into view. */
    private View floor(RecyclerView list, String title) {
        return floor(list, R.id.tv_type_name, title);
    }

    /** The row of the floor whose view with this id shows this text, scrolled into view. */
    private View floor(RecyclerView list, int id, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = (TextView) row.findViewById(id);
            // getText returns a CharSequence that may not be a String, so contentEquals compares
            // the characters where equals could fail.
            if (name != null && title.contentEquals(name.getText())) {
                return row;
            }
        }
        // Failing with the title shows which floor was missing.
        throw new AssertionError("no floor " + title);
    }

    @Test
    public void theHomeTabShowsTheThemesAndTheFirstThemesFloorsAndRecommendations() throws Exception {
        RecyclerView list = homeList();

        List<String> tabs = new ArrayList<>();
        collect(main.findViewById(R.id.colorTrackTabLayout), tabs);
        assertEquals("[精选, 美妆, 母婴, 食品]", tabs.toString());
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("今日特卖"));
        assertTrue(texts.toString(), texts.contains("国家馆"));
        assertTrue(texts.toString(), texts.contains("雪原 氨基酸洁面乳 120g"));
    }

    @Test
    public void pullingTheListDownLoadsTheFloorsAgain() throws Exception {
        final RecyclerView list = homeList();
        final int rows = list.getAdapter().getItemCount();
        // One extra floor with one entry is appended to themeFloors so that a refresh adds exactly
        // one row.
        JsonObject floor = JsonParser.parseString("{\"subjectId\":\"1\",\"style\":6,\"homefloorStyleName\":\"新品首发\","
                + "\"homeFloorList\":[{\"name\":\"新品\",\"image\":\"/floor/new.png\",\"detailType\":9,\"url\":\"\",\"id\":\"\"}]}")
                .getAsJsonObject();
        mall.store().data.getAsJsonArray("themeFloors").add(floor);

        // The list sits directly inside the refresh layout, so that layout receives the drag.
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves to 200 and then 700, and up at 700: a 600-pixel downward drag over
        // 150 ms that starts the refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 700, 0));
        mall.idleUntil("the new floor", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly rows + 1 shows the refresh rebuilt the floors rather than appending them
                // again.
                return list.getAdapter().getItemCount() == rows + 1;
            }
        });
        assertTrue(texts(list).contains("新品首发"));
    }

    @Test
    public void backToTopShowsFarDownTheListAndScrollsBackToTheFirstRow() throws Exception {
        RecyclerView list = homeList();
        // The button is a sibling of the refresh layout, found through the list's grandparent.
        View backToTop = ((View) list.getParent().getParent()).findViewById(R.id.iv_backtop);
        assertEquals(View.GONE, backToTop.getVisibility());

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        backToTop.performClick();
        // Twenty 100 ms steps give the smooth scroll back two seconds of looper time to finish
        // before the button is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(View.GONE, backToTop.getVisibility());
    }

    @Test
    public void aPavilionFloorOpensItsCountryWithTheFloorsCountries() throws Exception {
        View row = floor(homeList(), "国家馆");
        row.findViewById(R.id.iv_top_right).performClick();

        Intent pavilion = mall.waitForStarted(NationalPavilionActivity.class);
        assertEquals("韩国馆", pavilion.getStringExtra("countryName"));
        assertEquals("kr", pavilion.getStringExtra("id"));
        assertEquals("http://img.mall.example/country/kr_375x250.png", pavilion.getStringExtra("topImage"));
        // The extra comes back as a Serializable and is cast unchecked to the list type.
        List<NationalPavilion> countries = (List<NationalPavilion>) pavilion.getSerializableExtra("countryList");
        assertEquals(4, countries.size());
        assertEquals("澳大利亚馆", countries.get(2).getChineseName());
        assertEquals("au", countries.get(2).getId());
        assertFalse("the other pavilions are open", countries.get(2).isDisabled());
        // Building the screen from this intent checks that the pavilion opens with these extras
        // and does not finish itself.
        NationalPavilionActivity screen = Robolectric.buildActivity(NationalPavilionActivity.class, pavilion).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals("韩国馆", ((TextView) screen.findViewById(R.id.tv_header)).getText().toString());
    }

    @Test
    public void theOtherDetailTypesOpenTheirScreens() throws Exception {
        RecyclerView list = homeList();
        View row = floor(list, R.id.tv_1, "拼团");
        // The trailing numbers give the detail type behind each entry.
        row.findViewById(R.id.ll_1).performClick(); // 7
        assertEquals(0, mall.waitForStarted(GroupBuyingActivity.class).getIntExtra("flag", -1));
        row.findViewById(R.id.ll_2).performClick(); // 8
        mall.waitForStarted(WelfareActivity.class);
        row.findViewById(R.id.ll_3).performClick(); // 9
        mall.waitForStarted(CommunityActivity.class);
        row.findViewById(R.id.ll_4).performClick(); // 1, a link
        assertEquals("http://h5.mall.example/activityconfig/activityIndex.html?id=spring",
                mall.waitForStarted(WebGoodsH5Activity.class).getStringExtra("linkUrl"));
        row.findViewById(R.id.ll_5).performClick(); // 4, one floor's goods
        assertEquals("f1", mall.waitForStarted(SingleCommodityActivity.class).getStringExtra("id"));
        row.findViewById(R.id.ll_6).performClick(); // 5
        assertEquals("f2", mall.waitForStarted(SingleCommodityActivity.class).getStringExtra("id"));
        // The test never signs in, so the share page leads to the login screen instead.
        row.findViewById(R.id.ll_7).performClick(); // 2, the share page: signed out, the login
        mall.waitForStarted(LoginActivity.class);
        View sale = floor(list, "今日特卖");
        sale.findViewById(R.id.iv_top_left).performClick(); // 0, a goods link
        assertEquals("1001", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));

        // floor() has scrolled the list since, so the earlier row view may have been recycled and
        // is looked up again.
        row = floor(list, R.id.tv_1, "拼团");
        row.findViewById(R.id.ll_8).performClick(); // 3, the category page: the category tab
        // The idle lets the tab switch finish before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.viewPager).isShown());
    }

    @Test
    public void aBannerPageOpensWhereItsDetailTypePoints() throws Exception {
        RecyclerView list = homeList();
        // Row 0 is the banner row, the type homeList waited for, and is on screen after homeList.
        ViewPager pages = (ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_view_pager);
        pages.getChildAt(0).performClick(); // detail type 0, a goods link
        assertEquals("1002", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));
    }

    @Test
    public void aFloorThatLosesAnEntryHidesItsPlaceOnRefresh() throws Exception {
        final RecyclerView list = homeList();
        // Index 7 is the eighth entry of the first floor, the one shown in ll_8.
        mall.store().data.getAsJsonArray("themeFloors").get(0).getAsJsonObject().getAsJsonArray("homeFloorList").remove(7);
        Gestures.pullDownAtTheTop((View) list.getParent(), list);
        mall.idleUntil("the eighth place hidden", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll calls floor() again, so the row is found anew after the refresh
                // rebinds the list.
                return floor(list, R.id.tv_1, "拼团").findViewById(R.id.ll_8).getVisibility() == View.GONE;
            }
        });
    }
}

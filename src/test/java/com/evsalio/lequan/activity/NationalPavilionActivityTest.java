/*
 * Tests NationalPavilionActivity, opened as open() builds it: the country id and name, a top image
 * URL and the whole pavilion list as extras. The RecyclerView mixes row kinds, so the tests
 * address rows by position. The order is the top picture, the tabs, subject pictures and goods,
 * the recommended title and goods, the sort row, then the pavilion's own goods. Paging appends
 * goods and finally a banner and the pavilion entries. The sorts and the category spinner sit in
 * row 10 and reload the goods; row 11, the first goods, shows the effect.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsalio.lequan.Gestures;
import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.entity.NationalPavilion;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A national pavilion: top picture, subjects, recommended goods, its goods by category and sort, other pavilions. */
@RunWith(RobolectricTestRunner.class)
public class NationalPavilionActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Each pavilion gets an image path made from its id; disabled marks one not open yet.
     */
    private static NationalPavilion pavilion(String id, String name, boolean disabled) {
        NationalPavilion p = new NationalPavilion();
        p.setId(id);
        p.setChineseName(name);
        p.setDisabled(disabled);
        p.setCategoryImage("/pavilion/" + id + ".png");
        return p;
    }

    private NationalPavilionActivity open(String id, String name) {
        List<NationalPavilion> countries = new ArrayList<>();
        countries.add(pavilion("jp", "日本馆", false));
        countries.add(pavilion("kr", "韩国馆", false));
        countries.add(pavilion("au", "澳洲馆", true));
        // countryList is passed as a Serializable extra, so the list must be a serializable type
        // such as ArrayList.
        Intent intent = new Intent().putExtra("countryName", name).putExtra("id", id)
                .putExtra("topImage", "http://img.mall.example/pavilion/" + id + "-top.jpg")
                .putExtra("countryList", (Serializable) countries);
        return Robolectric.buildActivity(NationalPavilionActivity.class, intent).setup().get();
    }

    private void waitForRows(final RecyclerView list, final int rows) throws Exception {
        mall.idleUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
    }

    @Test
    public void thePavilionsSubjectsRecommendedGoodsItsGoodsPagedAndAnotherPavilion() throws Exception {
        NationalPavilionActivity a = open("jp", "日本馆");
        assertEquals("日本馆", ((TextView) a.findViewById(R.id.tv_header)).getText().toString());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // top picture, tabs, two subjects (a picture and its goods each), title, two recommended, sorts, ten goods
        waitForRows(list, 2 + 5 + 1 + 2 + 1 + 10);
        assertEquals("雪原 米糠精华乳 100ml", Gestures.rowText(list, 3, R.id.tv_desc));
        assertEquals("雪原 氨基酸洁面乳 120g", Gestures.rowText(list, 8, R.id.tv_desc));
        // the first subject's picture opens its main goods, a goods its own
        Gestures.row(list, 2).performClick();
        // getNextStartedActivity takes each started intent off the queue, so each click's intent
        // is read right after it.
        assertEquals("1501", shadowOf(a).getNextStartedActivity().getStringExtra("commodityId"));
        Gestures.row(list, 9).performClick();
        assertEquals("1504", shadowOf(a).getNextStartedActivity().getStringExtra("commodityId"));
        // the last page brings the banner and the pavilions: one not open yet, another opened in this one's place
        Gestures.pullUpAtTheEnd(a.findViewById(R.id.refreshLayout), list);
        waitForRows(list, 2 + 5 + 1 + 2 + 1 + 12 + 1 + 3);
        // Row 26 is the disabled pavilion and is refused with a toast. Row 25 opens the Korean
        // pavilion in a new activity with the same three-entry list and finishes this one.
        Gestures.row(list, 26).performClick();
        assertEquals("澳洲馆暂无开放，敬请期待", ShadowToast.getTextOfLatestToast());
        Gestures.row(list, 25).performClick();
        Intent korea = shadowOf(a).getNextStartedActivity();
        assertEquals(NationalPavilionActivity.class.getName(), korea.getComponent().getClassName());
        assertEquals("kr", korea.getStringExtra("id"));
        assertEquals("韩国馆", korea.getStringExtra("countryName"));
        assertEquals(3, ((List<?>) korea.getSerializableExtra("countryList")).size());
        assertTrue(a.isFinishing());
    }

    /** Idles until the first of the pavilion's own goods (after the sorts row) is the named one. */
    private void waitForFirstGoods(final RecyclerView list, final String name) throws Exception {
        mall.idleUntil("first goods " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking the item count first keeps row 11 from being read before the goods
                // load.
                return list.getAdapter().getItemCount() > 11 && name.equals(Gestures.rowText(list, 11, R.id.tv_desc));
            }
        });
    }

    @Test
    public void theGoodsBySortAndCategory() throws Exception {
        NationalPavilionActivity a = open("jp", "日本馆");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        waitForRows(list, 21);
        // Two taps on price give two different first goods, so the second tap changes the order;
        // the new tab sorts by yet another order.
        Gestures.row(list, 10).findViewById(R.id.tv_price).performClick();
        waitForFirstGoods(list, "雪原 温泉水喷雾 200ml");
        Gestures.row(list, 10).findViewById(R.id.tv_price).performClick();
        waitForFirstGoods(list, "雪原 眼霜 20g");
        Gestures.row(list, 10).findViewById(R.id.tv_new).performClick();
        waitForFirstGoods(list, "雪原 洁面慕斯 150ml");
        // the diapers only (the banner and pavilions after the last page: the test above)
        final Spinner filter = (Spinner) Gestures.row(list, 10).findViewById(R.id.spinner);
        mall.idleUntil("the filter shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner must be laid out with entry 0 selected first, so setSelection(2) is
                // a real change that fires the selection listener.
                return filter.isLaidOut() && filter.getSelectedItemPosition() == 0;
            }
        });
        filter.setSelection(2);
        waitForFirstGoods(list, "雪原 婴儿纸尿裤 M码 64片");
    }

    @Test
    public void withoutTheCountryTheScreenCloses() {
        // Built with no extras, the screen finishes at once and shows the program-exception toast.
        NationalPavilionActivity a = Robolectric.buildActivity(NationalPavilionActivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.program_exception), ShadowToast.getTextOfLatestToast());
    }
}

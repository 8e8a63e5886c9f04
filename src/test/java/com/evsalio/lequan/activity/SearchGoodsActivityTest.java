/*
 * Exercises SearchGoodsActivity against MallRule's store. Typing filters categories live, and a
 * tapped category or a typed search starts GoodsActivity with categoryId and cateName extras and
 * writes the term to the searchHistory preference that history() reads back. The ll_search_history
 * panel shows the stored terms as tags when the screen opens, hides while results are listed and
 * comes back when the input is emptied; a tag repeats its search and tv_clear empties the history.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.view.tagview.TagListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: the live category search, a search opening GoodsActivity, the history kept and shown, 清除. */
@RunWith(RobolectricTestRunner.class)
public class SearchGoodsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Reads the same preferences file the screen writes; the default "" stands for a history never
     * written, so tests compare an empty history with "".
     */
    private String history() {
        return mall.app().getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE)
                .getString("searchHistory", "");
    }

    @Test
    public void typingListsTheMatchingCategoriesAndOneOpensItsGoods() throws Exception {
        final SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_key)).setText("护");
        final ListView list = (ListView) search.findViewById(R.id.listview);
        // The category search answers asynchronously, so the main looper is idled until the list
        // is visible and holds exactly the two categories matching 护.
        mall.idleUntil("the categories found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2;
            }
        });
        // Taps the second match (position 1), which the store maps to category 11, 面部护肤; the
        // history then holds that category's name rather than the typed 护.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent goods = mall.waitForStarted(GoodsActivity.class);
        assertEquals("11", goods.getStringExtra("categoryId"));
        assertEquals("面部护肤", goods.getStringExtra("cateName"));
        assertEquals("面部护肤", history());
    }

    @Test
    public void aSearchOpensTheGoodsAndTheHistoryShowsUntilCleared() throws Exception {
        SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_key)).setText("洁面乳");
        search.findViewById(R.id.tv_search).performClick();
        Intent goods = mall.waitForStarted(GoodsActivity.class);
        // A typed search has no category: categoryId is empty, the keyword travels as cateName,
        // and the search screen closes.
        assertEquals("", goods.getStringExtra("categoryId"));
        assertEquals("洁面乳", goods.getStringExtra("cateName"));
        assertTrue(search.isFinishing());

        // A fresh screen reads the history the previous search saved, so exactly one tag is shown,
        // and tapping it repeats the search for 洁面乳.
        search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_history).getVisibility());
        TagListView tags = (TagListView) search.findViewById(R.id.tagview);
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertEquals("洁面乳", mall.waitForStarted(GoodsActivity.class).getStringExtra("cateName"));

        search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        search.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals("", history());
    }

    @Test
    public void emptyingTheInputAfterResultsShowsTheHistoryAgain() throws Exception {
        // Seeds one history term before the screen opens, so the panel has something to show again
        // once the input is emptied.
        mall.app().getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE).edit()
                .putString("searchHistory", "洁面乳").commit();
        final SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        key.setText("护");
        // The panel hides only once the results for 护 arrive; waiting for that keeps the later
        // setText("") from racing the pending search.
        mall.idleUntil("the categories found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.ll_search_history).getVisibility() == View.GONE;
            }
        });
        key.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void anEmptyKeywordSearchesNothing() {
        SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_key)).setText("  ");
        search.findViewById(R.id.tv_search).performClick();
        assertNull(shadowOf(mall.app()).getNextStartedActivity());
        assertEquals("", history());
    }
}

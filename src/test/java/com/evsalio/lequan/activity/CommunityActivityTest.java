/*
 * Covers the community article list and its detail screen against the article records in the
 * store. articles() opens the list and waits until the adapter holds the given count plus the
 * header and footer. detail() taps a position there and builds ArticleDetailActivity from the
 * intent the list started, so the article extra is the list's own. Like, comment and collect are
 * done by clicks, waited on through the counts shown, and checked in the articleLikes,
 * articleComments and articleCollections records. Replies come from the page through H5Page
 * calling the bridge handler, and signed out each action leads to LoginActivity.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.H5Page;
import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.entity.Article;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Community: CommunityActivity lists the articles and opens ArticleDetailActivity with the article; there like,
 * comment (and a reply from the page), collect and share run, and signed out each asks for the login.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Builds a fresh community screen on each call, so the list reflects the store as it is at
     * that point; the like test relies on this to see the new count.
     */
    private ListView articles(final int count) throws Exception {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        final ListView list = (ListView) community.findViewById(R.id.xlistview);
        mall.idleUntil("the articles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count + 2; // with the list's header and footer
            }
        });
        return list;
    }

    /**
     * Asks the adapter for a new row view rather than reading a laid-out child, so rows that are
     * off screen can be read too. Position 0 is the header.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The article screen as the community list opens it for the article at this place of the list. */
    private ArticleDetailActivity detail(int position) throws Exception {
        ListView list = articles(3);
        // Position and id are equal. Positions 1 to 3 are the three articles, newest first, so 1
        // opens a3 and 3 opens a1.
        list.performItemClick(null, position, position);
        Intent intent = mall.waitForStarted(ArticleDetailActivity.class);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    /**
     * Polls the view's text until it equals the wanted one; that text is also passed as the wait's
     * name.
     */
    private void idleUntilText(final View screen, final int id, final String text) throws Exception {
        mall.idleUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void theArticlesListNewestFirstAndOneOpensItsDetail() throws Exception {
        ListView list = articles(3);
        // Row 1, the first after the header, is the newest article.
        assertEquals("零食也能吃得健康", row(list, 1, R.id.tv_title));
        // Row 3 is the oldest, a1, with twelve likes.
        assertEquals("点赞数12", row(list, 3, R.id.tv_like));

        ArticleDetailActivity detail = detail(2);
        assertEquals("宝宝辅食怎么选", ((TextView) detail.findViewById(R.id.tv_header)).getText().toString());
        // The web view loads the article page with the communityId of the opened article, a2.
        assertEquals("http://h5.portal.example/community/getCommunityApp.html?communityId=a2",
                shadowOf((BridgeWebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void likeAndCollectChangeTheStoreAndShowInTheLists() throws Exception {
        mall.signIn("13800138000");
        // detail(3) opens a1, which starts with 12 likes.
        final ArticleDetailActivity detail = detail(3);
        assertEquals("12", ((TextView) detail.findViewById(R.id.tv_like_num)).getText().toString());
        detail.findViewById(R.id.rl_like).performClick();
        // The count shown rising to 13 means the like's answer has come back.
        idleUntilText(detail.getWindow().getDecorView(), R.id.tv_like_num, "13");
        detail.findViewById(R.id.rl_collection).performClick();
        idleUntilText(detail.getWindow().getDecorView(), R.id.tv_collection_num, "1");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Both records are read through the user's filter and belong to a1.
        assertEquals("a1", mall.store().records("articleLikes", "10001").get(0).get("articleId").getAsString());
        assertEquals("a1", mall.store().records("articleCollections", "10001").get(0).get("articleId").getAsString());
        // A freshly built list shows the raised count.
        assertEquals("点赞数13", row(articles(3), 3, R.id.tv_like));

        // The collections screen can hold more than one list, so every ListView under the decor
        // view is gathered. The wait then looks for a list whose item 1 is an Article.
        CollectionsActivity collections = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        final List<ListView> lists = new ArrayList<>();
        find(collections.getWindow().getDecorView(), lists);
        mall.idleUntil("the collected article", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ListView l : lists) {
                    ListAdapter a = l.getAdapter();
                    // Item 1 is checked because item 0 is the header, and only a list holding
                    // Article items is the articles tab.
                    if (a.getCount() > 1 && a.getItem(1) instanceof Article) {
                        return "换季护肤三步走".equals(((Article) a.getItem(1)).getTitle());
                    }
                }
                return false;
            }
        });

        detail.findViewById(R.id.rl_like).performClick(); // liked already: unlike
        idleUntilText(detail.getWindow().getDecorView(), R.id.tv_like_num, "12");
        assertTrue(mall.store().records("articleLikes", "10001").isEmpty());
    }

    @Test
    public void aLikedArticleShowsLikedAndATapUnlikesIt() throws Exception {
        // signIn returns the user id, which is used to store a like before the screen opens.
        final String userId = mall.signIn("13800138000");
        JsonObject like = new JsonObject();
        like.addProperty("userId", userId);
        like.addProperty("articleId", "a1");
        mall.store().records("articleLikes").add(like);
        final ArticleDetailActivity detail = detail(3);
        mall.idleUntil("shown liked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The liked state is read from the resource the drawable was created from, which
                // Robolectric records.
                return shadowOf(((ImageView) detail.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId() == R.drawable.ic_article_like_s;
            }
        });
        detail.findViewById(R.id.rl_like).performClick();
        mall.idleUntil("unliked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store emptying for this user shows that the tap on an already liked article
                // unliked it.
                return mall.store().records("articleLikes", userId).isEmpty();
            }
        });
    }

    @Test
    public void theStoredCommentAndCollectionShowAndUncollectingCountsDownToZero() throws Exception {
        String userId = mall.signIn("13800138000");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c1");
        comment.addProperty("userId", userId);
        comment.addProperty("articleId", "a1");
        comment.addProperty("content", "很实用");
        // An empty superiorId makes this a top-level comment, not a reply.
        comment.addProperty("superiorId", "");
        mall.store().records("articleComments").add(comment);
        JsonObject collection = new JsonObject();
        collection.addProperty("userId", userId);
        collection.addProperty("articleId", "a1");
        mall.store().records("articleCollections").add(collection);
        final ArticleDetailActivity detail = detail(3);
        // Both counts read 1 as soon as the screen is built, from the article the list handed
        // over.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_comment_num)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_collection_num)).getText().toString());
        // The collected icon may be set later, so it is waited for.
        mall.idleUntil("shown collected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(((ImageView) detail.findViewById(R.id.iv_collection)).getDrawable()).getCreatedFromResId() == R.drawable.ic_collection_s;
            }
        });
        detail.findViewById(R.id.rl_collection).performClick();
        // Uncollecting takes the count from 1 to 0.
        idleUntilText(detail.getWindow().getDecorView(), R.id.tv_collection_num, "0");
    }

    /**
     * Depth-first walk that gathers every ListView; it does not descend into a ListView, so nested
     * lists are not collected.
     */
    private static void find(View view, List<ListView> lists) {
        if (view instanceof ListView) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    @Test
    public void aCommentAndAReplyFromThePageAreStored() throws Exception {
        mall.signIn("13800138000");
        ArticleDetailActivity detail = detail(1);
        // The comment button opens a popup holding the input and the send button.
        detail.findViewById(R.id.rl_comment).performClick();
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_comment)).setText("坚果很好吃");
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        // The count going from 0 to 1 marks the comment as stored.
        idleUntilText(detail.getWindow().getDecorView(), R.id.tv_comment_num, "1");
        JsonObject comment = mall.store().records("articleComments").get(0);
        // Position 1 opened a3, the newest article.
        assertEquals("a3", comment.get("articleId").getAsString());
        assertEquals("坚果很好吃", comment.get("content").getAsString());

        // the page now lists the comment with its reply button, which calls the screen's handler (10009)
        BridgeWebView webView = (BridgeWebView) detail.findViewById(R.id.webView);
        // H5Page reads the page the web view was loaded with, which now contains the new comment.
        H5Page page = H5Page.loadedIn(webView);
        assertTrue(page.html.contains("乐全用户：坚果很好吃"));
        // Calls the methodInJava handler with what the page sends for code 10009, which opens the
        // comment popup again for a reply.
        H5Page.callJava(webView, "methodInJava", page.call(10009));
        // Idling runs the handler's posted work before the new popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        popup = shadowOf(mall.app()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_comment)).setText("同意");
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        idleUntilText(detail.getWindow().getDecorView(), R.id.tv_comment_num, "2");
        // The reply's superiorId is the first comment's id, which links it to that comment.
        assertEquals(comment.get("id").getAsString(), mall.store().records("articleComments").get(1).get("superiorId").getAsString());
    }

    @Test
    public void shareHandsTheArticlesLinkToTheSystemShare() throws Exception {
        ArticleDetailActivity detail = detail(1);
        // Share goes through the system chooser; the wrapped SEND text ends with the article's
        // link.
        detail.findViewById(R.id.layout_do).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://h5.portal.example/community/getCommunityApp.html?communityId=a3"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutLikeCommentAndCollectOpenTheLogin() throws Exception {
        ArticleDetailActivity detail = detail(1);
        // Each signed-out tap must start the login, and each one is waited for in turn.
        for (int id : new int[]{R.id.rl_like, R.id.rl_comment, R.id.rl_collection}) {
            detail.findViewById(id).performClick();
            mall.waitForStarted(LoginActivity.class);
        }
        // Code 10008 from the page also asks for the login when signed out.
        H5Page.callJava((BridgeWebView) detail.findViewById(R.id.webView), "methodInJava",
                H5Page.loadedIn((BridgeWebView) detail.findViewById(R.id.webView)).call(10008));
        mall.waitForStarted(LoginActivity.class);
    }

    @Test
    public void anArticleTheServerDoesNotKnowShowsItsAnswer() throws Exception {
        mall.signIn("13800138000");
        // An article id the store lacks, built from JSON with only an id and a title, so none of
        // its counts is set.
        Article gone = new Gson().fromJson("{\"id\":\"a9\",\"title\":\"已删除\"}", Article.class);
        Intent intent = new Intent(mall.app(), ArticleDetailActivity.class).putExtra("article", gone);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.rl_like).performClick();
        mall.idleUntil("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's not-found answer is shown as a toast.
                return "文章不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("0", ((TextView) detail.findViewById(R.id.tv_like_num)).getText().toString()); // no likes in the extra
    }
}

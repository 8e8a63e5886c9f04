/*
 * Checks how WebGoodsH5Activity reacts to h5 pages: open builds the screen with a linkUrl extra,
 * keeps the screen and its BridgeWebView in fields and returns the H5Page loaded in that view.
 * Link checks call the view's WebViewClient directly; call sends the page's call for a code to the
 * handler methodInJava and idles the main looper so its work is done before the assertions. Each
 * open replaces both fields, so later steps act on the latest page.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.evsalio.lequan.H5Page;
import com.evsalio.lequan.MallRule;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages (WebGoodsH5Activity): the h5 page that the stand-in serves holds links and calls of the screen's JS
 * handlers; goods and group links open the native screens, the calls share, sign in, open and close.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGoodsH5ActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private static final String ACTIVITY_PAGE = "http://h5.mall.example/activityconfig/activityIndex.html?id=spring";

    private WebGoodsH5Activity screen;
    private BridgeWebView webView;

    private H5Page open(String linkUrl) throws Exception {
        Intent intent = new Intent(mall.app(), WebGoodsH5Activity.class).putExtra("linkUrl", linkUrl);
        screen = Robolectric.buildActivity(WebGoodsH5Activity.class, intent).setup().get();
        webView = (BridgeWebView) screen.findViewById(R.id.webView);
        return H5Page.loadedIn(webView);
    }

    private void call(H5Page page, int code) throws Exception {
        H5Page.callJava(webView, "methodInJava", page.call(code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGoodsAndGroupLinksOfAPageOpenTheNativeScreens() throws Exception {
        H5Page page = open(ACTIVITY_PAGE);
        List<String> links = page.links();
        assertEquals("http://h5.mall.example/commodity/detail.html?c=1001", links.get(0));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The first link is a commodity detail URL whose c parameter, 1001, must become the
        // commodityId extra; true means the view does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(0)));
        assertEquals("1001", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));
        // The last link must open GroupDetailActivity with groupBuyId gb1.
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(links.size() - 1)));
        assertEquals("gb1", mall.waitForStarted(GroupDetailActivity.class).getStringExtra("groupBuyId"));
        // any other link loads in the page
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://h5.mall.example/share/shareToFriendPage.html"));
        assertEquals("http://h5.mall.example/share/shareToFriendPage.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void thePagesCallsOpenGoodsAndGroupsShareAndClose() throws Exception {
        H5Page page = open(ACTIVITY_PAGE);
        // Call 10003 on the activity page is expected to open group gb1, call 10004 on a goods
        // page the goods named by its c parameter.
        call(page, 10003);
        assertEquals("gb1", mall.waitForStarted(GroupDetailActivity.class).getStringExtra("groupBuyId"));
        H5Page goods = open("http://h5.mall.example/commodity/detail.html?c=1003");
        call(goods, 10004);
        assertEquals("1003", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));

        // Reopened because screen and webView now point at the goods page.
        page = open(ACTIVITY_PAGE);
        call(page, 10001);
        // The share goes out as a chooser wrapping the send intent; signed out, its text ends with
        // the plain page URL.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ACTIVITY_PAGE));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Call 10007 is expected to finish the screen.
        call(page, 10007);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callsThatNeedTheUserOpenTheLoginWhenSignedOut() throws Exception {
        H5Page page = open(ACTIVITY_PAGE);
        // Signed out, calls 10002 and 10005 must each start LoginActivity.
        call(page, 10002);
        mall.waitForStarted(LoginActivity.class);
        call(page, 10005);
        mall.waitForStarted(LoginActivity.class);

        mall.signIn("13800138000");
        call(page, 10002);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Signed in as 13800138000, user 10001, the shared text must end with &userId=10001; &
        // because the page URL already has a query.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ACTIVITY_PAGE + "&userId=10001"));
    }

    @Test
    public void theSignedInUserGoesToTheAppsOwnPagesOnly() throws Exception {
        mall.signIn("13800138001");
        H5Page page = open("http://h5.shop.example/share/shareToFriendPage.html?userId=10002");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageFinished is called by hand for the page's own URL; the script it evaluates is
        // expected to mention sentUserId.
        client.onPageFinished(webView, page.url);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("sentUserId"));
        // The shadow keeps only the latest script, so this passes only if finishing a page on
        // another host evaluates some script without sentUserId.
        client.onPageFinished(webView, "http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
        assertFalse(shadowOf(webView).getLastEvaluatedJavascript().contains("sentUserId"));
    }
}

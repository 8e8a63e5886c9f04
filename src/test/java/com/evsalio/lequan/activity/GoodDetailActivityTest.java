/*
 * Drives the goods detail screen, sometimes signed out and sometimes as the first test user. open
 * builds the screen for one goods id and waits for its name view. chooser taps a button, takes the
 * popup it showed and lays it out so its views can be read and tapped, and withText finds an
 * option by its label. The tests compare the screen, popup, toasts, started intents, and the
 * records and preferences each action leaves.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.ShareBoard;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail: pictures, price, properties and stock, the chooser, collecting, the cart, buying, sharing, history. */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private GoodDetailActivity open(String commodityId) throws Exception {
        final GoodDetailActivity activity = Robolectric.buildActivity(GoodDetailActivity.class,
                new Intent().putExtra("commodityId", commodityId)).setup().get();
        // The name view appears only after the detail loads. An unknown goods never creates it, so
        // tests for such goods build the screen themselves.
        mall.idleUntil("the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.tv_good_name) != null;
            }
        });
        return activity;
    }

    /**
     * Reads a label inside the chooser popup, whose views sit in the popup's own window rather
     * than the activity's.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(GoodDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The chooser that the tap opened, laid out as on a phone. */
    private View chooser(GoodDetailActivity a, int button) {
        a.findViewById(button).performClick();
        // The latest popup window is the chooser the tap just opened.
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Measuring comes before layout, and the exact 1080 by 1920 specs give every view in the
        // popup a definite size before the test reads or taps it.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return content;
    }

    /** The view showing this text under root. */
    private static View withText(View root, String text) {
        // The search is depth-first and pre-order: the root is tested before its children, and the
        // first match in child order wins. Null means no view under root carries the text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheGoodsPicturesPriceAndProperties() throws Exception {
        GoodDetailActivity a = open("1004");
        assertEquals("花溪 丝绒雾面口红", text(a, R.id.tv_good_name));
        assertEquals("￥129", text(a, R.id.tv_c_price));
        assertEquals("原价:169", text(a, R.id.tv_o_price));
        assertEquals("销量:880", text(a, R.id.tv_sales_volume));
        LinearLayout attributes = (LinearLayout) a.findViewById(R.id.ll_attribute);
        assertEquals("【品牌】   花溪", ((TextView) attributes.getChildAt(0)).getText().toString());
        assertEquals("【色号】   01 正红", ((TextView) attributes.getChildAt(2)).getText().toString());
        // signed out: no cart count asked, the history kept in the prefs
        assertEquals("1004", a.getSharedPreferences("com.evsalio.lequan.activity_history", 0).getAll().values().iterator().next());
    }

    @Test
    public void aDetailPictureOpensTheViewerAtItsIndex() throws Exception {
        GoodDetailActivity a = open("1001");
        WebView webView = (WebView) a.findViewById(R.id.webView);
        // The page HTML passes each detail picture's position to the onclick call, and position 1
        // is the second picture.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(
                "<img src=\"http://img.shopdemo.example/goods/1001-2.jpg\" onclick=\"window.imageListener.openImage(1)\">"));
        // the tap's script calls the screen's interface (Robolectric's WebView runs no script)
        Object listener = shadowOf(webView).getJavascriptInterface("imageListener");
        // The interface object's class may not be public, so its method is looked up by name and
        // made accessible before the call.
        Method openImage = listener.getClass().getMethod("openImage", int.class);
        openImage.setAccessible(true);
        openImage.invoke(listener, 1);
        Intent viewer = mall.waitForStarted(ImageShowerActivity.class);
        // Index 1 arrives with the list of both pictures, so the viewer opens on the second.
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(Arrays.asList("http://img.shopdemo.example/goods/1001.jpg", "http://img.shopdemo.example/goods/1001-2.jpg"),
                viewer.getStringArrayListExtra("list"));
    }

    @Test
    public void anUnknownGoodsShowsTheMessageAndTheFailedPage() throws Exception {
        // The screen is built directly rather than through open, because a missing goods never
        // creates the name view that open waits for.
        final GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class,
                new Intent().putExtra("commodityId", "9999")).setup().get();
        mall.waitForToast("该商品不存在或已下架");
        // With the failed page shown, the detail's name view does not exist.
        assertNull(a.findViewById(R.id.tv_good_name));
    }

    @Test
    public void addingToTheCartStoresItAndTheCountRises() throws Exception {
        String userId = mall.signIn("13800138000");
        final GoodDetailActivity a = open("1004");
        // The cart count badge stays hidden before anything has been added.
        assertEquals(View.GONE, a.findViewById(R.id.tv_cart_amount).getVisibility());
        View chooser = chooser(a, R.id.add_shopping_cart);
        // the goods' own inventory is chosen at first
        assertEquals("￥129", text(chooser, R.id.tv_price));
        // The goods' own inventory holds 60 pieces. Choosing the 02 option switches to an
        // inventory holding 40.
        assertEquals("库存：60", text(chooser, R.id.tv_amounts));
        withText(chooser, "02 豆沙").performClick();
        assertEquals("库存：40", text(chooser, R.id.tv_amounts));
        // The quantity starts at 1, so one plus tap makes 2.
        chooser.findViewById(R.id.iv_plus).performClick();
        assertEquals("2", text(chooser, R.id.tv_add_num));
        assertEquals("确定加入", text(chooser, R.id.tv_add));
        // Adding stores one cart row for inventory 100402 with quantity 2, and the badge then
        // reads 2.
        chooser.findViewById(R.id.tv_add).performClick();
        mall.idleUntil("the cart count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.tv_cart_amount).equals("2");
            }
        });
        List<JsonObject> cart = mall.store().records("cart", userId);
        assertEquals(1, cart.size());
        assertEquals("100402", cart.get(0).get("inventoryId").getAsString());
        assertEquals(2, cart.get(0).get("quantity").getAsInt());
    }

    @Test
    public void theChooserKeepsTheQuantityWithinTheStock() throws Exception {
        mall.signIn("13800138000");
        GoodDetailActivity a = open("1006");
        View chooser = chooser(a, R.id.add_shopping_cart);
        // size M is sold out
        assertEquals("库存：0", text(chooser, R.id.tv_amounts));
        // With no stock, both the plus tap and the add tap are refused with the same toast.
        chooser.findViewById(R.id.iv_plus).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.tv_add).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // no size chosen
        withText(chooser, "M").performClick();
        // Tapping the chosen size again clears the choice, so the stock label empties and plus
        // asks for a choice.
        assertEquals("", text(chooser, R.id.tv_amounts));
        chooser.findViewById(R.id.iv_plus).performClick();
        assertEquals("请选择商品规则", ShadowToast.getTextOfLatestToast());
        // size L: up to its 30 pieces
        withText(chooser, "L").performClick();
        assertEquals("库存：30", text(chooser, R.id.tv_amounts));
        // Starting from 1, 29 taps reach the 30 in stock and the 30th is refused. That leaves 30
        // on the label and the stock toast as the latest.
        for (int i = 0; i < 30; i++) {
            chooser.findViewById(R.id.iv_plus).performClick();
        }
        assertEquals("30", text(chooser, R.id.tv_add_num));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.iv_minus).performClick();
        assertEquals("29", text(chooser, R.id.tv_add_num));
    }

    @Test
    public void theCartRefusesMoreThanTheStockWithItsMessage() throws Exception {
        String userId = mall.signIn("13800138000");
        // The cart already holds all 30 pieces of inventory 100602, the L size, so adding one more
        // would exceed the stock.
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("commodityId", "1006");
        row.addProperty("inventoryId", "100602");
        row.addProperty("quantity", 30);
        row.addProperty("checked", 1);
        mall.store().records("cart").add(row);
        GoodDetailActivity a = open("1006");
        View chooser = chooser(a, R.id.add_shopping_cart);
        withText(chooser, "L").performClick();
        chooser.findViewById(R.id.tv_add).performClick();
        // The add is refused after its request, and the stored row keeps its 30.
        mall.waitForToast("库存不足");
        assertEquals(30, mall.store().records("cart", userId).get(0).get("quantity").getAsInt());
    }

    private boolean collectedIcon(GoodDetailActivity a, int res) {
        // Compares the resource id that the collect icon's drawable was created from with the
        // expected one.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_collected)).getDrawable()).getCreatedFromResId() == res;
    }

    @Test
    public void uncollectingAndCollecting() throws Exception {
        final String userId = mall.signIn("13800138000");
        JsonObject collection = new JsonObject();
        collection.addProperty("userId", userId);
        collection.addProperty("commodityId", "1001");
        // A collection record exists before the screen opens, so the icon should end up collected
        // once the status loads.
        collection.addProperty("createTime", 1L);
        mall.store().records("collections").add(collection);
        final GoodDetailActivity a = open("1001");
        // a tap before the status is known does nothing
        a.findViewById(R.id.rl_collected).performClick();
        mall.idleUntil("collected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collectedIcon(a, R.drawable.ic_collected_s);
            }
        });
        // Each later tap flips the state. The first removes the record and shows the plain icon;
        // the next adds a new record and shows the collected icon again.
        a.findViewById(R.id.rl_collected).performClick();
        mall.idleUntil("uncollected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.store().records("collections", userId).isEmpty() && collectedIcon(a, R.drawable.ic_collected_n);
            }
        });
        a.findViewById(R.id.rl_collected).performClick();
        mall.idleUntil("collected again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.store().records("collections", userId).size() == 1 && collectedIcon(a, R.drawable.ic_collected_s);
            }
        });
        assertEquals("1001", mall.store().records("collections", userId).get(0).get("commodityId").getAsString());
    }

    @Test
    public void buyNowOpensTheCheckoutAndAFlashSaleItsOwn() throws Exception {
        mall.signIn("13800138000");
        GoodDetailActivity a = open("1005");
        View chooser = chooser(a, R.id.buy_now);
        // Opened from buy now, the chooser's button reads as purchase and leads to checkout.
        assertEquals("购买", text(chooser, R.id.tv_add));
        chooser.findViewById(R.id.iv_plus).performClick();
        chooser.findViewById(R.id.tv_add).performClick();
        Intent settle = mall.waitForStarted(SettleAccountsActivity.class);
        assertEquals("buynow", settle.getStringExtra("flag"));
        assertEquals("1005", settle.getStringExtra("commodityIds"));
        // Both ids are 1005, the goods' own inventory, and one plus tap made the amount 2.
        assertEquals("1005", settle.getStringExtra("inventoryIds"));
        assertEquals(2, settle.getIntExtra("amount", 0));

        // Goods 1511 is a flash sale, so its rob bar shows and its chooser leads to the flash-sale
        // checkout instead.
        GoodDetailActivity rob = open("1511");
        assertEquals(View.VISIBLE, rob.findViewById(R.id.ll_rob).getVisibility());
        chooser = chooser(rob, R.id.tv_rob);
        withText(chooser, "23 自然").performClick();
        chooser.findViewById(R.id.tv_add).performClick();
        Intent robnow = mall.waitForStarted(RobnowAccountActivity.class);
        assertEquals("1511", robnow.getStringExtra("commodityIds"));
        assertEquals("151102", robnow.getStringExtra("inventoryIds"));
        // There was no plus tap here, so the amount stays at 1.
        assertEquals(1, robnow.getIntExtra("amount", 0));
    }

    @Test
    public void signedOutTheButtonsAskForTheLoginAndComeBackSignedIn() throws Exception {
        final GoodDetailActivity a = open("1001");
        // While signed out, each of the four buttons asks for login. Each pass of the loop reads
        // and consumes one intent started for a result.
        for (int id : new int[]{R.id.rl_collected, R.id.rl_shopping_cart, R.id.add_shopping_cart, R.id.buy_now}) {
            a.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // the login signs in and says so, as LoginActivity does
        final String userId = mall.signIn("13800138000");
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("commodityId", "1002");
        row.addProperty("inventoryId", "1002");
        row.addProperty("quantity", 3);
        row.addProperty("checked", 1);
        mall.store().records("cart").add(row);
        // The screen reacts to this in-app broadcast by asking for the cart count again, and the
        // new row of quantity 3 makes it 3.
        a.sendBroadcast(new Intent("loginChanged").setPackage(a.getPackageName()));
        mall.idleUntil("the cart count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the number and the badge's visibility must have changed before the wait
                // ends.
                return text(a, R.id.tv_cart_amount).equals("3") && a.findViewById(R.id.tv_cart_amount).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void sharingHandsTheGoodsToTheShareAndThePicturesToTheGallery() throws Exception {
        GoodDetailActivity a = open("1001");
        a.findViewById(R.id.iv_share).performClick();
        // With the share board off, sharing starts the system chooser around a send intent whose
        // text ends with the goods' link.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://h5.shopdemo.example/commodity/detail.html?c=1001"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // a sharer's board: the pictures with the text, saved where the user allows it
        mall.signIn("13800138000");
        // The storage permission is granted so the pictures can be saved, and the board is
        // switched on through the application.
        shadowOf(mall.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((MyApplication) mall.app()).setShareBoardEnabled(true);
        a.findViewById(R.id.iv_share).performClick();
        // savePictures returns the text kept with the pictures, and both pictures of goods 1001
        // are saved.
        assertEquals("温和洁净，不紧绷", ShareBoard.savePictures(mall));
        assertEquals(2, ShareBoard.picturesSaved(mall));
        assertNotNull(shadowOf(mall.app()).getLatestPopupWindow());
    }

    @Test
    public void theHistoryIsRecordedSignedInAndHandedOverAtTheNextLogin() throws Exception {
        open("1003");
        open("1005");
        // While signed out, each viewed goods is kept in the history preferences, one entry per
        // goods.
        assertEquals(2, mall.app().getSharedPreferences("com.evsalio.lequan.activity_history", 0).getAll().size());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        // Logging in through the login screen hands the kept history to the user's records and
        // empties the preferences.
        login.findViewById(R.id.btn_login).performClick();
        mall.idleUntil("the history handed over", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.store().records("history", "10001").size() == 2
                        && mall.app().getSharedPreferences("com.evsalio.lequan.activity_history", 0).getAll().isEmpty();
            }
        });
        // signed in, a third one goes to the stand-in
        open("1001");
        // Once signed in, the new view goes straight to the user's records, after the two handed
        // over.
        mall.idleUntil("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.store().records("history", "10001").size() == 3;
            }
        });
        assertEquals("1001", mall.store().records("history", "10001").get(2).get("commodityId").getAsString());
        // Nothing is written to the preferences while signed in.
        assertTrue(mall.app().getSharedPreferences("com.evsalio.lequan.activity_history", 0).getAll().isEmpty());
    }
}

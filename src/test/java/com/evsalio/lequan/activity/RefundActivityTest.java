/*
 * Covers RefundActivity from loading an order line's refund info to a submitted return, then reads
 * that return back through OrdersActivity and OrderReturnDetailActivity. open builds the screen
 * with the line id and waits until the goods name shows, because the info loads after setup.
 * Results from other screens (the reason list, the gallery and the crop) are fed back with
 * receiveResult, using the intent the activity itself started so its request codes match. The
 * store's refunds records hold what was submitted, with money in cents.
 */
package com.evsalio.lequan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking to return an order line: the reason, a picture, the description; the return is listed and shown. */
@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private RefundActivity open(String orderLine) throws Exception {
        mall.signIn("13800138000");
        final RefundActivity refund = Robolectric.buildActivity(RefundActivity.class,
                new Intent().putExtra("commityordrid", orderLine)).setup().get();
        // An empty name means the refund info has not arrived yet, and every later check depends
        // on it.
        mall.idleUntil("the refund info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(refund, R.id.tv_name).length() > 0;
            }
        });
        return refund;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the reason, lets ListChooseActivity choose the row and hands its result back, as Android does. */
    private void chooseReason(RefundActivity refund, int row) throws Exception {
        refund.findViewById(R.id.tv_reason).performClick();
        // The started intent is kept so the result can be returned against that same request.
        Intent choose = mall.waitForStarted(ListChooseActivity.class);
        ListChooseActivity list = Robolectric.buildActivity(ListChooseActivity.class, choose).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_choose);
        // Rows are chosen by position; row 1 is stored as refundReason 2 in the first test, so the
        // stored reason is the row index plus one.
        rows.performItemClick(rows.getChildAt(row), row, row);
        shadowOf(refund).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @Test
    public void aReturnWithReasonAndPictureIsListedAndShown() throws Exception {
        final RefundActivity refund = open("LQ201612080001-2");
        assertEquals("花溪 丝绒雾面口红", text(refund, R.id.tv_name));
        // The refund of 120.73 is later submitted as payMoney 12073 cents.
        assertEquals("实退:金额￥120.73 积分39 余额0", text(refund, R.id.tv_money));
        assertEquals("(最大可退数量:2)", text(refund, R.id.tv_refund_maxnum));

        chooseReason(refund, 1);
        assertEquals("商品质量问题", text(refund, R.id.tv_reason));

        // a picture from the gallery, then its crop, handed back as the gallery and the crop screen would
        refund.findViewById(R.id.tv_add).performClick();
        // The picture choice appears as a popup, and its album entry starts a pick intent.
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(refund).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(refund).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Returning a picked image makes the activity start a crop screen, whose result carries
        // the cropped bitmap in the "data" extra.
        Intent crop = shadowOf(refund).getNextStartedActivity();
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(refund).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals("选择成功", ShadowToast.getTextOfLatestToast());

        ((EditText) refund.findViewById(R.id.et_desc)).setText("颜色与图片不符");
        refund.findViewById(R.id.btn_sure).performClick();
        mall.waitForToast("提交申请退货成功");
        // A successful submit both shows the toast and finishes the screen.
        assertTrue(refund.isFinishing());

        List<JsonObject> refunds = mall.store().records("refunds");
        JsonObject added = refunds.get(refunds.size() - 1);
        assertEquals("LQ201612080001-2", added.get("orderDetailId").getAsString());
        assertEquals(2, added.get("refundReason").getAsInt());
        // images holds a count: one for the single cropped picture.
        assertEquals(1, added.get("images").getAsInt());
        assertEquals(12073, added.get("payMoney").getAsInt());

        // Status 4 lists returns; the two items are the return already in the store plus the one
        // just added.
        final OrdersActivity returns = Robolectric.buildActivity(OrdersActivity.class,
                new Intent().putExtra("status", 4)).setup().get();
        mall.idleUntil("the returns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.support.v7.widget.RecyclerView) returns.findViewById(R.id.recyclerview))
                        .getAdapter().getItemCount() == 2;
            }
        });

        final OrderReturnDetailActivity detail = Robolectric.buildActivity(OrderReturnDetailActivity.class,
                new Intent().putExtra("refundOrderNo", added.get("refundOrderNo").getAsString())).setup().get();
        mall.idleUntil("the return's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The status view can only be found once the detail has loaded, so the wait is on
                // whether the view exists rather than on its text.
                return detail.findViewById(R.id.tv_return_status) != null;
            }
        });
        assertEquals("审核状态：待审核", text(detail, R.id.tv_return_status));
        assertEquals("退货原因：商品质量问题", text(detail, R.id.tv_return_reason));
    }

    @Test
    public void theAppsChecksComeBeforeTheSubmit() throws Exception {
        // The checks run in order, reason, then description, then returnable quantity, and each
        // toast stops the submit.
        RefundActivity refund = open("LQ201611200001-2");
        refund.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择退款理由", ShadowToast.getTextOfLatestToast());

        chooseReason(refund, 0);
        refund.findViewById(R.id.btn_sure).performClick();
        assertEquals("请填写详细描述", ShadowToast.getTextOfLatestToast());

        // this line's only piece is returned already (the seeded return)
        ((EditText) refund.findViewById(R.id.et_desc)).setText("不想要了");
        refund.findViewById(R.id.btn_sure).performClick();
        assertEquals("可退货数量为0，无法退货", ShadowToast.getTextOfLatestToast());
        // The count stays at the single return already stored, so the refused submit wrote
        // nothing.
        assertEquals(1, mall.store().records("refunds").size());
    }

    @Test
    public void aSubmitAfterTheRefundInfoFailedAsksToTryAgain() throws Exception {
        mall.signIn("13800138000");
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class,
                new Intent().putExtra("commityordrid", "LQ201612080001-9")).setup().get();
        mall.waitForToast("订单商品不存在");
        chooseReason(refund, 1);
        ((EditText) refund.findViewById(R.id.et_desc)).setText("不想要了");
        refund.findViewById(R.id.btn_sure).performClick();
        // Submitting without the info gives the network retry message instead of a refund.
        assertEquals(refund.getString(R.string.please_check_the_network_or_try_again_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreThanTheOrderedPiecesCannotBeAskedFor() throws Exception {
        RefundActivity refund = open("LQ201612080001-1");
        // This line starts at its maximum returnable count, so one tap on plus is refused.
        refund.findViewById(R.id.iv_plus).performClick();
        assertEquals("已达到最大退货数量", ShadowToast.getTextOfLatestToast());
    }
}

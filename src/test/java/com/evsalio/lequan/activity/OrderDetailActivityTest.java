/*
 * Exercises the order detail, logistics and return detail screens under Robolectric for a
 * signed-in seeded user. Each test builds one activity from intent extras and calls waitFor on a
 * view that fills in from the response. Only then does it compare the shown texts with the seeded
 * records or check which screen a tap starts. Lookups that match no record must end in a toast
 * instead of a filled screen.
 */
package com.evsalio.lequan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** An order's detail with its goods, address, sums and latest trace; the logistics trace; a return's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Casts straight to TextView, so an id that names another kind of view fails with a
     * ClassCastException rather than an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles until the view exists and has non-empty text; the null check comes first because the
     * second lookup is cast and read without a guard.
     */
    private void waitFor(final Activity a, final int id) throws Exception {
        mall.idleUntil("the screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id) != null && ((TextView) a.findViewById(id)).getText().length() > 0;
            }
        });
    }

    @Test
    public void theDetailShowsGoodsAddressSumsAndTheLatestTrace() throws Exception {
        // Signing in first makes the screen's requests run as this seeded user.
        mall.signIn("13800138000");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderNo", "LQ201612080001").putExtra("status", 0)).setup().get();
        // The logistics number is the view the test waits on, so the assertions below read a
        // screen that has already taken in the answer.
        waitFor(detail, R.id.tv_logistics_no);

        assertEquals("订单状态:待收货", text(detail, R.id.tv_status));
        assertEquals("收货人:张乐", text(detail, R.id.tv_name));
        assertEquals("广东省深圳市南山区科技园路1号", text(detail, R.id.tv_address));
        assertEquals("￥327", text(detail, R.id.tv_goods_money));
        assertEquals("免运费", text(detail, R.id.tv_freight));
        assertEquals("-￥1", text(detail, R.id.tv_idegral));
        assertEquals("-￥20", text(detail, R.id.tv_coupons));
        // The total is the goods money less the points and the coupon: 327 − 1 − 20 = 306, with
        // free freight adding nothing.
        assertEquals("￥306（已优惠￥20）", text(detail, R.id.tv_total_money));
        // The seeded order has two goods lines, so the adapter holds two rows.
        assertEquals(2, ((ListView) detail.findViewById(R.id.mListView)).getAdapter().getCount());
        assertEquals("顺丰速运SF1700000001", text(detail, R.id.tv_logistics_no));
        assertEquals("快件派送中，派件员：王师傅 13700137000", text(detail, R.id.tv_logistics_info1));

        // The "look more" tap hands the waybill number shown above to LogisticsActivity as the
        // "logisticsNo" extra.
        detail.findViewById(R.id.tv_lookmore).performClick();
        assertEquals("SF1700000001", mall.waitForStarted(LogisticsActivity.class).getStringExtra("logisticsNo"));
    }

    @Test
    public void anUnknownOrderShowsTheStandInsMessage() throws Exception {
        mall.signIn("13800138000");
        // The activity is not kept, because only the toast shows the outcome for an order number
        // that matches no record.
        Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderNo", "LQ0").putExtra("status", 0)).setup();
        mall.waitForToast("订单不存在");
    }

    @Test
    public void theLogisticsScreenShowsTheTraceNewestFirst() throws Exception {
        mall.signIn("13800138000");
        final LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class,
                new Intent().putExtra("logisticsCode", "YTO").putExtra("logisticsNo", "YT1700000002")).setup().get();
        waitFor(logistics, R.id.tv_company);

        assertEquals("承运公司：圆通速递", text(logistics, R.id.tv_company));
        ListView list = (ListView) logistics.findViewById(R.id.xlistview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Position getHeaderViewsCount() skips the list's header views to reach the first data
        // row. Finding the signed-for entry there is what shows the trace runs newest first.
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("已签收，签收人：本人", ((TextView) newest.findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void aWaybillWithoutTraceShowsTheStandInsMessage() throws Exception {
        mall.signIn("13800138000");
        // A waybill with no trace is expected to give a toast, not a filled list.
        Robolectric.buildActivity(LogisticsActivity.class,
                new Intent().putExtra("logisticsCode", "SF").putExtra("logisticsNo", "SF0")).setup();
        mall.waitForToast("暂无物流信息");
    }

    @Test
    public void theReturnDetailShowsItsReasonReviewAndSums() throws Exception {
        mall.signIn("13800138000");
        OrderReturnDetailActivity detail = Robolectric.buildActivity(OrderReturnDetailActivity.class,
                new Intent().putExtra("refundOrderNo", "RT201611300001")).setup().get();
        // The return status is filled from the response, so waiting on it orders the assertions
        // after the answer.
        waitFor(detail, R.id.tv_return_status);

        assertEquals("南岸牧场 全脂奶粉 1kg", text(detail, R.id.tv_name));
        assertEquals("审核状态：审核通过", text(detail, R.id.tv_return_status));
        assertEquals("退货原因：收到商品破损", text(detail, R.id.tv_return_reason));
        assertEquals("实退：￥79", text(detail, R.id.tv_return_money));
        assertEquals("退货单号：RT201611300001", text(detail, R.id.tv_order_no));
    }
}

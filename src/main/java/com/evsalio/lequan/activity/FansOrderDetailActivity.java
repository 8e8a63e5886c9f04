/*
 * Loads the details of one fan order and fills a fixed set of text fields with them, using the
 * order number from the launching Intent's extras. onCreate reads orderNo, and initViews binds the
 * views and, when connected, calls loadOrderDetail. Its callback parses responseObj with Gson and
 * writes the number, status label, reward amount, time, order amount and fan nickname. A single
 * loading dialog is created lazily and reused for each request, and onDestroy cancels requests
 * tagged with this activity.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.FansOrderDetail;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝订单详情
 */
public class FansOrderDetailActivity extends BaseActivity {

    private TextView titleView; // 标题
    private TextView moneyView; // 奖励金额
    private TextView orderNoView; // 订单号
    private TextView statusView; // 订单状态
    private TextView timeView; // 交易时间
    private TextView orderMoneyView; // 订单金额
    private TextView fansNameView; // 粉丝昵称
    private MyApplication app;
    private String orderDetailUrl = "http://app.fansmall.example/userFans/orderInfo.html?";
    private CustomLoadingDialog loadingDialog;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 时间格式
    /**
     * Read from the Intent extras under the key orderNo and sent unchanged as the request
     * parameter.
     */
    private String orderNo; // 订单号


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_order_detail);
        app = (MyApplication) this.getApplication();
        // With no extras the screen has no order to look up, so it shows a toast and closes before
        // any view is bound or any request is made.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderNo = bundle.getString("orderNo");
            initViews();
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.fans_order_detail));
        moneyView = (TextView) findViewById(R.id.tv_award_money);
        orderNoView = (TextView) findViewById(R.id.tv_order_number);
        statusView = (TextView) findViewById(R.id.tv_status);
        timeView = (TextView) findViewById(R.id.tv_time);
        orderMoneyView = (TextView) findViewById(R.id.tv_order_money);
        fansNameView = (TextView) findViewById(R.id.tv_fans_name);
        if (NetworkUtils.isNetworkConnected(this)) {
            loadOrderDetail();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    private void loadOrderDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        // Signing is applied after orderNo is placed, and the returned map is what gets posted.
        params = RequestSigner.addSignedUserStringParams(params, app);
        OkGo.post(orderDetailUrl)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is built once and then reused, so each later request shows
                        // the same instance.
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(FansOrderDetailActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // 1 means success, -1 carries a displayable responseMsg, and any other
                        // value gives a generic error message.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            FansOrderDetail orderDetail = null;
                            // A JSONException leaves orderDetail null, so no field is updated and
                            // no message is shown.
                            try {
                                String responseObj = new JSONObject(s).getJSONObject("responseObj").toString();
                                Gson gson = new Gson();
                                // Gson fills FansOrderDetail fields whose names match keys in
                                // responseObj.
                                orderDetail = gson.fromJson(responseObj, FansOrderDetail.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (orderDetail != null) {
                                // This local shadows the orderNo field, so the displayed number
                                // comes from the response, not from the Intent.
                                String orderNo = orderDetail.getOrderNo();
                                orderNoView.setText(orderNo);
                                int status = orderDetail.getStatus();
                                String order_status = null;

                                // Each status code from 0 to 8 maps to a fixed label; for example,
                                // 3 shows 已完成.
                                switch (status) {
                                    case 0:
                                        order_status = "待付款";
                                        break;
                                    case 1:
                                        order_status = "待发货";
                                        break;
                                    case 2:
                                        order_status = "待收货";
                                        break;
                                    case 3:
                                        order_status = "已完成";
                                        break;
                                    case 4:
                                        order_status = "申请退款";
                                        break;
                                    case 5:
                                        order_status = "退款失败";
                                        break;
                                    case 6:
                                        order_status = "退款成功";
                                        break;
                                    case 7:
                                        order_status = "已取消";
                                        break;
                                    case 8:
                                        order_status = "已删除";
                                        break;
                                }
                                // 未知状态不改动显示
                                if (order_status != null) {
                                    statusView.setText(order_status);
                                }
                                // Amounts arrive in hundredths: a masterMoney of 350 becomes 3.5,
                                // which is formatted and shown after the ￥ sign.
                                int giftMoney = orderDetail.getMasterMoney();
                                String money = PriceFormatter.trimTrailingZeros(giftMoney / 100.0);
                                moneyView.setText("￥" + money);
                                long createTime = orderDetail.getCreateTime();
                                // createTime is epoch milliseconds, shown as yyyy-MM-dd HH:mm in
                                // the device time zone.
                                String time = dateFormat.format(new Date(createTime));
                                timeView.setText(time);
                                // The order total uses the same hundredths conversion as the
                                // reward amount.
                                int orderMoney = orderDetail.getOrderMoney();
                                String amount = PriceFormatter.trimTrailingZeros(orderMoney / 100.0);
                                orderMoneyView.setText("￥" + amount);
                                String nickname = orderDetail.getNickname();
                                fansNameView.setText(nickname);
                            }
                        } else if ("-1".equals(responseCode)) {
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(FansOrderDetailActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(FansOrderDetailActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failures show a toast and leave every field at its
                        // layout default.
                        MyToast.showMessage(FansOrderDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Runs after both success and error, so the dialog is dismissed whatever
                        // the outcome.
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops in-flight requests started with tag(this), so their callbacks do
        // not write to this destroyed screen's views.
        OkGo.getInstance().cancelTag(this);
    }
}

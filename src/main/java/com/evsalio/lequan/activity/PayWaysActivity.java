/*
 * Lets the user pay either a group of orders ("rightPay") or a single order ("orderPay") through
 * WeChat or Alipay, with WeChat selected by default. onCreate checks the extras required by the
 * flag, and the confirm button sends a signed order request to the server for the chosen method.
 * For WeChat, the returned prepay data goes straight to the WeChat SDK, and the trade number is
 * stored in shared preferences. For Alipay, the returned order signature is paid on a background
 * thread, and the SDK result comes back through payHandler, which sends it to the server for
 * validation. Successful validation broadcasts "pay", then replaces any open OrdersActivity with a
 * new one and finishes.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.PayResult;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式界面，目前支持微信和支付宝
 */
public class PayWaysActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the latest created instance; onDestroy clears it only if it still points to
     * this activity, so an older instance being destroyed does not clear a newer one.
     */
    public static PayWaysActivity instance = null;
    /**
     * The "what" value of the message payWithAlipay posts back with the Alipay result map.
     */
    private static final int MSG_PAY_RESULT = 1;
    // 页面标题
    private TextView titleText;
    // 微信和支付宝的布局
    private LinearLayout wechatLayout;
    private LinearLayout aliLayout;
    // 微信和支付宝的图标
    private ImageView wechatIcon;
    private ImageView aliIcon;
    // 记录支付的方式
    private boolean useWechat = true;
    // 支付按钮
    private Button confirmButton;
    // 来源的标记
    private String flag;

    // 跳转其他Activity
    private Intent intent;
    // 传递过来的订单编号数组字符串
    private String orderNosStr;
    // 传递过来的订单编号
    private String orderNo;
    // 传递过来的交易号
    private String outTradeNo;
    // 微信支付记录的相关信息
    private SharedPreferences preferences;

    // 接口地址
    // 支付宝支付下单
    private String payOrderUrl = "https://app.appservice.example/order/pay.html?";
    // 检查支付宝支付结果
    private String validatePayResultUrl = "https://app.appservice.example/order/validatePayResult.html?";
    // 微信支付下单
    private String unifiedOrderUrl = "https://app.appservice.example/pay/unifiedorder.html?";

    private MyApplication app;

    /**
     * Built during field initialization on the UI thread, so results posted from the Alipay worker
     * thread are handled on the UI thread, where views and toasts can be used.
     */
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only result status "9000" goes on to server validation; any other status
                    // shows a failure toast and nothing is sent.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String result = payResult.getResult();
                        validatePayResult(result);
                    } else {
                        MyToast.showMessage(PayWaysActivity.this, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_pay_ways);
        // Set before the extras checks, so even an instance that finishes with an error is
        // recorded until its onDestroy runs.
        instance = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            flag = extras.getString("flag");
            if ("rightPay".equals(flag)) {
                orderNosStr = extras.getString("orderNosStr");
                outTradeNo = extras.getString("outTradeNo");
                // "rightPay" needs both the order-number list and the trade number; "orderPay"
                // needs only orderNo; any other or missing flag closes the page.
                if (StringUtils.isNotBlank(orderNosStr)
                        && StringUtils.isNotBlank(outTradeNo)) {
                    initViews();
                } else {
                    finishWithError();
                }
            } else if ("orderPay".equals(flag)) {
                orderNo = extras.getString("orderNo");
                if (StringUtils.isNotBlank(orderNo)) {
                    initViews();
                } else {
                    finishWithError();
                }
            } else {
                finishWithError();
            }

        } else {
            finishWithError();
        }
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference when an older instance is
        // destroyed later.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 关闭页面并显示错误消息
     */
    private void finishWithError() {
        // The toast is shown after finish() is called, using the activity context.
        finish();
        MyToast.showMessage(PayWaysActivity.this, getString(R.string.program_exception));
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_header);
        titleText.setText(getString(R.string.pay_orders));

        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        wechatLayout.setOnClickListener(this);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);

        aliLayout = (LinearLayout) findViewById(R.id.ll_ali);
        aliLayout.setOnClickListener(this);
        aliIcon = (ImageView) findViewById(R.id.iv_ali);

        confirmButton = (Button) findViewById(R.id.btn_sure);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // The button is disabled and relabelled before the request so it cannot be tapped
                // twice; onAfter in each submit callback restores it.
                if (NetworkUtils.isNetworkConnected(this)) {
                    confirmButton.setText("支付中..");
                    confirmButton.setBackgroundResource(R.drawable.btn_unable_bg);
                    confirmButton.setClickable(false);
                    if (useWechat) {
                        submitWechatOrder();
                    } else {
                        submitAliOrder();
                    }
                } else {
                    MyToast.showMessage(PayWaysActivity.this, getString(R.string.network_is_not_connected));
                    // No request is sent, so the button keeps its normal state.
                    return;
                }
                break;
            case R.id.ll_wechat:
                // The two rows act as a radio pair: each tap sets useWechat and swaps the selected
                // and unselected icons.
                useWechat = true;
                wechatIcon.setImageResource(R.drawable.icon_selected_s);
                aliIcon.setImageResource(R.drawable.icon_selected_n);
                break;
            case R.id.ll_ali:
                useWechat = false;
                wechatIcon.setImageResource(R.drawable.icon_selected_n);
                aliIcon.setImageResource(R.drawable.icon_selected_s);
                break;
            default:
                break;
        }
    }

    /**
     * 提交微信支付订单
     *
     */
    private void submitWechatOrder() {
        app = (MyApplication) getApplication();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The server field is "orderNosStr" in both cases: the joined order numbers for "rightPay"
        // or the single orderNo for "orderPay".
        if ("rightPay".equals(flag)) {
            paramsMap.put("orderNosStr", orderNosStr);
        } else {
            paramsMap.put("orderNosStr", orderNo);
        }
        // Marks this unified-order request as WeChat payment.
        paramsMap.put("payType", "1");
        // RequestSigner builds the final form parameters from these fields and the application
        // object.
        Map<String, String> params = RequestSigner.addSignedUserStringParams(paramsMap, app);
        PostRequest postRequest = OkGo.post(unifiedOrderUrl)
                .params(params)
                .tag(this);
        postRequest.execute(new StringCallback() {

            @Override
            public void onAfter(String result, Exception e) {
                // OkGo calls onAfter after success and after error, so the confirm button is
                // restored on both paths.
                confirmButton.setText("确认支付");
                confirmButton.setBackgroundResource(R.drawable.app_btn_bg);
                confirmButton.setClickable(true);
            }

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(result, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    JSONObject jsonData;
                    try {
                        jsonData = new JSONObject(result).getJSONObject("responseObj");
                        String outTradeNo = jsonData.getString("outTradeNo");
                        // Saves wechatType 1 and the server's trade number under the
                        // "com.evsalio.lequan.activity_user" preferences before the WeChat app
                        // opens.
                        preferences = getSharedPreferences("com.evsalio.lequan.activity_user", MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("wechatType", 1);
                        editor.putString("wechatNo", outTradeNo);
                        editor.commit();
                        JSONObject prepayData = jsonData.getJSONObject("prepayData");
                        // A "retcode" key inside prepayData is treated as a failed prepay, and no
                        // payment request is sent.
                        if (prepayData != null && !prepayData.has("retcode")) {
                            payWithWechat(prepayData);
                        } else {
                            MyToast.showMessage(PayWaysActivity.this, "支付失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.showMessage(PayWaysActivity.this, "支付失败");
                    }

                } else {
                    MyToast.showMessage(PayWaysActivity.this, "支付失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(PayWaysActivity.this, "支付失败");
            }

        });

    }

    /**
     * 提交支付宝订单
     */
    private void submitAliOrder() {
        app = (MyApplication) getApplication();
        Map<String, String> paramsMap = new HashMap<String, String>();
        if ("rightPay".equals(flag)) {
            // "rightPay" sends the trade number with orderType "1"; "orderPay" sends the single
            // order number with orderType "0".
            paramsMap.put("orderNo", outTradeNo);
            paramsMap.put("orderType", "1");
        } else {
            paramsMap.put("orderNo", orderNo);
            paramsMap.put("orderType", "0");
        }
        Map<String, String> params = RequestSigner.addSignedUserStringParams(paramsMap, app);
        PostRequest postRequest = OkGo.post(payOrderUrl)
                .params(params)
                .tag(this);
        postRequest.execute(new StringCallback() {

            @Override
            public void onAfter(String result, Exception e) {
                confirmButton.setText("确认支付");
                confirmButton.setBackgroundResource(R.drawable.app_btn_bg);
                confirmButton.setClickable(true);
            }

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(result, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    JSONObject jsonData;
                    try {
                        jsonData = new JSONObject(result).getJSONObject("responseObj");
                        // getString throws when "orderSign" is missing, so that case reaches the
                        // catch below and shows the same signature toast.
                        String orderSign = jsonData.getString("orderSign");
                        if (orderSign != null) {
                            payWithAlipay(orderSign);
                        } else {
                            MyToast.showMessage(PayWaysActivity.this, "支付失败，无法获取订单签名");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.showMessage(PayWaysActivity.this, "支付失败，无法获取订单签名");
                    }
                } else {
                    MyToast.showMessage(PayWaysActivity.this, "支付失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(PayWaysActivity.this, "支付失败");
            }
        });
    }

    /**
     * 拉取微信支付
     *
     */
    private void payWithWechat(JSONObject prepayData) {
        //微信支付接口
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Each PayReq field is copied from the same-named lowercase key of the server's prepay
        // data.
        PayReq request = new PayReq();
        try {
            request.appId = prepayData.getString("appid");
            request.partnerId = prepayData.getString("partnerid");
            request.prepayId = prepayData.getString("prepayid");
            request.nonceStr = prepayData.getString("noncestr");
            request.timeStamp = prepayData.getString("timestamp");
            request.packageValue = prepayData.getString("package");
            request.sign = prepayData.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even if a key was missing and the JSONException was logged, leaving
        // the remaining fields unset.
        api.sendReq(request);
    }

    /**
     * 阿里支付宝支付
     *
     */
    private void payWithAlipay(final String orderSign) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayWaysActivity.this);
                // payV2 blocks until the user finishes or leaves the Alipay flow, which is why it
                // runs on a separate thread.
                Map<String, String> result = alipay.payV2(orderSign, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                // Hands the result map to payHandler, which casts msg.obj back to Map<String,
                // String> for PayResult.
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 验证支付宝签名等结果
     *
     */
    private void validatePayResult(String result) {
        app = (MyApplication) getApplication();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The raw "result" string from the Alipay SDK is sent unchanged for the server to check.
        paramsMap.put("result", result);
        Map<String, String> params = RequestSigner.addSignedUserStringParams(paramsMap, app);
        PostRequest postRequest = OkGo.post(validatePayResultUrl)
                .params(params)
                .tag(this);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(result, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    intent = new Intent();
                    // Package-scoped broadcast so only components inside this app receive the
                    // "pay" action.
                    intent.setAction("pay");
                    String packagename = getPackageName();
                    intent.setPackage(packagename);
                    sendBroadcast(intent);
                    MyToast.showMessage(PayWaysActivity.this, "支付成功");
                    // Any open OrdersActivity is closed first so the new one, opened with status 1
                    // and payFlag true, does not leave a duplicate in the back stack.
                    if (OrdersActivity.sInstance != null) {
                        OrdersActivity.sInstance.finish();
                    }
                    intent = new Intent(PayWaysActivity.this, OrdersActivity.class);
                    intent.putExtra("status", 1);
                    intent.putExtra("payFlag", true);
                    startActivity(intent);
                    finish();
                } else {
                    MyToast.showMessage(PayWaysActivity.this, "支付失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(PayWaysActivity.this, "支付失败");
            }

        });

    }
}

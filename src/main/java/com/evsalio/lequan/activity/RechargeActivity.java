/*
 * Lets the user enter a top-up amount, choose between WeChat Pay and Alipay, and pay. onClick
 * validates the amount, converts it with PriceFormatter.toCents and calls createRecharge, which
 * posts a signed order request. When the reply has responseCode 1, the returned data goes either
 * to startWechatPay or to startAliPay. The Alipay path runs PayTask on a worker thread and returns
 * its result to handler on the main thread. On a success status, submitPayResult asks the server
 * to confirm, broadcasts a balance refresh and opens BalanceActivity. useWechat is the only
 * channel state and starts as true.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.PayResult;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
* description:充值
**/

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reassigned from getApplication() before each request and passed to RequestSigner along with
     * the request fields.
     */
    private MyApplication app;
    private Intent intent;
    private SharedPreferences preferences;
    /**
     * Points to the live activity from onCreate until onDestroy. It is cleared only if it still
     * refers to the instance being destroyed, so a newer instance set before an older one finishes
     * is kept.
     */
    public static RechargeActivity instance;

    // 创建充值订单接口URL
    private String rechargeUrl="https://api.example/recharge/rechargeCreate.html?";
    // 支付结果验证接口URL
    private String validateUrl="https://api.example/recharge/validatePayResult.html?";

    // 支付宝支付结果消息码
    private static final int PAY_RESULT_MSG = 1;

    private TextView headerView;
    private EditText amountInput;
    private LinearLayout wechatLayout;
    private ImageView wechatIcon;
    private LinearLayout aliLayout;
    private ImageView aliIcon;
    private Button payButton;

    // 默认选中微信支付
    private boolean useWechat = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        instance=this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Binds the views and registers this activity as the click listener for both channel rows and
     * the pay button. It also attaches a watcher that rewrites the amount text while it is typed.
     */
    private void initViews() {
        headerView = (TextView) findViewById(R.id.tv_header);
        headerView.setText(getString(R.string.recharge_center));
        amountInput = (EditText) findViewById(R.id.et_limit);
        // 微信支付布局
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        wechatLayout.setOnClickListener(this);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        // 支付宝支付布局
        aliLayout = (LinearLayout) findViewById(R.id.ll_ali);
        aliLayout.setOnClickListener(this);
        aliIcon = (ImageView) findViewById(R.id.iv_ali);
        // 充值支付按钮
        payButton = (Button) findViewById(R.id.btn_sure);
        payButton.setOnClickListener(this);
        // 输入框监听器
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This check caps the text at two decimals. For "12.345" the point is at index 2
                // and the length is 6, so 6 - 1 - 2 = 3 > 2, and the text is cut to index 2 + 3,
                // giving "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // Each setText call fires this watcher again with the corrected text,
                        // which then passes these checks without changes.
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                    // A leading point gets a zero in front, so ".5" becomes "0.5", and the cursor
                    // is placed at index 2, just after the point.
                    if(s.toString().trim().substring(0).startsWith(".")) {
                        s = "0" + s;
                        amountInput.setText(s);
                        amountInput.setSelection(2);
                    }
                }
                // A leading zero may only be followed by a point. "05" is cut back to "0", while
                // "0.5" is kept. A lone "0" fails the length test and stays.
                if (s.toString().startsWith("0")&&s.toString().trim().length()>1) {
                    if(!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sure:
                // Checks run in a fixed order: network, then the pattern, then a trailing point,
                // then zero. The pattern needs at least one leading digit and allows one point, so
                // "12", "12." and "12.5" pass, while "" and ".5" get the 请输入支付金额 toast.
                if(NetworkUtils.isNetworkConnected(this)){
                    String amountValue=amountInput.getText().toString().trim();
                    if(StringUtils.matchesRegex("^[0-9]+\\.?[0-9]*$", amountValue)){
                        // 末尾含有“.”
                        if(amountValue.endsWith(".")){
                            MyToast.showMessage(this,"请输入正确的金额");
                            return;
                        }
                        // 金额是否大于0
                        double amt = Double.parseDouble(amountValue);
                        // Inputs such as "0" or "0.00" parse to 0.0 and are refused here, before
                        // any request is made.
                        if (amt > 0) {
                            // The converted int is what createRecharge sends as rechargeMoney, and
                            // the channel becomes rechargeType: 1 for WeChat, 2 for Alipay.
                            int rechargeAmount = PriceFormatter.toCents(amt);
                            // 微信支付1,支付宝支付2
                            if(useWechat){
                                // 调用充值接口
                                createRecharge(rechargeAmount,1);
                            }else{
                                createRecharge(rechargeAmount,2);
                            }
                        } else {
                            MyToast.showMessage(this,"充值金额不能为0");
                        }
                    }else {
                        MyToast.showMessage(this,"请输入支付金额");
                    }
                }else{
                    MyToast.showMessage(this,getString(R.string.network_is_not_connected));
                }
                break;
            // Choosing a row only sets useWechat and swaps the two check icons. The choice is read
            // only when the pay button is pressed.
            case R.id.ll_wechat:
                useWechat = true;
                wechatIcon.setImageResource(R.drawable.icon_selected_s);
                aliIcon.setImageResource(R.drawable.icon_selected_n);
                break;
            case R.id.ll_ali:
                useWechat = false;
                wechatIcon.setImageResource(R.drawable.icon_selected_n);
                aliIcon.setImageResource(R.drawable.icon_selected_s);
                break;
        }
    }

    /**
     * 充值创建订单
     * @param money 充值金额
     * @param payType 充值类型 微信支付1,支付宝支付2
     */
    private void createRecharge(int money,final int payType){
        // payType is final because the callback reads it to pick the payment channel once the
        // order reply arrives.
        app = (MyApplication) this.getApplication();
        // 请求参数
        Map<String,String> params=new HashMap<>();

        params.put("rechargeMoney",""+money);
        params.put("rechargeType",""+payType);
        // params is replaced by the map RequestSigner returns, and that map is what gets posted.
        params = RequestSigner.addSignedUserStringParams(params,app);
        OkGo.post(rechargeUrl)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // 支付按钮显示不可用
                        payButton.setText("支付中..");
                        payButton.setBackgroundResource(R.drawable.btn_unable_bg);
                        payButton.setClickable(false);
                    }
                    @Override
                    public void onAfter(String s, Exception e) {
                        // 支付按钮恢复可用
                        payButton.setText("支 付");
                        payButton.setBackgroundResource(R.drawable.app_btn_bg_right);
                        payButton.setClickable(true);
                    }
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The parsed code is joined to a string so it can be compared with "1".
                        // Any other value, including the -1 passed to parse, falls to the failure
                        // toast.
                        String depCode = ""+ JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(depCode)) {
                            // 选择微信支付
                            switch (payType){
                                case 1:
                                    try {
                                        JSONObject wechatObj = new JSONObject(s);
                                        JSONObject responseObj = wechatObj.getJSONObject("responseObj");
                                        String outTradeNo = responseObj.getString("outTradeNo");
                                        // The order number and a type value of 2 are committed to
                                        // shared preferences before prepayData is checked. They
                                        // are saved even when the WeChat step is then refused.
                                        // This activity never reads them back.
                                        preferences=getSharedPreferences("com.evsalio.lequan.activity_user",
                                                MODE_MULTI_PROCESS);
                                        SharedPreferences.Editor Checkpreference=preferences.edit();
                                        Checkpreference.putInt("wechatType",2);//表示充值
                                        Checkpreference.putString("wechatNo",outTradeNo);//表示充值发起的订单号
                                        Checkpreference.commit();
                                        //微信API支付流程
                                        JSONObject prepayData = responseObj.getJSONObject("prepayData");
                                        if (prepayData == null) {
                                            MyToast.showMessage(RechargeActivity.this,"支付失败");
                                            return;
                                        }
                                        // A prepayData object that carries a retcode key is
                                        // treated as a refusal, and WeChat is never opened.
                                        if (prepayData.has("retcode")) {
                                            MyToast.showMessage(RechargeActivity.this,"支付失败");
                                            return;
                                        }
                                        startWechatPay(prepayData);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                        MyToast.showMessage(RechargeActivity.this,"支付失败");
                                    }
                                    break;
                                case 2:
                                    try {
                                        JSONObject jsonObj = new JSONObject(s);
                                        JSONObject outTradeNoObj = jsonObj.getJSONObject("responseObj");
                                        // getString throws JSONException when the key is absent,
                                        // so that case ends in the catch block, which shows a
                                        // failure message to the user.
                                        String orderSign = outTradeNoObj.getString("orderSign");
                                        if (orderSign != null) {
                                            startAliPay(orderSign);
                                        } else {
                                            MyToast.showMessage(RechargeActivity.this,"支付失败，无法获取订单签名");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        MyToast.showMessage(RechargeActivity.this,"支付失败，无法获取订单签名");
                                    }
                                    break;
                            }
                        }else{
                            // Any responseCode other than 1 ends here with a toast. onAfter still
                            // makes the button usable again.
                            MyToast.showMessage(RechargeActivity.this,"支付失败");
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(RechargeActivity.this,"支付失败");
                    }

                });
    }


    /**
     * 提交支付结果验证
     * @param result 支付宝返回支付结果
     */
    private void submitPayResult(String result ){
        // Posts the raw result string from Alipay with the signed fields. Only a server
        // responseCode of 1 counts as a completed top-up. Every other reply, and network errors,
        // show 充值失败 and leave this screen open.
        app = (MyApplication) this.getApplication();
        Map<String,String> params = new HashMap<>();
        params.put("result", result);
        params = RequestSigner.addSignedUserStringParams(params,app);

        OkGo.post(validateUrl)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String depCode = ""+JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(depCode)) {
                            // 发送广播刷新余额
                            intent=new Intent();
                            intent.setAction("balance");
                            String packageName=getPackageName();
                            intent.setPackage(packageName);
                            sendBroadcast(intent);
                            MyToast.showMessage(RechargeActivity.this,"充值成功");
                            intent = new Intent(RechargeActivity.this, BalanceActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            MyToast.showMessage(RechargeActivity.this,"充值失败");
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e){
                        MyToast.showMessage(RechargeActivity.this,"充值失败");
                    }
                });
    }


    /**
     * 启动微信支付
     * @param prepayData 微信预支付数据
     */
    private void startWechatPay(JSONObject prepayData) {
        // Registers the app ID with the WeChat API and copies seven keys from prepayData into
        // PayReq: appid, partnerid, prepayid, noncestr, timestamp, package and sign. sendReq then
        // hands the request to WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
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
        api.sendReq(request);
    }

    /**
     * 启动支付宝支付
     *
     * @param orderSign 订单签名
     */
    private void startAliPay(final String orderSign) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // map is sent to handler as msg.obj with what set to PAY_RESULT_MSG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderSign, true);
                Message msg = new Message();
                msg.what = PAY_RESULT_MSG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝支付回调
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The Handler was built on the main thread during activity construction, so messages
            // run there and can show toasts and start network calls.
            switch (msg.what){
                case PAY_RESULT_MSG:
                    // msg.obj holds the map put there by the pay thread, and PayResult reads
                    // resultStatus and result from it.
                    PayResult payResult = new PayResult((Map<String,String>) msg.obj);
                    // 获取支付结果信息
                    String resultStatus = payResult.getResultStatus();
                    //判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 调用服务器接口确认支付结果
                        String Msg =payResult.getResult();//获取交易数据
                        submitPayResult(Msg);
                    } else {
                        MyToast.showMessage(RechargeActivity.this,"支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

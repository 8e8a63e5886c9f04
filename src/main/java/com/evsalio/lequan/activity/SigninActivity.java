/*
 * Shows the current month's sign-in calendar and lets the logged-in user sign in for today. On
 * creation it formats today's date as yyyyMMdd and, when online with a token, posts the history
 * request. That response marks the returned dates on the calendar and shows their count. It
 * enables the sign button only when the last returned date is not today. Tapping the button posts
 * the sign request; success marks today, shows the points earned and disables the button. The
 * rules popup is toggled from the rule label and closed by Back, and both requests are tagged with
 * the activity so onDestroy can cancel them.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.SignCalendar;
import com.evsalio.lequan.view.SigninRulesView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到页面。
 */
public class SigninActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receives dates through markDates twice: the whole history list after loading, then a
     * one-element list with today's date after a successful sign-in.
     */
    private SignCalendar calendarView;
    private TextView daysView;
    private TextView dateView;
    private TextView signButton;
    private TextView ruleView;
    private SigninRulesView rulesView;
    private MyApplication application;
    private String loginToken;
    /**
     * Filled from the history response's "list" field; the code treats its last element as the
     * most recent sign-in when deciding whether today is already signed.
     */
    private List<String> signedDates; // 已签到日期列表
    /**
     * Size of the history list; it stays 0 when the list is empty or missing, so after a first
     * sign-in the label shows 0 + 1 = 1.
     */
    private int signedCount;
    /**
     * Produces eight digits (four-digit year, two-digit month, two-digit day), which must match
     * the strings in the history list for the today comparison to succeed.
     */
    private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    /**
     * Computed once in initViews and used both to detect an existing sign-in and as the date
     * marked after signing.
     */
    private String todayDate;
    
    /**
     * Both requests carry only the parameters that RequestSigner.addUserStringParams adds from the
     * application object.
     */
    private String historyUrl = "https://app.shop.example/userSign/history.html?";
    private String signUrl = "https://app.shop.example/userSign/sign.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        initViews();
    }

    /**
     * 初始化控件，并检查加载签到记录。
     */
    private void initViews() {
        ruleView = (TextView) findViewById(R.id.tv_signin_rule);
        ruleView.setOnClickListener(this);
        daysView = (TextView) findViewById(R.id.tv_signin_days);
        dateView = (TextView) findViewById(R.id.tv_date);
        signButton = (TextView) findViewById(R.id.tv_signin);
        calendarView = (SignCalendar) findViewById(R.id.sc);

        Date today = new Date(System.currentTimeMillis());
        todayDate = compactDateFormat.format(today); // 今天的日期，格式为yyyyMMdd
        
        dateView = (TextView) findViewById(R.id.tv_date);
        dateView.setText(monthFormat.format(today));

        // Without a network, nothing is requested and the sign button never gets a click listener,
        // so it stays inert.
        if (NetworkUtils.isNetworkConnected(this)) {
            application = (MyApplication) getApplication();
            loginToken = application.getUserToken();

            // A null token means no user session, so the activity finishes with an error toast
            // instead of loading history.
            if (loginToken != null) {
                loadSigninHistory(); // 获取签到记录
            } else {
                finish();
                MyToast.showMessage(this, getString(R.string.program_exception));
            }
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * 获取签到记录。
     */
    private void loadSigninHistory() {
        application = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        // The map starts empty; every posted field comes from addUserStringParams, and its
        // returned map is the one sent.
        params = RequestSigner.addUserStringParams(params, application);
        
        // Tagged with this activity so cancelTag in onDestroy can drop the request if the screen
        // closes first.
        OkGo.post(historyUrl)
        .params(params)
        .tag(this)
        .execute(new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response httpresponse) {
                handleHistoryResponse(response, call, httpresponse);
            }

            // Only responseCode "1" changes the UI; other codes are ignored, and a blank body
            // shows the network toast.
            public void handleHistoryResponse(String response, Call call, Response httpresponse) {
                if (StringUtils.isNotBlank(response)) {
                    // 请求结果响应码
                    String responseState = "" + JsonUtils.parse(response, null, "responseCode", -1);
                    if ("1".equals(responseState)) { // 成功
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject object2 = object.getJSONObject("responseObj");
                            // 已签到列表
                            signedDates = (List<String>) JsonUtils.parse(object2.toString(), new String(), "list", 1);
                            
                            // A null or empty list means no sign-ins this month, so the button is
                            // enabled for signing directly.
                            if (signedDates != null && signedDates.size() > 0) {
                                signedCount = signedDates.size(); // 已签到的天数
                                String dayStr = "本月已签到<font color='#E300A9'>" + signedCount + "</font>天";
                                daysView.setText(Html.fromHtml(dayStr));
                                calendarView.markDates(signedDates, 0); // 对日历标注已签到日期
                                // Example: with four dates the count is 4 and index 3 is compared
                                // with todayDate; a match means today is already signed.
                                String lastDate = signedDates.get(signedCount - 1); // 签到日期列表中的最后一个
                                // 如果今天已经签到
                                if (todayDate.equals(lastDate)) {
                                    signButton.setText("已签到");
                                    signButton.setClickable(false);
                                } else {
                                    signButton.setText("签到");
                                    // The click listener is attached only here and in the
                                    // empty-list branch, so the button responds only after the
                                    // history confirms today is unsigned.
                                    signButton.setOnClickListener(SigninActivity.this);
                                }
                            } else {
                                signButton.setText("签到");
                                signButton.setOnClickListener(SigninActivity.this);
                            }

                        } catch (JSONException e) {
                            // A parse failure leaves the button without a listener, so signing is
                            // unavailable until the screen is reopened.
                            e.printStackTrace();
                        }
                    }
                } else {
                    MyToast.showMessage(SigninActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }
            }
        });
    }

    /**
     * 签到。
     */
    private void doSignin() {
        application = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        // Same parameter building as the history request; only the endpoint differs.
        params = RequestSigner.addUserStringParams(params, application);

        OkGo.post(signUrl)
        .params(params)
        .tag(this)
        .execute(new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response httpresponse) {
                handleSigninResponse(response, call, httpresponse);
            }
            
            // responseCode "1" means success, "-1" carries a server message, and any other code
            // shows the unknown-error text.
            public void handleSigninResponse(String response, Call call, Response httpresponse) {
                if (StringUtils.isNotBlank(response)) {
                    // 请求结果响应码
                    String responseState = "" + JsonUtils.parse(response, null, "responseCode", -1);
                    if ("1".equals(responseState)) { // 成功
                        try {
                            JSONObject object = new JSONObject(response);
                            // On success, responseObj is a plain integer, the points earned, not
                            // an object as in the history response.
                            int integral = object.getInt("responseObj"); // 获得的积分
                            MyToast.showMessage(SigninActivity.this, "+" + integral + "积分");
                            List<String> datas = new ArrayList<String>();
                            datas.add(todayDate); // 今天的日期
                            calendarView.markDates(datas, 0);
                            signButton.setText("已签到");
                            // 更新签到次数标注
                            String dayStr = "本月已签到<font color='#F65D5D'>" + (signedCount + 1)
                                    + "</font>天";
                            daysView.setText(Html.fromHtml(dayStr));
                            // Disabling clicks here prevents a second sign request after success.
                            signButton.setClickable(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("-1".equals(responseState)) { // 签到失败
                        // The server's responseMsg is shown as-is for a failed sign-in.
                        String msg = "" + JsonUtils.parse(response, null, "responseMsg", -1); // 错误描述
                        MyToast.showMessage(SigninActivity.this, msg);
                    } else {
                        MyToast.showMessage(SigninActivity.this,
                                getString(R.string.unknown_error));
                    }
                } else {
                    MyToast.showMessage(SigninActivity.this, "签到失败，"
                            + getString(R.string.please_check_the_network_or_try_again_later));
                }
            }
            
            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(SigninActivity.this, "签到失败，"
                        + getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_signin_rule: // 签到规则
                // Toggle: a visible popup is closed, otherwise a new SigninRulesView is created
                // each time and shown at the bottom centre over the root layout.
                if (rulesView != null && rulesView.isShowing()) {
                    rulesView.close(this);
                } else {
                    rulesView = new SigninRulesView(this);
                    rulesView.showAtLocation((View) findViewById(R.id.layout_activity),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.tv_signin: // 签到
                if (NetworkUtils.isNetworkConnected(this)) {
                    application = (MyApplication) getApplication();
                    // The token is re-read on each tap; a null token makes the tap do nothing.
                    loginToken = application.getUserToken();

                    if (loginToken != null) {
                        doSignin();
                    }
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-up only; when the rules popup is open it is closed and the event
        // consumed, otherwise normal handling, such as leaving the screen, proceeds.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (rulesView != null && rulesView.isShowing()) {
                rulesView.close(this);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出Activity时取消请求
        OkGo.getInstance().cancelTag(this);
    }
}

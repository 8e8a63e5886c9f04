/*
 * Collects feedback text, a name and an 11-character phone from a signed-in user and posts them to
 * the feedback endpoint. onCreate builds the form only when the application holds a user token;
 * otherwise it closes the screen at once. A tap on submit validates the fields, checks
 * connectivity, then calls submitFeedback, whose OkGo callback shows a loading dialog, branches on
 * the responseCode field and hides the dialog. Each request is tagged with the activity so
 * onDestroy can cancel it.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private EditText contentEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button submitButton;

    private CustomLoadingDialog loadingDialog;
    private MyApplication app;

    private String feedbackUrl = "https://api.example/feedback/add.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        app = (MyApplication) getApplication();
        // The token gates the whole screen: without it initViews never runs, so no click listener
        // is attached and the view fields stay null.
        if (app.getUserToken() != null) {
            initViews();
        } else {
            finish();
            MyToast.showMessage(this, getString(R.string.program_exception));
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.feedback));

        contentEdit = (EditText) findViewById(R.id.et_content);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String content = contentEdit.getText().toString().trim();
                String userName = nameEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                // Checks stop at the first failure, so one tap shows one message; blank content
                // with a blank name reports only the content. The phone rule is length only: a
                // 10-character entry fails and any 11 characters pass.
                if ("".equals(content)) {
                    MyToast.showMessage(this, "\u8bf7\u8f93\u5165\u53cd\u9988\u5185\u5bb9");
                } else if ("".equals(userName)) {
                    MyToast.showMessage(this, "\u8bf7\u8f93\u5165\u59d3\u540d");
                } else if ("".equals(phone)) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_phone_number));
                } else if (phone.length() != 11) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_correct_phone_number));
                } else {
                    // Connectivity is checked only after validation, so an offline user still sees
                    // field errors first.
                    if (NetworkUtils.isNetworkConnected(this)) {
                        submitFeedback(content, userName, phone);
                    } else {
                        MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void submitFeedback(String content, String userName, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("opinion", content);
        params.put("userName", userName);
        params.put("phone", phone);
        // The returned map, with user and signing params added to the three fields, is what gets
        // posted.
        Map<String, String> urlParams = RequestSigner.addSignedUserStringParams(params, app);
        PostRequest request = OkGo.post(feedbackUrl).params(urlParams).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // Created on the first submit and reused for later ones.
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(FeedBackActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only a generic network message; the form keeps its input so the user can retry.
                MyToast.showMessage(FeedBackActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter follows both success and error, so the dialog is always dismissed.
                dismissLoading(s, e);
            }

            public void handleResponse(String response, Call call, Response response1) {
                // Prefixing "" makes a numeric 1 and a string "1" compare alike; a null parse
                // result becomes "null" and falls to the unknown-error branch.
                String responseCode = "" + JsonUtils.parse(response, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    MyToast.showMessage(FeedBackActivity.this, "\u611f\u8c22\u60a8\u7684\u53cd\u9988");
                    // Closing on success keeps the same form from being sent twice.
                    FeedBackActivity.this.finish();
                } else if ("-1".equals(responseCode)) {
                    String responseMsg = "" + JsonUtils.parse(response, null, "responseMsg", -1);
                    MyToast.showMessage(FeedBackActivity.this, responseMsg);
                } else {
                    MyToast.showMessage(FeedBackActivity.this, getString(R.string.unknown_error));
                }
            }

            public void dismissLoading(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this activity so their callbacks do not reach a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

}

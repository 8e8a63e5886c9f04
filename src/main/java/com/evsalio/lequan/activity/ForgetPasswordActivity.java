/*
 * First step of a password reset: takes an 11-character phone, asks the forgetcheck endpoint to
 * accept it, and on success opens SetPasswordActivity with the phone and a "change" flag, then
 * closes. onClick validates and checks connectivity, verifyPhone sends the request, and its
 * callback branches on responseCode. The validated number is kept in a field so the asynchronous
 * callback can pass it on.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static reference to the newest instance, set in onCreate and cleared in onDestroy.
     */
    static ForgetPasswordActivity currentInstance;

    private TextView titleView;
    private EditText phoneEdit;
    private Button nextButton;

    private Intent nextIntent;

    /**
     * Set on each valid or invalid tap; read by the response callback when building the next
     * screen's intent.
     */
    private String phone;

    private String resetUrl = "https://api.example/user/forgetcheck.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        currentInstance = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points at this screen, so destroying an older instance after
        // a newer one was created leaves the newer reference in place.
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.reset_password));

        phoneEdit = (EditText) findViewById(R.id.et_phone);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Stored in the field rather than a local so the value is still there when the
                // response arrives.
                phone = phoneEdit.getText().toString().trim();
                // Empty input and wrong length get different messages; "123" fails the length
                // test, any 11 characters pass.
                if ("".equals(phone)) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_phone_number));
                } else if (phone.length() != 11) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_correct_phone_number));
                } else {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        verifyPhone(phone);
                    } else {
                        MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void verifyPhone(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Adds the common params only; no user token is read here, unlike the signed-user variant
        // used for feedback.
        Map<String, String> urlParams = RequestSigner.addCommonStringParams(params);
        PostRequest request = OkGo.post(resetUrl).params(urlParams).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(ForgetPasswordActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }

            public void handleResponse(String response, Call call, Response response1) {
                // A blank body is treated like a network failure instead of being parsed.
                if (StringUtils.isNotBlank(response)) {
                    // "" + turns a null parse result into "null", which lands in the unknown-error
                    // branch.
                    String responseCode = "" + JsonUtils.parse(response, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        nextIntent = new Intent(ForgetPasswordActivity.this, SetPasswordActivity.class);
                        // Qualified to the activity field; the verifyPhone parameter holds the
                        // same value for this click.
                        nextIntent.putExtra("phone", ForgetPasswordActivity.this.phone);
                        nextIntent.putExtra("flag", "change");
                        startActivity(nextIntent);
                        // Finishing here means pressing back on the next screen skips this step.
                        ForgetPasswordActivity.this.finish();
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(response, null, "responseMsg", -1);
                        MyToast.showMessage(ForgetPasswordActivity.this, responseMsg);
                    } else {
                        MyToast.showMessage(ForgetPasswordActivity.this, getString(R.string.unknown_error));
                    }
                } else {
                    MyToast.showMessage(ForgetPasswordActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

        });
    }

}

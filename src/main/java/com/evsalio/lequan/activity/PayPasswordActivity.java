/*
 * Lets the user set or change a six-digit payment password after proving ownership of the phone
 * number passed in the "phone" extra. onCreate requires that extra before initViews binds the
 * views, and the confirm button stays disabled until a verification-code request succeeds. Both
 * requests sign their fields with PayTokenUtils, send them as one "requestObject" form field, and
 * decrypt the reply's "responseObject" before reading its "code". A successful code request starts
 * a 120-second countdown on the send-code label. A successful password update broadcasts "payinfo"
 * within the app's package and closes the screen.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.CryptoUtils;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.Md5Utils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PayTokenUtils;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 设置、修改交易密码页面
 *
 */
public class PayPasswordActivity extends BaseActivity implements View.OnClickListener {

    // 页面标题
    private TextView headerText;
    // 手机号
    private TextView phoneText;
    private EditText codeInput;
    /**
     * Created in initViews and started only after a verification-code request returns code "1";
     * onDestroy cancels it.
     */
    private CodeCountDownTimer codeTimer;
    private TextView sendCodeText;
    private EditText passwordInput;
    private Button sureButton;
    /**
     * Taken from the launching intent's "phone" extra; if it is absent, the activity finishes
     * before any view is bound.
     */
    private String phone;
    // 发送验证码的Url
    private String sendCodeUrl = "https://pay.appservice.example/user/reset/deal/password/code";

    // 修改交易密码的Url
    private String updatePasswordUrl = "https://pay.appservice.example/user/update";
    private MyApplication app;
    /**
     * Read once in onCreate and handed to the token-refresh path; each request method reads the
     * interface token again for its appId field.
     */
    private String token;
    private Intent broadcastIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_password);

        app = (MyApplication) getApplication();
        // Captured before the extras check, so the token is stored even on the path that finishes
        // immediately.
        token = app.getInterfaceToken();

        // Both a missing extras bundle and a missing "phone" entry end the activity without
        // showing the form.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("phone");
            if (phone != null) {
                initViews();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.pay_password_setting));

        phoneText = (TextView) findViewById(R.id.tv_phone);
        // Only numbers longer than 10 characters are masked and shown; a shorter number leaves the
        // label with its layout text.
        if (phone.length() > 10) {
            String hidePhone = StringUtils.maskPhoneNumber(phone);
            phoneText.setText("手机号码:" + hidePhone);
        }

        sendCodeText = (TextView) findViewById(R.id.tv_msg_verification_code);
        sendCodeText.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.et_msg_verification_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        sureButton = (Button) findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
        // The confirm button starts disabled; requestVerificationCode enables it only after the
        // server accepts the code request.
        sureButton.setClickable(false);
        sureButton.setBackgroundResource(R.drawable.btn_unable_bg);
        // Counts down for 120000 ms with a tick every 1000 ms, so the label shows whole seconds
        // left by integer division, for example 45300 ms shows 45.
        codeTimer = new CodeCountDownTimer(120000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Both inputs are trimmed, so input made only of spaces counts as empty and is
                // caught by the checks below.
                String codestr = codeInput.getText().toString().trim();
                String pwdstr = passwordInput.getText().toString().trim();
                if ("".equals(codestr)) {
                    MyToast.showMessage(PayPasswordActivity.this, getString(R.string.please_enter_the_msg_verification_code));
                    return;
                }
                if ("".equals(pwdstr)) {
                    MyToast.showMessage(PayPasswordActivity.this, getString(R.string.please_enter_the_pay_password));
                    return;
                }
                // The password must be exactly six characters after trimming; any other length
                // shows the same prompt as an empty password.
                if (pwdstr.length() != 6) {
                    MyToast.showMessage(PayPasswordActivity.this, getString(R.string.please_enter_the_pay_password));
                    return;
                }
                // Only the hex MD5 digest of the password is passed on, so updatePayPassword sends
                // the digest as "payPassword", never the typed text.
                pwdstr = Md5Utils.md5Hex(pwdstr);
                updatePayPassword(codestr, pwdstr);

                break;
            case R.id.tv_msg_verification_code:
                // Without a connection no request is made, and the countdown and confirm button
                // stay as they are.
                if (NetworkUtils.isNetworkConnected(this)) {
                    requestVerificationCode(phone);
                } else {
                    MyToast.showMessage(PayPasswordActivity.this, "当前设备没有网络连接！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求获取验证码
     */
    private void requestVerificationCode(String phone) {
        String appId = app.getInterfaceToken();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appId", appId);
        // The signed result is wrapped as the single "requestObject" form field, which is the same
        // envelope updatePayPassword uses.
        String signedParams = PayTokenUtils.buildSignedParams(app, maps);
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestObject", signedParams);
        // Tagging with the activity lets onDestroy cancel the request through OkGo's cancelTag if
        // the screen closes first.
        PostRequest postRequest = OkGo.post(sendCodeUrl).tag(PayPasswordActivity.this).params(params);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {

                // String concatenation turns whatever parse returns into text, so a null becomes
                // "null" and fails every comparison below.
                String responseObject = "" + JsonUtils.parse(result, null, "responseObject", -1);
                try {
                    // The server's payload is encrypted; the status code and message are read only
                    // from the decrypted JSON.
                    String aesData = CryptoUtils.getInstance().decrypt(responseObject);
                    String code = "" + JsonUtils.parse(aesData, null, "code", -1);
                    // Code "1" starts the resend countdown and enables the confirm button, which
                    // is the only path that makes confirming possible.
                    if ("1".equals(code)) {
                        codeTimer.start();
                        sureButton.setClickable(true);
                        sureButton.setBackgroundResource(R.drawable.app_btn_bg);

                    } else if ("-100".equals(code) || "-101".equals(code)) {
                        // Codes "-100" and "-101" go to PayTokenUtils.refreshTokenOrLogin with the
                        // token captured in onCreate, not the one read for this request.
                        PayTokenUtils.refreshTokenOrLogin(token,PayPasswordActivity.this,app);
                    } else {
                        JSONObject jsonObjet = new JSONObject(aesData);
                        // A server message is shown only when the decrypted JSON has a non-null
                        // "msg"; otherwise the failure is silent.
                        if (!jsonObjet.isNull("msg")) {
                            String msg = "" + JsonUtils.parse(aesData, null, "msg", -1);
                            MyToast.showMessage(PayPasswordActivity.this, msg);
                        }
                    }

                } catch (Exception e) {
                    // Decryption or JSON failures are only logged: no toast is shown and the
                    // button and timer keep their current state.
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 修改支付密码
     *
     */
    private void updatePayPassword(String code, String pwd) {
        String appId =app.getInterfaceToken();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appId", appId);
        // The value is already the MD5 hex digest produced in onClick.
        maps.put("payPassword", pwd);
        maps.put("code", code);
        String signedParams = PayTokenUtils.buildSignedParams(app, maps);
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestObject", signedParams);
        PostRequest postRequest = OkGo.post(updatePasswordUrl).tag(PayPasswordActivity.this).params(params);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                String responseObject = "" + JsonUtils.parse(result, null, "responseObject", -1);
                try {
                    String aesData = CryptoUtils.getInstance().decrypt(responseObject);
                    String code = "" + JsonUtils.parse(aesData, null, "code", -1);
                    // On success, other components in the same package receive the "payinfo"
                    // broadcast before this screen finishes.
                    if ("1".equals(code)) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("payinfo");
                        String packagename = getPackageName();
                        broadcastIntent.setPackage(packagename);
                        sendBroadcast(broadcastIntent);
                        MyToast.showMessage(PayPasswordActivity.this, "操作成功");
                        finish();

                    } else if ("-100".equals(code) || "-101".equals(code)) {
                        PayTokenUtils.refreshTokenOrLogin(token,PayPasswordActivity.this,app);
                    } else {
                        JSONObject jsonObjet = new JSONObject(aesData);
                        if (!jsonObjet.isNull("msg")) {
                            String msg = "" + JsonUtils.parse(aesData, null, "msg", -1);
                            MyToast.showMessage(PayPasswordActivity.this, msg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight so its callback does not touch views of a destroyed
        // activity.
        OkGo.getInstance().cancelTag(PayPasswordActivity.this);
        // codeTimer is null when onCreate finished early without calling initViews.
        if(codeTimer != null){
            codeTimer.cancel();
        }

    }

    /**
     * 验证码倒计时
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label becomes clickable again so the user can request a
            // new code.
            sendCodeText.setClickable(true);
            sendCodeText.setText("重新获取验证码");
            sendCodeText.setBackgroundResource(R.drawable.app_btn_bg);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 到计时时，UI刷新
            // Disabling the label on every tick blocks repeat code requests for the whole
            // 120-second window.
            sendCodeText.setClickable(false);
            // For example, 119000 ms left renders as "119秒后再次发送".
            sendCodeText.setText(millisUntilFinished / 1000 + "秒后再次发送");
            sendCodeText.setBackgroundResource(R.drawable.btn_unable_bg);
        }
    }
}

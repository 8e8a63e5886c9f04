/*
 * Links a third-party sign-in to an existing phone account. onCreate reads the provider extras
 * (name, url, token, tokenType, and unionid only when tokenType is "1") and closes the screen if
 * any of the four required ones is missing. onClick validates the phone and password and, when
 * online, hashes the password and calls bindAccount. bindAccount posts the signed parameters with
 * OkGo, tagged with the activity so onDestroy can cancel it, and a loading dialog spans the
 * request from onBefore to onAfter. On a "1" response code it stores the returned user id and
 * interface token in MyApplication, registers a push alias, saves the credentials, broadcasts the
 * login change and closes the login, choose and bind screens.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.Md5Utils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定已有账号
 */

public class BindAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target of the POST in bindAccount; the parameters are attached through OkGo's params call,
     * not by editing this string.
     */
    private String bindUrl = "https://app.shop.example/user/thirdBinDing.html?";

    private Button loginButton;
    private EditText phoneEdit, passwordEdit;
    /**
     * Values from the launching intent and the form. token, tokenType and unionId are sent to the
     * server, while phone and password keep the last submitted phone and the MD5 hex of the
     * password so the success callback can save them.
     */
    private String userName, url, token, tokenType, unionId, phone, password;
    private TextView titleView;
    /**
     * Created on the first request and reused; dismissed in onAfter and again in onDestroy.
     */
    private CustomLoadingDialog loadingDialog;
    private MyApplication app;
    private SharedPreferences prefs;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("name");
            url = bundle.getString("url");
            token = bundle.getString("token");
            tokenType = bundle.getString("tokenType");
            // Only tokenType "1" carries a unionid; for other types unionId stays null and
            // bindAccount does not put it in the request.
            if ("1".equals(tokenType)) {
                unionId = bundle.getString("unionid");
            }
            // These four extras are needed for every token type; if any is absent the screen
            // closes without a message, unlike BindChooseActivity, which shows a toast first.
            if (userName == null || url == null || token == null || tokenType == null) {
                finish();
                return;
            }
            initViews();
        } else {
            finish();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.bind_account));
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The tagged request is cancelled first so its callbacks cannot touch this finished
        // screen, and the dialog is dismissed so it does not outlive the window.
        OkGo.getInstance().cancelTag(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both inputs are trimmed, so a value of only spaces counts as empty.
                phone = phoneEdit.getText().toString().trim();
                String pswd = passwordEdit.getText().toString().trim();
                if ("".equals(phone)) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_phone_number));
                    return;
                }
                // Only the length is checked: any 11 characters pass, e.g. "12345678901" passes
                // while a 10-character entry shows the correct-number hint.
                if (phone.length() != 11) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_correct_phone_number));
                    return;
                }
                if ("".equals(pswd)) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_password));
                    return;
                }
                if (NetworkUtils.isNetworkConnected(this)) {
                    // The server receives the MD5 hex digest, not the typed text; the same digest
                    // is kept in the password field and later saved to preferences.
                    password = Md5Utils.md5Hex(pswd);
                    bindAccount(phone, password);
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }

                break;
            default:
                break;
        }
    }

    private void bindAccount(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("passWord", password);
        params.put("token", token);
        params.put("tokenType", tokenType);
        if ("1".equals(tokenType)) {
            params.put("unionid", unionId);
        }

        // The map returned by RequestSigner, not params itself, is what gets posted.
        Map<String, String> mapParams = RequestSigner.addCommonStringParams(params);
        OkGo.post(bindUrl)
                .params(mapParams)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Concatenating with "" turns whatever JsonUtils.parse returns into text,
                        // so it can be compared with the string codes below.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            JSONObject object;
                            try {
                                object = new JSONObject(s);
                                object = object.getJSONObject("responseObj");
                                // userId and interfaceToken are read before any state changes, so
                                // if either key is missing getString throws and the catch shows an
                                // error without updating the application.
                                String userId = object.getString("userId");
                                String interfaceToken = object.getString("interfaceToken");
                                app = (MyApplication) getApplication();
                                app.setUserToken(userId);
                                app.setInterfaceToken(interfaceToken);
                                addPushAlias(userId);
                                // Saves the phone and hashed password from the fields set in
                                // onClick, not the method parameters; commit writes synchronously
                                // before the broadcasts go out.
                                prefs = getSharedPreferences("com.evsalio.lequan.activity_user", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("phone", BindAccountActivity.this.phone);
                                editor.putString("passWord", BindAccountActivity.this.password);
                                editor.commit();
                                intent = new Intent();
                                intent.setAction("loginChanged");
                                String packageName = getPackageName();
                                // setPackage limits delivery of the loginChanged broadcast to
                                // receivers inside this app.
                                intent.setPackage(packageName);
                                sendBroadcast(intent);

                                // The optional activity flag: only "1" or "2" sends a showHint
                                // broadcast, carrying imgurl (empty string when absent or null)
                                // and the flag as an int extra; any other value sends nothing.
                                if (!object.isNull("activity")) {
                                    String type = object.getString("activity");
                                    if ("1".equals(type) || "2".equals(type)) {
                                        String imgUrl = "";
                                        if (!object.isNull("imgurl")) {
                                            imgUrl = object.getString("imgurl");
                                        }
                                        intent = new Intent();
                                        intent.setAction("showHint");
                                        intent.putExtra("imgurl", imgUrl);
                                        if ("1".equals(type)) {
                                            intent.putExtra("type", 1);
                                        } else if ("2".equals(type)) {
                                            intent.putExtra("type", 2);
                                        }
                                        intent.setPackage(packageName);
                                        sendBroadcast(intent);
                                    }
                                }

                                // 关闭LoginActivity
                                if (LoginActivity.instance != null) {
                                    // The static instance handles let this screen close the
                                    // earlier steps of the flow; BindChooseActivity clears its
                                    // handle in onDestroy, so the null checks skip screens already
                                    // gone.
                                    LoginActivity.instance.finish();
                                }
                                // 关闭BindChooseActivity
                                if (BindChooseActivity.instance != null) {
                                    BindChooseActivity.instance.finish();
                                }
                                // 关闭BindAccountActivity
                                if (BindAccountActivity.this != null) {
                                    BindAccountActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                // Reached when parsing fails before the finish calls, so the
                                // screen stays open and the user can try again.
                                MyToast.showMessage(BindAccountActivity.this, "账号异常");
                                e.printStackTrace();
                            }
                        } else if ("-1".equals(responseCode)) {
                            // For code "-1" the server's responseMsg text is shown as is.
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(BindAccountActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(BindAccountActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failures only show a toast; the entered fields stay in
                        // place for a retry.
                        MyToast.showMessage(BindAccountActivity.this, "登录失败，" + getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is built on first use and reused for later taps.
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(BindAccountActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // onAfter follows both success and error, so the dialog closes after
                        // either outcome.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Add alias to Umeng, 用于设置别名，在到推送中添加用户别名
     *
     * @param alias: 使用登陆成功返回的用户ID
     */
    private void addPushAlias(String alias) {
        // Called on the success path with the returned user id, so push messages can be addressed
        // to this user by alias.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.addAlias(alias, "SINA_WEIBO", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.i(BindAccountActivity.class.getName(), "alias was add successfully.");
            }
        });
    }
}

/*
 * Collects a phone number for a new account and posts it to the registration endpoint, either as a
 * plain sign-up or to finish a third-party login. onCreate copies the extras into fields. onClick
 * checks the number's length and the network connection, then calls requestRegister. On success
 * the response handler forwards the phone to SetPasswordActivity. The flag field read in onCreate
 * decides whether the third-party name, avatar url, token, token type and union id go with it, and
 * whether the outgoing flag is "thirdLogin" or "set".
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
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parameters from RequestSigner.addCommonStringParams are posted to this base URL; the trailing "?" is
     * part of the string as sent.
     */
    private String registerUrl = "https://api.mall.example/user/reigstphone.html?";

    private TextView headerView; //标题
    private TextView serviceView;//注册及服务协议
    private EditText phoneInput; //输入手机号
    private Button nextButton; //下一步按钮

    private Intent intent;
    /**
     * Read with a default of 0, so a caller that leaves out the extra gets the plain sign-up path.
     * Only the value 1 carries the third-party extras forward.
     */
    private int flag; //1:第三方登录
    private String userName; //第三方用户名
    private String thirdUrl; //第三方头像地址
    private String token; //第三方令牌
    private String tokenType; //第三方类型
    private String phone; //输入的手机号
    /**
     * Read and forwarded only when tokenType is the string "1"; otherwise it stays null.
     */
    private String unionId; //tokenType为1时，传入此值

    /**
     * Package-visible static reference, assigned in onCreate so other classes in this package can
     * reach the current register screen.
     */
    static RegisterActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        instance = this;

        //第三方登录时，传递过来的用户名、url、token、tokenType
        Bundle bundle = getIntent().getExtras();
        // Any extras bundle counts as a valid start, even one without "flag". Only a missing
        // bundle ends the screen, and then initViews never runs, so no views or click handlers are
        // set up.
        if (bundle != null) {
            flag = bundle.getInt("flag", 0);
            if (flag == 1) {
                //第三方登录
                userName = bundle.getString("name");
                thirdUrl = bundle.getString("url");
                token = bundle.getString("token");
                tokenType = bundle.getString("tokenType");
                if ("1".equals(tokenType)) {
                    unionId = bundle.getString("unionid");
                }
            }

            initViews();
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews() {
        headerView = (TextView) findViewById(R.id.tv_header);
        headerView.setText(getString(R.string.register_account));

        serviceView = (TextView) findViewById(R.id.tv_lequan_service);
        serviceView.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Stored in the field and not only passed on, because the response handler reads
                // RegisterActivity.this.phone when it builds the next intent.
                phone = phoneInput.getText().toString().trim();
                if ("".equals(phone)) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_phone_number));
                } else if (phone.length() != 11) {
                    MyToast.showMessage(this, getString(R.string.please_enter_the_correct_phone_number));
                } else {
                    //检查网络是否连接
                    if(NetworkUtils.isNetworkConnected(this)){
                        //提交要注册的手机号
                        requestRegister(phone);
                    }else{
                        MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                    }
                }

                break;
            case R.id.tv_lequan_service://服务协议
                intent = new Intent(this, LeQuanServiceActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 提交要注册的手机号
     * @param phone --手机号
     */
    private void requestRegister(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // The posted form is the phone map plus the common parameters added by RequestSigner;
        // registerUrl's own comment covers how it is sent.
        Map<String, String> newMap = RequestSigner.addCommonStringParams(map);

        //发起请求
        OkGo.post(registerUrl)
                .params(newMap)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        handleResponse(response, call, response2);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(RegisterActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    public void handleResponse(String response, Call call, Response response2) {
                        if (StringUtils.isNotBlank(response)) {
                            //响应信息
                            String status = ""+ JsonUtils.parse(response, null, "responseCode",-1);
                            if ("1".equals(status)) {
                                //提交手机号成功,跳转到设置密码界面
                                intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
                                // Takes the phone from the field written by onClick, not from
                                // requestRegister's parameter.
                                intent.putExtra("phone", RegisterActivity.this.phone);
                                if (flag == 1) {
                                    //第三方登录
                                    intent.putExtra("flag", "thirdLogin");
                                    intent.putExtra("name", userName);
                                    intent.putExtra("url", thirdUrl);
                                    intent.putExtra("token", token);
                                    intent.putExtra("tokenType", tokenType);
                                    if ("1".equals(tokenType)) {
                                        intent.putExtra("unionid", unionId);
                                    }
                                } else {
                                    //注册
                                    intent.putExtra("flag", "set");
                                }

                                startActivity(intent);
                            } else if ("-1".equals(status)) {
                                // On code -1 the server's responseMsg text is shown as it arrives.
                                String msg = ""+ JsonUtils.parse(response, null, "responseMsg",-1);
                                MyToast.showMessage(RegisterActivity.this, msg);
                            } else {
                                MyToast.showMessage(RegisterActivity.this, getString(R.string.unknown_error));
                            }
                        } else {
                            // A blank body is treated like a failed request and gets the same
                            // message as onError.
                            MyToast.showMessage(RegisterActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                        }
                    }
                });
    }
}

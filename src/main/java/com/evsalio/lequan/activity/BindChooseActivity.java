/*
 * Lets a user who signed in through a third party choose between binding an existing account and
 * registering a new one. onCreate takes the same extras as BindAccountActivity, showing a toast
 * and closing if a required one is missing, and initViews greets the user with a provider label
 * derived from tokenType. Both buttons forward the extras. Registering also closes LoginActivity
 * and this screen, while binding leaves this screen open. A static instance handle lets
 * BindAccountActivity finish this screen after a successful bind.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsalio.lequan.view.MyToast;

public class BindChooseActivity extends BaseActivity implements View.OnClickListener {

    private Button bindButton, registerButton;
    private String userName, url, token, tokenType, unionId;
    private TextView titleView, nameView;
    private Intent intent;
    /**
     * Set in onCreate and cleared in onDestroy; package-private so other activities in the flow
     * can finish this screen.
     */
    static BindChooseActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_choose);
        // Assigned before the extras check, so even a screen that finishes at once is reachable
        // until onDestroy clears it.
        instance = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("name");
            url = bundle.getString("url");
            token = bundle.getString("token");
            tokenType = bundle.getString("tokenType");
            if ("1".equals(tokenType)) {
                unionId = bundle.getString("unionid");
            }
            if (userName == null || url == null || token == null || tokenType == null) {
                MyToast.showMessage(this, getString(R.string.program_exception));
                finish();
                return;
            }
            initViews();
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.bind_account));
        nameView = (TextView) findViewById(R.id.tv_name);
        String outType = "";
        // tokenType "0", "1" and "2" map to provider labels; any other value leaves the label
        // empty, e.g. type "3" shows the greeting with no provider name.
        if ("0".equals(tokenType)) {
            outType = "QQ";
        } else if ("1".equals(tokenType)) {
            outType = "微信";
        } else if ("2".equals(tokenType)) {
            outType = "新浪微博";
        }
        nameView.setText("尊敬的" + outType + "用户：" + userName);
        bindButton = (Button) findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                intent = new Intent(this, BindAccountActivity.class);
                intent.putExtra("name", userName);
                intent.putExtra("url", url);
                intent.putExtra("token", token);
                intent.putExtra("tokenType", tokenType);
                if ("1".equals(tokenType)) {
                    intent.putExtra("unionid", unionId);
                }
                startActivity(intent);
                break;
            case R.id.btn_register:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("name", userName);
                intent.putExtra("url", url);
                intent.putExtra("token", token);
                intent.putExtra("tokenType", tokenType);
                if ("1".equals(tokenType)) {
                    intent.putExtra("unionid", unionId);
                }
                startActivity(intent);
                // Registering replaces the login flow, so the login screen and this one close now;
                // the bind path instead relies on BindAccountActivity to close them after success.
                if (LoginActivity.instance != null) {
                    LoginActivity.instance.finish();
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clear the handle only if it still points here, so an older instance being destroyed
        // after a newer onCreate does not null the newer one's handle.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}

/*
 * Shows the welfare center screen with two entries: coupons open GetCouponsActivity directly,
 * while points open SigninActivity when the application holds a user token and LoginActivity
 * otherwise. The created activity publishes itself in a static field and clears it on destroy.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;

public class WelfareActivity extends BaseActivity implements View.OnClickListener{

    private Intent intent;
    /**
     * Package-visible handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    static WelfareActivity instance;
    private TextView headerText;
    private TextView couponView;
    private TextView integralView;
    private MyApplication app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);
        instance = this;
        app = (MyApplication) getApplication();
        initViews();
    }

    private void initViews() {
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.welfare_center));

        couponView = (TextView) findViewById(R.id.tv_coupon);
        couponView.setOnClickListener(this);

        integralView = (TextView) findViewById(R.id.tv_integral);
        integralView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_coupon:
                intent = new Intent(WelfareActivity.this,GetCouponsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_integral:
                // A null user token means signed out, so the login screen opens instead of
                // sign-in.
                if (app.getUserToken() != null){
                    intent = new Intent(WelfareActivity.this,SigninActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(WelfareActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still refers to this activity, so a newer instance created before
        // this one is destroyed keeps its handle.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

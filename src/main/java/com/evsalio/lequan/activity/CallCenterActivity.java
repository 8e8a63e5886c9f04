/*
 * Shows a menu screen whose three rows each open another screen when tapped. Feedback opens only
 * when the application holds a user token; without one, the login screen opens instead.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsalio.lequan.MyApplication;

/**
 * 呼叫中心
 */
public class CallCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerTitle;

    private LinearLayout contactCenterLayout;
    private LinearLayout aboutUsLayout;
    private LinearLayout feedbackLayout;

    /**
     * Reused for every navigation; each click replaces it with a new Intent.
     */
    private Intent intent;

    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_center);

        initViews();
    }

    private void initViews() {

        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.call_center));

        contactCenterLayout = (LinearLayout) findViewById(R.id.ll_contact_center);
        contactCenterLayout.setOnClickListener(this);

        aboutUsLayout = (LinearLayout) findViewById(R.id.ll_abount_us);
        aboutUsLayout.setOnClickListener(this);

        feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
        feedbackLayout.setOnClickListener(this);
    }

    // ---------------------------------------- 点击事件 ----------------------------------------

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id, and each of the three rows uses this activity as its
        // click listener.
        switch (v.getId()) {
            case R.id.ll_contact_center:
                intent = new Intent(this, ContactCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_abount_us:
                intent = new Intent(this, AboutUSActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_feedback:

                app = (MyApplication) getApplication();
                // A null token means no logged-in user, so LoginActivity opens in place of the
                // feedback screen.
                if (app.getUserToken() != null) {
                    intent = new Intent(this, FeedBackActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }
}

/*
 * Shows a share screen with two rows, one opening the QR code screen and the other the
 * recommendation code screen. initViews sets the header text and registers the activity as click
 * listener, and onClick maps each row id to its target activity.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 推荐好友界面
 */

public class ShareFriendsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvHeader;
    private LinearLayout llMyQrcode;
    private LinearLayout llMyRecommendcode;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friends);
        initViews();
    }

    private void initViews() {
        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.share_to_friends));
        llMyQrcode = (LinearLayout) findViewById(R.id.ll_my_qrcode);
        llMyQrcode.setOnClickListener(this);
        llMyRecommendcode = (LinearLayout) findViewById(R.id.ll_my_recommendcode);
        llMyRecommendcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through with no action; both cases reuse the intent
        // field before starting the activity.
        switch (v.getId()) {
            case R.id.ll_my_qrcode:
                intent = new Intent(this, QRCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_recommendcode:
                intent = new Intent(this, RecommendCodeActivity.class);
                startActivity(intent);
                break;
        }
    }
}

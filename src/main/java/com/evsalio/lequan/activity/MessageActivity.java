package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity {

	private TextView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		initHeader();
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.message_center));
	}
}

package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 返佣社区
 */
public class CommunityActivity extends BaseActivity {

	private TextView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);

		initHeader();
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.community));
	}
}

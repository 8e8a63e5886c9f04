package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 粉丝订单
 */
public class FansOrdersActivity extends BaseActivity {

	private TextView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_orders);

		initHeader();
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.fans_orders));
	}
}

/*
 * Static screen that inflates activity_aaatest and puts a fixed literal title into the layout's
 * tv_header TextView; it has no other behavior.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.widget.TextView;

public class AAATestActivity extends BaseActivity {

	private TextView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aaatest);
		initHeader();
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText("Test");
	}

}

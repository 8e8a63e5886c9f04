/*
 * Shows the customer-service contact screen from its layout and sets the header title. All content
 * comes from the layout, and the activity has no further state or logic.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 联系客服
 */
public class ContactCenterActivity extends BaseActivity {

	private TextView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_center);

		initHeader();
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.contact_center));
	}
}

/*
 * Lets the user edit their nickname. The stored value is loaded from private preferences into an
 * input field, and a clear icon shows only while the field holds non-blank text. The confirm
 * button checks the entry and then posts it with parameters added by RequestSigner, with a loading
 * dialog shown during the call. On a success code of 1, the new name is written back to the same
 * preferences with a changed-info flag, and the screen closes. The field newNickName carries the
 * submitted value from the click handler to the success callback.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private EditText nickNameInput;
	private ImageView clearButton;
	private Button confirmButton;
	private CustomLoadingDialog loadingDialog;
	/**
	 * nickName holds the value loaded at start and is used to detect an unchanged entry;
	 * newNickName holds the trimmed value being submitted and is what gets saved on success.
	 */
	private String nickName, newNickName;
	private MyApplication app;
	private final String nickNameUrl = "https://app.mall.example/user/nickname.html?";
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_header);
		titleText.setText(getString(R.string.change_nickname));
		nickNameInput = (EditText) findViewById(R.id.et_nickname);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		clearButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_sure);
		confirmButton.setOnClickListener(this);
		nickNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means a field holding only spaces counts as empty and hides the clear
				// icon.
				if (nickNameInput.getText().toString().trim().length() == 0) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

		});
		preferences = getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
		// The default is an empty string, so nickName is never null when it is compared in
		// onClick.
		nickName = preferences.getString("nickName", "");
		// The watcher is already attached, so setting the text fires afterTextChanged and the
		// clear icon matches the loaded name from the start.
		nickNameInput.setText(nickName);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_clear:
			nickNameInput.setText("");
			break;
		case R.id.btn_sure:
			newNickName = nickNameInput.getText().toString().trim();
			// The checks run in order: blank input, then an entry identical to the stored name,
			// then connectivity. Only an entry that passes all three is submitted.
			if ("".equals(newNickName)) {
				MyToast.showMessage(NickNameActivity.this, getString(R.string.nickname_cannot_be_empty));
			} else if (nickName.equals(newNickName)) {
				MyToast.showMessage(NickNameActivity.this, getString(R.string.nickname_no_changes));
			} else {
				if (NetworkUtils.isNetworkConnected(this)) {
					submitNickname(newNickName);
				} else {
					MyToast.showMessage(NickNameActivity.this, getString(R.string.network_is_not_connected));
				}
			}
			break;
		}
	}

	/**
	 * 提交新的昵称
	 */
	private void submitNickname(String nickNameValue) {
		app = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickName", nickNameValue);
		// The map returned by RequestSigner replaces params and is what gets posted.
		params = RequestSigner.addSignedUserStringParams(params, app);
		// The tag ties the request to this activity so it can be cancelled by tag.
		PostRequest request = OkGo.post(nickNameUrl).params(params).tag(this);
		request.execute(new StringCallback() {

			@Override
			public void onAfter(String s, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onBefore(BaseRequest request) {
				// The dialog is created once and reused on later submissions, and onAfter
				// dismisses it after the call ends.
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(NickNameActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(NickNameActivity.this, "修改失败");
			}

			@Override
			public void onSuccess(String s, Call call, Response response) {
				if (StringUtils.isNotBlank(s)) {
					// The parsed code is concatenated with an empty string so it can be compared
					// as text. A code of 1 means saved, -1 means the server's responseMsg is
					// shown, and any other code is reported as an unknown error.
					String code = JsonUtils.parse(s, null, "responseCode", -1) + "";
					if ("1".equals(code)) {
						preferences = getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// This saves newNickName, which holds the same trimmed text as the
						// argument. The infoChange flag records that the profile was modified, and
						// commit writes synchronously before finish closes the screen.
						editor.putString("nickName", newNickName);
						editor.putBoolean("infoChange", true);
						editor.commit();
						MyToast.showMessage(NickNameActivity.this, "修改成功");
						finish();
					} else if ("-1".equals(code)) {
						String msg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
						MyToast.showMessage(NickNameActivity.this, msg);
					} else {
						MyToast.showMessage(NickNameActivity.this, getString(R.string.unknown_error));
					}

				} else {
					// An empty or blank body is reported as a network problem rather than as a
					// server error.
					MyToast.showMessage(NickNameActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
				}

			}
		});
	}
}

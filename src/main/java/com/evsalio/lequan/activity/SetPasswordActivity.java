/*
 * Drives the screen where a phone number gets a password during registration, password recovery
 * (flag "change") or third-party sign-up (flag "thirdLogin"). onCreate reads the extras, and
 * initViews loads a picture captcha and, unless the flag is "change", a recommend code. Entering
 * the captcha requests an SMS code. When that succeeds, the resend countdown starts and the submit
 * button turns on. Submit checks the inputs, hashes the password with MD5 and posts it to the
 * register or forgetPassword endpoint. On success it binds the third-party account or logs in by
 * phone, stores the tokens, sends package-scoped broadcasts and finishes.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.Md5Utils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码界面,注册、忘记密码都跳转到此界面
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * View fields are bound in initViews, which onCreate calls only when the extras, phone and
	 * flag are all present; otherwise they stay null.
	 */
	private TextView headerTitle;
	private EditText picCodeInput;
	private ImageView picCodeImage;
	private EditText msgCodeInput;
	private TextView sendCodeButton;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private View recommendView;
	private EditText recommendCodeInput;
	private Button submitButton;
	
	private String phone;//电话号码
	/**
	 * Any flag other than "change" takes the registration endpoints, so "thirdLogin" also
	 * registers before it binds.
	 */
	private String flag;//标志,change为修改密码
	//网络请求的url
	private String picCodeUrl = "https://api.example/random/code.html?";
	private String smsRegisterUrl = "https://api.example/smsCode/getSmsCodeByReg.html?";
	private String smsForgetPasswordUrl = "https://api.example/smsCode/getSmsCodeByForgetPassword.html?";
	private String recommendCodeUrl = "https://api.example/user/getRecommendCode.html?";
	private String registerUrl = "https://api.example/user/doRegister.html?";
	private String forgetPasswordUrl = "https://api.example/user/forgetPassword.html?";
	private String loginUrl = "https://api.example/user/login.html";
	private String thirdBindUrl = "https://api.example/user/thirdBinDing.html?";
	private String thirdSyncLogoUrl = "https://api.example/user/thirdSyncLogo.html?";
	
	/**
	 * Created lazily the first time a login request starts, then reused for later attempts.
	 */
	private CustomLoadingDialog loadingDialog;
	/**
	 * Built in initViews, started only after the SMS code request succeeds, and cancelled in
	 * onDestroy.
	 */
	private ResendCodeTimer countDownTimer;
	/**
	 * Reused for every broadcast and for opening LoginActivity; each use overwrites the previous
	 * Intent.
	 */
	private Intent intent;
	
	private MyApplication app;
	private SharedPreferences preferences;
	
	//第三方登录使用
	private String nickName;
	private String logoUrl;
	/**
	 * Sent by bindThirdAccount; unionId is read and sent only when tokenType is "1".
	 */
	private String token;
	private String tokenType;
	private String unionId;
	//tokenType为1时携带unionid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);

		//获取通过intent传递来的数据
		Bundle extras = getIntent().getExtras();
		// If extras, phone or flag is missing, the screen shows a toast and finishes before
		// initViews, so no views or timer are set up.
		if(extras!=null){
			phone = extras.getString("phone");
			flag = extras.getString("flag");
			if(phone==null||flag==null) {
				MyToast.showMessage(this, getString(R.string.program_exception));
				finish();
			}else{
				if("thirdLogin".equals(flag)){//第三方登录
					nickName = extras.getString("name");
					logoUrl = extras.getString("url");
					token = extras.getString("token");
					tokenType = extras.getString("tokenType");
					if("1".equals(tokenType)){
						unionId = extras.getString("unionid");
					}
				}
				initViews();
			}
		}else{
			MyToast.showMessage(this, getString(R.string.program_exception));
			finish();
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		headerTitle = (TextView) findViewById(R.id.tv_header);
		headerTitle.setText(getString(R.string.set_password));
		//图片验证码
		picCodeInput = (EditText) findViewById(R.id.et_pic_verification_code);
		picCodeImage = (ImageView) findViewById(R.id.iv_pic_verification_code);
		picCodeImage.setOnClickListener(this);
		//短信验证码
		msgCodeInput = (EditText) findViewById(R.id.et_msg_verification_code);
		sendCodeButton = (TextView) findViewById(R.id.tv_msg_verification_code);
		sendCodeButton.setOnClickListener(this);
		//输入密码
		passwordInput = (EditText) findViewById(R.id.et_psw);
		passwordAgainInput = (EditText) findViewById(R.id.et_psw_again);
		//推荐码
		recommendView = findViewById(R.id.view_recommend);
		recommendCodeInput = (EditText) findViewById(R.id.et_recommend_code);

		// Password recovery hides both the recommend container and its input; registration,
		// including the third-party path, prefills the recommend code for this phone.
		if("change".equals(flag)){//通过flag决定界面的布局
			//修改密码
			recommendView.setVisibility(View.GONE);
			recommendCodeInput.setVisibility(View.GONE);
		}else{//注册
			loadRecommendCode(phone);
		}
		submitButton = (Button) findViewById(R.id.btn_sure);
		submitButton.setOnClickListener(this);
		//确认按钮默认不可点击，点击发送短信验证码后可点击
		submitButton.setClickable(false);
		submitButton.setBackgroundResource(R.drawable.btn_unable_bg);

		//设置定时器的时间
		countDownTimer = new ResendCodeTimer(60000L, 1000L);
		// The captcha is fetched on open because an SMS code cannot be requested without it.
		refreshPicCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pic_verification_code://刷新图片验证码
			refreshPicCode();
			break;
		case R.id.tv_msg_verification_code://获取短信验证码
			//获取UI数据
			String picCode = picCodeInput.getText().toString().trim();
			// The captcha text is trimmed, so input made only of spaces counts as empty and no SMS
			// request is sent.
			if("".equals(picCode)){
				MyToast.showMessage(this, getString(R.string.please_enter_the_pic_verification_code));
				return;
			}
			//发送短信验证码
			if(NetworkUtils.isNetworkConnected(this)){
				sendMsgCode(phone, picCode);
			}else{
				MyToast.showMessage(this, "当前设备没有网络连接！");
			}
			break;
		case R.id.btn_sure://确认注册
			//获取UI数据
			String msgCode = msgCodeInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			String passwordAgain = passwordAgainInput.getText().toString().trim();
			String recommendCode = recommendCodeInput.getText().toString().trim();
			//根据数据来做出相应动作
			if("".equals(msgCode)){
				MyToast.showMessage(this, getString(R.string.please_enter_the_msg_verification_code));
				return;
			}
			if("".equals(password)){
				MyToast.showMessage(this, getString(R.string.please_enter_the_password));
				return;
			}
			// The length is measured after trimming, so " 12345 " has 5 characters and is
			// rejected.
			if(password.length()<6){
				MyToast.showMessage(this, getString(R.string.password_length_is_not_less_than_six));
				return;
			}
			if("".equals(passwordAgain)){
				MyToast.showMessage(this, getString(R.string.please_enter_the_password_again));
				return;
			}
			if(!password.equals(passwordAgain)){
				MyToast.showMessage(this, getString(R.string.two_password_not_match));
				return;
			}
			//请求网络进行注册
			submitRegistration(phone,msgCode,password,recommendCode);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新图片验证码
	 */
	private void refreshPicCode() {
		if(NetworkUtils.isNetworkConnected(this)){
			fetchPicCode(phone);
		}else{
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
		
	}

	/**
	 *  <h1>加载推荐码</h1>
	 * @param phone 电话号码
	 */
	private void loadRecommendCode(String phone) {
		// Failures are silent: only responseCode "1" is handled, and no error callback is
		// overridden.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		String signedUrl = RequestSigner.appendSignToParams(recommendCodeUrl,
				params);
		OkGo.get(signedUrl)
				.tag(this)
				.execute(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {

						// Concatenating with "" turns whatever parse returns into a String, so a
						// null result becomes "null" and simply fails the "1" test.
						String responseCode = ""
								+ JsonUtils.parse(s, null, "responseCode", -1);
						if ("1".equals(responseCode)) {
							// responseObj is parsed again as its own JSON object; an absent or
							// null recommend_code leaves the input as it was.
							String responseObj = ""
									+ JsonUtils.parse(s, null, "responseObj", -1);
							JSONObject jo;
							try {
								jo = new JSONObject(responseObj);
								if (!jo.isNull("recommend_code")) {
									String recommendCode = jo
											.getString("recommend_code");
									recommendCodeInput.setText(recommendCode);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * <h1>获取注册验证码的图片</h1>
	 * @param phone 电话号码
	 */
	private void fetchPicCode(String phone) {
		// The phone is sent so the server can tie the captcha to it; the common signing parameters
		// are added before posting.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		Map<String, String> signedParams = RequestSigner.addCommonStringParams(params);
		OkGo.post(picCodeUrl)
				.tag(this)
				.params(signedParams)
				.execute(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						String responseCode = ""
								+ JsonUtils.parse(s, null, "responseCode", -1);
						if ("1".equals(responseCode)) {
							//获取图片数据，转换为bitmap图片展示在iv上
							String responseObj = ""
									+ JsonUtils.parse(s, null, "responseObj", -1);
							// The payload is Base64 image data; if BitmapFactory cannot decode it,
							// it returns null and the ImageView is cleared.
							byte[] imageByte = Base64.decode(responseObj,
									Base64.DEFAULT);
							Bitmap image = BitmapFactory.decodeByteArray(
									imageByte, 0, imageByte.length);
							picCodeImage.setImageBitmap(image);
						} else if ("-1".equals(responseCode)) {
							String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
							MyToast.showMessage(SetPasswordActivity.this,responseMsg);
						} else {
							MyToast.showMessage(SetPasswordActivity.this, getString(R.string.unknown_error));
						}

					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(SetPasswordActivity.this, "获取验证码失败，" + getString(R.string.please_check_the_network_or_try_again_later));
					}
				});

	}

	/**
	 * <h1>发送短信验证码</h1>
	 * @param phone 电话号码
	 * @param randomCode 图片验证码
	 */
	private void sendMsgCode(String phone, String randomCode) {
		// The flag picks the SMS endpoint; "change" uses the forgot-password one, and every other
		// value uses registration.
		String url = "";
		if ("change".equals(flag)) {
			url = smsForgetPasswordUrl;
		} else {
			url = smsRegisterUrl;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("randomCode", randomCode);
		Map<String, String> signedParams = RequestSigner.addCommonStringParams(params);
		OkGo.post(url)
				.tag(this)
				.params(signedParams)
				.execute(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						String responseCode = ""
								+ JsonUtils.parse(s, null, "responseCode", -1);

						if ("1".equals(responseCode)) {
							// Success starts the countdown, whose ticks lock the resend button,
							// and unlocks submit so the form can now be sent.
							countDownTimer.start();
							submitButton.setClickable(true);
							submitButton.setBackgroundResource(R.drawable.app_btn_bg);
						} else if ("-1".equals(responseCode)) {
							String responseMsg = ""
									+ JsonUtils.parse(s, null, "responseMsg", -1);
							MyToast.showMessage(SetPasswordActivity.this, responseMsg);
						} else {
							MyToast.showMessage(SetPasswordActivity.this, getString(R.string.unknown_error));
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(SetPasswordActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
					}
				});

	}

	/**
	 * <h1>确认注册</h1>
	 * @param phone 电话号码
	 * @param msgCode 短信验证码
	 * @param password 密码
	 * @param recommendCode 推荐码
	 */
	private void submitRegistration(String phone, String msgCode,
			String password, String recommendCode) {
		//md5加密密码
		final String md5Password = Md5Utils.md5Hex(password);
		String url = "";
		Map<String, String> params = new HashMap<String, String>();
		if ("change".equals(flag)) {
			url = forgetPasswordUrl;
		} else {
			url = registerUrl;
			// recommendedCode is sent only on the registration path; recovery omits the key.
			params.put("recommendedCode", recommendCode);
		}
		params.put("phone", phone);
		params.put("code", msgCode);
		params.put("password", md5Password);
		Map<String, String> signedParams = RequestSigner.addCommonStringParams(params);
		OkGo.post(url).tag(this).params(signedParams)
				.execute(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						String responseCode = ""
								+ JsonUtils.parse(s, null, "responseCode", -1);
						if ("1".equals(responseCode)) {
							MyToast.showMessage(SetPasswordActivity.this, getString(R.string.operation_is_successful));
							//关闭前面的界面
							if ("change".equals(flag)) {// 修改密码
								if (ForgetPasswordActivity.currentInstance != null) {
									ForgetPasswordActivity.currentInstance.finish();// 关闭忘记密码验证码页面
								}
							} else {// 注册
								RegisterActivity.instance.finish();
							}
							//直接登录
							if("thirdLogin".equals(flag)){//第三方登录
								bindThirdAccount(md5Password);
							}else{
								loginWithPassword(md5Password);
							}
							
						} else if ("-1".equals(responseCode)) {
							String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
							MyToast.showMessage(SetPasswordActivity.this, responseMsg);
						} else {
							MyToast.showMessage(SetPasswordActivity.this, getString(R.string.unknown_error));
						}

					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(SetPasswordActivity.this, "注册失败，" + getString(R.string.please_check_the_network_or_try_again_later));
					}
				});

	}

	/**
	 * <h1>第三方绑定账号</h1>
	 * @param md5Password md5密码
	 */
	private void bindThirdAccount(final String md5Password) {
		// The key is "passWord" with a capital W, as in the login request, not "password" as in
		// the registration request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("passWord", md5Password);
		params.put("token", token);
		params.put("tokenType", tokenType);
		if("1".equals(tokenType)){
			params.put("unionid", unionId);
		}
		Map<String, String> signedParams = RequestSigner.addCommonStringParams(params);
		OkGo.post(thirdBindUrl).tag(this).params(signedParams)
				.execute(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						String responseCode = ""
								+ JsonUtils.parse(s, null, "responseCode", -1);
						if ("1".equals(responseCode)) {
							try {
								// getString throws JSONException when userId or interfaceToken is
								// missing; the catch only prints it, so the screen stays open with
								// nothing stored.
								JSONObject jo = new JSONObject(s)
										.getJSONObject("responseObj");
								String userId = jo.getString("userId");
								String interfaceToken = jo
										.getString("interfaceToken");
								// 存储userId和interfaceToken
								app = (MyApplication) getApplication();
								app.setUserToken(userId);
								app.setInterfaceToken(interfaceToken);
								//处理第三方登录的头像
								uploadThirdLogo();
								// 指定友盟推送的用户id
								addPushAlias(userId);
								// 将帐号、密码，存入到SharedPreferences
								preferences = getSharedPreferences(
										"com.evsalio.lequan.activity_user",
										Context.MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString("phone", phone);
								editor.putString("passWord", md5Password);
								editor.commit();
								// 发送广播通知所有模块，第三方登录
								intent = new Intent();
								// setPackage limits the broadcast to receivers in this app.
								intent.setAction("loginChanged");
								String packageName = getPackageName();
								intent.setPackage(packageName);
								sendBroadcast(intent);
								// 解析紧急通知
								if (!jo.isNull("activity")) {
									String activity = jo
											.getString("activity");
									// Only values "1" and "2" send showHint, carrying a matching
									// int type and imgurl, which defaults to "" when absent; other
									// values send nothing.
									if ("1".equals(activity)
											|| "2".equals(activity)) {
										String imgurl = "";
										if (!jo.isNull("imgurl")) {
											imgurl = jo.getString("imgurl");
										}
										// 发送广播通知首页，显示提示框
										intent = new Intent();
										intent.setAction("showHint");
										intent.putExtra("imgurl", imgurl);
										if ("1".equals(activity)) {
											intent.putExtra("type",1);
										} else if ("2".equals(activity)) {
											intent.putExtra("type",2);
										}
										intent.setPackage(packageName);
										sendBroadcast(intent);
									}
								}
								if (SetPasswordActivity.this != null) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Any code other than "1" closes this screen and opens LoginActivity.
							finish();
							intent = new Intent(SetPasswordActivity.this,LoginActivity.class);
							startActivity(intent);
						}

					}
				});

	}

	/**
	 * 上传第三方登录的头像
	 */
	private void uploadThirdLogo() {
		// Runs only when a third-party avatar URL was passed in. It downloads the bitmap and
		// writes it as JPEG at quality 100 to logoImage.jpg in the external storage root,
		// replacing any earlier file. It then posts it as multipart with nickName and sends
		// loginChanged again once the upload succeeds.
		if(StringUtils.isNotBlank(logoUrl)){
			OkGo.get(logoUrl).execute(new BitmapCallback() {

				@Override
				public void onSuccess(Bitmap image, okhttp3.Call call, Response response) {
					if (image != null) {
						//获取到图片并存入file
						try {
							File file = new File(
									Environment.getExternalStorageDirectory()
											+ "/logoImage.jpg");
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(file));
							image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							// The stream must be flushed and closed before the file is attached,
							// or the upload could read an incomplete image.
							bos.close();
							// 上传到服务器
							app = (MyApplication) getApplication();
							Map<String, String> params = new HashMap<String, String>();
							params.put("nickName", nickName);
							Map<String, String> signedParams = RequestSigner
									.addSignedUserStringParams(params, app);
							// Inside this anonymous callback, this refers to the BitmapCallback,
							// so this request is tagged differently from the activity-tagged ones.
							OkGo.post(thirdSyncLogoUrl).tag(this)
									.params(signedParams).isMultipart(true)
									.params("logoImage", file, "logoImage.jpeg")
									.execute(new StringCallback() {

										@Override
										public void onSuccess(String s, Call call, Response response) {
											if (SetPasswordActivity.this != null) {
												intent = new Intent();
												intent.setAction("loginChanged");
												String packageName = getPackageName();
												intent.setPackage(packageName);
												sendBroadcast(intent);
											}

										}
									});

						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}

			});
		}
		
	}

	/**
	 * <h1>通过输入的密码登录</h1>
	 * @param password 密码
	 */
	private void loginWithPassword(final String password) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("passWord", password);
		final Map<String, String> signedParams = RequestSigner
				.addCommonStringParams(params);
		OkGo.post(loginUrl).tag(this).params(signedParams)
				.execute(new StringCallback() {
					//loading框
					@Override
					public void onBefore(BaseRequest request) {
						// The dialog shows before the request and is dismissed in onAfter, which
						// receives either the result or the exception.
						if (loadingDialog == null) {
							loadingDialog = CustomLoadingDialog.createDialog(SetPasswordActivity.this);
						}
						loadingDialog.show();
					}
					
					@Override
					public void onAfter(String t, Exception e) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(String s, Call call, Response response) {
						String responseCode = ""
								+ JsonUtils.parse(s,
										null, "responseCode", -1);
						// Same handling as the bind success path, without the avatar upload.
						if ("1".equals(responseCode)) {
							try {
								JSONObject jo = new JSONObject(s)
										.getJSONObject("responseObj");
								String userId = jo.getString("userId");
								String interfaceToken = jo
										.getString("interfaceToken");
								// 存储userId和interfaceToken
								app = (MyApplication) getApplication();
								app.setUserToken(userId);
								app.setInterfaceToken(interfaceToken);
								// 指定友盟推送的用户id
								addPushAlias(userId);
								// 将帐号、密码，存入到SharedPreferences
								preferences = getSharedPreferences(
										"com.evsalio.lequan.activity_user",
										Context.MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString("phone", phone);
								editor.putString("passWord", password);
								editor.commit();
								// 发送广播通知所有模块，登录发生了变化
								intent = new Intent();
								intent.setAction("loginChanged");
								String packageName = getPackageName();
								intent.setPackage(packageName);
								sendBroadcast(intent);
								// 解析紧急通知
								if (!jo.isNull("activity")) {
									String activity = jo
											.getString("activity");
									if ("1".equals(activity)
											|| "2".equals(activity)) {
										String imgurl = "";
										if (!jo.isNull("imgurl")) {
											imgurl = jo.getString("imgurl");
										}
										// 发送广播通知首页，显示提示框
										intent = new Intent();
										intent.setAction("showHint");
										intent.putExtra("imgurl", imgurl);
										if ("1".equals(activity)) {
											intent.putExtra("type", 1);
										} else if ("2".equals(activity)) {
											intent.putExtra("type",2);
										}
										intent.setPackage(packageName);
										sendBroadcast(intent);
									}
								}
								if (SetPasswordActivity.this != null) {
									finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// A rejected login falls back to the regular login screen instead of
							// leaving the user here.
							finish();
							intent = new Intent(
									SetPasswordActivity.this,
									LoginActivity.class);
							startActivity(intent);

						}

					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						// Network failure is handled the same way as a rejected login.
						finish();
						intent = new Intent(SetPasswordActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				});

	}

	/**
	 * <h1>指定友盟推送的用户</h1>
	 * @param userId 表示这次推送的用户ID，即账号ID，可以是个人用户的ID
	 */
	private void addPushAlias(String userId) {

		// Registers userId as the push alias under the alias type "SINA_WEIBO" as written; the
		// callback logs the same line whatever isSuccess is.
		PushAgent.getInstance(this).addAlias(userId,"SINA_WEIBO", new UTrack.ICallBack() {

			@Override
			public void onMessage(boolean isSuccess, String message) {
				Log.i(SetPasswordActivity.class.getName(),
						"alias was add successfully.");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null when onCreate finished early without calling initViews.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

	}
	
	/**
	 * 获取短信验证码倒计时的类
	 */
	class ResendCodeTimer extends CountDownTimer{
		/**
		 * A non-static inner class, so its callbacks can reach sendCodeButton in the enclosing
		 * activity.
		 */
		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

		@Override
		public void onFinish() {
			 // When the countdown ends, the resend button is clickable again, with retry text and
			 // the active background.
			 sendCodeButton.setClickable(true);
			 sendCodeButton.setText("重新获取验证码");
			 sendCodeButton.setBackgroundResource(R.drawable.app_btn_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			 sendCodeButton.setClickable(false);
			 // Integer division drops the remainder: 42500 ms left shows "42秒后再次发送".
			 sendCodeButton.setText(millisUntilFinished / 1000 + "秒后再次发送");
			 sendCodeButton.setBackgroundResource(R.drawable.btn_unable_bg);
		}
	}

}

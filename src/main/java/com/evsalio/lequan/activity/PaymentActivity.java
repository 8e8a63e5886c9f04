/*
 * Shows a payment QR code and walks one payment through to its end by polling a server with a
 * single Timer. onCreate starts a 60-second task that fetches a fresh code. The first fetched code
 * starts a 3-second poll that watches for a scan. A scan yields an order id, which starts a
 * 3-second order query. When the query reports that a password is needed, a popup is shown, and
 * its answers come back through PaymentMessageHandler to submit or cancel. Boolean flags switch
 * the polls on and off between rounds, because each TimerTask is scheduled only once and never
 * rescheduled.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.PayInfo;
import com.evsalio.lequan.util.CryptoUtils;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.Md5Utils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PayTokenUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PayPopupWindow;
import com.evsalio.lequan.zxing.QRCodeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能：该类用来显示付款二维码
 */
public class PaymentActivity extends BaseActivity {

	private TextView titleView;
	private ImageView qrCodeView;
	private PayPopupWindow payDialog;
	private Intent intent;
	private MyApplication app;
	private int money;
	/**
	 * Filled from the PayInfo in an order query answer with status 2, and shown in the password
	 * popup.
	 */
	private String payName;// 配置的商铺名称
	private String userId;// 应用中保存的userId
	/**
	 * The code currently displayed; checkQrCodeStatus sends it and compares it with the one the
	 * server returns.
	 */
	private String qrCode;// 每隔1分钟去网络获取二维码，并把该值保留
	private String pendingQrCode;// 扫码成功后记录的二维码，取消支付时使用
	private String orderId;// 支付二维码成功后返回的订单号
	/**
	 * Gates qrPollTask; set true after each successful fetch and false once a scan is reported, so
	 * the 60-second fetch also restarts polling after an order ends.
	 */
	private boolean qrPollEnabled;
	/**
	 * Gates orderQueryTask; every query answer clears it, and only unknown statuses or a failed
	 * request set it again.
	 */
	private boolean orderQueryEnabled;
	private String paymentCodeUrl = "http://pay.example/user/paymentCode";
	private String queryStatusUrl = "http://pay.example/user/pay/order/query/status";
	private String paymentUrl = "http://pay.example/user/pay/order/payment";
	private String cancelOrderUrl = "http://pay.example/user/pay/order/cancel/order";

	/**
	 * Given to PayPopupWindow in showPayDialog, so the popup reports back through it.
	 */
	private PaymentMessageHandler messageHandler = new PaymentMessageHandler(this);

	/**
	 * Holds the activity weakly, so a queued message does not keep a finished activity in memory.
	 */
	public static class PaymentMessageHandler extends Handler {
		WeakReference<PaymentActivity> activityRef;

		PaymentMessageHandler(PaymentActivity activity) {
			activityRef = new WeakReference<PaymentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			String pass;
			PaymentActivity activity = activityRef.get();

			switch (msg.what) {
			case 0:	// 取消支付
				MyToast.showMessage(activity, "取消支付");
				// Cancels with the code recorded at scan time, not the latest qrCode, which the
				// 60-second fetch may have replaced.
				activity.cancelOrder(activity.pendingQrCode);
				break;
			case 3:	// 确认支付
				Bundle bundle = msg.getData();
				pass = bundle.getString("password"); // 这个是支付密码
				if (NetworkUtils.isNetworkConnected(activity)) {
					// The password is hashed with MD5 before it goes into the signed request.
					String tradePassword = Md5Utils.md5Hex(pass);
					activity.submitPayment(tradePassword, activity.orderId);
				} else {
					MyToast.showMessage(activity, activity.getString(R.string.network_is_not_connected));
				}

				break;
			}
		}
	}

	/**
	 * A TimerTask may be scheduled only once, and a second schedule throws IllegalStateException.
	 * These flags make sure qrPollTask and orderQueryTask are started only on the first occasion;
	 * later rounds only toggle the enabled flags.
	 */
	private boolean firstQrCodePending = true;
	private boolean firstOrderPollPending = true;

	Timer timer = new Timer();

	/**
	 * Runs on the Timer's background thread, immediately and then every 60 seconds.
	 */
	TimerTask qrCodeTask = new TimerTask() {

		@Override
		public void run() {
			if (NetworkUtils.isNetworkConnected(PaymentActivity.this)) {
				requestQrCode();
			} else {
				// The image is cleared through uiHandler because this code is not on the UI
				// thread, and views must be changed on that thread.
				Message msg = new Message();
				msg.what = 1;
				uiHandler.sendMessage(msg);
				MyToast.showMessage(PaymentActivity.this, getString(R.string.network_is_not_connected));
			}

		}
	};

	/**
	 * Every 3 seconds, asks whether the displayed code has been scanned, but only while
	 * qrPollEnabled is set.
	 */
	TimerTask qrPollTask = new TimerTask() {

		@Override
		public void run() {
			if (NetworkUtils.isNetworkConnected(PaymentActivity.this)) {
				if (qrPollEnabled) {
					checkQrCodeStatus(qrCode);
				}
			} else {
				MyToast.showMessage(PaymentActivity.this, getString(R.string.network_is_not_connected));
			}
		}
	};

	/**
	 * Every 3 seconds, asks for the state of the scanned order while orderQueryEnabled is set.
	 */
	TimerTask orderQueryTask = new TimerTask() {

		@Override
		public void run() {
			if (NetworkUtils.isNetworkConnected(PaymentActivity.this)) {
				if (orderQueryEnabled) {
					queryOrderStatus(orderId);
				}
			} else {
				MyToast.showMessage(PaymentActivity.this, getString(R.string.network_is_not_connected));
			}

		}
	};

	/**
	 * Created while the activity is being built, so it is bound to that thread's looper; message 1
	 * empties the QR image.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				qrCodeView.setImageDrawable(null);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		app = (MyApplication) getApplication();
		userId = app.getUserToken();
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_header);
		titleView.setText(getString(R.string.payment));
		qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
		// A delay of 0 runs the first fetch at once; 60 * 1000 repeats it every 60,000 ms.
		timer.schedule(qrCodeTask, 0, 60 * 1000);
	}

	/**
	 * 功能：每1分钟请求一个二维码
	 */
	private void requestQrCode() {
		String userId = app.getUserToken();// 用与生成二维码的userID
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// The parameters are signed and then wrapped as a single requestObject form field, the
		// same envelope every request here uses.
		String requestObject = PayTokenUtils.buildSignedParams(app, params);
		Map<String, String> qrCodeParams = new HashMap<String, String>();
		qrCodeParams.put("requestObject", requestObject);
		PostRequest postRequest = OkGo.post(paymentCodeUrl).params(qrCodeParams);
		postRequest.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call request, Response call) {
				handleResponse(response, request, call);
			}

			public void handleResponse(String response, Call request, Response call) {
				// The answer arrives as an encrypted responseObject field, which is decrypted
				// before its code field is read; any parse or decrypt exception is printed and the
				// answer is dropped.
				String tempResponseObject = JsonUtils.parse(response, null, "responseObject", -1) + ""; // 重新放入参数名获取内容
				try {
					String jsonStr = CryptoUtils.getInstance().decrypt(tempResponseObject); // 解密
					String code = JsonUtils.parse(jsonStr, null, "code", -1) + "";
					// A blank qrCode under code 1 leaves the current image and the polling state
					// untouched.
					if ("1".equals(code)) {
						String newCode = JsonUtils.parse(jsonStr, null, "qrCode", -1) + "";
						if (StringUtils.isNotBlank(newCode)) {
							qrCode = newCode;
							showQrCode(newCode);
							qrPollEnabled = true;
							if (firstQrCodePending) {
								firstQrCodePending = false;
								timer.schedule(qrPollTask, 0, 3 * 1000);
							}
						}
					} else if ("-100".equals(code) || "-101".equals(code)) { // 刷新token
						PayTokenUtils.refreshTokenOrLogin(PaymentActivity.this.userId, PaymentActivity.this, app);
					} else {
						// For any other code, a msg field is shown only if it is present and not
						// JSON null.
						JSONObject jsonObject = new JSONObject(jsonStr);
						if (!jsonObject.isNull("msg")) {
							String msg = JsonUtils.parse(jsonStr, null, "msg", -1) + "";
							MyToast.showMessage(PaymentActivity.this, msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 功能：获取当前二维码支付的状态
	 * 
	 * @param code
	 *            :当前显示的二维码
	 */
	private void checkQrCodeStatus(final String code) {
		String userId = app.getUserToken();// 用与生成二维码的userID
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("qcode", code);
		String requestObject = PayTokenUtils.buildSignedParams(app, params);
		Map<String, String> paymanCodeParams = new HashMap<String, String>();
		paymanCodeParams.put("requestObject", requestObject);
		// Posts to the same endpoint as requestQrCode; it differs only by sending the displayed
		// code as qcode.
		PostRequest paymentStatusRequest = OkGo.post(paymentCodeUrl).params(paymanCodeParams);
		paymentStatusRequest.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call request, Response call) {
				handleResponse(response, request, call);
			}

			public void handleResponse(String response, Call request, Response call) {
				String tempResponseObject = JsonUtils.parse(response, null, "responseObject", -1) + ""; // 重新放入参数名获取内容
				try {
					String jsonStr = CryptoUtils.getInstance().decrypt(tempResponseObject); // 解密
					String status = JsonUtils.parse(jsonStr, null, "code", -1) + "";
					if ("1".equals(status)) {
						String newCode = JsonUtils.parse(jsonStr, null, "qrCode", -1) + "";
						if (StringUtils.isNotBlank(newCode)) {
							// The image is redrawn only when the server returns a different code,
							// which avoids rebuilding the bitmap every 3 seconds.
							if (qrCode.equals(newCode)) {
								// ------- 未扫码或未支付则不刷新二维码
							} else {
								qrCode = newCode;
								showQrCode(newCode);
							}
						}
					} else if ("2".equals(status)) { // 代表已扫码并提交了配置的金额
						// Status 2 means a scan: the scanned code is kept for a later cancel, and
						// scan polling stops until the next 60-second fetch turns it back on.
						pendingQrCode = code; // 把这次扫码成功的二维码记录
						qrPollEnabled = false;// 先停止轮询
						orderId = JsonUtils.parse(jsonStr, null, "orderId", -1) + "";
						// A blank orderId leaves both polls stopped, and the next code fetch
						// restarts only the scan poll.
						if (StringUtils.isNotBlank(orderId)) {
							orderQueryEnabled = true;
							if (firstOrderPollPending) { // 首次提交才会启动订单查询
								firstOrderPollPending = false;
								timer.schedule(orderQueryTask, 0, 3 * 1000);
							}
						}
					} else if ("-100".equals(status) || "-101".equals(status)) { // 刷新token
						PayTokenUtils.refreshTokenOrLogin(PaymentActivity.this.userId, PaymentActivity.this, app);
					} else {
						JSONObject jsonObject = new JSONObject(jsonStr);
						if (!jsonObject.isNull("msg")) {
							String msg = JsonUtils.parse(jsonStr, null, "msg", -1) + "";
							MyToast.showMessage(PaymentActivity.this, msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 功能：查询当前订单支付的情况
	 * 
	 * @param orderId:扫码成功后返回的订单号
	 */
	private void queryOrderStatus(String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("type", "0");
		String requestObject = PayTokenUtils.buildSignedParams(app, params);
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("requestObject", requestObject);
		PostRequest queryStatusRequest = OkGo.post(queryStatusUrl).params(queryParams);
		queryStatusRequest.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call request, Response call) {
				handleResponse(response, request, call);
			}

			public void handleResponse(String response, Call request, Response call) {
				String tempResponseObject = JsonUtils.parse(response, null, "responseObject", -1) + ""; // 重新放入参数名获取内容
				try {
					String jsonStr = CryptoUtils.getInstance().decrypt(tempResponseObject); // 解密
					String status = JsonUtils.parse(jsonStr, null, "code", -1) + "";
					// Cleared before the status is checked, so a final answer ends polling; only
					// the last else branch and onError turn it back on.
					orderQueryEnabled = false;              // 不论何种情况先停止查询
					if ("1".equals(status)) {		        // 当前界面余额不足的提示框
						MyToast.showMessage(PaymentActivity.this, "余额不足");
					} else if ("2".equals(status)) {		// 等待输入支付密码的状态
						// The item field is a JSON string mapped by Gson to PayInfo; its money is
						// later divided by 100 for display.
						String item = JsonUtils.parse(jsonStr, null, "item", -1) + "";
						PayInfo payInfo = new Gson().fromJson(item, PayInfo.class);
						money = payInfo.getMoney();
						payName = payInfo.getPayName();
						showPayDialog(); 					// 显示支付密码输入的pop
					} else if ("3".equals(status)) {		// 交易成功的提示与跳转
						MyToast.showMessage(PaymentActivity.this, "交易成功");
						// On success, a package-scoped "balance" broadcast is sent first, then
						// BalanceActivity is opened and this screen is closed.
						intent = new Intent();
						intent.setAction("balance");
						String packageName = getPackageName();
						intent.setPackage(packageName);
						sendBroadcast(intent); 				// 发送广播用来去主界面刷新余额
						intent = new Intent(PaymentActivity.this, BalanceActivity.class);
						startActivity(intent); 				// 跳转到余额明细界面
						finish();
					} else if ("4".equals(status)) {		// 订单问题或支付失败的提示框
						MyToast.showMessage(PaymentActivity.this, "交易失败");
					} else if ("-100".equals(status) || "-101".equals(status)) { // 刷新token
						PayTokenUtils.refreshTokenOrLogin(userId, PaymentActivity.this, app);
					} else {
						// An unlisted status means the order is still pending, so the next
						// 3-second tick queries again.
						orderQueryEnabled = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed request keeps the query alive instead of silently stopping it.
			@Override
			public void onError(Call request, Response call, Exception error) {
				orderQueryEnabled = true;
			}
		});

	}

	/**
	 * 功能：提交支付信息
	 * 
	 * @param tradePassword:用户支付密码
	 * @param orderId:扫码成功后获得的订单ID
	 */
	private void submitPayment(String tradePassword, String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("password", tradePassword);
		params.put("orderId", orderId);
		String requestObject = PayTokenUtils.buildSignedParams(app, params);
		Map<String, String> paymentParams = new HashMap<String, String>();
		paymentParams.put("requestObject", requestObject);
		PostRequest submitPaymentRequest = OkGo.post(paymentUrl).params(paymentParams);
		submitPaymentRequest.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call request, Response call) {
				handleResponse(response, request, call);
			}

			public void handleResponse(String response, Call request, Response call) {
				String tempResponseObject = JsonUtils.parse(response, null, "responseObject", -1) + ""; // 重新放入参数名获取内容
				try {
					String jsonStr = CryptoUtils.getInstance().decrypt(tempResponseObject); // 解密
					String status = JsonUtils.parse(jsonStr, null, "code", -1) + "";
					// The same status codes as queryOrderStatus are used here: 3 for success and 4
					// for failure, plus 5 for a wrong password.
					if ("3".equals(status)) {	// 交易成功的提示与跳转
						MyToast.showMessage(PaymentActivity.this, "交易成功");
						intent = new Intent();
						intent.setAction("balance");
						String packageName = getPackageName();
						intent.setPackage(packageName);
						sendBroadcast(intent); 	// 发送广播用来去主界面刷新余额
						intent = new Intent(PaymentActivity.this, BalanceActivity.class);
						startActivity(intent); 	// 跳转到余额明细界面
						finish();
					} else if ("4".equals(status)) { // 订单问题或支付失败的提示框
						MyToast.showMessage(PaymentActivity.this, "交易失败");
					} else if ("5".equals(status)) {	// 密码错误的情况
						MyToast.showMessage(PaymentActivity.this, "密码错误");
						// showPayDialog toggles, so if the popup is still showing at this point,
						// this call dismisses it instead of opening it again.
						showPayDialog();
					} else if ("-100".equals(status) || "-101".equals(status)) { // 刷新token
						PayTokenUtils.refreshTokenOrLogin(userId, PaymentActivity.this, app);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 功能：取消支付功能，把二维码返回给服务器
	 * 
	 * @param qrCode:当前要取消的二维码
	 */
	private void cancelOrder(String qrCode) {
		// Unlike the other requests, the code is sent under the key qrcode; the answer is checked
		// only for token codes.
		String userId = app.getUserToken();// 用与生成二维码的userID
		Map<String, String> qrCodeParams = new HashMap<String, String>();
		qrCodeParams.put("userId", userId);
		qrCodeParams.put("qrcode", qrCode);
		String requestObject = PayTokenUtils.buildSignedParams(app, qrCodeParams);
		Map<String, String> paymentParams = new HashMap<String, String>();
		paymentParams.put("requestObject", requestObject);
		PostRequest cancelOrderRequest = OkGo.post(cancelOrderUrl).params(paymentParams);
		cancelOrderRequest.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call request, Response call) {
				handleResponse(response, request, call);
			}

			public void handleResponse(String response, Call request, Response call) {
				String tempResponseObject = JsonUtils.parse(response, null, "responseObject", -1) + ""; // 重新放入参数名获取内容
				try {
					String jsonStr = CryptoUtils.getInstance().decrypt(tempResponseObject); // 解密
					String status = JsonUtils.parse(jsonStr, null, "code", -1) + "";
					if ("-100".equals(status) || "-101".equals(status)) { // 刷新token
						PayTokenUtils.refreshTokenOrLogin(PaymentActivity.this.userId, PaymentActivity.this, app);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 功能：显示支付密码输入框
	 */
	private void showPayDialog() {
		String shopName = this.payName;
		// money is counted in hundredths: 1250 becomes 12.5 before trimTrailingZeros formats it.
		String newPrice = PriceFormatter.trimTrailingZeros(money / 100d); // 设置默认金钱数额
		// The popup acts as a toggle: a visible one is dismissed, otherwise a new one is built
		// with type 3 and shown at the bottom of the root layout.
		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismissWithAnimation(PaymentActivity.this);
		} else {
			payDialog = new PayPopupWindow(PaymentActivity.this, messageHandler, shopName,
					newPrice, 3, "请输入支付密码");
			payDialog.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 功能：展示二维码
	 */
	private void showQrCode(String qrCode) {
		// Encodes the code into a fresh 500 by 500 bitmap each time it is called.
		Bitmap qrcode = QRCodeUtils.createQRCode(qrCode, 500, 500, null);
		qrCodeView.setImageBitmap(qrcode);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = true;
		// A back key release closes an open popup and is consumed, returning true, so the activity
		// stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (payDialog != null && payDialog.isShowing()) {
				payDialog.dismissWithAnimation(PaymentActivity.this);
			} else {
				isConsumed = super.dispatchKeyEvent(event);
			}
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}
		return isConsumed;
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling each task and then the Timer stops the background ticks, so no new requests
		// start after destruction; a Timer cannot be reused once it is cancelled.
		if (qrCodeTask != null) {
			qrCodeTask.cancel();
			qrCodeTask = null;
		}

		if (qrPollTask != null) {
			qrPollTask.cancel();
			qrPollTask = null;
		}

		if (orderQueryTask != null) {
			orderQueryTask.cancel();
			orderQueryTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}

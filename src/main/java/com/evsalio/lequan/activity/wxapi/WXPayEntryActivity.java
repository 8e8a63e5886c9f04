/*
 * Handles WeChat SDK callbacks for this app's payments and checks the result with the server.
 * onCreate and onNewIntent pass each incoming intent to the SDK, which calls back onResp on this
 * activity. A successful pay response reads a pending trade number and type from shared
 * preferences, then posts a signed query to one of two endpoints. A confirmed result broadcasts an
 * action inside the package, closes earlier screens through their static instances, opens a result
 * screen and finishes. Every failure path shows a toast and finishes instead.
 */
package com.evsalio.lequan.activity.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.BalanceActivity;
import com.evsalio.lequan.activity.OrdersActivity;
import com.evsalio.lequan.activity.PayWaysActivity;
import com.evsalio.lequan.activity.RechargeActivity;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
	 * first on this instance.
	 */
	private IWXAPI wxApi;
	/**
	 * Loaded on each successful pay response rather than once, so the latest stored values are
	 * read.
	 */
	private SharedPreferences preferences;
	/**
	 * Assigned just before each query, because the signing helper needs the application object.
	 */
	private MyApplication app;
	/**
	 * Base address for the recharge status check; the parameters travel in the POST body through
	 * OkGo params.
	 */
	private String rechargeQueryUrl = "https://app.shop.example/recharge/rechargeQuery.html?";
	/**
	 * Base address for the order status check, used the same way as rechargeQueryUrl.
	 */
	private String orderQueryUrl = "https://app.shop.example/pay/orderquery.html?";
	/**
	 * Shared by both result handlers: it first holds the broadcast, then is replaced by the intent
	 * that starts the next screen.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent reads the launching intent and, when it carries an SDK message, calls onReq
		// or onResp on this handler.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent before it is dispatched
        // again through the SDK.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
	/**
	 * Requests from WeChat are ignored; only responses drive this screen.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
        // Responses of any other command type are ignored, and the activity does not finish itself
        // on that path.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// errCode 0 is the SDK success code; cancel, error or any other non-zero code goes to
			// the 支付失败 branch.
			if (resp.errCode == 0){	
				// Defaults of 0 and the empty string are what these reads return when nothing was
				// stored under wechatType or wechatNo.
				preferences = getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				int type = preferences.getInt("wechatType", 0);
				String no = preferences.getString("wechatNo", "");
				// Without a trade number there is nothing to query, so the payment is reported as
				// abnormal.
				if(!"".equals(no)){
					// Type 1 checks an order and type 2 checks a recharge. For example, a stored
					// number with type 0 (the missing-key default) falls to the abnormal toast. In
					// cases 1 and 2 the activity stays open until the network callback finishes
					// it.
					switch (type) {
					case 1:			
						queryOrder(no);
						break;
					case 2:
						queryRecharge(no);
						break;
					default:
						MyToast.showMessage(this, "支付异常");
						WXPayEntryActivity.this.finish();
						break;
					}
				}else{
					MyToast.showMessage(this, "支付异常");
					WXPayEntryActivity.this.finish();
				}
			}else {
				MyToast.showMessage(this, "支付失败");
				WXPayEntryActivity.this.finish();
			}
		}
	}
	
	/**
	 * 充值查询
	 */
	private void queryRecharge(String outTradeNo){
		// Needed by addUserStringParams, which builds the signed parameter set from the trade
		// number.
		app = (MyApplication) getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("outTradeNo", outTradeNo);
		// The returned map, not the local map, is what gets posted.
		Map<String, String> params = RequestSigner.addUserStringParams(map, app);
		
		// tag(this) labels the request with this activity, so OkGo can cancel it by that tag.
		OkGo.post(rechargeQueryUrl).params(params)
		.tag(this)
		.execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				handleRechargeResult(s, call, response);
			}
			// Transport or HTTP failure is shown as a failed recharge, even though WeChat already
			// reported success.
			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(WXPayEntryActivity.this, "充值失败");
				WXPayEntryActivity.this.finish();
			}
			// Success means the parsed responseCode is 1, with -1 passed as the fallback.
			// Comparing "1" with ""+responseCode is the same test as responseCode == 1: a value of
			// 1 gives "1" and passes, while -1 gives "-1" and fails.
			public void handleRechargeResult(String s, Call call, Response response) {
				int responseCode = JsonUtils.parse(s, null, "responseCode", -1);
				if (("1").equals(""+responseCode)) {
					intent = new Intent();
					// setPackage limits delivery to receivers inside this app that listen for the
					// "balance" action.
					intent.setAction("balance");
					String packageName = getPackageName();
					intent.setPackage(packageName);
					sendBroadcast(intent);
					MyToast.showMessage(WXPayEntryActivity.this, "充值成功");
					// RechargeActivity is closed through its static instance when one exists, so
					// the user is not returned to the recharge form.
					if(RechargeActivity.instance != null){
						RechargeActivity.instance.finish();
					}
					// Reuses the intent field, so the broadcast intent is no longer held after
					// this line.
					intent = new Intent(WXPayEntryActivity.this, BalanceActivity.class);
					startActivity(intent);
					WXPayEntryActivity.this.finish();
				}else {
					MyToast.showMessage(WXPayEntryActivity.this, "充值失败");
					WXPayEntryActivity.this.finish();
				}
			}
		});
	}
	
	/**
	 * 支付查询
	 */
	private void queryOrder(String outTradeNo){
		app = (MyApplication) getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("outTradeNo", outTradeNo);
		Map<String, String> params = RequestSigner.addUserStringParams(map, app);
		
		OkGo.post(orderQueryUrl).params(params)
		.tag(this)
		.execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				handleOrderResult(s, call, response);
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(WXPayEntryActivity.this, "支付失败");
				WXPayEntryActivity.this.finish();
			}
			// Same rule as the recharge handler: only responseCode 1 counts as success, and any
			// other value or a parse fallback of -1 fails.
			public void handleOrderResult(String s, Call call, Response response) {
				int responseCode = JsonUtils.parse(s, null, "responseCode", -1);
				if (("1").equals(""+responseCode)) {
					intent = new Intent();
					// The "pay" action goes only to receivers in this package, through the same
					// setPackage limit as the recharge broadcast.
					intent.setAction("pay");
					String packageName = getPackageName();
					intent.setPackage(packageName);
					sendBroadcast(intent);
					
					MyToast.showMessage(WXPayEntryActivity.this, "支付成功");
					// Any open OrdersActivity is finished before a new one is started, so the
					// older copy closes before the fresh list opens.
					if(OrdersActivity.sInstance != null){
						OrdersActivity.sInstance.finish();
					}
					intent = new Intent(WXPayEntryActivity.this, OrdersActivity.class);
					// Extras status 1 and payFlag true are handed to the new OrdersActivity for it
					// to read.
					intent.putExtra("status", 1);
					intent.putExtra("payFlag", true);
					startActivity(intent);
					// PayWaysActivity is also closed when present, removing the payment choice
					// screen from the back stack.
					if(PayWaysActivity.instance != null){
						PayWaysActivity.instance.finish();
					}
					WXPayEntryActivity.this.finish();
				}else {
					MyToast.showMessage(WXPayEntryActivity.this, "支付失败");
					WXPayEntryActivity.this.finish();
				}
			}
		});
	}
	
}

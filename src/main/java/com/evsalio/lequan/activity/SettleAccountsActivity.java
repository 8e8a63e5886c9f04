/*
 * Runs the checkout screen. It loads a signed settlement quote for cart or buy-now items and shows
 * the address, goods and discounts. The user can apply coupons, red envelopes, points and balance,
 * then place the order, which leads either to payment or to no-pay completion. Control runs from
 * onCreate through showLoadingPage to loadSettlement; its first success builds the page through
 * showSettlePage and bindAccount, and later successes only rebind after an address change. All
 * money fields hold cents and are shared and recomputed by the two input watchers,
 * onActivityResult and updatePrice. Submitting chains three signed POSTs that share one loading
 * dialog: place the order, ask whether it needs payment, and confirm a no-pay order.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Account;
import com.evsalio.lequan.entity.AccountItem;
import com.evsalio.lequan.entity.Address;
import com.evsalio.lequan.entity.MaxUserCoupon;
import com.evsalio.lequan.entity.SubOrders;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyListView;
import com.evsalio.lequan.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleAccountsActivity extends BaseActivity implements View.OnClickListener {
	private MyApplication application;
	/**
	 * Checkout mode read from the extras; only "normal" and "buynow" lead to an order request, and
	 * "buynow" also sends amount as the quantity.
	 */
	private String flag;
	/**
	 * Current shipping address id; it stays null until the settlement or the address picker
	 * supplies one, and it is sent with later settlement loads and with the order.
	 */
	private String addressId;
	/**
	 * Filled from the place-order response and read later when handing off to the payment screen.
	 */
	private String orderNosStr;
	private String outTradeNo;
	private String commodityIds;
	private String inventoryIds;
	/**
	 * Quantity for buy-now only; it is read with default 0 and stays 0 in normal mode.
	 */
	private int amount;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;
	private CustomLoadingDialog loadingDialog;
	
	/**
	 * Each endpoint base ends in '?' and receives the signed parameter map as the POST body
	 * through OkGo.
	 */
	private String settlementUrl = "https://app.shop.example/order/settlement.html?";
	private String placeOrderUrl = "https://app.shop.example/order/placeorder.html?";
	private String directPlaceOrderUrl = "https://app.shop.example/order/directPlaceOrder.html?";
	private String validateOrderAmountUrl = "https://app.shop.example/order/validateOrderAmountMoney.html?";
	private String noPayProcessUrl = "https://app.shop.example/order/noPayToProcessOrder.html?";
	
	// 订单数据加载完成
	private boolean loaded;
	
	private TextView headerText;
	private TextView addAddressView;
	private TextView nameAndPhoneView;
	private TextView addressView;
	private MyListView listView;
	private TextView subtotalView;
	private TextView freightView;
	
	private TextView redEnvelopeView; // 红包
	private TextView couponView; // 优惠券
	private TextView integralView; // 积分
	private EditText integralEdit; // 使用积分
	private TextView balanceView; // 余额
	private EditText balanceEdit; // 使用余额
	private TextView totalView; // 总价
	private TextView payableView; // 应付款
	private TextView commitButton; // 提交订单
	
	// 提交订单必要数据
	private String couponId; // 优惠券id
	private String redEnvelopeId; // 红包id
	private boolean couponUsed; // 是否使用优惠券
	private boolean redEnvelopeUsed; // 是否使用红包
	/**
	 * All amounts below are in cents. Points are subtracted one point per cent, so using 350
	 * points takes 3.5 off.
	 */
	private int subtotalPrice; // 小计（不含运费）
	private int totalPrice; // 总价（包含运费）
	private int integralUsed; // 使用的积分
	private int balanceUsed; // 使用的余额
	private int couponMoney; // 优惠券金额
	private int redEnvelopeMoney; // 红包金额
	/**
	 * Goods price after coupon, red envelope and any balance beyond freight, floored at 0; the
	 * points watcher caps points against it.
	 */
	private int discountedPrice; // 折后价
	/**
	 * Subtotal plus freight minus points, coupon and red envelope, floored at 0; the balance
	 * watcher caps balance against it.
	 */
	private int payablePrice; // 应付款
	
	private Account account;
	private SubOrders subOrders;
	private List<AccountItem> accountItems;
	/**
	 * Shared by every navigation and broadcast below; each use assigns a fresh Intent before
	 * filling it.
	 */
	private Intent intent;
	
	private boolean hasAddress; // 是否有地址信息
	/**
	 * Set from the settlement response when present; bindAccount preselects it as the coupon.
	 */
	private MaxUserCoupon maxUserCoupon; // 金额最大优惠券
	
	private int freight; // 运费
	
	private LinearLayout addressLayout; // 收货地址
	private LinearLayout redEnvelopeLayout; // 红包
	private LinearLayout couponLayout; // 优惠券
	/**
	 * Kept so bindAccount can detach the previous watcher before attaching a new one on a rebind;
	 * otherwise each reload would add another listener to the same field.
	 */
	private TextWatcher integralWatcher; // 积分输入监听
	private TextWatcher balanceWatcher; // 余额输入监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing extras or a missing flag go straight to the failure layout without any request.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			flag = bundle.getString("flag");
			if(flag != null){
				commodityIds = bundle.getString("commodityIds");
				inventoryIds = bundle.getString("inventoryIds");
				if("buynow".equals(flag)){
					// The default of 0 applies when the caller omits the quantity.
					amount = bundle.getInt("amount",0);
				}
				showLoadingPage();
			}else{
				showFailedPage();
			}
		}else{
			showFailedPage();
		}
	}

	/**
	 * Replaces the whole content view, so views found earlier are no longer on screen; only the
	 * header is bound again.
	 */
	private void showFailedPage() {
		setContentView(R.layout.activity_loading_failed_page);
		headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getString(R.string.settle_accounts));
	}

	/**
	 * Shows the spinner layout and starts the first settlement request. The request runs only when
	 * both id strings are present and a connection exists; otherwise the failure layout replaces
	 * the spinner.
	 */
	private void showLoadingPage() {
		setContentView(R.layout.activity_loading_page);
		headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getString(R.string.settle_accounts));
		
		ImageView loadingIcon = (ImageView) findViewById(R.id.icon_loading);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		loadingIcon.startAnimation(anim);
		
		if(commodityIds != null && inventoryIds != null){
			if(NetworkUtils.isNetworkConnected(this)){
				loadSettlement();
			}else{
				MyToast.showMessage(this, getString(R.string.network_is_not_connected));
				
				showFailedPage();
			}
		}else{
			showFailedPage();
		}
	}
	
	/**
	 * 结算页面
	 */
	private void showSettlePage() {
		// Called only on the first successful load. The view lookups must come before bindAccount,
		// because bindAccount writes into all of these fields.
		setContentView(R.layout.activity_settle_accounts);
		headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getString(R.string.settle_accounts));
		
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		addressLayout.setOnClickListener(this);
		addAddressView = (TextView) findViewById(R.id.tv_add_address);
		addAddressView.setOnClickListener(this);
		nameAndPhoneView = (TextView) findViewById(R.id.tv_name_phone);
		addressView = (TextView) findViewById(R.id.tv_address);
		listView = (MyListView) findViewById(R.id.mListView);
		subtotalView = (TextView) findViewById(R.id.tv_subtotal);
		freightView = (TextView) findViewById(R.id.tv_freight);
		redEnvelopeLayout = (LinearLayout) findViewById(R.id.ll_redenvelope);
		redEnvelopeView = (TextView) findViewById(R.id.tv_redenvelope);
		couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
		couponView = (TextView) findViewById(R.id.tv_coupon);
		integralView = (TextView) findViewById(R.id.tv_integral);
		integralEdit = (EditText) findViewById(R.id.et_integral);
		balanceView = (TextView) findViewById(R.id.tv_balance);
		balanceEdit = (EditText) findViewById(R.id.et_balance);
		totalView = (TextView) findViewById(R.id.tv_total);
		payableView = (TextView) findViewById(R.id.tv_total_bot);
		commitButton = (TextView) findViewById(R.id.tv_commit);
		commitButton.setOnClickListener(this);
		
		// Item thumbnails are cached on disk but not in memory, and the loading, empty and failure
		// states all show the same placeholder.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200)
        .showImageForEmptyUri(R.drawable.image_loading_200_200)
        .showImageOnFail(R.drawable.image_loading_200_200)
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .considerExifParams(true)
		.build();
		
		// Fills the freshly inflated views from the parsed account, sub-order and item list.
		bindAccount();
	}

	/**
	 * 绑定网络数据
	 */
	private void bindAccount() {
		// 地址信息
		boolean defaultAddress = account.isDefaultAddress();
		// The screen treats the user as having no address only when the account is not flagged
		// default and has no id; the add-address prompt then shows and commit is refused.
		addressId = account.getAddressId(); // 地址id
		if(!defaultAddress && addressId == null){
			addressLayout.setVisibility(View.GONE);
			addAddressView.setVisibility(View.VISIBLE);
			hasAddress = false;
		}else{
			addressId = account.getAddressId();
			addressLayout.setVisibility(View.VISIBLE);
			addAddressView.setVisibility(View.GONE);
			String nickName = account.getNickName();
			String phone = account.getPhoneNum();
			if(nickName != null && !"".equals(nickName)){
				// With a nickname the label combines name and phone; otherwise only the phone is
				// shown.
				nameAndPhoneView.setText("收货人:" + nickName + "      " + phone);
			}else{
				nameAndPhoneView.setText(phone);
			}
			String address = account.getAddress();
			addressView.setText(address);
			hasAddress = true;
		}
		
		// 商品
		subtotalPrice = subOrders.getSubPrice(); // 小计（不含运费）
		// Cents are divided by 100.0 for display, so 12990 cents are formatted from 129.9.
		subtotalView.setText("小计:￥" + PriceFormatter.trimTrailingZeros(subtotalPrice / 100.0));
		
		// 运费
		freight = account.getFreight();
		// A freight of 0 switches the label to the free-shipping text.
		if(freight == 0){
			freightView.setText("免运费");
		}else{
			freightView.setText("运费:￥" + PriceFormatter.trimTrailingZeros(freight / 100.0) + "(满88包邮)");
		}
		// Before any discount the discounted price equals the subtotal and the payable price adds
		// freight, e.g. 10000 + 800 = 10800.
		discountedPrice = subtotalPrice; // 折后价
		payablePrice = subtotalPrice + freight; // 应付款
		
		// 红包
		int redPacketCount = account.getRedPacketCount();
		// The red-envelope row becomes clickable only when at least one envelope is available.
		if(redPacketCount == 0){
			redEnvelopeView.setText("无可用红包");
		}else{
			redEnvelopeView.setText(redPacketCount + "个可用红包");
			redEnvelopeLayout.setOnClickListener(this);
		}
		
		// 优惠券
		int couponCount = account.getCouponCount();
		if(couponCount == 0){
			couponUsed = false;
			couponView.setText("无可用优惠券");
		}else{
			couponView.setText(couponCount + "张可用优惠券");
			couponLayout.setOnClickListener(this);
			// 选择使用优惠券
			if(maxUserCoupon != null){
				// The largest coupon from the response is applied by default. Its amount arrives
				// in whole yuan and is scaled to cents, so 10 becomes 1000.
				couponUsed = true; // 使用优惠券
				couponId = maxUserCoupon.getUserCouponId(); // 优惠券id
				int money = maxUserCoupon.getDiscountMoney(); // 优惠金额，单位元
				couponMoney = money * 100; // 优惠金额，单位分
				couponView.setText("优惠券:￥" + money );
				couponLayout.setOnClickListener(this);
			}
		}
		// 积分
		final int integral = account.getIntegral();
		// On a rebind the old watcher is removed and the points used are reset. Because the new
		// watcher is attached only after the setText below, that setText does not fire any
		// watcher.
		if(integralWatcher != null){
			integralEdit.removeTextChangedListener(integralWatcher);
			integralUsed = 0;
		}
		if(integral > 0){
			integralView.setText("积分抵用:(可用" + integral + ")");
			integralEdit.setText("0");
			integralEdit.setEnabled(true);
			// Recomputes the points used and then the payable price on every text change.
			integralWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = s.toString(); // 输入的积分
					if(!"".equals(text)){
						try {
							integralUsed = Integer.parseInt(text); // 使用的积分
						} catch (NumberFormatException e) {
							// Input that does not parse as an int, such as digits beyond int
							// range, becomes MAX_VALUE so that the cap below replaces it.
							integralUsed = Integer.MAX_VALUE;
						}
						// Points are capped at the smaller of the available points and the
						// discounted price. E.g. with 500 points, discounted price 2000 and input
						// 800, the text becomes "500"; that setText re-enters this watcher, where
						// 500 passes the cap.
						if(discountedPrice >= integral){
							if(integralUsed > integral){
								integralEdit.setText("" + integral);
								integralUsed = integral;
							}
						}else{
							if(integralUsed > discountedPrice){
								integralEdit.setText("" + discountedPrice);
								integralUsed = discountedPrice;
							}
						}
					}else{
						integralUsed = 0;
					}
					// Payable is rebuilt from scratch on each change rather than adjusted, so
					// repeated edits never accumulate; balance is not part of this sum.
					payablePrice = subtotalPrice + freight -  integralUsed - couponMoney - redEnvelopeMoney;
					if(payablePrice < 0){ // 总计价格为负
						payablePrice = 0;
					}
					updatePrice();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			integralEdit.addTextChangedListener(integralWatcher);
		}else{
			integralView.setText("暂无可用积分");
			integralEdit.setEnabled(false);
		}
		// 可用余额
		final int balance = account.getBalance();
		// The same detach-and-reset step as for points, applied to the balance field.
		if(balanceWatcher != null){
			balanceEdit.removeTextChangedListener(balanceWatcher);
			balanceUsed = 0;
		}
		if(balance > 0){
			balanceView.setText("余额抵用:(可用￥" + PriceFormatter.trimTrailingZeros(balance / 100.0) + ")");
			balanceEdit.setText("0");
			balanceEdit.setEnabled(true);
			balanceWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Balance is typed in yuan, and the text is normalised before parsing.
					String text = s.toString().trim();
					if(!"".equals(text)){
						if(text.contains(".")){ // 包含小数
							// More than two decimals are cut back, e.g. "12.345" becomes "12.34".
							// The setText re-enters the watcher with the shorter text, and the
							// cursor moves to the end.
							if (text.length() - 1 - text.indexOf(".") > 2) { // 超出两位小数
								text = text.substring(0, text.indexOf(".") + 3);
								balanceEdit.setText(text);
								balanceEdit.setSelection(text.length());
							}
							// A leading dot gets a zero in front, so ".5" becomes "0.5", and the
							// cursor is placed just after the dot.
							if (text.substring(0).startsWith(".")){ // 若以.开头，在其前面补零
								text = "0" + text;
								balanceEdit.setText(text);
								balanceEdit.setSelection(2);
							}
						}
						// A trailing dot is dropped only for parsing, so "12." parses as 12 while
						// the field keeps the dot.
						if (text.endsWith(".")) {
							text = text.substring(0, text.lastIndexOf("."));
						}
						double d = Double.parseDouble(text); // 使用的余额，单位元
						// From here on the balance is held in cents for all arithmetic.
						balanceUsed = PriceFormatter.toCents(d); // 使用的余额，单位分
						// 使用的余额和总价比较
						if(payablePrice >= balance){
							// Balance is capped at the smaller of the available balance and the
							// payable price. E.g. with balance 5000, payable 3000 and input "40",
							// 4000 exceeds the cap, so the field is rewritten from 3000 cents and
							// balanceUsed becomes 3000.
							if(balanceUsed > balance){
								balanceEdit.setText(PriceFormatter.trimTrailingZeros(balance/ 100.0));
								balanceUsed = balance;
							}
						}else{
							if(balanceUsed > payablePrice){
								balanceEdit.setText(PriceFormatter.trimTrailingZeros(payablePrice/ 100.0));
								balanceUsed = payablePrice;
							}
						}
					}else{
						balanceUsed = 0;
					}
					// 折后价和运费比较
					if(balanceUsed >= freight){
						// Balance covers freight first, and only the excess lowers the discounted
						// price. E.g. subtotal 10000, freight 800, balance 3000 and no coupons
						// give 10000 - 2200 = 7800; when the balance is below freight, the
						// discounted price ignores it.
						discountedPrice = subtotalPrice - (balanceUsed - freight) - couponMoney - redEnvelopeMoney;
						if(discountedPrice < 0){
							discountedPrice = 0;
						}
					}else{
						discountedPrice = subtotalPrice - couponMoney - redEnvelopeMoney;
						if(discountedPrice < 0){
							discountedPrice = 0;
						}
					}
					
					updatePrice();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			balanceEdit.addTextChangedListener(balanceWatcher);
		}else{
			balanceView.setText("暂无可用余额");
			balanceEdit.setEnabled(false);
		}
		
		// 总计（若使用积分，总计 = 总计 - 积分 - 优惠券 - 红包）
		int total = account.getTotalPrice();
		// The shown total starts as the server's totalPrice, and updatePrice later derives every
		// shown total from this same value.
		totalView.setText("￥" + PriceFormatter.trimTrailingZeros(total / 100.0));
		totalPrice = account.getTotalPrice(); // 总价
		payableView.setText("应付:￥" + PriceFormatter.trimTrailingZeros(totalPrice / 100.0));
		
		// 默认使用优惠券，更新折后价和实付款
		if(couponUsed){
			// When a coupon was preselected, both derived prices and the display are recomputed
			// with it, e.g. subtotal 10000, freight 800 and coupon 1000 give discounted 9000 and
			// payable 9800.
			discountedPrice = subtotalPrice - couponMoney - redEnvelopeMoney; // 折后价
			if(discountedPrice < 0){
				discountedPrice = 0;
			}
			payablePrice = subtotalPrice + freight - couponMoney - redEnvelopeMoney; // 实付款
			if(payablePrice < 0){
				payablePrice = 0;
			}
			updatePrice();
		}
		
		// A new adapter is set on each bind, so a reload shows the freshly parsed item list.
		AccountItemAdapter adapter = new AccountItemAdapter(this, accountItems);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 更新价格
	 */
	private void updatePrice(){
		// Subtracts every deduction from the server total, floors the result at 0 and writes it to
		// both labels. E.g. 10800 - 500 points - 0 balance - 1000 coupon = 9300, formatted from
		// 93.0; the points part is formatted from 5.0.
		int total = totalPrice - integralUsed - balanceUsed - couponMoney - redEnvelopeMoney;
		if(total < 0){ // 总计价格为负
			total = 0;
		}
		totalView.setText("￥" + PriceFormatter.trimTrailingZeros(total / 100.0) + "（积分抵用￥" + PriceFormatter.trimTrailingZeros(integralUsed / 100.0) + ")");
		payableView.setText("应付:￥" + PriceFormatter.trimTrailingZeros(total / 100.0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the address row and the add prompt open the address picker under request code 1,
		// which onActivityResult handles.
		case R.id.ll_address: // 收货地址
		case R.id.tv_add_address: // 添加收货地址
			intent = new Intent(this, AddressUseActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_redenvelope: // 红包
			// The picker gets the mode, the inventory ids and, for buy-now, the quantity as a
			// string; request code 2 routes its result to the red-envelope branch.
			intent = new Intent(this, CouponsUseActivity.class);
			intent.putExtra("type", "redenvelope");
			intent.putExtra("flag", flag);
			intent.putExtra("inventoryIds", inventoryIds);
			if("buynow".equals(flag)){
				intent.putExtra("amount", amount + "");
			}
			startActivityForResult(intent, 2);
			break;
		case R.id.ll_coupon: // 优惠券
			// Sends the same extras as for red envelopes, under request code 0 for the coupon
			// branch.
			intent = new Intent(this, CouponsUseActivity.class);
			intent.putExtra("type", "coupons");
			intent.putExtra("flag", flag);
			intent.putExtra("inventoryIds", inventoryIds);
			if("buynow".equals(flag)){
				intent.putExtra("amount", amount + "");
			}
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_commit:
			// Committing needs an address first and then a connection; if either is missing, only
			// a toast is shown.
			if(hasAddress){ // 有收货地址
				if (NetworkUtils.isNetworkConnected(this)) {
					submitOrder();
				} else {
					MyToast.showMessage(this, getString(R.string.network_is_not_connected));
				}
			}else{
				MyToast.showMessage(this, "请添加收货地址");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder() {
		application = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<String, String>(); // 请求参数
		// Normal checkout sends plural id keys and puts a fixed "1," before the coupon value.
		// Buy-now uses singular keys and the quantity, with no prefix. With neither a coupon nor a
		// red envelope the coupon key is left out.
		if("normal".equals(flag)){
			params.put("commodityIds", commodityIds);
			params.put("inventoryIds", inventoryIds);
			/*
			 *  使用优惠券和红包：{"sellerIdWithCouponId": "1,优惠券id,红包id"} 
			 *  使用优惠券：{"sellerIdWithCouponId": "1,优惠券id"} 
			 *  使用红包：{"sellerIdWithCouponId": "1,红包id"}
			 */
			if(couponUsed && redEnvelopeUsed){ // 使用优惠券和红包
				params.put("sellerIdWithCouponId", "1," + couponId + "," + redEnvelopeId);
			}else if(couponUsed && !redEnvelopeUsed){ // 使用优惠券
				params.put("sellerIdWithCouponId", "1," + couponId);
			}else if(!couponUsed && redEnvelopeUsed){ // 使用红包
				params.put("sellerIdWithCouponId", "1," + redEnvelopeId);
			}
		}else if ("buynow".equals(flag)){ // 立即购买
			params.put("commodityId", commodityIds);
			params.put("inventoryId", inventoryIds);
			params.put("quantity", amount + "");
			/*
			 *  使用优惠券和红包：{"couponId": "优惠券id,红包id"} 
			 *  使用优惠券：{"couponId": "优惠券id"} 
			 *  使用红包：{"couponId": "红包id"}
			 */
			if(couponUsed && redEnvelopeUsed){ // 使用优惠券和红包
				params.put("couponId", couponId + "," + redEnvelopeId);
			}else if(couponUsed && !redEnvelopeUsed){ // 使用优惠券
				params.put("couponId", couponId);
			}else if(!couponUsed && redEnvelopeUsed){ // 使用红包
				params.put("couponId", redEnvelopeId);
			}
		}
		// Parameters shared by both modes; points and balance are sent as cent counts, matching
		// the fields.
		params.put("addressId", addressId);
		params.put("deviceType", "4"); // 设备类型
		params.put("useIntegralTotal", integralUsed + ""); // 使用积分，单位分
		params.put("useBalanceTotal", balanceUsed + ""); // 使用余额，单位分
		
		//sign
		Map<String, String> postMapParams = RequestSigner.addSignedUserStringParams(params, application);
		
		//发送POST请求开始创建订单
		if("normal".equals(flag)){
			// The parameters are signed with the application's user data, and the endpoint is
			// chosen by mode; the tag ties the request to this activity in OkGo.
			PostRequest postRequest = OkGo.post(placeOrderUrl).params(postMapParams).tag(this);
			postRequest.execute(new SubmitOrderCallback());
		}else if ("buynow".equals(flag)){
			PostRequest postRequest = OkGo.post(directPlaceOrderUrl).params(postMapParams).tag(this);
			postRequest.execute(new SubmitOrderCallback());
		}else{
			// Any other flag sends no request, even though the parameters were built.
			MyToast.showMessage(this, "订单异常");
		}
	}
	
	/**
	 * Callback for the place-order request: it shows the shared loading dialog before the call,
	 * and onAfter hides it.
	 */
	class SubmitOrderCallback extends StringCallback{

		@Override
		public void onBefore(BaseRequest request) {
			// The dialog is created lazily once and reused by all three order requests.
			if(loadingDialog == null){
				loadingDialog = CustomLoadingDialog.createDialog(SettleAccountsActivity.this);
			}
			loadingDialog.show();
		}
		
		@Override
		public void onSuccess(String s, Call call, Response response) {
			handleSubmitResponse(s, call, response);
		}

		@Override
		public void onError(Call call, Response response, Exception e) {
			MyToast.showMessage(SettleAccountsActivity.this, "请检查网络或稍后重试");
		}
		
		@Override
		public void onAfter(String s, Exception e) {
			hideLoading(s, e);
		}
		
		public void handleSubmitResponse(String s, Call call, Response response) {
			String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1); // 返回响应码
			if("1".equals(responseCode)){
				// On success an "account" broadcast limited to this app's package is sent before
				// the order numbers are read.
				intent = new Intent();
				intent.setAction("account");
				String packageName = getPackageName();
				intent.setPackage(packageName);
				sendBroadcast(intent);
				try {
					JSONObject jsonObject = new JSONObject(s).getJSONObject("responseObj");
					orderNosStr = jsonObject.getString("orderNosStr"); // 订单号
					outTradeNo = jsonObject.getString("outTradeNo"); // 本次交易号
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both numbers must be non-null before the screen asks the server whether payment
				// is needed.
				if(orderNosStr != null && outTradeNo != null){
					// 检查是否需要付款
					checkOrderPayment(outTradeNo);
				}else{
					MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.unknown_error));
				}
			}else if("-1".equals(responseCode)){ // 订单信息有误
				// A -1 code carries a server message, which is shown as is.
				String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
				MyToast.showMessage(SettleAccountsActivity.this, responseMsg);
			}else{ // 未知错误及其他问题
				MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.unknown_error));
			}			
		}
	}
	
	/**
	 * 检查订单是否需要付款
	 */
	private void checkOrderPayment(String outTradeNo) {
		// Second request in the chain: it asks whether the placed trade still needs payment.
		application = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<String, String>(); // 请求参数
		params.put("outTradeNo", outTradeNo); //本次交易号
		
		//sign
		Map<String, String> postMapParams = RequestSigner.addSignedUserStringParams(params, application);
		
		PostRequest postRequest = OkGo.post(validateOrderAmountUrl).params(postMapParams).tag(this);
		postRequest.execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if(loadingDialog == null){
					loadingDialog = CustomLoadingDialog.createDialog(SettleAccountsActivity.this);
				}
				loadingDialog.show();
			}
			
			@Override
			public void onSuccess(String s, Call call, Response response) {
				handleCheckResponse(s, call, response);
			}
			
			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				hideLoading(s, e);
			}
			
			public void handleCheckResponse(String s, Call call, Response response) {
				if(StringUtils.isNotBlank(s)){
					String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
					if("1".equals(responseCode)){
						// Here responseObj is a boolean; false sends the order through
						// confirmNoPayOrder.
						Boolean isPayable = false; // 是否需要付款
						try {
							isPayable = new JSONObject(s).getBoolean("responseObj");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(!isPayable){ // 无需支付
							confirmNoPayOrder(); // 直接处理订单
						}else{ // 需要支付
							// A payable order moves to the payment screen with both numbers and
							// this screen closes; the trade number is read from the field, which
							// holds the same value that was passed in.
							intent = new Intent(SettleAccountsActivity.this, PayWaysActivity.class);
							intent.putExtra("flag", "rightPay");
							intent.putExtra("orderNosStr", orderNosStr);
							intent.putExtra("outTradeNo", SettleAccountsActivity.this.outTradeNo);
							startActivity(intent);
							finish();
						}
					}else if("-1".equals(responseCode)){ // 信息有误
						String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
						MyToast.showMessage(SettleAccountsActivity.this, responseMsg);
					}else{ // 未知错误及其他问题
						MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.unknown_error));
					}
				}else{
					MyToast.showMessage(SettleAccountsActivity.this,getString(R.string.please_check_the_network_or_try_again_later));
				}
			}
		});
	}
	
	/**
	 * 处理无需支付的订单
	 */
	private void confirmNoPayOrder() {
		// Third request: it completes an order whose amount is fully covered, using the stored
		// trade number.
		application = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<String, String>(); // 请求参数
		params.put("outTradeNo", outTradeNo); //本次交易号
		
		//sign
		Map<String, String> postMapParams = RequestSigner.addSignedUserStringParams(params, application);
		
		PostRequest postRequest = OkGo.post(noPayProcessUrl).params(postMapParams).tag(this);
		postRequest.execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if(loadingDialog == null){
					loadingDialog = CustomLoadingDialog.createDialog(SettleAccountsActivity.this);
				}
				loadingDialog.show();
			}
			
			@Override
			public void onSuccess(String s, Call call, Response response) {
				handleNoPayResponse(s, call, response);
			}
			
			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				hideLoading(s, e);
			}
			
			public void handleNoPayResponse(String s, Call call, Response response) {
				if(StringUtils.isNotBlank(s)){
					String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
					if("1".equals(responseCode)){ 
						// Here responseObj tells whether processing succeeded.
						Boolean isPayable = false; // 是否处理成功
						try {
							isPayable = new JSONObject(s).getBoolean("responseObj");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(isPayable){ // 支付成功
							// On success a "pay" broadcast goes out within this package, then the
							// orders list opens with status 1 and payFlag set, and this screen
							// closes.
							intent = new Intent();
							intent.setAction("pay");
							String packageName = getPackageName();
							intent.setPackage(packageName);
							sendBroadcast(intent);
							MyToast.showMessage(SettleAccountsActivity.this, "支付成功");
							intent = new Intent(SettleAccountsActivity.this, OrdersActivity.class);
							intent.putExtra("status", 1);
							intent.putExtra("payFlag", true);
							startActivity(intent);
							finish();
						}else{
							MyToast.showMessage(SettleAccountsActivity.this, "支付失败");
						}
					}else if("-1".equals(responseCode)){ // 信息有误
						String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
						MyToast.showMessage(SettleAccountsActivity.this, responseMsg);
					}else{ // 未知错误及其他问题
						MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.unknown_error));
					}
				}else{
					MyToast.showMessage(SettleAccountsActivity.this,getString(R.string.please_check_the_network_or_try_again_later));
				}
			}

		});
	}
	
	/**
	 * Both arguments are ignored; the dialog is dismissed only if one was ever created.
	 */
	private void hideLoading(String s, Exception e) {
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0: // 优惠券
				// A chosen coupon resets points and balance to 0. couponMoney is set first, so the
				// watchers fired by these setText calls already see it; here the amount arrives in
				// cents, unlike the preselected coupon.
				couponUsed = data.getBooleanExtra("couponsUse", false);
				if(couponUsed){
					couponId = data.getStringExtra("couponsId");
					couponMoney = data.getIntExtra("couponsMoney", 0);
					couponView.setText("优惠券:￥" + PriceFormatter.trimTrailingZeros(couponMoney/100.0));
					integralUsed = 0;
					integralEdit.setText("" + integralUsed);
					balanceUsed = 0;
					balanceEdit.setText("" + balanceUsed);
				}else{
					couponMoney = 0;
					couponView.setText("不使用优惠券");
				}
				// The derived prices are recomputed after the watchers have run, so these values
				// win. E.g. subtotal 10000, freight 800, coupon 1000 and red envelope 500 give
				// discounted 8500 and payable 9300.
				discountedPrice = subtotalPrice - couponMoney - redEnvelopeMoney; // 折后价
				if(discountedPrice < 0){
					discountedPrice = 0;
				}
				payablePrice = subtotalPrice + freight - couponMoney - redEnvelopeMoney; // 实付款
				if(payablePrice < 0){
					payablePrice = 0;
				}
				updatePrice();
				break;
			case 1: // 地址
				hasAddress = true;
				// Requires an Address extra in the result; the address views are made visible
				// right away.
				Address address = (Address) data.getSerializableExtra("address");
				// Only a new id, or a first id, triggers a reload. Because the page has already
				// loaded, the reload rebinds the existing page and resets the points and balance
				// entries.
				String oldId = addressId;
				addressId = address.getId();
				addressLayout.setVisibility(View.VISIBLE);
				addAddressView.setVisibility(View.GONE);
				// 判断是否更新地址
				if(oldId != null && oldId.equals(addressId)){ // 未修改地址
					// do nothing
				}else{ // 修改了地址
					if (NetworkUtils.isNetworkConnected(this)) {
						loadSettlement(); // 刷新结算信息
					} else {
						MyToast.showMessage(this, getString(R.string.network_is_not_connected));
					}
				}
				break;
			case 2: // 红包
				// Mirrors the coupon branch for red envelopes, including the reset of points and
				// balance.
				redEnvelopeUsed = data.getBooleanExtra("redenvelopeUse", false);
				if(redEnvelopeUsed){
					redEnvelopeId = data.getStringExtra("redenvelopeId");
					redEnvelopeMoney = data.getIntExtra("redenvelopeMoney", 0);
					redEnvelopeView.setText("红包:￥" + PriceFormatter.trimTrailingZeros(redEnvelopeMoney/100.0));
					integralUsed = 0;
					integralEdit.setText("" + integralUsed);
					balanceUsed = 0;
					balanceEdit.setText("" + balanceUsed);
				}else{
					redEnvelopeMoney = 0;
					redEnvelopeView.setText("不使用红包");
				}
				discountedPrice = subtotalPrice - couponMoney - redEnvelopeMoney; // 折后价
				if(discountedPrice < 0){
					discountedPrice = 0;
				}
				payablePrice = subtotalPrice + freight - couponMoney - redEnvelopeMoney; // 实付款
				if(payablePrice < 0){
					payablePrice = 0;
				}
				updatePrice();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 加载订单信息
	 */
	private void loadSettlement() {
		// Settlement request used both for the first page and for refreshes after an address
		// change.
		application = (MyApplication) getApplication();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("commodityIds", commodityIds);
		params.put("inventoryIds", inventoryIds);
		if("buynow".equals(flag)){
			params.put("amount", "" + amount);
		}
		// The address id is sent only when known, so the first load goes out without it.
		if(addressId != null){
			params.put("addressId", addressId);
		}
		
		//sign
		Map<String, String> postMapParams = RequestSigner.addSignedUserStringParams(params, application);
		
		PostRequest postRequest = OkGo.post(settlementUrl).params(postMapParams).tag(this);
		postRequest.execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				handleSettlementResponse(s, call, response);
			}
			
			@Override
			public void onError(Call call, Response response, Exception e) {
				showLoadError();
			}
			
			public void handleSettlementResponse(String s, Call call, Response response) {
				if(StringUtils.isNotBlank(s)){
					String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
					if("1".equals(responseCode)){ 
						// Gson parses the response object into the account, the sub-order under
						// key "1" and its items, while maxUserCoupon is optional. A JSONException
						// is only logged, and the null check below decides the outcome.
						accountItems = new ArrayList<>();
						try {
							JSONObject jsonObject = new JSONObject(s).getJSONObject("responseObj");
							Gson gson = new Gson();
							account = gson.fromJson(jsonObject.toString(), Account.class);
							JSONObject jSubOrders = jsonObject.getJSONObject("subOrders").getJSONObject("1");
							subOrders = gson.fromJson(jSubOrders.toString(), SubOrders.class);
							accountItems = subOrders.getSubItems();
							if(!jsonObject.isNull("maxUserCoupon")){ // 金额最大优惠券可能为空
								JSONObject jMaxUserCoupon = jsonObject.getJSONObject("maxUserCoupon");
								maxUserCoupon = gson.fromJson(jMaxUserCoupon.toString(), MaxUserCoupon.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Without an account or a sub-order the failure layout replaces
						// everything, even after the page has loaded.
						if(account == null || subOrders == null){ // 字段缺失
							showFailedPage();
						}else{
							// The first success builds the page; later successes only rebind the
							// data into the existing views.
							if(!loaded){ // 数据加载一次成功，加载结算页面
								showSettlePage();
								loaded = true;
							}else{ // 更新订单信息
								bindAccount();
							}
						}
					}else if(!loaded){ // 数据加载失败
						// Before the first success an error code also replaces the page with the
						// failure layout; after it, in the branch below, the page stays and only
						// the message is shown.
						if("-1".equals(responseCode)){ // 信息有误
							String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
							MyToast.showMessage(SettleAccountsActivity.this, responseMsg);
						}else{ // 未知错误及其他问题
							MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.unknown_error));
						}
						showFailedPage();
					}else{
						if("-1".equals(responseCode)){ // 信息有误
							String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
							MyToast.showMessage(SettleAccountsActivity.this, responseMsg);
						}else{ // 未知错误及其他问题
							MyToast.showMessage(SettleAccountsActivity.this, getString(R.string.unknown_error));
						}
					}
				}else{
					showLoadError();
				}
			}
		});
	}
	
	/**
	 * 页面加载失败，数据加载失败
	 */
	private void showLoadError() {
		// A network error after the page exists keeps the page and shows a toast; before that it
		// shows the failure layout.
		if(loaded){ // 页面加载成功
			MyToast.showMessage(this,getString(R.string.please_check_the_network_or_try_again_later));
		}else{ // 页面加载失败
			showFailedPage();
		}
	}

	/**
	 * Adapter over the item list passed in, which it keeps by reference.
	 */
	private class AccountItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AccountItem> items;
		
		public AccountItemAdapter(Context context, List<AccountItem> list) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.items = list;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			// Row views are inflated only when no recycled view is given, and their lookups are
			// cached in the holder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_account_good, parent, false);
				holder = new ItemViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.propertyView = (TextView) convertView.findViewById(R.id.tv_property);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price_num);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			String path = items.get(position).getImageUrl();
			if(path != null){
				// The lookahead matches only the last dot, so the size suffix goes before the
				// extension: "/p/a.b.jpg" becomes "/p/a.b_120x120.jpg", and a path without a dot
				// is left unchanged.
				path = path.replaceFirst("\\.(?=[^.]*$)", "_120x120.");
				imageLoader.displayImage("http://img.shop.example" + path, holder.imageView, imageOptions);
			}
			holder.nameView.setText(items.get(position).getCommodityName());
			holder.propertyView.setText(items.get(position).getProperty());
			int price = items.get(position).getPrice();
			int quantity = items.get(position).getQuantity();
			// The unit price in cents is shown as currency with the quantity appended, e.g. 1250
			// and 2 are formatted from 12.5 followed by "x2".
			holder.priceView.setText("￥" + PriceFormatter.trimTrailingZeros(price/100.0) + "x" + quantity);
			
			return convertView;
		}
		
		/**
		 * Caches the four views of one row so that getView does not look them up again.
		 */
		class ItemViewHolder{
			private ImageView imageView;
			private TextView nameView;
			private TextView propertyView;
			private TextView priceView;
		}
	}

}

/*
 * Drives a checkout screen for a commodity and inventory selection. The launching extras feed a
 * signed settlement request, and its response fills the address, item list, freight, balance and
 * total views. Changing the address, an item quantity or the balance amount updates shared state
 * (addressId, quantity, balanceUsed), and the first two re-run the settlement request. Submitting
 * chains three signed posts: place the order, validate the amount for the returned trade number,
 * then either open PayWaysActivity or call the no-pay endpoint and open OrdersActivity. The
 * dataLoaded flag decides whether a settlement result builds or only refreshes the screen, and
 * whether failures show the failed page or a toast.
 */
package com.evsalio.lequan.activity;

import android.app.Activity;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Account;
import com.evsalio.lequan.entity.AccountItem;
import com.evsalio.lequan.entity.Address;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RobnowAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both id strings come from the launching extras and are sent unchanged in every settlement
	 * and order request.
	 */
	private String commodityIds;
	private String inventoryIds;
	/**
	 * Starts from the "amount" extra and is later rewritten by the item rows; it is sent as amount
	 * in settlement and as quantity when placing the order.
	 */
	private int quantity;
	/**
	 * When non-null it is added to settlement requests; refreshView overwrites it with the address
	 * id from each settlement response.
	 */
	private String addressId;

	private TextView headerView;
	private LinearLayout addressLayout;
	private TextView addAddressView;
	private TextView addressView;
	private TextView nameAndPhoneView;
	private MyListView listView;
	private TextView subtotalView;
	private TextView freightView;
	private TextView balanceView;
	private EditText balanceInput;
	private TextWatcher balanceWatcher;
	private TextView totalView;
	private TextView payableView;
	private TextView commitView;

	/**
	 * Gates the commit button; set by refreshView from the response and forced true once an
	 * address is picked.
	 */
	private boolean hasAddress;

	private CustomLoadingDialog loadingDialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;

	private Intent intent;
	private MyApplication application;

	/**
	 * Replaced on each successful settlement: account holds address, freight, balance and total,
	 * subOrders holds the subtotal and the item list.
	 */
	private Account account;
	private SubOrders subOrders;
	private List<AccountItem> accountItems;

	private String settlementUrl = "http://app.mall.example/order/settlement.html?";
	private String directPlaceOrderUrl = "http://app.mall.example/order/directPlaceOrder.html?";
	private String validateAmountUrl = "http://app.mall.example/order/validateOrderAmountMoney.html?";
	private String noPayOrderUrl = "http://app.mall.example/order/noPayToProcessOrder.html?";

	/**
	 * Set in refreshView as subtotal plus freight and used only as one of the two caps on the
	 * balance input.
	 */
	private int amountDue; //待支付的钱
	private int balanceUsed; //使用余额的钱
	/**
	 * The payable amount shown is always this minus balanceUsed, recomputed in refreshTotal.
	 */
	private int totalPrice;

	/**
	 * Both numbers come from the place-order response; outTradeNo keys the validation and no-pay
	 * requests, and both go to PayWaysActivity.
	 */
	private String orderNosStr; //子订单号
	private String outTradeNo; //总订单号

	/**
	 * False until the first successful settlement; it switches later results from building the
	 * layout to refreshing it and turns failures into toasts.
	 */
	private boolean dataLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras no request is made; extras lacking either id are rejected later in
		// showLoadingPage.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			commodityIds = bundle.getString("commodityIds");
			inventoryIds = bundle.getString("inventoryIds");
			// Falls back to 0 when the "amount" extra is absent.
			quantity = bundle.getInt("amount", 0);

			showLoadingPage();
		} else {
			showFailedPage();
		}
	}

	private void initViews() {
		// Swaps the loading page for the checkout layout, so the view fields exist only after the
		// first successful settlement, and refreshView must not run before this.
		setContentView(R.layout.activity_group_accounts);
		headerView = (TextView) this.findViewById(R.id.tv_header);
		headerView.setText(this.getString(R.string.settle_accounts));
		addressLayout = (LinearLayout) this.findViewById(R.id.ll_address);
		addressLayout.setOnClickListener(this);
		addAddressView = (TextView) this.findViewById(R.id.tv_add_address);
		addAddressView.setOnClickListener(this);
		nameAndPhoneView = (TextView) this.findViewById(R.id.tv_name_phone);
		addressView = (TextView) this.findViewById(R.id.tv_address);
		listView = (MyListView) this.findViewById(R.id.mListView);
		subtotalView = (TextView) this.findViewById(R.id.tv_subtotal);
		freightView = (TextView) this.findViewById(R.id.tv_freight);
		balanceView = (TextView) this.findViewById(R.id.tv_balance);
		balanceInput = (EditText) this.findViewById(R.id.et_balance);
		totalView = (TextView) this.findViewById(R.id.tv_total);
		payableView = (TextView) this.findViewById(R.id.tv_total_bot);
		commitView = (TextView) this.findViewById(R.id.tv_commit);
		commitView.setOnClickListener(this);

		// Shared by every adapter row: a placeholder for empty or failed images, disk caching
		// only.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();

		refreshView();
	}

	/**
	 * 刷新页面
	 */
	private void refreshView() {
		// Every value shown here is read from account, subOrders and accountItems, so this must
		// run only after a settlement response has set them.
		boolean hasDefaultAddress = account.isDefaultAddress(); //是否存在默认地址
		addressId = account.getAddressId(); //默认地址id
		// The add-address prompt shows only when the flag is false and the id is null; a non-null
		// id alone counts as having an address.
		if (!hasDefaultAddress && addressId == null) {
			addressLayout.setVisibility(View.GONE);
			addAddressView.setVisibility(View.VISIBLE);
			hasAddress = false;
		} else {
			addressId = account.getAddressId();
			addressLayout.setVisibility(View.VISIBLE);
			addAddressView.setVisibility(View.GONE);
			String receiverName = account.getNickName(); //收货人姓名
			String receiverPhone = account.getPhoneNum(); //收货人电话
			// With a blank receiver name only the phone number is shown.
			if (receiverName == null || "".equals(receiverName)) {
				nameAndPhoneView.setText(receiverPhone);
			} else {
				nameAndPhoneView.setText("收货人：" + receiverName + "      " + receiverPhone);
			}
			String receiverAddress = account.getAddress(); //收货人地址
			addressView.setText(receiverAddress);
			hasAddress = true;
		}
		// Amounts are in fen and divided by 100.0 for display, e.g. 8850 becomes 88.5 before
		// trimTrailingZeros formats it.
		int subtotal = subOrders.getSubPrice(); //商品总价，单位:分
		subtotalView.setText("小计：￥" + PriceFormatter.trimTrailingZeros(subtotal / 100.0));
		int freight = account.getFreight(); //运费，单位:分
		if (freight == 0) {
			freightView.setText("免运费");
		} else {
			freightView.setText("运费：￥" + PriceFormatter.trimTrailingZeros(freight / 100.0) + "(满88包邮)");
		}
		// For example a 8000 subtotal with 1000 freight gives amountDue 9000.
		amountDue = subtotal + freight;
		int balance = account.getBalance(); //剩余余额，单位:分
		// Each settlement runs refreshView again; the old watcher captured the old balance, so it
		// is removed before a new one is added, and balanceUsed returns to 0 to match the reset
		// input.
		if (balanceWatcher != null) {
			balanceInput.removeTextChangedListener(balanceWatcher);
			balanceWatcher = null;
			balanceUsed = 0;
		}
		if (balance > 0) {
			balanceView.setText("余额抵用：(可用￥" + PriceFormatter.trimTrailingZeros(balance / 100.0) + ")");
			// Set before the new watcher is attached, so this reset does not trigger refreshTotal.
			balanceInput.setText("0");
			balanceInput.setEnabled(true);
			balanceWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each edit normalises the text, converts it, clamps it and then updates the
					// totals through refreshTotal.
					String input = s.toString();
					if (!"".equals(input)) {
						//设置输入金额的合法性
						if (input.contains(".")) {
							// Keeps at most two decimals: for "12.345" the dot is at 2 and 6 - 2 =
							// 4 > 3, so it becomes "12.34"; setText re-enters this watcher with
							// the shorter text and the cursor moves to the end.
							if (input.length() - input.indexOf(".") > 3) {
								input = input.substring(0, input.indexOf(".") + 3);
								balanceInput.setText(input);
								balanceInput.setSelection(input.length());
							}

							// A leading dot gets a zero, e.g. ".5" becomes "0.5" with the cursor
							// placed after "0.".
							if (input.substring(0).startsWith(".")) {
								input = "0" + input;
								balanceInput.setText(input);
								balanceInput.setSelection(2);
							}
						}

						//校验输入的金额不能超过待支付金额或可用余额
						String inputStr = input;
						// A trailing dot is dropped before parsing, e.g. "3." is parsed as "3".
						if (input.lastIndexOf(".") == input.length() - 1) {
							inputStr = input.substring(0, input.lastIndexOf("."));
						}
						double inputValue = Double.parseDouble(inputStr);
						// The cap is the smaller of balance and amountDue, both in fen: with
						// balance 500 and amountDue 9000, typing 8 gives 800 > 500, so the text is
						// reset to the formatted balance and balanceUsed becomes 500; with balance
						// 10000 and amountDue 9000, typing 95 is clamped to 9000.
						balanceUsed = PriceFormatter.toCents(inputValue);
						//如果待支付金额不小于可用余额
						if (amountDue >= balance) {
							if (balanceUsed > balance) {
								balanceInput.setText(PriceFormatter.trimTrailingZeros(balance / 100.0));
								balanceUsed = balance;
							}
						} else { //如果待支付金额小于可用余额
							if (balanceUsed > amountDue) {
								balanceInput.setText(PriceFormatter.trimTrailingZeros(amountDue / 100.0));
								balanceUsed = amountDue;
							}
						}
					} else {
						// A cleared input stops using balance, so the full total is shown again.
						balanceUsed = 0;
					}
					refreshTotal();
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			balanceInput.addTextChangedListener(balanceWatcher);
		} else {
			// With no balance the input is disabled and no watcher exists, so balanceUsed stays 0.
			balanceView.setText("暂无可用余额");
			balanceInput.setEnabled(false);
		}
		// balanceUsed is 0 on every path reaching here, so both labels show the unreduced total.
		totalPrice = account.getTotalPrice(); //商品总计，单位:分
		totalView.setText("￥" + PriceFormatter.trimTrailingZeros(totalPrice / 100.0));
		payableView.setText("应付：￥" + PriceFormatter.trimTrailingZeros(totalPrice / 100.0));
		// A new adapter is bound on each refresh because accountItems is a new list from each
		// response.
		AccountItemAdapter accountItemAdapter = new AccountItemAdapter(this, accountItems);
		listView.setAdapter(accountItemAdapter);
	}

	private void refreshTotal() {
		// For example 9000 - 500 = 8500 fen, shown as 85.0 before formatting; the cast on the next
		// label gives the same value as dividing by 100.0.
		int realTotal = totalPrice - balanceUsed;
		totalView.setText("￥" + PriceFormatter.trimTrailingZeros(realTotal / 100.0));
		payableView.setText("应付：￥" + PriceFormatter.trimTrailingZeros((double) realTotal / 100));
	}

	/**
	 * 显示网络加载失败页面
	 */
	private void showFailedPage() {
		// Replaces whatever layout is showing; only the header is bound again, so the checkout
		// view fields no longer point at visible views.
		setContentView(R.layout.activity_loading_failed_page);
		headerView = (TextView) this.findViewById(R.id.tv_header);
		headerView.setText(this.getString(R.string.settle_accounts));
	}

	/**
	 * 显示加载页面
	 */
	private void showLoadingPage() {
		// The spinning icon stays until the first settlement response replaces this layout.
		setContentView(R.layout.activity_loading_page);
		headerView = (TextView) this.findViewById(R.id.tv_header);
		headerView.setText(this.getString(R.string.settle_accounts));
		ImageView loadingIconView = (ImageView) this.findViewById(R.id.icon_loading);
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		loadingIconView.startAnimation(rotateAnimation);

		//参数检查
		if (commodityIds == null || inventoryIds == null) {
			// A missing id ends loading here without any request.
			showFailedPage();
			return;
		}

		if (NetworkUtils.isNetworkConnected(this)) {
			requestSettlement();
		} else {
			MyToast.showMessage(this, this.getString(R.string.network_is_not_connected));
			showFailedPage();
		}
	}

	/**
	 * 请求去结算
	 */
	private void requestSettlement() {
		// Used for the first load and again after each address or quantity change, sending the
		// current quantity and addressId.
		application = (MyApplication) this.getApplication();

		Map<String, String> params = new HashMap<>();
		params.put("commodityIds", commodityIds);
		params.put("inventoryIds", inventoryIds);
		params.put("amount", quantity + "");
		if (addressId != null) {
			params.put("addressId", addressId);
		}
		//对请求参数进行签名
		params = RequestSigner.addSignedUserStringParams(params, application);

		// The map returned by the signer is what gets posted; the tag lets onDestroy cancel this
		// request.
		OkGo.post(settlementUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, okhttp3.Response response) {
				handleSettlementResponse(s, call, response);
			}

			// Only responseCode 1 counts as success; -1 shows the server's responseMsg and any
			// other code shows the generic error.
			private void handleSettlementResponse(String response, Call call, okhttp3.Response response1) {
				if (StringUtils.isNotBlank(response)) {
					String responseCode = JsonUtils.parse(response, null, "responseCode", -1) + "";
					if ("1".equals(responseCode)) {
						// The item list is reset before parsing, so a parse failure leaves it
						// empty.
						accountItems = new ArrayList<>();
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject accountJsonObject = jsonObject.getJSONObject("responseObj");
							Gson gson = new Gson();
							account = gson.fromJson(accountJsonObject.toString(), Account.class);
							JSONObject subOrdersJsonObject = accountJsonObject.getJSONObject("subOrders");
							// Only the sub-order keyed "1" is read, and its items become the
							// displayed list.
							JSONObject subOrderJsonObject = subOrdersJsonObject.getJSONObject("1");
							subOrders = gson.fromJson(subOrderJsonObject.toString(), SubOrders.class);
							accountItems = subOrders.getSubItems();
						} catch (JSONException e) {
							// A JSON error takes the same route as a network error, and the views
							// are left untouched.
							e.printStackTrace();
							onSettlementFailed();
							return;
						}

						// The first success builds the layout; later ones update it in place so
						// the user's screen is kept.
						if (!dataLoaded) {
							initViews();
							dataLoaded = true;
						} else {
							refreshView();
						}
					} else {
						// Once data is shown, error codes only toast and keep the current screen;
						// before that, the failed page replaces the loading page.
						if (dataLoaded) {
							if ("-1".equals(responseCode)) {
								responseCode = JsonUtils.parse(response, null, "responseMsg", -1) + "";
								MyToast.showMessage(RobnowAccountActivity.this, responseCode);
							} else {
								MyToast.showMessage(RobnowAccountActivity.this, getString(R.string.unknown_error));
							}
						} else {
							if ("-1".equals(responseCode)) {
								responseCode = JsonUtils.parse(response, null, "responseMsg", -1) + "";
								MyToast.showMessage(RobnowAccountActivity.this, responseCode);
							} else {
								MyToast.showMessage(RobnowAccountActivity.this, getString(R.string.unknown_error));
							}
							showFailedPage();
						}
					}
				} else { //解析失败
					onSettlementFailed();
				}
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				onSettlementFailed();
			}

			/**
			 * 加载失败
			 */
			private void onSettlementFailed() {
				// Same split as above: a toast when the checkout is already showing, otherwise the
				// failed page.
				if (dataLoaded) {
					MyToast.showMessage(RobnowAccountActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
				} else {
					showFailedPage();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_address:
			case R.id.tv_add_address:
				// Both the address row and the add prompt open the picker with request code 1,
				// handled in onActivityResult.
				intent = new Intent(RobnowAccountActivity.this, AddressUseActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_commit:
				// Commit needs an address and a connection; either missing stops it before any
				// request.
				if (!hasAddress) {
					MyToast.showMessage(RobnowAccountActivity.this, "请添加收货地址");
				} else {
					if (NetworkUtils.isNetworkConnected(this)) {
						submitOrder();
					} else {
						MyToast.showMessage(this, this.getString(R.string.network_is_not_connected));
					}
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
		// The order request uses different keys from settlement (commodityId, inventoryId,
		// quantity) and carries balanceUsed in fen as useBalanceTotal.
		application = (MyApplication) this.getApplication();

		Map<String, String> params = new HashMap<>();
		params.put("commodityId", commodityIds);
		params.put("inventoryId", inventoryIds);
		params.put("quantity", quantity + "");
		params.put("addressId", addressId);
		// deviceType and commodityType are fixed values on every order from this screen.
		params.put("deviceType", "4");
		params.put("useBalanceTotal", balanceUsed + "");
		params.put("commodityType", "3");
		//对请求参数进行签名
		params = RequestSigner.addSignedUserStringParams(params, application);

		OkGo.post(directPlaceOrderUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				hideLoading(s, e);
			}

			@Override
			public void onSuccess(String s, Call call, okhttp3.Response response) {
				handlePlaceOrderResponse(s, call, response);
			}

			private void hideLoading(String responseName, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onBefore(BaseRequest request) {
				// One dialog is created lazily and shared by the three order-stage requests; each
				// onBefore shows it and each onAfter dismisses it whatever the outcome.
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(RobnowAccountActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				MyToast.showMessage(RobnowAccountActivity.this, "请检查网络或稍后重试");
			}

			private void handlePlaceOrderResponse(String response, Call call, okhttp3.Response response1) {
				String responseCode = JsonUtils.parse(response, null, "responseCode", -1) + "";
				if ("1".equals(responseCode)) {
					// On success an "account" broadcast limited to this app's package is sent
					// before the response body is read.
					intent = new Intent();
					intent.setAction("account");
					String packageName = getPackageName();
					intent.setPackage(packageName);
					sendBroadcast(intent);

					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject responseObjObject = jsonObject.getJSONObject("responseObj");
						// If either key is missing these fields keep their earlier values, which
						// are null on a first submit.
						orderNosStr = responseObjObject.getString("orderNosStr");
						outTradeNo = responseObjObject.getString("outTradeNo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (orderNosStr == null || outTradeNo == null) {
						MyToast.showMessage(RobnowAccountActivity.this, getString(R.string.unknown_error));
					} else {
						// Validation runs only when both numbers are present, using the new trade
						// number.
						validateOrderAmount(outTradeNo); //校验金额
					}
				} else if ("-1".equals(responseCode)) { //提交失败
					responseCode = JsonUtils.parse(response, null, "responseMsg", -1) + "";
					MyToast.showMessage(RobnowAccountActivity.this, responseCode);
				} else { //服务器端出现异常
					MyToast.showMessage(RobnowAccountActivity.this, getString(R.string.unknown_error));
				}
			}
		});
	}

	/**
	 * 校验订单金额
	 */
	private void validateOrderAmount(String outTradeNo) {
		// Reached only from a successful place-order response.
		application = (MyApplication) this.getApplication();

		Map<String, String> params = new HashMap<>();
		params.put("outTradeNo", outTradeNo);
		params = RequestSigner.addSignedUserStringParams(params, application);

		OkGo.post(validateAmountUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				hideLoading(s, e);
			}

			@Override
			public void onSuccess(String s, Call call, okhttp3.Response response) {
				handleValidateResponse(s, call, response);
			}

			private void hideLoading(String responseName, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(RobnowAccountActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				MyToast.showMessage(RobnowAccountActivity.this,
						RobnowAccountActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
			}

			private void handleValidateResponse(String response, Call call, okhttp3.Response response1) {
				if (StringUtils.isNotBlank(response)) {
					String responseCode = JsonUtils.parse(response, null, "responseCode", -1) + "";
					if ("1".equals(responseCode)) {
						//校验成功
						Boolean isPaid = false;
						// isPaid stays false when responseObj is missing or not a boolean, which
						// leads to the no-pay request.
						try {
							JSONObject jsonObject = new JSONObject(response);
							isPaid = jsonObject.getBoolean("responseObj");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// false calls the no-pay endpoint; true opens PayWaysActivity with both
						// order numbers.
						if (!isPaid) {
							processNoPayOrder();
						} else {
							//跳转到支付方式页面
							intent = new Intent(RobnowAccountActivity.this, PayWaysActivity.class);
							intent.putExtra("flag", "rightPay");
							intent.putExtra("orderNosStr", orderNosStr);
							intent.putExtra("outTradeNo", RobnowAccountActivity.this.outTradeNo);
							startActivity(intent);
							//销毁当前页面
							if (GroupDetailActivity.instance != null) {
								// Finishes the group detail screen too, through its static
								// instance, when one is set.
								GroupDetailActivity.instance.finish();
							}
							finish();
						}
					} else {
						//校验失败
						if ("-1".equals(responseCode)) {
							responseCode = JsonUtils.parse(response, null, "responseMsg", -1) + "";
							MyToast.showMessage(RobnowAccountActivity.this, responseCode);
						} else {
							MyToast.showMessage(RobnowAccountActivity.this,
									RobnowAccountActivity.this.getString(R.string.unknown_error));
						}
					}
				} else { //数据格式错误，无法解析
					MyToast.showMessage(RobnowAccountActivity.this,
							RobnowAccountActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
				}
			}
		});
	}

	/**
	 * 请求处理无需第三方支付的订单
	 */
	private void processNoPayOrder() {
		// Reached only when validation returned false; it posts the same trade number.
		application = (MyApplication) this.getApplication();

		Map<String, String> params = new HashMap<>();
		params.put("outTradeNo", outTradeNo);
		params = RequestSigner.addSignedUserStringParams(params, application);

		OkGo.post(noPayOrderUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				hideLoading(s, e);
			}

			@Override
			public void onSuccess(String s, Call call, okhttp3.Response response) {
				handleNoPayResponse(s, call, response);
			}

			private void hideLoading(String responseName, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(RobnowAccountActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				MyToast.showMessage(RobnowAccountActivity.this,
						RobnowAccountActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
			}

			private void handleNoPayResponse(String response, Call call, okhttp3.Response response1) {
				if (StringUtils.isNotBlank(response)) {
					String responseCode = JsonUtils.parse(response, null, "responseCode", -1) + "";
					if ("1".equals(responseCode)) {
						Boolean isPaid = false;
						// isPaid stays false on a parse error, so the user sees the failure toast
						// and stays here.
						try {
							JSONObject jsonObject = new JSONObject(response);
							isPaid = jsonObject.getBoolean("responseObj");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// On true a "pay" broadcast limited to this app's package is sent, then
						// OrdersActivity opens with status 1 and payFlag, and this screen
						// finishes.
						if (isPaid) {
							//重要!!!已支付
							intent = new Intent();
							intent.setAction("pay");
							String packageName = getPackageName();
							intent.setPackage(packageName);
							sendBroadcast(intent);
							MyToast.showMessage(RobnowAccountActivity.this, "支付成功");
							intent = new Intent(RobnowAccountActivity.this, OrdersActivity.class);
							intent.putExtra("status", 1);
							intent.putExtra("payFlag", true);
							startActivity(intent);
							finish();
						} else {
							MyToast.showMessage(RobnowAccountActivity.this, "支付失败");
						}
					} else {
						if ("-1".equals(responseCode)) {
							responseCode = JsonUtils.parse(response, null, "responseMsg", -1) + "";
							MyToast.showMessage(RobnowAccountActivity.this, responseCode);
						} else {
							MyToast.showMessage(RobnowAccountActivity.this,
									RobnowAccountActivity.this.getString(R.string.unknown_error));
						}
					}
				} else {
					MyToast.showMessage(RobnowAccountActivity.this,
							RobnowAccountActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other result codes leave the address unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1:
				hasAddress = true;
				// Expects the picker to return a Serializable Address under "address".
				Address address = (Address) data.getSerializableExtra("address");
				//保存修改前地址id,判断地址修改前后是否一致
				String oldAddressId = addressId;
				// The new id is used by the next settlement, whose refreshView then replaces it
				// with the server's address id.
				addressId = address.getId();

				addressLayout.setVisibility(View.VISIBLE);
				addAddressView.setVisibility(View.GONE);
				// An unchanged id sends no request; a new or first id reloads the settlement so
				// the totals match the address.
				if (oldAddressId == null || !oldAddressId.equals(addressId)) {
					//地址发生了修改，需要重新请求商品
					if (NetworkUtils.isNetworkConnected(this)) {
						requestSettlement();
					} else {
						MyToast.showMessage(this, this.getString(R.string.network_is_not_connected));
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still running under this activity's tag so their callbacks do not reach
		// a destroyed screen.
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * 商品列表的适配器
	 */
	private class AccountItemAdapter extends BaseAdapter {
		/**
		 * Rows are built from the list passed in, bound to the settlement's item list.
		 */
		private LayoutInflater inflater;
		private List<AccountItem> items;

		private AccountItemAdapter(Context context, List<AccountItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public long getItemId(int groupPosition) {
			// The position doubles as the row id since items have no id used here.
			return groupPosition;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			final ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag instead of looking up views again.
			if (view == null) {
				view = inflater.inflate(R.layout.item_account_good_with_num, viewGroup, false);
				holder = new ViewHolder();
				holder.pictureView = (ImageView) view.findViewById(R.id.iv_pic);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.propertyView = (TextView) view.findViewById(R.id.tv_property);
				holder.priceView = (TextView) view.findViewById(R.id.tv_price);
				holder.minusView = (ImageView) view.findViewById(R.id.iv_minus);
				holder.numView = (TextView) view.findViewById(R.id.tv_num);
				holder.plusView = (ImageView) view.findViewById(R.id.iv_plus);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String url = items.get(position).getImageUrl();
			if (url != null) {
				// Inserts a size suffix before the last dot, e.g. "/a/b.jpg" becomes
				// "/a/b_120x120.jpg".
				url = url.replaceFirst("\\.(?=[^.]*$)", "_120x120.");
				//异步加载网络图片
				imageLoader.displayImage("http://img.mall.example" + url, holder.pictureView, imageOptions);
			}
			holder.nameView.setText(items.get(position).getCommodityName());
			holder.propertyView.setText(items.get(position).getProperty());
			int price = items.get(position).getPrice(); //单位:分
			holder.priceView.setText("￥" + PriceFormatter.trimTrailingZeros(price / 100.0));
			final int quantity = items.get(position).getQuantity();
			final int stock = items.get(position).getIquantity();
			holder.numView.setText(quantity + "");
			// Each bound row writes its quantity into the activity field, so the field holds the
			// quantity of the row bound last.
			RobnowAccountActivity.this.quantity = quantity;
			holder.minusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (NetworkUtils.isNetworkConnected(RobnowAccountActivity.this)) {
						// The minus button keeps the quantity at least 1; the new value goes into
						// the activity field and a settlement reload rebuilds the list.
						if (quantity > 1) {
							RobnowAccountActivity.this.quantity = quantity - 1;
							requestSettlement();
						} else {
							MyToast.showMessage(RobnowAccountActivity.this, "商品数量不能小于1");
						}
					} else {
						MyToast.showMessage(RobnowAccountActivity.this, getString(R.string.network_is_not_connected));
					}
				}
			});
			holder.plusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (NetworkUtils.isNetworkConnected(RobnowAccountActivity.this)) {
						// The plus button is bounded by the row's stock value from getIquantity.
						if (quantity < stock) {
							RobnowAccountActivity.this.quantity = quantity + 1;
							requestSettlement();
						} else {
							MyToast.showMessage(RobnowAccountActivity.this, "库存不足");
						}
					} else {
						MyToast.showMessage(RobnowAccountActivity.this, getString(R.string.network_is_not_connected));
					}
				}
			});

			return view;
		}

		class ViewHolder {
			private ImageView pictureView;
			private TextView nameView;
			private TextView propertyView;
			private TextView priceView;
			private ImageView minusView;
			private TextView numView;
			private ImageView plusView;
		}
	}


}

/*
 * Runs the checkout screen for a group-buy order: it loads a settlement for the groupId passed in
 * the launching intent, shows the address, items, freight, balance and total, and then takes the
 * order through placement and payment checks. Control goes from showLoading to requestSettlement
 * and then to initViews and bindData on the first success; only bindData runs again when an
 * address change triggers a new settlement. Tapping commit calls submitOrder, whose result feeds
 * queryPayStatus, which either opens PayWaysActivity or falls back to handleNoPayOrder and then
 * OrdersActivity. Shared fields carry state between these steps: addressId and balanceUsed go into
 * the order request, orderNosStr and outTradeNo come back from it, and the three order-stage
 * requests reuse one loadingDialog. Every request is tagged with the activity so that onDestroy
 * can cancel them together.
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
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Account;
import com.evsalio.lequan.entity.AccountItem;
import com.evsalio.lequan.entity.Address;
import com.evsalio.lequan.entity.SubOrders;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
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

/**
 * 拼团结算页
 */
public class GroupAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Endpoints for the four POST requests. Each ends with "?", and the signed parameters are
     * supplied separately through OkGo's params call.
     */
    private String settlementUrl = "https://app.shop.example/groupBuy/settlement.html?";
    private String placeOrderUrl = "https://app.shop.example/groupBuy/placeOrder.html?";
    private String validateAmountUrl = "https://app.shop.example/order/validateOrderAmountMoney.html?";
    private String noPayProcessUrl = "https://app.shop.example/order/noPayToProcessOrder.html?";

    /**
     * Set in onCreate from the launching intent's extras and sent with the settlement and order
     * requests. showLoading treats a blank or missing value as a load failure.
     */
    private String groupId;

    private TextView tvHeader;
    private TextView tvAddAddress;
    private TextView tvNamePhone;
    private TextView tvAddress;
    private TextView tvSubtotal;
    private TextView tvFreight;
    private TextView tvBalance;
    private TextView tvTotal;
    private TextView tvTotalBottom;
    private TextView tvCommit;
    private EditText etBalance;

    /**
     * Created lazily by whichever order-stage request starts first and then reused, so all three
     * of those requests show and dismiss the same dialog instance.
     */
    private CustomLoadingDialog loadingDialog;

    private android.widget.LinearLayout llAddress;
    private MyListView listView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in initViews before the first adapter is created, so getView always has options to
     * pass to displayImage.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Stays false until the first successful settlement response builds the layout. It decides
     * whether a later response rebinds in place, and whether a failure replaces the screen or only
     * shows a toast.
     */
    private boolean dataLoaded = false;
    /**
     * These three are replaced by each successful settlement response, and bindData dereferences
     * them directly.
     */
    private Account account;
    private SubOrders subOrders;
    private List<AccountItem> accountItems;

    /**
     * Sent with settlement requests once it is non-null, and always with the order request. It is
     * set from the settlement data in bindData or from the address picker in onActivityResult.
     */
    private String addressId;
    /**
     * All three amounts are integers that the screen divides by 100.0 for display. orderTotal is
     * subtotal plus freight and, together with the available balance, caps the balance input.
     * balanceUsed is the value the watcher last accepted and is sent as useBalanceTotal.
     * totalPrice is the server's total, from which updateTotal subtracts balanceUsed.
     */
    private int orderTotal;
    private int balanceUsed;
    private int totalPrice;
    /**
     * Kept so that the next bindData can detach this watcher before attaching a fresh one bound to
     * the new amounts.
     */
    private TextWatcher balanceWatcher;

    private MyApplication app;

    private Intent intent;

    /**
     * Filled from the place-order response. The status checks and the screens they open read these
     * values later.
     */
    private String orderNosStr;
    private String outTradeNo;
    /**
     * Gates the commit button. bindData sets it from the settlement data, and it is forced to true
     * once the address picker returns a result.
     */
    private boolean hasAddress;

    /**
     * Without extras, the failure page is shown and no request is made. With extras, showLoading
     * still rejects a blank or missing groupId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            groupId = bundle.getString("groupId");
            showLoading();
        } else {
            showLoadFailed();
        }
    }

    /**
     * Runs once, on the first successful settlement response, because it swaps in the real layout
     * and looks up every view that bindData writes to. Later responses call bindData directly.
     */
    private void initViews() {
        setContentView(R.layout.activity_group_accounts);

        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.settle_accounts));

        llAddress = (android.widget.LinearLayout) findViewById(R.id.ll_address);
        llAddress.setOnClickListener(this);
        tvAddAddress = (TextView) findViewById(R.id.tv_add_address);
        tvAddAddress.setOnClickListener(this);
        tvNamePhone = (TextView) findViewById(R.id.tv_name_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        listView = (MyListView) findViewById(R.id.mListView);
        tvSubtotal = (TextView) findViewById(R.id.tv_subtotal);
        tvFreight = (TextView) findViewById(R.id.tv_freight);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        etBalance = (EditText) findViewById(R.id.et_balance);

        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvTotalBottom = (TextView) findViewById(R.id.tv_total_bot);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);

        // The loading, empty-URI and failure states all show the same placeholder. Images are
        // cached on disk but not in memory.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).build();

        bindData();
    }

    /**
     * Fills every view from account, subOrders and accountItems, and rebuilds both the balance
     * watcher and the list adapter, so it can run again after any new settlement without leaving
     * stale listeners or rows behind.
     */
    private void bindData() {
        // 收货地址和联系方式
        boolean defaultAddress = account.isDefaultAddress();
        addressId = account.getAddressId();
        // The address row shows when the server flags a default address or returns any addressId.
        // Otherwise only the add-address prompt shows, and commit is blocked through hasAddress.
        if (defaultAddress || addressId != null) {
            addressId = account.getAddressId();
            llAddress.setVisibility(View.VISIBLE);
            tvAddAddress.setVisibility(View.GONE);

            String consignee = account.getNickName();
            String phone = account.getPhoneNum();
            // With no consignee name, only the phone number is shown instead of the labelled
            // name-and-phone text.
            if (consignee == null || "".equals(consignee)) {
                tvNamePhone.setText(phone);
            } else {
                tvNamePhone.setText("收货人：" + consignee + "      " + phone);
            }

            String address = account.getAddress();
            tvAddress.setText(address);
            hasAddress = true;
        } else {
            llAddress.setVisibility(View.GONE);
            tvAddAddress.setVisibility(View.VISIBLE);
            hasAddress = false;
        }

        // 小计、运费
        int subTotal = subOrders.getSubPrice();
        tvSubtotal.setText("小计：￥" + PriceFormatter.trimTrailingZeros(subTotal / 100.0));

        int freight = account.getFreight();
        // A freight of zero shows a free-shipping label in place of a price.
        if (freight == 0) {
            tvFreight.setText("免运费");
        } else {
            tvFreight.setText("运费：￥" + PriceFormatter.trimTrailingZeros(freight / 100.0) + "(满88包邮)");
        }

        // This sum caps the balance input below. For example, a subtotal of 7000 and a freight of
        // 1000 give 8000, so no more than 8000 can be deducted even when the balance is larger.
        orderTotal = subTotal + freight;

        // bindData runs again after each address change, so the previous watcher is removed first.
        if (balanceWatcher != null) {
            etBalance.removeTextChangedListener(balanceWatcher);
            balanceWatcher = null;
            // Resetting here matches the text being set back to "0" below. Without it, a deduction
            // accepted under the old settlement would carry into the new totals.
            balanceUsed = 0;
        }
        int bonusBalance = account.getBalance();
        if (bonusBalance > 0) {
            tvBalance.setText("余额抵用：(可用￥" + PriceFormatter.trimTrailingZeros(bonusBalance / 100.0) + ")");
            // Set before the new watcher is attached, so this reset does not trigger the watcher.
            etBalance.setText("0");
            etBalance.setEnabled(true);

            // Reads the field as yuan, converts it to balanceUsed through PriceFormatter.toCents,
            // caps it, and then refreshes the totals. Each setText call below re-enters this
            // watcher with the rewritten text.
            balanceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String input = s.toString();
                    if (!"".equals(input)) {
                        if (input.contains(".")) {
                            // Keeps at most two decimals. For "12.345" the length is 6 and the dot
                            // is at index 2; since 6 − 2 = 4 is over 3, the text is cut to "12.34"
                            // and the cursor moves to the end.
                            if ((input.length() - input.indexOf(".")) > 3) {
                                input = input.substring(0, input.indexOf(".") + 3);
                                etBalance.setText(input);
                                etBalance.setSelection(input.length());
                            }
                            // A leading dot gets a zero in front, so ".5" becomes "0.5", and the
                            // cursor is placed after "0." at index 2.
                            if (input.substring(0).startsWith(".")) {
                                input = "0" + input;
                                etBalance.setText(input);
                                etBalance.setSelection(2);
                            }
                        }
                        // A trailing dot is dropped before parsing, so "12." is read as 12 while
                        // the user is still typing the decimals.
                        double useBalanceTotal =
                            Double.parseDouble(
                                input.endsWith(".") ? input.substring(0, input.lastIndexOf(".")) : input);
                        balanceUsed = PriceFormatter.toCents(useBalanceTotal);

                        // The cap is the smaller of orderTotal and the available balance. With
                        // orderTotal 8000 and balance 3000, typing 40 gives 4000, which is over
                        // 3000, so the field is rewritten to the balance and balanceUsed becomes
                        // 3000. With orderTotal 2000 and balance 3000, typing 25 is cut back to
                        // the order total of 2000.
                        if (orderTotal >= bonusBalance) {
                            if (balanceUsed > bonusBalance) {
                                etBalance.setText(PriceFormatter.trimTrailingZeros(bonusBalance / 100.0));
                                balanceUsed = bonusBalance;
                            }
                        } else {
                            if (balanceUsed > orderTotal) {
                                etBalance.setText(PriceFormatter.trimTrailingZeros(orderTotal / 100.0));
                                balanceUsed = orderTotal;
                            }
                        }

                    } else {
                        // An empty field means no deduction.
                        balanceUsed = 0;
                    }

                    // Runs on every change, including the nested changes caused by the setText
                    // calls above.
                    updateTotal();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            etBalance.addTextChangedListener(balanceWatcher);
        } else {
            tvBalance.setText("暂无可用余额");
            // With no positive balance the field is disabled, so balanceUsed stays at 0 whether or
            // not a previous watcher was removed above.
            etBalance.setEnabled(false);
        }

        // 总价
        totalPrice = account.getTotalPrice();
        tvTotal.setText("￥" + PriceFormatter.trimTrailingZeros(totalPrice / 100.0));
        tvTotalBottom.setText("应付：￥" + PriceFormatter.trimTrailingZeros(totalPrice / 100.0));

        // A new adapter is created on each bind, holding the item list from the latest response.
        AccountItemAdapter adapter = new AccountItemAdapter(this, accountItems);
        listView.setAdapter(adapter);
    }

    /**
     * Subtracts the accepted balance from the server total. For example, totalPrice 5800 and
     * balanceUsed 1000 show 4800 divided by 100.0 in both total views.
     */
    private void updateTotal() {
        int total = totalPrice - balanceUsed;
        tvTotal.setText("￥" + PriceFormatter.trimTrailingZeros(total / 100.0));
        tvTotalBottom.setText("应付：￥" + PriceFormatter.trimTrailingZeros(total / 100.0));
    }

    /**
     * Each page layout carries its own header view, so tvHeader is looked up again after every
     * setContentView.
     */
    private void showLoadFailed() {
        setContentView(R.layout.activity_loading_failed_page);

        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.settle_accounts));
    }

    /**
     * Shows the spinner page and starts the settlement request when groupId is present and the
     * network is up. Otherwise it drops straight to the failure page.
     */
    private void showLoading() {
        setContentView(R.layout.activity_loading_page);

        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.settle_accounts));
        ImageView icLoading = (ImageView) findViewById(R.id.icon_loading);
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        icLoading.startAnimation(loadingAnim);

        if (StringUtils.isNotBlank(groupId)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                requestSettlement();
            } else {
                MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                showLoadFailed();
            }
        } else {
            showLoadFailed();
        }
    }

    /**
     * Fetches the settlement for groupId, adding addressId once one is known so that a changed
     * address yields a new settlement. RequestSigner adds the signed user parameters before the
     * post.
     */
    private void requestSettlement() {
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        if (addressId != null) {
            params.put("addressId", addressId);
        }

        Map<String, String> map = RequestSigner.addSignedUserStringParams(params, app);

        PostRequest request = OkGo.post(settlementUrl).params(map).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s,call,response);
            }

            public void handleResponse(String s,Call call, Response response){
                if (StringUtils.isNotBlank(s)) {
                    // The parsed code is turned into a string by concatenation, so it can be
                    // compared with "1" and "-1" whatever type the helper returns.
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        accountItems = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject responseObj = jsonObject.getJSONObject("responseObj");

                            Gson gson = new Gson();
                            account = gson.fromJson(responseObj.toString(), Account.class);
                            // Only the sub-order under key "1" of subOrders is read. Its items
                            // become the list rows, and its subPrice becomes the subtotal.
                            JSONObject jsonObject2 = responseObj.getJSONObject("subOrders").getJSONObject("1");
                            subOrders = gson.fromJson(jsonObject2.toString(), SubOrders.class);
                            accountItems = subOrders.getSubItems();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onSettlementFailed();
                            return;
                        }
                        // The first success builds the layout. Later ones, which follow an address
                        // change, rebind the existing views.
                        if (!dataLoaded) {
                            initViews();
                            dataLoaded = true;
                        } else {
                            bindData();
                        }
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(GroupAccountActivity.this, responseMsg);
                        showLoadFailed();
                    } else {
                        // Any other code keeps an already loaded screen and only shows a toast.
                        // Before the first load, it also switches to the failure page.
                        if (dataLoaded) {
                            if ("-1".equals(responseCode)) {
                                String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                                MyToast.showMessage(GroupAccountActivity.this, responseMsg);
                            } else {
                                MyToast.showMessage(GroupAccountActivity.this, getString(R.string.unknown_error));
                            }
                        } else {
                            if ("-1".equals(responseCode)) {
                                String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                                MyToast.showMessage(GroupAccountActivity.this, responseMsg);
                            } else {
                                MyToast.showMessage(GroupAccountActivity.this, getString(R.string.unknown_error));
                            }
                            showLoadFailed();
                        }
                    }
                } else {
                    // A blank body is handled the same way as a network error.
                    onSettlementFailed();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                onSettlementFailed();
            }
        });
    }

    /**
     * Once data is on screen, a failed refresh only shows a toast, so the user keeps the previous
     * settlement. Before that, the failure page replaces the loading page.
     */
    private void onSettlementFailed() {
        if (dataLoaded) {
            MyToast.showMessage(GroupAccountActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
        } else {
            showLoadFailed();
        }
    }

    /**
     * Both address views open the picker with request code 1, which onActivityResult matches.
     * Commit needs both an address and a connection before submitOrder runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
            case R.id.tv_add_address:
                intent = new Intent(GroupAccountActivity.this, AddressUseActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_commit:
                if (!hasAddress) {
                    MyToast.showMessage(GroupAccountActivity.this, "请添加收货地址");
                } else {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        submitOrder();
                    } else {
                        MyToast.showMessage(GroupAccountActivity.this, getString(R.string.network_is_not_connected));
                    }
                }
                break;
        }
    }

    /**
     * Posts the group order with the chosen address and the balance deduction. balanceUsed is sent
     * as a plain integer string, so 3000 becomes "3000".
     */
    private void submitOrder() {
        app = (MyApplication) getApplication();

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("groupId", groupId);
        extraParams.put("addressId", addressId);
        extraParams.put("useBalanceTotal", balanceUsed + "");
        Map<String, String> params = RequestSigner.addSignedUserStringParams(extraParams, app);

        PostRequest request = OkGo.post(placeOrderUrl).params(params).tag(this);
        request.execute(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handlePlaceOrderResponse(s,call,response);
            }

            // onBefore and onAfter bracket the request with the shared dialog, so the dialog is
            // dismissed after success and error alike.
            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(GroupAccountActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hideLoading(s,e);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(GroupAccountActivity.this, "请检查网络或稍后重试");
            }

            // On success it first broadcasts the "account" action, limited by setPackage to
            // receivers in this app, and then reads the order numbers and the trade number for the
            // status check.
            public void handlePlaceOrderResponse(String s,Call call, Response response){
                String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    intent = new Intent();
                    intent.setAction("account");
                    String pgName = getPackageName();
                    intent.setPackage(pgName);
                    sendBroadcast(intent);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject responseObj = jsonObject.getJSONObject("responseObj");
                        orderNosStr = responseObj.getString("orderNosStr");
                        outTradeNo = responseObj.getString("outTradeNo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Both values must be set before queryPayStatus runs; if either is missing, an
                    // unknown-error toast is shown instead.
                    if (orderNosStr != null && outTradeNo != null) {
                        queryPayStatus(outTradeNo);
                    } else {
                        MyToast.showMessage(GroupAccountActivity.this, getString(R.string.unknown_error));
                    }

                } else if ("-1".equals(responseCode)) {
                    String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                    MyToast.showMessage(GroupAccountActivity.this, responseMsg);
                } else {
                    MyToast.showMessage(GroupAccountActivity.this, getString(R.string.unknown_error));
                }
            }

            public void hideLoading(String s,Exception e){
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks the server to validate the amount for the trade number. A true result opens
     * PayWaysActivity to pay. A false result goes to handleNoPayOrder, and so does a flag that
     * fails to parse, because the flag defaults to false.
     */
    private void queryPayStatus(String outTradeNo) {
        app = (MyApplication) getApplication();
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("outTradeNo", outTradeNo);
        Map<String, String> params = RequestSigner.addSignedUserStringParams(extraParams, app);

        PostRequest request = OkGo.post(validateAmountUrl).params(params).tag(this);
        request.execute(new StringCallback(){

            @Override
            public void onBefore(BaseRequest request) {
                if( loadingDialog == null ) {
                    loadingDialog = CustomLoadingDialog.createDialog(GroupAccountActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hideLoading(s,e);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleStatusResponse(s,call,response);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(GroupAccountActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }

            public void hideLoading(String s,Exception e){
                if( loadingDialog != null ) {
                    loadingDialog.dismiss();
                }
            }

            public void handleStatusResponse(String s,Call call, Response response){
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        Boolean responseObj = false;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            responseObj = jsonObject.getBoolean("responseObj");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!responseObj) {
                            handleNoPayOrder();
                        } else {
                            intent = new Intent(GroupAccountActivity.this, PayWaysActivity.class);
                            intent.putExtra("flag", "rightPay");
                            intent.putExtra("orderNosStr", orderNosStr);
                            // Qualified to read the field rather than the method parameter of the
                            // same name. Both hold the value stored from the place-order response.
                            intent.putExtra("outTradeNo", GroupAccountActivity.this.outTradeNo);
                            startActivity(intent);

                            // The group detail screen behind this one is closed through its static
                            // instance, if set, and this activity finishes too, so Back from the
                            // payment screen returns to neither of them.
                            if (GroupDetailActivity.instance != null) {
                                GroupDetailActivity.instance.finish();
                            }
                            finish();
                        }
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(GroupAccountActivity.this, responseMsg);
                    } else {
                        MyToast.showMessage(GroupAccountActivity.this, getString(R.string.unknown_error));
                    }
                } else {
                    MyToast.showMessage(GroupAccountActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            }
        });
    }

    /**
     * Posts the trade number to the no-pay processing endpoint. A true flag counts as paid: it
     * broadcasts "pay" within this app, shows a success toast, and opens OrdersActivity with
     * status 1 and payFlag true before finishing. A false flag, including one that fails to parse,
     * shows a failure toast and keeps this screen open.
     */
    private void handleNoPayOrder() {
        app = (MyApplication) getApplication();
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("outTradeNo", outTradeNo);
        Map<String, String> params = RequestSigner.addSignedUserStringParams(extraParams, app);

        PostRequest request = OkGo.post(noPayProcessUrl).params(params).tag(this);
        request.execute(new StringCallback(){

            @Override
            public void onBefore(BaseRequest request) {
                if( loadingDialog == null ) {
                    loadingDialog = CustomLoadingDialog.createDialog(GroupAccountActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hideLoading(s,e);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleNoPayResponse(s,call,response);
            }

            public void hideLoading(String s,Exception e){
                if( loadingDialog != null ) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(GroupAccountActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }

            public void handleNoPayResponse(String s,Call call, Response response){
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        Boolean responseObj = false;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            responseObj = jsonObject.getBoolean("responseObj");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (responseObj) {
                            intent = new Intent();
                            intent.setAction("pay");
                            String pgName = getPackageName();
                            intent.setPackage(pgName);
                            sendBroadcast(intent);

                            MyToast.showMessage(GroupAccountActivity.this, "支付成功");

                            intent = new Intent(GroupAccountActivity.this, OrdersActivity.class);
                            intent.putExtra("status", 1);
                            intent.putExtra("payFlag", true);
                            startActivity(intent);
                            finish();
                        } else {
                            MyToast.showMessage(GroupAccountActivity.this, "支付失败");
                        }
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(GroupAccountActivity.this, responseMsg);
                    } else {
                        MyToast.showMessage(GroupAccountActivity.this, getString(R.string.unknown_error));
                    }
                } else {
                    MyToast.showMessage(GroupAccountActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            }
        });
    }

    /**
     * Only an OK result for request code 1 is handled. data and its "address" extra are read
     * without checks, so the picker must supply both whenever it returns RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // hasAddress and the address row's visibility change immediately, but the
                        // name and address text only change when the new settlement reaches
                        // bindData.
                        hasAddress = true;
                        Address address = (Address) data.getSerializableExtra("address");
                        String oldId = addressId;
                        addressId = address.getId();

                        llAddress.setVisibility(View.VISIBLE);
                        tvAddAddress.setVisibility(View.GONE);
                        // A new settlement is fetched only when the id differs from the previous
                        // one; picking the same address again sends nothing.
                        if (oldId == null || !oldId.equals(addressId)) {
                            if (NetworkUtils.isNetworkConnected(this)) {
                                requestSettlement();
                            } else {
                                MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels every request tagged with this activity, which covers all four posts made here, so
     * none of them keeps running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Binds each AccountItem to an item_account_good row, reusing rows through the ViewHolder kept
     * in each view's tag.
     */
    private class AccountItemAdapter extends BaseAdapter {

        private List<AccountItem> items;
        private android.view.LayoutInflater mInflater;

        private AccountItemAdapter(Context context, List<AccountItem> items) {
            this.mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // The list passed in must be non-null, because its size is read directly.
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
            ViewHolder viewHolder;

            // Only a new row is inflated and has its child views looked up; a recycled row gets
            // its holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_good, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvProperty = (TextView) convertView.findViewById(R.id.tv_property);
                viewHolder.tvPriceNum = (TextView) convertView.findViewById(R.id.tv_price_num);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String imageSrc = items.get(position).getImageUrl();
            // When an item has no image URL, no load is started for its row.
            if (imageSrc != null) {
                // Only the extension's "." gets the size suffix. For example, "/a/b.jpg" becomes
                // "/a/b_120x120.jpg". The path is expected to start with "/" because it is
                // appended straight after the host.
                String ir = imageSrc.replaceFirst("\\.(?=[^.]*$)", "_120x120.");
                String connector = "http://img.shop.example";
                String url = connector + ir;
                imageLoader.displayImage(url, viewHolder.ivPic, imageOptions);
            }
            viewHolder.tvName.setText(items.get(position).getCommodityName());
            viewHolder.tvProperty.setText(items.get(position).getProperty());

            int price = items.get(position).getPrice();
            int count = items.get(position).getQuantity();

            // Shows the unit price followed by the quantity. For example, price 1990 and quantity
            // 2 show 1990 / 100.0 as formatted by PriceFormatter, then "x2".
            viewHolder.tvPriceNum.setText("￥" + PriceFormatter.trimTrailingZeros(price / 100.0) + "x" + count);

            return convertView;
        }

        /**
         * Holds the four child views of one row, so getView skips findViewById for recycled rows.
         */
        class ViewHolder {
            private ImageView ivPic;
            private TextView tvName;
            private TextView tvProperty;
            private TextView tvPriceNum;
        }
    }
}

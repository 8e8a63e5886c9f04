/*
 * Runs a payment screen: it wires six clickable rows and a pull-to-refresh view, registers two
 * broadcast receivers, and loads pay info and balance when online. The parsed pay info gates every
 * row but record: while it is null a click only re-requests it, and the payment, transfer,
 * recharge and fast-pay rows proceed only when its pay-password flag is 1. A camera scan from the
 * transfer row returns to onActivityResult, which looks up a barcode, starts a scan login, or
 * decrypts a payment code and asks for an amount. submitPayment posts that code and amount and can
 * resubmit with a password collected through PayHandler.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.LepayInfo;
import com.evsalio.lequan.util.CryptoUtils;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.Md5Utils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PayTokenUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PayInputPopup;
import com.evsalio.lequan.view.PayPopupWindow;
import com.evsalio.lequan.zxing.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LePayFragment extends Fragment implements View.OnClickListener {
    /**
     * Supplies the interface token and the signing input for every request; it is reassigned from
     * the host activity in several places.
     */
    private MyApplication app;
    private Intent intent;
    private View rootView;
    /**
     * Token read from app.getInterfaceToken() before each load and sent as the appId parameter of
     * pay-info and payment requests.
     */
    private String appId;
    /**
     * Stays null until a pay-info response with code 1 arrives; onClick treats null as not yet
     * loaded and re-requests instead of navigating.
     */
    private LepayInfo payInfo;
    private int payPasswordState;
    /**
     * loadPayInfo posts here; the next three URLs are used by lookupBarcode, submitPayment and
     * loadBalance, in that order.
     */
    private String userInfoUrl = "http://pay.examplemall.example/user/info";
    /**
     * Base ending in a query mark; lookupBarcode appends the signed barcode parameter to it.
     */
    private String commodityInventoryUrl
            = "http://app.examplemall.example/inventory/commodityInventory.html?";
    private String paymentUrl = "http://pay.examplemall.example/user/payment/business";
    private String userDetailUrl = "http://app.examplemall.example/user/detail.html?";
    private TextView headerText;
    private PullToRefreshScrollView refreshScrollView;
    private LinearLayout paymentLayout;
    private TextView balanceText;
    private LinearLayout transferLayout;
    private LinearLayout rechargeLayout;
    private LinearLayout recordLayout;
    private LinearLayout fastPayLayout;
    private LinearLayout payPasswordLayout;
    private PayPopupWindow passwordPopup;
    private PayInputPopup amountPopup;
    /**
     * Decides whether submitPayment adds the hashed password; cleared for each new amount and set
     * only by PayHandler after a password is entered.
     */
    private boolean usePayPassword;
    /**
     * Raw password from the password popup; only its MD5 hex is put into the request.
     */
    private String payPassword;
    /**
     * Text after the first '=' of a decrypted barcode starting with lepay=; submitPayment encrypts
     * it again as the code parameter.
     */
    private String payCode;
    /**
     * Integer from PriceFormatter.toCents, sent as the money parameter and divided by 100.0 when
     * shown in the password popup.
     */
    private int amountFen;
    /**
     * Both receivers are registered on the host activity in initViews and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver payInfoReceiver;
    private BroadcastReceiver balanceReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment framework adds the view
        // itself; app is cached first because initViews starts loads that need it.
        rootView = inflater.inflate(R.layout.fragment_lepay, container, false);
        app = (MyApplication) getActivity().getApplication();
        initViews();
        return rootView;
    }

    private void initViews() {
        headerText = (TextView) rootView.findViewById(R.id.tv_header);
        headerText.setText(getActivity().getString(R.string.tab_lepay));
        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scroll_view_root);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The header time is stamped before the network check, so it changes even when the
                // refresh fails offline.
                updateRefreshTime(refreshView);
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    appId = app.getInterfaceToken();
                    loadPayInfo(app, appId);
                    loadBalance();
                } else {
                    // Offline the spinner must be stopped here, since normally loadPayInfo's
                    // onAfter is what ends the refresh.
                    refreshScrollView.onRefreshComplete();
                    MyToast.showMessage(getActivity(), getActivity().getString(R.string.please_check_the_network_or_try_again_later));
                }
            }
        });
        paymentLayout = (LinearLayout) rootView.findViewById(R.id.ll_payment);
        paymentLayout.setOnClickListener(this);
        balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
        transferLayout = (LinearLayout) rootView.findViewById(R.id.ll_transfer);
        transferLayout.setOnClickListener(this);
        rechargeLayout = (LinearLayout) rootView.findViewById(R.id.ll_recharge);
        rechargeLayout.setOnClickListener(this);
        recordLayout = (LinearLayout) rootView.findViewById(R.id.ll_record);
        recordLayout.setOnClickListener(this);
        fastPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_fast_pay);
        fastPayLayout.setOnClickListener(this);
        payPasswordLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_password);
        payPasswordLayout.setOnClickListener(this);
        // If initViews runs again on the same fragment, the earlier pair is unregistered before
        // new receivers replace them.
        if (payInfoReceiver != null) {
            getActivity().unregisterReceiver(payInfoReceiver);
            getActivity().unregisterReceiver(balanceReceiver);
        }
        // The payinfo action reloads only the pay info, reading a fresh token first; it is ignored
        // offline.
        payInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    appId = app.getInterfaceToken();
                    loadPayInfo(app, appId);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("payinfo");
        getActivity().registerReceiver(payInfoReceiver, intentFilter);
        balanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    loadBalance();
                }
            }
        };
        // The account, pay and balance actions all reload only the balance; submitPayment sends
        // balance itself after a successful payment.
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("account");
        intentFilter2.addAction("pay");
        intentFilter2.addAction("balance");
        getActivity().registerReceiver(balanceReceiver, intentFilter2);
        // The first load needs both a network and a token; with no token nothing is requested
        // here.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            appId = app.getInterfaceToken();
            if (appId != null) {
                loadPayInfo(app, appId);
                loadBalance();
            }
        } else {
            MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
        }
    }

    /**
     * Posts signed user parameters and shows the balance; it does not end the refresh spinner,
     * which is left to loadPayInfo.
     */
    private void loadBalance() {
        app = (MyApplication) getActivity().getApplication();
        Map<String, String> params = RequestSigner.addSignedUserStringParams(new HashMap<String, String>(), app);
        OkGo.post(userDetailUrl)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call,
                                          Response response) {
                        // Concatenating with an empty string turns the parsed value, whatever its
                        // type, into text for the equals check; a null becomes "null" and fails
                        // it.
                        String responseCodeStr = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCodeStr)) {
                            try {
                                JSONObject responseObj = new JSONObject(s)
                                        .getJSONObject("responseObj");
                                // The balance arrives as an integer and is divided by 100.0, so
                                // 1999 becomes 19.99 before formatting; a non-numeric value throws
                                // and falls to the catch.
                                String balance = PriceFormatter
                                        .trimTrailingZeros(responseObj.getInt("balance") / 100.0);
                                // The formatted amount goes on a second line after the fixed
                                // label; every failure path below keeps just the label.
                                balanceText.setText("\u4f59\u989d \n" + balance);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                balanceText.setText("\u4f59\u989d ");
                            }
                        } else {
                            balanceText.setText("\u4f59\u989d ");
                        }
                    }
                });
    }

    /**
     * Asks for payPassword, phone, isFree and freeQuota for the token, wrapped as one signed
     * requestObject string.
     */
    private void loadPayInfo(MyApplication application, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("fields", "payPassword,phone,isFree,freeQuota");
        String requestObjectJson = PayTokenUtils.buildSignedParams(app, params);
        Map<String, String> requestObject = new HashMap<>();
        requestObject.put("requestObject", requestObjectJson);
        OkGo.post(userInfoUrl)
                .params(requestObject)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call,
                                          Response response) {
                        // The outer JSON only carries an encrypted responseObject; the code and
                        // item are read from its decrypted text.
                        String responseObjectStr = "" + JsonUtils.parse(s, null, "responseObject", -1);
                        try {
                            String decryptResult = CryptoUtils.getInstance()
                                    .decrypt(responseObjectStr);
                            String codeStr = "" + JsonUtils.parse(decryptResult, null, "code", -1);
                            if ("1".equals(codeStr)) {
                                String payInfoJson
                                        = "" + JsonUtils.parse(decryptResult, null, "item", -1);
                                Gson gson = new Gson();
                                // Only code 1 replaces payInfo, via Gson on the item JSON; every
                                // other outcome keeps the previous value.
                                payInfo = gson.fromJson(payInfoJson, LepayInfo.class);
                            } else if ("-100".equals(codeStr) || "-101".equals(codeStr)) {
                                // Codes -100 and -101 both reread the token and hand it to
                                // PayTokenUtils.refreshTokenOrLogin; the pay info is not requested
                                // again here.
                                LePayFragment.this.appId = app.getInterfaceToken();
                                PayTokenUtils.refreshTokenOrLogin(LePayFragment.this.appId, getActivity(), app);
                            } else {
                                // Other codes show the server's msg, and show nothing when msg is
                                // absent or JSON null.
                                if (new JSONObject(decryptResult).isNull("msg")) {
                                    return;
                                }
                                String msg = "" + JsonUtils.parse(decryptResult, null, "msg", -1);
                                MyToast.showMessage(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            // Decryption and parse failures are only logged, leaving payInfo
                            // unchanged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Runs after the request finishes either way, so every pull-to-refresh
                        // ends here.
                        refreshScrollView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_payment:
                // With no pay info the click only triggers another load, so the user has to tap
                // again once it has arrived.
                if (payInfo == null) {
                    loadPayInfo(app, appId);
                } else if ((payPasswordState = payInfo.getPayPassword()) == 1) {
                    intent = new Intent(getActivity(), PaymentActivity.class);
                    startActivity(intent);
                } else {
                    MyToast.showMessage(getActivity(), "\u8bf7\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
                    intent = new Intent(getActivity(), PayPasswordActivity.class);
                    intent.putExtra("phone", payInfo.getPhone());
                    startActivity(intent);
                }
                break;
            // The host must be a MainActivity: checkPermission gets 1, the camera permission and
            // two Runnables, the first starting CaptureActivity with request code 0 for
            // onActivityResult and the second doing nothing.
            case R.id.ll_transfer:
                if (payInfo == null) {
                    loadPayInfo(app, appId);
                } else if ((payPasswordState = payInfo.getPayPassword()) == 1) {
                    ((MainActivity) getActivity()).checkPermission(
                            1,
                            Manifest.permission.CAMERA,
                            new Runnable() {
                                @Override
                                public void run() {
                                    intent = new Intent(
                                            getActivity(), CaptureActivity.class);
                                    startActivityForResult(intent, 0);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            }
                    );
                } else {
                    MyToast.showMessage(getActivity(), "\u8bf7\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
                    intent = new Intent(getActivity(), PayPasswordActivity.class);
                    intent.putExtra("phone", payInfo.getPhone());
                    startActivity(intent);
                }
                break;
            case R.id.ll_recharge:
                if (payInfo == null) {
                    loadPayInfo(app, appId);
                } else if ((payPasswordState = payInfo.getPayPassword()) == 1) {
                    intent = new Intent(getActivity(), RechargeActivity.class);
                    startActivity(intent);
                } else {
                    MyToast.showMessage(getActivity(), "\u8bf7\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
                    intent = new Intent(getActivity(), PayPasswordActivity.class);
                    intent.putExtra("phone", payInfo.getPhone());
                    startActivity(intent);
                }
                break;
            case R.id.ll_record:
                // Record needs no pay info and opens BalanceActivity at once.
                intent = new Intent(getActivity(), BalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_fast_pay:
                if (payInfo == null) {
                    loadPayInfo(app, appId);
                } else if ((payPasswordState = payInfo.getPayPassword()) == 1) {
                    intent = new Intent(getActivity(), FastPayActivity.class);
                    // Fast pay also forwards isFree and the free quota, the latter under the extra
                    // name limit.
                    intent.putExtra("isFree", payInfo.getIsFree());
                    intent.putExtra("limit", payInfo.getFreeQuota());
                    startActivity(intent);
                } else {
                    MyToast.showMessage(getActivity(), "\u8bf7\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
                    intent = new Intent(getActivity(), PayPasswordActivity.class);
                    intent.putExtra("phone", payInfo.getPhone());
                    startActivity(intent);
                }
                break;
            case R.id.ll_pay_password:
                // This row skips the flag check, opening the password screen whether or not a
                // password is set.
                if (payInfo == null) {
                    loadPayInfo(app, appId);
                } else {
                    intent = new Intent(getActivity(), PayPasswordActivity.class);
                    intent.putExtra("phone", payInfo.getPhone());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled scans return without any message.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case 0:
                Bundle resultBundle = data.getExtras();
                // A missing barcodeFormat defaults to -1 and reaches the unsupported toast; a
                // blank result shows nothing at all.
                int barcodeType = resultBundle.getInt("barcodeFormat", -1);
                String barcode = resultBundle.getString("result");
                if (StringUtils.isNotBlank(barcode)) {
                    if (barcodeType == 1) {
                        // Format 1 text is sent to lookupBarcode as a commodity barcode.
                        lookupBarcode(barcode);
                    } else if (barcodeType == 2) {
                        // A format 2 text such as token=abc passes abc to SaoLoginActivity when a
                        // token is held; without one the user is sent to LoginActivity.
                        if (barcode.startsWith("token=")) {
                            app = (MyApplication) getActivity().getApplication();
                            if (app.getInterfaceToken() != null) {
                                intent = new Intent(getActivity(), SaoLoginActivity.class);
                                intent.putExtra("token", barcode.substring(barcode.indexOf("=") + 1));
                                startActivity(intent);
                            } else {
                                intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            try {
                                // Any other format 2 text must decrypt to something starting
                                // lepay=; decrypted lepay=XYZ keeps XYZ as payCode and opens the
                                // amount popup, while a blank result, another prefix or a decrypt
                                // exception all show the unsupported toast.
                                String decryptText = CryptoUtils.getInstance().decrypt(barcode);
                                if (StringUtils.isNotBlank(decryptText)) {
                                    if (decryptText.startsWith("lepay=")) {
                                        payCode = decryptText.substring(decryptText.indexOf("=") + 1);
                                        showAmountInput();
                                    } else {
                                        MyToast.showMessage(getActivity(), "\u6682\u4e0d\u652f\u6301");
                                    }
                                } else {
                                    MyToast.showMessage(getActivity(), "\u6682\u4e0d\u652f\u6301");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyToast.showMessage(getActivity(), "\u6682\u4e0d\u652f\u6301");
                            }
                        }
                    } else {
                        MyToast.showMessage(getActivity(), "\u6682\u4e0d\u652f\u6301");
                    }
                }
            default:
        }
    }

    /**
     * Shared fallback for lookupBarcode when the response has no commodity, its code is not 1, or
     * the request fails.
     */
    private void openNoCommodity() {
        intent = new Intent(getActivity(), NoCommodityActivity.class);
        startActivity(intent);
    }

    private void showAmountInput() {
        // Acts as a toggle: a popup already showing is hidden, otherwise a new one is built with
        // amountConfirmListener and anchored to the bottom of the activity's R.id.layout_fragment.
        if (amountPopup != null && amountPopup.isShowing()) {
            amountPopup.hideWithAnimation(getActivity());
        } else {
            amountPopup = new PayInputPopup(getActivity(), "\u8bf7\u8f93\u5165\u91d1\u989d",
                    amountConfirmListener);
            amountPopup.setFocusable(true);
            amountPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            amountPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            amountPopup.showAtLocation((View) getActivity().findViewById(R.id.layout_fragment),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Text that does not parse counts as 0, and zero, negative or blank amounts just close the
     * popup without paying. A positive amount is converted, the password flag is cleared so the
     * first attempt goes without one, and submitPayment runs; the popup is hidden in every case.
     */
    private View.OnClickListener amountConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                String amount = amountPopup.getInputText();
                if (StringUtils.isNotBlank(amount)) {
                    double payAmount;
                    try {
                        payAmount = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        payAmount = 0;
                    }
                    if (payAmount > 0) {
                        amountFen = PriceFormatter.toCents(payAmount);
                        usePayPassword = false;
                        submitPayment();
                    }
                }
            } else {
                MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
            }
            amountPopup.hideWithAnimation(getActivity());
        }
    };

    /**
     * Sends appId, the re-encrypted payCode and money, plus the password hash only when
     * usePayPassword is set, all wrapped as one signed requestObject.
     */
    private void submitPayment() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        String encryptCode;
        try {
            encryptCode = CryptoUtils.getInstance().encrypt(payCode);
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption throws, nothing is sent and the user sees no message.
            return;
        }
        params.put("code", encryptCode);
        // money is the integer as text, so amountFen 1250 is sent as "1250".
        params.put("money", "" + amountFen);
        if (usePayPassword) {
            params.put("payPassword", Md5Utils.md5Hex(payPassword));
        }
        String requestObjectJson = PayTokenUtils.buildSignedParams(app, params);
        Map<String, String> requestObject = new HashMap<>();
        requestObject.put("requestObject", requestObjectJson);
        OkGo.post(paymentUrl)
                .params(requestObject)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call,
                                          Response response) {
                        String responseObjectStr = "" + JsonUtils.parse(s, null, "responseObject", -1);
                        try {
                            String decryptResult = CryptoUtils.getInstance()
                                    .decrypt(responseObjectStr);
                            String codeStr = "" + JsonUtils.parse(decryptResult, null, "code", -1);
                            if ("1".equals(codeStr)) {
                                Intent intent = new Intent();
                                intent.setAction("balance");
                                // Limiting the broadcast to this package keeps it inside the app,
                                // where balanceReceiver turns it into a balance reload.
                                intent.setPackage(getActivity().getPackageName());
                                getActivity().sendBroadcast(intent);
                                MyToast.showMessage(getActivity(), "\u652f\u4ed8\u6210\u529f");
                            } else if ("3".equals(codeStr)) {
                                // the pay password is required: ask for it and retry
                                showPasswordInput();
                            } else if ("4".equals(codeStr)) {
                                // A rejected password only shows a toast; no popup is reopened and
                                // the payment is not retried.
                                MyToast.showMessage(getActivity(), "\u4ea4\u6613\u5bc6\u7801\u9519\u8bef");
                            } else if ("-100".equals(codeStr) || "-101".equals(codeStr)) {
                                // Token errors reread the token and hand it to
                                // refreshTokenOrLogin; the payment itself is not retried.
                                appId = app.getInterfaceToken();
                                PayTokenUtils.refreshTokenOrLogin(appId, getActivity(), app);
                            } else {
                                if (new JSONObject(decryptResult).isNull("msg")) {
                                    return;
                                }
                                String msg = "" + JsonUtils.parse(decryptResult, null, "msg", -1);
                                MyToast.showMessage(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Transport failures only toast; payCode and amountFen stay as they were.
                        MyToast.showMessage(getActivity(), getString(R.string.please_check_the_network_or_try_again_later));
                    }
                });
    }

    private void showPasswordInput() {
        // The shown amount is amountFen divided by 100.0, so 1250 appears as 12.5.
        String showAmount = PriceFormatter.trimTrailingZeros(amountFen / 100.0);
        // A popup already showing is dismissed instead of reopened; a new one reports through
        // messageHandler and is passed 3, the value PayHandler's password case switches on.
        if (passwordPopup != null && passwordPopup.isShowing()) {
            passwordPopup.dismissWithAnimation(getActivity());
        } else {
            passwordPopup = new PayPopupWindow(getActivity(), messageHandler, showAmount, 3,
                    "\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801");
            passwordPopup.showAtLocation((View) getActivity().findViewById(R.id.layout_fragment),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Created with the fragment, so a message from the password popup always reaches this
     * instance's handler.
     */
    private PayHandler messageHandler = new PayHandler(this);

    /**
     * Static, so it holds no implicit outer reference; the WeakReference is its only link to the
     * fragment and does not keep it reachable.
     */
    public static class PayHandler extends Handler {
        WeakReference<LePayFragment> fragmentRef;

        PayHandler(LePayFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LePayFragment fragment = fragmentRef.get();
            switch (msg.what) {
                // Message 3 carries the password in its data bundle; when online it sets
                // usePayPassword and resubmits the same payCode and amountFen. Message 0 only
                // toasts, and other codes are ignored.
                case 3:
                    fragment.payPassword = msg.getData()
                            .getString("password");
                    if (NetworkUtils.isNetworkConnected(fragment.getActivity())) {
                        fragment.usePayPassword = true;
                        fragment.submitPayment();
                    } else {
                        MyToast.showMessage(fragment.getActivity(), fragment.getActivity()
                                .getString(R.string.network_is_not_connected));
                    }
                    break;
                case 0:
                    MyToast.showMessage(fragment.getActivity(), "\u53d6\u6d88\u652f\u4ed8");
                    break;
            }
        }
    }

    /**
     * Signs the barcode into a GET URL; a commodity in the response opens GoodDetailActivity with
     * its id, and a JSON parse error is only logged and opens nothing.
     */
    private void lookupBarcode(String barcode) {
        Map<String, Object> params = new HashMap<>();
        params.put("barcode", barcode);
        String url = RequestSigner.appendSignToParams(commodityInventoryUrl, params);
        OkGo.get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call,
                                          Response response) {
                        String responseCodeStr = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCodeStr)) {
                            try {
                                JSONObject responseObj = new JSONObject(s)
                                        .getJSONObject("responseObj");
                                if (!responseObj.isNull("commodity")) {
                                    String commodityId = responseObj.getJSONObject("commodity")
                                            .getString("id");
                                    intent = new Intent(getActivity(), GoodDetailActivity.class);
                                    intent.putExtra("commodityId", commodityId);
                                    getActivity().startActivity(intent);
                                } else {
                                    openNoCommodity();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            openNoCommodity();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        openNoCommodity();
                    }
                });
    }

    private void updateRefreshTime(PullToRefreshBase<ScrollView> refreshView) {
        // Skipped when the fragment is detached, since the formatter needs a Context; the label
        // shows the abbreviated date and time of the pull.
        if (getActivity() != null) {
            String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause under the same name, so
        // MobclickAgent measures time spent on this screen.
        MobclickAgent.onPageStart("LePayFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LePayFragment");
    }

    @Override
    public void onDestroy() {
        // Every request started here carries this fragment as its tag, so this one call cancels
        // all of them before the receivers are removed.
        OkGo.getInstance().cancelTag(this);
        if (payInfoReceiver != null) {
            getActivity().unregisterReceiver(payInfoReceiver);
        }
        if (balanceReceiver != null) {
            getActivity().unregisterReceiver(balanceReceiver);
        }
        super.onDestroy();
    }
}

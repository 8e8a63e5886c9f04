/*
 * Lets the user pick a red envelope or a coupon usable for the current order, or decline one, and
 * returns the choice to the caller. The extras type, flag, inventoryIds and amount decide the
 * title and the request sent to the usable-coupons endpoint. The response fills three lists kept
 * in the same order: the labels behind the adapter, the coupon ids and the amounts in cents. A
 * tapped position therefore indexes all three. finishWith builds every result key from a prefix
 * chosen by type.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.MyToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 结算时选择红包或优惠券：列出本单可用的（type 为 "redenvelope" 时红包，否则优惠券），
 * 点选一张或"不使用"后以 RESULT_OK 交回：红包为 redenvelopeUse、redenvelopeId、redenvelopeMoney，
 * 优惠券为 couponsUse、couponsId、couponsMoney，金额单位为分。
 */
public class CouponsUseActivity extends BaseActivity implements View.OnClickListener {
    private String type;
    private String flag;
    private String inventoryIds;
    /**
     * Optional; loadCoupons sends it only when it is not null.
     */
    private String amount;

    private TextView titleView;
    private TextView emptyView;
    private ListView listView;
    private Button notUseButton;
    private ArrayAdapter<String> adapter;
    private List<String> names = new ArrayList<>();
    /**
     * Kept in step with names and couponMoneys: one index refers to the same coupon in all three
     * lists.
     */
    private List<String> couponIds = new ArrayList<>();
    private List<Integer> couponMoneys = new ArrayList<>(); // 单位分

    private String usableCouponsUrl = "http://app.mall.example/coupon/usableCoupons.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_use);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            flag = bundle.getString("flag");
            inventoryIds = bundle.getString("inventoryIds");
            amount = bundle.getString("amount");
        }

        titleView = (TextView) findViewById(R.id.tv_header);
        // Any other type, including null when the intent has no extras, is treated as coupons.
        titleView.setText(getString(isRedEnvelope() ? R.string.coupons_use_red_envelope : R.string.coupons_use_coupons));
        emptyView = (TextView) findViewById(R.id.tv_no_coupons);
        notUseButton = (Button) findViewById(R.id.btn_not_use);
        notUseButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_coupons);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the id and money lists directly, because they were filled
                // in the same order as names.
                finishWith(true, couponIds.get(position), couponMoneys.get(position));
            }
        });

        loadCoupons();
    }

    private boolean isRedEnvelope() {
        return "redenvelope".equals(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_not_use:
                // Declining still uses the same key prefix, with Use false, Id null and Money 0.
                finishWith(false, null, 0);
                break;
        }
    }

    private void finishWith(boolean used, String couponId, int money) {
        // For example, type "redenvelope" gives the keys redenvelopeUse, redenvelopeId and
        // redenvelopeMoney.
        String prefix = isRedEnvelope() ? "redenvelope" : "coupons";
        Intent intent = new Intent();
        intent.putExtra(prefix + "Use", used);
        intent.putExtra(prefix + "Id", couponId);
        intent.putExtra(prefix + "Money", money);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 加载本单可用的红包或优惠券
     */
    private void loadCoupons() {
        MyApplication app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        //优惠券类型1:红包 2:优惠券
        params.put("couponType", isRedEnvelope() ? "1" : "2");
        // flag and inventoryIds are passed on exactly as the caller supplied them.
        params.put("flag", flag);
        params.put("inventoryIds", inventoryIds);
        if (amount != null) {
            params.put("amount", amount);
        }
        // Adds the signed user parameters from the application object to the request.
        Map<String, String> signedParams = RequestSigner.addSignedUserStringParams(params, app);
        OkGo.post(usableCouponsUrl).params(signedParams).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    // The three lists are cleared together, so results from an earlier response
                    // never mix with the new ones.
                    names.clear();
                    couponIds.clear();
                    couponMoneys.clear();
                    try {
                        JSONArray coupons = new JSONObject(s).getJSONArray("responseObj");
                        for (int i = 0; i < coupons.length(); i++) {
                            JSONObject coupon = coupons.getJSONObject(i);
                            // 红包金额为couponMoney，优惠券金额为discountMoney，单位元
                            int money = PriceFormatter.toCents(coupon.getDouble(isRedEnvelope() ? "couponMoney" : "discountMoney"));
                            // The id is read inside the add call, so a missing userCouponId throws
                            // before any list grows; earlier entries stay and the lists stay the
                            // same length.
                            couponIds.add(coupon.getString("userCouponId"));
                            couponMoneys.add(money);
                            // For example, a couponMoney of 5.5 yuan is stored as 550 cents and
                            // labelled from 550 / 100.0 with trailing zeros trimmed.
                            names.add("￥" + PriceFormatter.trimTrailingZeros(money / 100.0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The empty view stays visible when the server returns no usable coupons.
                    emptyView.setVisibility(names.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } else if ("-1".equals(responseCode)) {
                    // Code -1 carries a server message to show; any other non-success code gets
                    // the generic error.
                    MyToast.showMessage(CouponsUseActivity.this, "" + JsonUtils.parse(s, null, "responseMsg", -1));
                } else {
                    MyToast.showMessage(CouponsUseActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(CouponsUseActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the request if the screen closes before the list arrives.
        OkGo.getInstance().cancelTag(this);
    }
}

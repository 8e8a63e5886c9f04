/*
 * Coupon center: pages claimable coupons from couponCenter into an XListView and lets the user
 * claim one through userGetCoupon. pageNum, coupons and the adapter are shared: loadCoupons
 * requests the current page, appends its rows, turns load-more off on the last page and advances
 * pageNum, while onRefresh and the loginChanged broadcast first clear the list and reset to page
 * 1. A row's claim button records selectedPosition and calls claimCoupon, which sends signed-out
 * users to LoginActivity instead. onDestroy cancels tagged requests and unregisters the receiver.
 */
package com.evsalio.lequan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.CouponGet;
import com.evsalio.lequan.entity.MoreMenuItem;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MoreMenu;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponsActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

    private TextView titleView;
    private ImageView moreIcon;
    private FrameLayout moreLayout;
    private XListView listView;
    private TextView emptyView;

    private Intent intent;
    private CouponAdapter adapter;
    private List<CouponGet> coupons;
    private CustomLoadingDialog loadingDialog;
    private BroadcastReceiver refreshReceiver;
    /**
     * True until the first request starts, so only that request shows the dialog; later refreshes
     * rely on the list's own header and footer.
     */
    private boolean firstLoad = true;
    /**
     * Formats coupon start and expire millis as year.month.day, used for each row's validity
     * range.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private MyApplication app;

    /**
     * Index into coupons of the row whose claim button was tapped; set before claimCoupon and read
     * again in its success callback.
     */
    private int selectedPosition;
    private MoreMenu moreMenu;
    private String couponCenterUrl = "https://api.example/coupon/couponCenter.html?";
    private String userGetCouponUrl = "https://api.example/coupon/userGetCoupon.html?";
    /**
     * 1-based page to request next; advanced after each successful list response and reset to 1 by
     * refresh or a login change.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupons);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.coupons_center));

        moreIcon = (ImageView) findViewById(R.id.iv_do);
        moreIcon.setImageResource(R.drawable.ic_more_menu);
        moreLayout = (FrameLayout) findViewById(R.id.layout_do);
        moreLayout.setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.tv_no_data);

        listView = (XListView) findViewById(R.id.xlistview);
        coupons = new ArrayList<>();
        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);

        // Reload the list from the first page when the login state changes
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clearing first matters because loadCoupons appends; without it the reloaded page
                // would sit under the old rows.
                coupons.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                listView.setPullLoadEnable(true);
                loadCoupons();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginChanged");
        // Registered once here and unregistered in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);
        if (NetworkUtils.isNetworkConnected(this)) {
            loadCoupons();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    private void loadCoupons() {
        app = (MyApplication) getApplication();
        String sid = app.getUserToken();
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "" + pageNum);
        String url = null;
        // The token decides the URL: with one, the page query is signed with user params; without
        // one only the sign is appended, so signed-out visitors can still browse.
        if (sid != null) {
           url = RequestSigner.buildSignedStringQuery(couponCenterUrl, params, app);
        } else {
            // Copied into a String-to-Object map because appendSignToParams takes that type.
            url = RequestSigner.appendSignToParams(couponCenterUrl, new HashMap<String, Object>(params));
        }
        // All params are already in the URL; the tag ties the request to cancelTag in onDestroy.
        GetRequest request = OkGo.get(url).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                if (firstLoad) {
                    firstLoad = false;
                    loadingDialog = CustomLoadingDialog.createDialog(GetCouponsActivity.this);
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleCouponList(s, call, response);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(GetCouponsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after success or error, so the pull header and footer always stop; the
                // dialog may not exist yet, hence the null check.
                finishRefresh();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            public void handleCouponList(String response, Call call, Response response1) {
                String responseCode = "" + JsonUtils.parse(response, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    // Stays 0 if parsing fails, so it never equals pageNum and load-more stays on.
                    int allPageNum = 0;
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // The page payload sits under responseObj; its string is parsed again by
                        // JsonUtils to read the couponList array as CouponGet items.
                        JSONObject responseTarget = responseObj.getJSONObject("responseObj");
                        String couponsJson = responseTarget.toString();
                        List<CouponGet> couponGetList = (List<CouponGet>) JsonUtils.parse(couponsJson, new CouponGet(), "couponList", 1);
                        if (couponGetList != null) {
                            coupons.addAll(couponGetList);
                            couponGetList.clear();
                        }
                        allPageNum = responseTarget.getInt("pages");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Compares against the page just loaded: with pages 3, loading page 3 turns
                    // pull-up off, then pageNum becomes 4.
                    if (pageNum == allPageNum) {
                        listView.setPullLoadEnable(false);
                    }
                    pageNum++;
                    // An empty result with no earlier rows swaps in the empty view and turns
                    // load-more off; existing rows keep the list visible.
                    if (coupons != null && coupons.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.setPullLoadEnable(false);
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else if ("-1".equals(responseCode)) {
                    String responseMsg = "" + JsonUtils.parse(response, null, "responseMsg", -1);
                    MyToast.showMessage(GetCouponsActivity.this, responseMsg);
                } else {
                    MyToast.showMessage(GetCouponsActivity.this, getString(R.string.unknown_error));
                }
            }
        });
    }

    /**
     * Needs a token; without one it opens LoginActivity and sends nothing.
     */
    private void claimCoupon() {
        app = (MyApplication) getApplication();
        String sid = app.getUserToken();
        if (sid != null) {
            Map<String, String> params = new HashMap<>();
            // Relies on selectedPosition still matching the row in coupons when the request is
            // built.
            params.put("couponId", coupons.get(selectedPosition).getId());
            Map<String, String> urlParams = RequestSigner.addSignedUserStringParams(params, app);
            PostRequest request = OkGo.post(userGetCouponUrl).params(urlParams).tag(this);
            request.execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    if (loadingDialog == null) {
                        loadingDialog = CustomLoadingDialog.createDialog(GetCouponsActivity.this);
                    }
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    handleClaim(s, call, response);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    MyToast.showMessage(GetCouponsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }

                @Override
                public void onAfter(String s, Exception e) {
                    dismissLoading(s, e);
                }

                public void handleClaim(String response, Call call, Response response1) {
                    String responseCode = "" + JsonUtils.parse(response, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        MyToast.showMessage(GetCouponsActivity.this, "\u9886\u53d6\u6210\u529f,\u4f7f\u7528\u540e\u8fd8\u80fd\u9886\u53d6\u54e6\uff5e");
                        // Status 3 takes the adapter's third branch, light background and not
                        // clickable; updating the row locally avoids reloading the page.
                        coupons.get(selectedPosition).setGetCouponStatus(3);
                        adapter.notifyDataSetChanged();
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(response, null, "responseMsg", -1);
                        MyToast.showMessage(GetCouponsActivity.this, responseMsg);
                    } else {
                        MyToast.showMessage(GetCouponsActivity.this, getString(R.string.unknown_error));
                    }
                }


                public void dismissLoading(String s, Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_do:
                // Built on the first tap only; items and listener are set once and the same menu
                // is shown again later.
                if (moreMenu == null) {
                    moreMenu = new MoreMenu(this);
                    List<MoreMenuItem> moreMenuItems = new ArrayList<>();
                    moreMenuItems.add(new MoreMenuItem(null, "\u8fd4\u56de\u9996\u9875"));
                    moreMenuItems.add(new MoreMenuItem(null, "\u6211\u7684\u4f18\u60e0\u5238"));
                    moreMenu.setItems(moreMenuItems);
                    moreMenu.setOnMenuItemClickListener(new MoreMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Position 0 closes this screen and the WelfareActivity instance if
                            // one is live; position 1 opens CouponsActivity with flag "coupon"
                            // when signed in, otherwise LoginActivity.
                            switch (position) {
                                case 0:
                                    finish();
                                    if (WelfareActivity.instance != null) {
                                        WelfareActivity.instance.finish();
                                    }
                                    break;
                                case 1:
                                    app = (MyApplication) getApplication();
                                    if (app.getUserToken() != null) {
                                        intent = new Intent(GetCouponsActivity.this, CouponsActivity.class);
                                        intent.putExtra("flag", "coupon");
                                        startActivity(intent);
                                    } else {
                                        intent = new Intent(GetCouponsActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                moreMenu.showAt(moreLayout);
                break;
            default:
                break;
        }
    }

    private void finishRefresh() {
        // Both are stopped because one callback serves pull-to-refresh and load-more alike.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (this != null) {
            // Current time as abbreviated date plus time, shown by the list as the last refresh
            // stamp.
            String refreshTime = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            listView.setRefreshTime(refreshTime);
        }
    }

    @Override
    public void onRefresh() {
        // Re-enables pull-load in case the previous last page had turned it off, then requests
        // page 1 into an empty list.
        if (NetworkUtils.isNetworkConnected(this)) {
            coupons.clear();
            adapter.notifyDataSetChanged();
            pageNum = 1;
            listView.setPullLoadEnable(true);
            loadCoupons();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onLoadMore() {
        // Requests pageNum as already advanced by the previous response, so nothing is incremented
        // here.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadCoupons();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        // The receiver exists only if initViews ran.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    private class CouponAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private CouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons == null ? null : coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and reached again through the view tag
            // when Android recycles the row.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_coupons_get, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.rangeView = (TextView) convertView.findViewById(R.id.tv_range);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String cate = coupons.get(position).getCategoryId();
            String cateName = coupons.get(position).getCateName();
            // cateName is shown when categoryId is set, even if cateName is blank; the fixed
            // fallback label appears only when both are blank.
            if (StringUtils.isNotBlank(cate)) {
                viewHolder.typeView.setText(cateName);
            } else {
                if (StringUtils.isNotBlank(cateName)) {
                    viewHolder.typeView.setText(cateName);
                } else {
                    viewHolder.typeView.setText("\u5168\u54c1\u7c7b\u901a\u7528");
                }
            }
            // Amounts are divided by 100 before formatting: 15000 becomes 150.0 and 1050 becomes
            // 10.5.
            double full = coupons.get(position).getFullMoney() / 100.0;
            String fullMoney = PriceFormatter.trimTrailingZeros(full);
            viewHolder.rangeView.setText("\u6ee1" + fullMoney + "\u53ef\u7528");
            double discount = coupons.get(position).getDiscountMoney() / 100.0;
            String discountMoney = PriceFormatter.trimTrailingZeros(discount);
            viewHolder.moneyView.setText(discountMoney);
            // Start and expire times are epoch millis, joined into one range string with a
            // separator.
            long startTimeMills = coupons.get(position).getStartTime();
            String startTime = dateFormat.format(new Date(startTimeMills));
            long endTimeMills = coupons.get(position).getExpireTime();
            String endTime = dateFormat.format(new Date(endTimeMills));
            viewHolder.timeView.setText(startTime + "\uff5e" + endTime);
            // Status 1 gets the stronger red and a click handler; statuses 2 and 3 get the light
            // red with clicking turned off.
            switch (coupons.get(position).getGetCouponStatus()) {
                case 1:
                    viewHolder.statusView.setText("\u7acb\u5373\u9886\u53d6");
                    viewHolder.statusView.setBackgroundColor(ContextCompat.getColor(GetCouponsActivity.this, R.color.coupons_red));
                    viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is final, so each row's listener records its own index
                            // before claiming.
                            selectedPosition = position;
                            claimCoupon();
                        }
                    });
                    break;
                case 2:
                    viewHolder.statusView.setText("\u5df2\u9886\u5b8c");
                    viewHolder.statusView.setBackgroundColor(ContextCompat.getColor(GetCouponsActivity.this, R.color.coupons_light_red));
                    viewHolder.statusView.setClickable(false);
                    break;
                case 3:
                    viewHolder.statusView.setText("\u5df2\u9886\u53d6");
                    viewHolder.statusView.setBackgroundColor(ContextCompat.getColor(GetCouponsActivity.this, R.color.coupons_light_red));
                    viewHolder.statusView.setClickable(false);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Caches the five text views of one row so getView skips findViewById on reuse.
         */
        class ViewHolder {

            private TextView moneyView;
            private TextView typeView;
            private TextView rangeView;
            private TextView timeView;
            private TextView statusView;

        }

    }

}

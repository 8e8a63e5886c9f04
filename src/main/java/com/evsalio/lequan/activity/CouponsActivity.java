/*
 * Shows the signed-in user's red envelopes or coupons in three swipeable pages: unused, used and
 * expired. Each page has its own list, adapter, page counter and generation counter, and is filled
 * by a signed POST to one coupon-list endpoint that differs only by the status parameter. Each
 * accepted response appends parsed coupons to that page's list, updates the page's count label,
 * advances its page number, and shows either the list or an empty message. Pull-to-refresh or a
 * switch between red envelopes and coupons clears the affected lists and bumps their generation,
 * so late responses for the old contents are dropped. Requests carry the activity as their tag and
 * are cancelled in onDestroy.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Coupon;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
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

/**
 * Handles clicks on the type tabs and status tabs, and acts as the XListView listener for all
 * three pages; onRefresh and onLoadMore decide which page to serve from currentTab.
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

    //"我的优惠券"以及"我的红包"
    private TextView headerTitleView, redEnvelopeTab, couponsTab;
    //未使用, 已使用, 已过期
    private TextView unusedCountView, usedCountView, overdatedCountView;
    /**
     * One empty-state text per page, shown in place of the list when that page's list holds
     * nothing after a successful load; its text depends on whether red envelopes or coupons are
     * shown.
     */
    private TextView unusedEmptyView, usedEmptyView, overdatedEmptyView;
    //未使用, 已使用, 已过期
    private LinearLayout unusedTabLayout, usedTabLayout, overdatedTabLayout;
    //未使用, 已使用, 已过期
    private View unusedIndicator, usedIndicator, overdatedIndicator;

    /**
     * Pager positions 0, 1 and 2 map to unused, used and expired, the same order used by
     * currentTab, updateTabColors and the status tab clicks.
     */
    private ViewPager viewPager;
    /**
     * Filled in initViews in the fixed order unused, used, expired; CouponPagerAdapter indexes it
     * by pager position.
     */
    private List<View> pageViews;

    /**
     * Three inflations of the same layout, so each page has its own XListView and empty text under
     * the same ids, found through the page view rather than the activity.
     */
    private View unusedPage, usedPage, overdatedPage;
    private XListView unusedListView, usedListView, overdatedListView;
    /**
     * Created and shown only by the first unused-page request (see onBefore there); only that
     * request's onAfter dismisses it.
     */
    private CustomLoadingDialog loadingDialog;

    /**
     * Each adapter reads its matching outer list directly, so changing a list must be followed by
     * notifyDataSetChanged before the list view asks for rows again.
     */
    private UnusedCouponAdapter unusedAdapter;
    private UsedCouponAdapter usedAdapter;
    private OverdatedCouponAdapter overdatedAdapter;

    /**
     * Page lists that grow by one server page per accepted response and are emptied on refresh or
     * type switch; they are touched from the OkGo callbacks and the adapters.
     */
    private List<Coupon> unusedCoupons, overdatedCoupons, usedCoupons;
    /**
     * Reassigned at the start of every load and handed to RequestSigner to build the posted
     * parameters.
     */
    private MyApplication app;
    //未使用0, 已使用1, 已过期2
    private int currentTab = 0;
    //红包TAB
    private boolean isRedEnvelopeTab = true;

    /**
     * Shared by all three adapters to show coupon start and expiry times as year.month.day.
     */
    private SimpleDateFormat dateFormat;
    /**
     * couponFlag comes from the "flag" intent extra, where "coupon" opens on the coupon type
     * instead of red envelopes; couponListUrl is the endpoint every page posts to.
     */
    private String couponFlag, couponListUrl;
    //标记第一次加载数据
    private boolean firstLoad;
    //未使用优惠券页码
    private int unusedPageNumber;
    //已使用优惠券页码
    private int usedPageNumber;
    //已过期优惠券页码
    private int overdatedPageNumber;
    // Raised whenever a page's list is reset, so responses to earlier requests are ignored.
    private int unusedGeneration, usedGeneration, overdatedGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // State is set before initViews because initViews can start the first requests, which read
        // the page numbers, the URL and the flag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        // Defaults to empty so the comparison in initViews has a value even without extras.
        couponFlag = "";
        // Page numbers are 1-based; each accepted response moves its page's counter to the next
        // page.
        unusedPageNumber = 1;
        usedPageNumber = 1;
        overdatedPageNumber = 1;
        // Lets the first unused-page request show the loading dialog once; onBefore clears it.
        firstLoad = true;
        couponListUrl = "https://app.shop.example/coupon/userCouponList.html?";
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing or blank extra is reset to "" below, so only an exact "coupon" changes the
            // starting type.
            couponFlag = bundle.getString("flag");
            if (!StringUtils.isNotBlank(couponFlag)) {
                couponFlag = "";
            }
        }
        // Views are bound and the first loads are started only after the flag is read, because the
        // flag decides the couponType sent.
        initViews();
    }

    /**
     * Binds the header, type tabs, status tabs, pager and the three lists, then starts loading all
     * three statuses if a network is available. The count views must be found before selectTab
     * runs, since selectTab writes into them.
     */
    private void initViews() {
        headerTitleView = (TextView) findViewById(R.id.tv_header);
        headerTitleView.setText(getString(R.string.my_privilege));
        redEnvelopeTab = (TextView) findViewById(R.id.tv_red_envelope);
        redEnvelopeTab.setOnClickListener(this);
        couponsTab = (TextView) findViewById(R.id.tv_coupons);
        couponsTab.setOnClickListener(this);

        unusedCountView = (TextView) findViewById(R.id.tv_unused);
        usedCountView = (TextView) findViewById(R.id.tv_used);
        overdatedCountView = (TextView) findViewById(R.id.tv_overdated);
        //切换到优惠券tab
        if ("coupon".equals(couponFlag)) {
            isRedEnvelopeTab = false;
            selectTab(1);
        }

        //未使用, 已使用, 已过期
        unusedTabLayout = (LinearLayout) findViewById(R.id.ll_unused);
        unusedTabLayout.setOnClickListener(this);
        usedTabLayout = (LinearLayout) findViewById(R.id.ll_used);
        usedTabLayout.setOnClickListener(this);
        overdatedTabLayout = (LinearLayout) findViewById(R.id.ll_overdated);
        overdatedTabLayout.setOnClickListener(this);

        //未使用, 已使用, 已过期
        unusedIndicator = findViewById(R.id.view_unused);
        usedIndicator = findViewById(R.id.view_used);
        overdatedIndicator = findViewById(R.id.view_overdated);

        // Pages are attached to the pager before their lists are bound; binding uses the inflated
        // page views, not the pager.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageViews = new ArrayList<>();

        //未使用
        unusedPage = getLayoutInflater().inflate(R.layout.view_pager_coupons, null);
        //已使用
        usedPage = getLayoutInflater().inflate(R.layout.view_pager_coupons, null);
        //已过期
        overdatedPage = getLayoutInflater().inflate(R.layout.view_pager_coupons, null);

        pageViews.add(unusedPage);
        pageViews.add(usedPage);
        pageViews.add(overdatedPage);

        //绑定数据源
        viewPager.setAdapter(new CouponPagerAdapter());
        // Page changes go through updateTabColors, which also sets currentTab; refresh and
        // load-more act on the page chosen this way.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Opens on the unused page, matching the initial currentTab value of 0.
        viewPager.setCurrentItem(0);

        //未使用数据
        unusedCoupons = new ArrayList<>();
        unusedListView = (XListView) unusedPage.findViewById(R.id.xlistview);
        unusedEmptyView = (TextView) unusedPage.findViewById(R.id.tv_no_data);
        unusedAdapter = new UnusedCouponAdapter(this);
        unusedListView.setAdapter(unusedAdapter);
        unusedListView.setXListViewListener(this);
        // Re-enabled on each reset so a page that hit its end can load further pages after a
        // refresh.
        unusedListView.setPullLoadEnable(true);

        //已使用数据
        usedCoupons = new ArrayList<>();
        usedListView = (XListView) usedPage.findViewById(R.id.xlistview);
        usedEmptyView = (TextView) usedPage.findViewById(R.id.tv_no_data);
        usedAdapter = new UsedCouponAdapter(this);
        usedListView.setAdapter(usedAdapter);
        usedListView.setXListViewListener(this);
        usedListView.setPullLoadEnable(true);

        //已过期数据
        overdatedCoupons = new ArrayList<>();
        overdatedListView = (XListView) overdatedPage.findViewById(R.id.xlistview);
        overdatedEmptyView = (TextView) overdatedPage.findViewById(R.id.tv_no_data);
        overdatedAdapter = new OverdatedCouponAdapter(this);
        overdatedListView.setAdapter(overdatedAdapter);
        overdatedListView.setXListViewListener(this);
        overdatedListView.setPullLoadEnable(true);

        // When offline nothing is requested here; lists stay empty until a pull-to-refresh finds a
        // network.
        if (NetworkUtils.isNetworkConnected(this)) {
            //未使用
            loadUnusedCoupons();
            //已使用
            loadUsedCoupons();
            //已过期
            loadOverdatedCoupons();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * 加载未使用优惠券
     */
    private void loadUnusedCoupons() {
        // Builds the request for the next unused page: pageNumber from unusedPageNumber,
        // couponType 1 for red envelopes or 2 for coupons, and status 1. Success appends to
        // unusedCoupons and updates the label, page state and visibility; onAfter stops the list's
        // indicators in every case.
        app = (MyApplication) getApplication();
        Map<String, String> param = new HashMap<>();
        // Sends the page number that has not been loaded yet; a failed request leaves it
        // unchanged, so the next load-more asks for the same page again.
        param.put("pageNumber", "" + unusedPageNumber);
        if (isRedEnvelopeTab) {
            //优惠券类型1:红包 2:优惠券
            param.put("couponType", "1");
        } else {
            //优惠券类型1:红包 2:优惠券
            param.put("couponType", "2");
        }
        //优惠券状态1:未使用 2:已使用 3:已过期
        param.put("status", "1");
        // The posted map is the one RequestSigner returns, built from param and the application
        // object, not param itself.
        Map<String, String> signParam = RequestSigner.addSignedUserStringParams(param, app);
        // Captures the generation current when the request is sent; any reset of this page bumps
        // the field, making this request stale.
        final int generation = unusedGeneration;
        // Tagging with the activity lets onDestroy cancel every request of this screen in one
        // call.
        OkGo.post(couponListUrl).params(signParam).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Example: a request sent at generation 0 returns after a pull-to-refresh raised
                // unusedGeneration to 1; its rows belong to the cleared list and page number, so
                // it is dropped instead of being appended. onAfter still runs and stops the
                // indicators.
                if (generation != unusedGeneration) {
                    return;
                }
                // A blank body shows a network toast. A non-blank body whose responseCode is not 1
                // changes nothing here: no rows, no label, no page advance.
                if (StringUtils.isNotBlank(s)) {
                    // Whatever JsonUtils.parse returns for responseCode, -1 when passed as the
                    // fallback, is turned into text before comparing with "1".
                    if ("1".equals("" + JsonUtils.parse(s, null, "responseCode", -1))) {
                        // Both stay 0 if parsing throws before they are assigned, so the label
                        // then reads (0).
                        int totalCount = 0, pages = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject responseObj = jsonObject.getJSONObject("responseObj");
                            String couponObj = responseObj.toString();
                            // Parses couponList out of responseObj into Coupon objects; the
                            // template instance and mode 1 are passed through to JsonUtils.
                            List<Coupon> coupons = (List<Coupon>) JsonUtils.parse(couponObj, new Coupon(), "couponList", 1);
                            if (coupons != null) {
                                // The parsed rows are copied into the page list, then the
                                // temporary list is cleared.
                                unusedCoupons.addAll(coupons);
                                coupons.clear();
                            }
                            // getInt throws when pages is absent; the catch leaves pages at 0,
                            // which never equals a page number of 1 or more, so pull-load stays on
                            // unless the list is empty.
                            pages = responseObj.getInt("pages");
                            // A null or absent totalCount leaves the count at 0 instead of
                            // throwing.
                            if (!responseObj.isNull("totalCount")) {
                                totalCount = responseObj.getInt("totalCount");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The label shows the server's total, not the number of rows loaded so
                        // far.
                        unusedCountView.setText("未使用(" + totalCount + ")");
                        // Example: pages is 3 and page 3 has just arrived, so pull-load is turned
                        // off; the counter still becomes 4, but load-more can no longer request
                        // it.
                        if (unusedPageNumber == pages) {
                            unusedListView.setPullLoadEnable(false);
                        }
                        // Advances on every accepted code-1 response, even if parsing failed, so
                        // the next load-more asks for the following page.
                        unusedPageNumber++;
                        // Empty after appending means no unused rows at all, so the list and
                        // pull-load are hidden and the empty text names the current type.
                        if (unusedCoupons == null || unusedCoupons.size() == 0) {
                            unusedListView.setPullLoadEnable(false);
                            unusedListView.setVisibility(View.GONE);
                            if (isRedEnvelopeTab) {
                                unusedEmptyView.setText("暂无该红包～");
                            } else {
                                unusedEmptyView.setText("暂无该优惠券～");
                            }
                            unusedEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            unusedListView.setVisibility(View.VISIBLE);
                            unusedEmptyView.setVisibility(View.GONE);
                            // The adapter reads unusedCoupons directly, so this call is what shows
                            // the appended rows.
                            unusedAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    MyToast.showMessage(CouponsActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

            // firstLoad is cleared on the first unused request, so the dialog appears once per
            // activity and later refreshes rely on the list's own indicators.
            @Override
            public void onBefore(BaseRequest request) {
                if (firstLoad) {
                    firstLoad = false;
                    loadingDialog = CustomLoadingDialog.createDialog(CouponsActivity.this);
                    loadingDialog.show();
                }
            }

            // Runs after success or failure, so the pull-to-refresh and load-more indicators stop
            // even when the body is blank or the request errors.
            @Override
            public void onAfter(String s, Exception e) {
                finishLoading(unusedListView);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 加载已使用优惠券
     */
    private void loadUsedCoupons() {
        // Same flow as loadUnusedCoupons for status 2, writing to usedCoupons, usedPageNumber and
        // usedCountView, with no loading dialog.
        app = (MyApplication) getApplication();
        Map<String, String> param = new HashMap<>();
        param.put("pageNumber", "" + usedPageNumber);
        if (isRedEnvelopeTab) {
            //优惠券类型1:红包 2:优惠券
            param.put("couponType", "1");
        } else {
            //优惠券类型1:红包 2:优惠券
            param.put("couponType", "2");
        }
        //优惠券状态1:未使用 2:已使用 3:已过期
        param.put("status", "2");
        Map<String, String> signParam = RequestSigner.addSignedUserStringParams(param, app);
        // Stale check against usedGeneration, which onRefresh and reloadAllCoupons bump when they
        // clear this page.
        final int generation = usedGeneration;
        OkGo.post(couponListUrl).params(signParam).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Drops the response without touching the list or page number when the page was
                // reset after this request was sent.
                if (generation != usedGeneration) {
                    return;
                }
                if (StringUtils.isNotBlank(s)) {
                    if ("1".equals("" + JsonUtils.parse(s, null, "responseCode", -1))) {
                        int totalCount = 0, pages = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject responseObj = jsonObject.getJSONObject("responseObj");
                            String couponObj = responseObj.toString();
                            List<Coupon> coupons = (List<Coupon>) JsonUtils.parse(couponObj, new Coupon(), "couponList", 1);
                            if (coupons != null) {
                                usedCoupons.addAll(coupons);
                                coupons.clear();
                            }
                            pages = responseObj.getInt("pages");
                            if (!responseObj.isNull("totalCount")) {
                                totalCount = responseObj.getInt("totalCount");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        usedCountView.setText("已使用(" + totalCount + ")");
                        // Same last-page rule as the unused page: equality with pages turns off
                        // pull-load before the counter advances.
                        if (usedPageNumber == pages) {
                            usedListView.setPullLoadEnable(false);
                        }
                        usedPageNumber++;
                        // Shows the used page's empty text, worded for the current type, when no
                        // used rows arrived.
                        if (usedCoupons == null || usedCoupons.size() == 0) {
                            usedListView.setPullLoadEnable(false);
                            usedListView.setVisibility(View.GONE);
                            if (isRedEnvelopeTab) {
                                usedEmptyView.setText("暂无该红包～");
                            } else {
                                usedEmptyView.setText("暂无该优惠券～");
                            }
                            usedEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            usedListView.setVisibility(View.VISIBLE);
                            usedEmptyView.setVisibility(View.GONE);
                            usedAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    MyToast.showMessage(CouponsActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

            // Only stops this list's indicators; the shared loading dialog belongs to the unused
            // request.
            @Override
            public void onAfter(String s, Exception e) {
                finishLoading(usedListView);
            }
        });
    }

    /**
     * 加载已过期优惠券
     */
    private void loadOverdatedCoupons() {
        // Same flow as the other two loaders for status 3, writing to overdatedCoupons,
        // overdatedPageNumber and overdatedCountView.
        app = (MyApplication) getApplication();
        Map<String, String> param = new HashMap<>();
        param.put("pageNumber", "" + overdatedPageNumber);
        if (isRedEnvelopeTab) {
            //优惠券类型1:红包 2:优惠券
            param.put("couponType", "1");
        } else {
            //优惠券类型1:红包 2:优惠券
            param.put("couponType", "2");
        }
        //优惠券状态1:未使用 2:已使用 3:已过期
        param.put("status", "3");
        Map<String, String> signParam = RequestSigner.addSignedUserStringParams(param, app);
        // Paired with overdatedGeneration so responses from before a refresh or type switch are
        // discarded.
        final int generation = overdatedGeneration;
        OkGo.post(couponListUrl).params(signParam).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (generation != overdatedGeneration) {
                    return;
                }
                if (StringUtils.isNotBlank(s)) {
                    if ("1".equals("" + JsonUtils.parse(s, null, "responseCode", -1))) {
                        int totalCount = 0, pages = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject responseObj = jsonObject.getJSONObject("responseObj");
                            String couponObj = responseObj.toString();
                            List<Coupon> coupons = (List<Coupon>) JsonUtils.parse(couponObj, new Coupon(), "couponList", 1);
                            if (coupons != null) {
                                overdatedCoupons.addAll(coupons);
                                coupons.clear();
                            }
                            pages = responseObj.getInt("pages");
                            if (!responseObj.isNull("totalCount")) {
                                totalCount = responseObj.getInt("totalCount");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        overdatedCountView.setText("已过期(" + totalCount + ")");
                        // Stops pull-load once the page just loaded equals the reported page
                        // count.
                        if (overdatedPageNumber == pages) {
                            overdatedListView.setPullLoadEnable(false);
                        }
                        overdatedPageNumber++;
                        if (overdatedCoupons == null || overdatedCoupons.size() == 0) {
                            overdatedListView.setPullLoadEnable(false);
                            overdatedListView.setVisibility(View.GONE);
                            if (isRedEnvelopeTab) {
                                overdatedEmptyView.setText("暂无该红包～");
                            } else {
                                overdatedEmptyView.setText("暂无该优惠券～");
                            }
                            overdatedEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            overdatedListView.setVisibility(View.VISIBLE);
                            overdatedEmptyView.setVisibility(View.GONE);
                            overdatedAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    MyToast.showMessage(CouponsActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Ends refresh and load-more on this list whatever the outcome, matching the other
                // two loaders.
                finishLoading(overdatedListView);
            }
        });
    }

    /**
     * 更新TAB颜色值
     */
    private void updateTabColors(int position) {
        if (position == 0) {
            currentTab = 0;
            unusedCountView.setTextColor(getResources().getColor(R.color.lequan_gradual_red_right));
            overdatedCountView.setTextColor(getResources().getColor(R.color.lequan_header_title));
            usedCountView.setTextColor(getResources().getColor(R.color.lequan_header_title));
            unusedIndicator.setBackgroundColor(getResources().getColor(R.color.lequan_gradual_red_right));
            overdatedIndicator.setBackgroundColor(getResources().getColor(R.color.WHITE));
            usedIndicator.setBackgroundColor(getResources().getColor(R.color.WHITE));
        } else if (position == 1) {
            currentTab = 1;
            unusedCountView.setTextColor(getResources().getColor(R.color.lequan_header_title));
            overdatedCountView.setTextColor(getResources().getColor(R.color.lequan_header_title));
            usedCountView.setTextColor(getResources().getColor(R.color.lequan_gradual_red_right));
            unusedIndicator.setBackgroundColor(getResources().getColor(R.color.WHITE));
            overdatedIndicator.setBackgroundColor(getResources().getColor(R.color.WHITE));
            usedIndicator.setBackgroundColor(getResources().getColor(R.color.lequan_gradual_red_right));
        } else {
            currentTab = 2;
            unusedCountView.setTextColor(getResources().getColor(R.color.lequan_header_title));
            overdatedCountView.setTextColor(getResources().getColor(R.color.lequan_gradual_red_right));
            usedCountView.setTextColor(getResources().getColor(R.color.lequan_header_title));
            unusedIndicator.setBackgroundColor(getResources().getColor(R.color.WHITE));
            overdatedIndicator.setBackgroundColor(getResources().getColor(R.color.lequan_gradual_red_right));
            usedIndicator.setBackgroundColor(getResources().getColor(R.color.WHITE));
        }
    }

    /**
     * Type tab clicks reset and reload all pages only when the type actually changes; status tab
     * clicks just move the pager, whose listener updates colours and currentTab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_red_envelope:
                // isRedEnvelopeTab must change before reloadAllCoupons, because each loader reads
                // it to choose couponType 1 or 2.
                if (!isRedEnvelopeTab) {
                    selectTab(0);
                    isRedEnvelopeTab = true;
                    reloadAllCoupons();
                }
                break;
            case R.id.tv_coupons:
                if (isRedEnvelopeTab) {
                    selectTab(1);
                    isRedEnvelopeTab = false;
                    reloadAllCoupons();
                }
                break;
            //未使用的
            case R.id.ll_unused:
                // setCurrentItem triggers onPageSelected when the page changes, which updates
                // currentTab and the tab colours.
                viewPager.setCurrentItem(0);
                break;
            //已使用的
            case R.id.ll_used:
                viewPager.setCurrentItem(1);
                break;
            //已过期的
            case R.id.ll_overdated:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 重新加载所有数据
     */
    private void reloadAllCoupons() {
        //加载未使用
        unusedCoupons.clear();
        // Notifying right after clearing keeps the list view from asking the adapter for rows that
        // no longer exist.
        unusedAdapter.notifyDataSetChanged();
        this.unusedPageNumber = 1;
        // Bumping the generation makes any in-flight unused request stale, so its rows cannot land
        // in the freshly cleared list.
        unusedGeneration++;
        // Re-enabled because the old list may have reached its last page and turned pull-load off.
        unusedListView.setPullLoadEnable(true);
        loadUnusedCoupons();
        //加载已使用
        usedCoupons.clear();
        usedAdapter.notifyDataSetChanged();
        this.usedPageNumber = 1;
        usedGeneration++;
        usedListView.setPullLoadEnable(true);
        loadUsedCoupons();
        //加载已过期
        overdatedCoupons.clear();
        overdatedAdapter.notifyDataSetChanged();
        this.overdatedPageNumber = 1;
        overdatedGeneration++;
        overdatedListView.setPullLoadEnable(true);
        loadOverdatedCoupons();
    }

    /**
     * 选中TAB
     */
    private void selectTab(int position) {
        unusedCountView.setText("未使用(0)");
        usedCountView.setText("已使用(0)");
        overdatedCountView.setText("已过期(0)");
        switch (position) {
            //红包TAB
            case 0:
                redEnvelopeTab.setTextColor(getResources().getColor(R.color.lequan_gradual_red_right));
                couponsTab.setTextColor(getResources().getColor(R.color.lequan_header_title));
                break;
            //优惠券TAB
            case 1:
                redEnvelopeTab.setTextColor(getResources().getColor(R.color.lequan_header_title));
                couponsTab.setTextColor(getResources().getColor(R.color.lequan_gradual_red_right));
                break;
        }
    }

    /**
     * 完成刷新
     */
    private void finishLoading(XListView xListView) {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        if (this != null) {
            String lastFreshTime = DateUtils.formatDateTime(getApplicationContext(), System
                    .currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            xListView.setRefreshTime(lastFreshTime);
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkConnected(this)) {
            //刷新当前Tab
            switch (currentTab) {
                ///未使用
                case 0:
                    unusedCoupons.clear();
                    unusedAdapter.notifyDataSetChanged();
                    unusedPageNumber = 1;
                    // Older responses for this page now fail the generation check and are ignored.
                    unusedGeneration++;
                    unusedListView.setPullLoadEnable(true);
                    loadUnusedCoupons();
                    break;
                //已使用
                case 1:
                    usedCoupons.clear();
                    usedAdapter.notifyDataSetChanged();
                    usedPageNumber = 1;
                    usedGeneration++;
                    usedListView.setPullLoadEnable(true);
                    loadUsedCoupons();
                    break;
                //已过期
                case 2:
                    overdatedCoupons.clear();
                    overdatedAdapter.notifyDataSetChanged();
                    overdatedPageNumber = 1;
                    overdatedGeneration++;
                    overdatedListView.setPullLoadEnable(true);
                    loadOverdatedCoupons();
                    break;
            }
        } else {
            // Offline refresh shows a toast without stopping the list's refresh indicator, since
            // no request runs and onAfter never fires.
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onLoadMore() {
        if (NetworkUtils.isNetworkConnected(this)) {
            switch (currentTab) {
                //未使用
                case 0:
                    loadUnusedCoupons();
                    break;
                //已使用
                case 1:
                    loadUsedCoupons();
                    break;
                //已过期
                case 2:
                    loadOverdatedCoupons();
                    break;
            }
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity, so their callbacks do not run against
        // the destroyed screen.
        super.onDestroy();
        //取消本页面的请求
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Serves the three fixed page views. Each page is its own key object, so isViewFromObject is
     * an identity test and destroyItem removes the same view instantiateItem added.
     */
    class CouponPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // Returns the view itself as the key, which isViewFromObject compares by reference.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }

    /**
     * Only page selection matters; scroll callbacks are left empty.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * position:0展示未使用的数据;position:1展示已使用的数据;position:2展示已过期的数据;
         *
         * @param position
         */
        @Override
        public void onPageSelected(int position) {
            // Keeps currentTab and the tab highlight in step with swipes as well as tab clicks.
            updateTabColors(position);
        }
    }

    /**
     * Row adapter for the unused page; it reads the outer unusedCoupons list at each call, so it
     * needs no data of its own beyond the inflater.
     */
    private class UnusedCouponAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private UnusedCouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty rather than throwing.
            return unusedCoupons == null ? 0 : unusedCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return unusedCoupons == null ? null : unusedCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, since coupons carry no id used here.
            return position;
        }

        /**
         * Reuses a recycled row through its holder when one is given. Type "1" shows the coupon
         * amount as red-envelope cash; type "2" shows the discount amount, the spend threshold and
         * the category or an all-category label. Every row then shows its start and expiry time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnusedCouponHolder holder = null;
            // Finds the four text views once per inflated row and stores them in the tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_coupons_unused, parent, false);
                holder = new UnusedCouponHolder();
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                holder.rangeView = (TextView) convertView.findViewById(R.id.tv_range);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (UnusedCouponHolder) convertView.getTag();
            }
            //优惠券类型1:红包 2:优惠券
            String couponType = unusedCoupons.get(position).getCouponType();
            //优惠券分类
            String categoryName = unusedCoupons.get(position).getCategoryName();
            // Money strings go through PriceFormatter.trimTrailingZeros before display.
            if ("1".equals(couponType)) {
                //红包
                String couponMoney = PriceFormatter.trimTrailingZeros(unusedCoupons.get(position)
                        .getCouponMoney());
                holder.moneyView.setText(couponMoney);
                holder.typeView.setText("全场通用红包");
                holder.rangeView.setText("直抵现金");
            } else if ("2".equals(couponType)) {
                //优惠券
                String fullMoney = PriceFormatter.trimTrailingZeros(unusedCoupons.get(position)
                        .getFullMoney());
                String discountMoney = PriceFormatter.trimTrailingZeros(unusedCoupons.get(position).getDiscountMoney());
                holder.moneyView.setText(discountMoney);
                // The threshold is wrapped in a fixed phrase, so a fullMoney of "100" is shown as
                // 满100元可用.
                holder.rangeView.setText("满" + fullMoney + "元可用");
                // A blank category falls back to the all-category label.
                if (StringUtils.isNotBlank(categoryName)) {
                    holder.typeView.setText(categoryName);
                } else {
                    holder.typeView.setText("全品类通用");
                }
            }
            //设置开始和结束日期
            long startTime = unusedCoupons.get(position).getStartTime();
            long overTime = unusedCoupons.get(position).getExpireTime();
            String startDate = dateFormat.format(new Date(startTime));
            String overDate = dateFormat.format(new Date(overTime));
            holder.timeView.setText(startDate + "～" + overDate);
            return convertView;
        }

        /**
         * Caches the row's amount, type, range and date views so getView does not look them up
         * again.
         */
        class UnusedCouponHolder {
            private TextView moneyView, typeView, rangeView, timeView;
        }
    }

    /**
     * Same row logic as UnusedCouponAdapter, backed by usedCoupons and inflating
     * item_coupons_used.
     */
    private class UsedCouponAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private UsedCouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows usedCoupons, so the list must be notified after every change to
            // it.
            return usedCoupons == null ? 0 : usedCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return usedCoupons == null ? null : usedCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UsedCouponHolder holder = null;
            if (convertView == null) {
                // Uses the used-coupon row layout; the ids looked up are the same as on the unused
                // page.
                convertView = inflater.inflate(R.layout.item_coupons_used, parent, false);
                holder = new UsedCouponHolder();
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                holder.rangeView = (TextView) convertView.findViewById(R.id.tv_range);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (UsedCouponHolder) convertView.getTag();
            }
            //优惠券类型1:红包 2:优惠券
            String couponType = usedCoupons.get(position).getCouponType();
            //优惠券分类
            String categoryName = usedCoupons.get(position).getCategoryName();
            if ("1".equals(couponType)) {
                //红包
                String couponMoney = PriceFormatter.trimTrailingZeros(usedCoupons.get(position)
                        .getCouponMoney());
                holder.moneyView.setText(couponMoney);
                holder.typeView.setText("全场通用红包");
                holder.rangeView.setText("直抵现金");
            } else if ("2".equals(couponType)) {
                //优惠券
                String fullMoney = PriceFormatter.trimTrailingZeros(usedCoupons.get(position)
                        .getFullMoney());
                String discountMoney = PriceFormatter.trimTrailingZeros(usedCoupons.get(position).getDiscountMoney());
                holder.moneyView.setText(discountMoney);
                holder.rangeView.setText("满" + fullMoney + "元可用");
                if (StringUtils.isNotBlank(categoryName)) {
                    holder.typeView.setText(categoryName);
                } else {
                    holder.typeView.setText("全品类通用");
                }
            }
            //设置开始和结束日期
            long startTime = usedCoupons.get(position).getStartTime();
            long overTime = usedCoupons.get(position).getExpireTime();
            String startDate = dateFormat.format(new Date(startTime));
            String overDate = dateFormat.format(new Date(overTime));
            holder.timeView.setText(startDate + "～" + overDate);
            return convertView;
        }

        /**
         * Holder for a used-coupon row, stored in the row's tag.
         */
        class UsedCouponHolder {
            private TextView moneyView, typeView, rangeView, timeView;
        }
    }

    /**
     * Same row logic again, backed by overdatedCoupons and inflating item_coupons_overdated.
     */
    private class OverdatedCouponAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private OverdatedCouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty; otherwise the count is the expired rows loaded so far.
            return overdatedCoupons == null ? 0 : overdatedCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return overdatedCoupons == null ? null : overdatedCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OverdatedCouponHolder holder = null;
            if (convertView == null) {
                // Uses the expired-coupon row layout; the four ids match the other two row
                // layouts.
                convertView = inflater.inflate(R.layout.item_coupons_overdated, parent, false);
                holder = new OverdatedCouponHolder();
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                holder.rangeView = (TextView) convertView.findViewById(R.id.tv_range);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (OverdatedCouponHolder) convertView.getTag();
            }
            //优惠券类型1:红包 2:优惠券
            String couponType = overdatedCoupons.get(position).getCouponType();
            //优惠券分类
            String categoryName = overdatedCoupons.get(position).getCategoryName();
            // The type decides which amounts appear: "1" shows couponMoney as cash, "2" shows
            // discountMoney with the fullMoney threshold.
            if ("1".equals(couponType)) {
                //红包
                String couponMoney = PriceFormatter.trimTrailingZeros(overdatedCoupons.get(position)
                        .getCouponMoney());
                holder.moneyView.setText(couponMoney);
                holder.typeView.setText("全场通用红包");
                holder.rangeView.setText("直抵现金");
            } else if ("2".equals(couponType)) {
                //优惠券
                String fullMoney = PriceFormatter.trimTrailingZeros(overdatedCoupons.get(position)
                        .getFullMoney());
                String discountMoney = PriceFormatter.trimTrailingZeros(overdatedCoupons.get(position).getDiscountMoney());
                holder.moneyView.setText(discountMoney);
                holder.rangeView.setText("满" + fullMoney + "元可用");
                if (StringUtils.isNotBlank(categoryName)) {
                    holder.typeView.setText(categoryName);
                } else {
                    holder.typeView.setText("全品类通用");
                }
            }
            //设置开始和结束日期
            long startTime = overdatedCoupons.get(position).getStartTime();
            long overTime = overdatedCoupons.get(position).getExpireTime();
            String startDate = dateFormat.format(new Date(startTime));
            String overDate = dateFormat.format(new Date(overTime));
            holder.timeView.setText(startDate + "～" + overDate);
            return convertView;
        }

        /**
         * Holder for an expired-coupon row, set as the row's tag on first inflation.
         */
        class OverdatedCouponHolder {
            private TextView moneyView, typeView, rangeView, timeView;
        }
    }
}

/*
 * Shows the user's orders as six status tabs over one RecyclerView, which holds either a paged
 * order list or a paged return-order list. The `status` field drives the screen: the tabs set it,
 * selectTab highlights it, and loadOrders uses it to pick the endpoint, parameters and adapter.
 * refreshList resets paging and increments loadGeneration so that late responses from an earlier
 * tab are dropped. Row buttons open a confirm popup or post pay-check, cancel, remind or
 * confirm-receipt requests; most successful actions broadcast "account" and reload. A
 * self-restarting one-minute timer redraws the order rows every second so their countdown texts
 * stay current.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.OrderItem;
import com.evsalio.lequan.entity.OrderM;
import com.evsalio.lequan.entity.ReturnOrderItem;
import com.evsalio.lequan.util.CryptoUtils;
import com.evsalio.lequan.util.CountdownFormat;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.OrderListBuilder;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.TimeUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PromptPopup;
import com.evsalio.lequan.view.RefreshHeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的订单页面
 * */
public class OrdersActivity extends BaseActivity implements OnClickListener {

    /**
     * Static handle to the live screen, set in onCreate. onDestroy clears it only while it still
     * points at the instance being destroyed, so an older instance finishing late does not wipe
     * the reference held by a newer one.
     */
    public static OrdersActivity sInstance;

    /**
     * Shared by every navigation and broadcast in the class. Each use builds a new Intent and
     * overwrites this field before starting or sending it, so no state carries over between uses.
     */
    private Intent intent;
    /**
     * Reassigned from getApplication() at the start of each action request. loadOrders uses its
     * own local variable instead, and openPayWebPage reads the user token through this field.
     */
    private MyApplication app;
    //头部
    private TextView headerText;
    //状态栏
    private TextView allTab;
    /**
     * Each tab TextView is paired with the underline View of the same position below; selectTab
     * colours one pair and resetTabColors restores all six.
     */
    private TextView paymentTab;
    private TextView waitShipTab;
    private TextView shippedTab;
    private TextView completedTab;
    private TextView returningTab;
    /**
     * Shown in place of refreshLayout when a successful load leaves the backing list empty, and
     * hidden again once a load returns rows.
     */
    private TextView emptyView;
    //状态栏底下的线
    private View allLine;
    /**
     * The underline Views only change colour; they carry no click listener and are never hidden.
     */
    private View paymentLine;
    private View waitShipLine;
    private View shippedLine;
    private View completedLine;
    private View returningLine;
    //加载对话框
    private CustomLoadingDialog loadingDialog;
    //下拉加载控件
    private TwinklingRefreshLayout refreshLayout;
    //RecyclerView控件
    private RecyclerView recyclerView;
    //订单列表适配器
    private OrderAdapter orderAdapter;
    //退货列表适配器
    private ReturnOrderAdapter returnAdapter;
    //订单列表数据
    private List<OrderM> orderList;
    //退货单列表数据
    private List<ReturnOrderItem> returnOrderList;
    //加载Image的控件
    private ImageLoader imageLoader = ImageLoader.getInstance();
    //DisplayImageOptions是用于设置图片显示的类
    private DisplayImageOptions imageOptions;
    //第一次加载
    private boolean firstLoad = true;
    //当前模式,true为订单列表,false为退货列表
    private boolean orderMode = false;
    //判断是否切换了适配器(普通适配器之间的切换不考虑)
    private boolean adapterChanged = false;
    //页数
    private int pageNumber = 1;
    //列表请求批次,刷新时递增,用于丢弃旧请求的结果
    private int loadGeneration = 0;
    //获取订单列表URL
    private String orderListUrl = "https://app.mall.example/order/myorderlist.html?";
    //退款单列表URL
    private String refundListUrl = "https://app.mall.example/order/orderRefundManager.html?";
    //支付跳转URL
    private String turnUrl = "https://app.mall.example/payComplete/getTurnUrl.html?";
    //验证订单金额
    private String validateAmountUrl = "https://app.mall.example/order/validateOrderAmountMoney.html?";
    //订单未支付支付成功后处理
    private String noPayProcessUrl = "https://app.mall.example/order/noPayToProcessOrder.html?";
    //提醒发货
    private String remindUrl = "https://app.mall.example/order/remind.html?";
    //取消订单
    private String cancelUrl = "https://app.mall.example/order/cancelOrder.html?";
    //订单收货
    private String confirmUrl = "https://app.mall.example/order/confirm.html?";
    //日期格式
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    //支付标识,为true时请求支付跳转页面
    private boolean payFlag = false;
    //倒计时
    private OrderCountDownTimer countDownTimer;
    //状态,对应订单列表的 status
    private int status;
    //提示确定
    private PromptPopup confirmPopup;
    //被选择的订单的编号
    private String selectedOrderNo;

    /**
     * Requires intent extras. When there are none, a toast is shown and the activity finishes
     * without calling initViews, so none of the views, lists or adapters are created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        // Set before any view lookup so that code holding this static reference sees the instance
        // as soon as it is created.
        sInstance = this;
        //获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which opens the pending-payment tab. The
            // values handled by selectTab are 0 to 3 for order states, 4 for returns and 10 for
            // all orders.
            status = bundle.getInt("status");
            // When true, initViews requests the payment redirect page alongside the first list
            // load, but only if the network is up.
            payFlag = bundle.getBoolean("payFlag", false);
            //初始化
            initViews();
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    //页面初始化
    private void initViews() {
        //头部
        headerText = (TextView) findViewById(R.id.tv_header);
        // The lookups below must all finish before selectTab runs, because selectTab and
        // resetTabColors touch every tab and underline view.
        headerText.setText(getString(R.string.my_orders));
        //状态栏
        allTab = (TextView) findViewById(R.id.tv_all);
        // All six tabs share this activity as their listener; onClick tells them apart by view id.
        allTab.setOnClickListener(this);
        allLine = findViewById(R.id.line1);
        paymentTab = (TextView) findViewById(R.id.tv_payment_n);
        paymentTab.setOnClickListener(this);
        paymentLine = findViewById(R.id.line2);
        waitShipTab = (TextView) findViewById(R.id.tv_shipments_n);
        waitShipTab.setOnClickListener(this);
        waitShipLine = findViewById(R.id.line3);
        shippedTab = (TextView) findViewById(R.id.tv_shipments_s);
        shippedTab.setOnClickListener(this);
        shippedLine = findViewById(R.id.line4);
        completedTab = (TextView) findViewById(R.id.tv_completed);
        completedTab.setOnClickListener(this);
        completedLine = findViewById(R.id.line5);
        returningTab = (TextView) findViewById(R.id.tv_slaes_returning);
        returningTab.setOnClickListener(this);
        returningLine = findViewById(R.id.line6);
        //空
        emptyView = (TextView) findViewById(R.id.tv_no_order);
        //选择状态栏
        selectTab(status);
        //下拉刷新
        RefreshHeaderView headerView = new RefreshHeaderView(this);
        LoadingView footerView = new LoadingView(this);
        // The custom header and the library LoadingView footer give the pull-down and pull-up
        // indicators. Both are finished in each list request's onAfter.
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(footerView);
        // Both calls turn off the layout's overscroll refresh display and floating refresh mode,
        // so refresh and load-more start only from an explicit pull gesture.
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        // A pull-down calls refreshList, which clears the data and restarts at page 1. A pull-up
        // calls loadOrders with the current pageNumber, which appends the next page to the
        // accumulated list.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more checks connectivity itself, because loadOrders sends its request
                // without any network check.
                if (NetworkUtils.isNetworkConnected(OrdersActivity.this)) {
                    loadOrders();
                } else {
                    MyToast.showMessage(OrdersActivity.this, getString(R.string.network_is_not_connected));
                }
            }
        });
        //RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A vertical linear list. The order adapter gets its header, product and footer look from
        // three row types, not from nested layouts.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        //订单列表数据
        orderList = new ArrayList<>();
        //订单列表适配器
        orderAdapter = new OrderAdapter(OrdersActivity.this);
        // With stable ids on, RecyclerView uses getItemId to match rows across
        // notifyDataSetChanged. Both adapters return the position as the id.
        orderAdapter.setHasStableIds(true);
        //退货列表数据
        returnOrderList = new ArrayList<>();
        //退货列表适配器
        returnAdapter = new ReturnOrderAdapter(OrdersActivity.this);
        // The return adapter is created up front even in order mode, so switching tabs only calls
        // setAdapter and never builds a new adapter.
        returnAdapter.setHasStableIds(true);

        //根据status传过来的值设置模式
        if (status == 4) {
            // Status 4 starts in return mode. Every other status, including values that selectTab
            // does not recognise, falls to the order adapter.
            orderMode = false;
            recyclerView.setAdapter(returnAdapter);
        } else {
            // Order mode covers the tabs 0 to 3 and 10; adapterChanged stays false because the
            // matching adapter is attached here.
            orderMode = true;
            recyclerView.setAdapter(orderAdapter);
        }
        //Image配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)//不缓存在内存中
                .cacheOnDisk(true)//缓存于硬盘
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        //开始
        if (NetworkUtils.isNetworkConnected(this)) {
            //倒计时
            countDownTimer = new OrderCountDownTimer(60000, 1000);
            // One-minute timer ticking each second. Its onFinish starts a replacement, so ticks go
            // on until onDestroy cancels the current instance. It is not started when the screen
            // opens offline.
            countDownTimer.start();
            //加载数据
            loadOrders();
            // Runs in parallel with the first list request; the two requests share no state except
            // the activity tag used for cancellation.
            if (payFlag) {
                openPayWebPage();
            }
        } else {
            //刷新空间停止刷新
            refreshLayout.finishRefreshing();
            // Resets both indicators so the layout does not stay in a loading state after the
            // offline toast.
            refreshLayout.finishLoadmore();
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    //刷新列表
    private void refreshList() {
        // Without a network the lists and page counter stay as they are. Only the toast is shown.
        if (NetworkUtils.isNetworkConnected(this)) {
            //清空列表
            if (status == 4) {
                returnOrderList.clear();
            } else {
                orderList.clear();
            }
            //初始化页数
            pageNumber = 1;
            // Invalidates every list request still in flight. Example: a page-2 request for tab 0
            // captures generation 3; the user taps tab 1, the counter becomes 4, and when the old
            // response arrives its onSuccess sees 3 ≠ 4 and returns without touching the lists.
            loadGeneration++;
            //开启滚动到底部加载
            refreshLayout.setEnableLoadmore(true);
            //重新加载
            loadOrders();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab case acts only when the status actually changes. It highlights the tab, sets
        // firstLoad so the next request shows the loading dialog, and marks adapterChanged when
        // the mode flips between orders and returns. It then reloads; the adapter swap itself is
        // deferred to loadOrders.
        switch (v.getId()) {
            //全部
            case R.id.tv_all:
                // Tapping the tab that is already selected does nothing, and in particular does
                // not reload.
                if (status != 10) {
                    status = 10;
                    //选择状态栏
                    selectTab(status);
                    //设置标识
                    firstLoad = true;
                    //判断适配器是否发生改变
                    if (!orderMode) {
                        // Coming from the return tab, orderMode is still false here, so the flag
                        // tells loadOrders to put the order adapter back. Switching between two
                        // order tabs leaves it false.
                        adapterChanged = true;
                    }
                    orderMode = true;
                    refreshList();
                }
                // Each of the order-status cases below follows the same five steps, differing only
                // in the status value.
                break;
            //待付款
            case R.id.tv_payment_n:
                if (status != 0) {
                    status = 0;
                    //选择状态栏
                    selectTab(status);
                    //设置标识
                    firstLoad = true;
                    //判断适配器是否发生改变
                    if (!orderMode) {
                        adapterChanged = true;
                    }
                    orderMode = true;
                    refreshList();
                }
                break;
            //待发货
            case R.id.tv_shipments_n:
                if (status != 1) {
                    status = 1;
                    //选择状态栏
                    selectTab(status);
                    //设置标识
                    firstLoad = true;
                    //判断适配器是否发生改变
                    if (!orderMode) {
                        adapterChanged = true;
                    }
                    orderMode = true;
                    refreshList();
                }
                break;
            //待收货
            case R.id.tv_shipments_s:
                if (status != 2) {
                    status = 2;
                    //选择状态栏
                    selectTab(status);
                    //设置标识
                    firstLoad = true;
                    //判断适配器是否发生改变
                    if (!orderMode) {
                        adapterChanged = true;
                    }
                    orderMode = true;
                    refreshList();
                }
                break;
            //已完成
            case R.id.tv_completed:
                if (status != 3) {
                    status = 3;
                    //选择状态栏
                    selectTab(status);
                    //设置标识
                    firstLoad = true;
                    //判断适配器是否发生改变
                    if (!orderMode) {
                        adapterChanged = true;
                    }
                    orderMode = true;
                    refreshList();
                }
                break;
            //退款单
            case R.id.tv_slaes_returning:
                // The only case that switches to return mode. Note that the flag test is reversed
                // here: a swap is needed when the previous mode was orders.
                if (status != 4) {
                    status = 4;
                    //选择状态栏
                    selectTab(status);
                    //设置标识
                    firstLoad = true;
                    //判断适配器是否发生改变
                    if (orderMode) {
                        // Example: going from tab 2 to 4 sets this flag, and loadOrders then
                        // attaches returnAdapter and clears the flag before posting the
                        // refund-list request.
                        adapterChanged = true;
                    }
                    orderMode = false;
                    refreshList();
                }
                break;
            default:
                break;
        }
    }

    /*
    * 获得订单列表*/
    private void loadOrders() {
        // Branches on status 4. The return branch posts only the page number to the refund-list
        // endpoint. The order branch posts a page size of 10, the page number and, except for
        // status 10, the status. Each branch captures the current generation so that responses
        // outdated by refreshList are discarded.
        MyApplication app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        //退货模式
        if (status == 4) {
            //切换适配器
            if (adapterChanged) {
                // Applied just before the request, so a mode switch shows the other adapter right
                // away, before the new page arrives.
                recyclerView.setAdapter(returnAdapter);
                adapterChanged = false;
            }
            //页数
            params.put("pageNumber", "" + pageNumber);
            //最终上传的参数
            Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
            // Captured per request; compared against the live counter when the response arrives.
            final int generation = loadGeneration;
            // Tagging with the activity lets onDestroy cancel every outstanding request in one
            // cancelTag call.
            PostRequest request = OkGo.post(refundListUrl).params(finalParams).tag(this);
            request.execute(new StringCallback() {

                @Override
                public void onBefore(BaseRequest request) {
                    // Only the first request after the screen opens or after a tab switch shows
                    // the dialog. Pull-to-refresh and load-more clear no flag, so they rely on the
                    // layout's own indicators.
                    if (firstLoad) {
                        firstLoad = false;
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(OrdersActivity.this);
                        }
                        loadingDialog.show();
                    }
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // Returns before any parsing. The onAfter below still runs for stale
                    // responses, so indicators and the dialog are still closed.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // The parsed code is turned into a string so that "1" means success, "-1"
                    // means a failure with a server message, and anything else gives the generic
                    // error toast.
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    //SUCCESS
                    if ("1".equals(responseCode)) {
                        // Stays 0 if the JSON lacks responseObj or pages. Because pageNumber is at
                        // least 1, a 0 never matches it, and load-more stays enabled.
                        int maxNumber = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject objectJson = jsonObject.getJSONObject("responseObj");
                            // The total number of pages the server reports, compared with the page
                            // just requested.
                            maxNumber = objectJson.getInt("pages");
                            JSONArray listJson = objectJson.getJSONArray("list");
                            for (int i = 0; i < listJson.length(); i++) {
                                JSONObject itemJson = listJson.getJSONObject(i);
                                // Each list element is re-serialised and mapped by Gson. Items are
                                // appended, so pages accumulate until refreshList clears the list.
                                // A JSONException partway keeps the items appended so far.
                                Gson gson = new Gson();
                                ReturnOrderItem item = gson.fromJson(itemJson.toString(),
                                        ReturnOrderItem.class);
                                returnOrderList.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //关闭加载更多
                        if (pageNumber == maxNumber) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        //页数加一
                        pageNumber++;
                        //退货列表
                        if (returnOrderList == null || returnOrderList.size() == 0) {
                            refreshLayout.setEnableLoadmore(false);
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            //填充数据
                            returnAdapter.setItems(returnOrderList);
                            //空布局隐藏
                            emptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        //FAIL
                    } else if ("-1".equals(responseCode)) {
                        // On the failure path, the server message is toasted; the list, page
                        // number and load-more state are left unchanged.
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(OrdersActivity.this, responseMsg);
                        //UNKNOWN
                    } else {
                        MyToast.showMessage(OrdersActivity.this, getString(R.string.unknown_error));
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // A transport failure gives only a toast. The lists and pageNumber stay as
                    // they were, so the next pull retries the same page.
                    MyToast.showMessage(OrdersActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }

                @Override
                public void onAfter(String s, Exception e) {
                    //刷新空间停止刷新
                    refreshLayout.finishRefreshing();
                    // Runs after success, error and stale responses alike, so the pull indicators
                    // and the dialog are always released.
                    refreshLayout.finishLoadmore();
                    //关闭对话框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
            //订单模式
        } else {
            //切换适配器
            if (adapterChanged) {
                // Mirrors the return branch: the order adapter goes back on only when the previous
                // mode was returns.
                recyclerView.setAdapter(orderAdapter);
                adapterChanged = false;
            }
            //页大小
            params.put("pageSize", "10");
            //页数
            params.put("pageNumber", "" + pageNumber);
            // Status 10 stands for "all"; leaving out the status parameter requests every order.
            if (status != 10) {
                params.put("status", "" + status);
            }
            //最终上传的参数
            Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
            final int generation = loadGeneration;
            PostRequest request = OkGo.post(orderListUrl).params(finalParams).tag(this);
            request.execute(new StringCallback() {

                @Override
                public void onBefore(BaseRequest request) {
                    if (firstLoad) {
                        firstLoad = false;
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(OrdersActivity.this);
                        }
                        loadingDialog.show();
                    }
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // Same stale-response guard as the return branch, keyed to the generation
                    // captured on the line that builds the request.
                    if (generation != loadGeneration) {
                        return;
                    }
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    //SUCCESS
                    if ("1".equals(responseCode)) {
                        int maxNumber = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject objectJson = jsonObject.getJSONObject("responseObj");
                            // Same rule as the return branch: if pages never parses, maxNumber
                            // stays 0 and load-more is not switched off by this check.
                            maxNumber = objectJson.getInt("pages");
                            JSONArray listJson = objectJson.getJSONArray("list");
                            for (int i = 0; i < listJson.length(); i++) {
                                JSONObject itemJson = listJson.getJSONObject(i);
                                Gson gson = new Gson();
                                OrderM item = gson.fromJson(itemJson.toString(),
                                        OrderM.class);
                                // Raw orders accumulate here, one entry per order. The rows shown
                                // on screen are rebuilt from this list after each page.
                                orderList.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //关闭加载更多
                        if (pageNumber == maxNumber) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        //页数加一
                        pageNumber++;
                        //给列表添加行模型
                        if (orderList == null || orderList.size() == 0) {
                            refreshLayout.setEnableLoadmore(false);
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            //填充数据
                            List<OrderM> list = OrderListBuilder.buildOrderList(orderList);
                            // The adapter keeps its own copy, so later changes to the raw
                            // orderList do not reach the screen until setItems runs again.
                            orderAdapter.setItems(list);
                            //空布局隐藏
                            emptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        //FAIL
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(OrdersActivity.this, responseMsg);
                        //UNKNOWN
                    } else {
                        MyToast.showMessage(OrdersActivity.this, getString(R.string.unknown_error));
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    MyToast.showMessage(OrdersActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }

                @Override
                public void onAfter(String s, Exception e) {
                    //刷新空间停止刷新
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                    //关闭对话框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /*
    * 获取支付跳转地址,type为1时打开中转页*/
    private void openPayWebPage() {
        // Posts only the signed user parameters to the redirect endpoint. The result is used only
        // when responseObj holds a non-blank type and url and type is "1": the url is decrypted
        // and opened in WebGoodsH5Activity. Every other outcome, including errors, ends silently,
        // with no toast and no dialog.
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
        PostRequest request = OkGo.post(turnUrl).params(finalParams).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        String type = null;
                        String url = null;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject responseObj = jsonObject.getJSONObject("responseObj");
                            // getString throws when a key is missing. The catch leaves that value
                            // null, and the blank check below then skips navigation.
                            type = responseObj.getString("type");
                            url = responseObj.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(type)) {
                            //type为1时打开中转页
                            if ("1".equals(type)) {
                                app = (MyApplication) getApplication();
                                // The value appended as userId is the application's user token.
                                String userId = app.getUserToken();
                                //解密后的URL
                                String urlNew = null;
                                try {
                                    // Any decryption failure is caught and turned into null, which
                                    // the blank check then treats as "do not open anything".
                                    urlNew = CryptoUtils.getInstance().decrypt(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    urlNew = null;
                                }
                                if (StringUtils.isNotBlank(urlNew)) {
                                    intent = new Intent(OrdersActivity.this, WebGoodsH5Activity.class);
                                    //添加用户ID参数
                                    intent.putExtra("linkUrl", urlNew + "userId=" + userId);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /*
    * 验证订单金额*/
    private void checkOrderPayment(String orderNo, String outTradeNo) {
        // The pay button calls this first, with the order's outTradeNo. A true responseObj opens
        // PayWaysActivity for this orderNo. A false one, including a response that fails to parse,
        // goes to processUnpaidOrder, which asks the server to settle the order.
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
        PostRequest request = OkGo.post(validateAmountUrl).params(finalParams).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // The dialog is created lazily and shared by every request in the screen; each
                // request's onAfter dismisses it.
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(OrdersActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    //SUCCESS
                    if ("1".equals(responseCode)) {
                        // Starts false, so a parse error after a "1" code takes the
                        // processUnpaidOrder branch rather than the payment page.
                        Boolean responseObj = false;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            responseObj = jsonObject.getBoolean("responseObj");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!responseObj) {
                            // Chained request: processUnpaidOrder shows its own dialog in its
                            // onBefore, after this request's onAfter has dismissed it.
                            processUnpaidOrder(outTradeNo);
                        } else {
                            //跳转到支付页面
                            intent = new Intent(OrdersActivity.this, PayWaysActivity.class);
                            // PayWaysActivity receives the "orderPay" flag and the order number,
                            // not the outTradeNo used for validation.
                            intent.putExtra("flag", "orderPay");
                            intent.putExtra("orderNo", orderNo);
                            startActivity(intent);
                        }
                        //FAIL
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(OrdersActivity.this, responseMsg);
                        //UNKNOWN
                    } else {
                        MyToast.showMessage(OrdersActivity.this, getString(R.string.unknown_error));
                    }
                } else {
                    MyToast.showMessage(OrdersActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(OrdersActivity.this,
                        getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /*
    * 订单未支付支付成功后处理*/
    private void processUnpaidOrder(String outTradeNo) {
        // Posts outTradeNo. A true responseObj announces the change, reloads the list and toasts
        // success. A false one, or an unparseable body, toasts failure. Failure and unknown
        // response codes show the server message or the generic error instead.
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
        PostRequest request = OkGo.post(noPayProcessUrl).params(finalParams).tag(this);
        request.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(OrdersActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    //SUCCESS
                    if ("1".equals(responseCode)) {
                        // As in checkOrderPayment, a parse failure leaves this false and so
                        // reports the payment as failed.
                        Boolean responseObj = false;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            responseObj = jsonObject.getBoolean("responseObj");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (responseObj) {
                            //发送广播通知订单状态改变
                            intent = new Intent();
                            intent.setAction("account");
                            String packageName = getPackageName();
                            // Setting the package limits delivery of the "account" broadcast to
                            // receivers inside this app.
                            intent.setPackage(packageName);
                            sendBroadcast(intent);
                            //刷新
                            refreshList();
                            // Shown after refreshList starts, so the toast appears while the
                            // reload request is still in flight.
                            MyToast.showMessage(OrdersActivity.this, "支付成功");
                        } else {
                            MyToast.showMessage(OrdersActivity.this, "支付失败");
                        }
                        //FAIL
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(OrdersActivity.this, responseMsg);
                        //UNKNOWN
                    } else {
                        MyToast.showMessage(OrdersActivity.this, getString(R.string.unknown_error));
                    }
                } else {
                    MyToast.showMessage(OrdersActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(OrdersActivity.this,
                        getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /*
    * 提醒发货*/
    private void remindShipment(String orderNo) {
        // Posts the order number to the remind endpoint and reports the result only as a toast.
        // The list is not reloaded, because reminding does not change the order's status here.
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
        PostRequest request = OkGo.post(remindUrl).params(finalParams).tag(this);
        request.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(OrdersActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Unlike most of the other action requests, the body is parsed without a blank
                // check first; an unparseable body ends in the unknown-error toast.
                String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                //SUCCESS
                if ("1".equals(responseCode)) {
                    MyToast.showMessage(OrdersActivity.this, getString(R.string.remind_order_success));
                    //FAIL
                } else if ("-1".equals(responseCode)) {
                    String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                    MyToast.showMessage(OrdersActivity.this, responseMsg);
                    //UNKNOWN
                } else {
                    MyToast.showMessage(OrdersActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(OrdersActivity.this,
                        getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /*
    * 取消订单*/
    private void cancelOrder() {
        // Reads selectedOrderNo, which the footer's cancel button stores just before opening the
        // confirm popup. The popup's confirm click is therefore what ties this request to the
        // right order.
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", selectedOrderNo);
        Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
        PostRequest request = OkGo.post(cancelUrl).params(finalParams).tag(this);
        request.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(OrdersActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    //SUCCESS
                    if ("1".equals(responseCode)) {
                        //发送广播通知订单状态改变
                        intent = new Intent();
                        intent.setAction("account");
                        String packageName = getPackageName();
                        intent.setPackage(packageName);
                        // Same package-restricted "account" broadcast as after a settled payment,
                        // sent before the reload begins.
                        sendBroadcast(intent);
                        //刷新
                        refreshList();
                        //FAIL
                    } else if ("-1".equals(responseCode)) {
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(OrdersActivity.this, responseMsg);
                        //UNKNOWN
                    } else {
                        MyToast.showMessage(OrdersActivity.this, getString(R.string.unknown_error));
                    }
                } else {
                    MyToast.showMessage(OrdersActivity.this,
                            getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(OrdersActivity.this,
                        getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /*
    * 订单收货*/
    private void confirmReceipt() {
        // Uses selectedOrderNo, stored by the footer's confirm-receipt button before its popup
        // opens, and on success broadcasts "account" and reloads the list.
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", selectedOrderNo);
        Map<String, String> finalParams = RequestSigner.addSignedUserStringParams(params, app);
        PostRequest request = OkGo.post(confirmUrl).params(finalParams).tag(this);
        request.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(OrdersActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Parsed without a blank check, as in remindShipment.
                String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                //SUCCESS
                if ("1".equals(responseCode)) {
                    //发送广播通知订单状态改变
                    intent = new Intent();
                    intent.setAction("account");
                    String packageName = getPackageName();
                    intent.setPackage(packageName);
                    sendBroadcast(intent);
                    //刷新
                    refreshList();
                    //FAIL
                } else if ("-1".equals(responseCode)) {
                    String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                    MyToast.showMessage(OrdersActivity.this, responseMsg);
                    //UNKNOWN
                } else {
                    MyToast.showMessage(OrdersActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(OrdersActivity.this,
                        getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Request code 0 comes only from the product row's apply-return button, which opens
     * RefundActivity. An OK result reloads the list from page 1; other results and codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    }

    //根据status选择状态栏
    private void selectTab(int status) {
        // Resets all tabs before highlighting one. An unrecognised status matches no case, so the
        // previous highlight stays unchanged.
        switch (status) {
            case 0://待付款
                resetTabColors();
                paymentTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                paymentLine.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                break;
            case 1://待发货
                resetTabColors();
                waitShipTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                waitShipLine.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                break;
            case 2://待收货
                resetTabColors();
                shippedTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                shippedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                break;
            case 3://已完成
                resetTabColors();
                completedTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                completedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                break;
            case 4://退款单
                resetTabColors();
                returningTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                returningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                break;
            case 10://全部
                resetTabColors();
                allTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                allLine.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_gradual_red_right));
                break;
            default:
                break;
        }
    }

    /**
     * Sets every tab to the title colour and every underline to white; selectTab then recolours
     * the one chosen pair.
     */
    private void resetTabColors() {
        allTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
        paymentTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
        waitShipTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
        shippedTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
        completedTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
        returningTab.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
        allLine.setBackgroundColor(ContextCompat.getColor(this, R.color.WHITE));
        paymentLine.setBackgroundColor(ContextCompat.getColor(this, R.color.WHITE));
        waitShipLine.setBackgroundColor(ContextCompat.getColor(this, R.color.WHITE));
        shippedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.WHITE));
        completedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.WHITE));
        returningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.WHITE));
    }

    /*
    * 添加返回键，提示按钮关闭*/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of the back key is checked. While the confirm popup is showing, that
        // event closes it and is consumed instead of being passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            if (confirmPopup != null && confirmPopup.isShowing()) {
                confirmPopup.hideWithAnimation(this);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //取消订单
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        // Confirm action of the cancel-order popup; it acts on the order stored in
        // selectedOrderNo.
        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkConnected(OrdersActivity.this)) {
                cancelOrder();
            } else {
                MyToast.showMessage(OrdersActivity.this, getString(R.string.network_is_not_connected));
            }
            // The popup closes whether or not the request was sent; offline, only the toast
            // explains why nothing happened.
            confirmPopup.hideWithAnimation(OrdersActivity.this);
        }
    };
    //订单收货
    private View.OnClickListener confirmReceiptListener = new View.OnClickListener() {

        // Confirm action of the receive-goods popup; it acts on the order stored in
        // selectedOrderNo.
        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkConnected(OrdersActivity.this)) {
                confirmReceipt();
            } else {
                MyToast.showMessage(OrdersActivity.this, getString(R.string.network_is_not_connected));
            }
            confirmPopup.hideWithAnimation(OrdersActivity.this);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so their callbacks do not go on to
        // touch this screen's views.
        OkGo.getInstance().cancelTag(this);
        if (countDownTimer != null) {
            // Cancelling stops onFinish from running, which is the only place a new timer is
            // started.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Identity check, so that destroying an old instance after a new one was created keeps the
        // newer reference.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /*
    * OrderAdapter中订单倒计时类
    * */
    class OrderCountDownTimer extends CountDownTimer {

        /**
         * The tick interval sets how often order rows redraw; the total length only sets when a
         * new timer replaces this one.
         */
        public OrderCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Replaces the field with a fresh one-minute timer, making the ticking continuous.
            // onDestroy cancels whichever instance the field holds at that moment.
            countDownTimer = new OrderCountDownTimer(60000, 1000);
            countDownTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (orderAdapter != null) {
                // Redraws every order row so the payment countdown and the auto-receipt text are
                // recomputed against the current clock. It runs in return mode too, but then only
                // touches the detached order adapter.
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

    /*
    * 订单列表适配器
    * */
    class OrderAdapter extends RecyclerView.Adapter {

        /**
         * These values must match what each row's getType() returns, since getItemViewType passes
         * that number straight through.
         */
        private static final int TYPE_TOP = 1;
        private static final int TYPE_COMMODITY = 2;
        private static final int TYPE_BOTTOM = 3;

        private LayoutInflater inflater;
        /**
         * The adapter's own row list. It shadows the activity's raw orderList, and only setItems
         * fills it.
         */
        private List<OrderM> orderList;

        public OrderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            orderList = new ArrayList<>();
        }

        /**
         * Clears and refills the list, then redraws every row. The caller's list is copied in, not
         * kept.
         */
        public void setItems(List<OrderM> list) {
            orderList.clear();
            orderList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so with stable ids on, an id follows a slot in the list, not
            // a particular order.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder = null;
            // A view type outside 1 to 3 matches no case and returns a null holder.
            switch (viewType) {
                case TYPE_TOP:
                    view = inflater.inflate(R.layout.item_order_top, parent, false);
                    holder = new TopViewHolder(view);
                    break;
                case TYPE_COMMODITY:
                    view = inflater.inflate(R.layout.item_order_commodity, parent, false);
                    holder = new CommodityViewHolder(view);
                    break;
                case TYPE_BOTTOM:
                    view = inflater.inflate(R.layout.item_order_bottom, parent, false);
                    holder = new BottomViewHolder(view);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is read again from the row model so each holder receives the fields it
            // needs.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_TOP:
                    ((TopViewHolder) holder).bind(orderList.get(position));
                    break;
                case TYPE_COMMODITY:
                    // Product rows carry their parent order's status and number, so the product's
                    // button and click can act on the whole order.
                    int status = orderList.get(position).getStatus();
                    String orderNo = orderList.get(position).getOrderNo();
                    int realPosition = orderList.get(position).getRealPosition();
                    // realPosition picks which product of the order this row shows. Example: an
                    // order with three items becomes three product rows with realPosition 0, 1 and
                    // 2.
                    OrderItem item = orderList.get(position).getItem().get(realPosition);
                    ((CommodityViewHolder) holder).bind(item, status, orderNo);
                    break;
                case TYPE_BOTTOM:
                    ((BottomViewHolder) holder).bind(orderList.get(position));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return orderList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Relies on the rebuilt row list: each OrderM row already knows whether it is the
            // order's header, one of its products, or its footer.
            return orderList.get(position).getType();
        }

        /*
        * 订单顶部类
        * "待付款","待发货","待收货","已完成","申请退款","退款失败","退款成功","已取消","删除"
        * */
        class TopViewHolder extends RecyclerView.ViewHolder {

            private TextView statusText;
            private TextView timeText;
            private TextView surplusText;

            public TopViewHolder(View view) {
                super(view);
                statusText = (TextView) view.findViewById(R.id.tv_status);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                surplusText = (TextView) view.findViewById(R.id.tv_surplus_time);
            }

            /**
             * Shows the order status text and either the order time or an auto-receipt countdown.
             * Every branch sets both views' visibility, because recycled holders keep whatever the
             * previous order left.
             */
            public void bind(OrderM order) {
                //状态
                int status = order.getStatus();
                String statusStr;
                // Statuses 0 to 8 map to labels; any other value shows an empty label.
                switch (status) {
                    case 0:
                        statusStr = "待付款";
                        break;
                    case 1:
                        statusStr = "待发货";
                        break;
                    case 2:
                        statusStr = "待收货";
                        break;
                    case 3:
                        statusStr = "已完成";
                        break;
                    case 4:
                        statusStr = "申请退款";
                        break;
                    case 5:
                        statusStr = "退款失败";
                        break;
                    case 6:
                        statusStr = "退款成功";
                        break;
                    case 7:
                        statusStr = "已取消";
                        break;
                    case 8:
                        statusStr = "删除";
                        break;
                    default:
                        statusStr = "";
                        break;
                }
                statusText.setText(statusStr);
                //下单时间
                long createTime = order.getCreateTime();
                // createTime is read as epoch milliseconds and shown with the shared "yyyy-MM-dd
                // HH:mm" formatter.
                String timeStr = dateFormat.format(new Date(createTime));
                timeText.setText(timeStr);
                //确定是否显示"还有xxx自动收货"
                if (status == 2 || OrdersActivity.this.status == 2) {
                    long sendtime = order.getSendtime();
                    long now = System.currentTimeMillis();
                    // sendtime is treated as the auto-receipt deadline in milliseconds. Example: a
                    // deadline 90,000,000 ms away passes that difference to formatElapsedShort. A
                    // deadline already passed, or a blank formatted result, falls back to showing
                    // the order time.
                    if (sendtime > now) {
                        String time = TimeUtils.formatElapsedShort(1, sendtime - now);
                        if (StringUtils.isNotBlank(time)) {
                            timeText.setVisibility(View.GONE);
                            surplusText.setVisibility(View.VISIBLE);
                            surplusText.setText("还有" + time + "自动收货");
                        } else {
                            timeText.setVisibility(View.VISIBLE);
                            surplusText.setVisibility(View.GONE);
                        }
                    } else {
                        timeText.setVisibility(View.VISIBLE);
                        surplusText.setVisibility(View.GONE);
                    }
                } else {
                    timeText.setVisibility(View.VISIBLE);
                    surplusText.setVisibility(View.GONE);
                }
            }
        }

        /*
        * 订单商品类
        * 商品(退货状态 : "申请退货","退货完成","退货中","退货失败")
        * */
        class CommodityViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout container;
            private ImageView pictureView;
            private TextView nameText;
            private TextView propertyText;
            private TextView priceText;
            private TextView doText;

            public CommodityViewHolder(View view) {
                super(view);
                container = (LinearLayout) view.findViewById(R.id.ll_commodity);
                pictureView = (ImageView) view.findViewById(R.id.iv_pic);
                nameText = (TextView) view.findViewById(R.id.tv_name);
                propertyText = (TextView) view.findViewById(R.id.tv_property);
                priceText = (TextView) view.findViewById(R.id.tv_price_num);
                doText = (TextView) view.findViewById(R.id.tv_do);
            }

            /**
             * Loads the thumbnail and fills the name, property and price texts. It shows a
             * return-state button chosen by both the item's return status and the order's status,
             * and opens the order detail on a tap.
             */
            public void bind(OrderItem item, int status, String orderNo) {
                //商品图片
                String image = item.getImage();
                if (image != null) {
                    // The regex inserts a size suffix before the last dot. Example: "/img/a.b.jpg"
                    // becomes "/img/a.b_120x120.jpg"; a path with no dot is left unchanged. The
                    // result is then prefixed with the image host.
                    String thumbnail = image.replaceFirst("\\.(?=[^.]*$)", "_120x120.");
                    String url = "http://img.mall.example" + thumbnail;
                    imageLoader.displayImage(url, pictureView, imageOptions);
                } else {
                    String url = "http://img.mall.example" + image;
                    imageLoader.displayImage(url, pictureView, imageOptions);
                }
                //商品名称
                nameText.setText(item.getCommodityName());
                //商品属性
                propertyText.setText(item.getProperty());
                //商品价格和数量
                int price = item.getPrice();
                int quantity = item.getQuantity();
                // Price is held in cents. Example: price 1990 with quantity 2 gives 19.9 before
                // formatting, shown as "￥" and the formatted price, then "x2" on a second line.
                priceText.setText("￥" + PriceFormatter.trimTrailingZeros(price / 100.0) + "\nx" + quantity);
                //退货状态
                int returnStatus = item.getStatus();
                // Return status 0 offers a clickable "apply return" only while the order awaits
                // receipt. Statuses 1, 2 and 4 show a non-clickable label for certain order
                // statuses, and 3 or an unknown value hides the button.
                switch (returnStatus) {
                    case 0://申请退货
                        //根据订单状态确定
                        if (status == 2) {
                            doText.setVisibility(View.VISIBLE);
                            doText.setText("申请退货");
                            //申请退货
                            doText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opened for result with request code 0, so onActivityResult
                                    // reloads the list once the refund screen returns OK.
                                    intent = new Intent(OrdersActivity.this, RefundActivity.class);
                                    intent.putExtra("commityordrid", item.getId());
                                    startActivityForResult(intent, 0);
                                }
                            });
                        } else {
                            doText.setVisibility(View.GONE);
                        }
                        break;
                    case 1://退货完成
                        //根据订单状态确定
                        if (status == 2 || status == 3 || status == 4) {
                            doText.setVisibility(View.VISIBLE);
                            doText.setClickable(false);
                            doText.setText("退货完成");
                        } else {
                            doText.setVisibility(View.GONE);
                        }
                        break;
                    case 2://退货中
                        //根据订单状态确定
                        if (status == 2 || status == 4) {
                            doText.setVisibility(View.VISIBLE);
                            doText.setClickable(false);
                            doText.setText("退货中");
                        } else {
                            doText.setVisibility(View.GONE);
                        }
                        break;
                    // Return status 3 has no label; the button is hidden.
                    case 3:
                        doText.setVisibility(View.GONE);
                        break;
                    case 4://退货失败
                        //根据订单状态确定
                        if (status == 4 || status == 5) {
                            doText.setVisibility(View.VISIBLE);
                            doText.setClickable(false);
                            doText.setText("退货失败");
                        } else {
                            doText.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        doText.setVisibility(View.GONE);
                        break;
                }
                //点击
                container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the order number plus the product's own return
                        // status, because the local variable here shadows the order status passed
                        // into bind.
                        intent = new Intent(OrdersActivity.this, OrderDetailActivity.class);
                        //获得状态
                        int status = item.getStatus();
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("status", status);
                        startActivity(intent);
                    }
                });
            }
        }

        /*
        * 订单底部类
        * 按钮情况,目前有一个取消键和一个支付键
        * */
        class BottomViewHolder extends RecyclerView.ViewHolder {

            private TextView amountText;
            private LinearLayout buttonLayout;
            private TextView cancelText;
            private TextView tipsText;

            public BottomViewHolder(View view) {
                super(view);
                amountText = (TextView) view.findViewById(R.id.tv_money);
                buttonLayout = (LinearLayout) view.findViewById(R.id.ll_do);
                cancelText = (TextView) view.findViewById(R.id.tv_cancel);
                tipsText = (TextView) view.findViewById(R.id.tv_tips);
            }

            /**
             * Shows the paid amount and sets up the action buttons for the order's status. Pending
             * payment offers cancel and pay, or a timeout notice. Awaiting shipment offers a
             * reminder. Awaiting receipt offers logistics and confirm receipt. Every other status
             * hides the whole button area.
             */
            public void bind(OrderM order) {
                //实付
                int amount = order.getAmountMoney();
                // Also held in cents, so the amount is divided by 100.0 before formatting, the
                // same way as item prices.
                amountText.setText("实付:￥" + PriceFormatter.trimTrailingZeros(amount / 100.0));
                //状态
                int status = order.getStatus();
                switch (status) {
                    case 0://待付款
                        buttonLayout.setVisibility(View.VISIBLE);
                        //取消
                        cancelText.setVisibility(View.VISIBLE);
                        cancelText.setText("取消");
                        cancelText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stored before the popup opens, so cancelOrder later knows which
                                // order was meant. A tap while a popup is showing closes it
                                // instead of opening a second one.
                                selectedOrderNo = order.getOrderNo();
                                if (confirmPopup != null && confirmPopup.isShowing()) {
                                    confirmPopup.hideWithAnimation(OrdersActivity.this);
                                } else {
                                    confirmPopup = new PromptPopup(OrdersActivity.this, "是否确认取消订单?",
                                            "确认", cancelClickListener);
                                    confirmPopup.showAtLocation((View) findViewById(R.id.layout_activity),
                                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                                }
                            }
                        });
                        //支付
                        long createTime = order.getCreateTime();
                        long now = System.currentTimeMillis();
                        // The order timeout is held in minutes. Example: 30 gives 1,800,000 ms. An
                        // order created 1,000,000 ms ago is still payable, and the countdown runs
                        // from now to createTime + 1,800,000, which leaves 800,000 ms.
                        long timeout = order.getOrderTimeout() * 60 * 1000;
                        tipsText.setVisibility(View.VISIBLE);
                        //判断是否支付超时
                        if ((now - createTime) > timeout) {
                            // The setOnClickListener call that follows makes the view clickable
                            // again, so tapping the timeout label still shows the re-order toast.
                            tipsText.setClickable(false);
                            tipsText.setText("支付超时");
                            tipsText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyToast.showMessage(OrdersActivity.this, "支付超时,请重新下单");
                                }
                            });
                        } else {
                            //获得支付时间倒计时
                            String differenceStr = CountdownFormat
                                    .formatInterval(2, now, createTime + timeout);
                            // Recomputed on each timer tick through notifyDataSetChanged, so the
                            // remaining time counts down once per second.
                            tipsText.setText("支付:" + differenceStr);
                            //支付监听事件,检查订单金额是否有改变
                            tipsText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String orderNo = order.getOrderNo();
                                    String outTradeNo = order.getOutTradeNo();
                                    if (NetworkUtils.isNetworkConnected(OrdersActivity.this)) {
                                        // Payment always starts with the amount check, which then
                                        // leads either to the payment screen or to settling an
                                        // already-paid order.
                                        checkOrderPayment(orderNo, outTradeNo);
                                    } else {
                                        MyToast.showMessage(OrdersActivity.this,
                                                getString(R.string.network_is_not_connected));
                                    }
                                }
                            });
                        }
                        break;
                    case 1://待发货
                        // Only the reminder button shows; cancelText is hidden because a recycled
                        // footer may still be showing the cancel text.
                        buttonLayout.setVisibility(View.VISIBLE);
                        //提醒发货
                        cancelText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("提醒发货");
                        tipsText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String orderNo = order.getOrderNo();
                                if (NetworkUtils.isNetworkConnected(OrdersActivity.this)) {
                                    remindShipment(orderNo);
                                } else {
                                    MyToast.showMessage(OrdersActivity.this,
                                            getString(R.string.network_is_not_connected));
                                }
                            }
                        });
                        break;
                    case 2://待收货
                        buttonLayout.setVisibility(View.VISIBLE);
                        //查看物流
                        cancelText.setVisibility(View.VISIBLE);
                        cancelText.setText("查看物流");
                        cancelText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String logisticsCode = order.getLogisticsCode();
                                String logisticsNo = order.getLogisticsNo();
                                // Passes the carrier code and tracking number from the order
                                // straight through to the logistics screen.
                                intent = new Intent(OrdersActivity.this, LogisticsActivity.class);
                                intent.putExtra("logisticsCode", logisticsCode);
                                intent.putExtra("logisticsNo", logisticsNo);
                                startActivity(intent);
                            }
                        });
                        //确认收货
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("确认收货");
                        tipsText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same pattern as cancel: the order number is stored first, and
                                // confirmReceiptListener later reads it when the user confirms.
                                selectedOrderNo = order.getOrderNo();
                                if (confirmPopup != null && confirmPopup.isShowing()) {
                                    confirmPopup.hideWithAnimation(OrdersActivity.this);
                                } else {
                                    confirmPopup = new PromptPopup(OrdersActivity.this, "是否确认收货",
                                            "确认", confirmReceiptListener);
                                    confirmPopup.showAtLocation((View) findViewById(R.id.layout_activity),
                                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                                }
                            }
                        });
                        break;
                    case 3://已完成
                        cancelText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                        // Statuses 3 to 8 hide both buttons and their container. The default case
                        // hides only the container, which is enough to remove them from view.
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 4://申请退款
                        cancelText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 5://退款失败
                        cancelText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 6://退款成功
                        cancelText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 7://已取消
                        cancelText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 8://删除
                        cancelText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    default:
                        buttonLayout.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /*
    * 退货单列表适配器
    * */
    class ReturnOrderAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private List<ReturnOrderItem> items;

        /**
         * Single row type: each return order is shown as one self-contained card with its own
         * header, product and amount.
         */
        public ReturnOrderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
        }

        public void setItems(List<ReturnOrderItem> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Position used as the stable id, as in the order adapter.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder;
            view = inflater.inflate(R.layout.item_order_return, parent, false);
            holder = new ReturnItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ReturnItemViewHolder) holder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /*
        * "申请退货中","退货成功","用户取消退货","退货失败","管理员收到退货"
        * */
        class ReturnItemViewHolder extends RecyclerView.ViewHolder {

            private TextView statusText;
            private TextView timeText;
            private ImageView pictureView;
            private TextView nameText;
            private TextView propertyText;
            private TextView priceNumText;
            private TextView doText;
            private TextView moneyText;
            private LinearLayout contentLayout;

            public ReturnItemViewHolder(View view) {
                super(view);
                statusText = (TextView) view.findViewById(R.id.tv_status);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                pictureView = (ImageView) view.findViewById(R.id.iv_pic);
                nameText = (TextView) view.findViewById(R.id.tv_name);
                propertyText = (TextView) view.findViewById(R.id.tv_property);
                priceNumText = (TextView) view.findViewById(R.id.tv_price_num);
                doText = (TextView) view.findViewById(R.id.tv_do);
                moneyText = (TextView) view.findViewById(R.id.tv_money);
                contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            }

            /**
             * The header title is fixed. The status label below comes from the return's own
             * status, 0 to 4, with an empty label for other values. The refund amount is stored in
             * cents and divided by 100.0 for display. Tapping the content opens the return detail
             * screen for this return's number.
             */
            public void bind(ReturnOrderItem item) {
                //退单状态标题
                statusText.setText("申请退货");
                //申请时间
                long createTime = item.getCreateTime();
                String timeStr = dateFormat.format(new Date(createTime));
                timeText.setText("申请时间:" + timeStr);
                //商品图片
                String image = item.getImage();
                if (image != null) {
                    // Same last-dot thumbnail rewrite as the order product rows, then prefixed
                    // with the image host.
                    String thumbnail = image.replaceFirst("\\.(?=[^.]*$)", "_120x120.");
                    String url = "http://img.mall.example" + thumbnail;
                    imageLoader.displayImage(url, pictureView, imageOptions);
                } else {
                    String url = "http://img.mall.example" + image;
                    imageLoader.displayImage(url, pictureView, imageOptions);
                }
                //商品名称
                String commodityName = item.getCommodityName();
                nameText.setText(commodityName);
                //商品属性
                String property = item.getProperty();
                propertyText.setText(property);
                //商品数量
                int refundCount = item.getRefundCount();
                // Shows the returned quantity, not a price, even though the view id names a price
                // field.
                priceNumText.setText("数量:" + refundCount);
                //退货执行
                String status;
                //状态
                int statusInt = item.getStatus();
                switch (statusInt) {
                    case 0:
                        status = "申请退货中";
                        break;
                    case 1:
                        status = "退货成功";
                        break;
                    case 2:
                        status = "用户取消退货";
                        break;
                    case 3:
                        status = "退货失败";
                        break;
                    case 4:
                        status = "管理员收到退货";
                        break;
                    default:
                        status = "";
                        break;
                }
                doText.setText(status);
                //实退金额
                int payMoney = item.getPayMoney();
                // Example: payMoney 2500 gives 25.0, which is passed to the formatter and shown
                // after the refund-amount label.
                moneyText.setText("实退金额:￥" + PriceFormatter.trimTrailingZeros(payMoney / 100.0));
                //点击
                contentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转详情
                        intent = new Intent(OrdersActivity.this, OrderReturnDetailActivity.class);
                        // The detail screen is keyed by the refund order number, not by the
                        // original order number.
                        String refundOrderNo = item.getRefundOrderNo();
                        intent.putExtra("refundOrderNo", refundOrderNo);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}

/*
 * Shows a two-column, pageable grid of goods fetched for the amount passed in as the "money"
 * extra, and lets the user open any item's detail page. onCreate reads the amount, and initViews
 * wires the pull-to-refresh layout and the adapter. loadOrders posts one page request, and its
 * callback appends the results to commodities, advances pageNumber and copies the whole list into
 * the adapter. Refresh and load-more both use loadOrders: refresh first clears the list and resets
 * the page to 1, while load-more just asks for the next page. Requests are tagged with the
 * activity so onDestroy can cancel any still in flight.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.entity.AddCommodity;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RefreshHeaderView;
import com.evsalio.lequan.view.SelfAdaptionImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOnItemAvtivity extends BaseActivity {
    private TextView titleView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private AddOnItemAdapter adapter;
    /**
     * Reused for every item click; each click replaces it with a fresh detail Intent.
     */
    private Intent intent;
    /**
     * Holds every page loaded since the last refresh; the adapter only sees it through setData,
     * which copies it.
     */
    private List<AddCommodity> commodities;
    private CustomLoadingDialog loadingDialog; // 等待进度条对话框
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Only the very first request shows loadingDialog; later requests rely on the refresh layout's
     * own header and footer.
     */
    private boolean firstLoad = true; // 是否为第一次加载
    /**
     * Amount read from the launching Intent and sent unchanged as the "money" parameter on every
     * page request; it is 0 when the extras lack that key.
     */
    private int money;
    /**
     * Page to request next; starts at 1 and is advanced only after a page comes back with
     * responseCode "1", so a failed page is requested again.
     */
    private int pageNumber = 1;
    private String orderUrl = "https://app.shop.example/shopping/fullOrderList.html?";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon_item);
        // Without extras there is nothing to query with, so the screen shows an error toast and
        // closes instead of building the views.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            money = bundle.getInt("money", 0);
            initViews();
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews () {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.add_on_item));
        emptyView = findViewById(R.id.empty);

        final RefreshHeaderView headerView = new RefreshHeaderView(this);
        LoadingView footerView = new LoadingView(this);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(footerView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkConnected(AddOnItemAvtivity.this)) {
                    // Clearing before the request makes the new first page replace the old items
                    // rather than being appended; the adapter keeps showing its own copy until the
                    // response calls setData.
                    commodities.clear();
                    pageNumber = 1;
                    // Load-more may have been switched off after the last page, so a refresh turns
                    // it back on.
                    refreshLayout.setEnableLoadmore(true);
                    loadOrders();
                } else {
                    // No request runs on this path, so the callback that normally ends the refresh
                    // never fires and it has to be ended here.
                    refreshLayout.finishRefreshing();
                    MyToast.showMessage(AddOnItemAvtivity.this, getString(R.string.network_is_not_connected));
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkConnected(AddOnItemAvtivity.this)) {
                    // pageNumber already points at the next page, so nothing is reset here.
                    loadOrders();
                } else {
                    refreshLayout.finishLoadmore();
                    MyToast.showMessage(AddOnItemAvtivity.this, getString(R.string.network_is_not_connected));
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Created before the first loadOrders call, which appends to it.
        commodities = new ArrayList<>();
        adapter = new AddOnItemAdapter(this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Without a connection nothing is requested, and the grid stays empty until the user pulls
        // to refresh.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadOrders();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    private void loadOrders() {
        // 创建查询参数
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", pageNumber + "");
        // Every parameter is sent as a string, and the page size is fixed at 10.
        params.put("pageSize", "10");
        params.put("money", money + "");
        // The plain parameters pass through RequestSigner.addCommonStringParams, and the map it
        // returns is what gets posted.
        Map<String, String> signedParams = RequestSigner.addCommonStringParams(params);

        PostRequest postRequest = OkGo.post(orderUrl).params(signedParams).tag(this);
        postRequest.execute(new StringCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs when the request ends either way, so the spinner, refresh header
                // and load-more footer are all stopped here rather than in onSuccess or onError.
                finishLoading(s, e);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response);
            }

            @Override
            public void onBefore(BaseRequest request) {
                // firstLoad is cleared before the dialog shows, so even if this first request
                // fails, later requests never show the dialog.
                if (firstLoad) {
                    firstLoad = false;
                    // 使用自定义对话框
                    if (loadingDialog == null) {
                        loadingDialog = CustomLoadingDialog.createDialog(AddOnItemAvtivity.this);
                    }
                    loadingDialog.show();
                }
            }

            public void finishLoading(String s, Exception e) {
                // Both are called because the same callback serves refresh and load-more, and the
                // code does not track which one started the request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            public void handleResponse(String s, Call call, Response response) {
                if (StringUtils.isNotBlank(s)) {
                    // The code is turned into a string so that numeric and string values compare
                    // the same way against "1" and "-1".
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        // 返回结果成功
                        int pages = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s).getJSONObject("responseObj");
                            // Parses the "list" array inside responseObj into AddCommodity
                            // objects, which are then appended to the running list.
                            List<AddCommodity> list = (List<AddCommodity>) JsonUtils.parse(jsonObject.toString(), new AddCommodity(), "list", 1);
                            if (list != null) {
                                commodities.addAll(list);
                                // The items were already copied into commodities, so clearing the
                                // parsed list does not remove them.
                                list.clear();
                            }
                            // pages stays 0 if responseObj or pages is missing; since pageNumber
                            // is at least 1, the last-page check below then never matches.
                            pages = jsonObject.getInt("pages"); // 获取全部页码
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Compared before the increment: with pages 3, the response for page 3
                        // turns load-more off and pageNumber becomes 4.
                        if (pageNumber == pages) {
                            // 当前页为最后一页
                            refreshLayout.setEnableLoadmore(false);
                        }

                        pageNumber++;

                        // An empty result on page 1 shows the empty view and also stops load-more,
                        // so the user cannot page past nothing.
                        if (commodities == null || commodities.size() == 0) {
                            refreshLayout.setEnableLoadmore(false);
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            // Passes the whole accumulated list each time; setData copies it, so
                            // the adapter always shows every page loaded so far.
                            adapter.setData(commodities);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    } else if ("-1".equals(responseCode)) {
                        // 返回结果失败
                        String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(AddOnItemAvtivity.this, responseMsg);
                    } else {
                        // 未知错误
                        MyToast.showMessage(AddOnItemAvtivity.this, getString(R.string.unknown_error));
                    }
                } else {
                    // 返回结果失败
                    String msgText = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                    MyToast.showMessage(AddOnItemAvtivity.this, msgText);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only a toast is shown and pageNumber is not advanced, so the next load-more
                // retries the same page.
                MyToast.showMessage(AddOnItemAvtivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    /**
     * 自定义适配器
     */
    private class AddOnItemAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        /**
         * The adapter's own list, separate from the activity's commodities; only setData changes
         * it.
         */
        private List<AddCommodity> commodities = new ArrayList<>();

        public void setData(List<AddCommodity> data) {
            // Clearing before copying makes each call a full replacement, so passing the
            // accumulated list never duplicates rows.
            commodities.clear();
            commodities.addAll(data);
            notifyDataSetChanged();
        }

        private AddOnItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_goods_recommend, parent, false);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AddCommodity commodity = commodities.get(position);
            final GoodsViewHolder goodsViewHolder = (GoodsViewHolder) holder;
            goodsViewHolder.bind(commodity);
        }

        @Override
        public int getItemCount() {
            return commodities.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply list positions, which fits this list because items are only ever
            // appended or all replaced.
            return position;
        }

        class GoodsViewHolder extends RecyclerView.ViewHolder {
            private SelfAdaptionImageView picture;
            private TextView nameView; // 商品名称
            private TextView priceView; // 特价
            private TextView originalPriceView; // 原价
            private TextView discountView; // 折扣
            private ImageView icon;

            public GoodsViewHolder(View itemView) {
                super(itemView);
                picture = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);
                nameView = (TextView) itemView.findViewById(R.id.tv_desc);
                priceView = (TextView) itemView.findViewById(R.id.tv_c_price);
                originalPriceView = (TextView) itemView.findViewById(R.id.tv_o_price);
                discountView = (TextView) itemView.findViewById(R.id.tv_discount);
            }

            public void bind(AddCommodity commodity) {
                // Captured in a final local so the click listener opens the item this holder was
                // bound to at bind time.
                final String commodityId = commodity.getCommodityId();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(AddOnItemAvtivity.this, GoodDetailActivity.class);
                        intent.putExtra("commodityId", commodityId);
                        startActivity(intent);
                    }
                });

                String picUrl = commodity.getCommodityImages();
                if (picUrl != null) {
                    // The size suffix goes before the extension's dot, so "/p/a.jpg"
                    // becomes "/p/a_400x400.jpg"; the path is then appended to the image host.
                    String finalUrl = picUrl.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                    imageLoader.displayImage("http://img.shop.example" + finalUrl,
                            picture, displayOptions);
                } else {
                    imageLoader.displayImage("http://img.shop.example" + picUrl,
                            picture, displayOptions);
                }
                nameView.setText(commodity.getCommodityName());
                int oprice = commodity.getOprice();
                int cprice = commodity.getCprice();
                // Prices come in cents and are divided by 100.0 before
                // PriceFormatter.trimTrailingZeros formats them; for example, 1990 becomes 19.9.
                priceView.setText("￥" + PriceFormatter.trimTrailingZeros(cprice / 100.0));

                // The original price and discount appear only when the item costs less than its
                // original price; otherwise the original price is removed from the layout, and the
                // discount keeps its space but is hidden.
                if (oprice > cprice) {
                    originalPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(oprice / 100.0)); // 原价，分转化为元处理
                    // Setting the flags on every bind keeps the strike-through on recycled
                    // holders; the other branch hides the view instead of clearing the flags.
                    originalPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); // 添加中划线
                    originalPriceView.setVisibility(View.VISIBLE);
                    // Integer division truncates to whole tenths: a current price of 850 over an
                    // original of 1000 gives 8500 / 1000 = 8, shown as "8折", and 999 over 1000
                    // gives 9.
                    int disPrice = cprice * 10 / oprice; // 折扣
                    discountView.setText(disPrice + "折");
                    discountView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.GONE);
                    discountView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback touches views after the
        // activity is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}

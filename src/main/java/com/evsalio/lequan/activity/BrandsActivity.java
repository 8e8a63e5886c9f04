/*
 * Shows a brand's commodities in a two-column grid with pull-to-refresh, paged load-more and three
 * sort tabs. onCreate reads brandId and brandName, and initViews wires the tabs, the refresh
 * layout and the adapter before the first loadGoods call. loadGoods posts the brand, page and
 * orderType and appends each page's items to commodities, which is then copied into GoodsAdapter.
 * page, orderType, requestSeq and firstLoad are shared by the refresh listener, the sort tabs and
 * the request callback. Refreshes and sort changes bump requestSeq and reset page, so replies to
 * earlier requests are dropped; onDestroy cancels requests tagged with the activity.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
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

/**
 * 品牌馆界面
 */

public class BrandsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView salesVolumeView, newProductView, priceView;
    private RecyclerView recyclerView;
    private View emptyView;
    private TwinklingRefreshLayout refreshLayout;
    private GoodsAdapter adapter;

    private String brandId, brandName;
    /**
     * Direction of the last price sort. It flips on every price tap and is kept when another tab
     * is chosen, so returning to price continues the alternation.
     */
    private Boolean priceAscending = false;
    /**
     * Items gathered across pages; cleared on refresh or re-sort and copied into the adapter after
     * each page.
     */
    private List<Commodity> commodities;
    private Intent intent;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    /**
     * Makes onBefore show the loading dialog for the next request only; reloadGoods sets it again,
     * while pull refresh and load-more rely on the layout's own indicators.
     */
    private boolean firstLoad = true;
    private String url = "http://app.shop.example/commodity/brand/list.html?";
    /**
     * Next page to request, starting at 1; incremented after each successful page.
     */
    private int page = 1;
    /**
     * Sort code sent to the server: "1" sales, "4" newest, "3" price low to high, "2" price high
     * to low, as set by updateSortTabs.
     */
    private String orderType = "1";
    /**
     * Generation counter: each refresh or re-sort increments it and every request captures it, so
     * a reply carrying an older value is ignored.
     */
    private int requestSeq = 0;
    private CustomLoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            brandId = bundle.getString("brandId");
            brandName = bundle.getString("brandName");
            initViews();
        } else {
            // Without extras no views are set up and no request is made; the screen only finishes
            // and shows a toast.
            finish();
            MyToast.showMessage(this, getString(R.string.program_exception));
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(brandName);
        salesVolumeView = (TextView) findViewById(R.id.tv_salse_volume);
        salesVolumeView.setOnClickListener(this);
        newProductView = (TextView) findViewById(R.id.tv_new_product);
        newProductView.setOnClickListener(this);
        priceView = (TextView) findViewById(R.id.tv_price);
        priceView.setOnClickListener(this);

        emptyView = findViewById(R.id.empty);

        RefreshHeaderView headerView = new RefreshHeaderView(this);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkConnected(BrandsActivity.this)) {
                    // Incrementing first invalidates any page still in flight, so its items are
                    // not appended to the list that is cleared next.
                    requestSeq++;
                    commodities.clear();
                    page = 1;
                    // Load-more may have been turned off on the last page or an empty list; a
                    // refresh starts over at page 1 and turns it back on.
                    refreshLayout.setEnableLoadmore(true);
                    loadGoods();
                } else {
                    // Offline: stop the spinner here, because no request will run onAfter to stop
                    // it.
                    refreshLayout.finishRefreshing();
                    MyToast.showMessage(BrandsActivity.this, getString(R.string.network_is_not_connected));
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkConnected(BrandsActivity.this)) {
                    loadGoods();
                } else {
                    refreshLayout.finishLoadmore();
                    MyToast.showMessage(BrandsActivity.this, getString(R.string.network_is_not_connected));
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Created before the first loadGoods call, since the callback appends to it.
        commodities = new ArrayList<>();
        adapter = new GoodsAdapter(this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // 图片属性
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // The first page loads on open; offline users get a toast and can pull to refresh later.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadGoods();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    private void loadGoods() {
        Map<String, String> params = new HashMap<>();
        params.put("brand", brandId);
        params.put("pageSize", "10");
        params.put("pageNumber", page + "");
        params.put("orderType", orderType);
        // Snapshot of the generation at send time, compared in onSuccess.
        final int seq = requestSeq;
        Map<String, String> mapparams = RequestSigner.addCommonStringParams(params);
        OkGo.post(url)
                .params(mapparams)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // A stale reply from before a refresh or re-sort is dropped without
                        // touching the list or page; onAfter still runs and ends any spinner.
                        if (seq != requestSeq) {
                            return;
                        }
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            int pages = 0;
                            try {
                                JSONObject object = new JSONObject(s);
                                object = object.getJSONObject("responseObj");
                                // Items of responseObj.list are appended to commodities, and the
                                // parsed list is cleared after copying; a null result adds
                                // nothing.
                                List<Commodity> goods = (List<Commodity>) JsonUtils.parse(object.toString(), new Commodity(), "list", 1);
                                if (goods != null) {
                                    commodities.addAll(goods);
                                    goods.clear();
                                }
                                // pages stays 0 if parsing throws, and since page is at least 1
                                // the last-page check below then never matches.
                                pages = object.getInt("pages");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Last-page check, e.g. with pages = 3 the replies to pages 1 and 2
                            // leave load-more on, the reply to page 3 matches and turns it off,
                            // and page then becomes 4.
                            if (page == pages) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            page++;
                            // An empty total shows the empty view and turns off load-more;
                            // otherwise the whole accumulated list is handed to the adapter, which
                            // copies it.
                            if (commodities != null && commodities.size() != 0) {
                                adapter.setItems(commodities);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else if ("-1".equals(responseCode)) {
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(BrandsActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(BrandsActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(BrandsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // Only a request flagged by firstLoad shows the dialog; the flag is
                        // cleared at once so later pages do not show it.
                        if (firstLoad) {
                            firstLoad = false;
                            if (loadingDialog == null) {
                                loadingDialog = CustomLoadingDialog.createDialog(BrandsActivity.this);
                            }
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Both indicators are stopped after every outcome, including dropped stale
                        // replies.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_salse_volume:
                // The sales and newest tabs reload only when they are not already selected.
                if (!"1".equals(orderType)) {
                    updateSortTabs(0);
                    reloadGoods();
                }
                break;
            case R.id.tv_new_product:
                if (!"4".equals(orderType)) {
                    updateSortTabs(1);
                    reloadGoods();
                }
                break;
            case R.id.tv_price:
                // Price always reloads, because each tap reverses the direction.
                updateSortTabs(2);
                reloadGoods();
                break;
            case R.id.header_search:
                intent = new Intent(this, SearchGoodsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void reloadGoods() {
        if (NetworkUtils.isNetworkConnected(this)) {
            // Re-sorting clears the list and the counter like a pull refresh, but also shows the
            // loading dialog again.
            firstLoad = true;
            requestSeq++;
            commodities.clear();
            page = 1;
            refreshLayout.setEnableLoadmore(true);
            loadGoods();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    private void updateSortTabs(int index) {
        switch (index) {
            case 0:
                // 销量排序
                orderType = "1";
                salesVolumeView.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
                newProductView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                priceView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                break;
            case 1:
                // 新品排序
                orderType = "4";
                salesVolumeView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                newProductView.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
                priceView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                break;
            case 2:
                // 价格排序，每次点击切换方向
                salesVolumeView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                newProductView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                priceView.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
                // Starting from false, the first tap sends "3" and the second sends "2",
                // alternating after that.
                if (priceAscending) {
                    // 从高到低
                    orderType = "2";
                    priceAscending = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_price_h_l);
                    // setCompoundDrawables needs explicit bounds, so the drawable's minimum size
                    // is used.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    priceView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    // 从低到高
                    orderType = "3";
                    priceAscending = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_price_l_h);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    priceView.setCompoundDrawables(null, null, drawable, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests tagged with this activity so no callback updates views
        // after destroy.
        OkGo.getInstance().cancelTag(this);
    }

    private class GoodsAdapter extends RecyclerView.Adapter {

        /**
         * The adapter's own copy of the items, so later changes to commodities only appear after
         * setItems.
         */
        private List<Commodity> items = new ArrayList<>();
        private LayoutInflater inflater;

        private GoodsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces every item and redraws the whole grid.
         */
        public void setItems(List<Commodity> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_goods_recommend, parent, false);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Commodity commodity = items.get(position);
            GoodsViewHolder goodsVH = (GoodsViewHolder) holder;
            goodsVH.bind(commodity);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // With stable ids turned on in initViews, each row's id is its position.
            return position;
        }

        class GoodsViewHolder extends RecyclerView.ViewHolder {

            private SelfAdaptionImageView imageView;
            private TextView descView, currentPriceView, originalPriceView, discountView;
            private ImageView tagView;

            public GoodsViewHolder(View itemView) {
                super(itemView);
                imageView = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);
                descView = (TextView) itemView.findViewById(R.id.tv_desc);
                currentPriceView = (TextView) itemView.findViewById(R.id.tv_c_price);
                originalPriceView = (TextView) itemView.findViewById(R.id.tv_o_price);
                discountView = (TextView) itemView.findViewById(R.id.tv_discount);
                tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
            }

            public void bind(Commodity commodity) {
                // Captured on each bind so the listener opens the item currently shown in this
                // recycled holder.
                final String id = commodity.getId();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 商品详情页面
                        intent = new Intent(BrandsActivity.this, GoodDetailActivity.class);
                        intent.putExtra("commodityId", id);
                        startActivity(intent);
                    }
                });

                String commodityImages = commodity.getCommodityImages();
                if (commodityImages != null) {
                    // Inserts _400x400 before the last dot, e.g. /p/a.b.jpg becomes
                    // /p/a.b_400x400.jpg; a path with no dot is left unchanged.
                    commodityImages = commodityImages.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                    imageLoader.displayImage("http://img.shop.example" + commodityImages, imageView, imageOptions);
                } else {
                    imageLoader.displayImage("http://img.shop.example" + commodityImages, imageView, imageOptions);
                }

                // Only tag types 1, 3, 4 and 5 show an icon; every other value hides it, which
                // also resets recycled holders.
                switch (commodity.getTagType()) {
                    case 1:
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setImageResource(R.drawable.ic_tagtype_1);
                        break;
                    case 3:
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setImageResource(R.drawable.ic_tagtype_3);
                        break;
                    case 4:
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setImageResource(R.drawable.ic_tagtype_4);
                        break;
                    case 5:
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setImageResource(R.drawable.ic_tagtype_5);
                        break;
                    default:
                        tagView.setVisibility(View.GONE);
                        break;
                }
                descView.setText(commodity.getCommodityName());
                int oPrice = commodity.getOprice();
                int cPrice = commodity.getCprice();
                // Prices are integers divided by 100.0 before formatting, e.g. 12900 becomes
                // 129.0.
                currentPriceView.setText("\uffe5" + PriceFormatter.trimTrailingZeros(cPrice / 100.0));
                // The original price and the discount appear only when the original price is
                // higher than the current one.
                if (oPrice > cPrice) {
                    originalPriceView.setText("\uffe5" + PriceFormatter.trimTrailingZeros(oPrice / 100.0));
                    originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    originalPriceView.setVisibility(View.VISIBLE);
                    // Integer discount in tenths, rounded down: cPrice 7990 and oPrice 9990 give
                    // 79900 / 9990 = 7, shown as 7折.
                    discountView.setText(cPrice * 10 / oPrice + "折");
                    discountView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.GONE);
                    // INVISIBLE keeps the discount's space in the layout, while GONE removes the
                    // original price entirely.
                    discountView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}

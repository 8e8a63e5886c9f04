/*
 * Shows one product category as a two-column grid that pages through a search endpoint, with
 * pull-to-refresh, load-more and three sort buttons. The category id and name come from the
 * launching intent's extras, and without extras the screen closes at once. Every load goes through
 * loadGoods, which posts the category, page number and current orderType, appends the returned
 * page to the activity's commodities list and hands a copy of the whole list to GoodsAdapter.
 * Refreshes and sort changes clear that list and reset pageNumber to 1 first, and a load counter
 * lets only the newest request's reply change the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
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
 * Category listing screen; it listens for clicks on the search bar and the three sort labels
 * itself, while grid cells get their own listeners in GoodsViewHolder.bind.
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared Universal Image Loader singleton, used by every view holder to fetch cell pictures.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private RelativeLayout headerSearchLayout;

    private TextView titleView;
    private TextView salesVolumeView;//销量
    private TextView newProductView;//新品
    private TextView priceView;//价格

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    private GoodsAdapter adapter;

    private DisplayImageOptions imageOptions;
    private CustomLoadingDialog loadingDialog;

    private String categoryId;
    private String cateName;

    private List<Commodity> commodities;

    /**
     * Flipped on each price tap: the first tap finds it false, picks orderType 3 and sets it true,
     * and the next tap picks 2 and sets it false again.
     */
    private Boolean priceAscending = false;// 判断升序 降序
    private Intent intent;

    /**
     * True only for the first load and for sort changes, so the blocking dialog appears then but
     * not for pull-to-refresh or load-more, whose own header and footer show progress.
     */
    private boolean shouldShowLoading = true;

    private String searchUrl = "http://app.shop.example/search/searchComm.html?";
    /**
     * Next page to request, starting at 1; it is raised after each successful reply, so load-more
     * simply reuses it.
     */
    private int pageNumber = 1;
    /**
     * Raised by every loadGoods call; a reply is applied only if its captured number still equals
     * this value.
     */
    private int loadSeq = 0;
    /**
     * Server sort code; setSortType maps sales to "1", new products to "4" and price to "2" or
     * "3".
     */
    private String orderType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        // Both extras are read from one bundle, and a missing bundle ends the screen before any
        // view is set up.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            categoryId = bundle.getString("categoryId");
            cateName = bundle.getString("cateName");
        } else {
            // The return skips initViews, so no listeners are wired and no request is sent for a
            // screen that is closing.
            finish();
            MyToast.showMessage(this, getString(R.string.program_exception));
            return;
        }

        initViews();
    }

    private void initViews() {
        headerSearchLayout = (RelativeLayout) findViewById(R.id.header_search);
        headerSearchLayout.setOnClickListener(this);

        // titleView         设置分类名称
        titleView = (TextView) findViewById(R.id.tv_name);

        // A blank name leaves whatever title the layout already holds.
        if (StringUtils.isNotBlank(cateName)) {
            titleView.setText(cateName);
        }

        emptyView = findViewById(R.id.empty);

        salesVolumeView = (TextView) findViewById(R.id.tv_salse_volume);
        salesVolumeView.setOnClickListener(this);
        newProductView = (TextView) findViewById(R.id.tv_new_product);
        newProductView.setOnClickListener(this);
        priceView = (TextView) findViewById(R.id.tv_price);
        priceView.setOnClickListener(this);

        RefreshHeaderView header = new RefreshHeaderView(this);
        LoadingView footer = new LoadingView(this);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(header);
        refreshLayout.setBottomView(footer);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 1, and without a network it only stops the
                // header so it doesn't spin forever.
                if (NetworkUtils.isNetworkConnected(GoodsActivity.this)) {
                    commodities.clear();
                    pageNumber = 1;//初始化第一页
                    // A previous last page or empty result may have turned load-more off, so it is
                    // turned back on for the fresh list.
                    refreshLayout.setEnableLoadmore(true);
                    loadGoods();//商品
                } else {
                    refreshLayout.finishRefreshing();
                    MyToast.showMessage(GoodsActivity.this, getString(R.string.network_is_not_connected));
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // No page reset here: pageNumber already points at the page after the last one
                // loaded.
                if (NetworkUtils.isNetworkConnected(GoodsActivity.this)) {
                    loadGoods();
                } else {
                    refreshLayout.finishLoadmore();
                    MyToast.showMessage(GoodsActivity.this, getString(R.string.network_is_not_connected));
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // Created after the refresh listener is registered, but before any refresh callback can
        // run.
        commodities = new ArrayList<>();
        adapter = new GoodsAdapter(this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Pictures are cached on disk only, and a missing or failed image falls back to the
        // loading placeholder.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Without a network the grid stays empty until the user pulls to refresh.
        if (NetworkUtils.isNetworkConnected(this))
            loadGoods();
        else
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
    }

    //加载商品
    private void loadGoods() {
        // Captured per request so a slower earlier reply, for example from a sort tapped twice
        // quickly, can be recognised and dropped.
        final int seq = ++loadSeq;
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("categoryId", categoryId);
        requestParams.put("cateName", cateName);
        requestParams.put("pageSize", "10");
        requestParams.put("pageNumber", pageNumber + "");
        requestParams.put("orderType", orderType);

        // The map returned by the signer, not requestParams, is what gets posted.
        Map<String, String> params = RequestSigner.addCommonStringParams(requestParams);

        // Tagged with this activity so onDestroy can cancel every request still in flight.
        OkGo.post(searchUrl)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The flag is cleared before showing, so later loads skip the dialog until
                        // refreshList sets it again.
                        if (shouldShowLoading) {
                            shouldShowLoading = false;
                            if (loadingDialog == null) {
                                loadingDialog = CustomLoadingDialog.createDialog(GoodsActivity.this);
                            }
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String commodityData, Call call, Response response) {
                        // Stale replies are ignored only here; onAfter still runs for them and
                        // stops the refresh indicators.
                        if (seq != loadSeq) {
                            return;
                        }
                        // Whatever the parser returns is turned into text by the concatenation, so
                        // codes are compared as strings.
                        String responseCode = JsonUtils.parse(commodityData, (Object) null, "responseCode", -1) + "";
                        if ("1".equals(responseCode)) {
                            int maxPageNum = 0;
                            try {
                                JSONObject responseObj = new JSONObject(commodityData).getJSONObject("responseObj");
                                List<Commodity> newList = (List<Commodity>) JsonUtils.parse(responseObj.toString(), (Object) new Commodity(), "list", 1);
                                if (newList != null) {
                                    commodities.addAll(newList);
                                    // The entries are already copied into commodities, so clearing
                                    // the returned list leaves them in place.
                                    newList.clear();
                                }
                                maxPageNum = responseObj.getInt("pages");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With pages = 3, the third successful load has pageNumber 3, so
                            // load-more is switched off before pageNumber moves on to 4.
                            if (pageNumber == maxPageNum) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            // Raised on every code-1 reply, even one whose body failed to parse.
                            pageNumber++;

                            // An empty first page swaps the grid for the empty view and stops
                            // load-more.
                            if (commodities == null || commodities.size() == 0) {
                                refreshLayout.setEnableLoadmore(false);
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                // The whole accumulated list is passed each time, and the adapter
                                // replaces its copy with it.
                                adapter.setData(commodities);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                        } else if ("-1".equals(responseCode)) {
                            // Code -1 carries a message from the server, which is shown as is; any
                            // other code gets the generic error text.
                            String responseMsg = JsonUtils.parse(commodityData, (Object) null, "responseMsg", -1) + "";
                            MyToast.showMessage(GoodsActivity.this, responseMsg);
                        } else
                            MyToast.showMessage(GoodsActivity.this, getString(R.string.unknown_error));
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(GoodsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onAfter(String commodityData, Exception e) {
                        // Runs after both success and error, so the header, footer and dialog are
                        // always released.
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
            case R.id.tv_salse_volume://销量
                // Sales and new-product taps reload only when they change the order, since
                // repeating the current order would fetch the same list.
                if (!"1".equals(orderType)) {
                    setSortType(0);
                    refreshList();
                }
                break;
            case R.id.tv_new_product://新品
                if (!"4".equals(orderType)) {
                    setSortType(1);
                    refreshList();
                }
                break;
            case R.id.tv_price://价格
                // Price always reloads because every tap flips the direction.
                setSortType(2);
                refreshList();
                break;
            case R.id.header_search:
                intent = new Intent(this, SearchGoodsActivity.class);
                // Closing before starting the search screen replaces this screen rather than
                // stacking on top of it.
                finish();
                startActivity(intent);
                return;
            default:
                break;
        }
    }

    private void refreshList() {
        if (NetworkUtils.isNetworkConnected(this)) {
            // A sort change shows the blocking dialog again, unlike pull-to-refresh.
            shouldShowLoading = true;
            commodities.clear();
            pageNumber = 1;//初始化第一页
            refreshLayout.setEnableLoadmore(true);
            loadGoods();
        } else
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
    }

    /**
     * Highlights the chosen label in red, greys the other two and sets orderType; 0 is sales, 1 is
     * new products, 2 is price.
     */
    private void setSortType(int sortType) {
        switch (sortType) {
            case 0:
                orderType = "1";
                salesVolumeView.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
                newProductView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                priceView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                break;
            case 1:
                orderType = "4";
                salesVolumeView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                newProductView.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
                priceView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));

                break;
            case 2://价格排序
                salesVolumeView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                newProductView.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
                priceView.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));

                // Each price tap picks the opposite of the last one and shows the matching arrow
                // icon on the right of the label.
                if (priceAscending) {
                    orderType = "2";
                    priceAscending = false;
                    Drawable d_desc = getResources().getDrawable(R.drawable.ic_price_h_l);
                    // setCompoundDrawables draws a drawable at its own bounds, so the bounds must
                    // be set to its size first or the icon would not appear.
                    d_desc.setBounds(0, 0, d_desc.getMinimumWidth(), d_desc.getMinimumHeight());
                    priceView.setCompoundDrawables(null, null, d_desc, null);
                } else {
                    orderType = "3";
                    priceAscending = true;
                    Drawable d_asc = getResources().getDrawable(R.drawable.ic_price_l_h);
                    d_asc.setBounds(0, 0, d_asc.getMinimumWidth(), d_asc.getMinimumHeight());
                    priceView.setCompoundDrawables(null, null, d_asc, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this screen's requests so no callback touches its views after destruction.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Two-column grid adapter that shows a private copy of the activity's list, refreshed in full
     * by setData.
     */
    private class GoodsAdapter extends RecyclerView.Adapter {

        /**
         * Kept separate from the activity's list, so it changes only through setData.
         */
        private List<Commodity> commodities = new ArrayList<>();
        private LayoutInflater inflater;

        private GoodsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Clears and refills the copy, then redraws every cell, since any page load may have added
         * items.
         */
        public void setData(List<Commodity> commodities) {
            this.commodities.clear();
            this.commodities.addAll(commodities);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_goods_recommend, parent, false);
            return new GoodsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Commodity commodity = commodities.get(position);
            GoodsViewHolder goodsViewHolder = (GoodsViewHolder) holder;
            goodsViewHolder.bind(commodity);
        }

        @Override
        public int getItemCount() {
            return commodities.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds one cell's views, found once per inflated layout and reused as cells are recycled.
         */
        class GoodsViewHolder extends RecyclerView.ViewHolder {
            private SelfAdaptionImageView pictureView;
            private TextView descView;
            private TextView currentPriceView;
            private TextView originalPriceView;
            private TextView discountView;
            private ImageView tagView;

            public GoodsViewHolder(View itemView) {
                super(itemView);
                pictureView = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);
                descView = (TextView) itemView.findViewById(R.id.tv_desc);
                currentPriceView = (TextView) itemView.findViewById(R.id.tv_c_price);
                originalPriceView = (TextView) itemView.findViewById(R.id.tv_o_price);
                discountView = (TextView) itemView.findViewById(R.id.tv_discount);
                tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
            }

            public void bind(Commodity item) {
                final String commodityId = item.getId();
                // The listener is set on every bind because recycled cells move to other items;
                // the id is captured so a tap opens the item that was bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(GoodsActivity.this, GoodDetailActivity.class);
                        intent.putExtra("commodityId", commodityId);//商品id
                        startActivity(intent);
                    }
                });

                // A non-null path is rewritten to its 400x400 variant before being appended to the
                // image host.
                String commodityImage = item.getCommodityImages();
                if (commodityImage != null) {
                    // Only the last dot, the extension's, gets the size: "/a/b.jpg" becomes
                    // "/a/b_400x400.jpg", and "/a.b/c.jpg" becomes "/a.b/c_400x400.jpg".
                    commodityImage = commodityImage.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                    imageLoader.displayImage("http://img.shop.example" + commodityImage, pictureView, imageOptions);
                } else
                    imageLoader.displayImage("http://img.shop.example" + commodityImage, pictureView, imageOptions);

                // Tag types 1, 3, 4 and 5 get an icon; any other value, such as 2 or 0, hides the
                // tag.
                switch (item.getTagType()) {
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
                        // Hiding is needed because a recycled cell may still show the previous
                        // item's tag.
                        tagView.setVisibility(View.GONE);
                        break;
                }

                descView.setText(item.getCommodityName());

                // Prices are whole hundredths, which is why they are divided by 100.0 for display.
                int originalPrice = item.getOprice();//原始价格
                final int currentPrice = item.getCprice();//即时价格

                // A current price of 1990 is passed on as 19.9 before formatting.
                currentPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(currentPrice / 100.0));

                // The struck-through original price and the discount appear only when the item is
                // actually cheaper than its original price.
                if (originalPrice > currentPrice) {
                    originalPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(originalPrice / 100.0));
                    // setFlags replaces all the paint's flags with just strike-through and
                    // anti-aliasing.
                    originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    originalPriceView.setVisibility(View.VISIBLE);
                    // Integer division truncates: current 6800 and original 10000 give 68000 /
                    // 10000 = 6, shown as "6折".
                    discountView.setText((currentPrice * 10 / originalPrice) + "折");
                    discountView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the discount's space in the cell, so cells
                    // with and without a discount keep the same layout.
                    discountView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}

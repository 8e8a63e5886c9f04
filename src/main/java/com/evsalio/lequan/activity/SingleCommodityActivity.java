/*
 * Shows a paged commodity list for one home-floor style id passed in the "id" extra, with an
 * optional header image row. onCreate validates the id, then initViews wires the refresh layout,
 * RecyclerView and adapter and calls loadData. When online, loadData posts a request for pages of
 * 10. The response handler sets the title and header image and replaces or appends to the list
 * depending on refreshing. It advances pageNumber and stops further paging on the last page. The
 * adapter copies the list and shifts item positions by one whenever detailImage is non-blank.
 * Requests are tagged with the activity and cancelled in onDestroy.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.CommodityList;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RatioImageView;
import com.evsalio.lequan.view.RefreshHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个商品页面。
 */
public class SingleCommodityActivity extends BaseActivity {

    /**
     * One-based page to request next; reset to 1 in onRefresh() and incremented after every successful
     * response.
     */
    private int pageNumber = 1;
    /**
     * Ensures the loading dialog appears only before the very first request.
     */
    private boolean firstLoad = true;
    /**
     * When true the next successful response replaces the list, otherwise it appends; it starts
     * true so the first load replaces.
     */
    private boolean refreshing = true;
    /**
     * When non-blank, the adapter adds a header row at position 0 and shifts every commodity
     * position by one.
     */
    private String detailImage; // 头部图片地址
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    /**
     * The list accumulated across pages, which setData copies into the adapter.
     */
    private List<CommodityList> commodities;
    private RecyclerView recyclerView;
    private TextView titleView;
    private CommodityAdapter adapter;
    private Intent intent;
    private String floorStyleId; // 首页楼层样式Id
    private TwinklingRefreshLayout refreshLayout;
    private CustomLoadingDialog loadingDialog;
    
    private String listUrl = "http://app.shop.example/index/getHomeFloorStyleCommodity.html?";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview_only);
        // Missing extras or a blank id show an error toast and finish before any view is
        // initialised.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            floorStyleId = bundle.getString("id");
            if (StringUtils.isNotBlank(floorStyleId)) {
                initViews();
            } else {
                MyToast.showMessage(SingleCommodityActivity.this, getString(R.string.program_exception));
                finish();
            }
        } else {
            MyToast.showMessage(SingleCommodityActivity.this, getString(R.string.program_exception));
            finish();
        }
    }

    /**
     * 初始化控件，并检查网络状态加载相关信息。
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        
        RefreshHeaderView headerView = new RefreshHeaderView(this);
        LoadingView footerView = new LoadingView(this);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(footerView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        // The refresh listener decides whether the next response replaces the list or appends to
        // it.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshing = true;
                pageNumber = 1;
                refreshLayout.setEnableLoadmore(true);
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                refreshing = false;
                loadData();
            }
        });
        
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        commodities = new ArrayList<>();

        adapter = new CommodityAdapter(this);
        recyclerView.setAdapter(adapter);

        // Placeholders cover empty and failed URLs; images are cached on disk only and decoded as
        // RGB_565, which uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        
        // 检查网络状态并加载数据
        loadData();
    }
    
    /**
     * 检查网络状态加载数据。
     */
    private void loadData() {
        // 判断网络是否已连接
        if (NetworkUtils.isNetworkConnected(this)) {
            // When offline, no request is made and the same two refreshLayout calls that onAfter
            // makes are made here.
            requestCommodities();
        } else {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * 从服务器获取商品列表信息。
     */
    private void requestCommodities() {
        Map<String, String> params = new HashMap<>();
        // 请求参数
        params.put("HomeFloorStyleId", floorStyleId);
        // Page size of 10; together with pageNumber it selects which slice the server returns.
        params.put("pageSize", "10");
        params.put("pageNumber", "" + pageNumber);
        
        // 添加附加参数
        Map<String, String> oparams = RequestSigner.addCommonStringParams(params);

        OkGo.post(listUrl)
        .params(oparams)
        .tag(this)
        .execute(new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response httpresponse) {
                handleListResponse(response, call, httpresponse);
            }

            public void handleListResponse(String response, Call call, Response httpresponse) {
                // 请求结果响应码
                String responseState = "" + JsonUtils.parse(response, null, "responseCode", -1);
                if ("1".equals(responseState)) { // 成功
                    try {
                        JSONObject object2 = new JSONObject(response);
                        JSONObject object3 = object2.getJSONObject("responseObj");
                        // 判断是否拿到名称，拿到则设为标题
                        if (!object3.isNull("name")){
                            String name = object3.getString("name");
                            if (StringUtils.isNotBlank(name)) {
                                titleView.setText(name);
                            }
                        }
                        
                        // detailImage is only overwritten when present, so a header image from an
                        // earlier page remains.
                        if (!object3.isNull("imagedetail")){
                            // 获取头部图片地址
                            detailImage = object3.getString("imagedetail");
                        }
                        
                        // 解析商品列表
                        List<CommodityList> parsedCommodities = (List<CommodityList>) JsonUtils.parse(object3.toString(), new CommodityList(), "list", 1);
                        // 如果是初次加载或下拉刷新
                        if (refreshing) {
                            // Clearing happens before adding, so a refresh with no parsed items
                            // empties the list.
                            commodities.clear();
                        }
                        if (parsedCommodities != null) {
                            commodities.addAll(parsedCommodities);
                            // The parsed list is emptied after its items have been copied into
                            // commodities.
                            parsedCommodities.clear();
                        }
                        // Example: with pages = 3, loading page 3 disables load-more and
                        // pageNumber becomes 4; a missing "pages" key throws JSONException, which
                        // the catch below absorbs.
                        int pages = object3.getInt("pages");
                        if (pageNumber == pages) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        
                        pageNumber ++;
                        // An empty list is still passed to setData so old rows disappear, and
                        // load-more is disabled because there is nothing to page through.
                        adapter.setData(commodities);
                        if (commodities.size() == 0) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("-1".equals(responseState)) { // 失败
                    // responseCode "-1" carries a server message shown directly; any other code
                    // shows the unknown-error text.
                    String msg = "" + JsonUtils.parse(response, null, "responseMsg", -1); // 错误描述
                    MyToast.showMessage(SingleCommodityActivity.this, msg);
                } else {
                    MyToast.showMessage(SingleCommodityActivity.this, getString(R.string.unknown_error)); // 未知错误
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                // 第一次加载时显示loading对话框
                if (firstLoad) {
                    // The flag is cleared before showing, so later refreshes and next-page loads
                    // never show the dialog.
                    firstLoad = false;
                    if (loadingDialog == null) {
                        loadingDialog = CustomLoadingDialog.createDialog(SingleCommodityActivity.this);
                    }
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(SingleCommodityActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
            
            @Override
            public void onAfter(String s, Exception e) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出Activity时取消请求
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 填充每个商品的视图。
     */
    class CommodityAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_ITEM = 2;

        private LayoutInflater inflater;
        /**
         * The adapter keeps its own copy, so later changes to commodities appear only after the
         * next setData.
         */
        private List<CommodityList> items = new ArrayList<>();

        public CommodityAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the whole content and redraws every row.
         */
        public void setData(List<CommodityList> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the two view types returned by getItemViewType occur; any other type would
            // return a null holder.
            RecyclerView.ViewHolder holder = null;
            View itemView = null;
            
            switch (viewType) {
                case TYPE_HEADER:
                    itemView = inflater.inflate(R.layout.item_commodity_header, parent, false);
                    holder = new HeaderViewHolder(itemView);
                    break;
                case TYPE_ITEM:
                    itemView = inflater.inflate(R.layout.item_commodity_single, parent, false);
                    holder = new CommodityViewHolder(itemView);
                    break;
                default:
                    break;
            }
            
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // 是否存在头部图片
            int haveDetail = StringUtils.isNotBlank(detailImage) ? 1 : 0;
            switch (type) {
                case TYPE_HEADER: // 头部图片
                    ((HeaderViewHolder) holder).loadHeaderImage();
                    break;
                case TYPE_ITEM: // 商品
                    ((CommodityViewHolder) holder).bind(items.get(position - haveDetail));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // 是否存在图片
            int haveDetail = StringUtils.isNotBlank(detailImage) ? 1 : 0;
            // Example: 10 commodities with a header image give 11 rows.
            return haveDetail > 0 ? items.size() + 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 是否存在图片
            int haveDetail = StringUtils.isNotBlank(detailImage) ? 1 : 0;
            if (haveDetail > 0) {
                // The header occupies position 0 only when detailImage is non-blank; otherwise
                // every row is a commodity.
                return (position == 0) ? TYPE_HEADER : TYPE_ITEM;
            }
            return TYPE_ITEM;
        }

        /**
         * 普通商品。
         */
        class CommodityViewHolder extends RecyclerView.ViewHolder {
            private ImageView tagView;
            private RatioImageView imageView;
            private TextView nameView;
            private TextView currentPriceView;
            private TextView originalPriceView;

            public CommodityViewHolder(View itemView) {
                super(itemView);
                imageView = (RatioImageView) itemView.findViewById(R.id.iv_pic);
                tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                currentPriceView = (TextView) itemView.findViewById(R.id.tv_c_price);
                originalPriceView = (TextView) itemView.findViewById(R.id.tv_o_price);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 是否存在头部图片
                        int haveDetail = StringUtils.isNotBlank(detailImage) ? 1 : 0;
                        
                        intent = new Intent(SingleCommodityActivity.this, GoodDetailActivity.class);
                        // The value of getAdapterPosition() minus the header offset indexes items, and that
                        // commodity's id goes to GoodDetailActivity as "commodityId".
                        String id = items.get(getAdapterPosition() - haveDetail).getId(); // 商品ID
                        intent.putExtra("commodityId", id);
                        startActivity(intent);
                    }
                });
            }

            /**
             * 绑定商品信息至对应视图。
             */
            public void bind(CommodityList commodity) {
                String image = commodity.getCommodityImages();
                if (image != null) {
                    // The last dot gets the size suffix inserted; e.g. "/p/a.jpg" becomes
                    // "/p/a_400x400.jpg" before the image host is prepended.
                    image = image.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                    imageLoader.displayImage("http://img.shop.example" + image, imageView, imageOptions);
                }
                // Only tag types 1, 3, 4 and 5 have badges; every other value hides the view,
                // which matters because holders are recycled.
                switch (commodity.getTagType()) { // 根据标签类型显示角标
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
                nameView.setText(commodity.getCommodityName());
                // Prices are integers in hundredths; e.g. 1990 becomes 19.9 before
                // PriceFormatter.trimTrailingZeros formats it.
                int originalPrice = commodity.getOprice();
                int currentPrice = commodity.getCprice();
                currentPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(currentPrice / 100.0));
                // The original price is shown only when it is higher than the current one, and is
                // hidden otherwise so a recycled row does not keep a stale value.
                if (originalPrice > currentPrice) {
                    originalPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(originalPrice / 100.0));
                    // 添加删除线
                    originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    originalPriceView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 列表头部。
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private RatioImageView headerImageView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                headerImageView = (RatioImageView) itemView.findViewById(R.id.riv_pic);
            }

            /**
             * 给头部图片加载图片。
             */
            public void loadHeaderImage() {
                // getItemCount adds the header only for a non-blank detailImage, so this null
                // check guards the image load.
                if (detailImage != null) {
                    // The header uses a 750x500 variant, built with the same dot replacement as
                    // the item images.
                    String image = detailImage.replaceFirst("\\.(?=[^.]*$)", "_750x500.");
                    imageLoader.displayImage("http://img.shop.example" + image, headerImageView, imageOptions);
                }
            }
        }
    }
}

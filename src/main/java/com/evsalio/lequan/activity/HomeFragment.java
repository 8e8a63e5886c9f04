/*
 * Builds one home-page tab as a two-column RecyclerView holding an optional banner carousel,
 * server-defined floors and, on the first tab only, a recommended-goods section. refreshData runs
 * from loadData and from pull-to-refresh. It requests the floor list for the tab's theme id and,
 * when the tab position is 0, the recommendations until a non-empty list has arrived. The
 * responses are parsed with org.json and Gson into the banners, floorItems and recommendList
 * fields, and HomeAdapter copies the lists, maps each row to a view type and binds it with one of
 * the inner holders. The holders load images with a size suffix added to the path, show cent
 * prices in yuan, and attach click handlers. Those handlers route by detail type through
 * bindItemClick or jumpByType to openUrl, openPavilion or a target activity, and they all reuse
 * the shared intent field.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Banner;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.entity.CommodityList;
import com.evsalio.lequan.entity.HomeFloorList;
import com.evsalio.lequan.entity.HomeFloorStyleList;
import com.evsalio.lequan.entity.NationalPavilion;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RatioImageView;
import com.evsalio.lequan.view.RefreshHeaderView;
import com.evsalio.lequan.view.SelfAdaptionImageView;
import com.evsalio.lequan.view.convenientbanner.BannerViewHolder;
import com.evsalio.lequan.view.convenientbanner.ConvenientBanner;
import com.evsalio.lequan.view.convenientbanner.HolderCreator;
import com.evsalio.lequan.view.convenientbanner.OnPageClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:首页界面
 */
public class HomeFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * The only list on the page. Banner, floors, recommendation header and recommended goods are
     * all rows of this one RecyclerView, and the back-to-top button scrolls it.
     */
    private RecyclerView recyclerView;
    /**
     * Its refresh animation is closed in two places: by finishRefreshing in onAfter of the floor
     * request, or straight away in refreshData when there is no network.
     */
    private TwinklingRefreshLayout refreshLayout;//下来刷新,上拉加载Layout
    /**
     * Shown only while the first visible adapter position is 8 or more. Tapping it smooth-scrolls
     * back to position 0.
     */
    private ImageView backToTopView;
    /**
     * Created in initViews. It keeps its own copies of the floor and recommendation lists, but
     * reads the fragment's banners field directly for its counts and offsets.
     */
    private HomeAdapter adapter;

    /**
     * A shared field that every click handler overwrites just before it calls startActivity or
     * sendBroadcast. Its value is not read again after that.
     */
    private Intent intent;
    /**
     * Assigned only in the share-page branch of openUrl, where it supplies the user token and the
     * isMaster check.
     */
    private MyApplication app;
    /**
     * The process-wide Universal Image Loader instance. The library needs its global init before
     * displayImage can be used; this class only calls displayImage on it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Read by HomeAdapter for its item count and banner offset, so it must never be null once the
     * adapter exists. initViews sets an empty list, and each successful floor load replaces it
     * with a whole new list.
     */
    private List<Banner> banners;
    /**
     * Argument keys shared by newInstance, onCreate and initData.
     */
    private static final String KEY_THEME_ID = "themeId";
    private static final String KEY_POSITION = "position";
    /**
     * Sent as the subjectId query parameter of the floor request.
     */
    private String themeId;
    /**
     * The tab index. Only index 0 loads recommendations. Inside the adapter and holder methods, a
     * parameter also named position hides this field.
     */
    private int position;

    /**
     * Stores position and theme id in the arguments Bundle, which Android keeps and restores when
     * it recreates the fragment. onCreate calls getArguments without a null check, so this factory
     * is the expected way to build the fragment.
     */
    public static HomeFragment newInstance(int position, String themeId) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(KEY_THEME_ID, themeId);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme id is read here with the literal key, which equals KEY_THEME_ID.
        // Bundle.getString without a default returns null for a missing key.
        Bundle args = getArguments();
        themeId = args.getString("themeId");
        position = args.getInt(KEY_POSITION, 0);
    }

    @Override
    protected void initData() {
        // Reads the same arguments a second time. This time the theme id gets an empty-string
        // default, so a missing key leaves themeId non-null from here on.
        Bundle args = getArguments();
        themeId = args.getString(KEY_THEME_ID, "");
        position = args.getInt(KEY_POSITION, 0);
    }

    @Override
    protected void onHidden() {

    }

    /**
     * Pull-to-refresh and this hook share one path, so the first load and a manual refresh issue
     * the same requests.
     */
    @Override
    protected void loadData() {
        refreshData();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView2 must be assigned before initViews runs, because every findViewById in
        // initViews is called on it.
        rootView2 = inflater.inflate(R.layout.fragment_home, null);
        // A new view comes with a new, empty adapter. Resetting this flag lets refreshData request
        // the recommendations again for it.
        recommendLoaded = false;
        initViews();
        return rootView2;
    }

    /**
     * The inflated layout. It is kept as a field so that initViews can find its child views.
     */
    private View rootView2;
    private void initViews() {
        // New empty lists are in place before the adapter is created. Its getItemCount calls
        // banners.size() and must see 0 items until the first response arrives.
        banners = new ArrayList<Banner>();
        recommendList = new ArrayList<Commodity>();
        floorItems = new ArrayList<Object>();

        backToTopView = (ImageView) rootView2.findViewById(R.id.iv_backtop);
        backToTopView.setOnClickListener(this);

        // 刷新控件
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout = (TwinklingRefreshLayout) rootView2.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadmore(false);// 是否开启上拉加载
        refreshLayout.setHeaderView(header);
        refreshLayout.setOverScrollRefreshShow(false);// 显示越界回弹
        refreshLayout.setFloatRefresh(false);// 悬浮头部，开启后直接滑动内容区域，不拖动头部

        // A pull gesture reruns the full refresh. The header stays open until the floor request's
        // onAfter, or the offline branch, calls finishRefreshing.
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshData();
            }
        });

        recyclerView = (RecyclerView) rootView2.findViewById(R.id.recyclerview);

        // Two spans per row. The lookup below decides which rows take the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Commodity-list cells (type 10) and recommendation cells (type 12) take one span,
                // so two of them share a row. Every other type takes both spans. Example: banner,
                // one floor, header and three recommendations lay out as banner / floor / header /
                // r1 r2 / r3.
                int type = adapter.getItemViewType(position);
                switch (type) {
                    case HomeAdapter.TYPE_COMMODITY_LIST:
                    case HomeAdapter.TYPE_RECOMMEND_ITEM:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition counts adapter positions, not rows. With
                // two-per-row cells, the threshold can be passed after fewer than 8 rows.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int pos = layoutManager.findFirstVisibleItemPosition();
                // The back-to-top button appears once the first visible item has index 8 or more,
                // and it is set GONE again below that.
                if (pos >= 8) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }
        });

        // Used for banner pages, the style-1 top image and the style-9 icons. All three
        // placeholders use the same drawable. Images are cached on disk but not in memory, and
        // RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
        floorImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.image_loading_200_200) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.image_loading_200_200) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // Same settings as floorImageOptions. Used by the image floors of styles 2 to 8 and by
        // both kinds of commodity cell.
        commodityImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.image_loading_200_200) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.image_loading_200_200) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    /**
     * Entry point for both load paths. Every call reloads the floors. Recommendations are fetched
     * only under the conditions below. The two requests run independently, and either can finish
     * first.
     */
    private void refreshData() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // 查询楼层列表
            loadFloors(themeId);
            // Recommendations exist only on tab 0. They are fetched once per view, because
            // recommendLoaded stays true after the first non-empty response.
            if (position == 0 && !recommendLoaded) {
                // 查询推荐
                loadRecommend();
            }
        } else {
            // No request is made, so no onAfter will close the refresh header; it has to be closed
            // here.
            refreshLayout.finishRefreshing();
            MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back-to-top view registers this fragment as its click listener.
        switch (v.getId()) {
            case R.id.iv_backtop:
                recyclerView.smoothScrollToPosition(0);
                break;

            default:
                break;
        }
    }

    /**
     * Sets the banner container's height to half the screen width, so the carousel keeps a 2:1
     * ratio. For example, a 1080-pixel-wide display gives a height of 540. It runs on every banner
     * bind.
     */
    private void setBannerHeight(RelativeLayout bannerLayout) {
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        layoutParams.height = width / 2;// 设置图片的相对于屏幕的宽高比
        bannerLayout.setLayoutParams(layoutParams);
    }

    /**
     * The base URL is handed to RequestSigner.appendSignParams. The URL actually requested is
     * whatever that method returns.
     */
    private String recommendUrl = "http://app.mall.example/shopRecommend/selCommodity.html?";
    /**
     * Becomes true only when a non-empty list arrives. An empty response or a parse failure leaves
     * it false, so the next refresh tries again.
     */
    private boolean recommendLoaded = false;
    /**
     * Filled from the recommendation response and then copied into the adapter by
     * setRecommendItems.
     */
    private List<Commodity> recommendList;
    /**
     * Fetches recommended goods. The request has only an onSuccess handler, so a failed request
     * changes nothing on screen.
     */
    private void loadRecommend() {
        OkGo.get(RequestSigner.appendSignParams(recommendUrl)) // 请求参数,签名
                .tag(this) // 请求的 tag
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The list is cleared before parsing. If a JSONException stops the loop
                        // partway, the entries parsed so far stay in the list and still reach the
                        // adapter, as long as there is at least one.
                        recommendList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // responseObj must be a JSON array here. Each element is turned back
                            // into a string and parsed by Gson into a Commodity.
                            JSONArray jsonArray = jsonObject.getJSONArray("responseObj");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Commodity commodity = new Gson().fromJson(jsonObject1.toString(), Commodity.class);
                                recommendList.add(commodity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty result does not touch the adapter, so any recommendations
                        // already shown stay on screen.
                        if (recommendList.size() != 0) {
                            recommendLoaded = true;
                            adapter.setRecommendItems(recommendList);
                        }
                    }
                });
    }

    /**
     * The base URL is combined with the params map by RequestSigner.appendSignToParams before the
     * request is made.
     */
    private String floorListUrl = "http://app.mall.example/index/getHomeFloorStyleList.html?";
    /**
     * A mixed list of three element types: HomeFloorStyleList floors, List<HomeFloorList> image
     * groups and single CommodityList goods, all in server order. openPavilion searches this field
     * when a type-6 entry is tapped.
     */
    private List<Object> floorItems;
    private DisplayImageOptions floorImageOptions;
    private DisplayImageOptions commodityImageOptions;
    /**
     * The loading dialog appears only for the first floor request of this fragment instance.
     * createView does not reset this flag, so a recreated view shows no dialog.
     */
    private boolean firstLoad = true;
    /**
     * Created on first use and reused afterwards. onAfter dismisses it after every request, even
     * when it is not showing.
     */
    private CustomLoadingDialog loadingDialog;
    /**
     * Fetches banners and floors for one theme and flattens them into floorItems for the adapter.
     * On success, parse failure or error, onAfter ends the refresh and closes the dialog.
     */
    private void loadFloors(String themeId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The theme id goes out as subjectId, and indexType is always the string "2".
        params.put("subjectId", themeId);
        params.put("indexType", "2");

        OkGo.get(RequestSigner.appendSignToParams(floorListUrl, params)) // 请求参数,签名
                .tag(this) // 请求的 tag
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The parsed responseCode is turned into a string and compared with "1".
                        // For any other code, nothing on screen changes, although onAfter still
                        // ends the refresh.
                        if (("" + JsonUtils.parse(s, null, "responseCode", -1)).equals("1")) {// 1 成功
                            List<Object> result = new ArrayList<Object>();// 存放首页列表样式
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject responseJObj = jsonObject.getJSONObject("responseObj");
                                JSONArray jsonArray = responseJObj.getJSONArray("homeFloorStyleList");
                                // Banners are replaced before the floors are parsed. A null parse
                                // result becomes an empty list, so the adapter's calls to
                                // banners.size() stay valid.
                                banners = (List<Banner>) JsonUtils.parse(responseJObj.toString(), new Banner(), "bannerList", 1);
                                if (banners == null) {
                                    banners = new ArrayList<Banner>();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    HomeFloorStyleList floorList = new Gson().fromJson(jsonObject1.toString(), HomeFloorStyleList.class);
                                    // Style-8 floors are not kept as a whole. Their image list
                                    // becomes one row, and each of their commodities becomes its
                                    // own grid cell. Example: a style-8 floor with 2 images and 6
                                    // commodities adds 1 + 6 = 7 items. The 6 cells show as three
                                    // rows of two.
                                    if (floorList.getStyle() == 8) {// 8首页楼层样式,展开成单独的item
                                        List<HomeFloorList> homeFloorLists = floorList.getHomeFloorList();
                                        if (homeFloorLists != null && homeFloorLists.size() > 0) {
                                            // The image list is added as a single List element.
                                            // The adapter maps any element that is neither a
                                            // HomeFloorStyleList nor a CommodityList to
                                            // TYPE_STYLE_8.
                                            result.add(homeFloorLists);
                                        }
                                        List<CommodityList> commodityLists = floorList.getCommodityList();
                                        if (commodityLists != null && commodityLists.size() > 0) {
                                            // addAll adds each commodity separately, so each one
                                            // gets its own position and the one-span grid cell
                                            // from the span lookup.
                                            result.addAll(commodityLists);
                                        }
                                    } else {
                                        result.add(floorList);
                                    }
                                }
                                // The field is filled only after the whole array has parsed. A
                                // JSONException before this line leaves the previous floors in
                                // place.
                                floorItems.clear();
                                floorItems.addAll(result);
                                result.clear();
                                // An empty floor list does not notify the adapter. The new banners
                                // list has already replaced the old one, but it is drawn only on
                                // the next notify.
                                if (floorItems.size() > 0) {
                                    adapter.setFloorItems(floorItems);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Shows the network toast. onAfter still runs after this and closes the
                        // refresh header and the dialog.
                        MyToast.showMessage(getActivity(), getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // 首页第一次请求的时候显示
                        if (firstLoad) {
                            // The flag is cleared before the dialog is shown, so a refresh that
                            // starts while this request is still running does not open a second
                            // dialog.
                            firstLoad = false;
                            if (loadingDialog == null) {
                                loadingDialog = CustomLoadingDialog.createDialog(getActivity());
                            }
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Runs after both success and error, so the refresh header and the dialog
                        // are always closed here.
                        refreshLayout.finishRefreshing();
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Rows are laid out in this order: [banner, when banners is non-empty] [one row per floorItems
     * element] [header plus one row per recommendation, when there are any]. View types come from
     * the floor's style number, so server style numbers and these constants must agree.
     */
    private class HomeAdapter extends RecyclerView.Adapter {
        private static final int TYPE_BANNER = 0;
        /**
         * Styles 1 to 9 are equal to the style values sent by the server, because getItemViewType
         * returns getStyle() unchanged for HomeFloorStyleList items.
         */
        private static final int TYPE_STYLE_1 = 1;
        private static final int TYPE_STYLE_2 = 2;
        private static final int TYPE_STYLE_3 = 3;
        private static final int TYPE_STYLE_4 = 4;
        private static final int TYPE_STYLE_5 = 5;
        private static final int TYPE_STYLE_6 = 6;
        private static final int TYPE_STYLE_7 = 7;
        private static final int TYPE_STYLE_8 = 8;
        /**
         * Given to CommodityList elements produced by expanding a style-8 floor. Like type 12, it
         * takes one span in the grid.
         */
        private static final int TYPE_COMMODITY_LIST = 10;
        private static final int TYPE_STYLE_9 = 9;
        /**
         * The header row sits between the last floor and the first recommendation. It exists only
         * when recommendItems is non-empty.
         */
        private static final int TYPE_RECOMMEND_HEADER = 11;
        private static final int TYPE_RECOMMEND_ITEM = 12;

        /**
         * The adapter's own copy. Inside this class, floorItems means this list and not the
         * fragment field.
         */
        private List<Object> floorItems = new ArrayList<Object>();
        private List<Commodity> recommendItems = new ArrayList<Commodity>();
        private LayoutInflater inflater;

        /**
         * Replaces the whole copy and calls notifyDataSetChanged, which rebinds every row,
         * including the banner.
         */
        public void setFloorItems(List<Object> items) {
            floorItems.clear();
            floorItems.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Like setFloorItems, but for the recommendations. The header row appears or disappears
         * depending on whether the new list is empty.
         */
        public void setRecommendItems(List<Commodity> items) {
            this.recommendItems.clear();
            recommendItems.addAll(items);
            notifyDataSetChanged();
        }

        private HomeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Example: banners present, 3 floor items and 4 recommendations give 1 + 3 + 1 + 4 = 9
            // rows. With no recommendations, the header is left out and the count is 1 + 3 = 4.
            int bannerCount = banners.size() > 0 ? 1 : 0;
            return recommendItems.size() > 0 ?
                    bannerCount + floorItems.size() + 1 + recommendItems.size() :
                    bannerCount + floorItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 10 and 12 inflate the same cell layout but use different holder classes,
            // because they bind different entity types. Any unknown style number falls through to
            // a banner holder, and onBindViewHolder then has no case for that type, so the holder
            // is never bound.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_BANNER:
                    holder = new BannerFloorHolder(inflater.inflate(R.layout.item_homepage_type_0, parent, false));
                    break;
                case TYPE_STYLE_1:
                    holder = new TopImageFloorHolder(inflater.inflate(R.layout.item_homepage_type_1, parent, false));
                    break;
                case TYPE_STYLE_2:
                    holder = new TwoImageFourCommodityHolder(inflater.inflate(R.layout.item_homepage_type_2, parent, false));
                    break;
                case TYPE_STYLE_3:
                    holder = new ThreeImageThreeCommodityHolder(inflater.inflate(R.layout.item_homepage_type_3, parent, false));
                    break;
                case TYPE_STYLE_4:
                    holder = new FourCommodityFloorHolder(inflater.inflate(R.layout.item_homepage_type_4, parent, false));
                    break;
                case TYPE_STYLE_5:
                    holder = new FiveCommodityFloorHolder(inflater.inflate(R.layout.item_homepage_type_5, parent, false));
                    break;
                case TYPE_STYLE_6:
                    holder = new FourImageFloorHolder(inflater.inflate(R.layout.item_homepage_type_6, parent, false));
                    break;
                case TYPE_STYLE_7:
                    holder = new TitleImageFloorHolder(inflater.inflate(R.layout.item_homepage_type_7, parent, false));
                    break;
                case TYPE_STYLE_8:
                    holder = new SingleImageFloorHolder(inflater.inflate(R.layout.item_homepage_type_8, parent, false));
                    break;
                case TYPE_STYLE_9:
                    holder = new EightItemFloorHolder(inflater.inflate(R.layout.item_homepage_type_9, parent, false));
                    break;
                case TYPE_COMMODITY_LIST:
                    holder = new CommodityListHolder(inflater.inflate(R.layout.item_goods_recommend, parent, false));
                    break;
                case TYPE_RECOMMEND_HEADER:
                    holder = new RecommendHeaderHolder(inflater.inflate(R.layout.item_goods_recommend_header, parent, false));
                    break;
                case TYPE_RECOMMEND_ITEM:
                    holder = new RecommendItemHolder(inflater.inflate(R.layout.item_goods_recommend, parent, false));
                    break;
                default:
                    holder = new BannerFloorHolder(inflater.inflate(R.layout.item_homepage_type_0, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is worked out again from the position, and it selects both the holder cast
            // and which list is read.
            final int type = getItemViewType(position);
            // Floor rows start after the banner row, so the floor index is position minus this
            // offset. For example, with a banner, position 3 reads floorItems.get(2).
            int bannerOffset = banners.size() > 0 ? 1 : 0;//轮播图
            switch (type) {
                case TYPE_BANNER://轮播图
                    ((BannerFloorHolder) holder).bindBanner();
                    break;
                case TYPE_STYLE_1://上图
                    HomeFloorStyleList homeFloorStyleList = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((TopImageFloorHolder) holder).bind(homeFloorStyleList);
                    break;
                case TYPE_STYLE_2://两个
                    HomeFloorStyleList homeFloorStyleList2 = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((TwoImageFourCommodityHolder) holder).bind(homeFloorStyleList2);
                    break;
                case TYPE_STYLE_3://3+3
                    HomeFloorStyleList homeFloorStyleList3 = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((ThreeImageThreeCommodityHolder) holder).bind(homeFloorStyleList3);
                    break;
                case TYPE_STYLE_4://四个
                    HomeFloorStyleList homeFloorStyleList4 = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((FourCommodityFloorHolder) holder).bind(homeFloorStyleList4);
                    break;
                case TYPE_STYLE_5://五个
                    HomeFloorStyleList homeFloorStyleList5 = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((FiveCommodityFloorHolder) holder).bind(homeFloorStyleList5);
                    break;
                case TYPE_STYLE_6://四张
                    HomeFloorStyleList homeFloorStyleList6 = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((FourImageFloorHolder) holder).bind(homeFloorStyleList6);
                    break;
                case TYPE_STYLE_7://单张标题
                    HomeFloorStyleList homeFloorStyleList7 = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((TitleImageFloorHolder) holder).bind(homeFloorStyleList7);
                    break;
                case TYPE_STYLE_8://单张无标
                    // This reads the adapter's copy, like the other floor types.
                    List<HomeFloorList> homeFloorLists8 = (List<HomeFloorList>) floorItems.get(position - bannerOffset);
                    ((SingleImageFloorHolder) holder).bind(homeFloorLists8);
                    break;
                case TYPE_STYLE_9://八个
                    HomeFloorStyleList homeFloorStyleList9 = (HomeFloorStyleList) floorItems.get(position - bannerOffset);
                    ((EightItemFloorHolder) holder).bind(homeFloorStyleList9);
                    break;
                case TYPE_COMMODITY_LIST:
                    CommodityList commodityList = (CommodityList) floorItems.get(position - bannerOffset);
                    ((CommodityListHolder) holder).bind(commodityList);
                    break;
                case TYPE_RECOMMEND_HEADER:
                    ((RecommendHeaderHolder) holder).bindHeader();
                    break;
                case TYPE_RECOMMEND_ITEM:
                    // Recommendation rows start after the banner, all the floors and the header.
                    // Example: banner, 3 floors and header give start = 5, so position 6 binds
                    // recommendItems.get(1).
                    int start = bannerOffset + floorItems.size() + 1;
                    int pos = position - start;
                    Commodity commodity = recommendItems.get(pos);
                    ((RecommendItemHolder) holder).bind(commodity);
                    break;
            }
        }

        /**
         * Implements the same row layout as getItemCount, in two variants: with a banner row at
         * position 0, and without one. Floor elements give their own style, a CommodityList gives
         * type 10, and any other element gives style 8.
         */
        @Override
        public int getItemViewType(int position) {
            int size = floorItems.size();
            int style = TYPE_COMMODITY_LIST;
            if (banners.size() > 0) {
                if (position == 0) {
                    style = TYPE_BANNER;
                } else {
                    // Positions 1 through size are floor rows, and each reads element position -
                    // 1.
                    if (position <= size) {
                        if (floorItems.get(position - 1) instanceof HomeFloorStyleList) {
                            style = ((HomeFloorStyleList) floorItems.get(position - 1)).getStyle();
                        } else if (floorItems.get(position - 1) instanceof CommodityList) {
                            style = TYPE_COMMODITY_LIST;
                        } else {
                            // Only the List<HomeFloorList> rows from style-8 expansion reach this
                            // branch.
                            style = TYPE_STYLE_8;
                        }
                    } else if (position == size + 1) {
                        // The header comes right after the last floor. For example, with 3 floors
                        // and a banner, it is at position 4.
                        style = TYPE_RECOMMEND_HEADER;
                    } else {
                        // Every position after the header is a recommendation. getItemCount
                        // includes these positions only when recommendItems is non-empty.
                        style = TYPE_RECOMMEND_ITEM;
                    }
                }
            } else {
                // Without a banner, floor rows begin at 0, so the position is used directly as the
                // index. The header is then at position size.
                if (position < size) {
                    if (floorItems.get(position) instanceof HomeFloorStyleList) {
                        style = ((HomeFloorStyleList) floorItems.get(position)).getStyle();
                    } else if (floorItems.get(position) instanceof CommodityList) {
                        style = TYPE_COMMODITY_LIST;
                    } else {
                        style = TYPE_STYLE_8;
                    }
                } else if (position == size) {
                    style = TYPE_RECOMMEND_HEADER;
                } else {
                    style = TYPE_RECOMMEND_ITEM;
                }
            }
            return style;
        }
    }

    /**
     * 轮播图
     */
    class BannerFloorHolder extends RecyclerView.ViewHolder {
        /**
         * Its height is set to half the screen width on each bind.
         */
        private RelativeLayout bannerLayout;
        public ConvenientBanner banner;

        private BannerFloorHolder(View view) {
            super(view);
            bannerLayout = (RelativeLayout) view.findViewById(R.id.layout_banner);
            banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        }

        /**
         * Pages are set again from the current banners list on every bind, so a refresh that
         * replaced banners shows the new images.
         */
        private void bindBanner() {
            //轮播图高度设为屏幕宽度的一半
            setBannerHeight(bannerLayout);
            // Returns a new holder on each call, so every page has its own ImageView field.
            banner.setPages(new HolderCreator() {
                @Override
                public Object createHolder() {
                    return new BannerImageViewHolder();
                }
            }, banners)
                    //设置分页指示符
                    .setPageIndicator(new int[]{R.drawable.page_indicator_unfocused, R.drawable.page_indicator_focused})
                    //设置指示符相对于屏幕的对齐方式
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            //设置条目点击监听器
            banner.setOnPageClickListener(new OnPageClickListener() {
                @Override
                public void onPageClick(int position) {
                    // The banner is looked up by page index when the page is clicked, so the click
                    // uses whatever list banners holds at that moment.
                    int detailType = banners.get(position).getDetailType();
                    String url = banners.get(position).getUrl();
                    String id = banners.get(position).getId();
                    jumpByType(detailType, url, id);
                }
            });
            //开始自动轮播
            if (!banner.isTurning()) {
                // Auto-turning starts at a 4000 ms interval only when it is not already running,
                // so rebinding does not restart it.
                banner.startTurning(4 * 1000);
            }
        }
    }

    class TopImageFloorHolder extends RecyclerView.ViewHolder {
        /**
         * Binds style 1: an optional title bar over one image taken from the first floor entry,
         * loaded at the 750x375 size.
         */
        private RelativeLayout titleLayout;
        private TextView titleView;
        private RatioImageView imageView;

        private TopImageFloorHolder(View view) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.re_type_title);
            titleView = (TextView) view.findViewById(R.id.tv_type_name);
            imageView = (RatioImageView) view.findViewById(R.id.iv_top_pic);
        }

        private void bind(HomeFloorStyleList list) {
            String title = list.getHomefloorStyleName();
            // A blank title hides the whole title bar. Holders are recycled, so both branches must
            // set visibility, or one floor's title could remain on another floor.
            if (StringUtils.isNotBlank(title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            List<HomeFloorList> floorLists = list.getHomeFloorList();
            if (floorLists != null && floorLists.size() > 0) {
                String image = floorLists.get(0).getImage();
                if (image != null) {
                    // The last "." in the path gets the size suffix. For example,
                    // "/p/a.jpg" becomes "/p/a_750x375.jpg".
                    String url = image.replaceFirst("\\.(?=[^.]*$)", "_750x375.");
                    imageLoader.displayImage("http://img.mall.example" + url, imageView, floorImageOptions);
                } else {
                    imageLoader.displayImage("http://img.mall.example" + image, imageView, floorImageOptions);
                }
                // The click target uses the first entry's detail type, url and id, the same entry
                // as the image.
                int type = floorLists.get(0).getDetailType();
                String url = floorLists.get(0).getUrl();
                String id = floorLists.get(0).getId();
                bindItemClick(imageView, type, url, id);
            }
        }
    }

    /**
     * 两个
     */
    class TwoImageFourCommodityHolder extends RecyclerView.ViewHolder {
        /**
         * Binds style 2: two images at the 370x230 size from the first two floor entries, then up
         * to four commodity slots at 192x162, each with price, name and a detail click.
         */
        private RelativeLayout titleLayout;
        private TextView titleView;
        private RatioImageView pic1;
        private RatioImageView pic2;
        private LinearLayout commodityLayout;
        private LinearLayout layout1;
        private RatioImageView picView1;
        private TextView priceView1;
        private TextView descView1;
        private LinearLayout layout2;
        private RatioImageView picView2;
        private TextView priceView2;
        private TextView descView2;
        private LinearLayout layout3;
        private RatioImageView picView3;
        private TextView priceView3;
        private TextView descView3;
        private LinearLayout layout4;
        private RatioImageView picView4;
        private TextView priceView4;
        private TextView descView4;

        private TwoImageFourCommodityHolder(View view) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.re_type_title);
            titleView = (TextView) view.findViewById(R.id.tv_type_name);
            pic1 = (RatioImageView) view.findViewById(R.id.iv_top_left);
            pic2 = (RatioImageView) view.findViewById(R.id.iv_top_right);
            commodityLayout = (LinearLayout) view.findViewById(R.id.ll_com);

            layout1 = (LinearLayout) view.findViewById(R.id.ll_1);
            picView1 = (RatioImageView) view.findViewById(R.id.iv_pic1);
            priceView1 = (TextView) view.findViewById(R.id.tv_current_price1);
            descView1 = (TextView) view.findViewById(R.id.tv_desc1);
            layout2 = (LinearLayout) view.findViewById(R.id.ll_2);
            picView2 = (RatioImageView) view.findViewById(R.id.iv_pic2);
            priceView2 = (TextView) view.findViewById(R.id.tv_current_price2);
            descView2 = (TextView) view.findViewById(R.id.tv_desc2);
            layout3 = (LinearLayout) view.findViewById(R.id.ll_3);
            picView3 = (RatioImageView) view.findViewById(R.id.iv_pic3);
            priceView3 = (TextView) view.findViewById(R.id.tv_current_price3);
            descView3 = (TextView) view.findViewById(R.id.tv_desc3);
            layout4 = (LinearLayout) view.findViewById(R.id.ll_4);
            picView4 = (RatioImageView) view.findViewById(R.id.iv_pic4);
            priceView4 = (TextView) view.findViewById(R.id.tv_current_price4);
            descView4 = (TextView) view.findViewById(R.id.tv_desc4);
        }

        private void bind(HomeFloorStyleList homeFloorStyleList) {
            String title = homeFloorStyleList.getHomefloorStyleName();
            if (StringUtils.isNotBlank(title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            List<HomeFloorList> homeFloorList = homeFloorStyleList.getHomeFloorList();
            if (homeFloorList != null) {
                if (homeFloorList.size() > 0) {
                    String image = homeFloorList.get(0).getImage();
                    if (image != null) {
                        // The regex matches only the last dot, so "/a.b/c.png" becomes
                        // "/a.b/c_370x230.png". A path with no dot does not match and is used
                        // unchanged.
                        String imageUrl = image.replaceFirst("\\.(?=[^.]*$)", "_370x230.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, pic1, commodityImageOptions);
                    }
                    int type = homeFloorList.get(0).getDetailType();
                    String url = homeFloorList.get(0).getUrl();
                    String id = homeFloorList.get(0).getId();
                    bindItemClick(pic1, type, url, id);
                }
                if (homeFloorList.size() > 1) {
                    String image = homeFloorList.get(1).getImage();
                    if (image != null) {
                        String imageUrl = image.replaceFirst("\\.(?=[^.]*$)", "_370x230.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, pic2, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image, pic2, commodityImageOptions);
                    }
                    int type = homeFloorList.get(1).getDetailType();
                    String url = homeFloorList.get(1).getUrl();
                    String id = homeFloorList.get(1).getId();
                    bindItemClick(pic2, type, url, id);
                }
            }
            List<CommodityList> commodityList = homeFloorStyleList.getCommodityList();
            if (commodityList != null) {
                if (commodityList.size() > 0) {
                    // The first slot also controls the whole commodity area, so an empty commodity
                    // list hides the area instead of leaving an empty frame.
                    commodityLayout.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.VISIBLE);
                    String image1 = commodityList.get(0).getCommodityImages();
                    if (image1 != null) {
                        String imageUrl = image1.replaceFirst("\\.(?=[^.]*$)", "_192x162.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView1, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image1, picView1, commodityImageOptions);
                    }
                    int cprice1 = commodityList.get(0).getCprice();
                    String desc1 = commodityList.get(0).getCommodityName();
                    // cprice is in cents; setPriceAndName divides it by 100 for display.
                    setPriceAndName(priceView1, cprice1, descView1, desc1);
                    String id1 = commodityList.get(0).getId();
                    bindCommodityClick(layout1, id1);
                } else {
                    layout1.setVisibility(View.GONE);
                    commodityLayout.setVisibility(View.GONE);
                }
                // Slots 2 to 4 switch on and off one by one. Example: 3 commodities show slots 1
                // to 3 and hide slot 4.
                if (commodityList.size() > 1) {
                    layout2.setVisibility(View.VISIBLE);
                    String image2 = commodityList.get(1).getCommodityImages();
                    if (image2 != null) {
                        String imageUrl = image2.replaceFirst("\\.(?=[^.]*$)", "_192x162.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView2, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image2, picView2, commodityImageOptions);
                    }
                    int cprice2 = commodityList.get(1).getCprice();
                    String desc2 = commodityList.get(1).getCommodityName();
                    setPriceAndName(priceView2, cprice2, descView2, desc2);
                    String id2 = commodityList.get(1).getId();
                    bindCommodityClick(layout2, id2);
                } else {
                    layout2.setVisibility(View.GONE);
                }
                if (commodityList.size() > 2) {
                    layout3.setVisibility(View.VISIBLE);
                    String image3 = commodityList.get(2).getCommodityImages();
                    if (image3 != null) {
                        String imageUrl = image3.replaceFirst("\\.(?=[^.]*$)", "_192x162.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView3, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image3, picView3, commodityImageOptions);
                    }
                    int cprice3 = commodityList.get(2).getCprice();
                    String desc3 = commodityList.get(2).getCommodityName();
                    setPriceAndName(priceView3, cprice3, descView3, desc3);
                    String id3 = commodityList.get(2).getId();
                    bindCommodityClick(layout3, id3);
                } else {
                    layout3.setVisibility(View.GONE);
                }
                if (commodityList.size() > 3) {
                    layout4.setVisibility(View.VISIBLE);
                    String image4 = commodityList.get(3).getCommodityImages();
                    if (image4 != null) {
                        String imageUrl = image4.replaceFirst("\\.(?=[^.]*$)", "_192x162.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView4, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image4, picView4, commodityImageOptions);
                    }
                    int cprice4 = commodityList.get(3).getCprice();
                    String desc4 = commodityList.get(3).getCommodityName();
                    setPriceAndName(priceView4, cprice4, descView4, desc4);
                    String id4 = commodityList.get(3).getId();
                    bindCommodityClick(layout4, id4);
                } else {
                    layout4.setVisibility(View.GONE);
                }
            } else {
                // A null commodity list hides the area just as an empty one does.
                commodityLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 3\3
     */
    class ThreeImageThreeCommodityHolder extends RecyclerView.ViewHolder {
        /**
         * Binds style 3: three images at 260x338 from the first three floor entries, then up to
         * three commodity slots at 250x167.
         */
        private RelativeLayout titleLayout;
        private TextView titleView;
        private RatioImageView pic1;
        private RatioImageView pic2;
        private RatioImageView pic3;
        private LinearLayout commodityLayout;
        private LinearLayout layout1;
        private RatioImageView picView1;
        private TextView priceView1;
        private TextView descView1;
        private LinearLayout layout2;
        private RatioImageView picView2;
        private TextView priceView2;
        private TextView descView2;
        private LinearLayout layout3;
        private RatioImageView picView3;
        private TextView priceView3;
        private TextView descView3;

        private ThreeImageThreeCommodityHolder(View view) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.re_type_title);
            titleView = (TextView) view.findViewById(R.id.tv_type_name);
            pic1 = (RatioImageView) view.findViewById(R.id.iv_top_left);
            pic2 = (RatioImageView) view.findViewById(R.id.iv_top_center);
            pic3 = (RatioImageView) view.findViewById(R.id.iv_top_right);
            commodityLayout = (LinearLayout) view.findViewById(R.id.ll_com);

            layout1 = (LinearLayout) view.findViewById(R.id.ll_1);
            picView1 = (RatioImageView) view.findViewById(R.id.iv_pic1);
            priceView1 = (TextView) view.findViewById(R.id.tv_current_price1);
            descView1 = (TextView) view.findViewById(R.id.tv_desc1);
            layout2 = (LinearLayout) view.findViewById(R.id.ll_2);
            picView2 = (RatioImageView) view.findViewById(R.id.iv_pic2);
            priceView2 = (TextView) view.findViewById(R.id.tv_current_price2);
            descView2 = (TextView) view.findViewById(R.id.tv_desc2);
            layout3 = (LinearLayout) view.findViewById(R.id.ll_3);
            picView3 = (RatioImageView) view.findViewById(R.id.iv_pic3);
            priceView3 = (TextView) view.findViewById(R.id.tv_current_price3);
            descView3 = (TextView) view.findViewById(R.id.tv_desc3);
        }

        private void bind(HomeFloorStyleList homeFloorStyleList) {
            String title = homeFloorStyleList.getHomefloorStyleName();
            if (StringUtils.isNotBlank(title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            List<HomeFloorList> homeFloorList = homeFloorStyleList.getHomeFloorList();
            if (homeFloorList != null) {
                if (homeFloorList.size() > 0) {
                    String image = homeFloorList.get(0).getImage();
                    if (image != null) {
                        // Example: "/f/p.jpg" becomes "/f/p_260x338.jpg".
                        String imageUrl = image.replaceFirst("\\.(?=[^.]*$)", "_260x338.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, pic1, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image, pic1, commodityImageOptions);
                    }
                    int type = homeFloorList.get(0).getDetailType();
                    String url = homeFloorList.get(0).getUrl();
                    String id = homeFloorList.get(0).getId();
                    bindItemClick(pic1, type, url, id);
                }
                if (homeFloorList.size() > 1) {
                    String image = homeFloorList.get(1).getImage();
                    if (image != null) {
                        String imageUrl = image.replaceFirst("\\.(?=[^.]*$)", "_260x338.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, pic2, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image, pic2, commodityImageOptions);
                    }
                    int type = homeFloorList.get(1).getDetailType();
                    String url = homeFloorList.get(1).getUrl();
                    String id = homeFloorList.get(1).getId();
                    bindItemClick(pic2, type, url, id);
                }
                if (homeFloorList.size() > 2) {
                    String image = homeFloorList.get(2).getImage();
                    if (image != null) {
                        String imageUrl = image.replaceFirst("\\.(?=[^.]*$)", "_260x338.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, pic3, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image, pic3, commodityImageOptions);
                    }
                    int type = homeFloorList.get(2).getDetailType();
                    String url = homeFloorList.get(2).getUrl();
                    String id = homeFloorList.get(2).getId();
                    bindItemClick(pic3, type, url, id);
                }
            }
            List<CommodityList> commodityList = homeFloorStyleList.getCommodityList();
            if (commodityList != null) {
                if (commodityList.size() > 0) {
                    // As in style 2, the first slot decides whether the whole commodity area is
                    // shown.
                    commodityLayout.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.VISIBLE);
                    String image1 = commodityList.get(0).getCommodityImages();
                    if (image1 != null) {
                        // Commodity images in this floor use the 250x167 size, not the 260x338
                        // used by the floor images.
                        String imageUrl = image1.replaceFirst("\\.(?=[^.]*$)", "_250x167.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView1, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image1, picView1, commodityImageOptions);
                    }
                    int cprice1 = commodityList.get(0).getCprice();
                    String desc1 = commodityList.get(0).getCommodityName();
                    setPriceAndName(priceView1, cprice1, descView1, desc1);
                    String id1 = commodityList.get(0).getId();
                    bindCommodityClick(layout1, id1);
                } else {
                    layout1.setVisibility(View.GONE);
                    commodityLayout.setVisibility(View.GONE);
                }
                if (commodityList.size() > 1) {
                    layout2.setVisibility(View.VISIBLE);
                    String image2 = commodityList.get(1).getCommodityImages();
                    if (image2 != null) {
                        String imageUrl = image2.replaceFirst("\\.(?=[^.]*$)", "_250x167.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView2, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image2, picView2, commodityImageOptions);
                    }
                    int cprice2 = commodityList.get(1).getCprice();
                    String desc2 = commodityList.get(1).getCommodityName();
                    setPriceAndName(priceView2, cprice2, descView2, desc2);
                    String id2 = commodityList.get(1).getId();
                    bindCommodityClick(layout2, id2);
                } else {
                    layout2.setVisibility(View.GONE);
                }
                if (commodityList.size() > 2) {
                    layout3.setVisibility(View.VISIBLE);
                    String image3 = commodityList.get(2).getCommodityImages();
                    if (image3 != null) {
                        String imageUrl = image3.replaceFirst("\\.(?=[^.]*$)", "_250x167.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView3, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image3, picView3, commodityImageOptions);
                    }
                    int cprice3 = commodityList.get(2).getCprice();
                    String desc3 = commodityList.get(2).getCommodityName();
                    setPriceAndName(priceView3, cprice3, descView3, desc3);
                    String id3 = commodityList.get(2).getId();
                    bindCommodityClick(layout3, id3);
                } else {
                    layout3.setVisibility(View.GONE);
                }
            } else {
                commodityLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 4个
     */
    class FourCommodityFloorHolder extends RecyclerView.ViewHolder {
        /**
         * The title bar is hidden when the floor name is blank.
         */
        private RelativeLayout titleLayout;
        private TextView titleView;
        /**
         * The large left image. Only the first floor entry is bound to it.
         */
        private RatioImageView pic;
        private LinearLayout layout1;
        private RatioImageView picView1;
        private TextView priceView1;
        private TextView descView1;
        private LinearLayout layout2;
        private RatioImageView picView2;
        private TextView priceView2;
        private TextView descView2;
        private LinearLayout layout3;
        private RatioImageView picView3;
        private TextView priceView3;
        private TextView descView3;
        private LinearLayout layout4;
        private RatioImageView picView4;
        private TextView priceView4;
        private TextView descView4;

        private FourCommodityFloorHolder(View view) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.re_type_title);
            titleView = (TextView) view.findViewById(R.id.tv_type_name);
            // pic is the large left image and takes its click target from the first floor entry.
            // The four commodity slots open their own detail pages.
            pic = (RatioImageView) view.findViewById(R.id.siv_left);
            layout1 = (LinearLayout) view.findViewById(R.id.ll_1);
            picView1 = (RatioImageView) view.findViewById(R.id.iv_pic1);
            priceView1 = (TextView) view.findViewById(R.id.tv_current_price1);
            descView1 = (TextView) view.findViewById(R.id.tv_desc1);
            layout2 = (LinearLayout) view.findViewById(R.id.ll_2);
            picView2 = (RatioImageView) view.findViewById(R.id.iv_pic2);
            priceView2 = (TextView) view.findViewById(R.id.tv_current_price2);
            descView2 = (TextView) view.findViewById(R.id.tv_desc2);
            layout3 = (LinearLayout) view.findViewById(R.id.ll_3);
            picView3 = (RatioImageView) view.findViewById(R.id.iv_pic3);
            priceView3 = (TextView) view.findViewById(R.id.tv_current_price3);
            descView3 = (TextView) view.findViewById(R.id.tv_desc3);
            layout4 = (LinearLayout) view.findViewById(R.id.ll_4);
            picView4 = (RatioImageView) view.findViewById(R.id.iv_pic4);
            priceView4 = (TextView) view.findViewById(R.id.tv_current_price4);
            descView4 = (TextView) view.findViewById(R.id.tv_desc4);
        }

        /**
         * One large image on the left (suffix 370x417) and up to four commodities (suffix
         * 190x121). Slots beyond the list size are set to GONE.
         */
        private void bind(HomeFloorStyleList homeFloorStyleList) {
            String title = homeFloorStyleList.getHomefloorStyleName();
            if (StringUtils.isNotBlank(title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            List<HomeFloorList> homeFloorList = homeFloorStyleList.getHomeFloorList();
            if (homeFloorList != null && homeFloorList.size() > 0) {
                String image = homeFloorList.get(0).getImage();
                if (image != null) {
                    String imageUrl = image.replaceFirst("\\.(?=[^.]*$)", "_370x417.");
                    imageLoader.displayImage("http://img.mall.example" + imageUrl, pic, commodityImageOptions);
                } else {
                    imageLoader.displayImage("http://img.mall.example" + image, pic, commodityImageOptions);
                }
                int type = homeFloorList.get(0).getDetailType();
                String url = homeFloorList.get(0).getUrl();
                String id = homeFloorList.get(0).getId();
                bindItemClick(pic, type, url, id);
            }
            List<CommodityList> commodityList = homeFloorStyleList.getCommodityList();
            if (commodityList != null) {
                if (commodityList.size() > 0) {
                    // This style has no wrapper for the commodity area, so each slot switches only
                    // its own visibility.
                    layout1.setVisibility(View.VISIBLE);
                    String image1 = commodityList.get(0).getCommodityImages();
                    if (image1 != null) {
                        String imageUrl = image1.replaceFirst("\\.(?=[^.]*$)", "_190x121.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView1, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image1, picView1, commodityImageOptions);
                    }
                    int cprice1 = commodityList.get(0).getCprice();
                    String desc1 = commodityList.get(0).getCommodityName();
                    setPriceAndName(priceView1, cprice1, descView1, desc1);
                    String id1 = commodityList.get(0).getId();
                    bindCommodityClick(layout1, id1);
                } else {
                    layout1.setVisibility(View.GONE);
                }
                if (commodityList.size() > 1) {
                    layout2.setVisibility(View.VISIBLE);
                    String image2 = commodityList.get(1).getCommodityImages();
                    if (image2 != null) {
                        String imageUrl = image2.replaceFirst("\\.(?=[^.]*$)", "_190x121.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView2, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image2, picView2, commodityImageOptions);
                    }
                    int cprice2 = commodityList.get(1).getCprice();
                    String desc2 = commodityList.get(1).getCommodityName();
                    setPriceAndName(priceView2, cprice2, descView2, desc2);
                    String id2 = commodityList.get(1).getId();
                    bindCommodityClick(layout2, id2);
                } else {
                    layout2.setVisibility(View.GONE);
                }
                if (commodityList.size() > 2) {
                    layout3.setVisibility(View.VISIBLE);
                    String image3 = commodityList.get(2).getCommodityImages();
                    if (image3 != null) {
                        String imageUrl = image3.replaceFirst("\\.(?=[^.]*$)", "_190x121.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView3, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image3, picView3, commodityImageOptions);
                    }
                    int cprice3 = commodityList.get(2).getCprice();
                    String desc3 = commodityList.get(2).getCommodityName();
                    setPriceAndName(priceView3, cprice3, descView3, desc3);
                    String id3 = commodityList.get(2).getId();
                    bindCommodityClick(layout3, id3);
                } else {
                    layout3.setVisibility(View.GONE);
                }
                if (commodityList.size() > 3) {
                    layout4.setVisibility(View.VISIBLE);
                    String image4 = commodityList.get(3).getCommodityImages();
                    if (image4 != null) {
                        String imageUrl = image4.replaceFirst("\\.(?=[^.]*$)", "_190x121.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView4, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image4, picView4, commodityImageOptions);
                    }
                    int cprice4 = commodityList.get(3).getCprice();
                    String desc4 = commodityList.get(3).getCommodityName();
                    setPriceAndName(priceView4, cprice4, descView4, desc4);
                    String id4 = commodityList.get(3).getId();
                    bindCommodityClick(layout4, id4);
                } else {
                    layout4.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 五个
     */
    class FiveCommodityFloorHolder extends RecyclerView.ViewHolder {
        /**
         * Binds style 5: a 750x500 top image and up to five commodity slots at 200x190, each slot
         * switched on or off separately.
         */
        private RelativeLayout titleLayout;
        private TextView titleView;
        private RatioImageView topPic;
        private LinearLayout layout1;
        private RatioImageView picView1;
        private TextView priceView1;
        private TextView descView1;
        private LinearLayout layout2;
        private RatioImageView picView2;
        private TextView priceView2;
        private TextView descView2;
        private LinearLayout layout3;
        private RatioImageView picView3;
        private TextView priceView3;
        private TextView descView3;
        private LinearLayout layout4;
        private RatioImageView picView4;
        private TextView priceView4;
        private TextView descView4;
        private LinearLayout layout5;
        private RatioImageView picView5;
        private TextView priceView5;
        private TextView descView5;
        /**
         * The "more" arrow. It has no image of its own and opens the same target as the top image.
         */
        private ImageView moreView;

        private FiveCommodityFloorHolder(View view) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.re_type_title);
            titleView = (TextView) view.findViewById(R.id.tv_type_name);
            topPic = (RatioImageView) view.findViewById(R.id.iv_top_pic);
            layout1 = (LinearLayout) view.findViewById(R.id.ll_1);
            picView1 = (RatioImageView) view.findViewById(R.id.iv_pic1);
            priceView1 = (TextView) view.findViewById(R.id.tv_current_price1);
            descView1 = (TextView) view.findViewById(R.id.tv_desc1);
            layout2 = (LinearLayout) view.findViewById(R.id.ll_2);
            picView2 = (RatioImageView) view.findViewById(R.id.iv_pic2);
            priceView2 = (TextView) view.findViewById(R.id.tv_current_price2);
            descView2 = (TextView) view.findViewById(R.id.tv_desc2);
            layout3 = (LinearLayout) view.findViewById(R.id.ll_3);
            picView3 = (RatioImageView) view.findViewById(R.id.iv_pic3);
            priceView3 = (TextView) view.findViewById(R.id.tv_current_price3);
            descView3 = (TextView) view.findViewById(R.id.tv_desc3);
            layout4 = (LinearLayout) view.findViewById(R.id.ll_4);
            picView4 = (RatioImageView) view.findViewById(R.id.iv_pic4);
            priceView4 = (TextView) view.findViewById(R.id.tv_current_price4);
            descView4 = (TextView) view.findViewById(R.id.tv_desc4);
            layout5 = (LinearLayout) view.findViewById(R.id.ll_5);
            picView5 = (RatioImageView) view.findViewById(R.id.iv_pic5);
            priceView5 = (TextView) view.findViewById(R.id.tv_current_price5);
            descView5 = (TextView) view.findViewById(R.id.tv_desc5);
            moreView = (ImageView) view.findViewById(R.id.iv_more);
        }

        private void bind(HomeFloorStyleList homeFloorStyleList) {
            String title = homeFloorStyleList.getHomefloorStyleName();
            if (StringUtils.isNotBlank(title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            List<HomeFloorList> homeFloorList = homeFloorStyleList.getHomeFloorList();
            if (homeFloorList != null && homeFloorList.size() > 0) {
                String image = homeFloorList.get(0).getImage();
                if (image != null) {
                    String imageUrl = image.replaceFirst("\\.(?=[^.]*$)", "_750x500.");
                    imageLoader.displayImage("http://img.mall.example" + imageUrl, topPic, commodityImageOptions);
                } else {
                    imageLoader.displayImage("http://img.mall.example" + image, topPic, commodityImageOptions);
                }
                int type = homeFloorList.get(0).getDetailType();
                String url = homeFloorList.get(0).getUrl();
                String id = homeFloorList.get(0).getId();
                bindItemClick(topPic, type, url, id);
                // The arrow and the top image share one target, so both lead to the first floor
                // entry.
                bindItemClick(moreView, type, url, id);
            }
            List<CommodityList> commodityList = homeFloorStyleList.getCommodityList();
            if (commodityList != null) {
                if (commodityList.size() > 0) {
                    layout1.setVisibility(View.VISIBLE);
                    String image1 = commodityList.get(0).getCommodityImages();
                    if (image1 != null) {
                        // Example: "/c/x.png" becomes "/c/x_200x190.png".
                        String imageUrl = image1.replaceFirst("\\.(?=[^.]*$)", "_200x190.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView1, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image1, picView1, commodityImageOptions);
                    }
                    int cprice1 = commodityList.get(0).getCprice();
                    String desc1 = commodityList.get(0).getCommodityName();
                    setPriceAndName(priceView1, cprice1, descView1, desc1);
                    String id1 = commodityList.get(0).getId();
                    bindCommodityClick(layout1, id1);
                } else {
                    layout1.setVisibility(View.GONE);
                }
                if (commodityList.size() > 1) {
                    layout2.setVisibility(View.VISIBLE);
                    String image2 = commodityList.get(1).getCommodityImages();
                    if (image2 != null) {
                        String imageUrl = image2.replaceFirst("\\.(?=[^.]*$)", "_200x190.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView2, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image2, picView2, commodityImageOptions);
                    }
                    int cprice2 = commodityList.get(1).getCprice();
                    String desc2 = commodityList.get(1).getCommodityName();
                    setPriceAndName(priceView2, cprice2, descView2, desc2);
                    String id2 = commodityList.get(1).getId();
                    bindCommodityClick(layout2, id2);
                } else {
                    layout2.setVisibility(View.GONE);
                }
                if (commodityList.size() > 2) {
                    layout3.setVisibility(View.VISIBLE);
                    String image3 = commodityList.get(2).getCommodityImages();
                    if (image3 != null) {
                        String imageUrl = image3.replaceFirst("\\.(?=[^.]*$)", "_200x190.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView3, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image3, picView3, commodityImageOptions);
                    }
                    int cprice3 = commodityList.get(2).getCprice();
                    String desc3 = commodityList.get(2).getCommodityName();
                    setPriceAndName(priceView3, cprice3, descView3, desc3);
                    String id3 = commodityList.get(2).getId();
                    bindCommodityClick(layout3, id3);
                } else {
                    layout3.setVisibility(View.GONE);
                }
                if (commodityList.size() > 3) {
                    layout4.setVisibility(View.VISIBLE);
                    String image4 = commodityList.get(3).getCommodityImages();
                    if (image4 != null) {
                        String imageUrl = image4.replaceFirst("\\.(?=[^.]*$)", "_200x190.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView4, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image4, picView4, commodityImageOptions);
                    }
                    int cprice4 = commodityList.get(3).getCprice();
                    String desc4 = commodityList.get(3).getCommodityName();
                    setPriceAndName(priceView4, cprice4, descView4, desc4);
                    String id4 = commodityList.get(3).getId();
                    bindCommodityClick(layout4, id4);
                } else {
                    layout4.setVisibility(View.GONE);
                }
                // The fifth slot follows the same rule: it is shown only when the list has at
                // least five commodities.
                if (commodityList.size() > 4) {
                    layout5.setVisibility(View.VISIBLE);
                    String image5 = commodityList.get(4).getCommodityImages();
                    if (image5 != null) {
                        String imageUrl = image5.replaceFirst("\\.(?=[^.]*$)", "_200x190.");
                        imageLoader.displayImage("http://img.mall.example" + imageUrl, picView5, commodityImageOptions);
                    } else {
                        imageLoader.displayImage("http://img.mall.example" + image5, picView5, commodityImageOptions);
                    }
                    int cprice5 = commodityList.get(4).getCprice();
                    String desc5 = commodityList.get(4).getCommodityName();
                    setPriceAndName(priceView5, cprice5, descView5, desc5);
                    String id5 = commodityList.get(4).getId();
                    bindCommodityClick(layout5, id5);
                } else {
                    layout5.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 8个
     */
    class EightItemFloorHolder extends RecyclerView.ViewHolder {
        /**
         * Binds style 9: up to eight icon-and-name entries in two rows of four. group1Layout holds
         * entries 1 to 4 and group2Layout holds entries 5 to 8. No size suffix is added to these
         * images.
         */
        private LinearLayout group1Layout;
        private LinearLayout group2Layout;
        private LinearLayout layout1;
        private ImageView image1;
        private TextView title1;
        private LinearLayout layout2;
        private ImageView image2;
        private TextView title2;
        private LinearLayout layout3;
        private ImageView image3;
        private TextView title3;
        private LinearLayout layout4;
        private ImageView image4;
        private TextView title4;
        private LinearLayout layout5;
        private ImageView image5;
        private TextView title5;
        private LinearLayout layout6;
        private ImageView image6;
        private TextView title6;
        private LinearLayout layout7;
        private ImageView image7;
        private TextView title7;
        private LinearLayout layout8;
        private ImageView image8;
        private TextView title8;

        private EightItemFloorHolder(View view) {
            super(view);
            group1Layout = (LinearLayout) view.findViewById(R.id.ll_group1);
            group2Layout = (LinearLayout) view.findViewById(R.id.ll_group2);

            layout1 = (LinearLayout) view.findViewById(R.id.ll_1);
            image1 = (ImageView) view.findViewById(R.id.iv_1);
            title1 = (TextView) view.findViewById(R.id.tv_1);
            layout2 = (LinearLayout) view.findViewById(R.id.ll_2);
            image2 = (ImageView) view.findViewById(R.id.iv_2);
            title2 = (TextView) view.findViewById(R.id.tv_2);
            layout3 = (LinearLayout) view.findViewById(R.id.ll_3);
            image3 = (ImageView) view.findViewById(R.id.iv_3);
            title3 = (TextView) view.findViewById(R.id.tv_3);
            layout4 = (LinearLayout) view.findViewById(R.id.ll_4);
            image4 = (ImageView) view.findViewById(R.id.iv_4);
            title4 = (TextView) view.findViewById(R.id.tv_4);
            layout5 = (LinearLayout) view.findViewById(R.id.ll_5);
            image5 = (ImageView) view.findViewById(R.id.iv_5);
            title5 = (TextView) view.findViewById(R.id.tv_5);
            layout6 = (LinearLayout) view.findViewById(R.id.ll_6);
            image6 = (ImageView) view.findViewById(R.id.iv_6);
            title6 = (TextView) view.findViewById(R.id.tv_6);
            layout7 = (LinearLayout) view.findViewById(R.id.ll_7);
            image7 = (ImageView) view.findViewById(R.id.iv_7);
            title7 = (TextView) view.findViewById(R.id.tv_7);
            layout8 = (LinearLayout) view.findViewById(R.id.ll_8);
            image8 = (ImageView) view.findViewById(R.id.iv_8);
            title8 = (TextView) view.findViewById(R.id.tv_8);
        }

        private void bind(HomeFloorStyleList homeFloorStyleList) {
            List<HomeFloorList> homeFloorList = homeFloorStyleList.getHomeFloorList();
            if (homeFloorList != null) {
                if (homeFloorList.size() > 0) {
                    // Entry 1 has no visibility switch of its own. It is shown or hidden with the
                    // first row, which appears once there is at least one entry.
                    group1Layout.setVisibility(View.VISIBLE);
                    String name1 = homeFloorList.get(0).getName();
                    title1.setText(name1);
                    String img1 = homeFloorList.get(0).getImage();
                    // The stored image path is used as-is, with the floor options, unlike the
                    // commodity floors.
                    imageLoader.displayImage("http://img.mall.example" + img1, image1, floorImageOptions);
                    int type1 = homeFloorList.get(0).getDetailType();
                    String url1 = homeFloorList.get(0).getUrl();
                    String id1 = homeFloorList.get(0).getId();
                    bindItemClick(layout1, type1, url1, id1);
                } else {
                    group1Layout.setVisibility(View.GONE);
                }
                if (homeFloorList.size() > 1) {
                    // Entries 2 to 4 are shown or hidden one by one inside the first row. Example:
                    // 3 entries show slots 1 to 3 and hide slot 4.
                    layout2.setVisibility(View.VISIBLE);
                    String name2 = homeFloorList.get(1).getName();
                    title2.setText(name2);
                    String img2 = homeFloorList.get(1).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img2, image2, floorImageOptions);
                    int type2 = homeFloorList.get(1).getDetailType();
                    String url2 = homeFloorList.get(1).getUrl();
                    String id2 = homeFloorList.get(1).getId();
                    bindItemClick(layout2, type2, url2, id2);
                } else {
                    layout2.setVisibility(View.GONE);
                }
                if (homeFloorList.size() > 2) {
                    layout3.setVisibility(View.VISIBLE);
                    String name3 = homeFloorList.get(2).getName();
                    title3.setText(name3);
                    String img3 = homeFloorList.get(2).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img3, image3, floorImageOptions);
                    int type3 = homeFloorList.get(2).getDetailType();
                    String url3 = homeFloorList.get(2).getUrl();
                    String id3 = homeFloorList.get(2).getId();
                    bindItemClick(layout3, type3, url3, id3);
                } else {
                    layout3.setVisibility(View.GONE);
                }
                if (homeFloorList.size() > 3) {
                    layout4.setVisibility(View.VISIBLE);
                    String name4 = homeFloorList.get(3).getName();
                    title4.setText(name4);
                    String img4 = homeFloorList.get(3).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img4, image4, floorImageOptions);
                    int type4 = homeFloorList.get(3).getDetailType();
                    String url4 = homeFloorList.get(3).getUrl();
                    String id4 = homeFloorList.get(3).getId();
                    bindItemClick(layout4, type4, url4, id4);
                } else {
                    layout4.setVisibility(View.GONE);
                }
                if (homeFloorList.size() > 4) {
                    // The second row appears from the fifth entry on, and entry 5 has no switch of
                    // its own. Example: 6 entries show the second row with slots 5 and 6, and hide
                    // slots 7 and 8.
                    group2Layout.setVisibility(View.VISIBLE);
                    String name5 = homeFloorList.get(4).getName();
                    title5.setText(name5);
                    String img5 = homeFloorList.get(4).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img5, image5, floorImageOptions);
                    int type5 = homeFloorList.get(4).getDetailType();
                    String url5 = homeFloorList.get(4).getUrl();
                    String id5 = homeFloorList.get(4).getId();
                    // Each slot's whole LinearLayout takes the click, so both icon and name open
                    // the target.
                    bindItemClick(layout5, type5, url5, id5);
                } else {
                    group2Layout.setVisibility(View.GONE);
                }
                if (homeFloorList.size() > 5) {
                    layout6.setVisibility(View.VISIBLE);
                    String name6 = homeFloorList.get(5).getName();
                    title6.setText(name6);
                    String img6 = homeFloorList.get(5).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img6, image6, floorImageOptions);
                    int type6 = homeFloorList.get(5).getDetailType();
                    String url6 = homeFloorList.get(5).getUrl();
                    String id6 = homeFloorList.get(5).getId();
                    bindItemClick(layout6, type6, url6, id6);
                } else {
                    layout6.setVisibility(View.GONE);
                }
                if (homeFloorList.size() > 6) {
                    layout7.setVisibility(View.VISIBLE);
                    String name7 = homeFloorList.get(6).getName();
                    title7.setText(name7);
                    String img7 = homeFloorList.get(6).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img7, image7, floorImageOptions);
                    int type7 = homeFloorList.get(6).getDetailType();
                    String url7 = homeFloorList.get(6).getUrl();
                    String id7 = homeFloorList.get(6).getId();
                    bindItemClick(layout7, type7, url7, id7);
                } else {
                    layout7.setVisibility(View.GONE);
                }
                if (homeFloorList.size() > 7) {
                    layout8.setVisibility(View.VISIBLE);
                    String name8 = homeFloorList.get(7).getName();
                    title8.setText(name8);
                    String img8 = homeFloorList.get(7).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img8, image8, floorImageOptions);
                    int type8 = homeFloorList.get(7).getDetailType();
                    String url8 = homeFloorList.get(7).getUrl();
                    String id8 = homeFloorList.get(7).getId();
                    bindItemClick(layout8, type8, url8, id8);
                } else {
                    layout8.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 单张无标题
     */
    class SingleImageFloorHolder extends RecyclerView.ViewHolder {
        /**
         * Binds a style-8 image group: the List<HomeFloorList> element produced when loadFloors
         * expands a style-8 floor. Only its first entry is shown, at the 750x225 size.
         */
        private RatioImageView image;

        private SingleImageFloorHolder(View view) {
            super(view);
            image = (RatioImageView) view.findViewById(R.id.riv_title);
        }

        private void bind(List<HomeFloorList> list) {
            if (list != null && list.size() > 0) {
                String img = list.get(0).getImage();
                if (img != null) {
                    String imageUrl = img.replaceFirst("\\.(?=[^.]*$)", "_750x225.");
                    imageLoader.displayImage("http://img.mall.example" + imageUrl, image, commodityImageOptions);
                }
                int type = list.get(0).getDetailType();
                String url = list.get(0).getUrl();
                String id = list.get(0).getId();
                // The first entry's detail type decides what the click opens, just as it does for
                // the HomeFloorStyleList styles.
                bindItemClick(image, type, url, id);
            }
        }
    }

    /**
     * 单张标题
     */
    class TitleImageFloorHolder extends RecyclerView.ViewHolder {
        /**
         * Binds style 7: a title shown when it is not blank, and a 750x500 image from the first
         * floor entry.
         */
        private TextView titleView;
        private RatioImageView imageView;

        private TitleImageFloorHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            imageView = (RatioImageView) view.findViewById(R.id.riv_pic);
        }

        private void bind(HomeFloorStyleList homeFloorStyleList) {
            String title = homeFloorStyleList.getHomefloorStyleName();
            if (StringUtils.isNotBlank(title)) {
                // This layout has no title bar, so the TextView itself is shown or hidden.
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // 手机端取第一张图即可
            List<HomeFloorList> list = homeFloorStyleList.getHomeFloorList();
            if (list != null && list.size() > 0) {
                String img = list.get(0).getImage();
                if (img != null) {
                    String imageUrl = img.replaceFirst("\\.(?=[^.]*$)", "_750x500.");
                    imageLoader.displayImage("http://img.mall.example" + imageUrl, imageView, commodityImageOptions);
                } else {
                    imageLoader.displayImage("http://img.mall.example" + img, imageView, commodityImageOptions);
                }
                int type = list.get(0).getDetailType();
                String url = list.get(0).getUrl();
                String id = list.get(0).getId();
                bindItemClick(imageView, type, url, id);
            }
        }
    }

    /**
     * 4张图
     */
    class FourImageFloorHolder extends RecyclerView.ViewHolder {
        /**
         * Binds style 6: a 2x2 grid of images from the first four floor entries, loaded at their
         * stored paths with no size suffix.
         */
        private RelativeLayout titleLayout;
        private TextView titleView;
        private RatioImageView pic1;
        private RatioImageView pic2;
        private RatioImageView pic3;
        private RatioImageView pic4;

        private FourImageFloorHolder(View view) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.re_type_title);
            titleView = (TextView) view.findViewById(R.id.tv_type_name);
            pic1 = (RatioImageView) view.findViewById(R.id.iv_top_left);
            pic2 = (RatioImageView) view.findViewById(R.id.iv_top_right);
            pic3 = (RatioImageView) view.findViewById(R.id.iv_bot_left);
            pic4 = (RatioImageView) view.findViewById(R.id.iv_bot_right);
        }

        private void bind(HomeFloorStyleList homeFloorStyleList) {
            String title = homeFloorStyleList.getHomefloorStyleName();
            if (StringUtils.isNotBlank(title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            List<HomeFloorList> homeFloorList = homeFloorStyleList.getHomeFloorList();
            if (homeFloorList != null) {
                // Each image is bound only when the list is long enough for its index, so 2
                // entries fill the top-left and top-right images only.
                if (homeFloorList.size() > 0) {
                    String img1 = homeFloorList.get(0).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img1, pic1, commodityImageOptions);
                    int type1 = homeFloorList.get(0).getDetailType();
                    String url1 = homeFloorList.get(0).getUrl();
                    String id1 = homeFloorList.get(0).getId();
                    bindItemClick(pic1, type1, url1, id1);
                }
                if (homeFloorList.size() > 1) {
                    String img2 = homeFloorList.get(1).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img2, pic2, commodityImageOptions);
                    int type2 = homeFloorList.get(1).getDetailType();
                    String url2 = homeFloorList.get(1).getUrl();
                    String id2 = homeFloorList.get(1).getId();
                    bindItemClick(pic2, type2, url2, id2);
                }
                if (homeFloorList.size() > 2) {
                    String img3 = homeFloorList.get(2).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img3, pic3, commodityImageOptions);
                    int type3 = homeFloorList.get(2).getDetailType();
                    String url3 = homeFloorList.get(2).getUrl();
                    String id3 = homeFloorList.get(2).getId();
                    bindItemClick(pic3, type3, url3, id3);
                }
                if (homeFloorList.size() > 3) {
                    String img4 = homeFloorList.get(3).getImage();
                    imageLoader.displayImage("http://img.mall.example" + img4, pic4, commodityImageOptions);
                    int type4 = homeFloorList.get(3).getDetailType();
                    String url4 = homeFloorList.get(3).getUrl();
                    String id4 = homeFloorList.get(3).getId();
                    bindItemClick(pic4, type4, url4, id4);
                }
            }
        }
    }

    /**
     * 商品
     */
    class CommodityListHolder extends RecyclerView.ViewHolder {
        /**
         * Binds one grid cell (type 10) for a CommodityList that came from expanding a style-8
         * floor.
         */
        private LinearLayout commodityLayout;
        private SelfAdaptionImageView picView;
        private TextView descView;
        private TextView currentPriceView;
        private TextView originalPriceView;
        private TextView discountView;
        private ImageView tagView;

        private CommodityListHolder(View view) {
            super(view);
            commodityLayout = (LinearLayout) view.findViewById(R.id.ll_commodity);
            picView = (SelfAdaptionImageView) view.findViewById(R.id.siv_pic);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            currentPriceView = (TextView) view.findViewById(R.id.tv_c_price);
            originalPriceView = (TextView) view.findViewById(R.id.tv_o_price);
            discountView = (TextView) view.findViewById(R.id.tv_discount);
            tagView = (ImageView) view.findViewById(R.id.iv_tag);
        }

        private void bind(CommodityList item) {
            String img = item.getCommodityImages();// 图片
            if (img != null) {
                // Loaded at the 400x400 size, for example "/g/1.jpg" becomes "/g/1_400x400.jpg".
                String imgUrl = img.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                imageLoader.displayImage("http://img.mall.example" + imgUrl, picView, commodityImageOptions);
            } else {
                imageLoader.displayImage("http://img.mall.example" + img, picView, commodityImageOptions);
            }
            int tag = item.getTagType();//商品标签
            // Tag types 1, 3, 4 and 5 each show their own icon. Type 2 and every other value hide
            // the tag view.
            switch (tag) {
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
            String desc = item.getCommodityName();//商品描述
            descView.setText(desc);
            // Both prices are whole cents. For example, 1990 becomes 19.9 before PriceFormatter
            // formats it.
            int oPrice = item.getOprice();//原价
            int cPrice = item.getCprice();//实际价格
            // 显示时以元为单位
            currentPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(cPrice / 100D));
            // The struck-out original price and the discount appear only when the original price
            // is strictly higher, so equal prices show just the current price.
            if (oPrice > cPrice) {
                originalPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(oPrice / 100D));
                // setFlags replaces all of the paint's flags with exactly strike-through and
                // anti-alias.
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中间横线
                originalPriceView.setVisibility(View.VISIBLE);
                // Integer division gives a whole number of tenths. Example: current price 6990 and
                // original price 9990 give 69900 / 9990 = 6, shown as "6折". oPrice is larger than
                // cPrice here, so it is never zero at this point.
                discountView.setText(cPrice * 10 / oPrice + "折");
                discountView.setVisibility(View.VISIBLE);
            } else {
                originalPriceView.setVisibility(View.GONE);
                // INVISIBLE, not GONE, keeps the discount view's space, so the cell layout stays
                // the same with or without a discount.
                discountView.setVisibility(View.INVISIBLE);
            }
            String id = item.getId();//商品id
            bindCommodityClick(commodityLayout, id);
        }
    }

    /**
     * 推荐栏目
     */
    class RecommendHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * The header row shows only the content of its layout, so there is nothing to look up in
         * the view.
         */
        private RecommendHeaderHolder(View view) {
            super(view);
        }

        /**
         * Nothing is bound. The header's content comes entirely from its layout.
         */
        private void bindHeader() {

        }
    }

    class RecommendItemHolder extends RecyclerView.ViewHolder {
        /**
         * Binds one recommendation cell (type 12). It uses the same layout and the same rules as
         * CommodityListHolder, but takes a Commodity from the recommendation request.
         */
        private LinearLayout commodityLayout;
        private SelfAdaptionImageView picView;
        private TextView descView;
        private TextView currentPriceView;
        private TextView originalPriceView;
        private TextView discountView;
        private ImageView tagView;

        private RecommendItemHolder(View view) {
            super(view);
            commodityLayout = (LinearLayout) view.findViewById(R.id.ll_commodity);
            picView = (SelfAdaptionImageView) view.findViewById(R.id.siv_pic);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            currentPriceView = (TextView) view.findViewById(R.id.tv_c_price);
            originalPriceView = (TextView) view.findViewById(R.id.tv_o_price);
            discountView = (TextView) view.findViewById(R.id.tv_discount);
            tagView = (ImageView) view.findViewById(R.id.iv_tag);
        }

        private void bind(Commodity item) {
            String img = item.getCommodityImages();//图片
            if (img != null) {
                // Same 400x400 size as the commodity-list cells, so both kinds of cell request the
                // same image variant.
                String imgUrl = img.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                imageLoader.displayImage("http://img.mall.example" + imgUrl, picView, commodityImageOptions);
            } else {
                imageLoader.displayImage("http://img.mall.example" + img, picView, commodityImageOptions);
            }
            int tag = item.getTagType();//商品标签
            switch (tag) {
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
            String desc = item.getCommodityName();//商品描述
            descView.setText(desc);
            int oPrice = item.getOprice();//原价
            int cPrice = item.getCprice();//实际价格
            // 显示时以元为单位
            currentPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(cPrice / 100D));
            if (oPrice > cPrice) {
                originalPriceView.setText("￥" + PriceFormatter.trimTrailingZeros(oPrice / 100D));
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中间横线
                originalPriceView.setVisibility(View.VISIBLE);
                // Same whole-tenths discount as the commodity-list cell. Example: 4500 against
                // 9000 gives 45000 / 9000 = 5, shown as "5折".
                discountView.setText(cPrice * 10 / oPrice + "折");
                discountView.setVisibility(View.VISIBLE);
            } else {
                originalPriceView.setVisibility(View.GONE);
                discountView.setVisibility(View.INVISIBLE);
            }
            String id = item.getId();//商品id
            bindCommodityClick(commodityLayout, id);
        }
    }

    /**
     * Used by the commodity slots of floor styles 2 to 5. It converts cents to yuan as a double,
     * for example 12800 becomes 128.0, before formatting.
     */
    private void setPriceAndName(TextView priceView, int price, TextView descView, String desc) {
        priceView.setText("￥" + PriceFormatter.trimTrailingZeros(price / 100D));
        descView.setText(desc);
    }

    /**
     * Every call replaces the layout's click listener, so a recycled slot opens the commodity it
     * was last bound to. The id is captured when the listener is made and is sent as the
     * "commodityId" extra.
     */
    private void bindCommodityClick(LinearLayout linearLayout, final String id) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), GoodDetailActivity.class);
                intent.putExtra("commodityId", id);
                startActivity(intent);
            }
        });
    }

    /**
     * The listener keeps the type, url and id of the entry at bind time. It uses the same routing
     * table as jumpByType, and a type outside 0 to 9 makes the click do nothing.
     */
    private void bindItemClick(View view, final int type, final String url, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    // Types 0 to 3 all open a link through openUrl, which picks a native screen or
                    // a web page from the link's prefix.
                    case 0://有链接的
                    case 1:
                    case 2:
                    case 3:
                        openUrl(url);
                        break;
                    // Types 4 and 5 both open SingleCommodityActivity with the entry id as the
                    // "id" extra.
                    case 4://单个商品
                        intent = new Intent(getActivity(), SingleCommodityActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                        break;
                    case 5://多个商品
                        intent = new Intent(getActivity(), SingleCommodityActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                        break;
                    case 6://国馆
                        // Type 6 opens a pavilion screen. It only works when the id belongs to a
                        // type-6 entry in the current floorItems.
                        openPavilion(id);
                        break;
                    case 7://拼团
                        intent = new Intent(getActivity(), GroupBuyingActivity.class);
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                        break;
                    case 8://6任性抢
                        intent = new Intent(getActivity(), WelfareActivity.class);
                        startActivity(intent);
                        break;
                    case 9://返佣社区
                        intent = new Intent(getActivity(), CommunityActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * The banner's version of the bindItemClick routing. It runs as soon as a page is clicked
     * instead of being stored in a listener. Any change to one routing table should be made to the
     * other too.
     */
    private void jumpByType(int type, String url, String id) {
        switch (type) {
            case 0://有链接的
            case 1:
            case 2:
            case 3:
                openUrl(url);
                break;
            case 4://单个商品
                intent = new Intent(getActivity(), SingleCommodityActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case 5://多个商品
                intent = new Intent(getActivity(), SingleCommodityActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case 6://国馆
                openPavilion(id);
                break;
            case 7://拼团
                intent = new Intent(getActivity(), GroupBuyingActivity.class);
                intent.putExtra("flag", 0);
                startActivity(intent);
                break;
            case 8://6任性抢
                intent = new Intent(getActivity(), WelfareActivity.class);
                startActivity(intent);
                break;
            case 9://返佣社区
                intent = new Intent(getActivity(), CommunityActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the pavilion of a type-6 floor entry: its name, id and image, with the type-6 entries of
     * the same floor as the pavilion list, each marked open (disabled not set).
     */
    private void openPavilion(String id) {
        // Reads the fragment's floorItems, not the adapter's copy. A CommodityList element has no
        // entries, so it gives null and is skipped.
        for (Object item : floorItems) {
            List<HomeFloorList> entries = item instanceof HomeFloorStyleList ? ((HomeFloorStyleList) item).getHomeFloorList()
                    : item instanceof List ? (List<HomeFloorList>) item : null;
            // A new list is built for each floor, so the pavilion list sent holds only the type-6
            // entries of the floor that contains the tapped id.
            ArrayList<NationalPavilion> countries = new ArrayList<NationalPavilion>();
            HomeFloorList tapped = null;
            for (int i = 0; entries != null && i < entries.size(); i++) {
                HomeFloorList entry = entries.get(i);
                if (entry.getDetailType() == 6) {
                    countries.add(new NationalPavilion(entry.getImage(), entry.getName(), 0, null, false, null, entry.getImage(), entry.getId(), entry.getImage()));
                    // An entry with a null id never matches, so it can appear in the list but
                    // cannot be the one opened.
                    if (entry.getId() != null && entry.getId().equals(id)) {
                        tapped = entry;
                    }
                }
            }
            if (tapped != null) {
                intent = new Intent(getActivity(), NationalPavilionActivity.class);
                intent.putExtra("countryName", tapped.getName());
                intent.putExtra("id", tapped.getId());
                // The top image is the image host prefix plus the entry's stored path, with no
                // size suffix.
                intent.putExtra("topImage", "http://img.mall.example" + tapped.getImage());
                intent.putExtra("countryList", countries);
                startActivity(intent);
                // Returns at the first floor that contains the id, so if the same id appears in
                // several floors, the earliest floor's list is used. If no floor matches, nothing
                // happens.
                return;
            }
        }
    }

    /**
     * Picks a target from the link's prefix. The prefixes are checked in order, and any link that
     * matches none of them opens in WebGoodsH5Activity.
     */
    private void openUrl(String url) {
        // A null or blank link does nothing.
        if (StringUtils.isNotBlank(url)) {
            if (url.startsWith("http://h5.mall.example/commodity/detail.html?c=")) {
                intent = new Intent(getActivity(), GoodDetailActivity.class);
                // The prefix itself contains the first "=", so the rest of the link after it is
                // the id. For example, a commodity-detail link ending in "?c=123" gives "123".
                String commodityId = url.substring(url.indexOf("=") + 1);
                intent.putExtra("commodityId", commodityId);
                getActivity().startActivity(intent);
            } else if (url.startsWith("http://h5.mall.example/groupBuy/groupBuyDetail.html?groupBuyId=")) {
                intent = new Intent(getActivity(), GroupDetailActivity.class);
                // The same extraction as above: the text after the first "=" in the prefix becomes
                // the group-buy id.
                String groupBuyId = url.substring(url.indexOf("=") + 1);
                intent.putExtra("groupBuyId", groupBuyId);
                getActivity().startActivity(intent);
            } else if(url.startsWith("http://h5.mall.example/category/list.html")) {
                ((MainActivity)getActivity()).selectTab(1);
                // For category links, the host activity is cast to MainActivity and moved to tab 1
                // before the broadcast, so this branch only works when the fragment is shown
                // inside MainActivity.
                intent = new Intent();// 创建Intent对象
                intent.putExtra("index", 0);// 添加要传递的参数
                // Receivers that listen for the "ItemIndex" action get index 0.
                intent.setAction("ItemIndex");// 设置Intent action属性
                String packageName = getActivity().getPackageName();
                // setPackage limits the broadcast to receivers inside this app.
                intent.setPackage(packageName);
                getActivity().sendBroadcast(intent);// 发送广播
            } else if (url.startsWith("http://h5.mall.example/share/shareToFriendPage.html")) {
                // The share page needs a logged-in user. Experts get the web page, other logged-in
                // users are sent to ShowHtmlActivity, and users without a token go to login.
                app = (MyApplication) getActivity().getApplication();
                // Only a null check is made on the token; any non-null token counts as logged in.
                userToken = app.getUserToken();
                if (userToken != null) {
                    if (app.isMaster()) {
                        intent = new Intent(getActivity(), WebGoodsH5Activity.class);
                        intent.putExtra("linkUrl", url);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), ShowHtmlActivity.class);
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                // The fallback passes the full link as "linkUrl" so the web screen can load it.
                intent = new Intent(getActivity(), WebGoodsH5Activity.class);
                intent.putExtra("linkUrl", url);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Written and read only in the share-page branch of openUrl.
     */
    private String userToken;
    /**
     * One instance per banner page, created by the HolderCreator in bindBanner. The library calls
     * createView to build a page's view and updateView to fill it.
     */
    class BannerImageViewHolder implements BannerViewHolder<Banner> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // updateView uses this field, so createView must run first for each holder.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void updateView(Context context, int position, Banner data) {
            // Banner images load from their stored path with no size suffix, using the floor
            // options.
            imageLoader.displayImage("http://img.mall.example" + data.getBannerImage(), imageView, floorImageOptions);
        }
    }
}

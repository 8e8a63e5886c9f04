/*
 * Runs the shop's home screen: a pull-to-refresh list whose rows are server-configured "floors" in
 * six layout styles, followed by one recommended-goods row, under a header built once with a
 * banner carousel, shortcut entries and a scrolling notice bar. loadSubjects fetches the subject
 * list and passes the first id to loadFloorStyles, which fills banners and floorStyles, builds the
 * header on the first response and notifies FloorAdapter. loadSubjects also calls
 * loadRecommendGoods until goods have been shown once, and loadNotifications feeds the notice bar.
 * Taps on banners, floor images, notices and the scan result go through openUrl or a fixed Intent
 * to native screens or a web page. Every request is tagged with the fragment so onDestroyView can
 * cancel them together.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.analytics.MobclickAgent;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.AdNotification;
import com.evsalio.lequan.entity.Banner;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.entity.CommodityList;
import com.evsalio.lequan.entity.HomeFloorList;
import com.evsalio.lequan.entity.HomeFloorStyleList;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.ListViewUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyGridView;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PromptPopup;
import com.evsalio.lequan.view.RatioImageView;
import com.evsalio.lequan.view.SelfAdaptionImageView;
import com.evsalio.lequan.view.convenientbanner.BannerViewHolder;
import com.evsalio.lequan.view.convenientbanner.CBViewHolderCreator;
import com.evsalio.lequan.view.convenientbanner.ConvenientBanner;
import com.evsalio.lequan.view.convenientbanner.OnPageClickListener;
import com.evsalio.lequan.zxing.CaptureActivity;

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
 * One onClick serves the toolbar views wired in initViews and the header shortcuts wired in
 * initHeaderView, dispatching on the view id; header ids only reach it after the header exists.
 */
public class HomeFragmentTest extends Fragment implements OnClickListener {

    private View rootView;
    private View headerView;
    private View recommendView;
    /**
     * Replaced with a new list on every floor-style response; the carousel keeps whichever list it
     * was given when the header was built.
     */
    private List<Banner> banners;
    /**
     * Shared by RecommendAdapter and the recommend grid's click listener, so a tapped position
     * indexes the same list the grid shows; loadRecommendGoods clears it and refills it with at
     * most 20 items.
     */
    private List<Commodity> commodities;
    /**
     * Backing list of FloorAdapter: position i is floor i, and the position equal to its size is
     * the recommended-goods row. loadFloorStyles only appends, so onRefresh clears it before
     * reloading.
     */
    private List<HomeFloorStyleList> floorStyles;

    private LinearLayout searchLayout;

    private LinearLayout nationalLayout;
    private LinearLayout juhuasuanLayout;

    private LinearLayout hotLayout;
    private LinearLayout groupBuyingLayout;
    private LinearLayout getMoneyLayout;

    private LinearLayout recommendFriendLayout;
    private LinearLayout communityLayout;
    private LinearLayout categoryLayout;
    private LinearLayout notificationLayout;

    private RelativeLayout bannerLayout;

    private MyGridView recommendGrid;
    private ImageView scanButton;
    private ImageView messageButton;
    private ImageView backTopButton;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ConvenientBanner<Banner> convenientBanner;

    private RecommendAdapter recommendAdapter;
    private FloorAdapter floorAdapter;
    /**
     * Shared by every navigation path; each path assigns a fresh Intent just before starting it,
     * so no extras carry over between screens.
     */
    private Intent intent;
    /**
     * Created on the first floor-style request and reused, shown only while firstLoad is true and
     * dismissed in onAfter.
     */
    private CustomLoadingDialog loadingDialog;

    private DisplayImageOptions bannerImageOptions;
    private DisplayImageOptions gridImageOptions;

    /**
     * Set once new recommended goods arrive; getRecommendView then inflates a fresh recommend row
     * once and clears the flag.
     */
    private Boolean needRefreshRecommend = false;
    /**
     * One shared loader serves the banner holder and all three adapters; the option sets below
     * decide placeholders and caching per call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The GET endpoints are handed to RequestSigner together with their parameters before sending;
     * notificationUrl is instead posted with a parameter map.
     */
    private String subjectUrl = "http://app.shop.example/index/getAllSubject.html?";
    private String floorStyleUrl = "http://app.shop.example/index/getHomeFloorStyleList.html?";
    /**
     * Becomes true only after a non-empty recommended list has been delivered to an existing
     * RecommendAdapter; until then every loadSubjects success requests the goods again.
     */
    private boolean floorLoaded = false;
    /**
     * True until initHeaderView finishes; gates both the loading dialog and the one-time header
     * build, so a refresh never adds a second header.
     */
    private boolean firstLoad = true; // 首次加载

    private String commodityUrl = "http://app.shop.example/shopRecommend/selCommodity.html?";
    private String barcodeUrl = "http://app.shop.example/inventory/commodityInventory.html?";
    private String notificationUrl = "http://app.shop.example/advertisement/getList.html?";
    private String paymentUrl = "http://pay.shop.example/user/payment/business";
    /**
     * Static, so it outlives this instance; showBrowserDialog uses it to toggle the popup, and
     * onDestroyView clears it.
     */
    static PromptPopup dialogPopup;
    /**
     * Kept after a scan so the browser popup's click listener can open the scanned link when it is
     * confirmed.
     */
    private String scanResult;
    /**
     * True only during a finger drag; onScroll ignores flings and programmatic scrolls while it is
     * false.
     */
    private boolean isScrolling = false;
    /**
     * First visible position seen at the last direction change, compared in onScroll to tell
     * scrolling down from scrolling up.
     */
    private int lastScrollPosition = 0;
    private MarqueeView marqueeView;
    private MyApplication app;
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_hometest, container,
                false);
        // Views and listeners are wired before the root view is returned, and the first data
        // request starts from here.
        initViews();
        return rootView;
    }

    private void initViews() {
        // The lists are created before any adapter or callback can read them, so the adapters
        // always see a list, even an empty one.
        banners = new ArrayList<Banner>();
        commodities = new ArrayList<Commodity>();
        floorStyles = new ArrayList<HomeFloorStyleList>();

        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        scanButton = (ImageView) rootView.findViewById(R.id.iv_sao);
        scanButton.setOnClickListener(this);

        messageButton = (ImageView) rootView.findViewById(R.id.iv_messgae);
        messageButton.setOnClickListener(this);

        backTopButton = (ImageView) rootView.findViewById(R.id.iv_backtop);
        backTopButton.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_refresh_lv);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The pull header shows the time of this refresh, formatted with both date
                        // and time in abbreviated form.
                        String label = DateUtils.formatDateTime(
                                getActivity(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // loadFloorStyles appends without clearing, so the old floors must be
                        // removed here or every refresh would duplicate them; notifying right away
                        // leaves just the recommend row until the new floors arrive.
                        floorStyles.clear();
                        floorAdapter.notifyDataSetChanged();
                        // Refresh ends through onRefreshComplete in loadFloorStyles' onAfter on
                        // the normal path, or in loadSubjects' own failure branches.
                        loadSubjects();
                        loadNotifications();
                    }
                });
        // The inner ListView receives the adapter, the header and the scroll listener; the wrapper
        // only adds the pull gesture.
        listView = refreshListView.getRefreshableView();
        floorAdapter = new FloorAdapter(getActivity());
        listView.setAdapter(floorAdapter);
        // Drives the back-to-top button: its visibility follows how far the list is scrolled when
        // it comes to rest and the direction of a finger drag.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        // Both checks run, so the second one wins when they overlap: first visible
                        // 2 and last visible 6 leaves the button hidden, while first visible 5
                        // shows it.
                        if (listView.getLastVisiblePosition() >= 4) {
                            backTopButton.setVisibility(View.VISIBLE);
                        }
                        if (listView.getFirstVisiblePosition() < 4) {
                            backTopButton.setVisibility(View.GONE);
                        }

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (!isScrolling) {
                    return;
                }
                // Direction only matters once ListViewUtils reports a scrolled height of at least
                // one screen; above that, the button stays as it is.
                if (ListViewUtils.getScrollHeight(listView) >= ListViewUtils.getScreenHeight(getActivity())) {
                    // A larger first visible item means scrolling down and shows the button, a
                    // smaller one means scrolling up and hides it; an unchanged value returns
                    // early so lastScrollPosition is not touched.
                    if (firstVisibleItem > lastScrollPosition) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem < lastScrollPosition) {
                        backTopButton.setVisibility(View.GONE);
                    } else {
                        return;
                    }
                    lastScrollPosition = firstVisibleItem;
                }
            }
        });

        // Used for wide images (the carousel, style 1 and style 5 tops): kept on disk but not in
        // memory, decoded as RGB_565 at two bytes per pixel instead of four, with one placeholder
        // for loading, a missing URI and failure.
        bannerImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_600_200)
                .showImageForEmptyUri(R.drawable.image_loading_600_200)
                .showImageOnFail(R.drawable.image_loading_600_200)
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();

        // Same caching and decoding as the banner options, with a square placeholder for the
        // smaller floor and grid images.
        gridImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        // Only this first request checks connectivity; without a connection a toast is shown and
        // the list stays empty until the user pulls to refresh.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            loadSubjects();
        } else {
            MyToast.showMessage(getActivity(),
                    getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                // The search bar opens the search screen directly; no data is passed.
                intent = new Intent(getActivity(), SearchGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_category:
                ((MainActivity) getActivity()).selectTab(1);
                intent = new Intent();
                intent.putExtra("index", 0);
                intent.setAction("ItemIndex");
                String packageName = getActivity().getPackageName();
                intent.setPackage(packageName);
                getActivity().sendBroadcast(intent);

                break;
            case R.id.iv_backtop:
                // Position 0 of the inner list is the header once it has been added, so this jumps
                // to the very top.
                listView.setSelection(0);
                backTopButton.setVisibility(View.GONE);
                break;
            //国家馆
            case R.id.ll_national_pavilion:
                intent = new Intent(getActivity(),
                        NationalPavilionActivity.class);
                startActivity(intent);
                break;
            //聚划算
            case R.id.ll_juhuasuan:
                // The fixed id is appended to the activity-page address by openActivityPage.
                openActivityPage("5233563cab6c443781bccc29f791f11b");
                break;
            //排行榜
            case R.id.ll_hot:
                intent = new Intent(getActivity(), WebGoodsH5Activity.class);
                // The ranking entry opens a fixed page in the in-app web view.
                intent.putExtra("linkUrl", "http://resource.shop.example/template/site_1/app2017/appIconAd/hotTop10.html");
                startActivity(intent);
                break;
            //拼团购物
            case R.id.ll_group_buying:
                intent = new Intent(getActivity(), GroupBuyingActivity.class);
                // flag 0 is the only value this screen passes to GroupBuyingActivity.
                intent.putExtra("flag", 0);
                startActivity(intent);
                break;
            //赚钱攻略
            case R.id.ll_get_money:
                intent = new Intent(getActivity(), WelfareActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_recommend_friend:
                // 开通专家后进入，否则提示开通专家
                app = ((MyApplication) getActivity().getApplication());
                // A null token means nobody is logged in, which sends the user to login; a
                // logged-in user is then checked with isMaster.
                userId = app.getUserToken();
                if (userId != null) {
                    if (app.isMaster()) {
                        intent = new Intent(getActivity(), WebGoodsH5Activity.class);
                        // The token is appended unencoded as the userId query value.
                        intent.putExtra("linkUrl", "https://h5.shop.example/share/shareToFriendPage.html?userId=" + userId);
                        startActivity(intent);
                    } else {
                        // 开通专家
                        intent = new Intent(getActivity(), ShowHtmlActivity.class);
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_community:
                intent = new Intent(getActivity(), CommunityActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_sao:
                // 获得相机权限后打开扫码
                ((MainActivity)getActivity()).checkPermission(1, Manifest.permission.CAMERA,
                        new Runnable() {
                            @Override
                            public void run() {
                                intent = new Intent(getActivity(), CaptureActivity.class);
                                startActivityForResult(intent, 0);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                break;
            case R.id.iv_messgae:
                // Messages need a logged-in user; a null token opens the login screen instead.
                app = ((MyApplication) getActivity().getApplication());
                userId = app.getUserToken();
                if (userId != null) {
                    intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Opens a configured activity page in the web view by appending pageId to the page address as
     * the id query value.
     */
    private void openActivityPage(String pageId) {
        intent = new Intent(getActivity(), WebGoodsH5Activity.class);
        String activityUrl = "http://h5.shop.example/activityconfig/activityIndex.html?id=" + pageId;
        intent.putExtra("linkUrl", activityUrl);
        startActivity(intent);
    }

    /**
     * Called from loadFloorStyles only while firstLoad is true, after banners has been assigned,
     * so the carousel starts with data; it sets firstLoad to false at the end, which keeps later
     * refreshes from rebuilding or re-adding the header.
     */
    private void initHeaderView() {

        // 数据加载完成后，加入布局
        headerView = View.inflate(getActivity(),
                R.layout.header_homepager, null);

        // The carousel's container; setBannerHeight resizes it at the end of this method.
        bannerLayout = (RelativeLayout) headerView.findViewById(R.id.layout_banner);

        nationalLayout = (LinearLayout) headerView.findViewById(R.id.ll_national_pavilion);
        nationalLayout.setOnClickListener(this);

        juhuasuanLayout = (LinearLayout) headerView.findViewById(R.id.ll_juhuasuan);
        juhuasuanLayout.setOnClickListener(this);

        hotLayout = (LinearLayout) headerView.findViewById(R.id.ll_hot);
        hotLayout.setOnClickListener(this);

        groupBuyingLayout = (LinearLayout) headerView.findViewById(R.id.ll_group_buying);
        groupBuyingLayout.setOnClickListener(this);

        getMoneyLayout = (LinearLayout) headerView.findViewById(R.id.ll_get_money);
        getMoneyLayout.setOnClickListener(this);

        recommendFriendLayout = (LinearLayout) headerView.findViewById(R.id.ll_recommend_friend);
        recommendFriendLayout.setOnClickListener(this);

        communityLayout = (LinearLayout) headerView.findViewById(R.id.ll_community);
        communityLayout.setOnClickListener(this);

        categoryLayout = (LinearLayout) headerView.findViewById(R.id.ll_category);
        categoryLayout.setOnClickListener(this);

        // The notice views only exist from here on; loadNotifications callbacks that ran earlier
        // found them null and skipped their updates.
        notificationLayout = (LinearLayout) headerView.findViewById(R.id.ll_notifications);
        marqueeView = (MarqueeView) headerView.findViewById(R.id.marqueeView);

        // Requested here so the response can reach the notice views that were just found.
        loadNotifications();

        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        // Captured once: later refreshes assign a new list to banners, but the carousel and its
        // click listener keep this one.
        final List<Banner> pageBanners = banners;
        convenientBanner.setPages(
                new CBViewHolderCreator<BannerHolder>() {
                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, pageBanners)
                .setPageIndicator(new int[]{R.drawable.page_indicator_unfocused, R.drawable.page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        convenientBanner.setOnPageClickListener(new OnPageClickListener() {

            @Override
            public void onPageClick(int position) {
                // Indexes the list passed to setPages when the header was built.
                String url = pageBanners.get(position).getUrl();
                openUrl(url);
            }
        });
        // Starts automatic paging with the same interval onResume passes when it restarts it.
        convenientBanner.startTurning(4000);

        // Adding the header makes it position 0 of the inner ListView, while FloorAdapter
        // positions stay counted from the first floor.
        listView.addHeaderView(headerView);

        setBannerHeight(bannerLayout);
        firstLoad = false;
    }


    /**
     * 设置轮播图高度为屏幕宽度的二分之一
     */
    private void setBannerHeight(RelativeLayout bannerLayout) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        ViewGroup.LayoutParams layout_params = bannerLayout.getLayoutParams();
        layout_params.height = width / 2;

        bannerLayout.setLayoutParams(layout_params);
    }

    private void loadSubjects() {
        // The request is tagged with this fragment so onDestroyView can cancel it.
        OkGo.<String>get(RequestSigner.appendSignParams(subjectUrl)).tag(HomeFragmentTest.this).execute(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // 成功
                if ("1".equals(JsonUtils.parse(s, (Object)null, "responseCode", -1) + "")) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);

                        JSONArray jsonArray = jsonObj.getJSONArray("responseObj");
                        // Only the first subject is used; an empty responseObj array throws
                        // JSONException, which ends the refresh without loading floors.
                        String subject = (String) jsonArray
                                .getJSONObject(0).get("id");
                        // Floors are requested on every success, so that request's onAfter ends
                        // the refresh on this path.
                        loadFloorStyles(subject);
                        // 推荐商品已加载过则不再请求
                        if (!floorLoaded) {
                            loadRecommendGoods();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshListView.onRefreshComplete();
                    }
                } else {
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                refreshListView.onRefreshComplete();
            }
        });
    }

    private void loadNotifications() {
        // Asks for notices of type "1" at position "1"; RequestSigner adds its common parameters
        // before the POST.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("position", "1");
        Map<String, String> reqParams = RequestSigner.addCommonStringParams(params);
        OkGo.<String>post(notificationUrl).tag(HomeFragmentTest.this).params(reqParams).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("1".equals(JsonUtils.parse(s, (Object)null, "responseCode", -1) + "")) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);

                        JSONObject responseObj = jsonObj.getJSONObject("responseObj");
                        // A null or missing list changes nothing, so the notice bar keeps its
                        // earlier visibility.
                        if (!responseObj.isNull("list")) {
                            if (responseObj.getJSONArray("list").length() > 0) {
                                List<AdNotification> adNotifications = (List<AdNotification>) JsonUtils.parse(responseObj.toString(),
                                        new AdNotification(), "list", 1);
                                // The two lists are filled in the same order, so a marquee
                                // position indexes both: item 2's text and its link share index 2.
                                final List<String> infoList = new ArrayList<>();
                                final List<String> infoUrlList = new ArrayList<>();
                                for (int i = 0; i < adNotifications.size(); i++) {
                                    infoList.add(adNotifications.get(i).getMessage());
                                    infoUrlList.add(adNotifications.get(i).getUrl());
                                }
                                // The null checks cover responses that arrive before the header
                                // exists, such as a pull-to-refresh before the first floors load.
                                if (notificationLayout != null) {
                                    notificationLayout.setVisibility(View.VISIBLE);
                                }
                                if (marqueeView != null) {
                                    marqueeView.startWithList(infoList);
                                    // The listener is replaced on each response, so taps use the
                                    // URL list from the latest notices.
                                    marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position, TextView textView) {
                                            String url = infoUrlList.get(position);
                                            openUrl(url);
                                        }
                                    });
                                }
                            } else {
                                if (notificationLayout != null) {
                                    notificationLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response code other than "1" or a request error hides the whole notice
                    // bar.
                    if (notificationLayout != null) {
                        notificationLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (notificationLayout != null) {
                    notificationLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadRecommendGoods() {
        // The response is parsed without checking a response code, and no failure handler is set,
        // so a failed request leaves commodities as it was.
        OkGo.<String>get(RequestSigner.appendSignParams(commodityUrl)).tag(HomeFragmentTest.this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Cleared before parsing, so a response that throws partway keeps only the items
                // parsed before the exception.
                commodities.clear();
                try {
                    JSONObject jsonObj = new JSONObject(s);

                    JSONArray jsonArray = jsonObj.getJSONArray("responseObj");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Stops after 20 items: with 35 entries in the array, indices 0 to 19 are
                        // added.
                        if (i == 20) {
                            break;
                        }
                        JSONObject json = jsonArray.getJSONObject(i);
                        Commodity commodity = new Gson().fromJson(json.toString(), Commodity.class);
                        commodities.add(commodity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // recommendAdapter exists only after the recommend row has been built once by
                // getRecommendView; if it is still null, floorLoaded stays false and the next
                // loadSubjects requests the goods again.
                if (commodities != null && commodities.size() != 0 && recommendAdapter != null) {
                    floorLoaded = true;
                    // Makes the next getRecommendView call inflate a fresh row with a new adapter.
                    needRefreshRecommend = true;
                    recommendAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadFloorStyles(String subject) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("subjectId", subject);
        // The subject id is signed together with the URL; the request is tagged for cancellation
        // like the others.
        OkGo.<String>get(RequestSigner.appendSignToParams(floorStyleUrl, params)).tag(HomeFragmentTest.this).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // 第一次加载显示LoadingDialog
                if (firstLoad) {
                    if (loadingDialog == null) {
                        loadingDialog = CustomLoadingDialog.createDialog(getActivity());
                    }
                    loadingDialog.show();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs once the request has finished, on success or error, so the dialog
                // is dismissed and the pull refresh ends either way.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("1".equals(JsonUtils.parse(s, (Object)null, "responseCode", -1) + "")) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);

                        JSONObject jsonObj2 = jsonObj.getJSONObject("responseObj");

                        JSONArray jsonArray = jsonObj2.getJSONArray("homeFloorStyleList");
                        // 轮播
                        banners = (List<Banner>) JsonUtils.parse(jsonObj2.toString(),
                                new Banner(), "bannerList", 1);
                        // The header is built before the floors are appended; on later responses
                        // this block is skipped and only the floors are refreshed.
                        if (firstLoad) {
                            initHeaderView();
                        }

                        // Each homeFloorStyleList entry becomes one floor row in server order; the
                        // list is appended to, so onRefresh's clear keeps it from growing.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            HomeFloorStyleList floorStyle = new Gson().fromJson(
                                    json.toString(), HomeFloorStyleList.class);
                            floorStyles.add(floorStyle);
                        }

                        floorAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Supplies carousel pages: createView makes one centre-cropped ImageView and keeps it, and
     * updateView loads the banner's path from the image host into that same view, so updateView
     * depends on createView having run on this holder.
     */
    class BannerHolder implements BannerViewHolder<Banner> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void updateView(Context context, int position, Banner banner) {
            imageLoader.displayImage("http://img.shop.example" + banner.getBannerImage(), imageView, bannerImageOptions);
        }
    }

    /**
     * Each bind replaces the view's click listener, so a recycled floor view opens the link of the
     * row now shown; a null url does nothing because openUrl returns early.
     */
    private void bindLink(View view, final String url) {
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openUrl(url);
            }
        });
    }

    private void openUrl(String url) {
        if (url == null) {
            return;
        }
        // The id is everything after the first "=": "…detail.html?c=123" gives "123", and
        // "…?c=123&x=1" gives "123&x=1".
        if (url.startsWith("http://h5.shop.example/commodity/detail.html?c=")) {
            intent = new Intent(getActivity(), GoodDetailActivity.class);
            String commodityId = url.substring(url.indexOf("=") + 1);
            intent.putExtra("commodityId", commodityId);
            getActivity().startActivity(intent);
        } else if (url.startsWith("http://h5.shop.example/groupBuy/groupBuyDetail.html?groupBuyId=")) {
            intent = new Intent(getActivity(), GroupDetailActivity.class);
            String groupBuyId = url.substring(url.indexOf("=") + 1);
            intent.putExtra("groupBuyId", groupBuyId);
            getActivity().startActivity(intent);
        } else if (url.startsWith("http://h5.shop.example/share/shareToFriendPage.html")) {
            // 开通专家后进入，否则提示开通专家
            app = ((MyApplication) getActivity().getApplication());
            userId = app.getUserToken();
            if (userId != null) {
                if (app.isMaster()) {
                    intent = new Intent(getActivity(), WebGoodsH5Activity.class);
                    intent.putExtra("linkUrl", url);
                    startActivity(intent);
                } else {
                    // 开通专家
                    intent = new Intent(getActivity(), ShowHtmlActivity.class);
                    intent.putExtra("flag", 0);
                    startActivity(intent);
                }
            } else {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        } else {
            // 跳转网页
            intent = new Intent(getActivity(), WebGoodsH5Activity.class);
            intent.putExtra("linkUrl", url);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Adapter for the recommended-goods grid; it reads the fragment's commodities list directly,
     * so a change to that list shows after notifyDataSetChanged.
     */
    private class RecommendAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private RecommendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commodities.size();
        }

        @Override
        public Object getItem(int position) {
            return commodities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecommendViewHolder holder;
            // Standard holder reuse: views are found once when a row is inflated and taken from
            // the tag when the grid recycles a row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goods_recommend,
                        null);
                holder = new RecommendViewHolder();
                holder.image = (SelfAdaptionImageView) convertView
                        .findViewById(R.id.siv_pic);
                holder.descText = (TextView) convertView
                        .findViewById(R.id.tv_desc);
                holder.currentPriceText = (TextView) convertView
                        .findViewById(R.id.tv_c_price);
                holder.originalPriceText = (TextView) convertView
                        .findViewById(R.id.tv_o_price);
                holder.discountText = (TextView) convertView
                        .findViewById(R.id.tv_discount);
                holder.tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);

                convertView.setTag(holder);
            } else {
                holder = (RecommendViewHolder) convertView.getTag();
            }

            String commodityImages = commodities.get(position).getCommodityImages();
            // Only the extension dot gets the size suffix: "/a/b.jpg" becomes
            // "/a/b_400x400.jpg". A path with no dot is requested unchanged.
            if (commodityImages != null) {
                commodityImages = commodityImages.replaceFirst("\\.(?=[^.]*$)",
                        "_400x400.");
                imageLoader.displayImage("http://img.shop.example" + commodityImages,
                        holder.image, gridImageOptions);
            }
            // Tag types 1, 3, 4 and 5 each show their own icon; any other value, 2 included, hides
            // it, which also resets recycled rows.
            switch (commodities.get(position).getTagType()) {
                case 1:
                    holder.tagImage.setVisibility(View.VISIBLE);
                    holder.tagImage.setImageResource(R.drawable.ic_tagtype_1);
                    break;
                case 3:
                    holder.tagImage.setVisibility(View.VISIBLE);
                    holder.tagImage.setImageResource(R.drawable.ic_tagtype_3);
                    break;
                case 4:
                    holder.tagImage.setVisibility(View.VISIBLE);
                    holder.tagImage.setImageResource(R.drawable.ic_tagtype_4);
                    break;
                case 5:
                    holder.tagImage.setVisibility(View.VISIBLE);
                    holder.tagImage.setImageResource(R.drawable.ic_tagtype_5);
                    break;
                default:
                    holder.tagImage.setVisibility(View.GONE);
                    break;
            }
            holder.descText.setText(commodities.get(position).getCommodityName());

            // Prices are integers divided by 100 before formatting: a cprice of 1990 is passed to
            // the formatter as 19.9.
            int oprice = commodities.get(position).getOprice();
            int cprice = commodities.get(position).getCprice();
            holder.currentPriceText.setText("￥" + PriceFormatter.trimTrailingZeros((double) cprice / 100));
            // The original price and the discount appear only when oprice is higher than cprice;
            // an equal or lower oprice shows the current price alone.
            if (oprice > cprice) {
                holder.originalPriceText.setVisibility(View.VISIBLE);
                holder.discountText.setVisibility(View.VISIBLE);
                holder.originalPriceText
                        .setText("￥" + PriceFormatter.trimTrailingZeros((double) oprice / 100));
                // setFlags replaces every paint flag with strike-through plus anti-aliasing.
                holder.originalPriceText.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // Integer division truncates: cprice 1990 and oprice 2990 give 19900 / 2990 = 6,
                // shown as "6折".
                holder.discountText.setText(cprice * 10 / oprice + "折");
            } else {
                // These are hidden here and made visible again in the branch above, so a recycled
                // row never keeps an earlier visibility.
                holder.originalPriceText.setVisibility(View.GONE);
                holder.discountText.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Views of one recommend cell, found once per inflated row and reused with it.
         */
        class RecommendViewHolder {
            private SelfAdaptionImageView image;
            private TextView descText;
            private TextView currentPriceText;
            private TextView originalPriceText;
            private TextView discountText;
            private ImageView tagImage;
        }
    }

    /**
     * Adapter for the floor list: one row per floorStyles entry, laid out by the entry's style
     * number, plus a final recommend row. The styles share a title bar hidden when the name is "",
     * image slots fed from getHomeFloorList in order with a size suffix, and most have a commodity
     * grid.
     */
    private class FloorAdapter extends BaseAdapter {
        /**
         * Style numbers as sent by the server; they double as view types, next to type 0 for the
         * recommend row.
         */
        private static final int STYLE_1 = 0x01;
        private static final int STYLE_2 = 0x02;
        private static final int STYLE_3 = 0x03;
        private static final int STYLE_4 = 0x04;
        private static final int STYLE_5 = 0x05;
        private static final int STYLE_6 = 0x06;

        private LayoutInflater inflater;

        private FloorAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The trailing +1 is the recommend row, so an empty floorStyles still yields one row.
            return floorStyles == null ? 1 : floorStyles.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return floorStyles == null ? null : floorStyles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The position one past the last floor is the recommend row, which gets view type 0.
            if (position == floorStyles.size()) {
                return 0;
            } else {
                return floorStyles.get(position).getStyle();
            }
        }

        @Override
        public int getViewTypeCount() {
            // Seven types cover 0 for the recommend row and 1 to 6 for the floor styles; view
            // types must stay within this count for the ListView to recycle views.
            return 7;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = null;
            Floor1Holder floor1Holder = null;
            Floor2Holder floor2Holder = null;
            Floor3Holder floor3Holder = null;
            Floor4Holder floor4Holder = null;
            Floor5Holder floor5Holder = null;
            Floor6Holder floor6Holder = null;
            // The recommend row skips convertView and returns the cached view from
            // getRecommendView.
            if (position == floorStyles.size()) {
                view = getRecommendView(inflater);
            } else {
                // A recycled convertView is only handed back for the same view type, so the tag
                // cast below matches the holder class created for that style.
                if (convertView == null) {
                    switch (type) {
                        case STYLE_1:
                            floor1Holder = new Floor1Holder();
                            view = inflater.inflate(R.layout.item_home_type_1, parent,
                                    false);
                            floor1Holder.titleLayout = (RelativeLayout) view
                                    .findViewById(R.id.re_type_title);
                            floor1Holder.titleText = (TextView) view
                                    .findViewById(R.id.tv_type_name);
                            floor1Holder.topImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_pic);

                            view.setTag(floor1Holder);
                            break;
                        case STYLE_2:
                            floor2Holder = new Floor2Holder();
                            view = inflater.inflate(R.layout.item_home_type_2, parent,
                                    false);
                            floor2Holder.titleLayout = (RelativeLayout) view
                                    .findViewById(R.id.re_type_title);
                            floor2Holder.titleText = (TextView) view
                                    .findViewById(R.id.tv_type_name);
                            floor2Holder.topLeftImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_left);
                            floor2Holder.topRightImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_right);
                            floor2Holder.gridView = (MyGridView) view
                                    .findViewById(R.id.mGridView);

                            view.setTag(floor2Holder);
                            break;
                        case STYLE_3:
                            floor3Holder = new Floor3Holder();
                            view = inflater.inflate(R.layout.item_home_type_3, parent,
                                    false);
                            floor3Holder.titleLayout = (RelativeLayout) view
                                    .findViewById(R.id.re_type_title);
                            floor3Holder.titleText = (TextView) view
                                    .findViewById(R.id.tv_type_name);
                            floor3Holder.topLeftImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_left);
                            floor3Holder.topCenterImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_center);
                            floor3Holder.topRightImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_right);
                            floor3Holder.gridView = (MyGridView) view
                                    .findViewById(R.id.mGridView);

                            view.setTag(floor3Holder);
                            break;
                        case STYLE_4:
                            floor4Holder = new Floor4Holder();
                            view = inflater.inflate(R.layout.item_home_type_4, parent,
                                    false);
                            floor4Holder.titleLayout = (RelativeLayout) view
                                    .findViewById(R.id.re_type_title);
                            floor4Holder.titleText = (TextView) view
                                    .findViewById(R.id.tv_type_name);
                            floor4Holder.leftImage = (RatioImageView) view
                                    .findViewById(R.id.siv_left);
                            floor4Holder.gridView = (MyGridView) view
                                    .findViewById(R.id.mGridView);

                            view.setTag(floor4Holder);
                            break;
                        case STYLE_5:
                            floor5Holder = new Floor5Holder();
                            view = inflater.inflate(R.layout.item_home_type_5, parent,
                                    false);
                            floor5Holder.titleLayout = (RelativeLayout) view
                                    .findViewById(R.id.re_type_title);
                            floor5Holder.titleText = (TextView) view
                                    .findViewById(R.id.tv_type_name);
                            floor5Holder.topImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_pic);
                            floor5Holder.gridView = (GridView) view
                                    .findViewById(R.id.mGridView);
                            floor5Holder.moreIcon = (ImageView) view
                                    .findViewById(R.id.iv_more);

                            view.setTag(floor5Holder);
                            break;
                        case STYLE_6:
                            floor6Holder = new Floor6Holder();
                            view = inflater.inflate(R.layout.item_home_type_6, parent,
                                    false);
                            floor6Holder.titleLayout = (RelativeLayout) view
                                    .findViewById(R.id.re_type_title);
                            floor6Holder.titleText = (TextView) view
                                    .findViewById(R.id.tv_type_name);
                            floor6Holder.topLeftImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_left);
                            floor6Holder.topRightImage = (RatioImageView) view
                                    .findViewById(R.id.iv_top_right);
                            floor6Holder.botLeftImage = (RatioImageView) view
                                    .findViewById(R.id.iv_bot_left);
                            floor6Holder.botRightImage = (RatioImageView) view
                                    .findViewById(R.id.iv_bot_right);

                            view.setTag(floor6Holder);
                            break;
                    }
                } else {
                    view = convertView;
                    switch (type) {
                        case STYLE_1:
                            floor1Holder = (Floor1Holder) view.getTag();
                            break;
                        case STYLE_2:
                            floor2Holder = (Floor2Holder) view.getTag();
                            break;
                        case STYLE_3:
                            floor3Holder = (Floor3Holder) view.getTag();
                            break;
                        case STYLE_4:
                            floor4Holder = (Floor4Holder) view.getTag();
                            break;
                        case STYLE_5:
                            floor5Holder = (Floor5Holder) view.getTag();
                            break;
                        case STYLE_6:
                            floor6Holder = (Floor6Holder) view.getTag();
                            break;
                    }
                }
                switch (type) {
                    case STYLE_1:
                        String titleText1 = floorStyles.get(position)
                                .getHomefloorStyleName();
                        // An empty name hides the title bar; any other value shows it and sets the
                        // text, so a recycled row never keeps the old state.
                        if (!"".equals(titleText1)) {
                            floor1Holder.titleLayout.setVisibility(View.VISIBLE);
                            floor1Holder.titleText.setText(titleText1);
                        } else {
                            floor1Holder.titleLayout.setVisibility(View.GONE);
                        }
                        List<HomeFloorList> data1 = floorStyles.get(position)
                                .getHomeFloorList();
                        if (data1 != null) {
                            if (data1.size() > 0) {
                                // Style 1 uses only the first entry; its link is bound even when
                                // the image path is null.
                                String image = data1.get(0).getImage();
                                if (image != null) {
                                    // The last "." gets the size suffix: "/x/y.png" becomes
                                    // "/x/y_750x375.png".
                                    image = image.replaceFirst("\\.(?=[^.]*$)",
                                            "_750x375.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor1Holder.topImage, bannerImageOptions);
                                }
                                bindLink(floor1Holder.topImage, data1.get(0).getUrl());
                            }
                        }
                        break;
                    case STYLE_2:
                        String titleText2 = floorStyles.get(position)
                                .getHomefloorStyleName();
                        if (!"".equals(titleText2)) {
                            floor2Holder.titleLayout.setVisibility(View.VISIBLE);
                            floor2Holder.titleText.setText(titleText2);
                        } else {
                            floor2Holder.titleLayout.setVisibility(View.GONE);
                        }
                        List<HomeFloorList> data2 = floorStyles.get(position)
                                .getHomeFloorList();
                        if (data2 != null) {
                            if (data2.size() > 0) {
                                String image = data2.get(0).getImage();
                                if (image != null) {
                                    // Style 2 shows the first two entries side by side, each sized
                                    // by the 370x230 suffix, in left then right order.
                                    image = image.replaceFirst("\\.(?=[^.]*$)", "_370x230.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor2Holder.topLeftImage, gridImageOptions);
                                }
                                bindLink(floor2Holder.topLeftImage, data2.get(0).getUrl());
                            }
                            if (data2.size() > 1) {
                                String image = data2.get(1).getImage();
                                if (image != null) {
                                    image = image.replaceFirst("\\.(?=[^.]*$)", "_370x230.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor2Holder.topRightImage, gridImageOptions);
                                }
                                bindLink(floor2Holder.topRightImage, data2.get(1).getUrl());
                            }
                        }
                        if (floorStyles.get(position).getCommodityList() != null) {
                            final List<CommodityList> data2_2 = floorStyles
                                    .get(position).getCommodityList();
                            // A new grid adapter is built on every bind; the click listener
                            // captures the same list, so a tapped position opens the commodity the
                            // grid shows there.
                            GridCommodityAdapter adapter = new GridCommodityAdapter(
                                    getActivity(), data2_2);
                            // A ColorDrawable of 0 is fully transparent, so tapped cells show no
                            // highlight.
                            floor2Holder.gridView.setSelector(new ColorDrawable(0));
                            floor2Holder.gridView.setAdapter(adapter);
                            floor2Holder.gridView
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position,
                                                long id) {
                                            intent = new Intent(getActivity(),
                                                    GoodDetailActivity.class);
                                            intent.putExtra("commodityId",
                                                    data2_2.get(position).getId());
                                            startActivity(intent);
                                        }
                                    });
                        }
                        break;
                    case STYLE_3:
                        String titleText3 = floorStyles.get(position)
                                .getHomefloorStyleName();
                        if (!"".equals(titleText3)) {
                            floor3Holder.titleLayout.setVisibility(View.VISIBLE);
                            floor3Holder.titleText.setText(titleText3);
                        } else {
                            floor3Holder.titleLayout.setVisibility(View.GONE);
                        }
                        List<HomeFloorList> data3 = floorStyles.get(position)
                                .getHomeFloorList();
                        if (data3 != null) {
                            if (data3.size() > 0) {
                                String image = data3.get(0).getImage();
                                if (image != null) {
                                    // Style 3 fills left, centre and right from entries 0, 1 and 2
                                    // with the 260x338 size; missing entries leave those slots as
                                    // they were.
                                    image = image.replaceFirst("\\.(?=[^.]*$)", "_260x338.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor3Holder.topLeftImage, gridImageOptions);
                                }

                                bindLink(floor3Holder.topLeftImage, data3.get(0).getUrl());
                            }
                            if (data3.size() > 1) {
                                String image = data3.get(1).getImage();
                                if (image != null) {
                                    image = image.replaceFirst("\\.(?=[^.]*$)", "_260x338.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor3Holder.topCenterImage, gridImageOptions);
                                }

                                bindLink(floor3Holder.topCenterImage, data3.get(1)
                                        .getUrl());
                            }
                            if (data3.size() > 2) {
                                String image = data3.get(2).getImage();
                                if (image != null) {
                                    image = image.replaceFirst("\\.(?=[^.]*$)", "_260x338.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor3Holder.topRightImage, gridImageOptions);
                                }

                                bindLink(floor3Holder.topRightImage, data3.get(2)
                                        .getUrl());
                            }
                        }
                        if (floorStyles.get(position).getCommodityList() != null) {
                            final List<CommodityList> data3_2 = floorStyles
                                    .get(position).getCommodityList();
                            GridCommodityAdapter adapter1 = new GridCommodityAdapter(
                                    getActivity(), data3_2);
                            floor3Holder.gridView.setSelector(new ColorDrawable(0));
                            floor3Holder.gridView.setAdapter(adapter1);
                            floor3Holder.gridView
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position,
                                                long id) {
                                            intent = new Intent(getActivity(),
                                                    GoodDetailActivity.class);
                                            intent.putExtra("commodityId",
                                                    data3_2.get(position).getId());
                                            startActivity(intent);
                                        }
                                    });
                        }
                        break;
                    case STYLE_4:
                        String titleText4 = floorStyles.get(position)
                                .getHomefloorStyleName();
                        if (!"".equals(titleText4)) {
                            floor4Holder.titleLayout.setVisibility(View.VISIBLE);
                            floor4Holder.titleText.setText(titleText4);
                        } else {
                            floor4Holder.titleLayout.setVisibility(View.GONE);
                        }
                        List<HomeFloorList> data4 = floorStyles.get(position)
                                .getHomeFloorList();
                        if (data4 != null) {
                            if (data4.size() > 0) {
                                String image = data4.get(0).getImage();
                                if (image != null) {
                                    // Style 4 has one tall left image from the first entry, sized
                                    // 370x417, next to the commodity grid.
                                    image = image.replaceFirst("\\.(?=[^.]*$)", "_370x417.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor4Holder.leftImage, gridImageOptions);
                                }
                                bindLink(floor4Holder.leftImage, data4.get(0).getUrl());
                            }
                        }
                        if (floorStyles.get(position).getCommodityList() != null) {
                            final List<CommodityList> data4_2 = floorStyles
                                    .get(position).getCommodityList();
                            GridCommodityAdapter adapter3 = new GridCommodityAdapter(
                                    getActivity(), data4_2);
                            floor4Holder.gridView.setSelector(new ColorDrawable(0));
                            floor4Holder.gridView.setAdapter(adapter3);
                            floor4Holder.gridView
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position,
                                                long id) {
                                            intent = new Intent(getActivity(),
                                                    GoodDetailActivity.class);
                                            intent.putExtra("commodityId",
                                                    data4_2.get(position).getId());
                                            startActivity(intent);
                                        }
                                    });
                        }
                        break;
                    case STYLE_5:
                        String titleText5 = floorStyles.get(position).getHomefloorStyleName();
                        if (!"".equals(titleText5)) {
                            floor5Holder.titleLayout.setVisibility(View.VISIBLE);
                            floor5Holder.titleText.setText(titleText5);
                        } else {
                            floor5Holder.titleLayout.setVisibility(View.GONE);
                        }
                        List<HomeFloorList> data5 = floorStyles.get(position).getHomeFloorList();
                        if (data5 != null) {
                            if (data5.size() > 0) {
                                String image = data5.get(0).getImage();
                                if (image != null) {
                                    // Style 5's top image uses the wide banner options and the
                                    // 750x500 size.
                                    image = image.replaceFirst("\\.(?=[^.]*$)", "_750x500.");
                                    imageLoader.displayImage("http://img.shop.example" + image,
                                            floor5Holder.topImage, bannerImageOptions);
                                }
                                final String url = data5.get(0).getUrl();
                                // The top image and the "more" icon open the same first-entry
                                // link.
                                bindLink(floor5Holder.topImage, url);
                                bindLink(floor5Holder.moreIcon, url);

                            }
                        }
                        if (floorStyles.get(position).getCommodityList() != null) {
                            final List<CommodityList> data5_2 = floorStyles
                                    .get(position).getCommodityList();
                            GridCommodityAdapter adapter4 = new GridCommodityAdapter(
                                    getActivity(), data5_2);

                            //设置GridView选中效果为透明
                            floor5Holder.gridView.setSelector(new ColorDrawable(0));
                            //GridView不获取焦点
                            floor5Holder.gridView.setFocusable(false);
                            floor5Holder.gridView.setAdapter(adapter4);
                            floor5Holder.gridView
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position,
                                                long id) {
                                            intent = new Intent(getActivity(),
                                                    GoodDetailActivity.class);
                                            intent.putExtra("commodityId",
                                                    data5_2.get(position).getId());
                                            startActivity(intent);
                                        }
                                    });
                        }
                        break;
                    case STYLE_6:
                        String titleText6 = floorStyles.get(position)
                                .getHomefloorStyleName();
                        if (!"".equals(titleText6)) {
                            floor6Holder.titleLayout.setVisibility(View.VISIBLE);
                            floor6Holder.titleText.setText(titleText6);
                        } else {
                            floor6Holder.titleLayout.setVisibility(View.GONE);
                        }
                        List<HomeFloorList> data6 = floorStyles.get(position)
                                .getHomeFloorList();
                        if (data6 != null) {
                            if (data6.size() > 0) {
                                // Style 6 shows up to four entries in a two-by-two block; their
                                // paths are appended to the host without a size suffix.
                                String image = data6.get(0).getImage();
                                imageLoader.displayImage("http://img.shop.example" + image,
                                        floor6Holder.topLeftImage, gridImageOptions);

                                bindLink(floor6Holder.topLeftImage, data6.get(0)
                                        .getUrl());
                            }
                            if (data6.size() > 1) {
                                String image = data6.get(1).getImage();
                                imageLoader.displayImage("http://img.shop.example" + image,
                                        floor6Holder.topRightImage, gridImageOptions);

                                bindLink(floor6Holder.topRightImage, data6.get(1)
                                        .getUrl());
                            }
                            if (data6.size() > 2) {
                                String image = data6.get(2).getImage();
                                imageLoader.displayImage("http://img.shop.example" + image,
                                        floor6Holder.botLeftImage, gridImageOptions);

                                bindLink(floor6Holder.botLeftImage, data6.get(2)
                                        .getUrl());
                            }
                            if (data6.size() > 3) {
                                String image = data6.get(3).getImage();
                                imageLoader.displayImage("http://img.shop.example" + image,
                                        floor6Holder.botRightImage, gridImageOptions);
                                bindLink(floor6Holder.botRightImage, data6.get(3)
                                        .getUrl());
                            }
                        }
                        break;
                }
            }
            return view;
        }

        /**
         * Each holder keeps the views of one style's layout; its number matches the style
         * constant, which keeps getView's casts in line with the view type.
         */
        class Floor1Holder {
            private RelativeLayout titleLayout;
            private TextView titleText;
            private RatioImageView topImage;
        }

        class Floor2Holder {
            private RelativeLayout titleLayout;
            private TextView titleText;

            private RatioImageView topLeftImage;
            private RatioImageView topRightImage;

            private MyGridView gridView;
        }

        class Floor3Holder {
            private RelativeLayout titleLayout;
            private TextView titleText;

            private RatioImageView topLeftImage;
            private RatioImageView topCenterImage;
            private RatioImageView topRightImage;

            private MyGridView gridView;
        }

        class Floor4Holder {
            private RelativeLayout titleLayout;
            private TextView titleText;
            private RatioImageView leftImage;
            private MyGridView gridView;
        }

        class Floor5Holder {
            private RelativeLayout titleLayout;
            private TextView titleText;
            private RatioImageView topImage;
            private GridView gridView;
            private ImageView moreIcon;
        }

        class Floor6Holder {
            private RelativeLayout titleLayout;
            private TextView titleText;

            private RatioImageView topLeftImage;
            private RatioImageView topRightImage;
            private RatioImageView botLeftImage;
            private RatioImageView botRightImage;
        }
    }

    /**
     * Adapter for a floor's commodity grid; it keeps a reference to the floor's own list and shows
     * image, current price and name.
     */
    private class GridCommodityAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CommodityList> commodityList;

        private GridCommodityAdapter(Context context,
                                     List<CommodityList> commodityList) {
            inflater = LayoutInflater.from(context);
            this.commodityList = commodityList;
        }

        @Override
        public int getCount() {
            // Callers only build this adapter after checking that the floor's commodity list is
            // non-null, so size() has a list to read.
            return commodityList.size();
        }

        @Override
        public Object getItem(int position) {
            return commodityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_home_good_gridview, parent, false);
                holder = new GridViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.currentPriceText = (TextView) convertView
                        .findViewById(R.id.tv_current_price);
                holder.descText = (TextView) convertView
                        .findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            String commodityImages = commodityList.get(position).getCommodityImages();
            if (commodityImages != null) {
                // The last "." gets the 100x100 suffix: "/c/d.jpg" is requested as
                // "/c/d_100x100.jpg".
                commodityImages = commodityImages.replaceFirst("\\.(?=[^.]*$)",
                        "_100x100.");
                imageLoader.displayImage("http://img.shop.example" + commodityImages,
                        holder.image, gridImageOptions);
            }

            // Only the current price is shown here, divided by 100 as in the recommend grid: 2500
            // becomes 25.0 before formatting.
            int cprice = commodityList.get(position).getCprice();
            holder.currentPriceText.setText("￥"
                    + PriceFormatter.trimTrailingZeros((double) cprice / 100));

            holder.descText.setText(commodityList.get(position)
                    .getCommodityName());
            return convertView;
        }

        private class GridViewHolder {
            private ImageView image;
            private TextView currentPriceText;
            private TextView descText;
        }
    }

    /**
     * Builds the recommend row once and reuses it, rebuilding only after loadRecommendGoods sets
     * needRefreshRecommend; each rebuild creates the RecommendAdapter that loadRecommendGoods
     * later notifies.
     */
    private View getRecommendView(LayoutInflater mInflater) {
        if (recommendView == null || needRefreshRecommend) {
            needRefreshRecommend = false;
            recommendView = mInflater.inflate(R.layout.item_home_type_recommend, null);
            recommendGrid = (MyGridView) recommendView.findViewById(R.id.mGridView);
            //设置GridView选中效果为透明
            recommendGrid.setSelector(new ColorDrawable(0));
            recommendAdapter = new RecommendAdapter(getActivity());
            recommendGrid.setAdapter(recommendAdapter);
            // Reads commodities at tap time, so the id always comes from the list the grid
            // currently shows.
            recommendGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    intent = new Intent(getActivity(),
                            GoodDetailActivity.class);
                    intent.putExtra("commodityId",
                            commodities.get(position).getId());
                    startActivity(intent);
                }
            });
        }
        return recommendView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the scanner started from the scan button, is handled, and only when
        // it returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Bundle bundle = data.getExtras();
                    // A missing format yields -1 and falls through to the "not supported" toast; a
                    // blank result does nothing at all.
                    int barcodeFormat = bundle.getInt("barcodeFormat", -1);
                    scanResult = bundle.getString("result");
                    if (StringUtils.isNotBlank(scanResult)) {
                        if (barcodeFormat == 1) { // 一维码：查询条码（Barcode）
                            queryBarcode(scanResult);
                        } else if (barcodeFormat == 2) { // 二维码

                            if (scanResult.startsWith("token=")) { // 二维码：链接登录

                                app = ((MyApplication) getActivity().getApplication());
                                userId = app.getUserToken();
                                if (userId != null) {
                                    intent = new Intent(getActivity(), SaoLoginActivity.class);
                                    // substring(6) drops the six characters of "token=":
                                    // "token=abc" passes "abc"; without a login the login screen
                                    // opens instead.
                                    intent.putExtra("token", scanResult.substring(6));
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }


                            } else if (scanResult.startsWith("http://") || scanResult.startsWith("https://")) {
                                showBrowserDialog();
                            } else {
                                MyToast.showMessage(getActivity(),
                                        "暂不支持");
                            }
                        } else {
                            MyToast.showMessage(getActivity(),
                                    "暂不支持");
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Looks up a scanned barcode: a match opens the commodity detail by id, while a null
     * commodity, a response code other than "1" or a request error opens NoCommodityActivity; a
     * JSON error only prints the stack trace.
     */
    private void queryBarcode(String barcode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("barcode", barcode);
        OkGo.<String>get(RequestSigner.appendSignToParams(barcodeUrl, params)).tag(HomeFragmentTest.this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("1".equals(JsonUtils.parse(s, (Object)null, "responseCode", -1) + "")) {
                    // 成功
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        JSONObject jsonObj2 = jsonObj
                                .getJSONObject("responseObj");
                        if (!jsonObj2.isNull("commodity")) {
                            String commodityId = jsonObj2.getJSONObject(
                                    "commodity").getString("id");
                            intent = new Intent(getActivity(),
                                    GoodDetailActivity.class);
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

    private void openNoCommodity() {
        intent = new Intent(getActivity(), NoCommodityActivity.class);
        startActivity(intent);
    }

    private void showBrowserDialog() {
        // Toggles: a popup already showing is hidden, otherwise a new one is anchored at the
        // bottom centre of the host's layout_fragment view.
        if (dialogPopup != null && dialogPopup.isShowing()) {
            dialogPopup.hideWithAnimation(getActivity());
        } else {
            dialogPopup = new PromptPopup(getActivity(), "是否跳转浏览器", "确认",
                    popupClickListener);
            dialogPopup.showAtLocation(
                    (View) getActivity().findViewById(R.id.layout_fragment),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Parses scanResult when the button is tapped, hands it to whatever app handles ACTION_VIEW,
     * then hides the popup.
     */
    private OnClickListener popupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(scanResult);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            dialogPopup.hideWithAnimation(getActivity());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page-start reporting pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("HomeFragmentTest"); //统计页面
        // Carousel paging restarts only when the header has been built; onPause stops it.
        if (convenientBanner != null) {
            convenientBanner.startTurning(4000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragmentTest"); //统计页面
        if (convenientBanner != null) {
            convenientBanner.stopTurning();//停止翻页
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request tagged with this fragment; all five loaders use that tag, so no
        // callback runs against the views once they are gone.
        OkGo.getInstance().cancelTag(HomeFragmentTest.this);
        // Clearing the static field means the next scan builds a new popup for the new view.
        dialogPopup = null;
    }
}

/*
 * Shows one country pavilion's store page as a single scrolling grid. Its sections are a top
 * picture, a tab bar, subject pictures and items, a recommended block, a filter row with its paged
 * item list, and finally a banner with links to other pavilions. onCreate reads the country id and
 * pavilion list from the launching intent, then initViews builds the grid and calls requestHeader
 * once, which fills every section's list. Later pulls, load-more and filter changes go through
 * requestCommodities, which only replaces or appends the paged item list. PavilionContentAdapter
 * derives all positions from the four shared lists, so those lists and allLoaded are updated
 * before each notifyDataSetChanged.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.entity.CateCondition;
import com.evsalio.lequan.entity.Commodity;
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

import java.io.Serializable;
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
 * 国家馆铺
 */
public class NationalPavilionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by every click handler that opens another screen; each handler builds a fresh Intent
     * before using it.
     */
    private Intent intent;

    private TextView titleText;
    private LinearLayout headerLayout;
    private TextView mainTab;
    private TextView hotTab;
    private TextView categoryTab;
    private View mainLine;
    private View hotLine;
    private View categoryLine;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PavilionContentAdapter contentAdapter;
    private CategorySpinnerAdapter categorySpinnerAdapter;
    private String countryName;
    private String countryId;
    /**
     * Image path taken from the detail response; HeaderPicHolder adds the image host and a size
     * suffix to it, and while it is null the top picture is not loaded.
     */
    private String topImage;
    /**
     * Image address handed in by the launching screen; TopBannerHolder loads it unchanged.
     */
    private String topImageExtra;
    private String detailUrl = "http://app.mall.example/countryShop/getDetailedData.html?";
    private String listUrl = "http://app.mall.example/countryShop/listCommodityByCategory.html?";

    /**
     * Lets requestHeader show its loading dialog only for its first request; onBefore clears it
     * before showing the dialog.
     */
    private boolean showLoading = true;
    /**
     * Set by the spinner's first selection callback, so that callback itself starts no request.
     */
    private boolean spinnerReady = false;
    /**
     * True once the last page of the item list has arrived; getItemCount then adds the banner and
     * pavilion rows after the items, so they appear only when paging is done.
     */
    private boolean allLoaded = false;
    /**
     * Tells parseCommodities whether the page it receives replaces the item list (pull-to-refresh
     * or a new filter) or is appended to it (load-more).
     */
    private boolean refreshing = false;
    /**
     * Page to request next: reset to 1 before a fresh query and incremented after every successful
     * response, so after the detail call has loaded page 1 the first load-more asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * Increased for each requestCommodities request; only the reply to the newest one is applied.
     */
    private int commodityRequestSerial = 0;

    private CustomLoadingDialog loadingDialog;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Grid rows in adapter order are subjects, recommended items, the paged item list and then
     * pavilions; the sizes of these lists define every section boundary that the adapter, the
     * scroll listener and the tab clicks compute.
     */
    private List<Commodity> subjectCommodities;
    private List<Commodity> recommendedCommodities;
    private List<Commodity> commodities;
    private List<CateCondition> categories;
    private List<NationalPavilion> countries;

    /**
     * Empty means no sort parameter is sent; the filter-row buttons set it to "1", "4", "3" or
     * "2".
     */
    private String orderType = "";
    /**
     * Empty means no category filter is sent; the spinner's first entry carries an empty id.
     */
    private String categoryId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_pavilion);
        Bundle bundle = getIntent().getExtras();
        // All four extras are needed: without the bundle, a non-blank id or the pavilion list, the
        // screen shows an error toast and closes without building any views.
        if (bundle != null) {
            countryName = bundle.getString("countryName");
            countryId = bundle.getString("id");
            topImageExtra = bundle.getString("topImage");
            countries = (List<NationalPavilion>) bundle.getSerializable("countryList");
            if (StringUtils.isNotBlank(countryId) && countries != null) {
                initViews();
            } else {
                MyToast.showMessage(this, getString(R.string.program_exception));
                finish();
            }
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_header);
        titleText.setText(countryName);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        mainLine = findViewById(R.id.line1);
        hotLine = findViewById(R.id.line2);
        categoryLine = findViewById(R.id.line3);
        mainTab = (TextView) findViewById(R.id.tv_main);
        mainTab.setOnClickListener(this);
        hotTab = (TextView) findViewById(R.id.tv_hot);
        hotTab.setOnClickListener(this);
        categoryTab = (TextView) findViewById(R.id.tv_category);
        categoryTab.setOnClickListener(this);
        // These lists are created here and never reassigned, only added to or cleared, so the
        // adapter and listeners read them without null checks.
        subjectCommodities = new ArrayList<>();
        recommendedCommodities = new ArrayList<>();
        commodities = new ArrayList<>();
        categories = new ArrayList<>();
        // Fixed first category with an empty id, so picking it in the spinner clears the category
        // filter; the closed spinner shows it under a different label.
        CateCondition category = new CateCondition();
        category.setCateName("全部");
        category.setCateId("");
        categories.add(category);
        RefreshHeaderView headerView = new RefreshHeaderView(this);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        // Pull-to-refresh and load-more both reload only the paged item list; the header sections
        // loaded by requestHeader stay as they are.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Starts over from page 1 and lets the next response replace the list; load-more
                // is re-enabled because an earlier last page may have switched it off.
                refreshing = true;
                pageNumber = 1;
                refreshLayout.setEnableLoadmore(true);
                requestCommodities();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Append mode: pageNumber already points past the last page received.
                refreshing = false;
                requestCommodities();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Six spans let a row hold two cells (span 3), three cells (span 2) or one full-width cell
        // (span 6).
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                switch (contentAdapter.getItemViewType(position)) {
                    case PavilionContentAdapter.TYPE_COMMODITY:
                        // Item cells take half a row, so items appear two per line.
                        spanSize = 3;
                        break;
                    case PavilionContentAdapter.TYPE_PAVILION:
                        // With two or four pavilions they sit two per row, otherwise three per
                        // row; PavilionHolder picks matching image sizes, and onCreateViewHolder
                        // picks a separate layout for four.
                        if (countries.size() == 2 || countries.size() == 4) {
                            spanSize = 3;
                        } else {
                            spanSize = 2;
                        }
                        break;
                    default:
                        spanSize = 6;
                        break;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(manager);
        contentAdapter = new PavilionContentAdapter(this);
        recyclerView.setAdapter(contentAdapter);
        // Keeps the tab highlight and the pinned header in step with whatever section is at the
        // top of the grid.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                int position = manager.findFirstVisibleItemPosition();
                // Section bounds, for example with 3 subject rows and 2 recommended rows:
                // positions 0-4 (top picture, tab bar, subjects) highlight the first tab, 5-7
                // (title and recommended items) the second, and 8 onward (filter row, items,
                // banner, pavilions) the third.
                if (position >= 0 && position < subjectCommodities.size() + 2) {
                    selectTab(1);
                } else if (position >= subjectCommodities.size() + 2 && position < subjectCommodities.size() + 3 +
                        recommendedCommodities.size()) {
                    selectTab(2);
                } else {
                    selectTab(3);
                }
                // The activity's own header layout is shown once the top picture at position 0 is
                // no longer the first visible row, and hidden again when it returns.
                if (position >= 1) {
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            }
        });
        // Images are cached on disk only and decoded as RGB_565, which takes half the memory per
        // pixel of ARGB_8888 but drops transparency.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // Without a network nothing is requested and nothing retries here, so the grid shows only
        // its four fixed rows: top picture, tab bar, title and filter row.
        if (NetworkUtils.isNetworkConnected(this)) {
            requestHeader();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }

    }

    @Override
    public void onClick(View v) {
        // Each tab scrolls its section's first row to the top: the tab bar at 1, the title at
        // subjects+2, the filter row at subjects+recommended+3. stopScroll first halts any fling
        // that would otherwise carry the grid past that row.
        switch (v.getId()) {
            case R.id.tv_main:
                selectTab(1);
                recyclerView.stopScroll();
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                manager.scrollToPositionWithOffset(1, 0);
                break;
            case R.id.tv_hot:
                selectTab(2);
                int size1 = subjectCommodities.size();
                recyclerView.stopScroll();
                GridLayoutManager manager2 = (GridLayoutManager) recyclerView.getLayoutManager();
                manager2.scrollToPositionWithOffset(size1 + 2, 0);
                break;
            case R.id.tv_category:
                selectTab(3);
                int size2 = subjectCommodities.size();
                int size3 = recommendedCommodities.size();
                recyclerView.stopScroll();
                GridLayoutManager manager3 = (GridLayoutManager) recyclerView.getLayoutManager();
                manager3.scrollToPositionWithOffset(size2 + size3 + 3, 0);
                break;
        }
    }

    /**
     * 改变标签栏颜色
     *
     * @param tabIndex 选中的标签栏序号
     */
    private void selectTab(int tabIndex) {
        // Colours the chosen tab's text and underline red and resets the other two; a tabIndex
        // outside 1-3 changes nothing.
        switch (tabIndex) {
            case 1:
                mainTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this, R.color
                        .lequan_red));
                mainLine.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_red));
                hotTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_header_title));
                hotLine.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_line));
                categoryTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_header_title));
                categoryLine.setBackgroundColor(ContextCompat.getColor
                        (NationalPavilionActivity.this, R.color.lequan_line));
                break;
            case 2:
                mainTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this, R.color
                        .lequan_header_title));
                mainLine.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_line));
                hotTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this, R.color
                        .lequan_red));
                hotLine.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_red));
                categoryTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_header_title));
                categoryLine.setBackgroundColor(ContextCompat.getColor
                        (NationalPavilionActivity.this, R.color.lequan_line));
                break;
            case 3:
                mainTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_header_title));
                mainLine.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_line));
                hotTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_header_title));
                hotLine.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_line));
                categoryTab.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this,
                        R.color.lequan_red));
                categoryLine.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity
                        .this, R.color.lequan_red));
                break;
        }
    }

    /**
     * 请求国家馆铺各首部数据
     */
    private void requestHeader() {

        // Uses the same pageSize as requestCommodities, so later page requests continue the paged
        // list that this response starts.
        Map<String, String> params = new HashMap<>();
        params.put("id", countryId);
        params.put("pageSize", "10");
        // RequestSigner adds the shared parameters, and the map it returns replaces params as the
        // one actually sent.
        params = RequestSigner.addCommonStringParams(params);
        // Tagging the request with the activity lets onDestroy cancel it.
        OkGo.post(detailUrl).params(params).tag(this).execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                // Only the first call shows the dialog; the dialog is created once and kept for
                // reuse.
                if (showLoading) {
                    showLoading = false;
                    if (loadingDialog == null) {
                        loadingDialog = CustomLoadingDialog.createDialog(NationalPavilionActivity.this);
                    }
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(String data, Call call, Response response) {
                parseHeader(data, call, response);
            }

            @Override
            public void onAfter(String data, Exception e) {
                // OkGo calls onAfter after both the success and the error path, so the dialog is
                // dismissed either way.
                hideLoading(data, e);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(NationalPavilionActivity.this, getString(R.string
                        .please_check_the_network_or_try_again_later));
            }

            public void hideLoading(String data, Exception e) {
                //关闭loading框
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            public void parseHeader(String data, Call call, Response response) {
                // The code is joined to a string so that both a numeric and a string 1 pass the
                // check; any other code skips parsing and leaves every list untouched.
                String flag = "" + JsonUtils.parse(data, null, "responseCode", -1);
                if ("1".equals(flag)) {
                    // Stays 1 when the response lacks commodityListPages or parsing stops early,
                    // which makes page 1 count as the last page.
                    int totalPage = 1;
                    try {
                        JSONObject resultObj = new JSONObject(data);
                        JSONObject responseObj = resultObj.getJSONObject("responseObj");
                        // Each subject contributes an optional picture row followed by its own
                        // item rows, all appended to subjectCommodities in response order.
                        if (!responseObj.isNull("countrySubjectList")) {
                            JSONArray subjectArray = responseObj.getJSONArray("countrySubjectList");
                            for (int i = 0; i < subjectArray.length(); i++) {
                                JSONObject subjectObj = subjectArray.getJSONObject(i);
                                if (!subjectObj.isNull("subjectImage")) {
                                    String subjectImage = subjectObj.getString("subjectImage");
                                    // A subject with a picture becomes one row of defaultType 2,
                                    // which getItemViewType draws as a big picture; its main
                                    // commodity, when present, supplies the id that a tap on the
                                    // picture opens.
                                    if (!subjectObj.isNull("mainCommodity")) {
                                        JSONObject commodityObj = subjectObj.getJSONObject("mainCommodity");
                                        Commodity commodity1 = new Gson().fromJson(commodityObj.toString(), Commodity.class);
                                        commodity1.setDefaultType(2);
                                        commodity1.setSubjectImage(subjectImage);
                                        subjectCommodities.add(commodity1);
                                    } else {
                                        // Placeholder row holding only the picture, so a subject
                                        // without a main commodity still shows its image.
                                        Commodity commodity2 = new Commodity();
                                        commodity2.setDefaultType(2);
                                        commodity2.setSubjectImage(subjectImage);
                                        subjectCommodities.add(commodity2);
                                    }
                                }
                                // These entries keep the defaultType carried by the parsed data;
                                // only those with 1 become item cells, and any other value is
                                // drawn as a big picture.
                                if (!subjectObj.isNull("commodityList")) {
                                    List<Commodity> commodityList = (List<Commodity>) JsonUtils.parse(subjectObj
                                            .toString(), new Commodity(), "commodityList", 1);
                                    if (commodityList != null) {
                                        subjectCommodities.addAll(commodityList);
                                        commodityList.clear();
                                    }
                                }
                            }
                        }
                        // Server categories are appended after the fixed first entry built in
                        // initViews.
                        if (!responseObj.isNull("categoryList")) {
                            List<CateCondition> list = (List<CateCondition>) JsonUtils.parse(responseObj.toString(),
                                    new CateCondition(), "categoryList", 1);
                            if (list != null) {
                                categories.addAll(list);
                                list.clear();
                            }
                        }
                        if (!responseObj.isNull("recommendedCommodityList")) {
                            List<Commodity> commodityList = (List<Commodity>) JsonUtils.parse(responseObj.toString(),
                                    new Commodity(), "recommendedCommodityList", 1);
                            if (commodityList != null) {
                                recommendedCommodities.addAll(commodityList);
                                commodityList.clear();
                            }
                        }
                        if (!responseObj.isNull("commodityList")) {
                            List<Commodity> commodityList = (List<Commodity>) JsonUtils.parse(responseObj.toString(),
                                    new Commodity(), "commodityList", 1);
                            if (commodityList != null) {
                                commodities.addAll(commodityList);
                                commodityList.clear();
                            }
                        }
                        if (!responseObj.isNull("topImage")) {
                            topImage = responseObj.getString("topImage");
                        }
                        if (!responseObj.isNull("commodityListPages")) {
                            totalPage = responseObj.getInt("commodityListPages");
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    // This response is page 1: with one page in total, or none, the list is
                    // complete, so load-more is disabled and allLoaded lets the banner and
                    // pavilion rows appear.
                    if (pageNumber == totalPage || totalPage == 0) {
                        allLoaded = true;
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        allLoaded = false;
                    }
                    // Advances to page 2 for the first load-more.
                    pageNumber++;
                    // With no items and no top image the grid is not notified at all, and
                    // load-more stays off.
                    if (commodities.size() == 0 && topImage == null) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        contentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 请求国家馆铺列表数据
     */
    private void requestCommodities() {
        // Both refresh indicators are stopped before returning; otherwise the pull or load-more
        // animation would keep running.
        if (!NetworkUtils.isNetworkConnected(this)) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("countryShopId", countryId);
        params.put("pageSize", "10");
        params.put("pageNumber", pageNumber + "");
        // Blank sort and category values are left out of the request rather than sent empty.
        if (StringUtils.isNotBlank(orderType)) {
            params.put("orderType", orderType);
        }
        if (StringUtils.isNotBlank(categoryId)) {
            params.put("categoryId", categoryId);
        }
        params = RequestSigner.addCommonStringParams(params);
        final int serial = ++commodityRequestSerial;
        OkGo.post(listUrl).params(params).tag(this).execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
            }

            @Override
            public void onSuccess(String data, Call call, Response response) {
                if (serial != commodityRequestSerial) {
                    return;
                }
                parseCommodities(data, call, response);
            }

            @Override
            public void onAfter(String data, Exception e) {
                stopRefresh(data, e);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(NationalPavilionActivity.this, getString(R.string
                        .please_check_the_network_or_try_again_later));
            }

            // Runs after success and error alike, ending whichever of pull-to-refresh or load-more
            // started this request.
            public void stopRefresh(String data, Exception e) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

            public void parseCommodities(String data, Call call, Response response) {
                String flag = "" + JsonUtils.parse(data, null, "responseCode", -1);
                if ("1".equals(flag)) {
                    int totalPage = 1;
                    try {
                        JSONObject resultObj = new JSONObject(data);
                        JSONObject responseObj = resultObj.getJSONObject("responseObj");
                        // The old items are cleared only when the response holds a list, so a
                        // response without one keeps the old items even in replace mode.
                        if (!responseObj.isNull("list")) {
                            List<Commodity> commodityList = (List<Commodity>) JsonUtils.parse(responseObj.toString(),
                                    new Commodity(), "list", 1);
                            // refreshing is set by pull-to-refresh and by filter changes and
                            // cleared by load-more, which decides between replacing and appending
                            // here.
                            if (refreshing) {
                                commodities.clear();
                            }
                            if (commodityList != null) {
                                commodities.addAll(commodityList);
                                commodityList.clear();
                            }
                        }
                        // Without a page count totalPage stays 1, which ends paging only when the
                        // page just loaded was page 1.
                        if (!responseObj.isNull("pages")) {
                            totalPage = responseObj.getInt("pages");
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    // Example with 3 pages: page 3 arriving disables load-more and sets allLoaded,
                    // while pages 1 and 2 leave allLoaded false, so the banner and pavilion rows
                    // stay hidden until then.
                    if (pageNumber == totalPage || totalPage == 0) {
                        refreshLayout.setEnableLoadmore(false);
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                    }
                    // pageNumber now names the page the next load-more will ask for.
                    pageNumber++;
                    // notifyDataSetChanged also picks up the new allLoaded value, adding or
                    // removing the trailing banner and pavilion rows, and drops the old rows when
                    // the list came back empty.
                    if (commodities.size() == 0 && topImage == null) {
                        refreshLayout.setEnableLoadmore(false);
                    }
                    contentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback touches views after the
        // screen is gone.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Builds the whole grid from the activity's lists. Positions are derived from the current list
     * sizes on every call rather than stored, so each list change is followed by a notify call.
     */
    class PavilionContentAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        /**
         * TYPE_COMMODITY serves subject, recommended and paged items alike; onBindViewHolder works
         * out from the position which list a row belongs to.
         */
        private static final int TYPE_HEADER_PIC = 1;
        private static final int TYPE_TYPE_BAR = 2;
        private static final int TYPE_BIG_PIC = 3;
        private static final int TYPE_COMMODITY = 4;
        private static final int TYPE_TITLE = 5;
        private static final int TYPE_CONDITION = 6;
        private static final int TYPE_TOP_BANNER = 7;
        private static final int TYPE_PAVILION = 8;

        /**
         * 构造方法
         *
         * @param context 上下文
         */
        public PavilionContentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_HEADER_PIC:
                    holder = new HeaderPicHolder(inflater.inflate(R.layout
                            .item_national_header_pic, parent, false));
                    break;
                case TYPE_TYPE_BAR:
                    holder = new TypeHeaderHolder(inflater.inflate(R.layout
                            .item_national_header_type, parent, false));
                    break;
                case TYPE_CONDITION:
                    holder = new ConditionHolder(inflater.inflate(R.layout
                            .item_national_header_condition, parent, false));
                    break;
                case TYPE_BIG_PIC:
                    holder = new BigPictureHolder(inflater.inflate(R.layout
                            .item_national_header_big_pic, parent, false));
                    break;
                case TYPE_COMMODITY:
                    holder = new CommodityHolder(inflater.inflate(R.layout.item_goods_recommend,
                            parent, false));
                    break;
                case TYPE_TITLE:
                    holder = new TitleHolder(inflater.inflate(R.layout.item_national_header_title,
                            parent, false));
                    break;
                case TYPE_TOP_BANNER:
                    holder = new TopBannerHolder(inflater.inflate(R.layout.item_national_pavilion_1,
                            parent, false));
                    break;
                case TYPE_PAVILION:
                    // Four pavilions use their own layout and any other count uses the other one;
                    // the count is read each time a holder is created.
                    if (countries.size() == 4) {
                        holder = new PavilionHolder(inflater.inflate(R.layout
                                .item_national_more_2, parent, false));
                    } else {
                        holder = new PavilionHolder(inflater.inflate(R.layout.item_national_more_1,
                                parent, false));
                    }
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            int size1 = subjectCommodities.size();
            int size2 = recommendedCommodities.size();
            int size3 = commodities.size();
            switch (viewType) {
                case TYPE_HEADER_PIC:
                    HeaderPicHolder headerHolder = (HeaderPicHolder) holder;
                    headerHolder.bind();
                    break;
                case TYPE_TYPE_BAR:
                    TypeHeaderHolder typeHeaderHolder = (TypeHeaderHolder) holder;
                    typeHeaderHolder.bind();
                    break;
                case TYPE_CONDITION:
                    ConditionHolder conditionHolder = (ConditionHolder) holder;
                    conditionHolder.bind();
                    break;
                case TYPE_BIG_PIC:
                    BigPictureHolder bigPictureHolder = (BigPictureHolder) holder;
                    // Subject rows start at position 2, after the top picture and the tab bar.
                    Commodity subjectCommodity = subjectCommodities.get(position - 2);
                    bigPictureHolder.bind(subjectCommodity);
                    break;
                case TYPE_COMMODITY:
                    CommodityHolder commodityHolder = (CommodityHolder) holder;
                    Commodity commodity = null;
                    // Index offsets per section, for example with 3 subjects and 2 recommended
                    // items: positions 2-4 map to subjects 0-2, positions 6-7 to recommended 0-1
                    // (position minus 6), and position 9 onward to paged items from 0 (position
                    // minus 9). This skips the title at 5 and the filter row at 8.
                    if (position > 1 && position < size1 + 2) {
                        commodity = subjectCommodities.get(position - 2);
                    } else if (position > size1 + 2 && position < size1 + size2 + 3) {
                        commodity = recommendedCommodities.get(position - 2 - size1 - 1);
                    } else if (position > size1 + 3 + size2 && position < size3 + (size1 + 4 + size2)) {
                        commodity = commodities.get(position - 2 - size1 - 1 - size2 - 1);
                    }
                    // A position outside all three ranges leaves commodity null, and bind then
                    // fills nothing.
                    commodityHolder.bind(commodity);
                    break;
                case TYPE_TITLE:
                    TitleHolder titleHolder = (TitleHolder) holder;
                    titleHolder.bind();
                    break;
                case TYPE_TOP_BANNER:
                    TopBannerHolder topBannerHolder = (TopBannerHolder) holder;
                    topBannerHolder.bind();
                    break;
                case TYPE_PAVILION:
                    // Pavilion rows follow all items plus five fixed rows (top picture, tab bar,
                    // title, filter row, banner); with 3, 2 and 4 items the first pavilion sits at
                    // position 14 and maps to index 0.
                    int index = position - (size1 + size2 + size3 + 5);
                    PavilionHolder pavilionHolder = (PavilionHolder) holder;
                    pavilionHolder.bind(countries.get(index));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int size1 = subjectCommodities.size();
            int size2 = recommendedCommodities.size();
            int size3 = commodities.size();
            int size4 = countries.size();
            // Until allLoaded is true the count stops at the last paged item, leaving out the
            // banner and every pavilion. For example, 3, 2 and 4 items give 13 rows while paging,
            // and 17 rows with three pavilions once paging is done.
            return allLoaded ? size1 + size2 + size3 + size4 + 5 : size1 + size2 + size3 + 4;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = -1;
            int size1 = subjectCommodities.size();
            int size2 = recommendedCommodities.size();
            int size3 = commodities.size();
            // Row layout: 0 is the top picture and 1 the tab bar, followed by subjects, a title,
            // recommended items, the filter row, paged items and the banner; any position after
            // the banner is a pavilion.
            if (position == 0) {
                viewType = TYPE_HEADER_PIC;
            } else if (position == 1) {
                viewType = TYPE_TYPE_BAR;
            } else if (position > 1 && position < size1 + 2) {
                // Subject entries with defaultType 1 are item cells; all others, including the
                // picture rows parseHeader builds with type 2, are big pictures.
                if (subjectCommodities.get(position - 2).getDefaultType() == 1) {
                    viewType = TYPE_COMMODITY;
                } else {
                    viewType = TYPE_BIG_PIC;
                }
            } else if (position == size1 + 2) {
                viewType = TYPE_TITLE;
            } else if (position > size1 + 2 && position < size1 + 2 + size2 + 1) {
                viewType = TYPE_COMMODITY;
            } else if (position == size1 + 2 + size2 + 1) {
                viewType = TYPE_CONDITION;
            } else if (position > size1 + 2 + size2 + 1 && position < size1 + 2 + size2 + 1 + size3 + 1) {
                viewType = TYPE_COMMODITY;
            } else if (position == size1 + 2 + size2 + 1 + size3 + 1) {
                viewType = TYPE_TOP_BANNER;
            } else {
                // Positions past the banner fall here; getItemCount only reaches them when
                // allLoaded is true.
                viewType = TYPE_PAVILION;
            }
            return viewType;
        }

        class HeaderPicHolder extends RecyclerView.ViewHolder {

            private RatioImageView bannerImage;

            public HeaderPicHolder(View itemView) {
                super(itemView);
                bannerImage = (RatioImageView) itemView.findViewById(R.id.riv_top_banner);
            }

            public void bind() {
                if (topImage != null) {
                    // The last dot in the path gets the size suffix, so "/a/b.jpg" becomes
                    // "/a/b_750x300.jpg", and the image host is put in front.
                    String newUrl = topImage.replaceFirst("\\.(?=[^.]*$)", "_750x300.");
                    String imageUrl = "http://img.mall.example" + newUrl;
                    imageLoader.displayImage(imageUrl, bannerImage, imageOptions);
                }
            }
        }

        /**
         * In-list copy of the activity's tab bar. Its clicks scroll the grid like the activity
         * tabs, but they highlight through selectTab, which recolours the activity's tab views
         * rather than the ones held here.
         */
        class TypeHeaderHolder extends RecyclerView.ViewHolder {

            private View line1;
            private View line2;
            private View line3;
            private TextView mainTab;
            private TextView hotTab;
            private TextView categoryTab;

            public TypeHeaderHolder(View itemView) {
                super(itemView);
                line1 = itemView.findViewById(R.id.line1);
                line2 = itemView.findViewById(R.id.line2);
                line3 = itemView.findViewById(R.id.line3);
                mainTab = (TextView) itemView.findViewById(R.id.tv_main);
                mainTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(1);
                        GridLayoutManager manager = (GridLayoutManager) recyclerView
                                .getLayoutManager();
                        manager.scrollToPositionWithOffset(1, 0);
                    }
                });
                hotTab = (TextView) itemView.findViewById(R.id.tv_hot);
                hotTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(2);
                        int size1 = subjectCommodities.size();
                        GridLayoutManager manager = (GridLayoutManager) recyclerView
                                .getLayoutManager();
                        manager.scrollToPositionWithOffset(size1 + 2, 0);
                    }
                });
                categoryTab = (TextView) itemView.findViewById(R.id.tv_category);
                categoryTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(3);
                        refresh();
                        int size1 = subjectCommodities.size();
                        int size2 = recommendedCommodities.size();
                        GridLayoutManager manager = (GridLayoutManager) recyclerView
                                .getLayoutManager();
                        // Scrolls the filter row to the top, the same target as the activity's
                        // category tab.
                        manager.scrollToPositionWithOffset(size1 + size2 + 3, 0);
                    }
                });
            }

            public void refresh() {
            }

            public void bind() {
            }
        }

        class BigPictureHolder extends RecyclerView.ViewHolder {

            private RatioImageView pictureImage;

            public BigPictureHolder(View itemView) {
                super(itemView);
                pictureImage = (RatioImageView) itemView.findViewById(R.id.riv_picture);
            }

            /**
             * Subject picture rows load a 750x1000 variant, with the path built the same way as
             * for the top picture.
             */
            public void bind(final Commodity commodity) {
                String imageUrl = commodity.getSubjectImage();
                if (imageUrl != null) {
                    String newUrl = imageUrl.replaceFirst("\\.(?=[^.]*$)", "_750x1000.");
                    String finalUrl = "http://img.mall.example" + newUrl;
                    imageLoader.displayImage(finalUrl, pictureImage, imageOptions);
                }

                // A new listener is set on every bind, so a tap opens the commodity currently
                // bound to this recycled holder.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String commodityId = commodity.getId();
                        // Picture rows built without a main commodity have no id, so a tap on them
                        // is ignored.
                        if (StringUtils.isNotBlank(commodityId)) {
                            intent = new Intent(NationalPavilionActivity.this,
                                    GoodDetailActivity.class);
                            intent.putExtra("commodityId", commodityId);
                            startActivity(intent);
                        }
                    }

                });
            }
        }

        class TitleHolder extends RecyclerView.ViewHolder {

            private TextView titleText;

            public TitleHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
            }

            public void bind() {

            }
        }

        /**
         * Filter row with three sort buttons and a category spinner. Every choice restarts the
         * paged list at page 1 in replace mode, and the header sections stay unchanged.
         */
        class ConditionHolder extends RecyclerView.ViewHolder {

            private TextView salesButton;
            private TextView newButton;
            private TextView priceButton;
            private Spinner spinner;

            public ConditionHolder(View itemView) {
                super(itemView);
                salesButton = (TextView) itemView.findViewById(R.id.tv_sales_volume);
                salesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing allLoaded removes the banner and pavilion rows until the new
                        // query reaches its last page.
                        showLoading = true;
                        allLoaded = false;
                        // Tapping sales again turns sorting off: orderType goes back to empty and
                        // all three buttons are reset.
                        if (!"1".equals(orderType)) {
                            orderType = "1";
                            salesButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_red));
                            newButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            priceButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            priceButton.setCompoundDrawables(null, null, null, null);
                        } else {
                            orderType = "";
                            salesButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            newButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            priceButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            priceButton.setCompoundDrawables(null, null, null, null);
                        }
                        pageNumber = 1;
                        refreshing = true;
                        refreshLayout.setEnableLoadmore(true);
                        requestCommodities();
                    }
                });
                newButton = (TextView) itemView.findViewById(R.id.tv_new);
                newButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading = true;
                        allLoaded = false;
                        // Same on/off toggle as the sales button, using "4".
                        if (!"4".equals(orderType)) {
                            orderType = "4";
                            salesButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            newButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_red));
                            priceButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            priceButton.setCompoundDrawables(null, null, null, null);
                        } else {
                            orderType = "";
                            salesButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            newButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            priceButton.setTextColor(ContextCompat.getColor(
                                    NationalPavilionActivity.this, R.color.lequan_header_title));
                            priceButton.setCompoundDrawables(null, null, null, null);
                        }
                        pageNumber = 1;
                        refreshing = true;
                        refreshLayout.setEnableLoadmore(true);
                        requestCommodities();
                    }
                });
                priceButton = (TextView) itemView.findViewById(R.id.tv_price);
                priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading = true;
                        allLoaded = false;
                        // Price alternates between "3" and "2", showing a different arrow icon
                        // each time; coming from any other sort it starts with "3".
                        if ("3".equals(orderType)) {
                            orderType = "2";
                            Drawable image = getResources().getDrawable(
                                    R.drawable.ic_price_h_l);
                            // setCompoundDrawables draws nothing unless the drawable has bounds,
                            // so setBounds comes first.
                            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                            priceButton.setCompoundDrawables(null, null, image, null);
                        } else {
                            orderType = "3";
                            Drawable image = getResources().getDrawable(
                                    R.drawable.ic_price_l_h);
                            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                            priceButton.setCompoundDrawables(null, null, image, null);
                        }
                        salesButton.setTextColor(getResources().getColor(
                                R.color.lequan_header_title));
                        newButton.setTextColor(getResources().getColor(
                                R.color.lequan_header_title));
                        priceButton.setTextColor(getResources().getColor(R.color.lequan_red));
                        pageNumber = 1;
                        refreshing = true;
                        refreshLayout.setEnableLoadmore(true);
                        requestCommodities();
                    }
                });
                spinner = (Spinner) itemView.findViewById(R.id.spinner);
                // One spinner adapter is shared by every filter-row holder, since they all read
                // the same categories list.
                if (categorySpinnerAdapter == null) {
                    categorySpinnerAdapter = new CategorySpinnerAdapter();
                }
                spinner.setAdapter(categorySpinnerAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long
                            id) {
                        // the first callback comes from the initial selection, not from the user
                        if (spinnerReady) {
                            showLoading = true;
                            allLoaded = false;
                            // Position 0 is the fixed first entry with an empty id, so choosing it
                            // drops the category parameter from the next request.
                            categoryId = categories.get(position).getCateId();
                            pageNumber = 1;
                            refreshing = true;
                            refreshLayout.setEnableLoadmore(true);
                            requestCommodities();
                        } else {
                            spinnerReady = true;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            public void bind() {

            }
        }

        /**
         * Item cell shared by all three item sections.
         */
        class CommodityHolder extends RecyclerView.ViewHolder {

            private SelfAdaptionImageView commodityImage;
            private ImageView tagImage;
            private TextView descText;
            private TextView currentPriceText;
            private TextView originalPriceText;
            private TextView discountText;

            public CommodityHolder(View itemView) {
                super(itemView);
                commodityImage = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);
                descText = (TextView) itemView.findViewById(R.id.tv_desc);
                currentPriceText = (TextView) itemView.findViewById(R.id.tv_c_price);
                originalPriceText = (TextView) itemView.findViewById(R.id.tv_o_price);
                discountText = (TextView) itemView.findViewById(R.id.tv_discount);
                tagImage = (ImageView) itemView.findViewById(R.id.iv_tag);
            }

            public void bind(final Commodity commodity) {
                // Views are filled only for an entry that has an id; a null entry, or one without
                // an id, is not bound.
                if (commodity != null && commodity.getId() != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intent = new Intent(NationalPavilionActivity.this, GoodDetailActivity
                                    .class);
                            intent.putExtra("commodityId", commodity.getId());
                            startActivity(intent);
                        }
                    });
                    String imageUrl = commodity.getCommodityImages();
                    if (imageUrl != null) {
                        // Loads the 400x400 variant, with the path built like the other image
                        // paths.
                        String newUrl = imageUrl.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                        String finalUrl = "http://img.mall.example" + newUrl;
                        imageLoader.displayImage(finalUrl, commodityImage, imageOptions);
                    }
                    // Tag types 1, 3, 4 and 5 show their badge; any other value hides it.
                    switch (commodity.getTagType()) {
                        case 1:
                            tagImage.setVisibility(View.VISIBLE);
                            tagImage.setImageResource(R.drawable.ic_tagtype_1);
                            break;
                        case 3:
                            tagImage.setVisibility(View.VISIBLE);
                            tagImage.setImageResource(R.drawable.ic_tagtype_3);
                            break;
                        case 4:
                            tagImage.setVisibility(View.VISIBLE);
                            tagImage.setImageResource(R.drawable.ic_tagtype_4);
                            break;
                        case 5:
                            tagImage.setVisibility(View.VISIBLE);
                            tagImage.setImageResource(R.drawable.ic_tagtype_5);
                            break;
                        default:
                            tagImage.setVisibility(View.GONE);
                            break;
                    }

                    descText.setText(commodity.getCommodityName());

                    double cPriceDouble;
                    int cPrice;
                    double oPriceDouble;
                    int oPrice;
                    oPrice = commodity.getOprice();
                    cPrice = commodity.getCprice();
                    // Prices are whole hundredths: a cPrice of 1990 becomes 19.9 before
                    // PriceFormatter formats it.
                    cPriceDouble = cPrice / 100.0;
                    currentPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(cPriceDouble));
                    // The original price and the discount appear only when the original exceeds
                    // the current price; with non-negative prices this also keeps oPrice above
                    // zero for the division below.
                    if (oPrice > cPrice) {
                        oPriceDouble = oPrice / 100.0;
                        originalPriceText.setText("￥" + PriceFormatter.trimTrailingZeros
                                (oPriceDouble));
                        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint
                                .ANTI_ALIAS_FLAG);
                        originalPriceText.setVisibility(View.VISIBLE);
                        // Integer division rounds down: 1990 against 2990 gives 19900 / 2990 = 6,
                        // shown with 折.
                        int discount = cPrice * 10 / oPrice;
                        discountText.setText(discount + "折");
                        discountText.setVisibility(View.VISIBLE);
                    } else {
                        originalPriceText.setVisibility(View.GONE);
                        // The discount is made INVISIBLE rather than GONE, so it keeps its space
                        // in the cell.
                        discountText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        class TopBannerHolder extends RecyclerView.ViewHolder {

            private RatioImageView bannerImage;

            public TopBannerHolder(View itemView) {
                super(itemView);
                bannerImage = (RatioImageView) itemView.findViewById(R.id.riv_top_banner);
            }

            public void bind() {
                // Loads the address passed in the intent as is, with no host or size suffix added.
                imageLoader.displayImage(topImageExtra, bannerImage, imageOptions);
            }
        }

        class PavilionHolder extends RecyclerView.ViewHolder {

            private RatioImageView pavilionImage;

            /**
             * The click listener is attached once per holder and reads the position at tap time,
             * because bind does not attach one.
             */
            public PavilionHolder(View itemView) {
                super(itemView);
                pavilionImage = (RatioImageView) itemView.findViewById(R.id.riv_pic);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int size1 = subjectCommodities.size();
                        int size2 = recommendedCommodities.size();
                        int size3 = commodities.size();
                        // The index is recomputed from the holder's current adapter position with
                        // the same offset onBindViewHolder uses, so it follows list changes made
                        // after binding.
                        int index = getAdapterPosition() - (size1 + size2 + size3 + 5);
                        String id;
                        String name = countries.get(index).getChineseName();
                        // When isDisabled() returns false, this screen is replaced by a new one for
                        // the tapped country and then finished; otherwise only a toast naming the
                        // country is shown.
                        if (!countries.get(index).isDisabled()) {
                            intent = new Intent(NationalPavilionActivity.this,
                                    NationalPavilionActivity.class);
                            id = countries.get(index).getId();
                            intent.putExtra("countryName", name);
                            intent.putExtra("id", id);
                            // The new screen receives the tapped pavilion's own top image, with the
                            // image host, as its topImage extra, along with the same pavilion list.
                            intent.putExtra("topImage", "http://img.mall.example" + countries.get(index).getTopImage());
                            intent.putExtra("countryList", (Serializable) countries);
                            startActivity(intent);
                            finish();
                        } else {
                            MyToast.showMessage(NationalPavilionActivity.this, name + "暂无开放，敬请期待");
                        }
                    }
                });
            }

            public void bind(NationalPavilion pavilion) {
                String imagePath = pavilion.getCategoryImage();
                if (imagePath != null) {
                    String tempUrl;
                    // Image size follows the span layout: two pavilions get 400x400, four get
                    // 400x200, and any other count gets 200x200.
                    if (countries.size() == 2) {
                        tempUrl = imagePath.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                    } else if (countries.size() == 4) {
                        tempUrl = imagePath.replaceFirst("\\.(?=[^.]*$)", "_400x200.");
                    } else {
                        tempUrl = imagePath.replaceFirst("\\.(?=[^.]*$)", "_200x200.");
                    }
                    String imageUrl = "http://img.mall.example" + tempUrl;
                    imageLoader.displayImage(imageUrl, pavilionImage, imageOptions);
                }
            }
        }

    }

    /**
     * Minimal spinner adapter over the categories list that builds a new TextView on every call.
     */
    private class CategorySpinnerAdapter implements SpinnerAdapter {

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(NationalPavilionActivity.this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // setPadding takes pixels, so this padding does not scale with screen density, unlike
            // the 14dp text size.
            tv.setPadding(24, 18, 18, 24);
            tv.setBackgroundColor(ContextCompat.getColor(NationalPavilionActivity.this, R.color
                    .lequan_bg));
            tv.setTextColor(ContextCompat.getColor(NationalPavilionActivity.this, R.color
                    .lequan_header_title));
            tv.setText(categories.get(position).getCateName());
            return tv;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            // The count comes straight from categories, which always holds at least the fixed
            // first entry.
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; hasStableIds reports false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(NationalPavilionActivity.this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setMaxLines(1);
            tv.setBackgroundColor(getResources().getColor(R.color.WHITE));
            tv.setTextColor(getResources().getColor(R.color.lequan_header_title));
            String name = categories.get(position).getCateName();
            // The closed spinner labels the fixed first entry with 筛选 instead of its name, while
            // the drop-down list still shows 全部.
            if ("全部".equals(name)) {
                tv.setText("筛选");
            } else {
                tv.setText(name);
            }
            return tv;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always false, since categories holds at least its first entry from initViews onward.
            return false;
        }

    }

}

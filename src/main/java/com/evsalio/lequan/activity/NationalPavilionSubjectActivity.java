/*
 * Shows one country-pavilion subject page: a header with the subject's banner, icon, title,
 * description, sort buttons and a category spinner, followed by a two-column grid of commodities.
 * onCreate checks the extras, then initViews builds the grid and refresh layout and calls
 * loadSubjectDetail. That first request fills subjectDetail, the first page of commodities and the
 * category list in one response. Every later request goes through loadCommodities, which needs
 * subjectDetail's commodity ids and reads the shared pageNumber, refreshing, orderType and
 * categoryId fields. Sort buttons, the spinner and pull-to-refresh all reset those fields the same
 * way before calling it.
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
import com.evsalio.lequan.entity.SubjectDetail;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all list and filter state in fields so that the adapter, the header's click and spinner
 * listeners and both network callbacks read and write the same values on the main thread.
 */
public class NationalPavilionSubjectActivity extends BaseActivity {

    /**
     * Endpoint for the first load, which returns the subject, its first commodity page and its
     * categories together; query values are posted as form params, not appended here.
     */
    private String subjectUrl = "http://app.mall.example/countryShop/getCountrySubject.html?";
    /**
     * Endpoint for every later page and for each re-sort or re-filter; it only works once
     * subjectDetail supplies the commodity ids.
     */
    private String commodityListUrl = "http://app.mall.example/countryShop/listCommodityByCategory.html?";


    private RecyclerView recyclerView;
    /**
     * Its position 0 is always the header, so commodity i sits at adapter position i + 1.
     */
    private SubjectAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;

    private TextView headerText;

    // UI
    private CustomLoadingDialog loadingDialog;
    /**
     * Read only in loadSubjectDetail's onBefore, which clears it there, so the loading dialog
     * appears once for each time this flag is set back to true.
     */
    private boolean needLoadingDialog = true;
    /**
     * When true, the next successful loadCommodities response clears the list before appending;
     * refresh, sort and filter set it, and load-more clears it.
     */
    private boolean refreshing = false;
    /**
     * Stays false until the spinner's first selection callback has fired, so the callback that
     * setAdapter triggers on its own sends no request.
     */
    private boolean spinnerReady = false;
    /**
     * Increased for each loadCommodities request; only the reply to the newest one is applied.
     */
    private int commodityRequestSerial = 0;


    // 请求参数
    private int pageNumber = 1;
    private String title;
    private String countrySubjectId;

    private SubjectDetail subjectDetail;
    private List<Commodity> commodities;

    /**
     * Backs the category spinner; entry 0 is always the local "全部" entry with an empty id, and
     * server categories are appended after it.
     */
    private List<CateCondition> cateConditions;

    private CategorySpinnerAdapter categorySpinnerAdapter;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    // 图片显示选项
    private DisplayImageOptions imageOptions;

    // 筛选条件
    private String orderType = "";
    /**
     * Empty means no categoryId param is sent; taken from the selected spinner entry.
     */
    private String categoryId = "";
    /**
     * Rebuilt on every commodity click; only the newest instance is kept.
     */
    private Intent goodsIntent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_national_pavilion_subject);

        // The page cannot load without a non-blank countrySubjectId, so missing extras or a blank
        // id both show the exception toast and finish the activity before any view is set up or
        // any request is sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            countrySubjectId = bundle.getString("countrySubjectId");
            // title may be null; it is only shown in the header text.
            title = bundle.getString("title");
            if (!StringUtils.isNotBlank(countrySubjectId)) {
                MyToast.showMessage(this, getString(R.string.program_exception));
                finish();
                return;
            }
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
            return;
        }

        // Runs only after the id check passed, so every request built later can rely on
        // countrySubjectId.
        initViews();
    }

    private void initViews() {
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(title);

        // Lists are created before the adapter so that getItemCount can read commodities.size()
        // right away; with an empty list the grid still shows the header row.
        commodities = new ArrayList<>();
        cateConditions = new ArrayList<>();
        // This entry is added locally, before any server categories, so position 0 of the spinner
        // always means no category filter: selecting it sets categoryId to "" and the param is
        // left out.
        CateCondition cateCondition = new CateCondition();
        cateCondition.setCateName("全部");
        cateCondition.setCateId("");
        cateConditions.add(cateCondition);

        categorySpinnerAdapter = new CategorySpinnerAdapter();

        // 创建刷新控件
        RefreshHeaderView headerView = new RefreshHeaderView(this);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(loadingView);
        // Overscroll refresh display and float refresh are both turned off on the layout before
        // the listener is attached.
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down restarts paging at 1 with refreshing set so the list is replaced, and it
        // re-enables load-more that an earlier last page may have turned off; load-more keeps
        // pageNumber so the next page is appended.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshing = true;
                pageNumber = 1;
                refreshLayout.setEnableLoadmore(true);
                loadCommodities();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                refreshing = false;
                loadCommodities();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // Position 0, the header, spans both columns, and every commodity takes one; e.g.
        // positions 1 and 2 share the first commodity row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);

        adapter = new SubjectAdapter(this);
        recyclerView.setAdapter(adapter);

        // Missing or failed images show the same placeholder; images are cached on disk but not in
        // memory and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();

        // Without a network only a toast is shown and subjectDetail stays null, so a later
        // pull-down ends right away at loadCommodities' null check.
        if (NetworkUtils.isNetworkConnected(this)) {

            loadSubjectDetail();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * Every path that sends no request calls finishRefreshing() and finishLoadmore() on the refresh layout, the same pair
     * onAfter calls once a request finishes, so a pull or load-more started by the user does not
     * stay open.
     */
    private void loadCommodities() {

        if (!NetworkUtils.isNetworkConnected(this)) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();

            MyToast.showMessage(this, getString(R.string.network_is_not_connected));

            return;
        }
        // Without subjectDetail there are no commodity ids to ask for, which happens when the
        // first load has not succeeded yet.
        if (subjectDetail == null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();

            return;
        }
        String commodityIds = subjectDetail.getCommodityIds();
        if (!StringUtils.isNotBlank(commodityIds)) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            return;
        }
        // Each request asks for 10 items; orderType and categoryId are only added when they are
        // not blank, so the "全部" entry and a toggled-off sort send neither.
        Map<String, String> params = new HashMap<>();
        params.put("commodityIds", commodityIds);
        params.put("pageSize", "10");
        params.put("pageNumber", "" + pageNumber);
        if (StringUtils.isNotBlank(orderType)) {
            params.put("orderType", orderType);
        }
        if (StringUtils.isNotBlank(categoryId)) {
            params.put("categoryId", categoryId);
        }

        // The params go through RequestSigner.addCommonStringParams, and the map it returns is
        // what gets posted.
        Map<String, String> commonParams = RequestSigner.addCommonStringParams(params);

        final int serial = ++commodityRequestSerial;
        // Requests are tagged with the activity, so OkGo can cancel them by that tag.
        OkGo.post(commodityListUrl).params(commonParams).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {

                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (serial != commodityRequestSerial) {
                            return;
                        }

                        // The code read from responseCode is turned into a string and compared
                        // with "1"; any other value returns here without touching the list, though
                        // onAfter still runs.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if (!("1".equals(responseCode))) {
                            return;
                        }
                        // Defaults to 1 when the response has no pages value or fails to parse, so
                        // on page 1 load-more is turned off after this response.
                        int pages = 1;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject responseObj = jsonObject.getJSONObject("responseObj");

                            if (!responseObj.isNull("list")) {
                                // JsonUtils parses the "list" array into Commodity objects; with
                                // refreshing set, the old items are dropped just before the new
                                // page is appended.
                                List<Commodity> data = (List<Commodity>) JsonUtils.parse(responseObj.toString(), new Commodity(), "list", 1);
                                if (refreshing) {
                                    commodities.clear();
                                }
                                if (data != null) {
                                    commodities.addAll(data);
                                    // addAll has already copied the references into commodities,
                                    // so clearing the parsed list leaves the displayed items
                                    // unchanged.
                                    data.clear();
                                }
                            }
                            if (!responseObj.isNull("pages")) {
                                pages = responseObj.getInt("pages");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Load-more turns off after the last page or when the server reports zero
                        // pages; e.g. with pages = 3, the response for page 3 disables it and
                        // pageNumber moves on to 4.
                        if (pageNumber == pages || pages == 0) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        pageNumber++;
                        // An empty list after this response also turns off load-more; either way
                        // the grid is redrawn, including the header at position 0.
                        if (commodities.size() == 0) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(NationalPavilionSubjectActivity.this, NationalPavilionSubjectActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Runs after both success and error, so the refresh or load-more indicator
                        // always ends once a request finishes.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
    }


    /**
     * Sends only the subject id and a page size of 10, with no page number, order or category.
     */
    private void loadSubjectDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("countrySubjectId", countrySubjectId);
        params.put("pageSize", "10");
        Map<String, String> commonParams = RequestSigner.addCommonStringParams(params);

        OkGo.post(subjectUrl).params(commonParams).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created once and reused, and only shown when
                        // needLoadingDialog is true, which it is at startup.
                        if (needLoadingDialog) {
                            needLoadingDialog = false;
                            if (loadingDialog == null) {
                                loadingDialog = CustomLoadingDialog.createDialog(NationalPavilionSubjectActivity.this);
                            }
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if (!("1".equals(responseCode))) {
                            return;
                        }

                        int pages = 1;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject responseObj = jsonObject.getJSONObject("responseObj");

                            // Unlike loadCommodities, this always appends without checking
                            // refreshing; it is the first load, so commodities is still empty
                            // unless this method runs again.
                            if (!responseObj.isNull("commodityList")) {
                                List<Commodity> data = (List<Commodity>) JsonUtils.parse(responseObj.toString(), new Commodity(), "commodityList", 1);
                                if (data != null) {
                                    commodities.addAll(data);
                                    data.clear();
                                }
                            }

                            // Server categories land after the local "全部" entry, so spinner
                            // position n maps to cateConditions index n.
                            if (!responseObj.isNull("categoryList")) {
                                List<CateCondition> data = (List<CateCondition>) JsonUtils.parse(responseObj.toString(), new CateCondition(), "categoryList", 1);
                                if (data != null) {
                                    cateConditions.addAll(data);
                                    data.clear();
                                }
                            }

                            // For this response the page count comes from "commodityListPages",
                            // not "pages" as in loadCommodities.
                            if (!responseObj.isNull("commodityListPages")) {
                                pages = responseObj.getInt("commodityListPages");
                            }

                            // Gson maps the countrySubject object onto SubjectDetail; its
                            // commodity ids are what loadCommodities needs, so until this succeeds
                            // refresh and load-more send nothing.
                            if (!responseObj.isNull("countrySubject")) {
                                JSONObject subject = responseObj.getJSONObject("countrySubject");
                                Gson gson = new Gson();
                                subjectDetail = gson.fromJson(subject.toString(), SubjectDetail.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // pageNumber is still 1 here, so a one-page subject (or pages = 0)
                        // disables load-more at once, and the increment makes the next load-more
                        // request page 2.
                        if (pageNumber == pages || pages == 0) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        pageNumber++;
                        // The grid is redrawn when there are commodities or a subject to show in
                        // the header; with neither, load-more is turned off.
                        if (commodities.size() != 0 || subjectDetail != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(NationalPavilionSubjectActivity.this, NationalPavilionSubjectActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onAfter(String s, Exception e) {

                        // Dismissed after both success and error; it may be null when
                        // needLoadingDialog was already false and no dialog was ever created.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Reads cateConditions directly and keeps no copy, so every call sees the list as it is at
     * that moment.
     */
    private class CategorySpinnerAdapter implements SpinnerAdapter {

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are built fresh on each call rather than reusing convertView, and
            // show every category name as it is, "全部" included.
            TextView textView = new TextView(NationalPavilionSubjectActivity.this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setPadding(24, 18, 18, 24);
            textView.setBackgroundColor(getResources().getColor(R.color.lequan_bg));
            textView.setTextColor(getResources().getColor(R.color.lequan_header_title));
            textView.setText(cateConditions.get(position).getCateName());
            return textView;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return cateConditions.size();
        }

        @Override
        public Object getItem(int position) {
            return cateConditions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner also builds a new view each time; it shows the fixed label "筛选"
            // while the "全部" entry is selected and the category name otherwise.
            TextView textView = new TextView(NationalPavilionSubjectActivity.this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setPadding(10, 10, 10, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            textView.setBackgroundColor(getResources().getColor(R.color.WHITE));
            textView.setTextColor(getResources().getColor(R.color.lequan_header_title));

            String cateName = cateConditions.get(position).getCateName();
            if ("全部".equals(cateName)) {
                textView.setText("筛选");
            } else {
                textView.setText(cateName);
            }
            return textView;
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
            return false;
        }
    }


    /**
     * Lays out one header row followed by one row per commodity, all read from the activity's
     * fields.
     */
    class SubjectAdapter extends RecyclerView.Adapter {

        private static final int viewTypeHeader = 1;
        private static final int viewTypeCommodity = 2;
        private LayoutInflater inflater;

        public SubjectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any view type other than the two constants gives a null holder; getItemViewType only
            // ever returns those two.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case viewTypeHeader: {
                    View view = inflater.inflate(R.layout.item_national_pavilion_subject_header, parent, false);
                    holder = new HeaderViewHolder(view);
                    break;
                }
                case viewTypeCommodity: {
                    View view = inflater.inflate(R.layout.item_goods_recommend, parent, false);
                    holder = new CommodityViewHolder(view);
                    break;
                }
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (getItemViewType(position)) {
                case viewTypeHeader: {
                    ((HeaderViewHolder) holder).bindHeader();
                    break;
                }
                case viewTypeCommodity: {
                    ((CommodityViewHolder) holder).bind(commodities.get(position - 1));
                    break;
                }

            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header row, so even with no commodities the count is 1 and the
            // header still shows.
            return commodities.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            return position == 0 ? viewTypeHeader : viewTypeCommodity;
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private Spinner categorySpinner;

            private RatioImageView bannerImage;

            private ImageView bigIcon;

            private TextView titleText;

            private TextView descText;

            private TextView salesVolumeText;

            private TextView newText;

            private TextView priceText;


            /**
             * Listeners are set once per holder, when it is built, and change activity fields; a
             * rebind never replaces them.
             */
            public HeaderViewHolder(View itemView) {
                super(itemView);
                categorySpinner = (Spinner) itemView.findViewById(R.id.spinner);

                bannerImage = (RatioImageView) itemView.findViewById(R.id.riv_pic);

                bigIcon = (ImageView) itemView.findViewById(R.id.iv_ic_big);

                titleText = (TextView) itemView.findViewById(R.id.tv_title_big);

                descText = (TextView) itemView.findViewById(R.id.tv_desc);

                salesVolumeText = (TextView) itemView.findViewById(R.id.tv_sales_volume);
                // Clicking sales while it is already active ("1") turns sorting off ("") and greys
                // all three buttons; otherwise it selects "1" and marks this button red. The price
                // icon is cleared either way.
                salesVolumeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        needLoadingDialog = true;
                        if (!"1".equals(orderType)) {
                            orderType = "1";
                            salesVolumeText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_red));
                            newText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            priceText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            priceText.setCompoundDrawables(null, null, null, null);
                        } else {
                            orderType = "";
                            salesVolumeText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            newText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            priceText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            priceText.setCompoundDrawables(null, null, null, null);
                        }
                        // Every sort change restarts at page 1 with refreshing set so the list is
                        // replaced, and re-enables load-more that an earlier last page may have
                        // turned off.
                        pageNumber = 1;
                        refreshing = true;
                        refreshLayout.setEnableLoadmore(true);

                        loadCommodities();
                    }
                });

                newText = (TextView) itemView.findViewById(R.id.tv_new);
                // Same toggle as the sales button, with "4" as its value: a second click clears
                // orderType and resets the colours.
                newText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        needLoadingDialog = true;
                        if (!"4".equals(orderType)) {
                            orderType = "4";
                            salesVolumeText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            newText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_red));
                            priceText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            priceText.setCompoundDrawables(null, null, null, null);
                        } else {
                            orderType = "";
                            salesVolumeText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            newText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            priceText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                            priceText.setCompoundDrawables(null, null, null, null);
                        }
                        pageNumber = 1;
                        refreshing = true;
                        refreshLayout.setEnableLoadmore(true);

                        loadCommodities();
                    }
                });

                priceText = (TextView) itemView.findViewById(R.id.tv_price);
                // Price never turns sorting off: it alternates between "3" and "2", each with its
                // own icon on the right; from any other state, including "" or another button's
                // value, the first click gives "3".
                priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        needLoadingDialog = true;
                        if ("3".equals(orderType)) {
                            orderType = "2";

                            Drawable drawable = getResources().getDrawable(R.drawable.ic_price_h_l);
                            // Bounds must be set before setCompoundDrawables, which draws a
                            // drawable at its bounds; here they are the drawable's minimum size.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            priceText.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            orderType = "3";

                            Drawable drawable = getResources().getDrawable(R.drawable.ic_price_l_h);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            priceText.setCompoundDrawables(null, null, drawable, null);
                        }
                        salesVolumeText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                        newText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_header_title));
                        priceText.setTextColor(ContextCompat.getColor(NationalPavilionSubjectActivity.this, R.color.lequan_red));

                        pageNumber = 1;
                        refreshing = true;
                        refreshLayout.setEnableLoadmore(true);

                        loadCommodities();
                    }
                });

                // Created in initViews before any holder exists, so this only matters if the field
                // is ever null.
                if (categorySpinnerAdapter == null){
                    categorySpinnerAdapter = new CategorySpinnerAdapter();
                }
                categorySpinner.setAdapter(categorySpinnerAdapter);
                categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // 设置适配器后的首次选中回调不触发请求
                        if (spinnerReady) {
                            needLoadingDialog = true;
                            categoryId = cateConditions.get(position).getCateId();
                            pageNumber = 1;
                            refreshing = true;
                            refreshLayout.setEnableLoadmore(true);

                            loadCommodities();
                        } else {
                            spinnerReady = true;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            public void bindHeader() {

                // Until the first load has filled subjectDetail, the header binds nothing and
                // keeps its layout defaults.
                if (subjectDetail != null) {
                    String imageInfo = subjectDetail.getTopImage();
                    if (imageInfo != null){
                        // The size suffix is put before the last "." in the path, e.g. "/a/b.jpg"
                        // becomes "/a/b_750x300.jpg", and the image host is then prepended.
                        String image = imageInfo.replaceFirst("\\.(?=[^.]*$)", "_750x300.");
                        imageLoader.displayImage("http://img.mall.example" + image, bannerImage, imageOptions);
                    }

                    String title = subjectDetail.getTitle();
                    titleText.setText(title);

                    String iconInfo = subjectDetail.getLittleImage();
                    if (iconInfo != null){
                        // Same suffixing as the banner, with a 200x200 size, drawn into the large
                        // icon.
                        String icon = iconInfo.replaceFirst("\\.(?=[^.]*$)", "_200x200.");
                        imageLoader.displayImage("http://img.mall.example" + icon, bigIcon, imageOptions);
                    }

                    String desc = subjectDetail.getContent();
                    descText.setText(desc);
                }
            }
        }

        class CommodityViewHolder extends RecyclerView.ViewHolder {

            private SelfAdaptionImageView picture; // 商品图片
            private TextView descText; // 商品描述
            private TextView currentPriceText; // 当前价格
            private TextView originalPriceText; // 原价
            private TextView discountText; // 折扣
            private ImageView tagIcon;

            public CommodityViewHolder(View itemView) {
                super(itemView);

                picture = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);
                descText = (TextView) itemView.findViewById(R.id.tv_desc);
                currentPriceText = (TextView) itemView.findViewById(R.id.tv_c_price);
                originalPriceText = (TextView) itemView.findViewById(R.id.tv_o_price);
                discountText = (TextView) itemView.findViewById(R.id.tv_discount);

                tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);

                // The listener reads commodities when clicked, not when bound; the value from getAdapterPosition()
                // is reduced by one to match the header offset used in onBindViewHolder.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goodsIntent = new Intent(NationalPavilionSubjectActivity.this, GoodDetailActivity.class);
                        goodsIntent.putExtra("commodityId", commodities.get(getAdapterPosition() - 1).getId());
                        startActivity(goodsIntent);
                    }
                });
            }

            public void bind(Commodity commodity) {

                String imageInfo = commodity.getCommodityImages();
                if (imageInfo != null){
                    // Uses the same dot-suffix rule as the header images, with a 400x400 size; a
                    // null image path leaves the view as it was.
                    String image = imageInfo.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                    imageLoader.displayImage("http://img.mall.example" + image, picture, imageOptions);
                }

                // 设置角标
                switch (commodity.getTagType()) {
                    // Tag types 1, 3, 4 and 5 each show their own corner icon; any other value, 2
                    // included, hides it.
                    case 1: {
                        tagIcon.setVisibility(View.VISIBLE);
                        tagIcon.setImageResource(R.drawable.ic_tagtype_1);
                        break;
                    }
                    case 3: {
                        tagIcon.setVisibility(View.VISIBLE);
                        tagIcon.setImageResource(R.drawable.ic_tagtype_3);
                        break;
                    }
                    case 4: {
                        tagIcon.setVisibility(View.VISIBLE);
                        tagIcon.setImageResource(R.drawable.ic_tagtype_4);
                        break;
                    }
                    case 5: {
                        tagIcon.setVisibility(View.VISIBLE);
                        tagIcon.setImageResource(R.drawable.ic_tagtype_5);
                        break;
                    }
                    default:
                        tagIcon.setVisibility(View.GONE);
                }

                // 描述
                descText.setText(commodity.getCommodityName());

                // 设置价格
                int oPrice = commodity.getOprice();
                int cPrice = commodity.getCprice();

                // Prices are whole units of 1/100, divided by 100D before formatting; e.g. 1990 is
                // passed as 19.9.
                currentPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(cPrice / 100D));

                // Old price and discount show only when the old price is higher; e.g. oPrice 9990
                // and cPrice 7990 give 79900 / 9990 = 7 in integer division, shown as "7折".
                // Because oPrice > cPrice here, oPrice is never zero in that division.
                if (oPrice > cPrice) {
                    originalPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(oPrice / 100D));
                    // setFlags replaces all paint flags, so strike-through is set together with
                    // anti-aliasing to keep the text smooth.
                    originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    originalPriceText.setVisibility(View.VISIBLE);

                    discountText.setText(cPrice * 10 / oPrice + "折");
                    discountText.setVisibility(View.VISIBLE);
                } else {
                    originalPriceText.setVisibility(View.GONE);
                    // Discount uses INVISIBLE, so it still takes its space, while the old price
                    // uses GONE and takes none.
                    discountText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}

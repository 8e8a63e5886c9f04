/*
 * Shows two swipeable pages: categories, with a title column beside a list of subcategory grids,
 * and brands, in a grid grouped under tag headers. At view creation two signed GET requests fill
 * shared lists, which the inner adapters read directly. Tab clicks, swipes and "ItemIndex"
 * broadcasts all move the pager, and the page change then restyles the tabs. A title click scrolls
 * the right-hand list, and scrolling that list highlights the matching title. Tapping a
 * subcategory or a brand opens GoodsActivity or BrandsActivity, passing an id and a name.
 */
package com.evsalio.lequan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Brand;
import com.evsalio.lequan.entity.Category;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyGridView;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RefreshHeaderView;
import com.evsalio.lequan.view.SelfAdaptionImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own two tab clicks through onClick. The category adapters read the fragment's lists
 * in place, while BrandAdapter copies brandList into a list of its own.
 */
public class CategoryFragment extends Fragment implements View.OnClickListener {

    private View contentView;
    private TextView headerTitle;
    private LinearLayout categoryTab;
    private LinearLayout brandTab;
    private TextView categoryTabText;
    private TextView brandTabText;
    private View categoryIndicator;
    private View brandIndicator;
    private ListView titleListView;
    private ListView commodityListView;
    /**
     * Both adapters index into categoryList and categoryGroups, so row i on the left and row i on
     * the right always refer to the same top-level category.
     */
    private CategoryTitleAdapter titleAdapter;
    private CategoryListAdapter listAdapter;

    private ViewPager viewPager;
    private View categoryPage;
    private View brandPage;
    /**
     * Holds exactly two pages: index 0 is the category page and index 1 is the brand page. Pager
     * positions, tab clicks, updateTabStyle and the broadcast index all follow this order.
     */
    private List<View> pageViews;

    private RecyclerView brandRecyclerView;
    /**
     * A flat list in response order, where each tag header (type 1) is followed by that tag's
     * brands (type 2).
     */
    private List<Brand> brandList;//品牌
    private BrandAdapter brandAdapter;//品牌
    private ImageLoader imageLoader;//品牌
    private DisplayImageOptions displayOptions;//品牌
    private TwinklingRefreshLayout refreshLayout;//品牌

    /**
     * Top-level categories that have children; categoryGroups holds each one's children at the
     * same index.
     */
    private List<Category> categoryList;//分类
    private List<List<Category>> categoryGroups;//分类
    private String brandUrl = "http://app.mall.example/brand/getBrandAndTagList.html?";
    private String categoryUrl = "http://app.mall.example/category/list.html?";
    private CustomLoadingDialog loadingDialog;
    /**
     * Stays true only until the first category request starts. It lives on the fragment instance
     * rather than the view, so recreating the view does not show the loading dialog again.
     */
    private boolean firstLoad = true;
    private Intent jumpIntent;
    private BroadcastReceiver indexReceiver;
    private int currentTab = 0;
    /**
     * Last first-visible row reported by the right-hand list. It starts at 0, which matches the
     * title adapter's initial highlighted row.
     */
    private int scrollPosition;


    public CategoryFragment() {
        // Obtained once here and shared by BrandItemHolder and CategoryGridAdapter.
        imageLoader = ImageLoader.getInstance(); // Get singleton instance
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        contentView = inflater.inflate(R.layout.fragment_category, container, false);
        // initViews must run after contentView is set, because every view lookup goes through it.
        initViews();
        return contentView;
    }

    private void initViews() {
        headerTitle = (TextView) contentView.findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.all_category));

        categoryTab = (LinearLayout) contentView.findViewById(R.id.ll_category);
        categoryTab.setOnClickListener(this);
        brandTab = (LinearLayout) contentView.findViewById(R.id.ll_brand);
        brandTab.setOnClickListener(this);
        categoryTabText = (TextView) contentView.findViewById(R.id.tv_category);
        brandTabText = (TextView) contentView.findViewById(R.id.tv_brand);
        categoryIndicator = contentView.findViewById(R.id.view_category);
        brandIndicator = contentView.findViewById(R.id.view_brand);

        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();
        // Both pages are inflated without a parent; the pager adds them later in
        // CategoryPagerAdapter.instantiateItem.
        categoryPage = getActivity().getLayoutInflater().inflate(R.layout.view_category_viewpager, null);
        brandPage = getActivity().getLayoutInflater().inflate(R.layout.view_brand_viewpager, null);
        pageViews.add(categoryPage);
        pageViews.add(brandPage);
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected does any work, so the tab styling follows swipes, tab clicks and
        // broadcasts alike.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);

        // Created fresh before the adapters are attached, so each new view starts empty and the
        // requests below fill it.
        categoryList = new ArrayList<>();
        categoryGroups = new ArrayList<>();

        titleListView = (ListView) categoryPage.findViewById(R.id.lv_title);
        commodityListView = (ListView) categoryPage.findViewById(R.id.lv_commodity);
        View v = getActivity().getLayoutInflater().inflate(R.layout.category_footview, null);
        // Added before setAdapter, which older ListView versions require. The footer sits at index
        // categoryGroups.size(), after all the group rows.
        commodityListView.addFooterView(v);
        titleAdapter = new CategoryTitleAdapter(getActivity());
        titleListView.setAdapter(titleAdapter);
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the right-hand list has one row per title in the same order, so
                // jumping to the same position puts the matching group at the top.
                // notifyDataSetInvalidated redraws the rows so the white highlight moves.
                titleAdapter.setSelectedPosition(position);
                titleAdapter.notifyDataSetInvalidated();
                commodityListView.setSelection(position);
            }
        });
        listAdapter = new CategoryListAdapter(getActivity());
        commodityListView.setAdapter(listAdapter);
        commodityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reacts only when the top row changes, so the title list is not redrawn on every
                // scroll step. For example, when group 3 becomes the top row, title 3 turns white.
                // When the footer is the top row its index equals the title count, so no title row
                // matches and none is highlighted.
                if (scrollPosition != firstVisibleItem && firstVisibleItem >= 0) {
                    scrollPosition = firstVisibleItem;
                    titleAdapter.setSelectedPosition(scrollPosition);
                    titleAdapter.notifyDataSetInvalidated();
                }
            }
        });

        brandRecyclerView = (RecyclerView) brandPage.findViewById(R.id.recyclerview);
        refreshLayout = (TwinklingRefreshLayout) brandPage.findViewById(R.id.refreshLayout);
        RefreshHeaderView headerView = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(headerView);
        // Configures pull-down refresh with the custom header only; overscroll display, floating
        // refresh and load-more are all turned off.
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setEnableLoadmore(false);//No pull to load
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // brandList is cleared before reloading so tags are not appended twice. The
                // adapter keeps its own copy, so the old brands stay on screen until the new
                // response arrives. When offline, finishRefreshing closes the header at once,
                // because no request's onAfter will do it.
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    brandList.clear();
                    loadBrands();
                } else {
                    refreshLayout.finishRefreshing();
                    MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
                }
            }
        });
        // Four columns. brandAdapter is assigned further down, which is fine because the span
        // lookup only runs at layout time.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Tag headers take all four spans, so each one sits alone on a full-width row, and
                // brands take one span each. For example, a tag with 6 brands lays out as a header
                // row, then a row of 4, then a row of 2.
                return brandAdapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });

        brandRecyclerView.setLayoutManager(mGridLayoutManager);

        brandList = new ArrayList<>();
        brandAdapter = new BrandAdapter(getActivity());
        // Stable ids come from BrandAdapter.getItemId, which returns the row position.
        brandAdapter.setHasStableIds(true);
        brandRecyclerView.setAdapter(brandAdapter);

        // Built before any row can bind, because both adapters that use it stay empty until the
        // requests below return.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Both requests start only when connected. The category page is loaded only here, while
        // the brand page can be reloaded later with pull-to-refresh.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            loadCategories();
            loadBrands();
        } else {
            MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
        }
        if (indexReceiver != null) getActivity().unregisterReceiver(indexReceiver);
        indexReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to 0, which selects the category page. Values other
                // than 0 and 1 are ignored.
                int index = intent.getIntExtra("index", 0);
                switch (index) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts sent with exactly this action string reach the receiver.
        filter.addAction("ItemIndex");
        // The receiver is registered on the host activity. The matching unregister happens above
        // when the view is made again, or in onDestroy.
        getActivity().registerReceiver(indexReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Only moves the pager; the tab styling follows from onPageSelected.
        switch (v.getId()) {
            case R.id.ll_category:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_brand:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void loadCategories() {
        // Tagged with this fragment so that onDestroy can cancel the request through cancelTag.
        OkGo.<String>get(RequestSigner.appendSignParams(categoryUrl))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The parsed responseCode is turned into text with + "", so the check
                        // passes whether it comes back as the whole number 1 or the string "1".
                        // Any other code leaves the lists unchanged and shows no message.
                        if ("1".equals(JsonUtils.parse(s, null, "responseCode", -1) + "")) {
                            JSONObject jsonObj = null;
                            try {
                                String responseObj = "responseObj";
                                jsonObj = new JSONObject(s);
                                JSONArray jsonArray = jsonObj.getJSONArray(responseObj);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Entries with a null or missing categoryVoList are skipped
                                    // entirely, keeping both lists index-aligned. For example,
                                    // entries A (with children), B (null) and C (with children)
                                    // give categoryList [A, C] and categoryGroups [A's children,
                                    // C's children].
                                    if (!object.isNull("categoryVoList")) {
                                        // Gson maps the parent object's fields onto a Category,
                                        // and its children are parsed again below into a separate
                                        // list.
                                        Category b = new Gson().fromJson(object.toString(), Category.class);
                                        categoryList.add(b);
                                        JSONArray arr = object.getJSONArray("categoryVoList");
                                        List<Category> categories = new ArrayList<Category>();
                                        for (int j = 0; j < arr.length(); j++) {
                                            JSONObject obj = arr.getJSONObject(j);
                                            Category c = new Gson().fromJson(obj.toString(), Category.class);
                                            categories.add(c);
                                        }
                                        categoryGroups.add(categories);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            titleAdapter.notifyDataSetChanged();
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created lazily and shown only for this fragment's very
                        // first category request.
                        if (firstLoad) {
                            firstLoad = false;
                            if (loadingDialog == null)
                                loadingDialog = CustomLoadingDialog.createDialog(getActivity());
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(getActivity(), getString(R.string.please_check_the_network_or_try_again_later));
                    }
                });
    }

    private void loadBrands() {
        OkGo.<String>get(RequestSigner.appendSignParams(brandUrl))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        if ("1".equals(JsonUtils.parse(s, null, "responseCode", -1) + "")) {
                            JSONObject jsonObj = null;
                            try {
                                String responseObj = "responseObj";
                                jsonObj = new JSONObject(s);
                                JSONArray jsonArray = jsonObj.getJSONArray(responseObj);
                                // Each tag becomes a header Brand carrying only type 1 and
                                // tagName, and each of its brands is forced to type 2, whatever
                                // the JSON holds. Tags [T1 with 2 brands, T2 with 1 brand] give
                                // [T1, b, b, T2, b].
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String tagName = object.getString("tagName");
                                    Brand title = new Brand();
                                    title.setType(1);
                                    title.setTagName(tagName);
                                    brandList.add(title);
                                    JSONArray arr = object.getJSONArray("commodityBrandList");
                                    for (int j = 0; j < arr.length(); j++) {
                                        JSONObject obj = arr.getJSONObject(j);
                                        Brand b = new Gson().fromJson(obj.toString(), Brand.class);
                                        b.setType(2);
                                        brandList.add(b);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // An empty result leaves the rows the adapter already shows.
                            if (brandList.size() > 0) {
                                brandAdapter.setBrands(brandList);
                            }
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Runs after every brand request, including the first load that no pull
                        // started, so any pull-down header is always closed.
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * Index 0 turns the category text and indicator red and greys out the brand tab; any other
     * index does the reverse.
     */
    private void updateTabStyle(int index) {
        if (index == 0) {
            currentTab = 0;
            categoryTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lequan_red));
            brandTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lequan_header_title));
            categoryIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lequan_red));
            brandIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lequan_bg));
        } else {
            currentTab = 1;
            categoryTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lequan_header_title));
            brandTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lequan_red));
            categoryIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lequan_bg));
            brandIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lequan_red));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired by name, so both use the same string.
        MobclickAgent.onPageStart("CategoryFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CategoryFragment");
    }

    @Override
    public void onDestroy() {
        // Cancels any request still pending from loadCategories or loadBrands, since both tag
        // their requests with this fragment.
        OkGo.getInstance().cancelTag(this);
        // The receiver was registered on the host activity, so it must be unregistered there too.
        if (indexReceiver != null) {
            getActivity().unregisterReceiver(indexReceiver);
        }
        super.onDestroy();
    }

    /**
     * Only onPageSelected is used; the scroll callbacks are left empty.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            updateTabStyle(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Serves the two fixed views from pageViews, adding a view when the pager instantiates its
     * position and removing it when the pager destroys it. isViewFromObject compares identity
     * because instantiateItem returns the view itself as the key.
     */
    class CategoryPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

    }

    /**
     * Left column of top-level category names. The highlighted row is white and the others use the
     * background colour; selectedPosition starts at 0.
     */
    private class CategoryTitleAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int selectedPosition;

        private CategoryTitleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList == null ? null : categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryTitleHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category_title, parent, false);
                holder = new CategoryTitleHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (CategoryTitleHolder) convertView.getTag();
            }
            // Reads categoryList directly, which is the same list the category request fills.
            String title = categoryList.get(position).getCateName();
            holder.titleText.setText(title);
            if (selectedPosition == position) {
                holder.titleText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.WHITE));
            } else {
                holder.titleText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lequan_bg));
            }
            return convertView;
        }

        class CategoryTitleHolder {
            private TextView titleText;
        }
    }

    /**
     * Right-hand column with one row per group. Each row's title comes from categoryList[i] and
     * its grid from categoryGroups[i], so the two lists must stay the same length and order.
     */
    private class CategoryListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private CategoryListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return categoryGroups == null ? 0 : categoryGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryGroups == null ? null : categoryGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryListHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category_listview, parent, false);
                holder = new CategoryListHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_type);
                holder.gridView = (MyGridView) convertView.findViewById(R.id.mGridView);
                convertView.setTag(holder);
            } else {
                holder = (CategoryListHolder) convertView.getTag();
            }
            String name = categoryList.get(position).getCateName();
            holder.titleText.setText(name);
            if (categoryGroups.get(position) != null) {
                // A new grid adapter is built on every bind, so a recycled row always shows its
                // current group. The adapter wraps the group list itself rather than a copy.
                CategoryGridAdapter adapter = new CategoryGridAdapter(getActivity());
                adapter.setCategories(categoryGroups.get(position));
                // A transparent selector hides the grid's pressed highlight.
                holder.gridView.setSelector(new ColorDrawable(0));
                holder.gridView.setAdapter(adapter);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        jumpIntent = new Intent(getActivity(), GoodsActivity.class);
                        // position is the outer row (the group), and position1 is the cell within
                        // that row's grid.
                        jumpIntent.putExtra("categoryId", categoryGroups.get(position).get(position1).getCateId());
                        jumpIntent.putExtra("cateName", categoryGroups.get(position).get(position1).getCateName());
                        startActivity(jumpIntent);
                    }
                });
            }
            return convertView;
        }

        class CategoryListHolder {
            private TextView titleText;
            private MyGridView gridView;
        }
    }

    /**
     * Shows the flat list of tag headers and brands; getItemViewType picks each row's layout from
     * Brand.getType.
     */
    class BrandAdapter extends RecyclerView.Adapter {
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_CONTENT = 2;
        //数据
        private List<Brand> brands = new ArrayList<>();
        private LayoutInflater inflater;

        public BrandAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, which setHasStableIds(true) relies on.
            return position;
        }

        /**
         * 设置数据
         *
         * @param messages
         */
        public void setBrands(List<Brand> messages) {
            // Replaces the adapter's contents with a copy of the given list, then redraws every
            // row.
            this.brands.clear();
            this.brands.addAll(messages);
            notifyDataSetChanged();
        }

        //主要区别在于，是否有title获取对应的viewHolder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            // viewType is always 1 or 2, because getItemViewType returns only those two values.
            switch (viewType) {
                case TYPE_TITLE:
                    view = inflater.inflate(R.layout.item_brand_title, parent, false);
                    holder = new BrandTitleHolder(view);
                    break;
                case TYPE_CONTENT:
                    view = inflater.inflate(R.layout.item_brand_content, parent, false);
                    holder = new BrandItemHolder(view);
                    break;
            }
            return holder;
        }

        //主要区别在于，是否有title获取对应的viewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_TITLE:
                    BrandTitleHolder titleHolder = (BrandTitleHolder) holder;
                    final Brand title = brands.get(position);
                    titleHolder.bind(title);
                    break;
                case TYPE_CONTENT:
                    BrandItemHolder brandHolder = (BrandItemHolder) holder;
                    final Brand brand = brands.get(position);
                    brandHolder.bind(brand);
                    break;
                default:
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return brands.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than 1 is drawn as a brand cell.
            return brands.get(position).getType() == 1 ? TYPE_TITLE : TYPE_CONTENT;
        }

        class BrandTitleHolder extends RecyclerView.ViewHolder {

            private TextView titleText;

            public BrandTitleHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tv_brand_title);
            }

            public void bind(Brand brand) {
                String tagName = brand.getTagName();
                titleText.setText(tagName);
            }
        }

        class BrandItemHolder extends RecyclerView.ViewHolder {

            private SelfAdaptionImageView brandImage;
            private TextView brandName;

            public BrandItemHolder(View itemView) {
                super(itemView);
                brandImage = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);
                brandName = (TextView) itemView.findViewById(R.id.type_name);
            }

            public void bind(final Brand brand) {
                // This local brandUrl shadows the fragment's request URL field; here it holds the
                // image path that is appended to the image host.
                String brandUrl = brand.getImageUrl();
                imageLoader.displayImage("http://img.mall.example" + brandUrl, brandImage, displayOptions);
                String name = brand.getChnBrand();
                brandName.setText(name);
                // The listener is reset on every bind, so a reused holder opens whichever brand it
                // currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = brand.getId();
                        String chnBrand = brand.getChnBrand();
                        jumpIntent = new Intent(getActivity(), BrandsActivity.class);
                        jumpIntent.putExtra("brandId", id);
                        jumpIntent.putExtra("brandName", chnBrand);
                        startActivity(jumpIntent);
                    }
                });
            }
        }
    }

    /**
     * Cells for one group's subcategories; categories is the list passed to setCategories, used in
     * place.
     */
    private class CategoryGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Category> categories;

        private CategoryGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories == null ? null : categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goods_category, parent, false);
                holder = new CategoryItemHolder();
                holder.image = (SelfAdaptionImageView) convertView.findViewById(R.id.siv_pic);
                holder.name = (TextView) convertView.findViewById(R.id.type_name);
                convertView.setTag(holder);
            } else {
                holder = (CategoryItemHolder) convertView.getTag();
            }
            String imageUrl = categories.get(position).getImage();
            // request the 140x140 thumbnail of the image
            if (imageUrl != null) {
                // The suffix goes before the extension dot only. For example,
                // "/img/a.jpg" becomes "/img/a_140x140.jpg".
                String urls = imageUrl.replaceFirst("\\.(?=[^.]*$)", "_140x140.");
                imageLoader.displayImage("http://img.mall.example" + urls, holder.image, displayOptions);
            } else {
                imageLoader.displayImage("http://img.mall.example" + imageUrl, holder.image, displayOptions);
            }

            holder.name.setText(categories.get(position).getCateName());
            return convertView;
        }

    }

    /**
     * Holds one grid cell's image and name views, cached on the cell with setTag for reuse.
     */
    class CategoryItemHolder {
        private SelfAdaptionImageView image;
        private TextView name;
    }
}

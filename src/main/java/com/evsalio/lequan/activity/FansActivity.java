/*
 * Shows the user's fans in a paged pull-to-refresh list that can be filtered by nickname and
 * sorted by follow time or by contributed amount. A search, either sort header or a pull-down
 * refresh clears fansList, resets pageNumber to 1 and re-enables load-more before calling
 * loadFans. Reaching the list end calls loadFans for the next page. loadFans builds signed
 * parameters from the shared search and sort fields, and its callback appends each page to
 * fansList, which the inner adapter reads directly. requestSeq ensures that only the newest
 * request's response or error touches the list.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Fans;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CircleImageView;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝Activity
 */
public class FansActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

    private TextView titleView; // 标题
    private EditText searchEditText; // 输入框
    private TextView searchView; // 搜索
    private RelativeLayout emptyLayout; // 空白区域
    private TextView fansView; // 发展粉丝
    private RelativeLayout timeSortLayout; // 按关注时间排序
    private ImageView timeSortIcon; // 关注时间图标
    private RelativeLayout moneySortLayout; // 按贡献金额排序
    private ImageView moneySortIcon; // 贡献金额图标
    private XListView listView; // 下拉刷新列表
    private FansAdapter adapter; // 适配器
    private DisplayImageOptions imageOptions; // 图片显示参数
    /**
     * Starts true and is set true again by search and sort clicks, so onBefore shows the loading
     * dialog only for the first request after such a reset. Refresh and load-more leave it false
     * and rely on the list's own indicators.
     */
    private boolean firstLoad = true; // 是否显示等待提示
    private boolean searchActive = false; // 是否搜索
    private CustomLoadingDialog loadingDialog; // 等待提示
    private List<Fans> fansList; // 粉丝列表
    private MyApplication app; // 全局变量
    private String fansListUrl = "http://app.fansmall.example/userFans/myFansList.html?"; // 地址
    private String searchNickname; // 搜索内容
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private int pageNumber = 1; // 当前页码
    /**
     * Incremented by each loadFans call. Callbacks compare their captured id against it, so
     * responses from superseded requests (for example a sort header tapped twice quickly) are
     * dropped.
     */
    private int requestSeq = 0; // 最新请求序号
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 时间格式
    /**
     * Chooses which group of sort codes loadFans sends. The time header sets it true and the
     * amount header sets it false.
     */
    private boolean sortByTime = true; // 是否按时间排序
    /**
     * Both direction flags feed every request whichever column is active. A header tap flips only
     * its own flag.
     */
    private boolean timeDescending = false; // 时间排序方向(true:升序图标，false:降序图标)
    private boolean moneyDescending = false; // 金额排序方向(true:升序图标，false:降序图标)

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        // Passed to RequestSigner on every request to add the signed user parameters.
        app = (MyApplication) this.getApplication();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.my_fans));
        searchEditText = (EditText) findViewById(R.id.et_search);
        searchView = (TextView) findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        fansView = (TextView) findViewById(R.id.tv_fans);
        fansView.setOnClickListener(this);
        timeSortLayout = (RelativeLayout) findViewById(R.id.rl_time);
        timeSortLayout.setOnClickListener(this);
        timeSortIcon = (ImageView) findViewById(R.id.iv_time);
        moneySortLayout = (RelativeLayout) findViewById(R.id.rl_money);
        moneySortLayout.setOnClickListener(this);
        moneySortIcon = (ImageView) findViewById(R.id.iv_money);
        listView = (XListView) findViewById(R.id.xlistview);
        fansList = new ArrayList<Fans>();
        adapter = new FansAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Load-more starts enabled. A successful response turns it off on the last page or an
        // empty result, and each reset turns it back on.
        listView.setPullLoadEnable(true);
        // Rows fall back to the default avatar when the logo URI is empty or loading fails.
        // Avatars are cached on disk but not in memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_ava)
                .showImageOnFail(R.drawable.icon_ava)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Without a connection only a toast appears, and nothing loads until a refresh or a click
        // retries.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadFans();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * Requests page pageNumber, 10 rows per page, using the current search text and sort flags. It
     * never clears fansList itself, so any caller wanting a fresh list must clear it and reset
     * pageNumber first, as onClick and onRefresh do.
     */
    private void loadFans() {
        Map<String, String> params = new HashMap<String, String>();
        // 搜索
        if (StringUtils.isNotBlank(searchNickname)) {
            params.put("nickName", searchNickname);
            searchActive = true;
        } else {
            searchActive = false;
        }
        // 排序
        String sortType = "1";
        if (sortByTime) {
            if (timeDescending) {
                if (moneyDescending) {
                    sortType = "1";
                } else {
                    sortType = "2";
                }
            } else {
                if (moneyDescending) {
                    sortType = "4";
                } else {
                    sortType = "3";
                }
            }
        } else {
            if (timeDescending) {
                if (moneyDescending) {
                    sortType = "5";
                } else {
                    sortType = "7";
                }
            } else {
                if (moneyDescending) {
                    sortType = "6";
                } else {
                    sortType = "8";
                }
            }
        }
        params.put("sortType", sortType);
        params.put("pageSize", "10");
        params.put("pageNumber", "" + pageNumber);
        // Signing is applied after every request parameter has been placed, and the map it returns
        // is what gets posted.
        params = RequestSigner.addSignedUserStringParams(params, app);
        // Captured for this call so the callback can tell whether a newer loadFans has started
        // since.
        final int requestId = ++requestSeq;
        OkGo.post(fansListUrl)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        // Clearing the flag here means later pages of the same reset do not reopen
                        // the dialog.
                        if (firstLoad) {
                            firstLoad = false;
                            loadingDialog = CustomLoadingDialog.createDialog(FansActivity.this);
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // A stale response is ignored entirely, leaving pageNumber and fansList
                        // untouched. onAfter still runs for it.
                        if (requestId != requestSeq) return;
                        // Appending to an empty string turns whatever JsonUtils.parse returns into
                        // text. 1 means success, -1 carries a server message, and any other value
                        // gives a generic error.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            try {
                                String responseObj = new JSONObject(s).getJSONObject("responseObj").toString();
                                // Results are appended rather than replacing the list, so
                                // successive pages accumulate in fansList.
                                List<Fans> list = (List<Fans>) JsonUtils.parse(responseObj, new Fans(), "list", 1);
                                if (list != null) {
                                    fansList.addAll(list);
                                    list.clear();
                                }
                                // Example: with pages 3, loading page 3 makes pageNumber equal to
                                // pages, so load-more is disabled, and pageNumber then advances to
                                // 4.
                                int pages = new JSONObject(responseObj).getInt("pages");
                                if (pageNumber == pages) {
                                    listView.setPullLoadEnable(false);
                                }
                                // pageNumber advances only after a successful, current response,
                                // so a page that failed is requested again on the next load-more.
                                pageNumber++;
                                // The list stays empty only when nothing has loaded since the last
                                // reset, which includes a search with no matches. In that case the
                                // empty layout replaces the list.
                                if (fansList.size() != 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // 显示空白布局
                                    listView.setPullLoadEnable(false);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("-1".equals(responseCode)) {
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(FansActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(FansActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Errors from superseded requests are silenced for the same reason as in
                        // onSuccess.
                        if (requestId != requestSeq) return;
                        MyToast.showMessage(FansActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Runs for every request, stale or current, so both list indicators always
                        // stop and the refresh time is updated.
                        resetRefreshState();
                        // The null check is needed because the dialog exists only once a request
                        // has started with firstLoad set.
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                // The trimmed text is stored so later pages and refreshes keep the same filter
                // until the next search.
                searchNickname = searchEditText.getText().toString().trim();
                if (NetworkUtils.isNetworkConnected(this)) {
                    // This reset sequence (dialog flag, cleared list, page 1, load-more on) is
                    // repeated for both sort headers. Editing one copy alone makes the triggers
                    // behave differently.
                    firstLoad = true;
                    fansList.clear();
                    adapter.notifyDataSetChanged();
                    pageNumber = 1;
                    listView.setPullLoadEnable(true);
                    loadFans();
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;
            case R.id.tv_fans:
                startActivity(new Intent(FansActivity.this, ShareFriendsActivity.class));
                break;
            case R.id.rl_time:
                // A tap both selects time sorting and flips its direction. From the initial state,
                // the first tap sets timeDescending true and shows the up icon.
                sortByTime = true;
                if (timeDescending) {
                    timeDescending = false;
                    timeSortIcon.setImageResource(R.drawable.ic_sort_down);
                } else {
                    timeDescending = true;
                    timeSortIcon.setImageResource(R.drawable.ic_sort_up);
                }
                if (NetworkUtils.isNetworkConnected(this)) {
                    firstLoad = true;
                    fansList.clear();
                    adapter.notifyDataSetChanged();
                    pageNumber = 1;
                    listView.setPullLoadEnable(true);
                    loadFans();
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;
            case R.id.rl_money:
                // Works like the time header: a tap selects amount sorting and flips
                // moneyDescending. The time direction is kept and still affects the code sent.
                sortByTime = false;
                if (moneyDescending) {
                    moneyDescending = false;
                    moneySortIcon.setImageResource(R.drawable.ic_sort_down);
                } else {
                    moneyDescending = true;
                    moneySortIcon.setImageResource(R.drawable.ic_sort_up);
                }
                if (NetworkUtils.isNetworkConnected(this)) {
                    firstLoad = true;
                    fansList.clear();
                    adapter.notifyDataSetChanged();
                    pageNumber = 1;
                    listView.setPullLoadEnable(true);
                    loadFans();
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置状态
     */
    private void resetRefreshState() {
        // Called from every onAfter. The refresh label uses the device locale with abbreviated
        // date and time.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (this != null) {
            String timeString = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            listView.setRefreshTime(timeString);
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkConnected(this)) {
            fansList.clear();
            adapter.notifyDataSetChanged();
            pageNumber = 1;
            listView.setPullLoadEnable(true);
            loadFans();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onLoadMore() {
        if (NetworkUtils.isNetworkConnected(this)) {
            loadFans();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * Reads rows straight from the activity's fansList, so every change to that list must be
     * followed by notifyDataSetChanged before the list next draws.
     */
    private class FansAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private FansAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return fansList == null ? 0 : fansList.size();
        }

        @Override
        public Object getItem(int i) {
            return fansList == null ? null : fansList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so the findViewById lookups
            // run only when a row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.item_fans, viewGroup, false);
                holder = new ViewHolder();
                holder.avatarView = (CircleImageView) view.findViewById(R.id.civ_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
                holder.moneyView = (TextView) view.findViewById(R.id.tv_money);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String logo = fansList.get(i).getLogo();
            // The stored logo is a path appended to the image host. Failures show the default
            // avatar configured in imageOptions.
            imageLoader.displayImage("http://img.fansmall.example" + logo, holder.avatarView, imageOptions);
            String nickname = fansList.get(i).getNickname();
            holder.nameView.setText(nickname);
            long create_time = fansList.get(i).getCreate_time();
            // create_time is epoch milliseconds, formatted in the device time zone and followed by
            // the 关注 suffix.
            String time = dateFormat.format(new Date(create_time));
            holder.timeView.setText(time + "关注");
            String phone = fansList.get(i).getPhone();
            // The phone is shown only in the form StringUtils.maskPhoneNumber returns.
            phone = StringUtils.maskPhoneNumber(phone);
            holder.phoneView.setText(phone);
            int money = fansList.get(i).getMasterMoney();
            // masterMoney is in hundredths: 1250 becomes 12.5, which is formatted and shown after
            // the ￥ sign.
            String amount = PriceFormatter.trimTrailingZeros(money / 100.0);
            holder.moneyView.setText("￥" + amount);
            return view;
        }

        class ViewHolder {
            private CircleImageView avatarView; // 头像
            private TextView nameView; // 昵称
            private TextView timeView; // 时间
            private TextView phoneView; // 电话
            private TextView moneyView; // 金额
        }
    }

}

/*
 * Shows a pull-to-refresh list of group-buy offers under two tabs, all offers and the signed-in
 * user's own, and opens a detail screen for a tapped offer. The all-offers list loads by a signed
 * GET and the user's list by a POST carrying user parameters. Both hand the parsed list to
 * GroupAdapter, which keeps its own copy and binds price, status and countdown text for each row.
 * currentTab decides which request a pull refresh repeats, and firstLoad decides whether the
 * loading dialog shows, so a tab switch sets both before requesting. A self-restarting one-minute
 * CountDownTimer redraws the list every second so the start countdowns stay current, and onDestroy
 * cancels it along with every request tagged with this activity.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Group;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.CountdownFormat;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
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

/**
 * 团购
 */
public class GroupBuyingActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerTitle, allGroupText, myGroupText, noDataText;
    private LinearLayout allGroupLayout, myGroupLayout;
    private View allGroupLine, myGroupLine;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    /**
     * Holds the last parsed response; each successful response replaces the whole list object,
     * while the adapter copies its contents into its own list.
     */
    private List<Group> groupList;
    private CustomLoadingDialog loadingDialog;
    private Intent intent;
    private MyApplication application;
    /**
     * Base addresses end in "?" so that query parameters can be appended directly.
     */
    private String groupBuyListUrl = "http://app.example/groupBuy/groupBuyListPage.html?";
    private String ownGroupBuyListUrl = "http://app.example/groupBuy/ownGroupBuyListPage.html?";
    private boolean firstLoad = true;//判断是否是第一次向网络请求数据
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * The field always points at the currently running timer, because each timer replaces it with
     * a new one when it finishes.
     */
    private GroupCountDownTimer countDownTimer;
    private int currentTab = 0;//0-全部拼团，1-我的拼团

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buying);
        // The screen needs extras to start; with none it shows an error and closes without
        // building any views. A missing "flag" falls back to tab 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            currentTab = extras.getInt("flag",0);
            initViews();
        } else {
            MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.program_exception));
            finish();
        }
    }

    /**
     * Wires up the tabs, the refresh layout and the list, then starts the first load and the
     * countdown timer only if the network is up.
     */
    private void initViews(){
        //header
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.group_buying));
        allGroupText = (TextView) findViewById(R.id.tv_all_group);
        myGroupText = (TextView) findViewById(R.id.tv_my_group);
        allGroupLine = findViewById(R.id.line_all);
        myGroupLine = findViewById(R.id.line_my);
        allGroupLayout = (LinearLayout) findViewById(R.id.ll_all_group);
        allGroupLayout.setOnClickListener(this);
        myGroupLayout = (LinearLayout) findViewById(R.id.ll_my_group);
        myGroupLayout.setOnClickListener(this);

        noDataText = (TextView) findViewById(R.id.tv_no_data);

        //下拉刷新控件
        final RefreshHeaderView headerView = new RefreshHeaderView(GroupBuyingActivity.this);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setEnableLoadmore(false);//禁止加载更多
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull repeats the request for whichever tab is showing; without a network it
                // stops the refresh spinner at once, since no request will run onAfter to stop it.
                if(NetworkUtils.isNetworkConnected(GroupBuyingActivity.this)) {
                    switch(currentTab){
                        case 0:
                            // Clearing this list does not touch the adapter's copy, so the old
                            // rows stay on screen until a response replaces them.
                            groupList.clear();
                            requestAllGroups();
                            break;
                        case 1:
                            groupList.clear();
                            requestMyGroups();
                            break;
                    }
                } else {
                    refreshLayout.finishRefreshing();
                    MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.network_is_not_connected));
                }
            }
        });

        //list
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(GroupBuyingActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        groupList = new ArrayList<>();
        adapter = new GroupAdapter(this);
        // Item ids are list positions, as getItemId below returns.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Covers are cached on disk but not in memory; the same placeholder image is shown for an
        // empty address and for a failed load.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_600_200)
                .showImageOnFail(R.drawable.image_loading_600_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        if(NetworkUtils.isNetworkConnected(GroupBuyingActivity.this)) {
            //倒计时
            countDownTimer = new GroupCountDownTimer(60000, 1000);
            countDownTimer.start();
            // Only tab 1 needs restyling here; the request then matches the tab that was passed
            // in.
            if(currentTab == 1){
                switchTab(1);
                requestMyGroups();
            } else {
                requestAllGroups();
            }
        } else {
            MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.network_is_not_connected));
        }
    }

    /**
     * Sets currentTab and colours the selected tab's text and underline red, and the other tab's
     * text in the title colour with a white underline.
     */
    private void switchTab(int tab){
        if(tab == 0){
            currentTab = 0;
            allGroupText.setTextColor(ContextCompat.getColor(this,R.color.lequan_red));
            myGroupText.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
            allGroupLine.setBackgroundColor(ContextCompat.getColor(this,R.color.lequan_red));
            myGroupLine.setBackgroundColor(ContextCompat.getColor(this, R.color.WHITE));
        } else {
            currentTab = 1;
            allGroupText.setTextColor(ContextCompat.getColor(this,R.color.lequan_header_title));
            myGroupText.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
            allGroupLine.setBackgroundColor(ContextCompat.getColor(this,R.color.WHITE));
            myGroupLine.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_red));
        }
    }

    @Override
    public void onClick(View v){
        // Tapping the tab that is already selected does nothing, so no duplicate request is sent.
        switch(v.getId()){
            case R.id.ll_all_group: //全部拼团
                if(currentTab != 0){
                    if(NetworkUtils.isNetworkConnected(GroupBuyingActivity.this)) {
                        // Resetting firstLoad makes the next request show the loading dialog
                        // again.
                        firstLoad = true;
                        switchTab(0);
                        groupList.clear();
                        requestAllGroups();
                    } else {
                        MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.network_is_not_connected));
                    }
                }
                break;
            case R.id.ll_my_group: //我的拼团
                application = (MyApplication) getApplication();
                // The user's tab needs a token; without one the user is sent to the login screen
                // and the tab stays unchanged.
                if(application.getUserToken() != null) {
                    if(currentTab != 1){
                        if(NetworkUtils.isNetworkConnected(GroupBuyingActivity.this)) {
                            firstLoad = true;
                            switchTab(1);
                            groupList.clear();
                            requestMyGroups();
                        } else {
                            MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.network_is_not_connected));
                        }
                    }
                } else {
                    MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.you_are_not_logged_in));
                    intent = new Intent(GroupBuyingActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Loads every group-buy offer and shows it, or the empty-state text, in the list.
     */
    private void requestAllGroups() {
        // Signing parameters are added to the address itself, since this request sends no body.
        OkGo.<String>get(RequestSigner.appendSignParams(groupBuyListUrl))
            .tag(GroupBuyingActivity.this)
            .execute(new StringCallback(){
                @Override
                public void onBefore(BaseRequest request) {
                    // The dialog is shown at most once per load sequence: firstLoad is cleared
                    // here, so pull refreshes run without it until a tab switch sets it again.
                    if(firstLoad){
                        firstLoad = false;
                        if(loadingDialog == null){
                            loadingDialog = CustomLoadingDialog.createDialog(GroupBuyingActivity.this);
                        }
                        loadingDialog.show();
                    }
                }

                @Override
                public void onSuccess(String responseString, Call call, Response response) {
                    // Concatenation turns the parsed value into a string, so a missing field
                    // becomes "null" and falls through to the unknown-error branch.
                    String responseCode = "" + JsonUtils.parse(responseString,null,"responseCode",-1);
                    if("1".equals(responseCode)){
                        // Parse mode 1 with a Group template yields the list under "responseObj";
                        // it may come back null or empty.
                        groupList = (List<Group>) JsonUtils.parse(responseString,new Group(),"responseObj",1);
                        if(groupList !=null && groupList.size() > 0){
                            adapter.setData(groupList);
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        } else {
                            // An empty result hides the list and shows the no-data text, but
                            // leaves the adapter holding its previous rows.
                            groupList = new ArrayList<>();
                            recyclerView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } else if("-1".equals(responseCode)){ //错误提示
                        // For code -1 the server's own message is shown to the user.
                        String responseMsg = "" + JsonUtils.parse(responseString,null,"responseMsg",-1);
                        MyToast.showMessage(GroupBuyingActivity.this,responseMsg);
                    } else {
                        MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.unknown_error));
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Network or parse failures only show a message; the list keeps whatever it
                    // showed before.
                    MyToast.showMessage(GroupBuyingActivity.this,"暂无信息,"+getString(R.string.please_check_the_network_or_try_again_later));
                }

                @Override
                public void onAfter(String s, Exception e) {
                    // Runs after both success and failure, so the refresh spinner and the loading
                    // dialog are always cleared.
                    refreshLayout.finishRefreshing();
                    if(loadingDialog !=null){
                        loadingDialog.dismiss();
                    }
                }
            });
    }

    /**
     * Loads the signed-in user's own group buys; it follows the same response handling and dialog
     * rules as requestAllGroups.
     */
    private void requestMyGroups(){
        application = (MyApplication) getApplication();
        Map<String,String> params = new HashMap<>();
        // The parameters come from the logged-in user held by the application. The tab click only
        // gets here when getUserToken() is non-null.
        params = RequestSigner.addUserStringParams(params, application);
        // User parameters travel in the POST body rather than in the address.
        OkGo.<String>post(ownGroupBuyListUrl)
            .tag(GroupBuyingActivity.this)
            .params(params)
            .execute(new StringCallback(){
                @Override
                public void onBefore(BaseRequest request) {
                    if(firstLoad){
                        firstLoad = false;
                        if(loadingDialog == null){
                            loadingDialog = CustomLoadingDialog.createDialog(GroupBuyingActivity.this);
                        }
                        loadingDialog.show();
                    }
                }

                @Override
                public void onSuccess(String responseString, Call call, Response response) {
                    String responseCode = "" + JsonUtils.parse(responseString,null,"responseCode",-1);
                    if("1".equals(responseCode)){
                        groupList = (List<Group>) JsonUtils.parse(responseString,new Group(),"responseObj",1);
                        if(groupList !=null && groupList.size() > 0){
                            adapter.setData(groupList);
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        } else {
                            groupList = new ArrayList<>();
                            recyclerView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } else if("-1".equals(responseCode)){ //错误提示
                        String responseMsg = "" + JsonUtils.parse(responseString,null,"responseMsg",-1);
                        MyToast.showMessage(GroupBuyingActivity.this,responseMsg);
                    } else {
                        MyToast.showMessage(GroupBuyingActivity.this,getString(R.string.unknown_error));
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Same failure handling as the all-offers request, with a message for the
                    // user's own list.
                    MyToast.showMessage(GroupBuyingActivity.this,"暂无我的团购,"+getString(R.string.please_check_the_network_or_try_again_later));
                }

                @Override
                public void onAfter(String s, Exception e) {
                    refreshLayout.finishRefreshing();
                    if(loadingDialog !=null){
                        loadingDialog.dismiss();
                    }
                }
            });
    }

    /**
     * Binds Group items to rows of item_group_buying; it reads only its own list, so updates reach
     * it only through setData.
     */
    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Group> groupItems = new ArrayList<>();
        private LayoutInflater inflater;

        private GroupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given items into the adapter's list instead of keeping the caller's list,
         * then redraws every row.
         */
        public void setData(List<Group> groupItems) {
            this.groupItems.clear();
            this.groupItems.addAll(groupItems);
            notifyDataSetChanged();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.item_group_buying, parent, false);
            return new GroupViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Group item = groupItems.get(position);
            ((GroupViewHolder)holder).bind(item);
        }

        @Override
        public int getItemCount() {
            return groupItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes whenever the list order changes.
            return position;
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {

            private RatioImageView coverImage;
            private TextView timeText, titleText, peopleNumText;
            private TextView currentPriceText, originalPriceText;
            private TextView goButton;

            public GroupViewHolder(View itemView) {
                super(itemView);
                coverImage = (RatioImageView) itemView.findViewById(R.id.iv_pic);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                peopleNumText = (TextView) itemView.findViewById(R.id.tv_people_num);
                currentPriceText = (TextView) itemView.findViewById(R.id.tv_c_price);
                originalPriceText = (TextView) itemView.findViewById(R.id.tv_o_price);
                goButton = (TextView) itemView.findViewById(R.id.tv_go);
            }

            /**
             * Fills one row from a Group: cover, title, minimum people, prices and a
             * status-dependent button, plus a countdown for offers that have not started yet.
             */
            public void bind(Group item) {
                final String groupId = item.getId();
                // The click listener is replaced on every bind, so it always opens the detail
                // screen for the item currently in this row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(GroupBuyingActivity.this,GroupDetailActivity.class);
                        intent.putExtra("groupBuyId",groupId);
                        startActivity(intent);
                    }
                });

                String coverUrl = item.getGroupBuyImage(); //封面图片地址
                // The image host prefix is joined to the relative cover path from the item.
                imageLoader.displayImage("http://img.example"+coverUrl,coverImage,displayOptions);

                String title = item.getGroupBuyName();
                titleText.setText(title);
                int minimumNumber = item.getMinimumNumber();
                peopleNumText.setText(minimumNumber+"人拼团价");
                int groupBuyPrice = item.getGroupBuyPrice(); //团购价(分)
                // Prices arrive in cents and are divided by 100 before formatting; for example
                // 1990 becomes 19.9.
                currentPriceText.setText("￥"+ PriceFormatter.trimTrailingZeros((double) groupBuyPrice/100));
                int oPrice = item.getOprice();
                // The platform price is shown only when it is higher than the group price;
                // otherwise it is made invisible, still keeping its space.
                if(groupBuyPrice < oPrice){ //平台原价
                    originalPriceText.setVisibility(View.VISIBLE);
                    // setFlags replaces all paint flags with strike-through plus anti-aliasing.
                    originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    originalPriceText.setText("平台价￥"+PriceFormatter.trimTrailingZeros((double) oPrice/100));
                } else {
                    originalPriceText.setVisibility(View.INVISIBLE);
                }

                int groupStatus = item.getGroupStatus(); //0-关闭进程中，1-拼团进程中，2-待开始进程中
                // Status 1 shows the join button, status 2 shows the start countdown and a greyed
                // button, and every other value is treated as ended.
                if(groupStatus == 1){
                    timeText.setVisibility(View.GONE);
                    goButton.setText("去拼团");
                    goButton.setBackgroundColor(ContextCompat.getColor(GroupBuyingActivity.this,R.color.lequan_gradual_red_right));
                } else if(groupStatus == 2){
                    timeText.setVisibility(View.VISIBLE);
                    long currentMillis = System.currentTimeMillis();
                    // Remaining time is measured against the device clock on every bind; for
                    // example a start time 90000 ms ahead gives leaveMills 90000, which is then
                    // passed to formatDuration with 3.
                    long leaveMills = item.getBeginTime() - currentMillis;
                    String leaveStr = CountdownFormat.formatDuration(3,leaveMills);
                    timeText.setText("离开团还有"+leaveStr);
                    goButton.setText("即将开始");
                    goButton.setBackgroundColor(ContextCompat.getColor(GroupBuyingActivity.this,R.color.lequan_border));
                } else {
                    // Ended offers hide the countdown and show a greyed button.
                    timeText.setVisibility(View.GONE);
                    goButton.setText("已结束");
                    goButton.setBackgroundColor(ContextCompat.getColor(GroupBuyingActivity.this,R.color.lequan_border));
                }
            }
        }
    }

    /**
     * Inner class so it can reach the adapter and replace the activity's countDownTimer field.
     */
    class GroupCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture
         *      The number of millis in the future from the call to {@link #start()}
         *      until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval
         *      The interval along the way to receive
         *      {@link #onTick(long)} callbacks.
         */
        public GroupCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Starting a new 60-second timer on finish keeps the one-second redraws going
            // indefinitely.
            countDownTimer = new GroupCountDownTimer(60000, 1000);
            countDownTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick rebinds every row, which recomputes the countdown text for offers that
            // have not started yet.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels every request tagged with this activity so no callback touches the views after
        // destruction, then stops the current timer.
        OkGo.getInstance().cancelTag(GroupBuyingActivity.this);
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}

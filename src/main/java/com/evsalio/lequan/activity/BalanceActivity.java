/*
 * Shows a paged list of balance changes, optionally limited to a date range picked with two date
 * dialogs. loadBalanceList posts the page number, the range once a query has run, and the fields
 * added by RequestSigner, then appends each returned page to the shared balances list that
 * BalanceAdapter draws. The query button, pull-to-refresh and load-more all go through that one
 * method. They differ only in whether they first clear the list, reset page to 1 and re-arm the
 * loading dialog. The two date listeners check each pick against the current time and against each
 * other, then store it for the next query.
 */
package com.evsalio.lequan.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Balance;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.TimeUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView queryView;
    private TextView totalBalanceView;
    private TextView noDataView;
    private XListView listView;
    private BalanceAdapter adapter;
    private CustomLoadingDialog loadingDialog;
    private MyApplication app;
    private Calendar calendar;
    private DatePickerDialog startDialog, endDialog;
    /**
     * startDate and endDate hold the accepted picks so each listener can check the other bound;
     * currentDate is the moment of the last tap on a date field, read from calendar.
     */
    private Date startDate, endDate, currentDate;
    /**
     * Sent only once filtered is set. Each is assigned together with its label, so a non-empty
     * label means the matching string is set.
     */
    private String startTime, endTime;
    private List<Balance> balances;
    private String balanceUrl = "https://app.shop.example/balance/getBalanceList.html?";
    /**
     * Consumed by onBefore, so the loading dialog appears for the first load, a refresh or a
     * query, but not for load-more.
     */
    private boolean showLoading = true;
    private DateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Next page to request, starting at 1; onSuccess advances it after each successful page.
     */
    private int page = 1;
    /**
     * Once a query has run this stays true, so later refreshes and load-more calls keep sending
     * the chosen range.
     */
    private boolean filtered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.my_balance));
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        endTimeView.setOnClickListener(this);
        queryView = (TextView) findViewById(R.id.tv_query);
        queryView.setOnClickListener(this);
        totalBalanceView = (TextView) findViewById(R.id.tv_total_balance);
        totalBalanceView.setText("金额变动明细:");
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        calendar = Calendar.getInstance();
        balances = new ArrayList<>();
        listView = (XListView) findViewById(R.id.xlistview);
        adapter = new BalanceAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // The first page loads only when a connection exists; otherwise a toast is shown and the
        // list waits for a refresh.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadBalanceList();
        } else {
            MyToast.showMessage(BalanceActivity.this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                // calendar is renewed on every tap, so the listeners compare picks against the
                // time of the latest tap on a date field.
                calendar = Calendar.getInstance();
                // Each dialog is built once, preset to the date of its first opening, and reused
                // after that. The theme depends on whether the device runs Lollipop or later.
                if (startDialog == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startDialog = new DatePickerDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert, startDateListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        startDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, startDateListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
                startDialog.show();
                break;
            case R.id.tv_end_time:
                calendar = Calendar.getInstance();
                if (endDialog == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        endDialog = new DatePickerDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert, endDateListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        endDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, endDateListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
                endDialog.show();
                break;
            case R.id.tv_query:
                String start = startTimeView.getText().toString();
                String end = endTimeView.getText().toString();
                // The labels are filled only by the date listeners after their checks pass, so
                // empty text means no accepted pick yet.
                if ("".equals(start)) {
                    MyToast.showMessage(this, "请选择开始时间");
                } else if ("".equals(end)) {
                    MyToast.showMessage(this, "请选择结束时间");
                } else {
                    // Starts a fresh filtered listing. Clearing the list and resetting page to 1
                    // keeps the new range's rows from being appended to the old ones. Pull-load is
                    // re-enabled in case the previous listing had reached its last page.
                    filtered = true;
                    showLoading = true;
                    balances.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    listView.setPullLoadEnable(true);
                    loadBalanceList();
                }
                break;
        }
    }

    private void loadBalanceList() {
        app = (MyApplication) getApplication();
        // Parameters are rebuilt on each call from page, filtered and the stored range, and
        // RequestSigner adds its own fields before sending.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", page + "");
        if (filtered) {
            params.put("startTime", startTime);
            params.put("endTime", endTime);
        }
        params = RequestSigner.addUserStringParams(params, app);
        // Tagging the request with the activity lets onDestroy cancel it.
        OkGo.post(balanceUrl).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // Clearing showLoading here lets later load-more calls run without the dialog; the
                // dialog instance is created once and reused.
                if (showLoading) {
                    showLoading = false;
                    if (loadingDialog == null) {
                        loadingDialog = CustomLoadingDialog.createDialog(BalanceActivity.this);
                    }
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Any response code other than 1 leaves the list unchanged; onAfter still stops
                // the indicators.
                String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    // pages stays 0 if parsing throws, and then the last-page check below cannot
                    // match.
                    int pages = 0;
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject jsonObject = object.getJSONObject("responseObj");
                        List<Balance> list = (List<Balance>) JsonUtils.parse(jsonObject.toString(), new Balance(), "list", 1);
                        if (list != null) {
                            // The parsed page is copied into balances, which the adapter reads
                            // directly, before the temporary list is cleared.
                            balances.addAll(list);
                            list.clear();
                        }
                        pages = jsonObject.getInt("pages");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With pages = 3, loading page 3 turns off pull-load, and page then becomes 4;
                    // a one-page result turns it off after the first load.
                    if (page == pages) {
                        listView.setPullLoadEnable(false);
                    }
                    page++;
                    // An empty list after this page swaps the list for the no-data text and stops
                    // load-more; otherwise the adapter redraws with the appended rows.
                    if (balances == null || balances.size() == 0) {
                        listView.setPullLoadEnable(false);
                        noDataView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only a toast is shown; page is not advanced, so the next load-more asks for the
                // same page again.
                MyToast.showMessage(BalanceActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs whichever way the request ended, closing the refresh and load-more
                // indicators and the dialog.
                finishRefresh();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Accepts a start day only if its midnight lies before the tap time and before any chosen end.
     * A start on the same day as the end passes because the end is stored as 23:59:59.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so March arrives as 2 and is written as 3. Month and day
            // are not zero-padded. The time-stamped string is what the server receives, while the
            // date-only string is shown on the label.
            String sTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 00:00:00";
            String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            try {
                Date date = startFormat.parse(sTime);
                currentDate = calendar.getTime();
                // Today passes because its midnight is earlier than the current moment; any later
                // day is rejected.
                if (date.before(currentDate)) {
                    if (endDate == null || date.before(endDate)) {
                        startDate = date;
                        startTime = sTime;
                        startTimeView.setText(time);
                    } else {
                        MyToast.showMessage(BalanceActivity.this, "结束时间不能早于开始时间");
                    }
                } else {
                    MyToast.showMessage(BalanceActivity.this, "开始时间不能晚于当前时间");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Accepts an end day that is today or earlier and after any accepted start. The stored time is
     * the last second of that day, so the range covers the whole day.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String sTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 23:59:59";
            String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            try {
                Date date = endFormat.parse(sTime);
                currentDate = calendar.getTime();
                // Today is allowed even though its end-of-day time lies in the future
                if ((year == calendar.get(Calendar.YEAR) && monthOfYear == calendar.get(Calendar.MONTH) &&
                        dayOfMonth == calendar.get(Calendar.DAY_OF_MONTH)) || date.before(currentDate)) {
                    // Comparing start midnight with end 23:59:59 lets both fall on the same day D,
                    // giving a range of one full day.
                    if (startDate == null || startDate.before(date)) {
                        endDate = date;
                        endTime = sTime;
                        endTimeView.setText(time);
                    } else {
                        MyToast.showMessage(BalanceActivity.this, "开始时间不能晚于结束时间");
                    }
                } else {
                    MyToast.showMessage(BalanceActivity.this, "结束时间不能晚于当前时间");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Draws balances directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class BalanceAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private BalanceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return balances == null ? 0 : balances.size();
        }

        @Override
        public Object getItem(int position) {
            return balances == null ? null : balances.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder kept in the view tag, so each call sets every
         * field again for the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_balance, parent, false);
                holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.valuesView = (TextView) convertView.findViewById(R.id.tv_values);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String showTime = TimeUtils.formatRelativeTime(balances.get(position).getCreateTime(), 1);
            holder.timeView.setText(showTime);
            // Types 1 to 10 each map to their own icon. Any other value clears the image, so a
            // recycled row does not keep an earlier icon.
            switch (balances.get(position).getType()) {
                case 1:
                    holder.picView.setImageResource(R.drawable.ic_balance_1);
                    break;
                case 2:
                    holder.picView.setImageResource(R.drawable.ic_balance_2);
                    break;
                case 3:
                    holder.picView.setImageResource(R.drawable.ic_balance_3);
                    break;
                case 4:
                    holder.picView.setImageResource(R.drawable.ic_balance_4);
                    break;
                case 5:
                    holder.picView.setImageResource(R.drawable.ic_balance_5);
                    break;
                case 6:
                    holder.picView.setImageResource(R.drawable.ic_balance_6);
                    break;
                case 7:
                    holder.picView.setImageResource(R.drawable.ic_balance_7);
                    break;
                case 8:
                    holder.picView.setImageResource(R.drawable.ic_balance_8);
                    break;
                case 9:
                    holder.picView.setImageResource(R.drawable.ic_balance_9);
                    break;
                case 10:
                    holder.picView.setImageResource(R.drawable.ic_balance_10);
                    break;
                default:
                    holder.picView.setImageBitmap(null);
                    break;
            }
            int pay = balances.get(position).getPay();
            int income = balances.get(position).getIncome();
            // Amounts are stored in cents
            if (income != 0) {
                holder.valuesView.setText("+" + PriceFormatter.trimTrailingZeros(income / 100.00));
            } else {
                if (pay == 0) {
                    holder.valuesView.setText(PriceFormatter.trimTrailingZeros(pay / 100.00));
                } else {
                    holder.valuesView.setText("-" + PriceFormatter.trimTrailingZeros(pay / 100.00));
                }
            }
            String shortStr = balances.get(position).getDescribes();
            holder.typeView.setText(shortStr);
            return convertView;
        }

        class ViewHolder {
            private TextView timeView;
            private ImageView picView;
            private TextView valuesView;
            private TextView typeView;
        }
    }

    /**
     * Called from onAfter after every request. It stops both list indicators and stamps the header
     * with the current date and time in abbreviated form.
     */
    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (this != null) {
            String text = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            listView.setRefreshTime(text);
        }
    }

    @Override
    public void onRefresh() {
        // filtered is left as it is, so a refresh after a query reloads the same range from page
        // 1.
        boolean connected = NetworkUtils.isNetworkConnected(BalanceActivity.this);
        if (connected) {
            showLoading = true;
            balances.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            listView.setPullLoadEnable(true);
            loadBalanceList();
        } else {
            MyToast.showMessage(BalanceActivity.this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onLoadMore() {
        boolean connected = NetworkUtils.isNetworkConnected(BalanceActivity.this);
        if (connected) {
            loadBalanceList();
        } else {
            MyToast.showMessage(BalanceActivity.this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this activity so their callbacks cannot update the
        // views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

}

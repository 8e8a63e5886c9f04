/*
 * Shows the tracking history of one shipment, identified by the logisticsCode and logisticsNo
 * extras in the launching intent. onCreate or onNewIntent checks those extras, initViews builds
 * the header, copy button and XListView, and requestLogistics posts signed parameters through
 * OkGo. On a success code the response sets company, status and logisticsList, which the inner
 * adapter reads directly to draw a newest-first timeline. Pull-to-refresh clears the list and
 * repeats the request. onDestroy cancels any request still tagged with this activity.
 */
package com.evsalio.lequan.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Logistics;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息页面
 */

public class LogisticsActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

    private TextView tvHeader;
    private TextView tvWaybillNumber;
    private TextView tvCompany;
    private TextView tvCopy;
    /**
     * Shown in place of the list whenever a successful response carries no events.
     */
    private TextView tvNoData;
    private XListView xListView;

    private CustomLoadingDialog loadingDialog;

    /**
     * Both come from intent extras and are sent as request parameters; logisticsNo is also
     * displayed and copied to the clipboard.
     */
    private String logisticsCode;
    private String logisticsNo;
    /**
     * Set only by a successful parse and kept across requests; status "0" or "1" picks the icon of
     * the newest event in the adapter.
     */
    private String status;
    private String company;

    // 请求网址
    private String logisticsUrl = "http://app.example/order/logistics.html?";
    private LogisticsAdapter adapter;
    /**
     * Holds events in server order; the adapter reads this field itself, so reassigning it in
     * parseLogistics and calling notifyDataSetChanged is enough to change what is shown.
     */
    private List<Logistics> logisticsList;
    private MyApplication app;

    // 进入网络请求时的加载页面标志（只执行一次）
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        // 获取跳转到该页所带的数据
        Bundle extras = getIntent().getExtras();
        // The views are built and the first request is sent only when both extras are present;
        // otherwise the activity finishes and shows an error toast.
        if (extras != null) {
            logisticsCode = extras.getString("logisticsCode");
            logisticsNo = extras.getString("logisticsNo");
            if (logisticsCode != null && logisticsNo != null) {
                initViews();    // 初始化控件
            } else {
                finish();
                MyToast.showMessage(this, getString(R.string.program_exception));
            }
        } else {
            finish();
            MyToast.showMessage(this, getString(R.string.program_exception));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Reads the same two extras as onCreate, but the views already exist, so only the
            // request has to run again.
            logisticsCode = intent.getExtras().getString("logisticsCode");
            logisticsNo = intent.getExtras().getString("logisticsNo");
            if (logisticsCode != null && logisticsNo != null) {
                // The views already exist from onCreate, so a new intent updates the waybill
                // text and refetches.
                tvWaybillNumber.setText("运单号：" + logisticsNo);
                if (NetworkUtils.isNetworkConnected(this)) {
                    requestLogistics();
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
            } else {
                finish();
                MyToast.showMessage(this, getString(R.string.program_exception));
            }
        } else {
            finish();
            MyToast.showMessage(this, getString(R.string.program_exception));
        }
    }

    // 初始化控件
    private void initViews() {
        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.logistics_info));
        tvWaybillNumber = (TextView) findViewById(R.id.tv_waybill_number);
        tvWaybillNumber.setText("运单号：" + logisticsNo);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvCopy = (TextView) findViewById(R.id.tv_copy);
        tvCopy.setOnClickListener(this);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        // Created before the adapter is attached, so getCount and the refresh handler always have
        // a list to use.
        logisticsList = new ArrayList<>();
        xListView = (XListView) findViewById(R.id.xlistview);
        adapter = new LogisticsAdapter(this);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        // All events arrive in one response, so there is nothing to page and onLoadMore stays
        // empty.
        xListView.setPullLoadEnable(false);
        if (NetworkUtils.isNetworkConnected(this)) {
            requestLogistics();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * Renders logisticsList as a vertical timeline, with a connecting line above and below each
     * point.
     */
    private class LogisticsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private LogisticsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns zero while the list is null, which can happen after a response whose list
            // parses to null.
            return logisticsList == null ? 0 : logisticsList.size();
        }

        @Override
        public Object getItem(int itemPosition) {
            return logisticsList == null ? null : logisticsList.get(itemPosition);
        }

        @Override
        public long getItemId(int itemId) {
            // Rows have no stable ids, so the position serves as the id.
            return itemId;
        }

        @Override
        public View getView(int itemPosition, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_logistics, parent, false);
                holder = new ViewHolder();
                holder.topLine = convertView.findViewById(R.id.view_top);
                holder.pointIcon = (ImageView) convertView.findViewById(R.id.iv_point);
                holder.bottomLine = convertView.findViewById(R.id.view_bot);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置数据（倒序显示）
            int realPosition = logisticsList.size() - 1 - itemPosition;
            String info = logisticsList.get(realPosition).getRemark();
            holder.infoText.setText(info);
            String time = logisticsList.get(realPosition).getDatetime();
            holder.timeText.setText(time);
            // 设置上下线和点
            if (itemPosition == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                if ("0".equals(status)) {
                    holder.pointIcon.setImageResource(R.drawable.icon_logistics_undone);
                } else if ("1".equals(status)) {
                    holder.pointIcon.setImageResource(R.drawable.icon_logistics_done);
                }
            } else if (itemPosition == logisticsList.size() - 1) {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.INVISIBLE);
                holder.pointIcon.setImageResource(R.drawable.icon_logistics_normal);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.pointIcon.setImageResource(R.drawable.icon_logistics_normal);
            }
            return convertView;
        }

        class ViewHolder {
            private View topLine;
            private ImageView pointIcon;
            private View bottomLine;
            private TextView infoText;
            private TextView timeText;
        }
    }

    // 发送请求，获取物流数据
    private void requestLogistics() {
        // The application object is passed to RequestSigner together with the two shipment
        // parameters to build the signed parameter map.
        app = (MyApplication) getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("logisticsCode", logisticsCode);
        params.put("logisticNo", logisticsNo);
        Map<String, String> paramsSigned = RequestSigner.addSignedUserStringParams(params, app);

        OkGo.post(logisticsUrl)
                .params(paramsSigned)
                .tag(this)
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created only for the first request; later refreshes rely
                        // on the list's pull-to-refresh header.
                        if (firstLoad) {
                            firstLoad = false;
                            loadingDialog = CustomLoadingDialog.createDialog(LogisticsActivity.this);
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String logistics, Call call, Response response) {
                        parseLogistics(logistics, call, response);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(LogisticsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        finishRequest(s, e);
                    }

                    // 解析物流数据
                    public void parseLogistics(String response, Call call, Response response2) {
                        // The code is concatenated into a string so the checks below can compare
                        // it with "1" and "-1" whatever type parse returns.
                        String responseCode = "" + JsonUtils.parse(response, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            //解析Logistics
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONObject objResponseObj = obj.getJSONObject("responseObj");
                                // JSONObject.getString throws when a key is missing. The catch
                                // below then skips the remaining assignments, so company, status
                                // and the list keep their earlier values.
                                company = objResponseObj.getString("company");
                                status = objResponseObj.getString("status");
                                // LogisticsList
                                List<Logistics> logisticsList2 = (List<Logistics>) JsonUtils.parse(objResponseObj.toString(), new Logistics(), "list", 1);
                                //将获得的数据直接赋值
                                logisticsList = logisticsList2;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //判断是否为空或空串
                            if (StringUtils.isNotBlank(company)) {
                                tvCompany.setText("承运公司：" + company);
                                tvCompany.setVisibility(View.VISIBLE);
                            } else {
                                tvCompany.setVisibility(View.GONE);
                            }
                            // Either the list or the no-data text is visible, never both; the
                            // adapter is notified only when there are events to draw.
                            if (logisticsList == null || logisticsList.size() == 0) {
                                tvNoData.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                            } else {
                                tvNoData.setVisibility(View.GONE);
                                xListView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        } else if ("-1".equals(responseCode)) {
                            // A code of "-1" carries a server message that is shown as is; any
                            // other code gets the generic unknown-error toast.
                            String responseMsg = "" + JsonUtils.parse(response, null, "responseMsg", -1);
                            MyToast.showMessage(LogisticsActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(LogisticsActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    // 完成请求
                    public void finishRequest(String s, Exception e) {
                        // The refresh header is stopped on every finished request, and the
                        // first-load dialog is closed if it was ever created.
                        finishRefresh();//完成更新
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_copy:
                // Copies the waybill number as plain text under the label "clipText", then
                // confirms with a toast.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("clipText", logisticsNo);
                clipboardManager.setPrimaryClip(clip);
                MyToast.showMessage(LogisticsActivity.this, "已复制");
                break;
            default:
                break;
        }
    }

    // 停止刷新并更新刷新时间
    private void finishRefresh() {
        // Load-more is stopped too, although it is disabled in initViews.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        if (this != null) {
            // Stamps the header with the time of this refresh as an abbreviated date and time,
            // such as a short month name, the day and the hour.
            String str = DateUtils.formatDateTime(this.getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            xListView.setRefreshTime(str);
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkConnected(this)) {
            // The rows are emptied before the request is sent. If the parse then fails before the
            // list is reassigned, the list stays empty and the no-data text appears.
            logisticsList.clear();
            adapter.notifyDataSetChanged();
            requestLogistics();
        } else {
            MyToast.showMessage(LogisticsActivity.this, getString(R.string.network_is_not_connected));
        }
    }

    /**
     * Pull-load is disabled in initViews, so this callback has nothing to do.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消网络请求
        OkGo.getInstance().cancelTag(this);
    }
}

/*
 * Lists the user's delivery addresses and lets them be added, edited or deleted. loadAddresses
 * fetches the whole list with a signed GET and stores it in addresses, which the adapter reads
 * directly. Tapping a row or the add button opens AddAddressActivity, and a RESULT_OK return
 * clears the list and reloads it. A long press records selectedPosition and opens a confirm popup
 * whose button calls deleteAddress; that method posts the chosen address's id and, on success,
 * removes the row locally without reloading. The back key closes the popup first when it is
 * showing.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Address;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;
import com.evsalio.lequan.view.PromptPopup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AddressActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {
    private TextView titleView;
    private TextView emptyTipView;
    private LinearLayout tipsLayout;
    private ImageView closeIcon;
    private XListView listView;
    private Button addButton;
    private Intent intent;
    private AddressAdapter adapter;
    private CustomLoadingDialog loadingDialog; // 等待进度条对话框
    /**
     * Fetched again before each request and handed to RequestSigner.
     */
    private MyApplication app;
    /**
     * Replaced wholesale by each successful load; the adapter has no copy of its own, so it always
     * renders whatever this field holds.
     */
    private List<Address> addresses;
    private PromptPopup popup;
    /**
     * Index into addresses chosen by the last long press; deleteAddress and its success callback
     * both read it.
     */
    private int selectedPosition; // 列表点击位置
    /**
     * Once the user closes the tips bar, it stays hidden for the rest of this activity, even after
     * later loads.
     */
    private boolean tipsVisible = true; // 提示信息是否可见
    private String listUrl = "https://app.shop.example/address/list.html?";
    private String deleteUrl = "https://app.shop.example/address/delete.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initViews();
    }

    private void initViews () {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.my_address));
        tipsLayout = (LinearLayout) findViewById(R.id.layout_tips);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        emptyTipView = (TextView) findViewById(R.id.tv_no_address);
        listView = (XListView) findViewById(R.id.xlistview);
        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        adapter = new AddressAdapter(this);
        listView.setAdapter(adapter);
        // Both pull gestures are off, so the list changes only through loads started here or from
        // onActivityResult.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                intent.putExtra("flag", "update");
                // The list position is reduced by one before indexing addresses, the same shift
                // the long-press handler applies, so row position 1 opens addresses.get(0).
                intent.putExtra("address", (Serializable) addresses.get(position - 1));
                // The add button also uses request code 0, so onActivityResult reloads the same
                // way after either screen.
                startActivityForResult(intent, 0);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position - 1;
                // A second long press while the popup is open just closes it; otherwise a new
                // popup is created each time.
                if (popup != null && popup.isShowing()) {
                    popup.hideWithAnimation(AddressActivity.this);
                } else {
                    popup = new PromptPopup(AddressActivity.this, "是否确认删除?", "确认", deleteListener);
                    popup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });

        // Without a connection nothing is loaded and the list stays empty until an add or edit
        // screen returns.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadAddresses();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("flag", "add");
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_close:
                // Recorded so that a later successful load does not bring the tips bar back.
                tipsVisible = false;
                tipsLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Left empty because pull refresh and pull load are disabled in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads; a cancelled add or edit leaves the current list as it
        // is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (NetworkUtils.isNetworkConnected(this)) {
                        // addresses is null when no load has succeeded yet.
                        if (addresses != null) {
                            addresses.clear();
                        }
                        // Notifying before the reload empties the rows at once, instead of leaving
                        // stale entries on screen while the request runs.
                        adapter.notifyDataSetChanged();
                        loadAddresses();
                    }
                    break;
            }
        }
    }

    /**
     * 自定义适配器
     */
    private class AddressAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private AddressAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 before the first successful load, so the adapter can be attached before
            // any data exists.
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses == null ? null : addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder viewHolder;
            // Rows are inflated only when no recycled view is offered; the holder stored in the
            // tag avoids repeating the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_address, parent, false);
                viewHolder = new AddressViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AddressViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(addresses.get(position).getConsigneeName());
            viewHolder.phoneView.setText(addresses.get(position).getPhone());
            if (addresses.get(position).getIs_default() == 1) {
                // 默认地址
                viewHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // default tag shows.
                viewHolder.tagView.setVisibility(View.INVISIBLE);
            }

            String provinceName = addresses.get(position).getProvinceName(); // 省
            String cityName = addresses.get(position).getCityName(); // 市
            String areaName = addresses.get(position).getAreaName(); // 区
            String houseNum = addresses.get(position).getAddressDetails(); // 门牌号等
            // When the province and city names are equal, the city is left out: province "X", city
            // "X", area "Y" and detail "Z" show "XYZ" rather than "XXYZ". provinceName must be
            // non-null.
            if (provinceName.equals(cityName)) {
                viewHolder.addressView.setText(provinceName + areaName + houseNum);
            } else {
                viewHolder.addressView.setText(provinceName + cityName + areaName + houseNum);
            }

            return convertView;
        }

        class AddressViewHolder {
            private TextView nameView;
            private TextView phoneView;
            private TextView tagView;
            private TextView addressView;
        }
    }

    /**
     * 加载收货地址列表
     */
    private void loadAddresses() {
        app = (MyApplication) getApplication(); // 获取全局对象数据
        Map<String, Object> params = new HashMap<>(); // 创建查询参数
        // The parameter map is empty; RequestSigner.buildSignedQuery turns listUrl, that map and
        // the application object into the final GET URL.
        String finalUrl = RequestSigner.buildSignedQuery(listUrl, params, app);

        GetRequest getRequest = OkGo.get(finalUrl).tag(this);
        getRequest.execute(new StringCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                finishLoading(s, e);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response);
            }

            @Override
            public void onBefore(BaseRequest request) {
                // 使用自定义对话框
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(AddressActivity.this);
                }
                // The dialog appears on every load request here, not only the first.
                loadingDialog.show();
            }

            public void finishLoading(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            public void handleResponse(String s, Call call, Response response) {
                // Called before the body is checked, so the list indicators stop even when the
                // body is blank.
                stopRefresh();
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        // 返回结果成功
                        addresses = (List<Address>) JsonUtils.parse(s, new Address(), "responseObj", 1);
                        if (addresses == null || addresses.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            // The tips bar is shown only with a non-empty list, and only if the
                            // user has not closed it.
                            if (tipsVisible) {
                                tipsLayout.setVisibility(View.VISIBLE);
                            }
                            listView.setVisibility(View.VISIBLE);
                            emptyTipView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    MyToast.showMessage(AddressActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            }
        });
    }

    private void deleteAddress() {
        app = (MyApplication) getApplication(); // 获取全局对象数据
        Map<String, String> params = new HashMap<>();
        // selectedPosition must still index the address chosen by the long press; the callback
        // reads it again when the response arrives.
        params.put("id", addresses.get(selectedPosition).getId());
        // Built with addUserStringParams and the application object, unlike the goods request,
        // which uses addCommonStringParams.
        Map<String, String> signedParams = RequestSigner.addUserStringParams(params, app);

        PostRequest postRequest = OkGo.post(deleteUrl).params(signedParams).tag(this);
        postRequest.execute(new StringCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                finishLoading(s, e);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response);
            }

            @Override
            public void onBefore(BaseRequest request) {
                // 使用自定义对话框
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(AddressActivity.this);
                }
                loadingDialog.show();
            }

            public void finishLoading(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            public void handleResponse(String s, Call call, Response response) {
                if (StringUtils.isNotBlank(s)) {
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if ("1".equals(responseCode)) {
                        // 返回结果成功
                        addresses.remove(selectedPosition);
                        if (addresses.size() == 0) {
                            // Deleting the last address also hides the tips bar and shows the
                            // empty-state text.
                            tipsLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyTipView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    MyToast.showMessage(AddressActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            }
        });
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (this!= null) {
            // The refresh time shows the abbreviated date and time at which the response arrived.
            String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            listView.setRefreshTime(time);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Only the key release is checked; when the popup is open, it is closed and the event is
        // consumed so the back press does not reach the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && popup != null && popup.isShowing()) {
            popup.hideWithAnimation(AddressActivity.this);
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending list or delete request tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network is checked when the user confirms, not when the popup opens.
            if (NetworkUtils.isNetworkConnected(AddressActivity.this)) {
                deleteAddress();
            } else {
                MyToast.showMessage(AddressActivity.this, getString(R.string.network_is_not_connected));
            }
            // The popup closes whether or not the delete request was sent.
            popup.hideWithAnimation(AddressActivity.this);
        }
    };
}

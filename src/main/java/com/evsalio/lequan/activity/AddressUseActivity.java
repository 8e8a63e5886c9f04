/*
 * Shows the user's saved delivery addresses, fetched from the server, and returns the one tapped
 * to the calling screen. initViews wires the list and, if the network is up, calls
 * loadAddressList. That method sends a signed GET, and its callback stores the parsed list in the
 * addresses field, which the inner adapter reads directly for every row. Tapping a row puts that
 * Address in the result intent under "address" with RESULT_OK and finishes. The add button opens
 * AddAddressActivity with request code 0, and an OK result from it clears and reloads the list.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Address;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @describe 功能  描述     收货地址
 */
public class AddressUseActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

    private TextView titleView, emptyView;//标题、空视图
    private Button addButton;//添加地址
    private XListView listView;
    private AddressAdapter adapter;
    /**
     * Shared by the network callback and the adapter; null until the first successful load, and
     * replaced as a whole on each later one.
     */
    private List<Address> addresses;
    private MyApplication app;
    private CustomLoadingDialog loadingDialog;
    /**
     * Reused both for the result returned to the caller and for launching the add screen.
     */
    private Intent intent;
    /**
     * Base address handed to RequestSigner together with an empty parameter map on every load.
     */
    private String addressListUrl = "https://app.shop.example/address/list.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.choose_my_address));
        emptyView = (TextView) findViewById(R.id.tv_no_address);
        listView = (XListView) findViewById(R.id.xlistview);
        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        adapter = new AddressAdapter(this);
        listView.setAdapter(adapter);
        // Pull refresh and load-more are switched off here, which matches the empty onRefresh and
        // onLoadMore below.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                // The list position is shifted down by one before indexing addresses, so row
                // position 1 maps to addresses.get(0). The cast relies on Address being
                // Serializable so it can travel in the intent.
                intent.putExtra("address", (Serializable) addresses.get(position - 1));
                setResult(RESULT_OK, intent);
                AddressUseActivity.this.finish();
            }
        });

        // Without a connection nothing is requested, addresses stays null, and the adapter reports
        // zero rows.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadAddressList();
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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result triggers a reload, so cancelling the add screen leaves the current
        // list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Matches the request code 0 passed to startActivityForResult in onClick.
                case 0:
                    if (NetworkUtils.isNetworkConnected(this)) {
                        // Clearing and notifying first empties the visible rows while the new
                        // request runs. The null check covers a first load that never succeeded.
                        if (addresses != null) {
                            addresses.clear();
                        }
                        adapter.notifyDataSetChanged();
                        loadAddressList();
                    }
                    break;
            }
        }
    }

    private void loadAddressList() {
        //从全局变量中获取相关值
        app = (MyApplication) getApplication();
        HashMap<String, Object> params = new HashMap<>();
        // The request is tagged with this activity so onDestroy can cancel it by the same tag.
        OkGo.get(RequestSigner.buildSignedQuery(addressListUrl, params, app)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created once and reused by later loads such as the reload
                        // after adding an address.
                        if (loadingDialog == null) loadingDialog = CustomLoadingDialog.createDialog(AddressUseActivity.this);
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Prefixing with an empty string turns any parsed value into text. If
                        // parse yields null, the code becomes the string "null", which matches
                        // neither branch and shows the unknown-error toast.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            // The adapter reads this field, so assigning it and then calling
                            // notifyDataSetChanged is what makes the new rows appear.
                            addresses = (List) JsonUtils.parse(s, new Address(),
                                    "responseObj", 1);
                            // An empty or missing list hides the ListView and shows the no-address
                            // text instead.
                            if (addresses == null || addresses.size() == 0) {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        } else if ("-1".equals(responseCode)) {
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(AddressUseActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(AddressUseActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Dismisses the dialog opened in onBefore on both the success path and the
                        // error path.
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(AddressUseActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }
                });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stops any refresh or load-more animation and stamps the list with the current local date and
     * time in abbreviated form.
     */
    private void updateListState() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (this != null) {
            //获取系统时间
            String refreshTime = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            listView.setRefreshTime(refreshTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still carrying this activity's tag, so their callbacks do not reach
        // views after the activity is gone.
        OkGo.getInstance().cancelTag(this);
    }

    private class AddressAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private AddressAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports zero rows until the first load has stored a list.
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses == null ? null : addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; addresses carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so the four lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_address, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
                holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(addresses.get(position).getConsigneeName());
            holder.phoneText.setText(addresses.get(position).getPhone());
            // Only the value 1 marks the default address. INVISIBLE rather than GONE keeps the
            // tag's space, so rows stay aligned.
            if (addresses.get(position).getIs_default() == 1) {
                holder.tagText.setVisibility(View.VISIBLE);
            } else {
                holder.tagText.setVisibility(View.INVISIBLE);
            }
            String provinceName = addresses.get(position).getProvinceName();
            String cityName = addresses.get(position).getCityName();
            String areaName = addresses.get(position).getAreaName();
            String addressDetails = addresses.get(position).getAddressDetails();
            // When province and city are equal, the city is left out to avoid repeating the name.
            // For example, province "P", city "P", area "A" and details "D" display as "PAD",
            // while a city "C" gives "PCAD".
            if (provinceName.equals(cityName)) {
                holder.addressText.setText(provinceName + areaName + addressDetails);
            } else {
                holder.addressText.setText(provinceName + cityName + areaName + addressDetails);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView nameText, phoneText, tagText, addressText;
        }
    }
}

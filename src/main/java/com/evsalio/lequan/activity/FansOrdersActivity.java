/*
 * Lists the orders placed by the current user's fans, ten per page, with pull-to-refresh and
 * load-more. Tapping an order opens FansOrderDetailActivity with that order's number. loadOrders
 * sends a signed request for pageNumber, appends the returned list, advances the counter and turns
 * off load-more after the last page. onRefresh clears the list and resets the counter before
 * calling it, while onLoadMore calls it unchanged. OrderAdapter formats each order's nickname,
 * number, creation time and two cent amounts as yuan.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.FansOrderDetail;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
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
 * 粉丝订单：达人的粉丝下的订单，分页列出；点一单看它的详情（FansOrderDetailActivity）。
 */
public class FansOrdersActivity extends BaseActivity implements XListView.OnXListViewListener {

	private TextView headerView;
	private XListView listView;
	private TextView emptyView;
	private List<FansOrderDetail> orders = new ArrayList<>();
	private OrderAdapter adapter;
	private MyApplication app;
	private String ordersUrl = "http://app.fansmall.example/userFans/orderList.html?";
	/**
	 * Used from getView to format creation times, in the device's default time zone.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * The next page to request; it advances only after a response parses successfully.
	 */
	private int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_orders);
		app = (MyApplication) getApplication();

		initHeader();
		listView = (XListView) findViewById(R.id.xlistview);
		emptyView = (TextView) findViewById(R.id.tv_no_data);
		adapter = new OrderAdapter(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FansOrdersActivity.this, FansOrderDetailActivity.class);
				// Subtracting one skips the XListView header row, so the first order sits at
				// position 1.
				intent.putExtra("orderNo", orders.get(position - 1).getOrderNo());
				startActivity(intent);
			}
		});
		// Only this first load checks connectivity; onRefresh and onLoadMore send their request
		// directly.
		if (NetworkUtils.isNetworkConnected(this)) {
			loadOrders();
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.fans_orders));
	}

	private void loadOrders() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "10");
		params.put("pageNumber", "" + pageNumber);
		// Replaces params with the signed map, which adds the user parameters taken from the
		// application object.
		params = RequestSigner.addSignedUserStringParams(params, app);
		OkGo.post(ordersUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
				if ("1".equals(responseCode)) {
					try {
						String responseObj = new JSONObject(s).getJSONObject("responseObj").toString();
						List<FansOrderDetail> list = (List<FansOrderDetail>) JsonUtils.parse(responseObj, new FansOrderDetail(), "list", 1);
						if (list != null) {
							orders.addAll(list);
						}
						// For example, with pages 2, the reply for page 2 switches load-more off
						// and pageNumber becomes 3.
						if (pageNumber >= new JSONObject(responseObj).getInt("pages")) {
							listView.setPullLoadEnable(false);
						}
						pageNumber++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					emptyView.setVisibility(orders.size() == 0 ? View.VISIBLE : View.GONE);
					// The empty text and the list swap visibility, so only one of them is shown at
					// a time.
					listView.setVisibility(orders.size() == 0 ? View.GONE : View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else if ("-1".equals(responseCode)) {
					MyToast.showMessage(FansOrdersActivity.this, "" + JsonUtils.parse(s, null, "responseMsg", -1));
				} else {
					MyToast.showMessage(FansOrdersActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(FansOrdersActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			}

			@Override
			public void onAfter(String s, Exception e) {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Clearing and notifying first removes the old rows before the first page is requested
		// again.
		orders.clear();
		adapter.notifyDataSetChanged();
		pageNumber = 1;
		listView.setPullLoadEnable(true);
		loadOrders();
	}

	@Override
	public void onLoadMore() {
		loadOrders();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkGo.getInstance().cancelTag(this);
	}

	private class OrderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private OrderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int i) {
			return orders.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Rows are reused without a holder, so each child view is looked up again on every
			// bind.
			if (view == null) {
				view = inflater.inflate(R.layout.item_fans_order, viewGroup, false);
			}
			FansOrderDetail order = orders.get(i);
			((TextView) view.findViewById(R.id.tv_name)).setText(order.getNickname());
			((TextView) view.findViewById(R.id.tv_order_number)).setText(order.getOrderNo());
			((TextView) view.findViewById(R.id.tv_time)).setText(dateFormat.format(new Date(order.getCreateTime())));
			((TextView) view.findViewById(R.id.tv_order_money)).setText("￥" + PriceFormatter.trimTrailingZeros(order.getOrderMoney() / 100.0));
			((TextView) view.findViewById(R.id.tv_money)).setText("￥" + PriceFormatter.trimTrailingZeros(order.getMasterMoney() / 100.0));
			return view;
		}
	}
}

/*
 * Shows the user's messages one category at a time: tapping one of four category rows highlights
 * it and posts a signed list request for that category. The reply refreshes the unread markers and
 * the shared messages list that MessageAdapter draws. Tapping a row hands its Message to
 * openMessage, which picks one target screen from the first non-blank field. Category index i is
 * shared by KINDS, KIND_VIEWS, UNREAD_VIEWS and the reply's flags. currentKind records the
 * selected index so replies for an older selection are ignored, and requests carry this activity
 * as tag so onDestroy can cancel them.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Message;
import com.evsalio.lequan.entity.MessageStatus;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息中心：按类别（优惠、物流、系统、资金）列出用户的消息，未读的类别带未读标记；
 * 点击消息按其字段跳转（商品、网页、拼团、物流），同推送消息的点击
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Parallel arrays indexed by category: KINDS[i] is the request value for the row whose text is
	 * KIND_VIEWS[i] and whose marker is UNREAD_VIEWS[i], and onClick passes that same i, so
	 * reordering one array means reordering all three and the flags array in loadMessages.
	 */
	private static final String[] KINDS = {"discount", "logistics", "system", "money"};
	private static final int[] KIND_VIEWS = {R.id.tv_discount, R.id.tv_logistics, R.id.tv_system, R.id.tv_money};
	private static final int[] UNREAD_VIEWS = {R.id.tv_discount_unread, R.id.tv_logistics_unread, R.id.tv_system_unread,
			R.id.tv_money_unread};

	private TextView headerView;
	private ListView listView;
	private TextView emptyView;
	private MessageAdapter adapter;
	/**
	 * Backing list for MessageAdapter; it is cleared and refilled in place on each successful
	 * reply, and item clicks index into it by position.
	 */
	private List<Message> messages = new ArrayList<>();
	private int currentKind;
	private MyApplication app;
	private Intent intent;
	private String messageListUrl = "https://app.mall.example/message/list.html?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		app = (MyApplication) getApplication();

		initHeader();
		initViews();
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.message_center));
	}

	private void initViews() {
		findViewById(R.id.ll_discount).setOnClickListener(this);
		findViewById(R.id.ll_logistics).setOnClickListener(this);
		findViewById(R.id.ll_system).setOnClickListener(this);
		findViewById(R.id.ll_money).setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.tv_no_data);
		listView = (ListView) findViewById(R.id.lv_message);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				openMessage(messages.get(position));
			}
		});
		selectKind(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_discount:
			selectKind(0);
			break;
		case R.id.ll_logistics:
			selectKind(1);
			break;
		case R.id.ll_system:
			selectKind(2);
			break;
		case R.id.ll_money:
			selectKind(3);
			break;
		}
	}

	/**
	 * currentKind is set first, so a reply still pending for an earlier tap no longer matches it.
	 * Every row is recoloured, not just the new one: with kind 2, rows 0, 1 and 3 get the title
	 * colour and row 2 the red one.
	 */
	private void selectKind(int kind) {
		currentKind = kind;
		for (int i = 0; i < KIND_VIEWS.length; i++) {
			((TextView) findViewById(KIND_VIEWS[i])).setTextColor(ContextCompat.getColor(this,
					i == kind ? R.color.lequan_red : R.color.lequan_header_title));
		}
		if (NetworkUtils.isNetworkConnected(this)) {
			loadMessages();
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
	}

	/**
	 * 查询当前类别的消息；该类别的消息随之成为已读
	 */
	private void loadMessages() {
		// Captures the category for this request: if the user taps logistics (1) and then system
		// (2), the logistics reply sees 1 != 2 and is dropped, so it cannot overwrite the system
		// list.
		final int kind = currentKind;
		Map<String, String> map = new HashMap<>();
		map.put("kind", KINDS[kind]);
		OkGo.<String>post(messageListUrl)
				.params(RequestSigner.addSignedUserStringParams(map, app))
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						if (kind != currentKind) {
							return;
						}
						// The parsed code is compared as text with "1"; any other value keeps the
						// current list and shows responseMsg from the reply.
						String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
						if ("1".equals(responseCode)) {
							// Cleared before parsing, and the empty view and refresh below run
							// after the catch, so a reply that fails to parse ends with an empty
							// list and the empty view shown.
							messages.clear();
							try {
								JSONObject responseObj = new JSONObject(s).getJSONObject("responseObj");
								MessageStatus status = new Gson().fromJson(responseObj.getJSONObject("msgStatus").toString(),
										MessageStatus.class);
								// Flags follow the same category order as UNREAD_VIEWS; a flag of
								// 0 shows that category's marker and any other value hides it.
								int[] flags = {status.getMsgDiscount(), status.getMsgLogistics(), status.getMsgSystem(),
										status.getMsgMoney()};
								for (int i = 0; i < flags.length; i++) {
									findViewById(UNREAD_VIEWS[i]).setVisibility(flags[i] == 0 ? View.VISIBLE : View.GONE);
								}
								List<Message> list = (List<Message>) JsonUtils.parse(responseObj.toString(), new Message(), "list", 1);
								if (list != null) {
									messages.addAll(list);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							emptyView.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							MyToast.showMessage(MessageActivity.this, JsonUtils.parse(s, null, "responseMsg", -1) + "");
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(MessageActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
					}
				});
	}

	/**
	 * 按消息的字段跳转：商品详情、H5页面、拼团详情、物流
	 */
	private void openMessage(Message message) {
		// Checks run in fixed priority: a message with both a commodity id and a url opens the
		// goods detail, not the web page. Logistics needs both code and number; a message with
		// none of these fields does nothing.
		if (StringUtils.isNotBlank(message.getCommodityid())) {
			intent = new Intent(this, GoodDetailActivity.class);
			intent.putExtra("commodityId", message.getCommodityid());
		} else if (StringUtils.isNotBlank(message.getUrl())) {
			intent = new Intent(this, WebGoodsH5Activity.class);
			intent.putExtra("linkUrl", message.getUrl());
		} else if (StringUtils.isNotBlank(message.getGroupid())) {
			intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("groupBuyId", message.getGroupid());
		} else if (StringUtils.isNotBlank(message.getLogisticsCode()) && StringUtils.isNotBlank(message.getLogisticNo())) {
			intent = new Intent(this, LogisticsActivity.class);
			intent.putExtra("logisticsCode", message.getLogisticsCode());
			intent.putExtra("logisticsNo", message.getLogisticNo());
		} else {
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this activity, so their callbacks do not touch
		// views after destruction.
		OkGo.getInstance().cancelTag(this);
	}

	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		private MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view in the row is set on each call, including the image
			// visibility left over from the previous message.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_message, parent, false);
			}
			Message message = messages.get(position);
			((TextView) convertView.findViewById(R.id.tv_body)).setText(message.getBody());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(message.getStart_time());
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			if (message.getImg() != null) {
				imageView.setVisibility(View.VISIBLE);
				// The message's image path is appended to a fixed image host; a null path hides
				// the image view instead.
				imageLoader.displayImage("http://img.mall.example" + message.getImg(), imageView);
			} else {
				imageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}

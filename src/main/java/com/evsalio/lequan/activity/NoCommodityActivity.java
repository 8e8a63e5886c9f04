/*
 * Shows a result screen for a search that found nothing, with a grid of up to six recommended
 * commodities below it. On start it checks connectivity and then sends a GET request to a URL
 * built by RequestSigner. Gson turns each object in the JSON array under responseObj into a
 * Commodity, which is stored in the commodities list. The inner adapter reads that list directly
 * for its count, items and cell contents. Tapping a cell opens GoodDetailActivity with that item's
 * id. If the device is offline or the request fails, the recommendation section is hidden.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyGridView;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.SelfAdaptionImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询不到商品时的结果页
 * 
 */
public class NoCommodityActivity extends BaseActivity {
	private TextView titleText;
	private LinearLayout recommendLayout;
	private MyGridView gridView;
	/**
	 * The adapter and the click listener both read this list, and grid positions index straight
	 * into it.
	 */
	private List<Commodity> commodities;
	private CommodityAdapter adapter;
	private CustomLoadingDialog loadingDialog;
	private final String commodityUrl = "http://app.mall.example/shopRecommend/selCommodity.html?";
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_commodity);
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_header);
		titleText.setText(getString(R.string.query_result));
		recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
		gridView = (MyGridView) findViewById(R.id.mGridView);
		// A transparent selector removes the default highlight on tapped cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		commodities = new ArrayList<Commodity>();
		adapter = new CommodityAdapter(NoCommodityActivity.this);
		gridView.setAdapter(adapter);
		commodities = new ArrayList<Commodity>();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(NoCommodityActivity.this, GoodDetailActivity.class);
				intent.putExtra("commodityId", commodities.get(position).getId());
				startActivity(intent);
			}
		});
		// Images are cached on disk but not in memory. The same placeholder is shown while
		// loading, for an empty URI and on failure.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_200_200).showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
		if (NetworkUtils.isNetworkConnected(NoCommodityActivity.this)) {
			loadCommodities();
		} else {
			recommendLayout.setVisibility(View.GONE);
			MyToast.showMessage(NoCommodityActivity.this, getString(R.string.network_is_not_connected));
		}
	}

	// 加载商品
	private void loadCommodities() {
		// The tag lets onDestroy cancel this request if the screen closes first.
		GetRequest request = OkGo.get(RequestSigner.appendSignParams(commodityUrl)).tag(this);
		request.execute(new StringCallback() {

			@Override
			public void onAfter(String s, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onBefore(BaseRequest request) {
				// The dialog is created once and reused, and onAfter dismisses it when the call
				// ends.
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(NoCommodityActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				recommendLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String s, Call call, Response response) {
				JSONArray arr;
				JSONObject obj;
				try {
					obj = new JSONObject(s);
					// If responseObj is missing or is not an array, getJSONArray throws before
					// clear runs, so the previous list stays as it was.
					arr = obj.getJSONArray("responseObj");
					commodities.clear();
					for (int i = 0; i < arr.length(); i++) {
						// Parsing stops after six items; for example, an array of ten yields only
						// indices 0 to 5.
						if (i == 6) {
							break;
						}
						obj = arr.getJSONObject(i);
						Commodity commodity = new Gson().fromJson(obj.toString(), Commodity.class);
						commodities.add(commodity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The grid is refreshed only when at least one item is in the list.
				if (commodities != null && commodities.size() != 0) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private class CommodityAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private CommodityAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commodities.size();
		}

		@Override
		public Object getItem(int position) {
			return commodities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated and its child views cached in a ViewHolder only when no recycled
			// view is offered. Otherwise the holder is taken from the recycled view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_goods_recommend, null);
				holder = new ViewHolder();
				holder.imageView = (SelfAdaptionImageView) convertView.findViewById(R.id.siv_pic);
				holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.currentPriceText = (TextView) convertView.findViewById(R.id.tv_c_price);
				holder.originalPriceText = (TextView) convertView.findViewById(R.id.tv_o_price);
				holder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage("http://img.mall.example" + commodities.get(position).getCommodityImages(), holder.imageView, imageOptions);
			holder.descText.setText(commodities.get(position).getCommodityName());
			// Prices are integers in hundredths, and dividing by 100D gives the displayed amount;
			// for example, 1990 becomes 19.9 before PriceFormatter formats it.
			int oPrice = commodities.get(position).getOprice();
			int cPrice = commodities.get(position).getCprice();
			holder.currentPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(cPrice / 100D));
			// The old price and the discount appear only when the original price is above the
			// current one. Both branches set visibility because a recycled cell may still show
			// state from another item.
			if (oPrice > cPrice) {
				holder.originalPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(oPrice / 100D));
				// setFlags replaces the paint's flags, leaving only strike-through and
				// anti-aliasing.
				holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.originalPriceText.setVisibility(View.VISIBLE);
				// Integer division gives the discount in tenths, rounded down; for example,
				// current 750 over original 1000 gives 7500 / 1000 = 7.
				holder.discountText.setText(cPrice * 10 / oPrice + "折");
				holder.discountText.setVisibility(View.VISIBLE);
			} else {
				holder.originalPriceText.setVisibility(View.GONE);
				// INVISIBLE keeps the discount label's space in the layout, while the original
				// price collapses with GONE.
				holder.discountText.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Holds a cell's child views so they are looked up only once per inflated cell.
		 */
		class ViewHolder {
			private SelfAdaptionImageView imageView;
			private TextView descText;
			private TextView currentPriceText;
			private TextView originalPriceText;
			private TextView discountText;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request tagged with this activity so its callbacks do not run after the
		// screen is destroyed.
		OkGo.getInstance().cancelTag(this);
	}
}

/*
 * Shows the signed-in user's shopping cart as a two-column grid list, falling back to an empty row
 * and up to six recommended commodities when the cart has no goods. loadCart is the refresh path:
 * it requests recommendations until a non-empty list has arrived, reads the token from the
 * application, and either fetches the cart list or clears the rows. Each cart change request
 * (quantity, checked flag, check all, remove one or many) broadcasts changeGood inside the app and
 * then calls loadCart, so rows and totals are redrawn from the server's answer rather than patched
 * locally. CartAdapter keeps two per-position maps: one mirrors the server's checked flags used
 * for checkout, the other holds the local edit-mode selection used for delete and collect. The
 * fields allChecked, allSelected and noneSelected mirror those maps for the footer icons and guard
 * the footer actions.
 */
package com.evsalio.lequan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.entity.ShoppingCartGood;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PromptPopup;
import com.evsalio.lequan.view.RefreshHeaderView;
import com.evsalio.lequan.view.SelfAdaptionImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 * 
 */
public class ShoppingcartActivity extends BaseActivity implements OnClickListener {

	private TextView titleText;
	private TextView editText;
	private TextView buyText;
	private TextView deleteText;
	private TextView collectionText;
	private TextView moneyText;
	/**
	 * Shows cart rows when the cart has goods; otherwise it shows an empty row, a header and the
	 * recommendation cells.
	 */
	private RecyclerView recyclerView;
	private CartAdapter adapter;
	private RelativeLayout editBar;
	private LinearLayout addonLayout;
	private LinearLayout buyLayout;
	private LinearLayout infoLayout;
	private ImageView checkAllIcon;// 勾选所有的控件
	private FrameLayout editLayout;
	private TwinklingRefreshLayout refreshLayout;
	private ImageView selectAllIcon; // 全选图标
	/**
	 * The last cart list parsed from the server. The adapter keeps its own copy through setGoods,
	 * and the delete, collect, check-all and checkout handlers index this list with the same
	 * positions the adapter's maps use.
	 */
	private List<ShoppingCartGood> cartGoods;
	/**
	 * Up to six recommended commodities. CartAdapter reads this list directly, using the row
	 * position minus two.
	 */
	private List<Commodity> recommendGoods;
	private MyApplication app;
	/**
	 * Shared by every navigation and broadcast in this class; each use assigns a new Intent before
	 * filling it.
	 */
	private Intent intent;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in initViews and reused by both the cart row and the recommendation cell image
	 * loads.
	 */
	private DisplayImageOptions imageOptions;
	// 加载对话框
	private CustomLoadingDialog loadingDialog;
	/**
	 * Held per activity instance, so the popup reference does not outlive this instance.
	 */
	PromptPopup confirmDialog;
	// 刷新购物车
	private BroadcastReceiver refreshReceiver;
	// 已登录的用户的标识
	private String userToken;

	/**
	 * The recommend and list URLs are fetched with GET through RequestSigner; the other six
	 * endpoints are posted with signed form parameters.
	 */
	private String recommendUrl = "https://www.store.example/shopRecommend/selCommodity.html?";
	private String listUrl = "https://www.store.example/shopping/list.html?";
	private String deleteUrl = "https://www.store.example/shopping/delete.html?";
	private String checkUrl = "https://www.store.example/shopping/check.html?";
	private String checkAllUrl = "https://www.store.example/shopping/checkAll.html?";
	private String collectUrl = "https://www.store.example/shopping/joinCollections.html?";
	private String deleteUserShopsUrl = "https://www.store.example/shopping/delUserShops.html?";
	private String quantityUrl = "https://www.store.example/shopping/quantity.html?";

	// 是否推荐列表了
	private boolean recommendLoaded = false;
	// 全选勾选
	private boolean allChecked = false;
	/**
	 * allSelected and noneSelected are both false when only some rows are selected.
	 * updateSelectAllState and the select-all icon handler keep them in step with selectedMap, and
	 * setGoods resets them to the none-selected state.
	 */
	private boolean allSelected = false; // 适配器数据是否全选
	/**
	 * The delete and collect handlers refuse to run while this is true and show a prompt instead.
	 */
	private boolean noneSelected = true; // 适配器数据是否全部不选
	// 编辑模式
	private boolean editMode = false;
	// 订单总金额
	private int totalPrice = 0;
	// 商品Id
	private String selectedCommodityId;
	// 商品库存Id
	private String selectedInventoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);

		// initViews also registers the receiver and performs the first load, so it has to run
		// after setContentView has inflated the views it looks up.
		initViews();
	}

	/**
	 * Binds the header, edit bar, footer and list, sets up pull-to-refresh so it only reloads the
	 * cart, and registers the account broadcast receiver. The order matters because loadCart at
	 * the end touches editLayout, refreshLayout, selectAllIcon and the adapter, all of which must
	 * already exist by then.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_header);
		titleText.setText(getString(R.string.tab_shopping_cart));

		editLayout = (FrameLayout) findViewById(R.id.layout_do);
		editLayout.setOnClickListener(this);
		// The edit button stays hidden until loadCartList finds at least one cart good.
		editLayout.setVisibility(View.GONE);

		// 编辑键
		editText = (TextView) findViewById(R.id.tv_do);
		editText.setText(getString(R.string.edit));

		editBar = (RelativeLayout) findViewById(R.id.rl_edit);
		infoLayout = (LinearLayout) findViewById(R.id.ll_info);

		deleteText = (TextView) findViewById(R.id.tv_delete);
		deleteText.setOnClickListener(this);

		collectionText = (TextView) findViewById(R.id.tv_collection);
		collectionText.setOnClickListener(this);

		addonLayout = (LinearLayout) findViewById(R.id.ll_addon_item);
		addonLayout.setOnClickListener(this);

		buyLayout = (LinearLayout) findViewById(R.id.ll_buy);

		checkAllIcon = (ImageView) findViewById(R.id.iv_all_checked);
		checkAllIcon.setOnClickListener(this);

		selectAllIcon = (ImageView) findViewById(R.id.iv_all_selected);
		selectAllIcon.setOnClickListener(this);

		moneyText = (TextView) findViewById(R.id.tv_money);
		buyText = (TextView) findViewById(R.id.tv_buy);

		RefreshHeaderView headerView = new RefreshHeaderView(this);
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setEnableRefresh(true);
		// Only pull-down refresh is used; the whole cart comes back in one request, so there is no
		// further page to load.
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setHeaderView(headerView);
		refreshLayout.setOverScrollRefreshShow(false);
		refreshLayout.setFloatRefresh(false);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				loadCart();
			}
		});
		// 结果展示列表
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The lookup asks the adapter for the row type, so it relies on the adapter field,
				// which is assigned below before the list is first laid out.
				int type = adapter.getItemViewType(position);
				// A recommendation item takes one of the two grid columns so recommendations sit
				// two per row; every other type spans the full width.
				return type == CartAdapter.VIEW_TYPE_RECOMMEND_ITEM ? 1 : 2;
			}
		});
		recyclerView.setLayoutManager(layoutManager);

		// Created before the adapter, which reads recommendGoods in getItemCount and
		// getItemViewType from its first use.
		cartGoods = new ArrayList<>();
		recommendGoods = new ArrayList<>();
		adapter = new CartAdapter(this);
		recyclerView.setAdapter(adapter);

		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading_200_200) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_loading_200_200) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.build();

		// Reloads the cart whenever an account broadcast arrives; it stays registered until
		// onDestroy.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				loadCart();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("account");
		this.registerReceiver(refreshReceiver, filter);

		// First load; it also starts the recommendation request.
		loadCart();

	}

	/**
	 * Dispatches footer and header clicks. Delete and collect act on the local edit selection,
	 * while the check-all icon acts on every row and sends the new flag to the server.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_addon_item:
			// 跳到加单界面
			intent = new Intent(this, AddOnItemAvtivity.class);
			// Passed in the same integer units as the cart prices, before the division by 100.0
			// used for display.
			intent.putExtra("money", totalPrice);
			startActivity(intent);
			break;
		case R.id.iv_all_selected:
			// Toggles the whole local selection; notifyDataSetChanged redraws each checkbox, since
			// in edit mode the boxes read selectedMap.
			if (allSelected) {
				allSelected = false;
				noneSelected = true;
				selectAllIcon.setImageResource(R.drawable.icon_selected_n);
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
			} else {
				allSelected = true;
				noneSelected = false;
				selectAllIcon.setImageResource(R.drawable.icon_selected_s);
				adapter.selectAll();
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_delete:
			// 删除功能
			if (noneSelected) {
				MyToast.showMessage(ShoppingcartActivity.this, "请选择商品");
			} else {
				if (noneSelected) {
					MyToast.showMessage(ShoppingcartActivity.this, "请选择商品");
				} else {
					int size = cartGoods.size();
					if (size > 0) {
						StringBuffer inventoryIds = new StringBuffer();
						for (int i = 0; i < size; i++) {
							// selectedMap holds one 0 or 1 per position, so get(i) matches
							// cartGoods index i. Example: rows 0 and 2 selected with inventory ids
							// A and C build "A,C," and the trailing comma is cut below.
							if (adapter.getSelectedMap().get(i) == 1) {
								inventoryIds.append(cartGoods.get(i).getInventoryId()).append(",");
							}
						}
						// Removes the trailing comma the loop leaves after the last id.
						inventoryIds.deleteCharAt(inventoryIds.length() - 1);
						String inventorys = inventoryIds.toString();
						if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
							// removeGoods posts all joined ids in one request and reloads the cart
							// on success.
							removeGoods(inventorys);
						} else {
							MyToast.showMessage(ShoppingcartActivity.this,
									getString(R.string.network_is_not_connected));
						}
					}
				}
			}
			break;
		case R.id.tv_collection:
			// 移入收藏
			if (noneSelected) {
				MyToast.showMessage(ShoppingcartActivity.this, "请选择商品");
			} else {
				int size = cartGoods.size();
				if (size > 0) {
					StringBuffer commodityIds = new StringBuffer();
					for (int i = 0; i < size; i++) {
						// Same position matching as delete, but commodity ids are joined instead
						// of inventory ids.
						if (adapter.getSelectedMap().get(i) == 1) {
							commodityIds.append(cartGoods.get(i).getCommodityId()).append(",");
						}
					}
					commodityIds.deleteCharAt(commodityIds.length() - 1);
					String tempId = commodityIds.toString();
					if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
						// Collecting only shows a toast on success; the cart is not reloaded, so
						// the goods remain in the list.
						collectGoods(tempId);
					} else {
						MyToast.showMessage(ShoppingcartActivity.this,
								getString(R.string.network_is_not_connected));
					}
				}
			}
			break;

		case R.id.iv_all_checked:
			// 整个购物车勾选或取消勾选
			int checked = allChecked ? 0 : 1;
			int size = cartGoods.size();
			if (size > 0) {
				StringBuffer commodityIds = new StringBuffer();
				StringBuffer inventorys = new StringBuffer();
				for (int i = 0; i < size; i++) {
					commodityIds.append(cartGoods.get(i).getCommodityId()).append(",");
					inventorys.append(cartGoods.get(i).getInventoryId()).append(",");
				}
				commodityIds.deleteCharAt(commodityIds.length() - 1);
				inventorys.deleteCharAt(inventorys.length() - 1);
				String tempCommodityId = commodityIds.toString();
				String tempInventoryId = inventorys.toString();
				if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
					// allChecked is not changed here; it is recomputed from the server flags when
					// the reload that follows a successful request finishes.
					setAllChecked(tempCommodityId, tempInventoryId, checked);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.network_is_not_connected));
				}
			}
			break;
		// 编辑模式或完成模式
		case R.id.layout_do:
			// Leaving edit mode brings back the price info, and the redraw makes each checkbox
			// show the server checked flag again.
			if (editMode) {
				editBar.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
				editMode = false;
				editText.setText(getString(R.string.edit));
				adapter.notifyDataSetChanged();
			} else {
				editBar.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.INVISIBLE);
				editMode = true;
				editText.setText(getString(R.string.complete));
				// Entering edit mode always starts with nothing selected and the select-all icon
				// off.
				allSelected = false;
				noneSelected = true;
				selectAllIcon.setImageResource(R.drawable.icon_selected_n);
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	// 接口加载数据
	private void loadCart() {
		// Without a network the pull indicator is stopped at once and no request is made.
		if (NetworkUtils.isNetworkConnected(this)) {
			// Recommendations are requested on each load until a non-empty list has arrived.
			if (!recommendLoaded) {
				loadRecommend();
			}
			// 获取全局变量token值
			app = (MyApplication) getApplication();
			// The token is read again on each load, so a login or logout announced by the account
			// broadcast is picked up.
			userToken = app.getUserToken();
			// A null token means no logged-in user, so the cart rows are cleared, the cart controls
			// are hidden and the refresh indicator is stopped; recommendations may still appear
			// through the adapter.
			if (userToken != null) {
				loadCartList();
			} else {
				cartGoods.clear();
				// setGoods with the emptied list makes the adapter show the empty row, plus the
				// header and recommendations when any are loaded.
				adapter.setGoods(cartGoods);
				editLayout.setVisibility(View.GONE);
				addonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.GONE);
				refreshLayout.finishRefreshing();
			}
		} else {
			refreshLayout.finishRefreshing();
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
	}

	// 推荐
	private void loadRecommend() {
		// 读取数据
		OkGo.<String>get(RequestSigner.appendSignParams(recommendUrl)).tag(this).execute(new StringCallback() {
			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				// -1 is passed as the fallback value, and the result is turned into a string so it
				// can be compared with "1".
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				if ("1".equals(code)) {
					try {
						JSONObject object = new JSONObject(jsonStr);
						JSONArray commoditys = object.getJSONArray("responseObj");
						recommendGoods.clear();
						for (int i = 0; i < commoditys.length(); i++) {
							// Only the first six entries are kept, indexes 0 to 5.
							if (i == 6)
								break;
							JSONObject temp = commoditys.getJSONObject(i);
							Gson gson = new Gson();
							Commodity commodity = gson.fromJson(temp.toString(), Commodity.class);
							recommendGoods.add(commodity);
						}
					} catch (JSONException e) {
						// A parse failure keeps the commodities added before the entry that
						// failed.
						e.printStackTrace();
					}

					// Only a non-empty result marks recommendations as loaded, so an empty or
					// failed answer is retried on the next loadCart.
					if (recommendGoods.size() != 0) {
						recommendLoaded = true;
						adapter.notifyDataSetChanged();
					}
				}
			}

			// Failures are silent; the next loadCart requests the recommendations again.
			@Override
			public void onError(Call call, Response response, Exception e) {

			}

		});
	}

	// 接口读取购物车列表
	private void loadCartList() {
		app = (MyApplication) getApplication();
		// The list request has no parameters of its own; RequestSigner builds the signed query
		// from this empty map and the application.
		Map<String, String> params = new HashMap<String, String>();
		// 读取数据
		OkGo.<String>get(RequestSigner.buildSignedStringQuery(listUrl, params, app)).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				// The loading dialog is created once and then shared by every request in this
				// activity.
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ShoppingcartActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String jsonStr, Exception e) {
				// OkGo calls onAfter after both success and error, so the pull indicator stops
				// here; the other requests leave that to the loadCart they trigger on success.
				refreshLayout.finishRefreshing();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				if ("1".equals(code)) {
					cartGoods.clear();
					try {
						JSONObject object = new JSONObject(jsonStr);
						JSONArray carts = object.getJSONArray("responseObj");
						// Reset before parsing, then summed as price times quantity over checked
						// goods only. Example: a checked good at 1990 with quantity 2 and an
						// unchecked good at 500 give 3980.
						totalPrice = 0;
						for (int i = 0; i < carts.length(); i++) {
							JSONObject temp = carts.getJSONObject(i);
							Gson gson = new Gson();
							ShoppingCartGood cartJson = gson.fromJson(temp.toString(), ShoppingCartGood.class);
							if (cartJson.getChecked() == 1) {
								int cartGoodPrice = cartJson.getPrice();
								int cartGoodQuantity = cartJson.getQuantity();
								totalPrice += cartGoodPrice * cartGoodQuantity;

							}
							// Unchecked goods are still listed; they only leave the total out.
							cartGoods.add(cartJson);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// setGoods copies the list and resets the edit selection, so a reload drops
					// any edit-mode choices.
					adapter.setGoods(cartGoods);
					if (cartGoods.size() > 0) {
						// 购物车有商品
						buyLayout.setVisibility(View.VISIBLE);
						editLayout.setVisibility(View.VISIBLE);
						// getCheckedMap is rebuilt from the goods just set, so it reflects this
						// response; no 0 value means every good is checked and the check-all icon
						// turns on.
						if (!adapter.getCheckedMap().containsValue(0)) {
							// 最终结果一个都没有不勾选
							allChecked = true;
							// 实现全选，进行结算
							checkAllIcon.setImageResource(R.drawable.icon_selected_s);
							buyText.setBackgroundResource(R.drawable.textview_red_bg);
							// 可点击
							buyText.setOnClickListener(checkoutListener);
						} else {
							// No 1 value means nothing is checked, so checkout gets the grey
							// background.
							if (!adapter.getCheckedMap().containsValue(1)) {
								// 返回结果一个都没有勾选
								allChecked = false;
								checkAllIcon.setImageResource(R.drawable.icon_selected_n);
								buyText.setBackgroundResource(R.drawable.textview_gray_unclick_bg);
								// 不可以点击
								buyText.setClickable(false);
							} else {
								// 至少勾选了一个
								allChecked = false;
								checkAllIcon.setImageResource(R.drawable.icon_selected_n);
								buyText.setBackgroundResource(R.drawable.textview_red_bg);
								// 可点击
								buyText.setOnClickListener(checkoutListener);
							}
						}
					} else {
						// 购物车没有商品
						editLayout.setVisibility(View.GONE);
						addonLayout.setVisibility(View.GONE);
						buyLayout.setVisibility(View.GONE);
					}

					// Example: a total of 3980 is divided to 39.8 before PriceFormatter formats
					// it; with nothing checked it is 0.
					moneyText.setText("￥" + PriceFormatter.trimTrailingZeros(totalPrice / 100.0));
					// The add-on entry appears only for a total strictly between 0 and 8800 in
					// cart price units: 3980 shows it, while 0 or 8800 hides it.
					if (totalPrice > 0 && totalPrice < 8800) {
						addonLayout.setVisibility(View.VISIBLE);
					} else {
						addonLayout.setVisibility(View.GONE);
					}

				} else if ("-1".equals(code)) {
					// On code -1 the server's responseMsg text is shown as it stands.
					String errorMessage = "" + JsonUtils.parse(jsonStr, null, "responseMsg", -1);
					MyToast.showMessage(ShoppingcartActivity.this, errorMessage);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ShoppingcartActivity.this,
						getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	/**
	 * Derives the two selection flags from selectedMap after a row checkbox toggles: no 0 means
	 * all selected, no 1 means none, and anything else is partial, which leaves both flags false.
	 */
	private void updateSelectAllState() {
		if (!adapter.getSelectedMap().containsValue(0)) {
			// 所有都是勾选状态
			allSelected = true;
			noneSelected = false;
			selectAllIcon.setImageResource(R.drawable.icon_selected_s);
		} else if (!adapter.getSelectedMap().containsValue(1)) {
			// 所有都是未勾选状态
			allSelected = false;
			noneSelected = true;
			selectAllIcon.setImageResource(R.drawable.icon_selected_n);
		} else {
			// 全选未勾选状态
			allSelected = false;
			noneSelected = false;
			selectAllIcon.setImageResource(R.drawable.icon_selected_n);
		}
	}

	// 修改商品数量
	private void changeQuantity(String commodityId, String inventoryId, int quantity) {
		// 获取全局变量值
		app = (MyApplication) getApplication();
		// Sends the new absolute quantity rather than a step; addSignedUserStringParams returns
		// the map that is actually posted.
		Map<String, String> params = new HashMap<String, String>();
		params.put("commodityId", commodityId);
		params.put("inventoryId", inventoryId);
		params.put("quantity", "" + quantity);
		Map<String, String> signedParams = RequestSigner.addSignedUserStringParams(params, app);
		// 读取数据
		OkGo.<String>post(quantityUrl).params(signedParams).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ShoppingcartActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String jsonStr, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				// On success other screens are told through the changeGood broadcast, and the cart
				// is reloaded so counts and totals come from the server.
				if ("1".equals(code)) {
					// 操作成功
					intent = new Intent();
					intent.setAction("changeGood");
					String pg = getPackageName();
					// setPackage limits delivery of the broadcast to receivers in this app.
					intent.setPackage(pg);
					sendBroadcast(intent);
					loadCart();
				} else if ("-1".equals(code)) {
					// 操作失败
					String errorMessage = "" + JsonUtils.parse(jsonStr, null, "responseMsg", -1);
					MyToast.showMessage(ShoppingcartActivity.this, errorMessage);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ShoppingcartActivity.this,
						getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	// 设置商品勾选状态
	private void setChecked(String commodityId, String inventoryId, int checked) {
		// 获取全局变量值
		app = (MyApplication) getApplication();
		// checked is the new flag, 0 or 1, which the row handler computes by inverting the row's
		// current flag.
		Map<String, String> params = new HashMap<String, String>();
		// 对当前商品勾选
		params.put("commodityId", commodityId);
		params.put("inventoryId", inventoryId);
		// 勾选状态
		params.put("checked", "" + checked);
		Map<String, String> signedParams = RequestSigner.addSignedUserStringParams(params, app);
		// 读取数据
		OkGo.<String>post(checkUrl).params(signedParams).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ShoppingcartActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String jsonStr, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				// The checkbox's own toggle is only visual until this reload redraws it from the
				// server flag.
				if ("1".equals(code)) {
					// 操作成功
					intent = new Intent();
					intent.setAction("changeGood");
					String pg = getPackageName();
					intent.setPackage(pg);
					sendBroadcast(intent);
					loadCart();
				} else if ("-1".equals(code)) {
					// 操作失败
					String errorMessage = "" + JsonUtils.parse(jsonStr, null, "responseMsg", -1);
					MyToast.showMessage(ShoppingcartActivity.this, errorMessage);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ShoppingcartActivity.this,
						getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	// 设置购物车全选
	private void setAllChecked(String commodityIds, String inventoryIds, int checked) {
		// 获取全局变量值
		app = (MyApplication) getApplication();
		// Both id strings are comma-joined in the same row order, so the nth commodity id pairs
		// with the nth inventory id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("commodityIds", commodityIds);
		params.put("inventoryIds", inventoryIds);
		// 全选勾选
		params.put("checked", "" + checked);
		Map<String, String> signedParams = RequestSigner.addSignedUserStringParams(params, app);
		// 读取数据
		OkGo.<String>post(checkAllUrl).params(signedParams).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ShoppingcartActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String jsonStr, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				if ("1".equals(code)) {
					// 操作成功
					intent = new Intent();
					intent.setAction("changeGood");
					String pg = getPackageName();
					intent.setPackage(pg);
					sendBroadcast(intent);
					loadCart();
				} else if ("-1".equals(code)) {
					// 操作失败
					String errorMessage = "" + JsonUtils.parse(jsonStr, null, "responseMsg", -1);
					MyToast.showMessage(ShoppingcartActivity.this, errorMessage);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ShoppingcartActivity.this,
						getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	// 移除商品
	private void removeGood(String commodityId, String inventoryId) {
		// 获取全局变量值
		app = (MyApplication) getApplication();
		// Removes one good by its commodity and inventory ids. It is reached from the minus button
		// at quantity 1 and from the long-press confirm popup.
		Map<String, String> params = new HashMap<>();
		// 删除商品
		params.put("commodityId", commodityId);
		params.put("inventoryId", inventoryId);
		Map<String, String> signedParams = RequestSigner.addSignedUserStringParams(params, app);
		// 读取数据
		OkGo.<String>post(deleteUrl).params(signedParams).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ShoppingcartActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String jsonStr, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				if ("1".equals(code)) {
					// 操作成功
					intent = new Intent();
					intent.setAction("changeGood");
					String pg = getPackageName();
					intent.setPackage(pg);
					sendBroadcast(intent);
					loadCart();
				} else if ("-1".equals(code)) {
					// 操作失败
					String errorMessage = "" + JsonUtils.parse(jsonStr, null, "responseMsg", -1);
					MyToast.showMessage(ShoppingcartActivity.this, errorMessage);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ShoppingcartActivity.this,
						getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	// 移除多个商品
	private void removeGoods(String inventoryIds) {
		// 获取全局变量值
		app = (MyApplication) getApplication();
		// Posts the comma-joined inventory ids of the selected rows under the inventorys key.
		Map<String, String> params = new HashMap<>();
		// 删除商品
		params.put("inventorys", inventoryIds);
		Map<String, String> signedParams = RequestSigner.addSignedUserStringParams(params, app);
		// 读取数据
		OkGo.<String>post(deleteUserShopsUrl).params(signedParams).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ShoppingcartActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String jsonStr, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				if ("1".equals(code)) {
					// 操作成功
					intent = new Intent();
					intent.setAction("changeGood");
					String pg = getPackageName();
					intent.setPackage(pg);
					sendBroadcast(intent);
					// The selection is cleared before the reload; setGoods clears it again once
					// the new list arrives.
					adapter.clearSelection();
					loadCart();
				} else if ("-1".equals(code)) {
					// 操作失败
					String errorMessage = "" + JsonUtils.parse(jsonStr, null, "responseMsg", -1);
					MyToast.showMessage(ShoppingcartActivity.this, errorMessage);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ShoppingcartActivity.this,
						getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	// 收藏商品
	private void collectGoods(String commodityIds) {
		// 获取全局变量值
		app = (MyApplication) getApplication();
		// The key is commodityId even though the value can hold several comma-separated ids.
		Map<String, String> params = new HashMap<String, String>();
		// 收藏商品
		params.put("commodityId", commodityIds);
		Map<String, String> signedParams = RequestSigner.addSignedUserStringParams(params, app);
		// 读取数据
		OkGo.<String>post(collectUrl).params(signedParams).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ShoppingcartActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String jsonStr, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String jsonStr, Call call, Response response) {
				String code = "" + JsonUtils.parse(jsonStr, null, "responseCode", -1);
				// Success only confirms with a toast; no broadcast or reload follows.
				if ("1".equals(code)) {
					// 操作成功
					MyToast.showMessage(ShoppingcartActivity.this, "收藏成功");
				} else if ("-1".equals(code)) {
					// 操作失败
					String errorMessage = "" + JsonUtils.parse(jsonStr, null, "responseMsg", -1);
					MyToast.showMessage(ShoppingcartActivity.this, errorMessage);
				} else {
					MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ShoppingcartActivity.this,
						getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	/**
	 * Row for one cart good. bind sets every listener again on each call, because holders are
	 * recycled and the captured good and quantity must match the row being shown.
	 */
	class CartItemHolder extends RecyclerView.ViewHolder {

		private LinearLayout container;
		private CheckBox checkBox;
		private ImageView picImage;
		private TextView nameText;
		private TextView propertyText;
		private ImageView minusIcon;
		private TextView numText;
		private ImageView plusIcon;
		private TextView priceText;

		public CartItemHolder(View itemView) {
			super(itemView);
			container = (LinearLayout) itemView.findViewById(R.id.ll_cart_com);
			checkBox = (CheckBox) itemView.findViewById(R.id.cb_item);
			picImage = (ImageView) itemView.findViewById(R.id.iv_goods_pic);
			nameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
			propertyText = (TextView) itemView.findViewById(R.id.tv_property);
			minusIcon = (ImageView) itemView.findViewById(R.id.iv_minus);
			numText = (TextView) itemView.findViewById(R.id.tv_num);
			plusIcon = (ImageView) itemView.findViewById(R.id.iv_plus);
			priceText = (TextView) itemView.findViewById(R.id.tv_price);
		}

		public void bind(final ShoppingCartGood good) {
			container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String commodityId = good.getCommodityId();
					intent = new Intent(ShoppingcartActivity.this, GoodDetailActivity.class);
					intent.putExtra("commodityId", commodityId);
					startActivity(intent);
				}
			});

			container.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The ids go into activity fields because the popup's shared confirm listener
					// reads them later, not the row.
					selectedCommodityId = good.getCommodityId();
					selectedInventoryId = good.getInventoryId();
					// A long press opens the popup when none is showing and hides it otherwise, so
					// repeated presses toggle it.
					if (confirmDialog == null || !confirmDialog.isShowing()) {
						confirmDialog = new PromptPopup(ShoppingcartActivity.this, "是否确认删除?", "确认", confirmDeleteListener);
						// 显示窗口
						confirmDialog.showAtLocation((View) ShoppingcartActivity.this.findViewById(R.id.layout_activity),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						confirmDialog.hideWithAnimation(ShoppingcartActivity.this);
					}
					// Returning true consumes the long press, so the click listener does not also
					// open the detail screen.
					return true;
				}

			});

			if (editMode) {
				// In edit mode the checkbox shows the local selection for this row, not the
				// server's checked flag. getAdapterPosition() supplies the holder's position as the map key.
				if (adapter.getSelectedMap().get(getAdapterPosition()) == 1) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips this position's value between 0 and 1, redraws the list, and then
						// recomputes the footer selection flags.
						if (adapter.getSelectedMap().get(getAdapterPosition()) == 1) {
							adapter.getSelectedMap().put(getAdapterPosition(), 0);
						} else {
							adapter.getSelectedMap().put(getAdapterPosition(), 1);
						}
						adapter.notifyDataSetChanged();
						updateSelectAllState();
					}
				});

			} else {
				// The flag captured at bind time decides what the click sends: checked 1 sends 0,
				// anything else sends 1.
				final int checked = good.getChecked();
				if (checked == 1) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int tempChecked = 1;
						if (checked == tempChecked) {
							tempChecked = 0;
						}
						String commodityId = good.getCommodityId();
						String inventoryId = good.getInventoryId();
						if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
							setChecked(commodityId, inventoryId, tempChecked);
						} else {
							MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.network_is_not_connected));
						}
					}
				});

			}

			String url = good.getImageUrl();
			if (StringUtils.isNotBlank(url)) {
				// The stored path is relative and is prefixed with a fixed image host; blank paths
				// skip loading.
				imageLoader.displayImage("http://cdn.store.example" + url, picImage, imageOptions);// 加载网络图片
			}

			String name = good.getCommodityName();
			nameText.setText(name);

			String property = good.getProperty();
			propertyText.setText(property);
			// Captured as final so the minus and plus handlers compute the next value from the
			// quantity that was shown.
			final int quantity = good.getQuantity();
			numText.setText("" + quantity);

			int price = good.getPrice();
			// Prices are integers divided by 100.0 for display, so 1990 is passed on as 19.9.
			priceText.setText("￥" + PriceFormatter.trimTrailingZeros(price / 100.0));

			// 添加商品数量选择和删除
			minusIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String commodityId = good.getCommodityId();
					String inventoryId = good.getInventoryId();
					// 判断当前商品数量是否大于1
					if (quantity > 1) {
						int tempQuantity = quantity - 1;
						// 修改数量
						if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
							changeQuantity(commodityId, inventoryId, tempQuantity);
						} else {
							MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.network_is_not_connected));
						}
					} else if (quantity == 1) {
						// 删除商品
						if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
							removeGood(commodityId, inventoryId);
						} else {
							MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.network_is_not_connected));
						}
					} else {
						MyToast.showMessage(ShoppingcartActivity.this, "库存异常");
					}
				}
			});

			// iquantity caps the plus button. With iquantity 5, quantity 4 requests 5, while
			// quantity 5 only shows the stock toast.
			final int iquantity = good.getIquantity();
			plusIcon.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (quantity < iquantity) {
						String commodityId = good.getCommodityId();
						String inventoryId = good.getInventoryId();
						int tempQuantity = quantity + 1;
						// 修改数量
						if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
							changeQuantity(commodityId, inventoryId, tempQuantity);
						} else {
							MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.network_is_not_connected));
						}
					} else {
						// 提示库存不足
						MyToast.showMessage(ShoppingcartActivity.this, "库存不足");
					}
				}
			});

		}
	}

	/**
	 * Row shown when the cart has no goods; its link simply closes this activity.
	 */
	class EmptyHolder extends RecyclerView.ViewHolder {
		private TextView homepageText;

		public EmptyHolder(View itemView) {
			super(itemView);
			homepageText = (TextView) itemView.findViewById(R.id.tv_goto_homepage);
		}

		public void bindEmpty() {
			homepageText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Header row above the recommendations; it has no data to bind.
	 */
	class RecommendHeaderHolder extends RecyclerView.ViewHolder {

		public RecommendHeaderHolder(View itemView) {
			super(itemView);
		}

		public void bindHeader() {
		}
	}

	/**
	 * Grid cell for one recommended commodity; the span lookup gives it one of the two columns.
	 */
	class RecommendHolder extends RecyclerView.ViewHolder {
		private LinearLayout container;
		private SelfAdaptionImageView imageView;
		private TextView descText;
		private TextView originalPriceText;
		private TextView priceText;
		private TextView discountText;
		private ImageView tagImage;

		public RecommendHolder(View itemView) {
			super(itemView);
			container = (LinearLayout) itemView.findViewById(R.id.ll_commodity);
			imageView = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);
			descText = (TextView) itemView.findViewById(R.id.tv_desc);
			priceText = (TextView) itemView.findViewById(R.id.tv_c_price);
			originalPriceText = (TextView) itemView.findViewById(R.id.tv_o_price);
			discountText = (TextView) itemView.findViewById(R.id.tv_discount);
			tagImage = (ImageView) itemView.findViewById(R.id.iv_tag);
		}

		public void bind(final Commodity commodity) {
			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(ShoppingcartActivity.this, GoodDetailActivity.class);
					intent.putExtra("commodityId", commodity.getId());
					startActivity(intent);
				}
			});
			String path = commodity.getCommodityImages();
			if (StringUtils.isNotBlank(path)) {
				imageLoader.displayImage("http://cdn.store.example" + path, imageView, imageOptions);// 加载网络图片
			}
			// Tag types 1, 3, 4 and 5 each show their own badge; any other value hides the badge,
			// which also clears it on recycled cells.
			int t = commodity.getTagType();
			switch (t) {
			case 1:
				tagImage.setVisibility(View.VISIBLE);
				tagImage.setImageResource(R.drawable.ic_tagtype_1);
				break;
			case 3:
				tagImage.setVisibility(View.VISIBLE);
				tagImage.setImageResource(R.drawable.ic_tagtype_3);
				break;
			case 4:
				tagImage.setVisibility(View.VISIBLE);
				tagImage.setImageResource(R.drawable.ic_tagtype_4);
				break;
			case 5:
				tagImage.setVisibility(View.VISIBLE);
				tagImage.setImageResource(R.drawable.ic_tagtype_5);
				break;
			default:
				tagImage.setVisibility(View.GONE);
				break;
			}
			String text = commodity.getCommodityName();
			descText.setText(text);
			int opriceValue = commodity.getOprice();
			int cpriceValue = commodity.getCprice();
			priceText.setText("￥" + PriceFormatter.trimTrailingZeros(cpriceValue / 100.0));
			// The original price and the discount appear only when the original is higher. The
			// discount is integer tenths: a current price of 750 against an original of 1000 gives
			// 7, shown as 7折.
			if (opriceValue > cpriceValue) {
				originalPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(opriceValue / 100.0));
				// The strike-through flag replaces the paint's flags, and anti-aliasing is set
				// again with it.
				originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				originalPriceText.setVisibility(View.VISIBLE);
				int discount = cpriceValue * 10 / opriceValue;
				discountText.setText(discount + "折");
				discountText.setVisibility(View.VISIBLE);
			} else {
				// The discount becomes INVISIBLE rather than GONE, so it keeps its space in the
				// cell.
				originalPriceText.setVisibility(View.GONE);
				discountText.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Builds rows from two sources: the cart goods when there are any, otherwise an empty row, a
	 * header and the activity's recommendGoods. It also owns the two position-keyed maps that the
	 * activity reads for checkout and for edit actions.
	 */
	class CartAdapter extends RecyclerView.Adapter {
		/**
		 * These constants are also read by the activity's span lookup to choose between one and
		 * two columns.
		 */
		private static final int VIEW_TYPE_EMPTY = 1;
		private static final int VIEW_TYPE_CART_ITEM = 2;
		private static final int VIEW_TYPE_RECOMMEND_HEADER = 3;
		private static final int VIEW_TYPE_RECOMMEND_ITEM = 4;

		private List<ShoppingCartGood> goods = new ArrayList<ShoppingCartGood>();
		/**
		 * Keyed by row position, not by good. It mirrors the server's checked flag for checkout
		 * and is rebuilt from goods on every getCheckedMap call, so keys left from a longer
		 * earlier list are removed.
		 */
		private HashMap<Integer, Integer> checkedMap = new HashMap<Integer, Integer>();// 用户已勾选状态字典,默认没有清空
		/**
		 * Keys are row positions and values are 0 or 1; clearSelection writes one 0 per good and
		 * selectAll sets each of those to 1.
		 */
		private HashMap<Integer, Integer> selectedMap = new HashMap<Integer, Integer>(); // 用户选择<删除
																							// or
																							// 移动到收藏夹>状态字典,默认清空

		private LayoutInflater inflater;

		public CartAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Also resets the activity's selection flags and select-all icon, so callers don't have
		 * to.
		 */
		public void setGoods(List<ShoppingCartGood> goods) {
			this.goods.clear();
			this.goods.addAll(goods);
			// 每次数据更新,编辑状态清空
			clearSelection();
			allSelected = false;
			noneSelected = true;
			selectAllIcon.setImageResource(R.drawable.icon_selected_n);
			notifyDataSetChanged();
		}

		// 获得用户勾选状态Map
		public HashMap<Integer, Integer> getCheckedMap() {
			checkedMap.clear();
			for (int i = 0; i < goods.size(); i++) {
				int checked = goods.get(i).getChecked();
				// 根据服务器返回数据初始化商品勾选状态
				checkedMap.put(i, checked);
			}
			return checkedMap;
		}

		// 获得用户勾选selected状态Map
		public HashMap<Integer, Integer> getSelectedMap() {
			return selectedMap;
		}

		// 用户选中清空
		public void clearSelection() {
			// Writes one 0 per good, so get(i) returns a value for every row index the click
			// handlers read.
			selectedMap.clear();
			for (int i = 0; i < goods.size(); i++) {
				selectedMap.put(i, 0);
			}
		}

		// 用户全选
		public void selectAll() {
			// Only positions below the goods count are set, matching the keys clearSelection
			// created.
			for (int i = 0; i < goods.size(); i++) {
				selectedMap.put(i, 1);
			}
		}

		// 创建对应的HolderView
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The holder stays null for any other type; getItemViewType only returns the four
			// defined ones.
			RecyclerView.ViewHolder holder = null;
			View itemView;
			switch (viewType) {
			case VIEW_TYPE_EMPTY:
				itemView = inflater.inflate(R.layout.item_nocommodity_header, parent, false);
				holder = new EmptyHolder(itemView);
				break;
			case VIEW_TYPE_CART_ITEM:
				itemView = inflater.inflate(R.layout.item_goods_amounts, parent, false);
				holder = new CartItemHolder(itemView);
				break;
			case VIEW_TYPE_RECOMMEND_HEADER:
				itemView = inflater.inflate(R.layout.item_goods_recommend_header, parent, false);
				holder = new RecommendHeaderHolder(itemView);
				break;
			case VIEW_TYPE_RECOMMEND_ITEM:
				itemView = inflater.inflate(R.layout.item_goods_recommend, parent, false);
				holder = new RecommendHolder(itemView);
				break;
			}

			return holder;
		}

		// 绑定相应的View
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Uses the same position-based type as getItemViewType, so a cart row is bound from
			// goods at its own position.
			switch (getItemViewType(position)) {
			case VIEW_TYPE_EMPTY:
				((EmptyHolder) holder).bindEmpty();
				break;
			case VIEW_TYPE_CART_ITEM:
				ShoppingCartGood good = goods.get(position);
				((CartItemHolder) holder).bind(good);
				break;
			case VIEW_TYPE_RECOMMEND_HEADER:
				((RecommendHeaderHolder) holder).bindHeader();
				break;
			case VIEW_TYPE_RECOMMEND_ITEM:
				// Recommendation rows start at position 2, after the empty row and the header, so
				// position 2 maps to the first commodity.
				Commodity commodity = recommendGoods.get(position - 2);
				((RecommendHolder) holder).bind(commodity);
				break;
			}
		}

		@Override
		public int getItemCount() {
			// Example: no goods and six recommendations give 8 rows, no goods and no
			// recommendations give 1, and three goods give 3 rows with no recommendations.
			return goods.size() > 0 ? goods.size()
					: (recommendGoods.size() > 0 ? recommendGoods.size() + 2 : 1);
		}

		@Override
		public int getItemViewType(int position) {
			int type;
			// Any cart good switches every position to cart rows, so recommendations only appear
			// while the cart is empty.
			if (goods.size() > 0) {
				type = VIEW_TYPE_CART_ITEM;
			} else {
				if (position == 0) {
					type = VIEW_TYPE_EMPTY;
				} else if (position == 1) {
					type = VIEW_TYPE_RECOMMEND_HEADER;
				} else {
					type = VIEW_TYPE_RECOMMEND_ITEM;
				}
			}
			return type;
		}
	}

	/**
	 * Shared by every popup created from long presses. It removes the good whose ids were stored
	 * at the latest long press and hides the popup whether or not the request was sent.
	 */
	private View.OnClickListener confirmDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetworkUtils.isNetworkConnected(ShoppingcartActivity.this)) {
				removeGood(selectedCommodityId, selectedInventoryId);
			} else {
				MyToast.showMessage(ShoppingcartActivity.this, getString(R.string.network_is_not_connected));
			}
			confirmDialog.hideWithAnimation(ShoppingcartActivity.this);
		}
	};

	/**
	 * Collects the ids of goods whose server flag is checked and opens settlement with them as
	 * comma-joined strings in matching order. Example: checked goods with ids A/a and C/c give
	 * "A,C" and "a,c".
	 */
	private View.OnClickListener checkoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int size = cartGoods.size();
			if (size > 0) {
				StringBuffer commodityIds = new StringBuffer();
				StringBuffer inventorys = new StringBuffer();
				for (int i = 0; i < size; i++) {
					if (cartGoods.get(i).getChecked() == 1) {
						commodityIds.append(cartGoods.get(i).getCommodityId()).append(",");
						inventorys.append(cartGoods.get(i).getInventoryId()).append(",");
					}
				}
				commodityIds.deleteCharAt(commodityIds.length() - 1);
				inventorys.deleteCharAt(inventorys.length() - 1);
				// 跳入结算界面
				String tempCommodityId = commodityIds.toString();
				String tempInventoryId = inventorys.toString();
				intent = new Intent(ShoppingcartActivity.this, SettleAccountsActivity.class);
				// The settlement screen receives "normal" as its flag, along with the two id
				// lists.
				intent.putExtra("flag", "normal");
				intent.putExtra("commodityIds", tempCommodityId);
				intent.putExtra("inventoryIds", tempInventoryId);
				startActivity(intent);
			} else {
				MyToast.showMessage(ShoppingcartActivity.this, "暂无商品");
			}
		}
	};
	

	/**
	 * A back key release closes the delete popup when it is showing and is consumed; any other
	 * key, or back with no popup showing, gets the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (confirmDialog != null && confirmDialog.isShowing()) {
				confirmDialog.hideWithAnimation(this);
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in initViews is released here, before the tagged requests are
		// cancelled.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
		// 注意关闭可能存在的请求，退出时关闭请求
		OkGo.getInstance().cancelTag(this);
	}
}

/*
 * Shows the shopping-cart tab. It loads the logged-in user's cart and a short recommendation list
 * over signed HTTP requests and shows them in a two-column RecyclerView. From there the user can
 * toggle each item's server-side checked flag, change quantities, delete or collect items, and go
 * on to settlement. Each item carries two flags: the server's checked value, which drives the
 * total and the buy button, and a local edit-mode selection map in CartAdapter, which drives batch
 * delete and collect. Every cart-changing request calls refreshCart on success, and so does a
 * broadcast receiver. refreshCart reloads the list and recomputes the total, the toolbar state and
 * the flags allChecked, allSelected and noneSelected.
 */
package com.evsalio.lequan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.entity.ShoppingCartGood;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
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
 * The adapter and view holders below are non-static inner classes, so they read and write this
 * fragment's fields directly: editMode, cartAdapter, recommendCommodities, intent and the selected
 * ids.
 */
public class ShoppingcartFragment extends Fragment implements View.OnClickListener {
  private RecyclerView recyclerView;
  private CartAdapter cartAdapter;

  private View rootView;
  private TextView titleView;
  private FrameLayout editLayout;
  private TextView editText;
  private RelativeLayout editRelativeLayout;
  private LinearLayout infoLayout;
  private TextView deleteButton;
  private TextView collectButton;
  private LinearLayout addOnItemLayout;
  private LinearLayout buyLayout;
  private ImageView allCheckedView;
  private ImageView allSelectedView;
  private TextView totalPriceView;
  private TextView buyButton;
  private TwinklingRefreshLayout refreshLayout;

  /**
   * The recommendation and cart-list endpoints are fetched with GET and get signed query
   * parameters appended by RequestSigner. Every other endpoint here is a POST target that receives
   * signed form parameters.
   */
  private String recommendUrl = "https://app.cartapp.example/shopRecommend/selCommodity.html?";
  private String cartListUrl = "https://app.cartapp.example/shopping/list.html?";
  private String deleteUrl = "https://app.cartapp.example/shopping/delete.html?";
  private String checkUrl = "https://app.cartapp.example/shopping/check.html?";
  private String checkAllUrl = "https://app.cartapp.example/shopping/checkAll.html?";
  private String collectUrl = "https://app.cartapp.example/shopping/joinCollections.html?";
  private String delUserShopsUrl = "https://app.cartapp.example/shopping/delUserShops.html?";//购物车批量删除
  private String quantityUrl = "https://app.cartapp.example/shopping/quantity.html?";

  private ImageLoader imageLoader = ImageLoader.getInstance();
  private DisplayImageOptions imageOptions;
  private CustomLoadingDialog loadingDialog;

  /**
   * Filled by loadCartGoods and copied into the adapter by setGoods. The click handlers index this
   * list with the same positions that key the adapter's selection map, so the two must stay in
   * step through setGoods.
   */
  private List<ShoppingCartGood> cartGoods;
  /**
   * Read directly by CartAdapter, which shows these items only while the cart itself is empty.
   */
  private List<Commodity> recommendCommodities;

  private BroadcastReceiver cartChangeReceiver;

  /**
   * Set to true only after a non-empty recommendation response, so refreshCart keeps asking for
   * recommendations until one arrives.
   */
  private boolean recommendLoaded = false;
  /**
   * True when no cart item has a server checked value of 0; it decides which value the
   * select-all-checked button sends next.
   */
  private boolean allChecked = false;
  /**
   * allSelected and noneSelected mirror the edit-mode selection map; noneSelected blocks delete
   * and collect when nothing is selected.
   */
  private boolean allSelected = false;
  private boolean noneSelected = true;
  private boolean editMode = false;
  /**
   * Sum of price times quantity over checked items, in hundredths, since it is divided by 100 for
   * display. It is also passed to the add-on screen.
   */
  private int totalMoney = 0;

  private MyApplication app;
  private String loginToken;

  private String selectedCommodityId;  //将选择的购物车中的商品的id和inventoryID传到dialog中
  private String selectedInventoryId;
  /**
   * Static, so one popup reference is shared by every instance of this fragment; onDestroy sets it
   * back to null.
   */
  static PromptPopup confirmDialog;
  /**
   * Reused by several click handlers and callbacks to build the next Intent; settleListener uses
   * its own local variable instead.
   */
  private Intent intent;
  /**
   * Inflates the layout and hands off to initViews, which also starts the first cart load.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_shoppingcart, container, false);
    initViews();
    return rootView;
  }

  /**
   * Binds views, sets up pull-to-refresh and the grid, creates the adapter and receiver, then
   * calls refreshCart. The lists must exist before the adapter is attached, because getItemCount
   * reads recommendCommodities.
   */
  private void initViews() {
    titleView = (TextView) rootView.findViewById(R.id.tv_header);
    titleView.setText(getString(R.string.tab_shopping_cart));

    editLayout = (FrameLayout) rootView.findViewById(R.id.layout_do);
    editLayout.setOnClickListener(this);
    // Stays hidden until loadCartGoods finds at least one cart item.
    editLayout.setVisibility(View.GONE);
    editText = (TextView) rootView.findViewById(R.id.tv_do);
    editText.setText(getString(R.string.edit));
    editRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_edit);
    infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info);

    deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
    deleteButton.setOnClickListener(this);

    collectButton = (TextView) rootView.findViewById(R.id.tv_collection);
    collectButton.setOnClickListener(this);

    addOnItemLayout = (LinearLayout) rootView.findViewById(R.id.ll_addon_item);
    addOnItemLayout.setOnClickListener(this);

    buyLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy);

    allCheckedView = (ImageView) rootView.findViewById(R.id.iv_all_checked);
    allCheckedView.setOnClickListener(this);

    allSelectedView = (ImageView) rootView.findViewById(R.id.iv_all_selected);
    allSelectedView.setOnClickListener(this);

    totalPriceView = (TextView) rootView.findViewById(R.id.tv_money);
    buyButton = (TextView) rootView.findViewById(R.id.tv_buy);

    RefreshHeaderView headerView = new RefreshHeaderView(getActivity());
    refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
    // Only pull-down refresh is used; load-more is disabled because the cart is fetched in a
    // single request.
    refreshLayout.setEnableRefresh(true);
    refreshLayout.setEnableLoadmore(false);
    refreshLayout.setHeaderView(headerView);
    refreshLayout.setOverScrollRefreshShow(false);
    refreshLayout.setFloatRefresh(false);

    // Every path through refreshCart ends the refresh animation, either directly or later in
    // loadCartGoods' onAfter, so the header never stays stuck.
    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        refreshCart();
      }
    });

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    // The grid has two columns. Recommendation cells take one span each, so they sit two per row,
    // while cart rows and both headers take the full width of 2. cartAdapter is assigned further
    // down but before any layout pass runs this lookup.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        if (cartAdapter.getItemViewType(position) == CartAdapter.TYPE_RECOMMEND_ITEM) {
          return 1;
        } else {
          return 2;
        }
      }
    });

    recyclerView.setLayoutManager(layoutManager);

    cartGoods = new ArrayList<>();
    recommendCommodities = new ArrayList<>();

    cartAdapter = new CartAdapter(getActivity());
    recyclerView.setAdapter(cartAdapter);

    // Images are cached on disk but not in memory, and a missing or failing image shows the
    // loading placeholder.
    imageOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.image_loading_200_200)
        .showImageOnFail(R.drawable.image_loading_200_200)
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();

    // If initViews runs again on a recreated view, the previous receiver is unregistered first so
    // only one stays registered.
    if (cartChangeReceiver != null) getActivity().unregisterReceiver(cartChangeReceiver);
    cartChangeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        refreshCart();
      }
    };
    // Any of these three actions triggers a full refresh. The broadcasts this fragment sends use
    // the action changeGoodF, which is not in this filter, so its own updates do not loop back
    // here.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("loginChanged");
    intentFilter.addAction("changeGood");
    intentFilter.addAction("account");
    getActivity().registerReceiver(cartChangeReceiver, intentFilter);

    refreshCart();
  }

  /**
   * Reloads cart state. The user token is read again on every call, so a login or logout shows up
   * at the next refresh; with no token the cart is emptied locally and no request is sent.
   */
  private void refreshCart() {
    if (NetworkUtils.isNetworkConnected(getActivity())) {
      if (!recommendLoaded) {
        loadRecommendCommodities();
      }

      app = (MyApplication) getActivity().getApplication();
      loginToken = app.getUserToken();
      if (loginToken != null) {
        loadCartGoods();
      } else {
        // Logged-out case: giving the adapter an empty list makes it show the empty header plus
        // any recommendations, and all three toolbars are hidden.
        cartGoods.clear();
        cartAdapter.setGoods(cartGoods);
        editLayout.setVisibility(View.GONE);
        addOnItemLayout.setVisibility(View.GONE);
        buyLayout.setVisibility(View.GONE);
        refreshLayout.finishRefreshing();
      }
    } else {
      refreshLayout.finishRefreshing();
      MyToast.showMessage(getActivity(),
          getString(R.string.network_is_not_connected));
    }
  }

  /**
   * Handles the toolbar buttons. Only the check-all, collect and delete branches send requests,
   * and each of them checks the network first.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Leaving edit mode shows the price info again. Rebinding then makes each row's checkbox go
      // back to meaning the server checked flag.
      case R.id.layout_do: {
        if (editMode) {
          editRelativeLayout.setVisibility(View.GONE);
          infoLayout.setVisibility(View.VISIBLE);
          editMode = false;
          editText.setText(getString(R.string.edit));
          cartAdapter.notifyDataSetChanged();
        } else {
          // Entering edit mode clears the local selection, so it always starts with nothing
          // selected.
          editRelativeLayout.setVisibility(View.VISIBLE);
          infoLayout.setVisibility(View.INVISIBLE);
          editMode = true;
          editText.setText(getString(R.string.complete));
          allSelected = false;
          noneSelected = true;
          allSelectedView.setImageResource(R.drawable.icon_selected_n);
          cartAdapter.resetSelection();
          cartAdapter.notifyDataSetChanged();
        }
        break;
      }
      case R.id.iv_all_checked: {
        // Sends 0 when every item is already checked and 1 otherwise. Both id lists are built in
        // list order and joined with commas, so for items a, b and c the result is "a,b,c" once
        // deleteCharAt drops the trailing comma.
        int newValue = allChecked ? 0 : 1;
        int size = cartGoods.size();
        // The size check keeps the buffers non-empty, so deleteCharAt always has a character to
        // remove.
        if (size > 0) {
          StringBuffer commodityIdsBuffer = new StringBuffer();
          StringBuffer inventoryIdsBuffer = new StringBuffer();
          for (int i = 0; i < size; i++) {
            commodityIdsBuffer.append(cartGoods.get(i).getCommodityId()).append(",");
            inventoryIdsBuffer.append(cartGoods.get(i).getInventoryId()).append(",");
          }
          String commodityIds = commodityIdsBuffer.deleteCharAt(commodityIdsBuffer.length() - 1).toString();
          String inventoryIds = inventoryIdsBuffer.deleteCharAt(inventoryIdsBuffer.length() - 1).toString();
          if (NetworkUtils.isNetworkConnected(getActivity())) {
            updateCheckedAll(commodityIds, inventoryIds, newValue);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.network_is_not_connected));
          }
        }
        break;
      }
      case R.id.iv_all_selected: {
        // Selection is purely local: no request is sent, and the flags and row checkboxes are
        // updated in place.
        if (allSelected) {
          allSelected = false;
          noneSelected = true;
          allSelectedView.setImageResource(R.drawable.icon_selected_n);
          cartAdapter.resetSelection();
          cartAdapter.notifyDataSetChanged();
        } else {
          allSelected = true;
          noneSelected = false;
          allSelectedView.setImageResource(R.drawable.icon_selected_s);
          cartAdapter.selectAllItems();
          cartAdapter.notifyDataSetChanged();
        }
        break;
      }
      case R.id.tv_collection: {
        if (noneSelected) {
          MyToast.showMessage(getActivity(), "请选择商品");
        } else {
          // Commodity ids are collected only for rows whose selection value is 1, using the same
          // index in cartGoods and in the selection map.
          int goodCount = cartGoods.size();
          if (goodCount > 0) {
            StringBuffer commodityIdsBuffer = new StringBuffer();
            for (int i = 0; i < goodCount; i++) {
              if (cartAdapter.getSelectionStates().get(i) == 1) {
                commodityIdsBuffer.append(cartGoods.get(i).getCommodityId()).append(",");
              }
            }
            String commodityIds = commodityIdsBuffer.deleteCharAt(commodityIdsBuffer.length() - 1).toString();
            if (NetworkUtils.isNetworkConnected(getActivity())) {
              collectCommodities(commodityIds);
            } else {
              MyToast.showMessage(getActivity(),
                  getString(R.string.network_is_not_connected));
            }
          }
        }
        break;
      }
      case R.id.tv_delete: {
        if (noneSelected) {
          MyToast.showMessage(getActivity(), "请选择商品");
        } else {
          if (noneSelected) {
            MyToast.showMessage(getActivity(), "请选择商品");
          } else {
            // Same gathering as collect, but with inventory ids, which are sent to the batch
            // delete endpoint.
            int goodCount = cartGoods.size();
            if (goodCount > 0) {
              StringBuffer inventoryIdsBuffer = new StringBuffer();
              for (int j = 0; j < goodCount; j++) {
                if (cartAdapter.getSelectionStates().get(j) == 1) {
                  inventoryIdsBuffer.append(cartGoods.get(j).getInventoryId()).append(",");
                }
              }
              String inventoryIds = inventoryIdsBuffer.deleteCharAt(inventoryIdsBuffer.length() - 1).toString();
              if (NetworkUtils.isNetworkConnected(getActivity())) {
                removeInventories(inventoryIds);
              } else {
                MyToast.showMessage(getActivity(),
                    getString(R.string.network_is_not_connected));
              }
            }
          }
        }
        break;
      }
      case R.id.ll_addon_item: {
        // The add-on screen receives the current checked total in hundredths under the key money.
        intent =new Intent(getActivity(),AddOnItemAvtivity.class);
        intent.putExtra("money",totalMoney);
        startActivity(intent);
        break;
      }
      default:
        break;
    }
  }

  //获取购物车推荐列表
  private void loadRecommendCommodities() {
    // Recommendations are requested without user parameters; only appendSignParams is applied to
    // the URL. A failure is ignored, which leaves recommendLoaded false so the next refresh tries
    // again.
    String url = recommendUrl;
    GetRequest request = OkGo.get(RequestSigner.appendSignParams(url))
        .tag(this);
    request.execute(new StringCallback() {
      @Override
      public void onSuccess(String s, Call call, Response response) {
        // The parsed response code is turned into a string before comparison, and only "1" counts
        // as success.
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          try {
            JSONObject jo = new JSONObject(s);
            JSONArray responseArray = jo.getJSONArray("responseObj");
            recommendCommodities.clear();
            for (int i = 0; i < responseArray.length(); i++) {
              // Parsing stops at index 6, so at most six recommendations are kept; a ten-element
              // array yields indices 0 to 5.
              if (i != 6) {
                JSONObject item = responseArray.getJSONObject(i);
                Gson gson = new Gson();
                Commodity commodity = gson.fromJson(item.toString(), Commodity.class);
                recommendCommodities.add(commodity);
              } else break;
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // An empty result does not set recommendLoaded and does not redraw the list.
          if (recommendCommodities.size() != 0) {
            recommendLoaded = true;
            cartAdapter.notifyDataSetChanged();
          }
        }
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
      }
    });
  }

  /**
   * Fetches the cart with an empty parameter map that RequestSigner signs using the application's
   * user data. onBefore shows the loading dialog, and onAfter runs on success or error to end the
   * refresh and dismiss the dialog.
   */
  private void loadCartGoods() {
    app = (MyApplication) getActivity().getApplication();
    Map<String, String> requestParams = new HashMap<>();
    String url = cartListUrl;
    GetRequest request = OkGo.get(RequestSigner.buildSignedStringQuery(url, requestParams, app))
        .tag(this);
    request.execute(new StringCallback() {

      @Override
      public void onBefore(BaseRequest request) {
        if (loadingDialog == null) {
          loadingDialog = CustomLoadingDialog.createDialog(getActivity());
        }
        loadingDialog.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          // The list is cleared before parsing, so a JSONException partway through keeps only the
          // items parsed before the bad entry.
          cartGoods.clear();
          try {
            JSONObject jo = new JSONObject(s);
            JSONArray responseObjectArray = jo.getJSONArray("responseObj");
            totalMoney = 0;
            for (int i = 0; i < responseObjectArray.length(); i++) {
              JSONObject item = responseObjectArray.getJSONObject(i);
              Gson gson = new Gson();
              ShoppingCartGood good = gson.fromJson(item.toString(), ShoppingCartGood.class);
              // Only checked items count toward the total. A checked item priced 1250 with
              // quantity 2 plus an unchecked one priced 300 gives totalMoney 2500, which is shown
              // as 25.
              if (good.getChecked() == 1) {
                int cprice = good.getPrice();
                int quantity = good.getQuantity();
                totalMoney += cprice * quantity;
              }
              cartGoods.add(good);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // setGoods also clears the edit-mode selection, so every reload drops any selection in
          // progress.
          cartAdapter.setGoods(cartGoods);
          if (cartGoods.size() > 0) {
            buyLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            // Three cases from the rebuilt checked map. With no 0 values, everything is checked
            // and the buy button is red and active. With no 1 values, nothing is checked and the
            // button is grey and not clickable. A mix keeps the button active. Calling
            // setOnClickListener makes the button clickable again after the grey case.
            if (!cartAdapter.getCheckedStates().containsValue(0)) {
              allChecked = true;
              allCheckedView.setImageResource(R.drawable.icon_selected_s);
              buyButton.setBackgroundResource(R.drawable.textview_red_bg);
              buyButton.setOnClickListener(settleListener);
            } else if (!cartAdapter.getCheckedStates().containsValue(1)) {
              allChecked = false;
              allCheckedView.setImageResource(R.drawable.icon_selected_n);
              buyButton.setBackgroundResource(R.drawable.textview_gray_unclick_bg);
              buyButton.setClickable(false);
            } else {
              allChecked = false;
              allCheckedView.setImageResource(R.drawable.icon_selected_n);
              buyButton.setBackgroundResource(R.drawable.textview_red_bg);
              buyButton.setOnClickListener(settleListener);
            }
          } else {
            editLayout.setVisibility(View.GONE);
            addOnItemLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
          }
          // totalMoney is divided by 100 as a double, so 2500 becomes 25.0 before trailing-zero
          // trimming.
          totalPriceView.setText("￥" + PriceFormatter.trimTrailingZeros((double) totalMoney / 100));
          // The add-on entry shows only for totals above 0 and below 8800; a total of 5000 shows
          // it, while 0 or 8800 hide it.
          if (totalMoney > 0 && totalMoney < 8800) {
            addOnItemLayout.setVisibility(View.VISIBLE);
          } else {
            addOnItemLayout.setVisibility(View.GONE);
          }
        } else {
          // A code of "-1" shows the server's responseMsg text; any other failure code shows the
          // generic unknown-error string.
          if ("-1".equals(responseCode)) {
            String errorMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
            MyToast.showMessage(getActivity(), errorMsg);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.unknown_error));
          }
        }
      }

      @Override
      public void onAfter(String s, Exception e) {
        refreshLayout.finishRefreshing();
        if (loadingDialog != null) loadingDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        MyToast.showMessage(getActivity(),
            getString(R.string.please_check_the_network_or_try_again_later));
      }
    });
  }

  /**
   * Recomputes the selection flags from the map. No 0 values means all selected, no 1 values means
   * none selected, and anything else is a partial selection. An empty map has no 0, so it lands in
   * the first case.
   */
  private void updateAllSelectedState() {
    if (!cartAdapter.getSelectionStates().containsValue(0)) {
      allSelected = true;
      noneSelected = false;
      allSelectedView.setImageResource(R.drawable.icon_selected_s);
    } else if (!cartAdapter.getSelectionStates().containsValue(1)) {
      allSelected = false;
      noneSelected = true;
      allSelectedView.setImageResource(R.drawable.icon_selected_n);
    } else {
      allSelected = false;
      noneSelected = false;
      allSelectedView.setImageResource(R.drawable.icon_selected_n);
    }
  }

  /**
   * Posts the new quantity for one inventory line. On success it broadcasts changeGoodF within
   * this app's package so other screens can update, then reloads the cart so the row and total
   * come from the server.
   */
  private void updateQuantity(String commodityId, String inventoryId, int quantity) {
    app = (MyApplication) getActivity().getApplication();
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("commodityId", commodityId);
    paramsMap.put("inventoryId", inventoryId);
    paramsMap.put("quantity",quantity+"");
    String url = quantityUrl;
    Map<String, String> signedParamsMap = RequestSigner.addSignedUserStringParams(paramsMap, app);
    PostRequest request = OkGo.post(url)
        .params(signedParamsMap)
        .tag(this);
    request.execute(new StringCallback() {

      @Override
      public void onBefore(BaseRequest request) {
        if (loadingDialog == null) {
          loadingDialog = CustomLoadingDialog.createDialog(getActivity());
        }
        loadingDialog.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          intent = new Intent();
          intent.setAction("changeGoodF");
          intent.setPackage(getActivity().getPackageName());
          getActivity().sendBroadcast(intent);
          refreshCart();
        } else {
          if ("-1".equals(responseCode)) {
            String errorMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
            MyToast.showMessage(getActivity(), errorMsg);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.unknown_error));
          }
        }
      }

      @Override
      public void onAfter(String s, Exception e) {
        if (loadingDialog != null) loadingDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        MyToast.showMessage(getActivity(),
            getString(R.string.please_check_the_network_or_try_again_later));
      }
    });
  }

  /**
   * Posts one item's new checked value. On success the cart is reloaded, and the checkbox is
   * redrawn from the refreshed data rather than being changed locally.
   */
  private void updateChecked(String commodityId, String inventoryId, int checked) {
    app = (MyApplication) getActivity().getApplication();
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("commodityId", commodityId);
    paramsMap.put("inventoryId", inventoryId);
    paramsMap.put("checked",checked+"");
    String url = checkUrl;
    Map<String, String> signedParamsMap = RequestSigner.addSignedUserStringParams(paramsMap, app);
    PostRequest request = OkGo.post(url)
        .params(signedParamsMap)
        .tag(this);
    request.execute(new StringCallback() {

      @Override
      public void onBefore(BaseRequest request) {
        if (loadingDialog == null) {
          loadingDialog = CustomLoadingDialog.createDialog(getActivity());
        }
        loadingDialog.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          refreshCart();
        } else {
          if ("-1".equals(responseCode)) {
            String errorMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
            MyToast.showMessage(getActivity(), errorMsg);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.unknown_error));
          }
        }
      }

      @Override
      public void onAfter(String s, Exception e) {
        if (loadingDialog != null) loadingDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        MyToast.showMessage(getActivity(),
            getString(R.string.please_check_the_network_or_try_again_later));
      }
    });
  }

  //选中所有商品
  private void updateCheckedAll(String commodityIds, String inventoryIds, int checked) {
    // Both comma lists come from the same loop, so the i-th commodity id pairs with the i-th
    // inventory id. The checked value applies to all of them.
    app = (MyApplication) getActivity().getApplication();
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("commodityIds", commodityIds);
    paramsMap.put("inventoryIds", inventoryIds);
    paramsMap.put("checked", checked+"");
    String url = checkAllUrl;
    Map<String, String> signedParamsMap = RequestSigner.addSignedUserStringParams(paramsMap, app);
    PostRequest request = OkGo.post(url)
        .params(signedParamsMap)
        .tag(this);
    request.execute(new StringCallback() {

      @Override
      public void onBefore(BaseRequest request) {
        if (loadingDialog == null) {
          loadingDialog = CustomLoadingDialog.createDialog(getActivity());
        }
        loadingDialog.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          refreshCart();
        } else {
          if ("-1".equals(responseCode)) {
            String errorMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
            MyToast.showMessage(getActivity(), errorMsg);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.unknown_error));
          }
        }
      }

      @Override
      public void onAfter(String s, Exception e) {
        if (loadingDialog != null) loadingDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        MyToast.showMessage(getActivity(),
            getString(R.string.please_check_the_network_or_try_again_later));
      }
    });
  }

  /**
   * Deletes a single cart line. It is used by the long-press confirmation and by the minus button
   * when the quantity is 1; success broadcasts changeGoodF and reloads.
   */
  private void removeCartItem(String commodityId, String inventoryId) {
    app = (MyApplication) getActivity().getApplication();
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("commodityId", commodityId);
    paramsMap.put("inventoryId", inventoryId);
    String url = deleteUrl;
    Map<String, String> signedParamsMap = RequestSigner.addSignedUserStringParams(paramsMap, app);
    PostRequest request = OkGo.post(url)
        .params(signedParamsMap)
        .tag(this);
    request.execute(new StringCallback() {

      @Override
      public void onBefore(BaseRequest request) {
        if (loadingDialog == null) {
          loadingDialog = CustomLoadingDialog.createDialog(getActivity());
        }
        loadingDialog.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          intent = new Intent();
          intent.setAction("changeGoodF");
          String packageName = getActivity().getPackageName();
          intent.setPackage(packageName);
          getActivity().sendBroadcast(intent);
          refreshCart();
        } else {
          if ("-1".equals(responseCode)) {
            String errorMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
            MyToast.showMessage(getActivity(), errorMsg);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.unknown_error));
          }
        }
      }

      @Override
      public void onAfter(String s, Exception e) {
        if (loadingDialog != null) loadingDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        MyToast.showMessage(getActivity(),
            getString(R.string.please_check_the_network_or_try_again_later));
      }
    });
  }

  /**
   * Batch delete: the comma-joined inventory ids go under the key inventorys. On success the
   * selection is cleared before the reload.
   */
  private void removeInventories(String inventories) {
    app = (MyApplication) getActivity().getApplication();
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("inventorys", inventories);
    String url = delUserShopsUrl;
    Map<String, String> signedParamsMap = RequestSigner.addSignedUserStringParams(paramsMap, app);
    PostRequest request = OkGo.post(url)
        .params(signedParamsMap)
        .tag(this);
    request.execute(new StringCallback() {

      @Override
      public void onBefore(BaseRequest request) {
        if (loadingDialog == null) {
          loadingDialog = CustomLoadingDialog.createDialog(getActivity());
        }
        loadingDialog.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          intent = new Intent();
          intent.setAction("changeGoodF");
          String packageName = getActivity().getPackageName();
          intent.setPackage(packageName);
          getActivity().sendBroadcast(intent);
          cartAdapter.resetSelection();
          refreshCart();
        } else {
          if ("-1".equals(responseCode)) {
            String errorMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
            MyToast.showMessage(getActivity(), errorMsg);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.unknown_error));
          }
        }
      }

      @Override
      public void onAfter(String s, Exception e) {
        if (loadingDialog != null) loadingDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        MyToast.showMessage(getActivity(),
            getString(R.string.please_check_the_network_or_try_again_later));
      }
    });
  }

  /**
   * Sends the comma-joined commodity ids under the singular key commodityId. The cart is
   * unchanged, so success only shows a toast and does not reload.
   */
  private void collectCommodities(String commodityIds) {
    app = (MyApplication) getActivity().getApplication();
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("commodityId", commodityIds);
    String url = collectUrl;
    Map<String, String> signedParamsMap = RequestSigner.addSignedUserStringParams(paramsMap, app);
    PostRequest request = OkGo.post(url)
        .params(signedParamsMap)
        .tag(this);
    request.execute(new StringCallback() {

      @Override
      public void onBefore(BaseRequest request) {
        if (loadingDialog == null) {
          loadingDialog = CustomLoadingDialog.createDialog(getActivity());
        }
        loadingDialog.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
        if ("1".equals(responseCode)) {
          MyToast.showMessage(getActivity(), "收藏成功");
        } else {
          if ("-1".equals(responseCode)) {
            String errorMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
            MyToast.showMessage(getActivity(), errorMsg);
          } else {
            MyToast.showMessage(getActivity(),
                getString(R.string.unknown_error));
          }
        }
      }

      @Override
      public void onAfter(String s, Exception e) {
        if (loadingDialog != null) loadingDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        MyToast.showMessage(getActivity(),
            getString(R.string.please_check_the_network_or_try_again_later));
      }
    });
  }

  /**
   * Deletes the item recorded by the last long-press, using selectedCommodityId and
   * selectedInventoryId. The popup is hidden whether or not the network is available.
   */
  private View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (NetworkUtils.isNetworkConnected(getActivity())) {
        removeCartItem(selectedCommodityId, selectedInventoryId);
      } else {
        MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
      }
      confirmDialog.hideWithAnimation(getActivity());
    }
  };

  /**
   * Gathers only items whose server checked value is 1 and opens settlement with flag normal.
   * loadCartGoods attaches this listener only in the cases where at least one item is checked.
   */
  private View.OnClickListener settleListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

      int goodCount = cartGoods.size();
      if (goodCount > 0) {

        StringBuffer commodityIdsBuffer = new StringBuffer();
        StringBuffer inventoryIdsBuffer = new StringBuffer();
        for (int i = 0; i < goodCount; i++) {
          if (cartGoods.get(i).getChecked() == 1) {
            commodityIdsBuffer.append(cartGoods.get(i).getCommodityId()).append(",");
            inventoryIdsBuffer.append(cartGoods.get(i).getInventoryId()).append(",");
          }
        }
        String commodityIds = commodityIdsBuffer.deleteCharAt(commodityIdsBuffer.length() - 1).toString();
        String inventoryIds = inventoryIdsBuffer.deleteCharAt(inventoryIdsBuffer.length() - 1).toString();
        // A local Intent is used here, so the shared intent field is not overwritten.
        Intent intent = new Intent(getActivity(), SettleAccountsActivity.class);
        intent.putExtra("flag", "normal");
        intent.putExtra("commodityIds", commodityIds);
        intent.putExtra("inventoryIds", inventoryIds);
        startActivity(intent);

      } else {
        MyToast.showMessage(getActivity(), "暂无商品");
      }


    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // onPageStart here and onPageEnd in onPause pair up so analytics records time on this page per
    // visit.
    MobclickAgent.onPageStart("ShoppingcartFragment");
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("ShoppingcartFragment");
  }

  /**
   * Cancels every OkGo request tagged with this fragment so their callbacks do not run after
   * destruction, drops the static popup and unregisters the receiver.
   */
  @Override
  public void onDestroy() {
    OkGo.getInstance().cancelTag(this);
    confirmDialog = null;
    if (cartChangeReceiver != null) getActivity().unregisterReceiver(cartChangeReceiver);
    super.onDestroy();
  }

  /**
   * Shows one of two layouts. With cart items it shows only cart rows. With an empty cart it shows
   * an empty header, then a recommendation header, then the recommended commodities.
   */
  class CartAdapter extends RecyclerView.Adapter {
    private static final int TYPE_EMPTY_HEADER = 1;
    private static final int TYPE_CART_ITEM = 2;
    private static final int TYPE_RECOMMEND_HEADER = 3;
    private static final int TYPE_RECOMMEND_ITEM = 4;

    /**
     * The adapter's own copy of the cart list, replaced only through setGoods.
     */
    private List<ShoppingCartGood> goods;
    /**
     * Position to server checked value (0 or 1); it is rebuilt from goods on every
     * getCheckedStates call.
     */
    private HashMap<Integer, Integer> checkedStates;
    /**
     * Position to local edit-mode selection (0 or 1). Its keys must match goods positions, which
     * is why setGoods resets it.
     */
    private HashMap<Integer, Integer> selectionStates;

    private LayoutInflater inflater;

    public CartAdapter(Context context) {
      goods = new ArrayList<>();
      checkedStates = new HashMap<>();
      selectionStates = new HashMap<>();
      inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the list instead of keeping the caller's reference, then resets the selection and the
     * fragment's selection flags and icon before redrawing.
     */
    public void setGoods(List<ShoppingCartGood> goods) {
      this.goods.clear();
      this.goods.addAll(goods);
      resetSelection();
      allSelected = false;
      noneSelected = true;
      allSelectedView.setImageResource(R.drawable.icon_selected_n);
      notifyDataSetChanged();
    }

    /**
     * Rebuilds the map on each call, so callers always see the current goods. For three goods with
     * checked values 1, 0 and 1 it returns {0=1, 1=0, 2=1}.
     */
    public HashMap<Integer, Integer> getCheckedStates() {
      checkedStates.clear();
      for (int i = 0; i < goods.size(); i++) {
        int state = goods.get(i).getChecked();
        checkedStates.put(i, state);
      }
      return checkedStates;
    }

    public HashMap<Integer, Integer> getSelectionStates() {
      return selectionStates;
    }

    /**
     * Puts a 0 for every position. With no goods the map ends up empty.
     */
    public void resetSelection() {
      selectionStates.clear();
      for (int i = 0; i < goods.size(); i++) {
        selectionStates.put(i, 0);
      }
    }

    /**
     * Marks every current position as selected; it does not redraw, so callers call
     * notifyDataSetChanged themselves.
     */
    public void selectAllItems() {
      for (int i = 0; i < goods.size(); i++) {
        selectionStates.put(i, 1);
      }
    }

    /**
     * Inflates the layout for one of the four view types; any other type leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      RecyclerView.ViewHolder holder = null;

      switch (viewType) {
        case TYPE_EMPTY_HEADER:
          View emptyHeaderView = inflater.inflate(R.layout.item_nocommodity_header, viewGroup, false);
          holder = new EmptyHeaderViewHolder(emptyHeaderView);
          break;
        case TYPE_CART_ITEM: {
          View cartItemView = inflater.inflate(R.layout.item_goods_amounts, viewGroup, false);
          holder = new CartItemViewHolder(cartItemView);
          break;
        }
        case TYPE_RECOMMEND_HEADER: {
          View recommendHeaderView = inflater.inflate(R.layout.item_goods_recommend_header, viewGroup, false);
          holder = new RecommendHeaderViewHolder(recommendHeaderView);
          break;
        }
        case TYPE_RECOMMEND_ITEM: {
          View recommendItemView = inflater.inflate(R.layout.item_goods_recommend, viewGroup, false);
          holder = new CommodityViewHolder(recommendItemView);
          break;
        }
      }

      return holder;
    }

    /**
     * Casts the holder to match the view type that getItemViewType reports for the same position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int viewType = getItemViewType(position);
      switch (viewType) {
        case TYPE_EMPTY_HEADER: {
          EmptyHeaderViewHolder viewHolder = (EmptyHeaderViewHolder) holder;

          viewHolder.bindHomepageButton();
          break;
        }
        case TYPE_CART_ITEM: {
          CartItemViewHolder viewHolder = (CartItemViewHolder) holder;

          // When goods exist every row is a cart row, so the adapter position is the goods index.
          ShoppingCartGood cartGood = goods.get(position);
          viewHolder.bindCartItem(cartGood);
          break;
        }
        case TYPE_RECOMMEND_HEADER: {
          RecommendHeaderViewHolder viewHolder = (RecommendHeaderViewHolder) holder;

          viewHolder.bindRecommendHeader();
          break;
        }
        case TYPE_RECOMMEND_ITEM: {
          CommodityViewHolder viewHolder = (CommodityViewHolder) holder;
          // Two header rows come first, so adapter position 2 maps to recommendation index 0.
          Commodity commodity = recommendCommodities.get(position - 2);
          viewHolder.bindCommodity(commodity);
          break;
        }
      }
    }

    /**
     * With a non-empty cart the count is the cart size and recommendations are hidden. An empty
     * cart with four recommendations gives 6 rows, and with no recommendations only the empty
     * header row remains.
     */
    @Override
    public int getItemCount() {
      if (goods.size() > 0) return goods.size();
      if (recommendCommodities.size() > 0) return recommendCommodities.size() + 2;
      return 1;
    }

    /**
     * In an empty cart, position 0 is the empty header, position 1 is the recommendation header
     * and every later position is a recommendation item.
     */
    @Override
    public int getItemViewType(int position) {
      int viewType;
      if (goods.size() > 0) {
        viewType = TYPE_CART_ITEM;
      } else {
        if (position == 0) {
          viewType = TYPE_EMPTY_HEADER;
        } else {
          if (position == 1) viewType = TYPE_RECOMMEND_HEADER;
          else viewType = TYPE_RECOMMEND_ITEM;
        }
      }
      return viewType;
    }
  }

  // 购物车Item视图持有者
  class CartItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holders are recycled, so bindCartItem sets every listener again on each bind, each capturing
     * that bind's item.
     */
    private LinearLayout cartItemLayout;
    private CheckBox checkBox;
    private ImageView goodsImageView;
    private TextView goodsNameView;
    private TextView propertyView;
    private ImageView minusButton;
    private TextView quantityView;
    private ImageView plusButton;
    private TextView priceTextView;

    public CartItemViewHolder(View itemView) {
      super(itemView);

      cartItemLayout = (LinearLayout) itemView.findViewById(R.id.ll_cart_com);
      checkBox = (CheckBox) itemView.findViewById(R.id.cb_item);
      goodsImageView = (ImageView) itemView.findViewById(R.id.iv_goods_pic);
      goodsNameView = (TextView) itemView.findViewById(R.id.tv_goods_name);
      propertyView = (TextView) itemView.findViewById(R.id.tv_property);
      minusButton = (ImageView) itemView.findViewById(R.id.iv_minus);
      quantityView = (TextView) itemView.findViewById(R.id.tv_num);
      plusButton = (ImageView) itemView.findViewById(R.id.iv_plus);
      priceTextView = (TextView) itemView.findViewById(R.id.tv_price);
    }

    /**
     * Fills one cart row and wires its clicks. A row tap opens the detail screen, a long press
     * asks whether to delete, and the checkbox and the plus and minus buttons send updates.
     */
    public void bindCartItem(final ShoppingCartGood cartGood) {
      cartItemLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String commodityId = cartGood.getCommodityId();
          intent = new Intent(getActivity(), GoodDetailActivity.class);
          intent.putExtra("commodityId", commodityId);
          startActivity(intent);
        }
      });

      // The ids are recorded before the popup shows so the confirm listener deletes this item. A
      // long press while the popup is showing hides it instead; otherwise a new popup is anchored
      // at the bottom centre of the activity's layout_fragment view.
      cartItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          selectedCommodityId = cartGood.getCommodityId();
          selectedInventoryId = cartGood.getInventoryId();
          if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.hideWithAnimation(getActivity());
          } else {
            confirmDialog = new PromptPopup(getActivity(), "是否确认删除?", "确认", deleteConfirmListener);
            confirmDialog.showAtLocation(
                (View) getActivity().findViewById(R.id.layout_fragment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
          }
          return true;
        }
      });

      // In edit mode the checkbox shows the local selection for this adapter position. Clicking it
      // flips 0 and 1, redraws and recomputes the selection flags, with no network call.
      if (editMode) {
        if (cartAdapter.getSelectionStates().get(getAdapterPosition()) == 1) {
          checkBox.setChecked(true);
        } else {
          checkBox.setChecked(false);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (cartAdapter.getSelectionStates().get(getAdapterPosition()) == 1) {
              cartAdapter.getSelectionStates().put(getAdapterPosition(), 0);
            } else {
              cartAdapter.getSelectionStates().put(getAdapterPosition(), 1);
            }
            cartAdapter.notifyDataSetChanged();
            updateAllSelectedState();
          }
        });
      } else {
        // In normal mode the checkbox shows the server checked value captured at bind time, and a
        // click posts its inverse; for example, a bound value of 1 sends 0.
        final int checked = cartGood.getChecked();
        if (checked == 1) {
          checkBox.setChecked(true);
        } else {
          checkBox.setChecked(false);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int newValue = checked == 1 ? 0 : 1;
            String commodityId = cartGood.getCommodityId();
            String inventoryId = cartGood.getInventoryId();
            if (NetworkUtils.isNetworkConnected(getActivity())) {
              updateChecked(commodityId, inventoryId, newValue);
            } else {
              MyToast.showMessage(getActivity(),
                  getString(R.string.network_is_not_connected));
            }
          }
        });
      }

      String imageUrl = cartGood.getImageUrl();
      if (StringUtils.isNotBlank(imageUrl)) {
        // The image host is joined directly to the item's relative image path; a blank path skips
        // loading.
        imageLoader.displayImage("http://img.cartapp.example" + imageUrl, goodsImageView, imageOptions);
      }

      String commodityName = cartGood.getCommodityName();
      goodsNameView.setText(commodityName);

      final String property = cartGood.getProperty();
      propertyView.setText(property);

      // Captured as final so the plus and minus handlers compute the new quantity from the value
      // shown at bind time.
      final int quantity = cartGood.getQuantity();
      quantityView.setText(quantity + "");

      int cprice = cartGood.getPrice();
      priceTextView.setText("￥" + PriceFormatter.trimTrailingZeros((double) cprice / 100));

      minusButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String commodityId = cartGood.getCommodityId();
          String inventoryId = cartGood.getInventoryId();
          // Above 1 the quantity drops by one. At exactly 1 the minus button removes the item
          // without asking for confirmation, and 0 or a negative value only shows a message.
          if (quantity > 1) {
            int newQuantity = quantity - 1;
            if (NetworkUtils.isNetworkConnected(getActivity())) {
              updateQuantity(commodityId, inventoryId, newQuantity);
            } else {
              MyToast.showMessage(getActivity(),
                  getString(R.string.network_is_not_connected));
            }
          } else if (quantity == 1) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
              removeCartItem(commodityId, inventoryId);
            } else {
              MyToast.showMessage(getActivity(),
                  getString(R.string.network_is_not_connected));
            }
          } else {
            MyToast.showMessage(getActivity(), "库存异常");
          }
        }
      });

      // Plus only goes up while below the stock from getIquantity: quantity 3 with stock 5 sends
      // 4, while quantity 3 with stock 3 shows a message instead.
      final int stockQuantity = cartGood.getIquantity();
      plusButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (quantity < stockQuantity) {
            String commodityId = cartGood.getCommodityId();
            String inventoryId = cartGood.getInventoryId();
            int newQuantity = quantity + 1;
            if (NetworkUtils.isNetworkConnected(getActivity())) {
              updateQuantity(commodityId, inventoryId, newQuantity);
            } else {
              MyToast.showMessage(getActivity(),
                  getString(R.string.network_is_not_connected));
            }
          } else {
            MyToast.showMessage(getActivity(), "库存不足");
          }
        }
      });
    }
  }

  // 空购物车头部视图持有者(点击跳转到首页)
  class EmptyHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * The button switches the host to tab 0, which requires the hosting activity to be
     * MainActivity because of the cast.
     */
    private TextView homepageButton;

    public EmptyHeaderViewHolder(View headerView) {
      super(headerView);

      homepageButton = (TextView) headerView.findViewById(R.id.tv_goto_homepage);
    }

    public void bindHomepageButton() {
      homepageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((MainActivity) getActivity()).selectTab(0);
        }
      });
    }
  }

  // 购物车推荐头部视图持有者
  class RecommendHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * The recommendation header has only static layout content, so binding does nothing.
     */
    public RecommendHeaderViewHolder(View headerView) {
      super(headerView);
    }

    public void bindRecommendHeader() {
    }
  }

  /**
   * Binds one recommended commodity cell: tapping opens its detail screen, and it shows the image,
   * tag icon, current price and, when discounted, the original price and a discount figure.
   */
  class CommodityViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout commodityLayout;
    private SelfAdaptionImageView commodityImageView;
    private TextView commodityNameView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView discountView;
    private ImageView tagView;

    public CommodityViewHolder(View itemView) {
      super(itemView);

      commodityLayout = (LinearLayout) itemView.findViewById(R.id.ll_commodity);

      commodityImageView = (SelfAdaptionImageView) itemView.findViewById(R.id.siv_pic);

      commodityNameView = (TextView) itemView.findViewById(R.id.tv_desc);

      priceView = (TextView) itemView.findViewById(R.id.tv_c_price);

      originalPriceView = (TextView) itemView.findViewById(R.id.tv_o_price);

      discountView = (TextView) itemView.findViewById(R.id.tv_discount);

      tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
    }

    public void bindCommodity(final Commodity commodity) {
      commodityLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          intent = new Intent(getActivity(), GoodDetailActivity.class);
          intent.putExtra("commodityId", commodity.getId());
          startActivity(intent);
        }
      });

      String commodityImages = commodity.getCommodityImages();
      if (StringUtils.isNotBlank(commodityImages)) {
        imageLoader.displayImage("http://img.cartapp.example" + commodityImages,
            commodityImageView, imageOptions);
      }

      int tagType = commodity.getTagType();
      // Tag types 1, 3, 4 and 5 each show their own icon; any other value hides the tag view.
      switch (tagType) {
        case 3:
          tagView.setVisibility(View.VISIBLE);
          tagView.setImageResource(R.drawable.ic_tagtype_3);
          break;
        case 1:
          tagView.setVisibility(View.VISIBLE);
          tagView.setImageResource(R.drawable.ic_tagtype_1);
          break;
        case 4:
          tagView.setVisibility(View.VISIBLE);
          tagView.setImageResource(R.drawable.ic_tagtype_4);
          break;
        case 5:
          tagView.setVisibility(View.VISIBLE);
          tagView.setImageResource(R.drawable.ic_tagtype_5);
          break;
        default:
          tagView.setVisibility(View.GONE);
          break;
      }

      commodityNameView.setText(commodity.getCommodityName());

      int oprice = commodity.getOprice();
      int cprice = commodity.getCprice();

      priceView.setText("￥" + PriceFormatter.trimTrailingZeros((double) cprice / 100));

      // Prices are in hundredths like the cart. When there is no discount, the original price is
      // GONE but the discount text is INVISIBLE, so it still takes up space.
      if (oprice > cprice) {
        originalPriceView.setText("￥" + PriceFormatter.trimTrailingZeros((double) oprice / 100));
        // setFlags replaces the paint's flags with exactly strike-through and anti-aliasing.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        originalPriceView.setVisibility(View.VISIBLE);
        // Integer division of the price ratio times ten: 7500 against 10000 gives 75000 / 10000 =
        // 7, and 9999 against 10000 gives 9, each followed by the suffix character.
        discountView.setText((cprice*10/oprice) + "折");
        discountView.setVisibility(View.VISIBLE);
      } else {
        originalPriceView.setVisibility(View.GONE);
        discountView.setVisibility(View.INVISIBLE);
      }
    }
  }
}

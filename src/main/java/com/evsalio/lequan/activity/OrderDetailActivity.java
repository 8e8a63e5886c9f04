/*
 * Shows one order's details. onCreate reads the order number from the intent extras.
 * showLoadingPage then shows a spinner and, if the device is connected, loadOrderDetail posts a
 * signed request whose callback parses the order and its line items and calls either
 * showOrderDetail or showFailedPage. Each of these page methods replaces the whole content view,
 * so a view field is valid only after the setContentView that binds it. showOrderDetail fills the
 * text fields from amounts stored as integer cents and binds the items through OrderItemAdapter.
 * For shipped or completed orders it also calls loadLogistics, which fills the logistics block
 * inside the detail layout; requests are tagged with the activity and cancelled in onDestroy.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Logistics;
import com.evsalio.lequan.entity.Order;
import com.evsalio.lequan.entity.OrderItem;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyListView;
import com.evsalio.lequan.view.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Formats creation times to minute precision in the device's default time zone; it is used
     * from showOrderDetail on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * headerTitle is re-bound by each of the three page methods after its setContentView; the
     * other views are bound only in showOrderDetail, so they stay null on the loading and failed
     * pages.
     */
    private TextView statusText, orderNoText, timeText, logisticsNoText, logisticsInfo1Text, logisticsInfo2Text, consigneeNameText
            , phoneText, addressText, goodsMoneyText, freightText, integralText, couponsText, redEnvelopeText, balanceText
            , totalMoneyText, headerTitle,lookMoreText;
    private LinearLayout logisticsLayout;
    private MyListView listView;
    private int status;
    /**
     * Shared by the item click and look-more click handlers, each of which overwrites it before
     * starting an activity.
     */
    private Intent intent;
    private String orderNo, extraText;
    /**
     * Assigned by the detail request callback; a non-null value is what lets showOrderDetail run.
     */
    private Order order;
    private MyApplication application;
    /**
     * Request endpoints; the signed parameters are attached through params() when each POST is
     * built.
     */
    private String orderDetailUrl = "https://app.shop.example/order/orderDetail.html?";
    private String logisticsUrl="https://app.shop.example/order/logistics.html?";
    /**
     * Line items parsed from responseObj.orderDetail in response order; the adapter and the item
     * click handler index into this same list by position.
     */
    private List<OrderItem> orderItems;
    /**
     * Built in showOrderDetail before the adapter is set, so getView can use it for every row.
     */
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there is no order number, so the failed page is shown directly and no
        // request is made.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderNo = bundle.getString("orderNo");
            status = bundle.getInt("status", 0);
            showLoadingPage();
        } else {
            showFailedPage();
        }
    }

    /**
     * Replaces the whole content view, including a loading page whose spinner is still running;
     * reached from the no-extras, no-network and every error branch.
     */
    private void showFailedPage() {
        setContentView(R.layout.activity_loading_failed_page);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.order_detail));
    }

    /**
     * The spinner runs until loadOrderDetail's callback swaps the content view; with no order
     * number, or with no network (plus a toast), it is replaced at once by the failed page.
     */
    private void showLoadingPage() {
        setContentView(R.layout.activity_loading_page);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.order_detail));
        ImageView loadingImageView = (ImageView) findViewById(R.id.icon_loading);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        loadingImageView.startAnimation(animation);

        if (orderNo != null) {
            if (NetworkUtils.isNetworkConnected(this)) {
                loadOrderDetail();
            } else {
                MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                showFailedPage();
            }
        } else {
            showFailedPage();
        }
    }

    /**
     * Sends orderNo and a fixed status of "0", after RequestSigner adds the signed user
     * parameters; the tag lets onDestroy cancel the call. Whether the detail page follows depends
     * only on order being non-null, not on the item list.
     */
    private void loadOrderDetail() {
        application = (MyApplication) getApplication();
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderNo);
        map.put("status", "0");
        final Map<String, String> requestMap = RequestSigner.addSignedUserStringParams(map, application);
        PostRequest request = OkGo.<String>post(orderDetailUrl).params(requestMap).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String content, Call call, Response response) {
                JSONObject jsObj = null, orderJsObj = null;
                // The code read through JsonUtils.parse is concatenated into a string, so the
                // branches compare text "1" and "-1"; any other value ends on the generic
                // unknown-error toast.
                String responseCode = "" + JsonUtils.parse(content, jsObj, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    try {
                        // The payload sits under responseObj, with the order under order and its
                        // lines under orderDetail; each array element is mapped to its own
                        // OrderItem.
                        jsObj = new JSONObject(content).getJSONObject("responseObj");
                        orderJsObj = jsObj.getJSONObject("order");
                        Gson gson = new Gson();
                        order = gson.fromJson(orderJsObj.toString(), Order.class);
                        JSONArray jsonArray = jsObj.getJSONArray("orderDetail");
                        orderItems = new ArrayList<>();
                        OrderItem orderItem;
                        JSONObject jsObj1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsObj1 = jsonArray.getJSONObject(i);
                            orderItem = new Gson().fromJson(jsObj1.toString(), OrderItem.class);
                            orderItems.add(orderItem);
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged; the page chosen next then depends on
                        // whether order had already been assigned.
                        e.printStackTrace();
                    }
                    if (order != null) {
                        showOrderDetail();
                    } else {
                        showFailedPage();
                    }
                } else if ("-1".equals(responseCode)) {
                    // For code -1 the server's responseMsg is shown as a toast before the failed
                    // page.
                    String responseMsg = "" + JsonUtils.parse(content, jsObj, "responseMsg", -1);
                    MyToast.showMessage(OrderDetailActivity.this, responseMsg);
                    showFailedPage();
                } else {
                    MyToast.showMessage(OrderDetailActivity.this, getString(R.string.unknown_error));
                    showFailedPage();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network or HTTP errors lead to the failed page with no toast.
                showFailedPage();
            }
        });
    }

    /**
     * Runs only after order is set; it swaps in the detail layout, binds every view and then fills
     * each one from order.
     */
    private void showOrderDetail() {
        setContentView(R.layout.activity_order_detail);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.order_detail));
        statusText = (TextView) findViewById(R.id.tv_status);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        timeText = (TextView) findViewById(R.id.tv_time);
        logisticsLayout=(LinearLayout)findViewById(R.id.ll_logistics);
        logisticsNoText = (TextView) findViewById(R.id.tv_logistics_no);
        logisticsInfo1Text = (TextView) findViewById(R.id.tv_logistics_info1);
        logisticsInfo2Text = (TextView) findViewById(R.id.tv_logistics_info2);
        lookMoreText = (TextView) findViewById(R.id.tv_lookmore);
        consigneeNameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        listView = (MyListView) findViewById(R.id.mListView);
        goodsMoneyText = (TextView) findViewById(R.id.tv_goods_money);
        freightText = (TextView) findViewById(R.id.tv_freight);
        integralText = (TextView) findViewById(R.id.tv_idegral);
        couponsText = (TextView) findViewById(R.id.tv_coupons);
        redEnvelopeText = (TextView) findViewById(R.id.tv_redenvelope);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        totalMoneyText = (TextView) findViewById(R.id.tv_total_money);

        // Thumbnails are cached on disk but not in memory, with one placeholder used while
        // loading, for an empty URI and on failure.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Status codes 0 to 8 map to: awaiting payment, awaiting shipment, awaiting receipt,
        // completed, refund requested, refund failed, refunded, cancelled, deleted. Any other code
        // leaves str empty, so only the prefix is shown.
        int st = order.getStatus();
        String str = "";
        switch (st) {
            case 0:
                str = "待付款";
                break;
            case 1:
                str = "待发货";
                break;
            case 2:
                str = "待收货";
                break;
            case 3:
                str = "已完成";
                break;
            case 4:
                str = "申请退款";
                break;
            case 5:
                str = "退款失败";
                break;
            case 6:
                str = "退款成功";
                break;
            case 7:
                str = "已取消";
                break;
            case 8:
                str = "已删除";
                break;
        }
        statusText.setText("订单状态:" + str);
        orderNoText.setText("订单号:" + order.getOrderNo());
        // createTime is treated as epoch milliseconds.
        long millis = order.getCreateTime();
        String time = dateFormat.format(new Date(millis));
        timeText.setText("时间:" + time);
        consigneeNameText.setText("收货人:" + order.getConsigneeName());
        phoneText.setText(order.getPhone());
        String provinceName = order.getProvinceName();
        String cityName = order.getCityName();
        String areaName = order.getAreaName();
        String details = order.getAddressDetails();
        // When the province and city names are equal, the province is left out: province "A", city
        // "A", area "B" gives "A"+"B"+details rather than "A"+"A"+"B"+details.
        if (provinceName.equals(cityName)) {
            addressText.setText(cityName + areaName + details);
        } else {
            addressText.setText(provinceName + cityName + areaName + details);
        }
        // All amounts are integer cents: an orderMoney of 12990 becomes 129.9 before
        // PriceFormatter.trimTrailingZeros formats it.
        int orderMoney = order.getOrderMoney();
        goodsMoneyText.setText("￥" + PriceFormatter.trimTrailingZeros(orderMoney / 100.0));
        int isFree = order.getFreeFreight();
        int freight = order.getFreight();
        // A freeFreight of 1 shows the free-shipping label and 0 shows the freight amount; any
        // other value leaves the layout's text.
        if (isFree == 1) {
            freightText.setText("免运费");
        } else if (isFree == 0) {
            freightText.setText("￥" + PriceFormatter.trimTrailingZeros(freight / 100.0));
        }
        // A zero integral or balance deduction shows "0", while a zero discount or red envelope
        // shows 无 (none); non-zero amounts get a -￥ prefix.
        int integralMoney = order.getIntegralMoney();
        if (integralMoney == 0) {
            integralText.setText("0");
        } else {
            integralText.setText("-￥" + PriceFormatter.trimTrailingZeros(integralMoney / 100.0));
        }
        int disMoney = order.getDisMoney();
        if (disMoney == 0) {
            couponsText.setText("无");
        } else {
            couponsText.setText("-￥" + PriceFormatter.trimTrailingZeros(disMoney / 100.0));
        }
        int couponMoney = order.getCouponMoney();
        if (couponMoney == 0) {
            redEnvelopeText.setText("无");
        } else {
            redEnvelopeText.setText("-￥" + PriceFormatter.trimTrailingZeros(couponMoney / 100.0));
        }
        int useBalanceTotal = order.getUseBalanceTotal();
        if (useBalanceTotal == 0) {
            balanceText.setText("0");
        } else {
            balanceText.setText("-￥" + PriceFormatter.trimTrailingZeros(useBalanceTotal / 100.0));
        }
        // The total shows amountMoney; a non-zero disMoney appends the saved amount, so 9900 and
        // 1000 pass 99.0 and 10.0 to the formatter inside ￥…（已优惠￥…）.
        int amountMoney = order.getAmountMoney();
        int discount=order.getDisMoney();
        if (discount==0){
            totalMoneyText.setText("￥" + PriceFormatter.trimTrailingZeros(amountMoney / 100.0));
        }else{
            totalMoneyText.setText("￥" + PriceFormatter.trimTrailingZeros(amountMoney / 100.0)+"（已优惠￥"+PriceFormatter.trimTrailingZeros(discount/100.0)+"）");
        }


        OrderItemAdapter orderItemAdapter = new OrderItemAdapter(OrderDetailActivity.this, orderItems);
        listView.setAdapter(orderItemAdapter);
        // Position i indexes orderItems directly, matching the adapter's getItem, and that item's
        // commodity id is passed to GoodDetailActivity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                intent = new Intent(OrderDetailActivity.this, GoodDetailActivity.class);
                intent.putExtra("commodityId",orderItems.get(i).getCommodityId());
                startActivity(intent);
            }
        });

        // Logistics are fetched only for status 2 (awaiting receipt) or 3 (completed), only with a
        // network connection and only when both the carrier code and the tracking number are
        // non-blank; otherwise the logistics block keeps its layout state.
        if((st == 2 || st == 3) && NetworkUtils.isNetworkConnected(this)){
            final String logisticsCode=order.getLogisticsCode();
            final String logisticsNo=order.getLogisticsNo();
            if(StringUtils.isNotBlank(logisticsCode) && StringUtils.isNotBlank(logisticsNo)){
                loadLogistics(logisticsCode,logisticsNo);
            }
        }
    }

    /**
     * Binds OrderItem rows with the view-holder pattern: a recycled convertView carries its holder
     * in its tag, so the findViewById calls run only when a row is first inflated. Item ids are
     * the positions themselves.
     */
    private class OrderItemAdapter extends BaseAdapter {
        private List<OrderItem> items;
        private LayoutInflater inflater;

        private OrderItemAdapter(Context context, List<OrderItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_order_good, viewGroup, false);
                holder = new ViewHolder();
                holder.picImageView = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.priceNumText = (TextView) convertView.findViewById(R.id.tv_price_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image path gets _120x120 inserted before its last dot, so /p/a.b.jpg becomes
            // /p/a.b_120x120.jpg, and the result is appended to the image host.
            String url = items.get(i).getImage();
            if (StringUtils.isNotBlank(url)) {
                url = url.replaceFirst("\\.(?=[^.]*$)", "_120x120.");
                imageLoader.displayImage("http://img.shop.example" + url, holder.picImageView, imageOptions);
            } else {
                imageLoader.displayImage("http://img.shop.example" + url, holder.picImageView, imageOptions);
            }
            holder.nameText.setText(items.get(i).getCommodityName());
            int price = items.get(i).getPrice();
            int num = items.get(i).getQuantity();
            // Shows the unit price and the quantity: a price of 2500 and a quantity of 2 pass 25.0
            // to the formatter, followed by x2.
            holder.priceNumText.setText("￥" + PriceFormatter.trimTrailingZeros(price / 100.0) + "x" + num);
            return convertView;
        }

        class ViewHolder {
            private ImageView picImageView;
            private TextView nameText, priceNumText;
        }

    }

    /**
     * Posts the carrier code and tracking number, signed and tagged like the detail request. On
     * code "1" it reads the carrier name and the Logistics entries from responseObj; a non-empty
     * list reveals the logistics block and an empty one hides it, while any other code leaves the
     * block untouched.
     */
    private void loadLogistics(final String logisticsCode,final String logisticsNo) {
        application = (MyApplication) getApplication();
        Map<String, String> map = new HashMap<>();
        map.put("logisticsCode", logisticsCode);
        map.put("logisticNo", logisticsNo);
        final Map<String, String> requestMap = RequestSigner.addSignedUserStringParams(map, application);
        PostRequest request = OkGo.<String>post(logisticsUrl).params(requestMap).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String content, Call call, Response response) {
                JSONObject jsObj = null;
                String responseCode = "" + JsonUtils.parse(content, jsObj, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    String company="";
                    List<Logistics> logisticsList=new ArrayList<>();
                    try {
                        jsObj=new JSONObject(content).getJSONObject("responseObj");
                        company=jsObj.getString("company");
                        // The entry list comes from JsonUtils.parse on the list field and is cast
                        // to List<Logistics>; if a JSON error occurs first, the initial empty list
                        // stays and the block is hidden.
                        logisticsList=(List<Logistics>) JsonUtils.parse(jsObj.toString(),new Logistics(),"list",1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(logisticsList !=null && logisticsList.size() >0){
                        logisticsLayout.setVisibility(View.VISIBLE);
                        if(StringUtils.isNotBlank(company)){
                            // When present, the carrier name is placed directly before the
                            // tracking number with no separator.
                            logisticsNoText.setText(company+logisticsNo);
                        }else{
                            logisticsNoText.setText(logisticsNo);
                        }
                        int size=logisticsList.size();
                        // The last entry goes on the first line and the one before it on the
                        // second, so with 3 entries indices 2 and 1 are shown; a single entry
                        // hides the second line.
                        if(size==1){
                            logisticsInfo1Text.setText(logisticsList.get(0).getRemark());
                            logisticsInfo2Text.setVisibility(View.GONE);
                        }else if(size >=2){
                            logisticsInfo1Text.setText(logisticsList.get(size-1).getRemark());
                            logisticsInfo2Text.setText(logisticsList.get(size-2).getRemark());
                        }

                        // The full track opens in LogisticsActivity with the same code and number,
                        // captured from the final parameters.
                        lookMoreText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent=new Intent(OrderDetailActivity.this,LogisticsActivity.class);
                                intent.putExtra("logisticsCode",logisticsCode);
                                intent.putExtra("logisticsNo",logisticsNo);
                                startActivity(intent);
                            }
                        });
                    }else{
                        logisticsLayout.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still tagged with this activity, so a late callback does not
        // rebuild the views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}

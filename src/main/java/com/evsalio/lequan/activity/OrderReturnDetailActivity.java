/*
 * Shows one return order. onCreate takes refundOrderNo from the intent extras, and showLoadingPage
 * shows a spinner and, with a network connection, calls loadReturnDetail to post a signed request.
 * Its callback maps responseObj onto a single ReturnOrderItem and calls showReturnDetail, or shows
 * the failed page on a blank body, a code other than "1", a null result or an error.
 * showReturnDetail inflates the detail layout and fills it from that item, with money fields held
 * in integer cents. The request is tagged with the activity and cancelled in onDestroy.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.evsalio.lequan.entity.ReturnOrderItem;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.ParamUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 退货订单详情
 */
public class OrderReturnDetailActivity extends BaseActivity {
    /**
     * All of these are bound only in showReturnDetail, except headerTitle, which each page method
     * re-binds after its setContentView.
     */
    private TextView headerTitle, commodityNameText, propertyText, priceNumText, integralText, balanceText, returnMoneyText,
            returnStatusText, returnReasonText, shopReplyText, orderNoText, checkTimeText;
    private ImageView picImageView;
    private String refundOrderNo;
    private MyApplication application;
    /**
     * Assigned only by the request callback; showReturnDetail and the product click handler read
     * it once it is non-null.
     */
    private ReturnOrderItem returnOrderItem;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Request endpoint; showReturnDetail declares a local url for the image path that shadows this
     * field and leaves it unchanged.
     */
    private String url = "https://app.shop.example/order/orderRefundManagerDetail.html?";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    private Intent intent;
    private LinearLayout goodLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No extras means no return number, so the failed page is shown and no request is made.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            refundOrderNo = bundle.getString("refundOrderNo");
            showLoadingPage();
        } else {
            showFailedPage();
        }
    }

    private void showFailedPage() {
        setContentView(R.layout.activity_loading_failed_page);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.order_return_detail));
    }

    /**
     * With a null number the failed page replaces the spinner at once; without a network a toast
     * is shown as well.
     */
    private void showLoadingPage() {
        setContentView(R.layout.activity_loading_page);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.order_return_detail));
        ImageView loadingImageView = (ImageView) findViewById(R.id.icon_loading);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        loadingImageView.startAnimation(animation);

        if (refundOrderNo != null) {
            if (NetworkUtils.isNetworkConnected(this)) {
                loadReturnDetail();
            } else {
                MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                showFailedPage();
            }
        } else {
            showFailedPage();
        }
    }

    /**
     * Sends only refundOrderNo plus the parameters RequestSigner adds, tagged so onDestroy can
     * cancel it.
     */
    private void loadReturnDetail() {
        application = (MyApplication) getApplication();
        Map<String, String> map = new HashMap<>();
        map.put("refundOrderNo", refundOrderNo);
        final Map<String, String> requestMap = RequestSigner.addSignedUserStringParams(map, application);
        PostRequest request = OkGo.<String>post(url).params(requestMap).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String content, Call call, Response response) {
                // A blank body leads straight to the failed page before any JSON is read.
                if(!StringUtils.isNotBlank(content)){
                    showFailedPage();
                    return;
                }
                JSONObject jsObj = null;
                // Only the string "1" counts as success; every other code, including -1, shows the
                // failed page without a message.
                String responseCode = "" + JsonUtils.parse(content, jsObj, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    try {
                        jsObj = new JSONObject(content).getJSONObject("responseObj");
                        Gson gson = new Gson();
                        returnOrderItem = gson.fromJson(jsObj.toString(), ReturnOrderItem.class);
                    } catch (JSONException e) {
                        // A parse error is only logged; if it happens before the mapping,
                        // returnOrderItem stays unassigned and the null check picks the failed
                        // page.
                        e.printStackTrace();
                    }
                    if (returnOrderItem != null) {
                        showReturnDetail();
                    } else {
                        showFailedPage();
                    }
                } else {
                    showFailedPage();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showFailedPage();
            }
        });
    }

    private void showReturnDetail() {
        setContentView(R.layout.activity_return_order_detail);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        goodLayout=(LinearLayout)findViewById(R.id.ll_good);
        // Tapping the product row opens GoodDetailActivity for the returned commodity.
        goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent=new Intent(OrderReturnDetailActivity.this,GoodDetailActivity.class);
                intent.putExtra("commodityId",returnOrderItem.getCommodityId());
                startActivity(intent);
            }
        });
        headerTitle.setText(getString(R.string.order_return_detail));
        picImageView = (ImageView) findViewById(R.id.iv_pic);
        commodityNameText = (TextView) findViewById(R.id.tv_name);
        propertyText = (TextView) findViewById(R.id.tv_property);
        priceNumText = (TextView) findViewById(R.id.tv_price_num);
        integralText = (TextView) findViewById(R.id.tv_idegral);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        returnMoneyText = (TextView) findViewById(R.id.tv_return_money);
        returnStatusText = (TextView) findViewById(R.id.tv_return_status);
        returnReasonText = (TextView) findViewById(R.id.tv_return_reason);
        shopReplyText = (TextView) findViewById(R.id.tv_shop_reply);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        checkTimeText = (TextView) findViewById(R.id.tv_check_time);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        String url = returnOrderItem.getImage();
        if (StringUtils.isNotBlank(url)) {
            // Inserts _120x120 before the last dot of the image path, so /p/x.png becomes
            // /p/x_120x120.png.
            url = url.replaceFirst("\\.(?=[^.]*$)", "_120x120.");
            imageLoader.displayImage("http://img.shop.example" + url, picImageView, imageOptions);
        } else {
            imageLoader.displayImage("http://img.shop.example" + url, picImageView, imageOptions);
        }

        commodityNameText.setText(returnOrderItem.getCommodityName());
        propertyText.setText(returnOrderItem.getProperty());

        int price = returnOrderItem.getPrice();
        int num = returnOrderItem.getRefundCount();
        // Shows the unit price times the refunded count: a price of 1500 and a refundCount of 3
        // pass 15.0 to the formatter, followed by x3.
        priceNumText.setText("￥" + PriceFormatter.trimTrailingZeros(price / 100.0) + "x" + num);

        // A zero refunded integral or balance shows "0"; other amounts are divided by 100.0 and
        // shown with a -￥ prefix.
        int returnIntegral = returnOrderItem.getRefundIntegral();
        if (returnIntegral == 0) {
            integralText.setText("0");
        } else {
            integralText.setText("-￥" + PriceFormatter.trimTrailingZeros(returnIntegral / 100.0));
        }
        int returnBalance = returnOrderItem.getRefundBalance();
        if (returnBalance == 0) {
            balanceText.setText("0");
        } else {
            balanceText.setText("-￥" + PriceFormatter.trimTrailingZeros(returnBalance / 100.0));
        }
        // payMoney is the amount shown as actually refunded (实退).
        int returnMoney = returnOrderItem.getPayMoney();
        returnMoneyText.setText("实退：￥" + PriceFormatter.trimTrailingZeros(returnMoney / 100.0));

        String statusText;
        // Audit states 0, 1 and 2 mean pending, approved and rejected; any other value shows 未知
        // (unknown).
        switch (returnOrderItem.getAuditState()) {
            case 0:
                statusText = "待审核";
                break;
            case 1:
                statusText = "审核通过";
                break;
            case 2:
                statusText = "审核不通过";
                break;
            default:
                statusText = "未知";
                break;
        }
        returnStatusText.setText("审核状态：" + statusText);

        int returnReasonId = returnOrderItem.getRefundReason();
        // ParamUtils turns the reason id into its display name, called with 1000 and the id as a
        // string.
        String reason = ParamUtils.getParamNameById(this, Integer.valueOf(1000), "" + returnReasonId);
        returnReasonText.setText("退货原因：" + reason);
        String shopReplyStr = returnOrderItem.getAuditDescription();
        // A blank audit description leaves the shop-reply view with its layout text.
        if (StringUtils.isNotBlank(shopReplyStr)) {
            shopReplyText.setText(shopReplyStr);
        }

        String returnOrderNo = returnOrderItem.getRefundOrderNo();
        orderNoText.setText("退货单号：" + returnOrderNo);

        // createTime, as epoch milliseconds, is shown with the refund-time label.
        long returnTime = returnOrderItem.getCreateTime();
        String time = dateFormat.format(new Date(returnTime));
        checkTimeText.setText("退款时间：" + time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tagged request, so a late callback cannot swap the content view of a
        // destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}

/*
 * Shows one product's detail screen: it reads a commodity id from the launching intent, fetches
 * the product over HTTP, and fills a banner, price and attribute views, an HTML list of detail
 * images, and buttons for favorites, cart, buying and sharing. The screen moves through three
 * layouts in order: the loading layout first, then either the failed layout or the detail layout
 * once loadGoodDetail has parsed the response into good, goodProperties and inventoryProperties.
 * Those fields, together with commodityId and the two image URL lists, are shared state read by
 * the click handlers, the purchase popup's handler messages and the share callbacks. Every network
 * request is tagged with the activity, so onDestroy can cancel them all at once.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.CommodityProperty;
import com.evsalio.lequan.entity.Good;
import com.evsalio.lequan.entity.GoodProperty;
import com.evsalio.lequan.entity.InventoryProperty;
import com.evsalio.lequan.util.CountdownFormat;
import com.evsalio.lequan.util.FlyAnimationHelper;
import com.evsalio.lequan.util.ImageSaver;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.ParamUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.AddCartPopup;
import com.evsalio.lequan.view.AuthPopup;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.GradationScrollView;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.ProgressWebView;
import com.evsalio.lequan.view.convenientbanner.BannerViewHolder;
import com.evsalio.lequan.view.convenientbanner.ConvenientBanner;
import com.evsalio.lequan.view.convenientbanner.HolderCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the detail layout's buttons. It is also the scroll listener
 * that fades the header in as the page scrolls.
 */
public class GoodDetailActivity extends BaseActivity implements View.OnClickListener, GradationScrollView.ScrollViewListener {

    /**
     * Renders the HTML page of detail images that bindGoodInfo builds, and reports taps on those
     * images back through a JavaScript bridge.
     */
    private ProgressWebView webView;
    private RelativeLayout headerLayout, collectLayout, cartLayout;
    private TextView headerTitle, goodName, currentPrice, cartAmountText,
            originalPrice, salesText, addCartText, buyNowText, commissionText, robTimeText, robText;
    private ImageView backButton, collectIcon, shareButton, tagImage;
    private LinearLayout attributeLayout, doLayout, robLayout;
    private FrameLayout flLayout;
    private ConvenientBanner<String> banner;
    /**
     * Kept between clicks so that a second tap on a purchase button dismisses the open popup
     * instead of stacking another one on top.
     */
    private AddCartPopup purchasePopup;
    private AuthPopup wechatPopup;
    private GradationScrollView scrollView;
    private CustomLoadingDialog loadingDialog;
    /**
     * Created only for commodity type 3 when time remains. It is cancelled before the detail page
     * is rebuilt and again in onDestroy.
     */
    private RobCountDownTimer robTimer;
    /**
     * Built during field initialisation, which runs on the main thread, so anything posted to it
     * runs on the UI thread. It holds the activity only through a weak reference.
     */
    private ActivityHandler activityHandler = new ActivityHandler(this);

    /**
     * Reused for every navigation in the class; nothing is carried over from one use to the next.
     */
    private Intent intent;
    /**
     * Registered once, on the first detail page, and unregistered in onDestroy.
     */
    private BroadcastReceiver browseReceiver;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays null until a purchase button parses good.getProperty(). Each detail load resets it to
     * null, so the new product's properties are parsed on the next click.
     */
    private ArrayList<CommodityProperty> commodityProperties;
    private ArrayList<GoodProperty> goodProperties;
    /**
     * Holds the parsed properties of the inventory entry whose id equals commodityId. When no
     * entry matches, it keeps its previous value.
     */
    private ArrayList<InventoryProperty> inventoryProperties;
    private ArrayList<String> detailImageUrls, imageUrls;
    private MyApplication app;
    private SharedPreferences historyPrefs;

    private String commodityId, userToken;
    /**
     * Endpoint bases for the request methods below. The GET endpoints go through RequestSigner,
     * which builds the full query URL; the POST endpoints are sent with signed form parameters.
     */
    private String detailUrl = "https://app.shopdemo.example/commodity/detail.html?";
    private String addCartUrl = "https://app.shopdemo.example/shopping/add.html?";
    private String collectStatusUrl = "https://app.shopdemo.example/collection/store/status.html?";
    private String collectJoinUrl = "https://app.shopdemo.example/collection/store/join.html?";
    private String collectCancelUrl = "https://app.shopdemo.example/collection/store/cancle.html?";
    private String cartCountUrl = "https://app.shopdemo.example/shopping/count.html?";
    private String historyUrl = "https://app.shopdemo.example/historyview/insertHistoryView.html?";
    private String shareUrl = "https://app.shopdemo.example/commodity/shareCommodity.html?";

    private Good good;
    /**
     * Has three states. It stays null until the favorite status has loaded, and toggleCollect uses
     * that null to refetch the status rather than guess which endpoint to call.
     */
    private Boolean collected;
    /**
     * Set in fetchShareImages' onSuccess once images are saved, then read and cleared in its
     * onAfter, which runs after it.
     */
    private boolean imagesShared = false;
    /**
     * When the value is 3, showDetailPage swaps the normal buy bar for the timed-sale bar.
     */
    private int commodityType;
    /**
     * Compared against System.currentTimeMillis(), so it is treated as epoch milliseconds.
     */
    private long expiredTime;

    /**
     * Measured once, on the banner's first layout, in observeBannerLayout.
     */
    private int bannerHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the "commodityId" extra is read. A missing bundle goes straight to the failed page.
        // A bundle without that key leaves the id null, and showLoadingPage then routes to the
        // failed page as well.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            commodityId = bundle.getString("commodityId");
            showLoadingPage();
        } else {
            showLoadFailedPage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when an existing instance is handed a new intent. The intent passed in is read
        // rather than getIntent(), because getIntent() still returns the first one. The whole
        // screen is rebuilt for the new id.
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            commodityId = bundle.getString("commodityId");
            showLoadingPage();
        } else {
            showLoadFailedPage();
        }
    }

    /**
     * Every setContentView replaces the view tree, so headerTitle has to be looked up again in
     * each layout.
     */
    private void showLoadFailedPage() {
        setContentView(R.layout.activity_loading_failed_page);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.good_detail));
    }

    /**
     * Shows a spinning icon while loadGoodDetail runs asynchronously. Its callback later replaces
     * this layout with the detail page or the failed page.
     */
    private void showLoadingPage() {
        setContentView(R.layout.activity_loading_page);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.good_detail));

        ImageView loadingIcon = (ImageView) findViewById(R.id.icon_loading);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        loadingIcon.startAnimation(animation);

        // A blank id and a missing network both end on the failed page; only the offline case also
        // shows a toast.
        if (StringUtils.isNotBlank(commodityId)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                loadGoodDetail();
            } else {
                MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                showLoadFailedPage();
            }
        } else {
            showLoadFailedPage();
        }
    }

    /**
     * Called only from loadGoodDetail's success path, after good has been set, because
     * bindGoodInfo at the end reads good's fields directly.
     */
    private void showDetailPage() {
        setContentView(R.layout.activity_good_detail);
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.good_detail));

        headerLayout = (RelativeLayout)  findViewById(R.id.rl_header);
        backButton = (ImageView) findViewById(R.id.iv_back);

        flLayout = (FrameLayout) findViewById(R.id.fl);
        tagImage = (ImageView) findViewById(R.id.iv_tag);
        goodName = (TextView) findViewById(R.id.tv_good_name);
        currentPrice = (TextView) findViewById(R.id.tv_c_price);
        originalPrice = (TextView) findViewById(R.id.tv_o_price);
        commissionText = (TextView) findViewById(R.id.tv_masterCommission);
        salesText = (TextView) findViewById(R.id.tv_sales_volume);
        banner = (ConvenientBanner<String>) findViewById(R.id.convenientBanner);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        attributeLayout = (LinearLayout) findViewById(R.id.ll_attribute);

        doLayout = (LinearLayout) findViewById(R.id.ll_do);
        collectLayout = (RelativeLayout) findViewById(R.id.rl_collected);
        collectLayout.setOnClickListener(this);
        collectIcon = (ImageView) findViewById(R.id.iv_collected);
        cartLayout = (RelativeLayout) findViewById(R.id.rl_shopping_cart);
        cartLayout.setOnClickListener(this);
        cartAmountText = (TextView) findViewById(R.id.tv_cart_amount);
        
        addCartText = (TextView) findViewById(R.id.add_shopping_cart);
        addCartText.setOnClickListener(this);
        buyNowText = (TextView) findViewById(R.id.buy_now);
        buyNowText.setOnClickListener(this);

        robLayout = (LinearLayout) findViewById(R.id.ll_rob);
        robTimeText = (TextView) findViewById(R.id.tv_time);
        robText = (TextView) findViewById(R.id.tv_rob);
        // A countdown from an earlier load would otherwise keep ticking after the page is rebuilt
        // for another product.
        if (robTimer != null) {
            robTimer.cancel();
            robTimer = null;
        }
        // Commodity type 3 hides the add-to-cart and buy-now bar and shows the timed-sale bar with
        // its countdown and button.
        if (this.commodityType == 3) {
            doLayout.setVisibility(View.GONE);
            robLayout.setVisibility(View.VISIBLE);
            robText.setOnClickListener(this);

            long currentTime = System.currentTimeMillis();
            // For example, an expiredTime 90,000 ms after now gives a 90-second timer that ticks
            // once a second. A remaining time of zero or less shows the ended text right away and
            // disables the sale button.
            long remainTime = this.expiredTime - currentTime;
            if (remainTime > 0) {
                robTimer = new RobCountDownTimer(remainTime, 1000L);
                robTimer.start();
            } else {
                robTimeText.setText("该活动已到期");
                robText.setText("抢购结束");
                robText.setClickable(false);
            }
        }

        scrollView = (GradationScrollView) findViewById(R.id.gsv);

        // These options must exist before bindGoodInfo sets the banner pages, because
        // BannerImageHolder.updateView reads them. One placeholder covers loading, failure and an
        // empty URL, so the "" page added when a product has no images shows the placeholder.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_600_600)
                .showImageForEmptyUri(R.drawable.image_loading_600_600)
                .showImageOnFail(R.drawable.image_loading_600_600)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();

        // Both lists are recreated for each detail page, so a reload through onNewIntent does not
        // append to the previous product's images.
        detailImageUrls = new ArrayList<>();
        imageUrls = new ArrayList<>();
        webView = (ProgressWebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        // Any SSL error cancels that load rather than proceeding, so a detail image affected by
        // the error stays blank.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        WebSettings settings = webView.getSettings();
        // On API 21 and above, compatibility mixed-content mode lets http image URLs load. This
        // matters because the page HTML is loaded with a null base URL and the image hosts are
        // built with http.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } settings.setJavaScriptEnabled(true);  // 设置支持Js
        settings.setSupportZoom(true);          // 支援缩放
        settings.setUseWideViewPort(true);      // 调整到适合 WebView
        settings.setLoadWithOverviewMode(true); // 缩小内容大小适应屏幕
        // Exposes this object to the page script as window.imageListener, which the onclick of
        // each detail image calls. Bridge methods are invoked on a WebView background thread, so
        // the call is posted to activityHandler to open the viewer on the main thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openImage(final int index) {  // 点击详情图片，查看大图
                activityHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openImageShower(index);
                    }
                });
            }
        }, "imageListener");

        // Delays attaching the scroll listener until the banner has been laid out.
        observeBannerLayout();

        // The null check keeps the receiver from being registered twice when the page is rebuilt.
        // Any of the three actions refreshes both the favorite icon and the cart badge. addToCart
        // sends "changeGood" itself, so the badge updates after a successful add.
        if (browseReceiver == null) {
            browseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadCollectStatus();  // 刷新收藏状态
                    loadCartCount();      // 刷新购物车中商品数量
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("loginChanged");
            intentFilter.addAction("changeGood");
            intentFilter.addAction("account");
            registerReceiver(browseReceiver, intentFilter);
        }

        // Runs last because it writes into every view bound above and starts the follow-up
        // requests.
        bindGoodInfo();
    }

    //自定义HTML内容：使加载图片自适应屏幕
    private String buildHtml(String content) {
        StringBuilder html = new StringBuilder();

        html.append("<html>");
        html.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> ");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> ");
        html.append("<style>img{width:100%;height:auto;}</style>");
        html.append("</head>");
        html.append("<body>");

        html.append(content);

        html.append("</body>");
        html.append("</html>");

        return html.toString();
    }

    /**
     * Fills the detail layout from good. Tag types other than 1, 3, 4 and 5 leave tagImage as the
     * layout defines it.
     */
    private void bindGoodInfo() {
        switch (good.getTagType()) {
            case 1:
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(R.drawable.ic_tagtype_big_1);
                break;
            case 3:
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(R.drawable.ic_tagtype_big_3);
                break;
            case 4:
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(R.drawable.ic_tagtype_big_4);
                break;
            case 5:
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(R.drawable.ic_tagtype_big_5);
                break;
        }

        goodName.setText(good.getCommodityName());

        // Prices arrive as integer hundredths and are divided by 100.0 before formatting. For
        // example, 1990 is passed to PriceFormatter as 19.9.
        int cPrice = good.getCprice();
        int oPrice = good.getOprice();

        // 文字格式化为：￥xx.xx
        currentPrice.setText("￥" + PriceFormatter.trimTrailingZeros(cPrice / 100.0));

        // The original price is shown, struck through, only when it is higher than the current
        // price; an equal or lower value hides the view.
        if (cPrice < oPrice) {
            originalPrice.setText("原价:" + PriceFormatter.trimTrailingZeros(oPrice / 100.0));
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中划线
        } else {
            originalPrice.setVisibility(View.GONE);
        }

        // Commission also uses hundredths and is shown with a percent sign. For example, 550 is
        // passed on as 5.5, and a value of 0 hides the view.
        int commission = good.getMasterCommission();
        if (commission == 0) {
            commissionText.setVisibility(View.GONE);
        } else {
            commissionText.setText("乐推奖励:" + PriceFormatter.trimTrailingZeros(commission / 100.0) + "%");
        }

        salesText.setText("销量:" + good.getSales());

        // The attributes are parsed into an insertion-ordered map, so the rows keep the order of
        // the source string. Keys with blank values are dropped. For example, Color=Red with an
        // empty Size yields a single row, "【Color】   Red".
        String genericAttrs = good.getGenericAttribute();
        if (StringUtils.isNotBlank(genericAttrs)) {
            LinkedHashMap<String, String> genericAttributes = ParamUtils.parseLinkedMap(genericAttrs);
            // The array is sized for every key, but only the first list.size() slots are filled,
            // because blank values were skipped.
            TextView[] attribute = new TextView[genericAttributes.size()];
            List<String> list = new ArrayList<>();

            for (String key : genericAttributes.keySet()) {
                if (StringUtils.isNotBlank(genericAttributes.get(key))) {
                    String value = "【" + key + "】   " + genericAttributes.get(key);
                    list.add(value);
                }
            }

            for (int i = 0; i < list.size(); i++) {
                TextView textView = new TextView(this);
                textView.setGravity(Gravity.LEFT);
                // setPadding takes pixels, so this spacing does not scale with screen density.
                textView.setPadding(12, 6, 12, 6);
                attribute[i] = textView;
                attribute[i].setTextColor(getResources().getColor(R.color.lequan_header_title));
                attribute[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                attribute[i].setText(list.get(i));
                attribute[i].setTag(i);
                attributeLayout.addView(attribute[i]);
            }
        }

        // The detail field is a comma-separated list. Entries that start with "http" are used as
        // they are. Any other entry is appended to the image host after a "/", so "a/b.jpg"
        // becomes a URL ending in "/a/b.jpg".
        String details = good.getDetail();
        if (StringUtils.isNotBlank(details)) {
            String[] detail = details.split(",");
            for (int i = 0; i < detail.length; i++) {
                String v = detail[i];
                if (v.startsWith("http")) {
                    detailImageUrls.add(v);
                } else {
                    detailImageUrls.add("http://img.shopdemo.example/" + v);
                }
            }
        }

        // Each image tag's onclick passes that image's position i. openImage(i) therefore opens
        // the same index of detailImageUrls that ImageShowerActivity receives; for example, the
        // third image calls openImage(2). htmlEncode keeps a quote inside a URL from ending the
        // src attribute.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < detailImageUrls.size(); i++) {
            sb.append("<img src=\"" + TextUtils.htmlEncode(detailImageUrls.get(i)) + "\" onclick=\"window.imageListener.openImage(" + i + ")\">");
        }

        String html = sb.toString();
        // When there are no detail images, nothing is loaded and the WebView stays empty.
        if (html.length() > 0) {
            String data = buildHtml(html);
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }

        // Banner paths are appended to the host with no separator, unlike the detail entries
        // above. When the field is blank, a single "" entry gives the banner one placeholder page,
        // and it is also the image the purchase buttons pass to the popup.
        String images = good.getImages();
        if (StringUtils.isNotBlank(images)) {
            String[] image = images.split(",");
            for (int i = 0; i < image.length; i++) {
                String j = image[i];
                imageUrls.add("http://img.shopdemo.example" + j);
            }
        } else {
            imageUrls.add("");
        }

        // Each page gets a BannerImageHolder, and each holder displays the URL at that position in
        // imageUrls.
        banner.setPages(new HolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerImageHolder();
            }
        }, imageUrls).setPageIndicator(new int[]{
                R.drawable.page_indicator_unfocused, R.drawable.page_indicator_focused
        }).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // Turns the page every 4 seconds. onPause stops the turning and onResume starts it again.
        banner.startTurning(4000L);

        // Each of these three calls re-reads the user token. Without a token, the first two do
        // nothing and the history call saves locally instead.
        loadCollectStatus();
        loadCartCount();
        recordBrowseHistory();  // 记录浏览历史
    }

    /**
     * Used once per banner page. createView makes a center-cropped ImageView, and updateView loads
     * that page's URL into it with the shared displayOptions.
     */
    class BannerImageHolder implements BannerViewHolder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void updateView(Context context, int position, String data) {
            imageLoader.displayImage(data, imageView, displayOptions);
        }
    }

    // 获取商品的收藏状态
    private void loadCollectStatus() {
        // Logged-out users get no request, so collected stays null and the icon keeps its layout
        // image until a later refresh.
        app = (MyApplication) getApplication();
        userToken = app.getUserToken();

        if (userToken != null) {
            Map<String, String> kvMap = new HashMap<>();
            kvMap.put("commodityId", commodityId);
            // RequestSigner builds the signed form parameters from the commodity id and the
            // application state.
            Map<String, String> params = RequestSigner.addSignedUserStringParams(kvMap, app);
            PostRequest request = OkGo.post(collectStatusUrl);
            request.params(params).tag(this).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // The response code is read through JsonUtils and compared as a string. Any
                    // code other than "1" leaves the state unchanged without telling the user.
                    String code = JsonUtils.parse(s, null, "responseCode", -1) + "";

                    if ("1".equals(code)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s).getJSONObject("responseObj");
                            String status = jsonObject.getString("status");

                            // A status of "1" marks the product as collected. Every other value,
                            // including an unexpected one, marks it as not collected.
                            if ("1".equals(status)) {
                                collected = true;
                                collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_collected_s));
                            } else {
                                collected = false;
                                collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_collected_n));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    MyToast.showMessage(GoodDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            });
        }
    }

    // 获取购物车中商品的数量
    private void loadCartCount() {
        // Shows the number of items in the cart as a badge on the cart icon.
        app = (MyApplication) getApplication();
        userToken = app.getUserToken();

        if (userToken != null) {
            HashMap<String, String> kvMap = new HashMap<>();
            // The GET carries no parameters of its own; RequestSigner adds only its signing fields
            // to the query.
            String url = RequestSigner.buildSignedStringQuery(cartCountUrl, kvMap, app);
            GetRequest request = OkGo.get(url);
            request.tag(this).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String code = JsonUtils.parse(s, null, "responseCode", -1) + "";

                    if ("1".equals(code)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int responseObj = jsonObject.getInt("responseObj");

                            // Counts above 99 are capped in the text. For example, 150 shows "99+"
                            // and 42 shows "42". A count of 0 or below, or a non-"1" response
                            // code, hides the badge.
                            if (responseObj > 0) {
                                if (responseObj > 99) {
                                    cartAmountText.setText("99+");
                                } else {
                                    cartAmountText.setText(responseObj + "");
                                }
                                cartAmountText.setVisibility(View.VISIBLE);
                            } else {
                                cartAmountText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        cartAmountText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    MyToast.showMessage(GoodDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            });
        }
    }

    // 记录浏览历史
    private void recordBrowseHistory() {
        // Logged-in views are sent to the server and the response is ignored. Logged-out views are
        // kept in a local preferences file instead.
        app = (MyApplication) getApplication();
        userToken = app.getUserToken();

        if (userToken != null) {
            Map<String, String> kvMap = new HashMap<>();
            kvMap.put("commodityId", commodityId);
            Map<String, String> params = RequestSigner.addSignedUserStringParams(kvMap, app);
            PostRequest request = OkGo.post(historyUrl);
            request.tag(this).params(params).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {}
            });
        } else {
            // 未登录时商品标识保存在本地
            String currentTime = RequestSigner.getTimeStamp();

            // Mode 0 is Context.MODE_PRIVATE. Each entry maps a timestamp key to a commodity id.
            historyPrefs = getSharedPreferences("com.evsalio.lequan.activity_history", 0);
            Map<String, String> kvMap = (Map<String, String>) historyPrefs.getAll();

            // Checking values rather than keys keeps a product viewed twice from being stored
            // twice; the first timestamp is the one kept. commit() writes synchronously on the
            // main thread.
            if (!kvMap.containsValue(commodityId)) {
                SharedPreferences.Editor editor = historyPrefs.edit();
                editor.putString(currentTime, commodityId);
                editor.commit();
            }
        }
    }

    /**
     * Runs once. The listener removes itself on the first global layout, and only then registers
     * the activity as the scroll listener, so scroll handling starts after the banner has been
     * measured.
     */
    private void observeBannerLayout() {
        ViewTreeObserver treeObserver = banner.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bannerHeight = banner.getHeight();
                banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollView.setScrollViewListener(GoodDetailActivity.this);
            }
        });
    }

    /**
     * Passes both the tapped index and the full list of detail image URLs, so the viewer can open
     * at that image and page through the rest.
     */
    private void openImageShower(int position) {
        intent = new Intent(this, ImageShowerActivity.class);
        intent.putExtra("index", position);
        intent.putStringArrayListExtra("list", detailImageUrls);
        startActivity(intent);
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // At the top of the page, the title and header background are fully transparent over the
        // banner.
        if (y <= 0) {
            headerTitle.setTextColor(Color.argb(0, 68, 71, 72));
            headerLayout.setBackgroundColor(Color.argb(0, 253, 253, 253));
            backButton.setImageResource(R.drawable.ic_back);
        } else if (y > 0 && y <= 320) {
            float alpha = y / 320.0F * 255.0F;
            backButton.setImageResource(R.drawable.ic_back);
            headerTitle.setTextColor(Color.argb((int) alpha, 255, 255, 255));
            headerLayout.setBackgroundResource(R.drawable.header_gradual_red);
            headerLayout.getBackground().setAlpha((int) alpha);
        } else {
            backButton.setImageResource(R.drawable.ic_back_white);
            headerTitle.setTextColor(Color.argb(255, 255, 255, 255));
            headerLayout.setBackgroundResource(R.drawable.header_gradual_red);
            headerLayout.getBackground().setAlpha(255);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_collected:
                // Toggling a favorite needs both a network connection and a login. Logged-out
                // users are sent to LoginActivity with request code 0, and that result reaches
                // onActivityResult only to be forwarded to the share API.
                if (NetworkUtils.isNetworkConnected(this)) {
                    app = (MyApplication) getApplication();
                    userToken = app.getUserToken();

                    if (userToken != null) {
                        toggleCollect();
                    } else {
                        intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;

            // Opening the cart needs a login; logged-out users go to LoginActivity instead.
            case R.id.rl_shopping_cart:
                app = (MyApplication) getApplication();
                userToken = app.getUserToken();

                if (userToken != null) {
                    intent = new Intent(GoodDetailActivity.this, ShoppingcartActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;

            // Adding to the cart opens the purchase popup in mode 1. The property string is parsed
            // once and cached. When it is blank, the case breaks out early and no popup appears.
            case R.id.add_shopping_cart:
                app = (MyApplication) getApplication();
                userToken = app.getUserToken();

                if (userToken != null) {
                    if (commodityProperties == null) {
                        String property = good.getProperty();

                        if (StringUtils.isNotBlank(property)) {
                            commodityProperties = ParamUtils.parseCommodityProperties(property);
                        } else {
                            break;
                        }
                    }

                    String goodImage = "";
                    if (imageUrls.size() > 0) {
                        goodImage = imageUrls.get(0);
                    }

                    // Tapping again while the popup is showing dismisses it with its animation.
                    if (purchasePopup != null && purchasePopup.isShowing()) {
                        purchasePopup.dismissWithAnimation(GoodDetailActivity.this);
                    } else {
                        purchasePopup = new AddCartPopup(this, goodImage, commodityProperties, goodProperties, inventoryProperties, activityHandler, 1);
                        purchasePopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;

            // Same flow as add-to-cart, but in mode 2, which ActivityHandler case 2 turns into a
            // buy-now checkout.
            case R.id.buy_now:
                app = (MyApplication) getApplication();
                userToken = app.getUserToken();

                if (userToken != null) {
                    if (commodityProperties == null) {
                        String property = good.getProperty();

                        if (StringUtils.isNotBlank(property)) {
                            commodityProperties = ParamUtils.parseCommodityProperties(property);
                        } else {
                            break;
                        }
                    }

                    String goodImage = "";
                    if (imageUrls.size() > 0) {
                        goodImage = imageUrls.get(0);
                    }

                    if (purchasePopup != null && purchasePopup.isShowing()) {
                        purchasePopup.dismissWithAnimation(GoodDetailActivity.this);
                    } else {
                        purchasePopup = new AddCartPopup(this, goodImage, commodityProperties, goodProperties, inventoryProperties, activityHandler, 2);
                        purchasePopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;

            // Same flow in mode 3, which ActivityHandler case 3 sends to the timed-sale checkout.
            // This view has a listener only for commodity type 3.
            case R.id.tv_rob:
                app = (MyApplication) getApplication();
                userToken = app.getUserToken();

                if (userToken != null) {
                    if (commodityProperties == null) {
                        String property = good.getProperty();

                        if (StringUtils.isNotBlank(property)) {
                            commodityProperties = ParamUtils.parseCommodityProperties(property);
                        } else {
                            break;
                        }
                    }

                    String goodImage = "";
                    if (imageUrls.size() > 0) {
                        goodImage = imageUrls.get(0);
                    }

                    if (purchasePopup != null && purchasePopup.isShowing()) {
                        purchasePopup.dismissWithAnimation(GoodDetailActivity.this);
                    } else {
                        purchasePopup = new AddCartPopup(this, goodImage, commodityProperties, goodProperties, inventoryProperties, activityHandler, 3);
                        purchasePopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;

            // Logged-in users with the share board enabled get the custom board that includes the
            // picture-and-text button. Everyone else gets the plain share board from shareGood.
            case R.id.iv_share:
                app = (MyApplication) getApplication();
                userToken = app.getUserToken();

                if (userToken != null) {
                    boolean shareBoard = app.isShareBoardEnabled();
                    if (shareBoard) {
                        openShareBoard();
                    } else {
                        shareGood();
                    }
                } else {
                    shareGood();
                }
                break;

            default:
                break;
        }
    }

    // 切换商品的收藏状态
    private void toggleCollect() {
        String url;
        Map<String, String> kvMap = new HashMap<>();
        kvMap.put("commodityId", commodityId);
        // The parameters are built before the state check, so on the null path they are simply
        // discarded.
        Map<String, String> params = RequestSigner.addSignedUserStringParams(kvMap, app);

        if (Boolean.TRUE.equals(collected)) {
            url = collectCancelUrl;
        } else if (Boolean.FALSE.equals(collected)) {
            url = collectJoinUrl;
        } else {
            loadCollectStatus();
            return;
        }

        PostRequest request = OkGo.post(url);
        request.params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = JsonUtils.parse(s, null, "responseCode", -1) + "";
                if ("1".equals(code)) {
                    if (collected) {
                        collected = false;
                        collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_collected_n));
                    } else if (!collected) {
                        collected = true;
                        collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_collected_s));
                    }
                } else if ("-1".equals(code)) {
                    String msg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
                    MyToast.showMessage(GoodDetailActivity.this, msg);
                } else {
                    MyToast.showMessage(GoodDetailActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(GoodDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    /**
     * Reached only from ActivityHandler case 1, with the inventory id and quantity taken from the
     * popup's message data.
     */
    private void addToCart(String inventoryId, int amounts) {
        app = (MyApplication) getApplication();

        Map<String, String> kvMap = new HashMap<>();
        kvMap.put("commodityId", commodityId);
        kvMap.put("inventoryId", inventoryId);
        kvMap.put("quantity", "" + amounts);
        Map<String, String> params = RequestSigner.addSignedUserStringParams(kvMap, app);
        PostRequest request = OkGo.post(addCartUrl).url(addCartUrl);
        request.params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = JsonUtils.parse(s, null, "responseCode", -1) + "";
                if ("1".equals(code)) {
                    // On success, sends "changeGood" restricted to this app's package. This
                    // activity's own receiver then refreshes the cart badge and favorite state.
                    intent = new Intent();
                    intent.setAction("changeGood");
                    String packageName = getPackageName();
                    intent.setPackage(packageName);
                    sendBroadcast(intent);

                    // Animates the first banner image from the banner to the cart icon inside
                    // flLayout. Nothing is animated when the list is empty.
                    if (imageUrls.size() > 0) {
                        String goodImage = imageUrls.get(0);
                        FlyAnimationHelper.startFlyAnimation(GoodDetailActivity.this, flLayout, goodImage, banner, cartLayout);
                    }
                } else if ("-1".equals(code)) {
                    String msg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
                    MyToast.showMessage(GoodDetailActivity.this, msg);
                } else {
                    MyToast.showMessage(GoodDetailActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                // The loading dialog is created lazily and shared with fetchShareImages. onAfter
                // dismisses it whether the request succeeds or fails.
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(GoodDetailActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(GoodDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    /**
     * Static, holding only a weak reference to the activity, so queued messages do not keep the
     * activity alive. msg.what selects the action; cases 1 to 3 read "inventoryId" and
     * "addGoodsAmounts" from the message data.
     */
    public static class ActivityHandler extends Handler {
        WeakReference<GoodDetailActivity> activityRef;

        ActivityHandler(GoodDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodDetailActivity activity = activityRef.get();

            switch (msg.what) {
                case 0:    // 未知错误
                    MyToast.showMessage(activity, "未知错误");
                    break;

                case 1:    // 添加到购物车
                    Bundle result1 = msg.getData();
                    String id1 = result1.getString("inventoryId");
                    int amounts1 = result1.getInt("addGoodsAmounts");

                    // Adding to the cart checks the network first. Cases 2 and 3 only start
                    // another screen, so they do not check.
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        activity.addToCart(id1, amounts1);
                    } else {
                        MyToast.showMessage(activity, activity.getString(R.string.network_is_not_connected));
                    }
                    break;

                // Opens SettleAccountsActivity with flag "buynow". The plural extra keys each
                // carry the single commodity id and inventory id.
                case 2:    // 立即购买
                    Bundle result2 = msg.getData();
                    String id2 = result2.getString("inventoryId");
                    int amounts2 = result2.getInt("addGoodsAmounts");

                    activity.intent = new Intent(activity, SettleAccountsActivity.class);
                    activity.intent.putExtra("flag", "buynow");
                    activity.intent.putExtra("commodityIds", activity.commodityId);
                    activity.intent.putExtra("inventoryIds", id2);
                    activity.intent.putExtra("amount", amounts2);
                    activity.startActivity(activity.intent);
                    break;

                // Like case 2, but opens RobnowAccountActivity and sends no flag extra.
                case 3:    // 抢购立即购买
                    Bundle result3 = msg.getData();
                    String id3 = result3.getString("inventoryId");
                    int amounts3 = result3.getInt("addGoodsAmounts");

                    activity.intent = new Intent(activity, RobnowAccountActivity.class);
                    activity.intent.putExtra("commodityIds", activity.commodityId);
                    activity.intent.putExtra("inventoryIds", id3);
                    activity.intent.putExtra("amount", amounts3);
                    activity.startActivity(activity.intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * An inner class, so it writes directly into the timed-sale views of the current detail
     * layout.
     */
    class RobCountDownTimer extends CountDownTimer {
        public RobCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CountdownFormat formats the remaining milliseconds, and the text is rewritten on
            // each one-second tick.
            String TIME_FORMAT = CountdownFormat.formatDuration(3, millisUntilFinished);
            robTimeText.setText("剩余时间：\n" + TIME_FORMAT);
        }

        @Override
        public void onFinish() {
            robTimeText.setText("该活动已到期");
            robText.setText("抢购结束");
            robText.setClickable(false);
        }
    }

    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia) {
            // A null platform is treated as one of the custom buttons from openShareBoard,
            // identified by its keyword. The picture-and-text share asks for storage write
            // permission, with request id 1, before any image is saved. One runnable fetches the
            // images and the other shows a cancel toast.
            if (shareMedia == null) {
                if (snsPlatform.mKeyword.equals("share_picture_with_text")) {
                    int requestId = 1;
                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                    checkPermission(requestId, permission, new Runnable() {
                        @Override
                        public void run() {
                            fetchShareImages();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            MyToast.showMessage(GoodDetailActivity.this, "取消图文分享");
                        }
                    });
                }
            } else {
                // For a platform tap, the first banner path becomes the image and the product link
                // is built from commodityId. When the product has no images, nothing is shared.
                String images = good.getImages();
                if (StringUtils.isNotBlank(images)) {
                    String url = "http://img.shopdemo.example" + images.split(",")[0];
                    String shareTitle = getString(R.string.share_app_name);
                    String shareContent = good.getCommodityName();
                    String shareLink = "http://h5.shopdemo.example/commodity/detail.html?c=" + commodityId;

                    // The same image URL serves both as the shared image and as the thumbnail for
                    // the web card.
                    UMImage umImage = new UMImage(GoodDetailActivity.this, url);
                    UMImage thumb = new UMImage(GoodDetailActivity.this, url);
                    umImage.setThumb(thumb);
                    UMWeb umWeb = new UMWeb(shareLink);
                    umWeb.setTitle(shareTitle);
                    umWeb.setThumb(thumb);
                    umWeb.setDescription(shareContent);

                    new ShareAction(GoodDetailActivity.this).setPlatform(shareMedia).setCallback(shareResultListener)
                            .withMedia(umImage).withMedia(umWeb).withText(shareContent).share();
                }
            }
        }
    };

    // 获取生成的分享图片并保存
    private void fetchShareImages() {
        // Uses good.getId(), not the commodityId field. It also signs with the app field, which
        // onClick sets before the share board can open.
        String commodityId = good.getId();

        Map<String, String> kvMap = new HashMap<>();
        kvMap.put("CommodityId", commodityId);
        Map<String, String> params = RequestSigner.addSignedUserStringParams(kvMap, app);
        PostRequest request = OkGo.post(shareUrl);
        request.params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = JsonUtils.parse(s, null, "responseCode", -1) + "";

                if ("1".equals(code)) {
                    // The response object is read as a list of base64 strings, each holding one
                    // image.
                    List<String> base64ImageList = (List<String>) JsonUtils.parse(s, new String(), "responseObj", 1);

                    if (base64ImageList != null && base64ImageList.size() > 0) {
                        int count = base64ImageList.size();

                        for (int i = 0; i < count; i++) {
                            String base64Image = base64ImageList.get(i);

                            // Blank entries are skipped. Every other entry is decoded with
                            // Base64.DEFAULT into a bitmap and saved to the gallery.
                            if (StringUtils.isNotBlank(base64Image)) {
                                byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                ImageSaver.saveToGallery(GoodDetailActivity.this, bitmap);
                            }
                        }

                        // The flag is set only when the list had entries, so an empty list never
                        // triggers the clipboard step and popup in onAfter.
                        imagesShared = true;
                    }
                } else if ("-1".equals(code)) {
                    String msg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
                    MyToast.showMessage(GoodDetailActivity.this, msg);
                } else {
                    MyToast.showMessage(GoodDetailActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(GoodDetailActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // The flag is cleared before use, so the next share starts over. The product
                // description, or "" when it is blank, is copied to the clipboard before the popup
                // offers to open the other app.
                if (imagesShared) {
                    imagesShared = false;

                    String text = good.getDescription();
                    if (!StringUtils.isNotBlank(text)) {
                        text = "";
                    }

                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("shopdemoText", text);
                    clipboardManager.setPrimaryClip(mClipData);

                    showWechatPopup();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(GoodDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    /**
     * Toggles the popup: it hides an open popup, or builds and shows a new one. The popup's button
     * runs wechatClickListener.
     */
    private void showWechatPopup() {
        if (wechatPopup != null && wechatPopup.isShowing()) {
            wechatPopup.hideWithAnimation(GoodDetailActivity.this);
        } else {
            String sideOne = getString(R.string.auth_content_6);
            String sideTwo = getString(R.string.auth_title_2);
            wechatPopup = new AuthPopup(this, 2, sideOne,
                    1, sideTwo, wechatClickListener);
            wechatPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Launches the named package's launcher activity as a new task. If that app is not
            // installed, ActivityNotFoundException is caught and a toast is shown.
            try {
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MyToast.showMessage(GoodDetailActivity.this, "暂未发现微信");
                e.printStackTrace();
            }

            // Runs whether or not the launch succeeded, so the popup always closes after a tap.
            wechatPopup.hideWithAnimation(GoodDetailActivity.this);
        }
    };

    /**
     * Offers five platforms plus a custom button. Its keyword, "share_picture_with_text", is the
     * value shareBoardListener checks when the platform is null.
     */
    private void openShareBoard() {
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .addButton("share_picture_with_text", "share_picture_with_text", "ic_share_img_text", "ic_share_img_text")
                .setShareboardclickCallback(shareBoardListener).open();
    }

    /**
     * Opens the board with the image, web card and text already attached, so tapping a platform
     * shares immediately. When the product has no images, no board opens.
     */
    private void shareGood() {
        String images = good.getImages();
        if (StringUtils.isNotBlank(images)) {
            String url = "http://img.shopdemo.example" + images.split(",")[0];
            String shareTitle = getString(R.string.share_app_name);
            String shareContent = good.getCommodityName();
            String shareLink = "http://h5.shopdemo.example/commodity/detail.html?c=" + commodityId;

            UMImage umImage = new UMImage(this, url);
            UMImage thumb = new UMImage(this, url);
            umImage.setThumb(thumb);
            UMWeb umWeb = new UMWeb(shareLink);
            umWeb.setTitle(shareTitle);
            umWeb.setThumb(thumb);
            umWeb.setDescription(shareContent);

            new ShareAction(GoodDetailActivity.this).withMedia(umImage).withMedia(umWeb).withText(shareContent)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA).setCallback(shareResultListener).open();
        }
    }

    /**
     * Success and cancel each show a toast. Errors are only logged, and onStart does nothing.
     */
    private UMShareListener shareResultListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA plat) {}

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            MyToast.showMessage(GoodDetailActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            MyToast.showMessage(GoodDetailActivity.this, "分享取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including login's request code 0, is forwarded to the share SDK so it can
        // finish pending platform shares.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The detail fetch needs no login. The only parameter is the commodity id, signed into the GET
     * query.
     */
    private void loadGoodDetail() {
        Map<String, Object> kvMap = new HashMap<>();
        kvMap.put("commodityId", commodityId);

        String url = RequestSigner.appendSignToParams(detailUrl, kvMap);
        GetRequest request = OkGo.get(url);
        request.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = JsonUtils.parse(s, null, "responseCode", -1) + "";

                if ("1".equals(code)) {
                    try {
                        JSONObject result = new JSONObject(s);
                        JSONObject responseObj = result.getJSONObject("responseObj");

                        // Both optional fields keep their previous values when the response leaves
                        // them null.
                        if (!responseObj.isNull("commodityType")) {
                            commodityType = responseObj.getInt("commodityType");
                        }

                        if (!responseObj.isNull("expiredTime")) {
                            expiredTime = responseObj.getLong("expiredTime");
                        }

                        // "cd" and "inventoryList" are required. If either is missing, a
                        // JSONException is thrown and the catch below shows the failed page.
                        JSONObject cd = responseObj.getJSONObject("cd");
                        Gson gson = new Gson();
                        good = gson.fromJson(cd.toString(), Good.class);

                        JSONArray inventoryList = responseObj.getJSONArray("inventoryList");
                        // Reset so that the next purchase click parses the new product's property
                        // string.
                        commodityProperties = null;
                        goodProperties = new ArrayList<>();

                        // Each inventory entry becomes a GoodProperty with its parsed property
                        // list attached. The entry whose id equals commodityId also sets
                        // inventoryProperties.
                        for (int i = 0; i < inventoryList.length(); i++) {
                            JSONObject jsonObject = inventoryList.getJSONObject(i);

                            Gson gson1 = new Gson();
                            GoodProperty goodProperty = gson1.fromJson(jsonObject.toString(), GoodProperty.class);
                            ArrayList<InventoryProperty> iPropertyList = ParamUtils.parseInventoryProperties(goodProperty.getProperty());
                            goodProperty.setIpropertyList(iPropertyList);

                            String inventoryId = goodProperty.getId();
                            if (commodityId.equals(inventoryId)) {
                                inventoryProperties = iPropertyList;
                            }

                            goodProperties.add(goodProperty);
                        }

                        // 判断商品详情是否为null
                        if (good != null) {
                            showDetailPage();
                        } else {
                            showLoadFailedPage();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLoadFailedPage();
                    }
                } else if ("-1".equals(code)) {
                    String msg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
                    MyToast.showMessage(GoodDetailActivity.this, msg);
                    showLoadFailedPage();
                } else {
                    MyToast.showMessage(GoodDetailActivity.this, getString(R.string.unknown_error));
                    showLoadFailedPage();
                }
            }

            // A network failure shows the failed page without a toast, unlike the non-"1" codes
            // above.
            @Override
            public void onError(Call call, Response response, Exception e) {
                showLoadFailedPage();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        // Back is handled on key release. The purchase popup closes first; if it is not showing,
        // the share popup closes. Only one popup closes per press, and ret stays true so the press
        // does not leave the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismissWithAnimation(GoodDetailActivity.this);
            } else if (wechatPopup != null && wechatPopup.isShowing()) {
                wechatPopup.hideWithAnimation(GoodDetailActivity.this);
            } else {
                ret = super.dispatchKeyEvent(event);
            }
        } else {
            // All other keys and actions, including the back key's press-down, go through normal
            // dispatch.
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is null until the detail page has been shown, so it is checked before
        // resuming.
        if (banner != null) {
            banner.startTurning(4000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopTurning();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the share SDK and cancels every request tagged with this activity, so pending
        // callbacks cannot touch the destroyed views.
        super.onDestroy();

        UMShareAPI.get(this).release();
        OkGo.getInstance().cancelTag(this);

        // The receiver exists only if a detail page was shown, so it is unregistered only when
        // non-null.
        if (browseReceiver != null) {
            unregisterReceiver(browseReceiver);
        }

        // Stops the countdown so it does not keep writing to the destroyed layout.
        if (robTimer != null) {
            robTimer.cancel();
        }
    }
}

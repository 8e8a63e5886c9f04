/*
 * Shows the share-to-earn screen in three layouts. onCreate shows an error page when the intent
 * has no extras. Otherwise it shows a loading page that, if the network is up, posts a signed
 * request and parses the reply's responseObj into a ShareMakeMoney with Gson. On success
 * showShareContent swaps in the full layout with a banner carousel, a marquee of recent earnings,
 * up to three shareable products and the total earned; the failure paths fall back to the error
 * layout. Share buttons open the Umeng share panel, whose results reach shareListener through
 * onActivityResult, and banner paging follows onResume and onPause.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.MakeMoneyBanner;
import com.evsalio.lequan.entity.MakeMoneyMsg;
import com.evsalio.lequan.entity.ShareGood;
import com.evsalio.lequan.entity.ShareMakeMoney;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RatioImageView;
import com.evsalio.lequan.view.convenientbanner.BannerViewHolder;
import com.evsalio.lequan.view.convenientbanner.ConvenientBanner;
import com.evsalio.lequan.view.convenientbanner.HolderCreator;
import com.evsalio.lequan.view.convenientbanner.OnPageClickListener;
import com.evsalio.lequan.view.showcaseview.MaterialShowcaseView;
import com.evsalio.lequan.view.showcaseview.ShowcaseConfig;
import com.evsalio.lequan.view.showcaseview.ShowcaseSequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMakeMoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cast of getApplication(); it supplies the user token and is passed to RequestSigner to sign
     * the request.
     */
    private MyApplication application;
    /**
     * The user token, appended as the shareId parameter of every shared product link.
     */
    private String shareId;
    /**
     * Copied from the launching intent. The value "first" makes showShareContent run the guide; it
     * is also forwarded to the search screen once and then set to "normal".
     */
    private String flag;

    private TextView headerText;

    private TextView doText;
    private FrameLayout layoutDo;

    private RelativeLayout searchLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout moneyLayout;
    private ConvenientBanner banner;

    private DisplayImageOptions bannerOptions;
    private DisplayImageOptions productOptions;

    private LinearLayout notificationLayout;
    private MarqueeView marqueeView;

    private RatioImageView picture1;
    private RatioImageView picture2;
    private RatioImageView picture3;
    private TextView name1Text;
    private TextView name2Text;
    private TextView name3Text;

    private ImageView share1Button;
    private ImageView share2Button;
    private ImageView share3Button;

    private TextView moneyText;
    private TextView earningsText;

    /**
     * Reused for every navigation started from this screen, so it only ever holds the most recent
     * intent.
     */
    private Intent intent;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Endpoint that requestShareData posts to; its reply carries responseCode and responseObj.
     */
    private String recommendUrl = "http://app.mall.example/commodity/share/recommend.html?";
    /**
     * Null until a response is parsed. showShareContent reads it without a null check, so that
     * method must only run after the check in onSuccess.
     */
    private ShareMakeMoney shareMakeMoney;

    /**
     * The token is read before any layout is chosen because both the request signing and the share
     * links need it; a missing extras bundle skips the network entirely.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        shareId = application.getUserToken();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getString("flag");
            showLoadingPage();
        } else {
            showErrorPage();
        }
    }

    /**
     * 展示加载失败页面
     */
    private void showErrorPage() {
        // Each call replaces the whole content view, so any earlier layout and its views are
        // dropped; only the header is filled in here.
        setContentView(R.layout.activity_loading_failed_page);
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.share_make_money));
    }

    /**
     * 展示加载页面
     */
    private void showLoadingPage() {
        setContentView(R.layout.activity_loading_page);
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.share_make_money));
        ImageView loadingIcon = (ImageView) findViewById(R.id.icon_loading);
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(this,R.anim.loading_animation));
        // Without a connection no request is sent, so the toast and the error page are the final
        // state of this screen.
        if (NetworkUtils.isNetworkConnected(this)) {
            requestShareData();
        }else{
            MyToast.showMessage(this,getString(R.string.network_is_not_connected));
            showErrorPage();
        }
    }

    /**
     * 显示分享页面
     */
    private void showShareContent() {
        // The full layout replaces the loading page, so every view reference below must be looked
        // up again after this call.
        setContentView(R.layout.activity_share_makemoney);

        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.share_make_money));
        doText = (TextView) findViewById(R.id.tv_do);
        doText.setText(getString(R.string.rules));
        layoutDo = (FrameLayout) findViewById(R.id.layout_do);
        layoutDo.setOnClickListener(this);

        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        bannerLayout = (RelativeLayout) findViewById(R.id.layout_banner);
        banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        notificationLayout = (LinearLayout) findViewById(R.id.ll_notifications);
        marqueeView = (MarqueeView) findViewById(R.id.marqueeView);

        picture1 = (RatioImageView) findViewById(R.id.riv_picture1);
        name1Text = (TextView) findViewById(R.id.tv_name1);
        share1Button = (ImageView) findViewById(R.id.iv_share1);

        picture2 = (RatioImageView) findViewById(R.id.riv_picture2);
        name2Text = (TextView) findViewById(R.id.tv_name2);
        share2Button = (ImageView) findViewById(R.id.iv_share2);

        picture3 = (RatioImageView) findViewById(R.id.riv_picture3);
        name3Text = (TextView) findViewById(R.id.tv_name3);
        share3Button = (ImageView) findViewById(R.id.iv_share3);

        moneyLayout = (RelativeLayout) findViewById(R.id.rl_money);
        moneyText = (TextView) findViewById(R.id.tv_money);
        earningsText = (TextView) findViewById(R.id.tv_earnings);
        earningsText.setOnClickListener(this);

        // Banner and product images use the same settings except for the placeholder, a wide image
        // for banners and a square one for products; disk caching is on and memory caching is off.
        bannerOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_600_200)
                .showImageForEmptyUri(R.drawable.image_loading_600_200)
                .showImageOnFail(R.drawable.image_loading_600_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) //防止OOM
                .considerExifParams(true) //防止OOM
                .build();
        productOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) //防止OOM
                .considerExifParams(true) //防止OOM
                .build();

        // The list is final so the click listener below can look up the tapped page's link by
        // position.
        final List<MakeMoneyBanner> carousel = shareMakeMoney.getCarousel();
        if (carousel != null && carousel.size() > 0) {
            banner.setPages(new HolderCreator() {
                @Override
                public Object createHolder() {
                    return new BannerHolder();
                }
            }, carousel)
                    .setPageIndicator(new int[]{R.drawable.page_indicator_unfocused, R.drawable.page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL); //设置指示器位置（左、中、右）
            banner.setOnPageClickListener(new OnPageClickListener() {
                @Override
                public void onPageClick(int position) {
                    String link = carousel.get(position).getLink();
                    // Pages with a blank link do nothing when tapped.
                    if (StringUtils.isNotBlank(link)) {
                        handleLink(link);
                    }
                }
            });
            // The paging interval is 4000 ms, the same value onResume uses when the screen
            // returns.
            banner.startTurning(4000);// 开始自动翻页
            // The height is set only when there are pages; with no carousel the banner area keeps
            // the height from the layout.
            setBannerHeight(bannerLayout);
        }

        // Each entry becomes one marquee line made of the nickname plus the amount. The server
        // sends the amount in hundredths and it is divided by 100, so 1250 becomes 12.5 before
        // formatting. An empty or null list hides the whole notification row.
        List<MakeMoneyMsg> adList = shareMakeMoney.getAdList();
        if (adList != null && adList.size() > 0) {
            List<String> msgList = new ArrayList<>();
            for (int i = 0; i < adList.size(); i++) {
                String msgStr = adList.get(i).getNickname() + " 刚刚赚了"
                        + PriceFormatter.trimTrailingZeros(adList.get(i).getMonery() / 100d) + "元";
                msgList.add(msgStr);
            }
            marqueeView.startWithList(msgList);
        } else {
            notificationLayout.setVisibility(View.GONE);
        }

        List<ShareGood> shareGoodList = shareMakeMoney.getList();
        if (shareGoodList != null && shareGoodList.size() > 0) {
            // Only the first three products fill the three fixed slots. At index 3 the else branch
            // breaks out, so later items are ignored and unused slots keep whatever the layout
            // gives them.
            for (int i = 0; i < shareGoodList.size(); i++) {
                String path = shareGoodList.get(i).getCommodityImages();
                if (path != null) {
                    // Inserts a size suffix before the last dot, so "/a/b.jpg" becomes
                    // "/a/b_400x400.jpg". The lookahead only matches a dot that has no other dot
                    // after it up to the end.
                    path = path.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                }
                final String imageUrl = "http://img.mall.example" + path;
                // These values are final so each slot's click listener keeps its own product's
                // values after the loop moves on.
                final String commodityName = shareGoodList.get(i).getCommodityName();
                final String id = shareGoodList.get(i).getId();
                if (i == 0) {
                    imageLoader.displayImage(imageUrl, picture1, productOptions);
                    name1Text.setText(commodityName);
                    share1Button.setVisibility(View.VISIBLE);
                    share1Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The shared link carries the product id and the user's token as
                            // shareId.
                            String linkUrl = "http://h5.mall.example/commodity/detail.html?c=" + id + "&shareId=" + shareId;
                            shareProduct(imageUrl, "好友推荐商品", commodityName, linkUrl);
                        }
                    });
                } else if (i == 1) {
                    imageLoader.displayImage(imageUrl, picture2, productOptions);
                    name2Text.setText(commodityName);
                    share2Button.setVisibility(View.VISIBLE);
                    share2Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String linkUrl = "http://h5.mall.example/commodity/detail.html?c=" + id + "&shareId=" + shareId;
                            shareProduct(imageUrl, "好友推荐商品", commodityName, linkUrl);
                        }
                    });
                } else {
                    if (i != 2) {
                        break;
                    }
                    imageLoader.displayImage(imageUrl, picture3, productOptions);
                    name3Text.setText(commodityName);
                    share3Button.setVisibility(View.VISIBLE);
                    share3Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String linkUrl = "http://h5.mall.example/commodity/detail.html?c=" + id + "&shareId=" + shareId;
                            shareProduct(imageUrl, "好友推荐商品", commodityName, linkUrl);
                        }
                    });
                }
            }
        }
        // The total also arrives in hundredths and is divided by 100 like the marquee amounts.
        String money = PriceFormatter.trimTrailingZeros(shareMakeMoney.getTotal() / 100d);
        moneyText.setText(money);

        // The guide runs only when the launching intent said "first". It targets views found
        // above, so it has to come after them.
        if ("first".equals(flag)) {
            showGuide();
        }
    }

    /**
     * Routes a banner link. Product-detail and group-buy links open native screens, with the id
     * taken as the text after the first "="; any other link opens in the web screen. For a link
     * ending in "?c=123" the extra is "123", and anything after it, such as further parameters,
     * stays in the id.
     */
    private void handleLink(String url) {
        if (url.startsWith("http://h5.mall.example/commodity/detail.html?c=")) {
            intent = new Intent(this, GoodDetailActivity.class);
            String commodityId = url.substring(url.indexOf("=") + 1);
            intent.putExtra("commodityId", commodityId);
            startActivity(intent);
        } else if (url.startsWith("http://h5.mall.example/groupBuy/groupBuyDetail.html?groupBuyId=")) {
            intent = new Intent(this, GroupDetailActivity.class);
            String groupBuyId = url.substring(url.indexOf("=") + 1);
            intent.putExtra("groupBuyId", groupBuyId);
            startActivity(intent);
        } else {
            intent = new Intent(this, WebGoodsH5Activity.class);
            intent.putExtra("linkUrl", url);
            startActivity(intent);
        }
    }

    /**
     * 请求赚钱页面的信息
     */
    private void requestShareData() {
        // Starts from an empty map, so the only parameters sent are those RequestSigner returns
        // from the application's user data.
        Map<String, String> map = RequestSigner.addSignedUserStringParams(new HashMap<String, String>(), application);
        OkGo.post(recommendUrl)
                .params(map)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The code is turned into a string so that "1" (success) and "-1" (server
                        // message) can be compared; any other value gets a generic error.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject responseObject = jsonObject.getJSONObject("responseObj");
                                // A JSONException here is only logged, leaving shareMakeMoney null
                                // so the check below shows the error page.
                                Gson gson = new Gson();
                                shareMakeMoney = gson.fromJson(responseObject.toString(), ShareMakeMoney.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (shareMakeMoney != null) {
                                showShareContent();
                            } else {
                                showErrorPage();
                            }
                        } else if ("-1".equals(responseCode)) {
                            // The server's responseMsg is used as the toast text.
                            String msg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(ShareMakeMoneyActivity.this, msg);
                            showErrorPage();
                        } else {
                            MyToast.showMessage(ShareMakeMoneyActivity.this, getString(R.string.unknown_error));
                            showErrorPage();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failures end on the error page with a check-network
                        // hint.
                        MyToast.showMessage(ShareMakeMoneyActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                        showErrorPage();
                    }
                });
    }

    /**
     * 设置广告栏的高度，宽高比为 3 ： 2
     */
    private void setBannerHeight(RelativeLayout bannerLayout) {
        // Width is in pixels from the default display and the height is two thirds of it, so a
        // width of 1080 gives 720; this matches the 1.5 ratio the banner images use.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        params.height = width * 2 / 3;
        bannerLayout.setLayoutParams(params);
    }

    //开始轮播
    @Override
    protected void onResume() {
        super.onResume();
        //开始自动翻页
        if (banner != null) {
            // banner stays null until showShareContent has run, so resuming during loading or on
            // the error page does nothing.
            banner.startTurning(4000);// 开始自动翻页
        }
    }

    //停止轮播
    @Override
    protected void onPause() {
        super.onPause();
        //停止翻页
        if (banner != null) {
            banner.stopTurning();
        }
    }

    /**
     * 赚钱指南
     */
    private void showGuide() {
        // Runs two steps in order, first pointing at the search bar and then at the earnings area;
        // each step is dismissed by touch.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        ShowcaseSequence sequence = new ShowcaseSequence(this);
        sequence.setConfig(config);
        sequence.addShowcase(new MaterialShowcaseView.Builder(this, 1)
                .setTarget(searchLayout)
                .setDismissText("我知道啦")
                .setContentText("分享赚钱的商品在这里找哦!～")
                .setDismissOnTouch(true)
                .build()
        );
        sequence.addShowcase(new MaterialShowcaseView.Builder(this, 3)
                .setTarget(moneyLayout)
                .setDismissText("我知道啦")
                .setContentText("小伙伴通过分享链接购买,并\n确认收货10天后收益到账")
                .setDismissOnTouch(true)
                .build()
        );
        sequence.start();
    }

    @Override
    public void onClick(View view) {
        // Only the three views given this listener in showShareContent reach this switch.
        switch (view.getId()) {
            case R.id.rl_search:
                intent = new Intent(this, SearchGoodsActivity.class);
                intent.putExtra("flag", flag);
                startActivity(intent);
                // After the first trip to search the flag becomes "normal", so later searches are
                // not passed "first".
                flag = "normal";
                break;
            case R.id.tv_earnings:
                intent = new Intent(this, BalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_do:
                intent = new Intent(this, ShowHtmlActivity.class);
                // Page type 1 makes ShowHtmlActivity load the rules page.
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one banner page. createView makes a single image view per holder, and updateView
     * loads the page's image path, joined to the image host, into that view.
     */
    class BannerHolder implements BannerViewHolder<MakeMoneyBanner> {
        private RatioImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new RatioImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A width-to-height ratio of 1.5 matches the 3:2 banner area set in setBannerHeight.
            imageView.setRatio(1.5f);
            return imageView;
        }

        @Override
        public void updateView(Context context, int position, MakeMoneyBanner data) {
            imageLoader.displayImage("http://img.mall.example" + data.getImage(), imageView, bannerOptions);
        }
    }

    /**
     * 分享产品
     */
    private void shareProduct(String imageUrl, String title, String content, String targetLink) {
        // The same image URL serves as both the shared image and the thumbnail of the shared web
        // link.
        UMImage umImage = new UMImage(this, imageUrl);
        UMImage umThumb = new UMImage(this, imageUrl);
        umImage.setThumb(umThumb);

        UMWeb web = new UMWeb(targetLink);
        web.setTitle(title);
        web.setThumb(umThumb);  //缩略图
        web.setDescription(content);

        // The panel offers five platforms, and results from any of them come back through
        // shareListener.
        new ShareAction(this)
                .withMedia(umImage)
                .withMedia(web)
                .withText(content)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA)
                .setCallback(shareListener).open();
    }

    /**
     * Success and cancel show a toast, errors only log the message, and start does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            MyToast.showMessage(ShareMakeMoneyActivity.this, "分享成功");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(t!=null){
                com.umeng.socialize.utils.Log.d("throw","throw:"+t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            MyToast.showMessage(ShareMakeMoneyActivity.this, "分享取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK finish a share that returned from another app
        // and then call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK and cancels the request tagged in requestShareData when the
        // screen goes away.
        UMShareAPI.get(this).release();
        OkGo.getInstance().cancelTag(this);
    }
}

/*
 * Loads the user's referral code when the screen opens and, once it arrives, turns on a share
 * button and an explanation link. loadRecommendCode shows a loading dialog and posts a signed
 * request. On responseCode 1 it stores recommendCode and recommendLinkUrl, which onClick and share
 * read later. Sharing opens the Umeng share panel with the code in the text. onActivityResult
 * forwards results to UMShareAPI, and onDestroy releases it.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
* description:分享推荐码
**/

public class RecommendCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reassigned from getApplication() before use and passed to RequestSigner when the request is
     * built.
     */
    private MyApplication app;

    // 推荐码接口
    private String recommendApiUrl="https://api.example/user/recommend.html?";
    // 推荐码说明链接地址
    private String recommendLinkUrl;
    // 推荐码
    private String recommendCode;

    private TextView headerView;
    private TextView recommendCodeText;
    private TextView shareButton;
    private TextView explainText;
    private Intent intent;
    // 加载对话框
    private CustomLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_code);
        initViews();
    }


    private void initViews() {
        headerView = (TextView) findViewById(R.id.tv_header);
        headerView.setText(getString(R.string.my_recommendcode));
        recommendCodeText = (TextView) findViewById(R.id.tv_recommendcode);
        shareButton = (TextView) findViewById(R.id.btn_share);
        explainText = (TextView) findViewById(R.id.tv_explain);
        // With no network the request is never sent and no click listeners are attached, so the
        // share button and the explanation link do nothing.
        if(NetworkUtils.isNetworkConnected(this)){
            loadRecommendCode();
        }else{
            MyToast.showMessage(this,getString(R.string.network_is_not_connected));
        }
    }

    /**
     * 加载推荐码
     */
    private void loadRecommendCode() {
        app = (MyApplication) this.getApplication();
        // 封装参数
        Map<String, String> params = new HashMap<>();
        // The request has no business parameters, only the signed app fields added by
        // RequestSigner.addSignedUserStringParams.
        params = RequestSigner.addSignedUserStringParams(params, app);
        OkGo.post(recommendApiUrl)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                    // The dialog is created on the first request and reused after that. onAfter
                    // dismisses it whatever the outcome.
                    if (loadingDialog == null) {
                        loadingDialog = CustomLoadingDialog.createDialog(RecommendCodeActivity.this);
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
                    showLoadFailed();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // 获取响应码
                    String depCode = ""+JsonUtils.parse(s, null, "responseCode", -1);
                    if("1".equals(depCode)){
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            JSONObject responseObject=jsonObject.getJSONObject("responseObj");
                            // recommendCode is read before recommendUrl. If only the URL is
                            // missing, the code is still shown but recommendLinkUrl stays null,
                            // and then both click branches do nothing.
                            recommendCode = responseObject.getString("recommendCode");
                            recommendLinkUrl = responseObject.getString("recommendUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Listeners are attached only after a code has arrived. If parsing fails
                        // before recommendCode is set, the screen keeps its layout text and no
                        // failure message appears.
                        if (recommendCode != null) {
                            recommendCodeText.setText(recommendCode);
                            shareButton.setOnClickListener(RecommendCodeActivity.this);
                            explainText.setOnClickListener(RecommendCodeActivity.this);
                        }
                    }else if("-1".equals(depCode)){
                        showLoadFailed();
                        // For responseCode -1 the failure text is shown first, then the server's
                        // responseMsg as a toast.
                        String depMsg = ""+JsonUtils.parse(s, null, "responseMsg", -1);
                        MyToast.showMessage(RecommendCodeActivity.this, depMsg);
                    }else{
                        showLoadFailed();
                        MyToast.showMessage(RecommendCodeActivity.this, getString(R.string.unknown_error));
                    }
                }

            });
    }

    //加载失败
    private void showLoadFailed() {
        // Replaces the code with a failure message and makes both controls unclickable.
        recommendCodeText.setText("推荐码获取失败");
        shareButton.setClickable(false);
        explainText.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 分享推荐码
            case R.id.btn_share:
                // The share link comes from the recommend response. The linkUrl value is passed to
                // share but isn't used there.
                app = (MyApplication) this.getApplication();
                String linkUrl=recommendLinkUrl;
                if (linkUrl != null) {
                    share(linkUrl);
                }
                break;
            // 推荐码说明
            case R.id.tv_explain:
                // The explanation page is the same recommendLinkUrl, opened in WebGoodsH5Activity
                // through the linkUrl extra.
                if (recommendLinkUrl != null) {
                    intent=new Intent(this,WebGoodsH5Activity.class);
                    intent.putExtra("linkUrl",recommendLinkUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 分享
     */
    private void share(String linkUrl) {
        // The title is the app name, and the description and text both carry the code, for example
        // 推荐码：AB12 for a code of AB12.
        String title = getString(R.string.share_app_name);
        String desc = "推荐码："+recommendCode;

        // The same local icon is used as the shared image, as its own thumbnail, and as the web
        // card thumbnail.
        UMImage imageLocal = new UMImage(this, R.drawable.icon_share);
        UMImage thumb = new UMImage(this,R.drawable.icon_share);
        imageLocal.setThumb(thumb);

        UMWeb web = new UMWeb("http://app.qq.com/#id=detail&appid=YOUR_QQ_APP_ID");
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(desc);//描述
        // The panel offers five share targets and reports back through shareListener.
        new ShareAction(this)
                .withMedia(imageLocal)
                .withMedia(web)
                .withText(desc)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA)
                .setCallback(shareListener)
                .open();
    }

    //友盟分享回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {  //分享开始的回调
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // onResult logs the platform and shows a success toast. onCancel shows a cancel toast.
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            MyToast.showMessage(RecommendCodeActivity.this,"分享成功");
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Share errors are only logged, and the user sees no message.
            if (t != null) {
                com.umeng.socialize.utils.Log.d("throw","throw:" + t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            MyToast.showMessage(RecommendCodeActivity.this,"分享取消");
        }
    };

    /**
     * 分享回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs these results for share targets that report back through
        // onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets UMShareAPI release what it holds for this activity once the activity is destroyed.
        UMShareAPI.get(this).release();
    }

}

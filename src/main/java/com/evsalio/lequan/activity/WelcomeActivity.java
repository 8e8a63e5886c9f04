/*
 * Runs the app's splash screen and decides where startup goes next. onCreate drops a duplicate
 * launcher start, resets the temporary preferences and ages the saved credentials by the time
 * since the last launch. It then goes through a permission check to routeByLoginState. A first use
 * creates a launcher shortcut and opens GuideActivity; otherwise it logs in with the saved phone
 * and password, or with a saved third-party token, or continues signed out, and each outcome
 * stores its result on the application object and calls checkNetworkAndLoadAd. That method starts
 * a 2.5 second timeout and requests the countdown advertisement, which is either shown with its
 * own countdown or skipped for MainActivity, while the two timers share the adImageLoaded flag and
 * adDurationMillis with the image callback and showAdvertisement.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.CountDownAD;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CountDownProgress;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private ImageView adImageView;
    private CountDownProgress countDownProgress;
    private SharedPreferences preferences;
    /**
     * Shared scratch Intent; each navigation path overwrites it just before starting its activity.
     */
    private Intent intent;
    private MyApplication app;
    private boolean isFirstUse;
    /**
     * Saved credentials read by routeByLoginState; the posted login runnable reads these fields
     * when it later runs.
     */
    private String phone;
    private String password;

    private String loginUrl = "https://app.mall.example/user/login.html";
    private String countDownUrl = "http://app.mall.example/advertisement/countDown.html?";
    private String thirdLoginUrl = "https://app.mall.example/user/thirdLogin.html?";
    /**
     * Value of the "flag" extra from the launching Intent; it stays empty when there are no extras
     * and becomes null when the extras lack that key.
     */
    private String launchFlag = "";
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private AdCountDownTimer adTimer;
    /**
     * Ad length in milliseconds; it is set in showAdvertisement before AdCountDownTimer starts,
     * because onTick divides by it to get the percentage.
     */
    private long adDurationMillis;
    /**
     * Set to true only by the image loader's completion callback; SplashTimeoutTimer reads it to
     * show the ad views on a tick or, if still false at the end, to go straight to MainActivity.
     */
    private boolean adImageLoaded = false;
    private SplashTimeoutTimer splashTimer;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread after
     * the current callback returns.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field, unlike the other posted runnables, so onDestroy can remove it while still
     * pending and the guide is not opened from a destroyed activity.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            intent = new Intent(WelcomeActivity.this,GuideActivity.class);
            intent.putExtra("flag","WelcomeActivity");
            startActivity(intent);
            finish();
        }
    };
    private boolean launchedFlag;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If another activity already sits below this one in the task and the intent is the
        // launcher's MAIN/LAUNCHER one, the app is already running, so this instance closes and
        // returns before any views are set up.
        if (!this.isTaskRoot()){
            Intent mainIntent = getIntent();
            if (mainIntent != null){
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_welcome);

        initViews();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            launchFlag = bundle.getString("flag");
        }
        // Runs before the permission step so credentials that are too old are already cleared when
        // routeByLoginState reads them.
        updateLaunchRecords();
        requestPhonePermission();

    }

    /**
     * Both runnables passed to checkPermission call routeByLoginState, so startup continues the
     * same way whichever of the two callbacks ends the request-code-1 check.
     */
    private void requestPhonePermission() {
        checkPermission(1, Manifest.permission.READ_PHONE_STATE, new Runnable() {
            @Override
            public void run() {
                routeByLoginState();
            }
        }, new Runnable() {
            @Override
            public void run() {
                routeByLoginState();
            }
        });
    }

    private void initViews() {
        // The same welcome background is used while loading, for an empty URI and on failure, so
        // the splash background stays until an ad image replaces it.
        adImageView = (ImageView)findViewById(R.id.iv_welcome);
        countDownProgress = (CountDownProgress) findViewById(R.id.tv_time);

        //使用 DisplayImageOption.Builde 创建 DisplayImageOptions
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.welcome_bg)              //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.welcome_bg)  //设置图片 Uri 为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.welcome_bg)             //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
                .considerExifParams(true)                   //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    /**
     * Clears the temporary preferences file, then measures the time since the previous launch; the
     * stored time defaults to now, so a first launch measures zero and clears nothing.
     */
    private void updateLaunchRecords() {
        preferences = getSharedPreferences("com.evsalio.lequan.activity_temp",Context.MODE_PRIVATE);
        preferences.edit().clear().commit();

        preferences = getSharedPreferences("com.evsalio.lequan.activity_preferences",Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long lastLunchTime = preferences.getLong("lastLunchTime", currentTime);

        // For example, 200 days since the last launch passes the 180-day limit and blanks both
        // phone and password, while 45 days only passes the 30-day limit and blanks just the
        // password; a clock set backwards gives a negative gap and clears nothing.
        long oneHoldYears = currentTime - lastLunchTime;
        // 6*30*24*60*60 is 15,552,000 as an int; the long suffix on the final 1000 makes the
        // product 15,552,000,000 ms without int overflow, the same role the L plays in the 30-day
        // limit of 2,592,000,000 ms.
        if (oneHoldYears > 6*30*24*60*60*1000l){
            preferences = getSharedPreferences("com.evsalio.lequan.activity_user",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("phone","");
            editor.putString("passWord","");
            editor.commit();
        } else if (oneHoldYears > 30*24*60*60*1000L){
            preferences = getSharedPreferences("com.evsalio.lequan.activity_user",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("passWord","");
            editor.commit();
        }

        // Stored after the check so the next launch measures its gap from this one.
        preferences = getSharedPreferences("com.evsalio.lequan.activity_preferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastLunchTime",currentTime);
        editor.commit();
    }

    private void checkNetworkAndLoadAd() {
        // The timeout starts before the network check and request, so a slow ad request still ends
        // after 2.5 seconds unless an ad image has loaded; 50 ms ticks let the ad views appear
        // soon after the image arrives. With no connection the activity closes with a toast and
        // onDestroy cancels the timer.
        splashTimer = new SplashTimeoutTimer(2500, 50);
        splashTimer.start();

        if (NetworkUtils.isNetworkConnected(WelcomeActivity.this)){
           requestAdvertisement();
        } else {
            MyToast.showMessage(WelcomeActivity.this,getString(R.string.network_is_not_connected));
            finish();
        }
    }

    private void startMainActivity() {
        intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Commodity and group-buy detail links open native screens with the id taken as everything
     * after the first '=', so a link ending in ?c=42 passes "42"; any other link opens in the web
     * view activity.
     */
    private void openLinkUrl(String advertisingUrl) {
        if (advertisingUrl.startsWith("http://h5.mall.example/commodity/detail.html?c=")){
            intent = new Intent(WelcomeActivity.this,GoodDetailActivity.class);
            String commodityId = advertisingUrl.substring(advertisingUrl.indexOf("=")+1);
            intent.putExtra("commodityId",commodityId);
            startActivity(intent);
        } else if (advertisingUrl.startsWith("http://h5.mall.example/groupBuy/groupBuyDetail.html?groupBuyId=")){
            intent = new Intent(WelcomeActivity.this,GroupDetailActivity.class);
            String groupBuyId = advertisingUrl.substring(advertisingUrl.indexOf("=")+1);
            intent.putExtra("groupBuyId",groupBuyId);
            startActivity(intent);
        } else {
            intent = new Intent(WelcomeActivity.this,WebGoodsH5Activity.class);
            intent.putExtra("linkUrl",advertisingUrl);
            startActivity(intent);
        }
    }

    private void showAdvertisement(CountDownAD countDownAD) {
        String imgUrl = countDownAD.getImgUrl();
        // The loader gets a fixed image host prefixed to the relative path from the response; only
        // a completed load sets adImageLoaded, so a failed or cancelled load leaves the splash
        // timer to move on to MainActivity.
        imageLoader.displayImage("http://img.mall.example"+imgUrl,adImageView,imageOptions,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                adImageLoaded = true;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // The countdown is in seconds: a value of 3 gives 3000 ms ticked every 100 ms, and the
        // timer starts whether or not the image has loaded yet.
        adDurationMillis = countDownAD.getCountDown()*1000L;
        adTimer = new AdCountDownTimer(adDurationMillis, 100);
        adTimer.start();
        countDownProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from starting MainActivity a second time after
                // the skip.
                adTimer.cancel();
                startMainActivity();
            }
        });
        final String advertisingUrl = countDownAD.getAdvertisingUrl();
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started before the link target so the target opens on top of it
                // and backing out of the target lands on the main screen.
                intent = new Intent(WelcomeActivity.this,MainActivity.class);
                startActivity(intent);
                openLinkUrl(advertisingUrl);
                finish();
            }
        });
    }

    /**
     * The first-use flag defaults to true when absent, and nothing here sets it to false. Saved
     * phone and password take priority; the token path is used only when one of them is empty and
     * both token and tokenType are present, and with neither the user token is cleared and the app
     * continues signed out. Each branch is posted to the handler so it runs after the permission
     * callback returns.
     */
    private void routeByLoginState() {
        preferences = getSharedPreferences("com.evsalio.lequan.activity_preferences",Context.MODE_PRIVATE);
        isFirstUse = preferences.getBoolean("first_use_1.0.0",true);
        if (isFirstUse){
            // Queries the launcher first so a shortcut is only requested when none with the app's
            // name is found.
            if(!hasDesktopShortcut()){
                createDesktopShortcut();
            }


            handler.post(guideRunnable);
        } else {
            preferences = getSharedPreferences("com.evsalio.lequan.activity_user",Context.MODE_PRIVATE);
            phone = preferences.getString("phone","");
            password = preferences.getString("passWord","");
            final String token = preferences.getString("token", "");
            final String tokenType = preferences.getString("tokenType", "");
            final String unionid = preferences.getString("unionid", "");

            if ("".equals(phone) || "".equals(password)){
                if ("".equals(token) || "".equals(tokenType)){

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            app = (MyApplication)getApplication();
                            app.setUserToken(null);
                            checkNetworkAndLoadAd();
                        }
                    });
                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtils.isNetworkConnected(WelcomeActivity.this)){
                                loginWithToken(token, tokenType, unionid);
                            } else {
                                MyToast.showMessage(WelcomeActivity.this,getString(R.string.network_is_not_connected));
                                finish();
                            }

                        }
                    });
                }
            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkConnected(WelcomeActivity.this)){
                            loginWithPhone(phone,password);
                        } else {
                            MyToast.showMessage(WelcomeActivity.this,getString(R.string.network_is_not_connected));
                            finish();
                        }

                    }
                });
            }
        }
    }

    /**
     * Sends the third-party token, adding unionid only when tokenType is "1". Every outcome,
     * including a request error, ends in checkNetworkAndLoadAd, so the splash always proceeds.
     */
    private void loginWithToken(final String token, final String tokenType, final String unionid) {
        Map<String,String> params = new HashMap<>();
        params.put("token",token);
        params.put("tokenType",tokenType);
        if ("1".equals(tokenType)){
            params.put("unionid",unionid);
        }
        params = RequestSigner.addCommonStringParams(params);
        PostRequest postRequest = OkGo.post(thirdLoginUrl).params(params);
        postRequest.execute(new StringCallback(){

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The response code is compared as text, so any value other than "1" falls to the
                // signed-out branch.
                String responseCode = "" + JsonUtils.parse(s,null,"responseCode",-1);
                if ("1".equals(responseCode)){
                    String responseObj = "" + JsonUtils.parse(s,null,"responseObj",-1);
                    // A responseObj of "0" is treated as no linked account and clears the user
                    // token.
                    if (!"0".equals(responseObj)){
                        String par_token = null;
                        String par_userId = null;
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            JSONObject responseObject = jsonObj.getJSONObject("responseObj");
                            // The "userId" value goes to setUserToken and "interfaceToken" to
                            // setInterfaceToken, as in loginWithPhone; if parsing fails both stay
                            // null and null is stored.
                            par_token = responseObject.getString("userId");
                            par_userId = responseObject.getString("interfaceToken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        app = (MyApplication)getApplication();
                        app.setUserToken(par_token);
                        app.setInterfaceToken(par_userId);

                        checkNetworkAndLoadAd();
                    } else {
                        app = (MyApplication)getApplication();
                        app.setUserToken(null);

                        checkNetworkAndLoadAd();
                    }
                } else {
                    app = (MyApplication)getApplication();
                    app.setUserToken(null);

                    checkNetworkAndLoadAd();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                app = (MyApplication)getApplication();
                app.setUserToken(null);

                checkNetworkAndLoadAd();
            }
        });
    }

    /**
     * Logs in with the saved phone and password in a request tagged with this activity. A response
     * code of "1" stores userId as the user token and interfaceToken on the application; any other
     * code or an error clears the user token, and every path continues to checkNetworkAndLoadAd.
     */
    private void loginWithPhone(final String phone, String password) {
        Map<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("passWord",password);
        params = RequestSigner.addCommonStringParams(params);
        PostRequest postRequest = OkGo.post(loginUrl).params(params).tag(this);
        postRequest.execute(new StringCallback(){

            @Override
            public void onSuccess(String s, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(s,null,"responseCode",-1);
                if ("1".equals(responseCode)){
                    String param_userId = null;
                    String param_interfaceToken = null;
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        JSONObject jsonObject = jsonObj.getJSONObject("responseObj");
                        param_userId = jsonObject.getString("userId");
                        param_interfaceToken = jsonObject.getString("interfaceToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    app = (MyApplication)getApplication();
                    app.setUserToken(param_userId);
                    app.setInterfaceToken(param_interfaceToken);

                    checkNetworkAndLoadAd();
                }else {
                    app = (MyApplication)getApplication();
                    app.setUserToken(null);

                    checkNetworkAndLoadAd();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                app = (MyApplication)getApplication();
                app.setUserToken(null);

                checkNetworkAndLoadAd();
            }
        });
    }

    /**
     * Asks for the countdown ad with only the common signed parameters. Only a code of "1" whose
     * responseObj parses into a CountDownAD with status 1 shows the ad; a different code, a parse
     * failure, another status or a request error goes straight to MainActivity.
     */
    private void requestAdvertisement() {
        Map<String,String> params = new HashMap<>();

        params = RequestSigner.addCommonStringParams(params);
        PostRequest postRequest = OkGo.post(countDownUrl).params(params).tag(this);
        postRequest.execute(new StringCallback(){
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(s,null,"responseCode",-1);
                if ("1".equals(responseCode)){
                    CountDownAD countDownAD = null;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject responseObj = jsonObject.getJSONObject("responseObj");
                        Gson gson = new Gson();
                        // Gson maps the responseObj fields onto CountDownAD; a JSONException
                        // leaves countDownAD null.
                        countDownAD = gson.fromJson(responseObj.toString(),CountDownAD.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (countDownAD != null){
                        int status = countDownAD.getStatus();
                        if (status == 1){
                            showAdvertisement(countDownAD);
                        } else {
                            startMainActivity();
                        }
                    } else {
                        startMainActivity();
                    }

                } else {
                    startMainActivity();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                startMainActivity();
            }
        });

    }

    /**
     * Picks the launcher's settings provider by SDK level (below 8 the com.android.launcher
     * authority, 8 to 18 launcher2, 19 and up launcher3), then looks for a favorites row titled
     * with the app name. A null cursor and zero rows both mean no shortcut, and the cursor is
     * closed before returning.
     */
    public boolean hasDesktopShortcut(){
        boolean hasSetShortCut = false;
        ContentResolver contentResolver = getContentResolver();
        final int version = Build.VERSION.SDK_INT;
        String AUTHORITY;
        if (version < 8) { // 2.2以下
            AUTHORITY = "com.android.launcher.settings";
        } else if (version < 19) {// 2.2以上-4.4以下
            AUTHORITY = "com.android.launcher2.settings";
        } else {// 4.4以上
            AUTHORITY = "com.android.launcher3.settings";
        }
        Uri uri = Uri
                .parse("content://" + AUTHORITY + "/favorites?notify=true");
        String selection = "title=?";
        Cursor cursor = contentResolver.query(uri, new String[] { "title",
                        "iconResource" }, selection, new String[] { getString(R.string.app_name) },
                null);
        if (cursor != null && cursor.getCount() > 0) {
            hasSetShortCut = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasSetShortCut;
    }

    public void createDesktopShortcut() {
        // Broadcasts the launcher's install-shortcut action with the app name, the app icon and
        // duplicate set to false; the shortcut's intent is a MAIN/LAUNCHER start of this activity,
        // so tapping it passes through the same launch check in onCreate.
        Intent installShortCutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        installShortCutIntent.putExtra("duplicate", false);
        installShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(this, R.drawable.icon);
        installShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                iconRes);
        Intent lanuchIntent = new Intent(Intent.ACTION_MAIN);
        lanuchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        lanuchIntent.setClass(this, WelcomeActivity.class);
        installShortCutIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, lanuchIntent);
        sendBroadcast(installShortCutIntent);
    }

    @Override
    protected void onDestroy() {
        // Removing the guide runnable first keeps a pending post from opening GuideActivity after
        // destruction; both timers are cancelled so neither onFinish can start MainActivity from a
        // destroyed activity.
        handler.removeCallbacks(guideRunnable);
        super.onDestroy();
        if (adTimer != null){
            adTimer.cancel();
            adTimer = null;
        }

        if (splashTimer != null){
            splashTimer.cancel();
            splashTimer = null;
        }
    }

    /**
     * Drives the ad's progress view and opens MainActivity when the ad time runs out.
     */
    class AdCountDownTimer extends CountDownTimer{
        public AdCountDownTimer(long millisInFuture, long countdownInterval){
            super(millisInFuture,countdownInterval);
        }

        @Override
        public void onFinish() {
            startMainActivity();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed share as a percent: with 3000 ms total and 2400 ms left, (600*100)/3000
            // gives 20; multiplying before dividing keeps the long math from truncating to 0.
            int progress = (int) ((adDurationMillis - millisUntilFinished) * 100 / adDurationMillis);

            countDownProgress.setProgress(progress);
        }
    }

    /**
     * Splash timeout, started with 2500 ms and 50 ms ticks.
     */
    class SplashTimeoutTimer extends CountDownTimer{

        public SplashTimeoutTimer(long millisInFuture, long countdownInterval){
            super(millisInFuture,countdownInterval);
        }

        @Override
        public void onFinish() {
            // If the ad image has loaded this does nothing, and AdCountDownTimer or a tap decides
            // when to leave; otherwise the splash gives up on the ad and opens MainActivity.
            if (!adImageLoaded){
                splashTimer.cancel();
                startMainActivity();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Makes the ad views visible on a tick after the image loads; ticks stop once this
            // timer finishes.
            if (adImageLoaded){
                adImageView.setVisibility(View.VISIBLE);
                countDownProgress.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Runs the app's main screen: a bottom bar of five tabs that switches between five lazily created
 * fragments in one body container, plus a cart-count badge on the cart tab. At startup it sets up
 * the status bar, builds the views and broadcast receivers, shows the first tab and starts three
 * network requests: the cart count, the version check and the user's master flag. The receivers
 * then refresh the badge, the master flag or a hint popup when other screens send the matching
 * broadcast actions. The back key is handled here: it closes open popups first and then requires a
 * second press within two seconds to exit. All receivers and tagged requests are released in
 * onDestroy.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Version;
import com.evsalio.lequan.util.AppUtil;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.UpdateService;
import com.evsalio.lequan.view.HintPopup;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 * 5个Fragment:首页,分类,购物车,乐付,个人中心
 * Activity实现了View.OnClickListener接口,处理5个底部按钮的点击事件
 */
public class MainActivity extends BaseActivity implements OnClickListener {

    // 5个Fragment
    private HomePageFragment homePageFragment;
    private CategoryFragment categoryFragment;
    private ShoppingcartFragment shoppingcartFragment;
    private LePayFragment lePayFragment;
    private PersonalFragment personalFragment;
    /**
     * Holds the transaction built by the latest selectTab call; a new one is started on every
     * switch because a committed transaction cannot be reused.
     */
    private FragmentTransaction transaction;

    // 5个Tab页
    private LinearLayout homepageTab;
    private LinearLayout categoryTab;
    private LinearLayout lePayTab;
    private LinearLayout personalTab;
    private RelativeLayout shoppingcartTab;

    // 5个Tab页的图标
    private ImageView homepageIcon;
    private ImageView categoryIcon;
    private ImageView shoppingcartIcon;
    private ImageView lePayIcon;
    private ImageView personalIcon;

    // 5个Tab页的文字标签
    private TextView homepageLabel;
    private TextView categoryLabel;
    private TextView shoppingcartLabel;
    private TextView lePayLabel;
    private TextView personalLabel;

    /**
     * Badge over the cart tab; it is hidden whenever there is no user token, the request fails its
     * response code or the count is zero or less.
     */
    private TextView cartAmountView;
    /**
     * Starts at zero, so the first back press is always more than two seconds after it and only
     * shows the exit hint.
     */
    private long lastBackPressTime;
    /**
     * Re-read from getApplication() before each token check; it must be set before loadMasterFlag
     * runs, because that method reads it without refreshing it.
     */
    private MyApplication app;

    /**
     * The three receivers are registered in initViews and unregistered in onDestroy; each one must
     * be unregistered exactly once to match its registration.
     */
    private BroadcastReceiver accountReceiver;
    private BroadcastReceiver hintReceiver;
    private BroadcastReceiver userInfoReceiver;

    /**
     * Points at the live activity from onCreate until onDestroy clears it, so other classes can
     * reach it only while it exists.
     */
    public static MainActivity instance;
    /**
     * These three base strings are kept unchanged; signed parameters are appended to or sent with
     * them on each request.
     */
    private String cartCountUrl = "http://app.store.example/shopping/count.html?";
    private String versionUrl = "http://app.store.example/index/updateTcl.html?";
    private String userDetailUrl = "http://app.store.example/user/detail.html?";

    /**
     * Filled by the version response; both update dialogs read their name, download address and
     * text from it, so they must only run after it is set.
     */
    private Version version;
    /**
     * The hint popup currently on screen, if any; the back key and the hint toggles check whether
     * it is showing.
     */
    private HintPopup popupWindow;

    /**
     *  初始化Activity
     */
    @Override
    protected void onCreate(Bundle arg0) {
        // The order below matters: the views must exist before selectTab and the badge update use
        // them, and app must be assigned before loadMasterFlag reads it.
        super.onCreate(arg0);

        // 接口19及以上，状态栏设置沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 the status bar is only made translucent; the content then draws
            // beneath it.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 接口21及以上版本，实现沉浸式状态栏
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From API 21 the translucent flag is swapped for a full-screen layout with a
            // transparent status bar color, so content still extends under the bar without the
            // dimmed background.
            Window window = getWindow();
            // 状态栏取消半透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        app = (MyApplication) getApplication();
        // Published only after the window is set up, so other code that uses it finds a created
        // activity.
        instance = this;
        initViews();
        // Shows the home page tab first; selectTab needs the icons and labels that initViews has
        // just looked up.
        selectTab(0);
        updateCartCount();
        checkAppVersion();
        // Runs only when a user token exists, so a logged-out start sends no user detail request.
        loadMasterFlag();
        // 申请存储读写权限
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // Asks for external storage write access with request code 1 through the base class
        // helper; neither callback acts on the result, so startup goes on the same way whether
        // access is granted or denied.
        checkPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        new Runnable(){
            @Override
            public void run() {

            }
        },
        new Runnable(){
            @Override
            public void run() {

            }
        }
        );
    }

    /**
     *  初始化信息
     */
    private void initViews() {
        // Every tab container shares this activity as its click listener; onClick maps the clicked
        // view's id to a tab index.
        homepageTab = (LinearLayout) findViewById(R.id.tab_homepage);
        // 给该Tab页设置OnClickListener
        homepageTab.setOnClickListener(this);

        categoryTab = (LinearLayout) findViewById(R.id.tab_category);
        // 给该Tab页设置OnClickListener
        categoryTab.setOnClickListener(this);

        shoppingcartTab = (RelativeLayout) findViewById(R.id.tab_shoppingcart);
        // 给该Tab页设置OnClickListener
        shoppingcartTab.setOnClickListener(this);

        lePayTab = (LinearLayout) findViewById(R.id.tab_lepay);
        // 给该Tab页设置OnClickListener
        lePayTab.setOnClickListener(this);

        personalTab = (LinearLayout) findViewById(R.id.tab_personal);
        // 给该Tab页设置OnClickListener
        personalTab.setOnClickListener(this);

        homepageIcon = (ImageView) findViewById(R.id.iv_homepage);
        categoryIcon = (ImageView) findViewById(R.id.iv_category);
        shoppingcartIcon = (ImageView) findViewById(R.id.iv_shoppingcart);
        lePayIcon = (ImageView) findViewById(R.id.iv_lepay);
        personalIcon = (ImageView) findViewById(R.id.iv_personal);

        homepageLabel = (TextView) findViewById(R.id.tv_homepage);
        categoryLabel = (TextView) findViewById(R.id.tv_category);
        shoppingcartLabel = (TextView) findViewById(R.id.tv_shoppingcart);
        // The badge is looked up with the cart label because updateCartCount and the account
        // receiver show and hide it.
        cartAmountView = (TextView) findViewById(R.id.tv_cart_amount);
        lePayLabel = (TextView) findViewById(R.id.tv_lepay);
        personalLabel = (TextView) findViewById(R.id.tv_personal);

        // Any of the four account or cart actions re-checks the login state: with a token the
        // badge is fetched again, and without one it is simply hidden.
        accountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app = (MyApplication) getApplication();
                //判断app中是否有用户实体
                if (app.getUserToken() != null) {
                    //更新购物车数量
                    updateCartCount();
                } else {
                    cartAmountView.setVisibility(View.GONE);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginChanged");
        filter.addAction("changeGood");
        filter.addAction("changeGoodF");
        filter.addAction("account");
        registerReceiver(accountReceiver, filter);

        // Reads the image address and a type, which defaults to 0 when the extra is absent;
        // showHintDialog does nothing for type 0 or any type other than 1 and 2.
        hintReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String imgurl = intent.getStringExtra("imgurl");
                int type = intent.getIntExtra("type",0);
                showHintDialog(imgurl,type);
            }
        };
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("showHint");
        registerReceiver(hintReceiver,filter1);

        // loginChanged is also in the account filter, so one login change both refreshes the badge
        // and reloads the master flag.
        userInfoReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                loadMasterFlag();
            }
        };
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("loginChanged");
        filter2.addAction("infoChanged");
        registerReceiver(userInfoReceiver,filter2);
    }

    /**
     * Each type acts as a toggle: if a popup is already showing it is hidden instead, and
     * otherwise a new one is built and anchored to the bottom centre of the root layout. Type 2
     * also opens the user info screen with the flag "first" before the popup is handled, and its
     * popup uses the coupon listener.
     */
    private void showHintDialog(final String imgurl, int type){
        switch (type){
            case 1:
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.hideWithAnimation(MainActivity.this);
                }else{
                    popupWindow = new HintPopup(this, imgurl);
                    popupWindow.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                }

                break;
            case 2:
                Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
                intent.putExtra("flag","first");
                MainActivity.this.startActivity(intent);

                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.hideWithAnimation(MainActivity.this);
                }else{
                    popupWindow = new HintPopup(this, imgurl, couponClickListener);
                    popupWindow.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                }
                break;
        }
    }

    /**
     * Opens the coupon list with the flag "coupon" and then hides the hint popup; the null check
     * covers a click after the popup field was cleared.
     */
    private OnClickListener couponClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, CouponsActivity.class);
            intent.putExtra("flag","coupon");
            MainActivity.this.startActivity(intent);
            if(popupWindow != null) {
                popupWindow.hideWithAnimation(MainActivity.this);
            }
        }
    };

    /**
     *  更新购物车图标上的数字
     */
    private void updateCartCount(){
        // Logged-out users get no request; the badge is simply hidden.
        app = (MyApplication) getApplication();
        if (app.getUserToken() != null) {
            Map<String,String> map = new HashMap<>();
            // The signed query is built from an empty parameter map plus the user data held by the
            // app; the request is tagged with this activity so onDestroy can cancel it.
            OkGo.<String>get(RequestSigner.buildSignedStringQuery(cartCountUrl, map, app)).tag(this).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    handleCartCount(s, call, response);
                }

                public void handleCartCount(String s, Call call, Response response) {
                    // The parsed code is turned into a string, and only the text "1" counts as
                    // success; the -1 default makes a missing code fail the check and hide the
                    // badge.
                    String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                    if("1".equals(responseCode)) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // If responseObj is missing or not a number, the exception is only
                            // logged and the badge keeps whatever state it had before.
                            int amount = json.getInt("responseObj");
                            if(amount > 0) {
                                // The count is capped for display: 5 shows "5", 150 shows "99+",
                                // and 0 or a negative value hides the badge.
                                if(amount > 99){
                                    cartAmountView.setText("99+");
                                }else {
                                    cartAmountView.setText(amount+"");
                                }
                                cartAmountView.setVisibility(View.VISIBLE);
                            }else{
                                cartAmountView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        cartAmountView.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            cartAmountView.setVisibility(View.GONE);
        }
    }

    /**
     *  选项卡切换时的响应事件
     */
    @Override
    public void onClick(View v) {
        // The indices here must match the cases in selectTab; note that the personal tab is 3 and
        // the lePay tab is 4.
        switch (v.getId()) {
            case R.id.tab_homepage:
                selectTab(0);
                break;

            case R.id.tab_category:
                selectTab(1);
                break;

            case R.id.tab_shoppingcart:
                selectTab(2);
                break;

            case R.id.tab_personal:
                selectTab(3);
                break;

            case R.id.tab_lepay:
                selectTab(4);
                break;
            default:
                break;
        }

    }

    /**
     * 根据Tab的下标来切换展示的Tab页
     */
    void selectTab(int i) {
        // 每次选中前先清楚掉上次的选中态
        resetTabs();
        // Every existing fragment is hidden first, so after the switch cases add or show exactly
        // one, only the selected fragment is visible.
        transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (i) {
            case 0:
                // 点击首页切换到该Tab页时改变它的图标和字体颜色
                homepageIcon.setBackgroundResource(R.drawable.tab_homepage_s);

                homepageLabel.setTextColor(getResources().getColor(
                        R.color.lequan_header_title));
                // Each fragment is created on first selection and added with a fixed tag; later
                // selections only show the kept instance, so its state survives tab switches.
                if (homePageFragment == null) {
                    // 直接创建
                    homePageFragment = new HomePageFragment();
                    transaction.add(R.id.layout_body, homePageFragment,
                            "homepageFragment");
                } else {
                    // 已经创建了，直接显示出来就可以了
                    transaction.show(homePageFragment);
                }
                break;

            case 1:
                // 点击分类切换到该Tab页时改变它的图标和字体颜色
                categoryIcon.setBackgroundResource(R.drawable.tab_category_s);
                categoryLabel.setTextColor(getResources().getColor(
                        R.color.lequan_header_title));
                if (categoryFragment == null) {
                    // 未创建，立即创建并添加到Activity
                    categoryFragment = new CategoryFragment();
                    transaction.add(R.id.layout_body, categoryFragment,
                            "categoryFragment");
                } else {
                    // 已经创建,显示
                    transaction.show(categoryFragment);
                }
                break;

            case 2:
                // 点击购物车切换到对应Tab页时改变它的图标和字体颜色
                shoppingcartIcon.setBackgroundResource(R.drawable.tab_shoppingcart_s);
                shoppingcartLabel.setTextColor(getResources().getColor(R.color.lequan_header_title));
                if (shoppingcartFragment == null) {
                    // 未创建则直接创建并添加到Activity
                    shoppingcartFragment = new ShoppingcartFragment();
                    transaction.add(R.id.layout_body, shoppingcartFragment, "shoppingcartFragment");
                } else {
                    // 已经创建好了，直接显示
                    transaction.show(shoppingcartFragment);
                }
                break;

            case 3:
                personalIcon.setBackgroundResource(R.drawable.tab_personal_s);
                personalLabel.setTextColor(getResources().getColor(R.color.lequan_header_title));
                if (personalFragment == null) {
                    personalFragment = new PersonalFragment();
                    transaction
                            .add(R.id.layout_body, personalFragment,
                                    "personalFragment");
                } else {
                    transaction.show(personalFragment);
                }
                break;

            case 4:
                lePayIcon.setBackgroundResource(R.drawable.tab_lepay_s);
                lePayLabel.setTextColor(getResources().getColor(R.color.lequan_header_title));
                if (lePayFragment == null) {
                    lePayFragment = new LePayFragment();
                    transaction.add(R.id.layout_body, lePayFragment, "lePayFragment");
                } else {
                    transaction.show(lePayFragment);
                }
                break;
        }
        // Allowing state loss lets a switch made after the activity has saved its state go through
        // instead of throwing, at the cost of that change not being saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts all five icons and labels back to their unselected look, so selectTab only has to
     * highlight the chosen tab.
     */
    private void resetTabs() {
        homepageIcon.setBackgroundResource(R.drawable.tab_homepage_n);
        categoryIcon.setBackgroundResource(R.drawable.tab_category_n);
        shoppingcartIcon.setBackgroundResource(R.drawable.tab_shoppingcart_n);
        lePayIcon.setBackgroundResource(R.drawable.tab_lepay_n);
        personalIcon.setBackgroundResource(R.drawable.tab_personal_n);
        homepageLabel.setTextColor(getResources().getColor(
                R.color.lequan_home_text_light));
        categoryLabel.setTextColor(getResources().getColor(
                R.color.lequan_home_text_light));
        shoppingcartLabel.setTextColor(getResources().getColor(R.color.lequan_home_text_light));
        lePayLabel.setTextColor(getResources().getColor(R.color.lequan_home_text_light));
        personalLabel.setTextColor(getResources().getColor(
                R.color.lequan_home_text_light));
    }

    /**
     * 切换前先隐藏掉所有已创建的Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments that were never created are skipped, since a null fragment cannot be hidden.
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
        if (categoryFragment != null) {
            transaction.hide(categoryFragment);
        }
        if (shoppingcartFragment != null) {
            transaction.hide(shoppingcartFragment);
        }
        if (lePayFragment != null) {
            transaction.hide(lePayFragment);
        }
        if (personalFragment != null) {
            transaction.hide(personalFragment);
        }
    }

    /**
     * Only the release of the back key is handled here, and in priority order: the home page
     * confirm popup, then the cart confirm dialog, then the hint popup, and only then the exit
     * check. The back key release is consumed and never passed to the superclass, so the default
     * back handling does not run; every other event, including the back key press, goes to the
     * superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDone = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && HomePageFragment.confirmPopup != null
                && HomePageFragment.confirmPopup.isShowing()) {
            HomePageFragment.confirmPopup.dismiss();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && ShoppingcartFragment.confirmDialog != null
                && ShoppingcartFragment.confirmDialog.isShowing()) {
            ShoppingcartFragment.confirmDialog.dismiss();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && popupWindow != null
                && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Two presses within two seconds exit. For example, a press at 10000 ms after one
            // recorded at 0 shows the hint and records 10000; a press at 11500 finishes the
            // activity, while a press at 13000 instead shows the hint again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                MyToast.showMessage(MainActivity.this, getString(R.string.again_according_to_exit_the_program));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
        }else {
            isDone = super.dispatchKeyEvent(event);
        }
        return isDone;
    }

    // 获取用户的isMaster标志
    private void loadMasterFlag(){
        // Uses the app field as it is, without reading it again; with no token nothing is sent and
        // the stored master flag stays unchanged.
        if(app.getUserToken() != null) {
            Map<String, String> params = new HashMap<>();
            // The signed user parameters are sent as the form body of a POST rather than in the
            // query string.
            Map<String, String> signParams = RequestSigner.addSignedUserStringParams(params, app);
            OkGo.<String>post(userDetailUrl).params(signParams).tag(this).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    handleMasterFlag(s, call, response);
                }

                public void handleMasterFlag(String s, Call call, Response response) {
                    // A blank body is ignored, so the stored flag is not overwritten.
                    if(StringUtils.isNotBlank(s)){
                        String responseCode = ""+JsonUtils.parse(s,null,"responseCode",-1);
                        if("1".equals(responseCode)){
                            // The flag defaults to false, so a null or absent isMaster, or a
                            // response whose JSON fails to parse, still stores false once the code
                            // check has passed.
                            boolean isMaster = false;
                            try {
                                JSONObject jsonObject = new JSONObject(s).getJSONObject("responseObj");
                                if(!jsonObject.isNull("isMaster")) {
                                    isMaster = jsonObject.getBoolean("isMaster");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            app.setMaster(Boolean.valueOf(isMaster));
                        }
                    }
                }
            });
        }
    }

    // 检查App版本
    private void checkAppVersion() {
        // The version check runs whether or not a user is logged in, since it only appends the
        // sign parameters to the base string.
        String url = RequestSigner.appendSignParams(versionUrl);
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleVersionResponse(s, call, response);
            }

            public void handleVersionResponse(String s, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                if("1".equals(responseCode)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s)
                                .getJSONObject("responseObj");
                        // The responseObj object is mapped onto Version by its field names; if
                        // parsing fails, version stays null and no dialog is shown.
                        Gson gson = new Gson();
                        version = gson.fromJson(jsonObject.toString(),
                                Version.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (version != null) {
                        int versionCode = AppUtil.getVersionCode(MainActivity.this);
                        // A dialog appears only when the installed code is lower than the latest
                        // one. For example, with installed 10, latest 12, update flag 1 and last
                        // forced version 11, 10 < 11 forces the update; with installed 11 only the
                        // optional dialog shows; with update flag 2 the update is always forced.
                        if (versionCode < version.getVersion()) {
                            if (version.getUpdateFlag() == 2) {
                                // 强制更新
                                showForceUpdateDialog();
                            } else {
                                //  普通更新,判断是否低于强制更新版本号
                                if (versionCode < version.getLastForceVersion()) {
                                    showForceUpdateDialog();
                                } else {
                                    showUpdateDialog();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 强制更新版本
     **/
    private void showForceUpdateDialog() {
        // The values are copied into finals so the button listeners can use them; version must be
        // non-null, which the only caller ensures.
        final String appName = version.getAppName();
        final String url = version.getUrl();
        final String updateInfo = version.getUpdateInfo();

        AlertDialog.Builder builder;
        // Material alert theme from API 21, holo light before it; the optional dialog uses the
        // same choice.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("发现新版本，请立即更新")
                .setMessage(updateInfo)
                .setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // Hands the name and download address to UpdateService, which performs the
                        // download outside this dialog.
                        Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                        updateIntent.putExtra("appName", appName);
                        updateIntent.putExtra("url", url);
                        startService(updateIntent);
                    }
                })
                .setNegativeButton("退出应用",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // 统计退出应用
                        MobclickAgent.onKillProcess(MainActivity.this);
                        System.exit(0);
                    }
                });
        // With cancel disabled, the back key and outside touches cannot close the dialog; the only
        // ways out are updating or quitting the app.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 普通更新版本，弹出提示更新的对话框
     **/
    private void showUpdateDialog() {
        // Unlike the forced dialog, this one keeps the default cancelable setting, so back or an
        // outside touch also dismisses it.
        final String appName = version.getAppName();
        final String url = version.getUrl();
        final String updateInfo = version.getUpdateInfo();
        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("发现新版本，建议立即更新")
                .setMessage(updateInfo)
                .setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent updateIntent = new Intent(
                                MainActivity.this, UpdateService.class);
                        updateIntent.putExtra("appName", appName);
                        updateIntent.putExtra("url", url);
                        startService(updateIntent);
                    }
                })
                .setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog; the check runs again the next time the
                        // activity is created.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if it was built, which keeps each unregister matched
        // to a register call in initViews.
        if(accountReceiver != null){
            unregisterReceiver(accountReceiver);
        }
        if(hintReceiver != null){
            unregisterReceiver(hintReceiver);
        }
        if(userInfoReceiver != null){
            unregisterReceiver(userInfoReceiver);
        }
        // Cancels every request tagged with this activity, so late responses do not update the
        // views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
        // The static reference is cleared last, so this destroyed activity can no longer be
        // reached through it.
        instance = null;
    }
}

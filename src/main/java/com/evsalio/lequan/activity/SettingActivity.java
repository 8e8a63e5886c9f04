/*
 * Shows a settings screen whose rows either open another screen or run an action: clearing the
 * image cache behind a storage permission check, asking the server for a newer build, or logging
 * out. The cache size label is worked out once, when the views are built. The update check sends a
 * signed request in the background, parses the reply into the shared version field, and then picks
 * a forced or an optional update dialog from it. Logging out removes the push alias, blanks the
 * stored credentials, resets the application's login state, broadcasts a login change within the
 * app's own package and closes the screen. Requests are tagged with the activity so that onDestroy
 * can cancel them.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Version;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.UpdateService;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.AppUtil;
import com.evsalio.lequan.util.ImageSaver;
import com.evsalio.lequan.view.MyToast;

import java.io.File;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvHeader;
    private RelativeLayout rlUserInfo;
    private RelativeLayout rlChangePsw;
    private RelativeLayout rlMyAddress;
    private RelativeLayout rlClearCache;
    private TextView tvClearCache;
    private RelativeLayout rlService;
    private TextView tvAboutLequan;
    private RelativeLayout rlCheckUpdate;
    private TextView tvCheckUpdate;
    private RelativeLayout rlLogout;

    private Intent intent;
    private SharedPreferences preferences;
    private MyApplication application;

    /**
     * Holds the last server version parsed by the update callback; both dialog builders read it,
     * so they must only run after a parse has set it.
     */
    private Version version;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Base address of the version check; checkUpdate passes it through
     * RequestSigner.appendSignParams before each request.
     */
    private String updateUrl = "http://update.example/index/updateTcl.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    /**
     * Looks up each row, registers this activity as its click listener for onClick, and fills the
     * labels that are computed only once: cache size and version name.
     */
    private void initViews() {
        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText(R.string.setting);
        rlUserInfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
        rlUserInfo.setOnClickListener(this);
        rlChangePsw = (RelativeLayout) findViewById(R.id.rl_change_psw);
        rlChangePsw.setOnClickListener(this);
        rlMyAddress = (RelativeLayout) findViewById(R.id.rl_my_address);
        rlMyAddress.setOnClickListener(this);
        tvClearCache = (TextView) findViewById(R.id.tv_clear_cache);
        try {
            // The size is treated as bytes by the division below; any exception is printed and the
            // label keeps its layout text.
            long size = ImageSaver.getFolderSize(new File(Environment.getExternalStorageDirectory().getPath() + "/LeQuan/imagesCache"));
            DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            // A zero size shows the "no cache found" text rather than "0.00MB".
            if (size != 0) {
                // Dividing by 1048576d (1024 × 1024) gives megabytes as a double; for example,
                // 1,572,864 bytes gives 1.5, which is formatted as "1.50MB".
                tvClearCache.setText(decimalFormat.format(size/1048576d) + "MB");
            } else {
                tvClearCache.setText("没有发现缓存文件");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rlClearCache.setOnClickListener(this);
        rlService = (RelativeLayout) findViewById(R.id.rl_service);
        rlService.setOnClickListener(this);
        tvAboutLequan = (TextView) findViewById(R.id.tv_about_lequan);
        // If the package lookup fails, getVersionName returns "", and the label then reads only
        // "V".
        tvAboutLequan.setText("V" + getVersionName(this));
        rlCheckUpdate = (RelativeLayout) findViewById(R.id.rl_check_update);
        rlCheckUpdate.setOnClickListener(this);
        tvCheckUpdate = (TextView) findViewById(R.id.tv_check_update);
        rlLogout = (RelativeLayout) findViewById(R.id.rl_logout);
        rlLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case reuses the intent field; only the clear-cache, check-update and logout rows do
        // more than start another activity.
        switch (v.getId()) {
            case R.id.rl_userinfo:
                intent = new Intent(SettingActivity.this, UserInfoActivity.class);
                intent.putExtra("flag", "normal");
                startActivity(intent);
                break;
            case R.id.rl_change_psw:
                intent = new Intent(SettingActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_address:
                intent = new Intent(this, AddressActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_clear_cache:
                // Clearing is wrapped in checkPermission with request code 1 for
                // WRITE_EXTERNAL_STORAGE; the second Runnable passed is empty, so that path
                // changes nothing.
                checkPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
                    @Override
                    public void run() {
                        // Both the disk and memory caches of the image loader are cleared, and
                        // then the label shows the click_clear_cache string instead of a
                        // recomputed size.
                        imageLoader.clearDiskCache();
                        imageLoader.clearMemoryCache();
                        tvClearCache.setText(getString(R.string.click_clear_cache));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
            case R.id.rl_service:
                intent = new Intent(this, LeQuanServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_check_update:
                checkUpdate();
                break;
            case R.id.rl_logout:
                application = (MyApplication) getApplication();
                // The current user token is the alias removed from the push service, so it must be
                // read before setUserToken(null) further down.
                String user = application.getUserToken();
                PushAgent.getInstance(this).removeAlias(user, "SINA_WEIBO", new
                        UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, String message) {
                                // Logout below goes on without waiting for this asynchronous
                                // callback.
                                Log.i(SettingActivity.class.getName(), "alias was remomve successfully.");
                            }
                        });

                // The stored credentials are overwritten with empty strings rather than removed;
                // commit writes synchronously, so they are already cleared when the broadcast
                // below is sent.
                preferences = getSharedPreferences("com.evsalio.lequan.activity_user", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("passWord", "");
                editor.putString("token", "");
                editor.putString("tokenType", "");
                editor.putString("unionid", "");
                editor.commit();

                application = (MyApplication) getApplication();
                // Resets the in-memory token and logged-in flag held on the application object.
                application.setUserToken((String) null);
                application.setLoggedIn(false);

                Intent logoutIntent = new Intent();
                logoutIntent.setAction("loginChanged");
                // setPackage limits the "loginChanged" broadcast to receivers in this app's own
                // package.
                logoutIntent.setPackage(getPackageName());
                sendBroadcast(logoutIntent);

                finish();
                break;
        }
    }

    /**
     * 获取版本信息
     */
    private void checkUpdate() {
        // Tagging the request with this activity lets onDestroy cancel it with cancelTag; on
        // success the body goes to parseResponse.
        OkGo.get(RequestSigner.appendSignParams(updateUrl)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        parseResponse(s, call, response);
                    }

                    public void parseResponse(String s, Call call, Response response) {
                        // JsonUtils.parse is given -1 as the fallback; the result is turned into a
                        // string by concatenation so it can be compared with "1" and "-1" below.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                        if ("1".equals(responseCode)) {
                            try {
                                JSONObject object = new JSONObject(s);
                                object = object.getJSONObject("responseObj");
                                Gson gson = new Gson();
                                // Gson maps responseObj onto Version; on a JSONException the
                                // version field keeps whatever value it held before.
                                version = gson.fromJson(object.toString(), Version.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (version != null) {
                                //判断当前应用版本号,与服务器返回的版本号比较，进行弹框提示更新升级
                                int versionCode = AppUtil.getVersionCode(SettingActivity.this);
                                // Compares integer version codes; for example, installed 12
                                // against server 15 means an update is offered, while installed 15
                                // sets "already latest".
                                if (versionCode < version.getVersion()) {
                                    //版本较低，提示升级
                                    //updateFlag为2或低于最后强制版本时强制升级
                                    if (version.getUpdateFlag() == 2) {
                                        showForceUpdateDialog();
                                    } else {
                                        if (versionCode < version.getLastForceVersion()) {
                                            showForceUpdateDialog();
                                        } else {
                                            //提示可选更新
                                            showOptionalUpdateDialog();
                                        }
                                    }
                                } else {
                                    tvCheckUpdate.setText("已是最新版本");
                                }
                            }
                        } else if ("-1".equals(responseCode)) {
                            // For code -1 the server's responseMsg is shown as a toast.
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(SettingActivity.this, responseMsg);
                        } else {
                            // Any other code shows a generic unknown-error toast.
                            MyToast.showMessage(SettingActivity.this, getString(R.string.unknown_error));
                        }
                    }
                });
    }

    //强制更新升级弹框
    private void showForceUpdateDialog() {
        // Reads from the shared version field, so version must be non-null when this is called.
        String appName = version.getAppName();
        String url = version.getUrl();
        String content = version.getUpdateInfo();
        AlertDialog.Builder builder;
        // API 21 and above use the Material light alert theme; older devices fall back to Holo
        // light.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("发现新版本，请立即更新")
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // UpdateService gets the app name and download url as extras; this screen
                        // stays open.
                        Intent intent = new Intent(SettingActivity.this, UpdateService.class);
                        intent.putExtra("appName", appName);
                        intent.putExtra("url", url);
                        startService(intent);
                    }
                }).setNegativeButton("退出应用",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining a forced update finishes this screen, and also the main
                        // activity through its static instance when that is set.
                        finish();
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                    }
                });
        // Not cancelable, so neither back nor an outside tap can dismiss it; the user must choose
        // update or exit.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //弹框提示
    private void showOptionalUpdateDialog() {
        String appName = version.getAppName();
        String url = version.getUrl();
        String content = version.getUpdateInfo();
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("发现新版本,建议立即更新")
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SettingActivity.this, UpdateService.class);
                        intent.putExtra("appName", appName);
                        intent.putExtra("url", url);
                        startService(intent);
                    }
                }).setNegativeButton("以后再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        // Unlike the forced dialog, this one stays cancelable.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 获取应用版本名称
     */
    public String getVersionName(Context context) {
        // Starts empty, so a failed lookup returns "" rather than null.
        String version = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests only basic package info, which is enough for versionName.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本名称获取异常", e.getMessage());
        }
        return version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged in checkUpdate so their callbacks do not run after the activity
        // is gone.
        OkGo.getInstance().cancelTag(this);
    }
}

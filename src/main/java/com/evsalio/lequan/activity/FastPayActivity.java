/*
 * Shows whether password-free payment is on, with its limit, and switches it after the user enters
 * the payment password. The button toggles a PayPopupWindow that receives fastPayHandler and a
 * message code chosen from the current state. FastPayHandler turns that code into updateFreePay
 * with 1 or 0. updateFreePay sends the hashed password and the new state as one signed
 * requestObject and decrypts the reply. On success it updates isFree, redraws the state and
 * broadcasts payinfo within this package. The starting state comes from the isFree and limit
 * extras.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.CryptoUtils;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.Md5Utils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PayTokenUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PayPopupWindow;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 免密支付：显示免密支付的状态与额度，输入支付密码后开启或关闭
 */
public class FastPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerText;
    private TextView stateText;
    private Button switchButton;
    private PayPopupWindow payPopup;
    private MyApplication app;
    // 是否已开启免密支付,1为开启
    private int isFree;
    // 免密支付额度(分)
    private int limit;
    // 修改支付信息的Url
    private String updateUrl = "https://pay.appservice.example/user/update";
    /**
     * The handler holds the activity only through a WeakReference, so a pending message does not
     * keep a destroyed activity alive.
     */
    private FastPayHandler fastPayHandler = new FastPayHandler(this);

    /**
     * 收到支付密码后提交：what 为 1 时开启，为 2 时关闭
     */
    public static class FastPayHandler extends Handler {
        WeakReference<FastPayActivity> activityRef;

        FastPayHandler(FastPayActivity activity) {
            activityRef = new WeakReference<FastPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FastPayActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null) {
                return;
            }
            // The password arrives in the message's data bundle under the key "password".
            String password = msg.getData().getString("password");
            // Message codes other than 1 and 2 are ignored.
            switch (msg.what) {
                case 1:
                    activity.updateFreePay(1, password);
                    break;
                case 2:
                    activity.updateFreePay(0, password);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_pay);
        app = (MyApplication) getApplication();
        // Both default to 0, so missing extras show the feature as off.
        isFree = getIntent().getIntExtra("isFree", 0);
        limit = getIntent().getIntExtra("limit", 0);
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.fast_pay));
        stateText = (TextView) findViewById(R.id.tv_state);
        switchButton = (Button) findViewById(R.id.btn_sure);
        switchButton.setOnClickListener(this);
        showState();
    }

    private void showState() {
        if (isFree == 1) {
            // The limit is in cents; for example, 50000 is shown as ￥500.
            stateText.setText("免密支付已开启,额度:￥" + PriceFormatter.trimTrailingZeros(limit / 100.0));
            switchButton.setText("关闭免密支付");
        } else {
            stateText.setText("免密支付未开启");
            switchButton.setText("开启免密支付");
        }
    }

    @Override
    public void onClick(View v) {
        // A tap while the popup is showing closes it instead of opening a second one.
        if (payPopup != null && payPopup.isShowing()) {
            payPopup.dismissWithAnimation(this);
        } else {
            // The popup gets code 2 (turn off) when the feature is on and code 1 (turn on)
            // otherwise; the handler maps these codes to the request.
            payPopup = new PayPopupWindow(this, fastPayHandler, isFree == 1 ? 2 : 1, "请输入支付密码");
            payPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 开启或关闭免密支付
     *
     * @param free 1为开启,0为关闭
     */
    private void updateFreePay(final int free, String password) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
            return;
        }
        Map<String, String> maps = new HashMap<String, String>();
        // The interface token from the application object is sent as appId.
        maps.put("appId", app.getInterfaceToken());
        // Only the MD5 hex of the password goes into the request.
        maps.put("payPassword", Md5Utils.md5Hex(password));
        maps.put("isFree", "" + free);
        // PayTokenUtils packs the map into one signed string, which is sent as the only form
        // field, requestObject.
        String signedParams = PayTokenUtils.buildSignedParams(app, maps);
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestObject", signedParams);
        OkGo.post(updateUrl).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                String responseObject = "" + JsonUtils.parse(result, null, "responseObject", -1);
                try {
                    // The reply's responseObject field is encrypted and must be decrypted before
                    // its code can be read.
                    String aesData = CryptoUtils.getInstance().decrypt(responseObject);
                    String code = "" + JsonUtils.parse(aesData, null, "code", -1);
                    if ("1".equals(code)) {
                        // Local state changes only here; limit is not refreshed, so the displayed
                        // limit is still the one passed in.
                        isFree = free;
                        showState();
                        Intent intent = new Intent();
                        // Setting the package limits the payinfo broadcast to receivers inside
                        // this app.
                        intent.setAction("payinfo");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        MyToast.showMessage(FastPayActivity.this, "操作成功");
                    } else if ("-100".equals(code) || "-101".equals(code)) {
                        // Codes -100 and -101 hand off to PayTokenUtils to refresh the token or
                        // send the user to log in.
                        PayTokenUtils.refreshTokenOrLogin(app.getInterfaceToken(), FastPayActivity.this, app);
                    } else if (!new JSONObject(aesData).isNull("msg")) {
                        MyToast.showMessage(FastPayActivity.this, "" + JsonUtils.parse(aesData, null, "msg", -1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.showMessage(FastPayActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(FastPayActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}

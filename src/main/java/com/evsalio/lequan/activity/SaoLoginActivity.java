/*
 * Confirms or cancels a pending login identified by a token passed in the intent extras. onCreate
 * ends the screen unless a non-blank token arrives. The two buttons record "1" or "0" in the
 * status field and call submitStatus, which signs the token and status with RequestSigner and the
 * application object, then posts them. A loading dialog shows while the request runs. On a
 * successful reply the callback reads the status field back to choose its toast and closes the
 * screen.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class SaoLoginActivity extends BaseActivity implements View.OnClickListener{
    private String qrUrl = "https://api.mall.example/useradmin/qrcodeSet.html?";

    private TextView headerView; //标题
    private Button sureButton; //确认按钮
    private TextView cancelView; //取消按钮

    private CustomLoadingDialog loadingDialog; //正在加载框
    private MyApplication app;
    private String token; //令牌
    /**
     * Kept as a field because the response callback reads it back through
     * SaoLoginActivity.this.status. The callback's local variable of the same name holds the
     * server code instead.
     */
    private String status; //0:取消登录 1:确认登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao_login);

        //传递过来的令牌
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            token = bundle.getString("token");
            // A null or blank token ends the screen the same way as missing extras, so
            // submitStatus is never reachable without a token.
            if(StringUtils.isNotBlank(token)){
                initViews();
            }else{
                finish();
                MyToast.showMessage(this, getString(R.string.program_exception));
            }
        }else{
            finish();
            MyToast.showMessage(this, getString(R.string.program_exception));
        }
    }

    private void initViews(){
        headerView = (TextView)findViewById(R.id.tv_header);
        headerView.setText(getString(R.string.sao_login));

        sureButton = (Button)findViewById(R.id.btn_sure); //确认按钮
        sureButton.setOnClickListener(this);
        cancelView = (TextView)findViewById(R.id.tv_cancel);//取消按钮
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sure: //确认登录
                if(NetworkUtils.isNetworkConnected(this)){
                    // Set before the request so the callback can tell a confirmation from a
                    // cancellation.
                    status = "1";
                    submitStatus(status);
                }else{
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;
            case R.id.tv_cancel://取消登录
                if(NetworkUtils.isNetworkConnected(this)){
                    // Cancelling also goes to the server: status "0" is posted, and the screen
                    // only closes once that reply comes back with code 1.
                    status = "0";
                    submitStatus(status);
                }else{
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;
        }
    }


    //确认或取消登录状态处理
    private void submitStatus(String status){
        // The application object is handed to RequestSigner together with the token map to build
        // the signed parameters.
        app = (MyApplication)getApplication();
        Map<String, String> tokenMap = new HashMap<>();
        tokenMap.put("token", token); //令牌
        tokenMap.put("status", status); //0取消登录，1是确认登录

        //封装请求参数
        Map<String, String> tokenReturnMap = RequestSigner.addSignedUserStringParams(tokenMap, app);

        //发起请求
        OkGo.post(qrUrl)
                .params(tokenReturnMap)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created on the first submission and reused by later ones;
                        // onAfter dismisses it.
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(SaoLoginActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Both arguments are ignored, so the dialog is dismissed whatever the
                        // outcome of the request.
                        dismissLoading(s, e);
                    }

                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        handleResponse(response, call, response2);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(SaoLoginActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    public void handleResponse(String response, Call call, Response response2) {
                        //响应信息
                        String status = ""+ JsonUtils.parse(response, null, "responseCode",-1);
                        if("1".equals(status)){
                            //成功
                            if("1".equals(SaoLoginActivity.this.status)){
                                MyToast.showMessage(SaoLoginActivity.this, "登录成功");
                                finish();
                            }else{
                                MyToast.showMessage(SaoLoginActivity.this, "取消登录");
                                finish();
                            }
                        }else if("-1".equals(status)){
                            String msg = ""+ JsonUtils.parse(response, null, "responseMsg",-1);
                            // On code -1 the server's responseMsg is shown and the screen stays
                            // open, leaving both buttons usable for another submission.
                            MyToast.showMessage(SaoLoginActivity.this, msg);
                        }else {
                            MyToast.showMessage(SaoLoginActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    public void dismissLoading(String s, Exception e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Activity销毁时，取消网络请求
        OkGo.getInstance().cancelTag(this);
    }
}

/*
 * Logs a user in either with a phone number and password or through a Sina Weibo, QQ or WeChat
 * account authorised by the Umeng share SDK, then records the session and tells the rest of the
 * app. onClick checks the form, hashes the password with MD5 and passes it to doLogin, which posts
 * to the login endpoint. When responseCode is "1", doLogin stores userId and interfaceToken in
 * MyApplication, saves the phone and hash, uploads local browsing history through syncHistory,
 * binds a push alias and broadcasts "loginChanged" before finishing. The social icons go through
 * authThirdParty to authListener, which posts the platform token and either opens
 * BindChooseActivity or completes the login the same way. The fields intent, preferences, app and
 * the auth values are shared and overwritten across these callbacks, and onActivityResult must
 * forward results for the SDK to report the authorisation.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.Md5Utils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the live screen: set in onCreate and cleared in onDestroy only while it still points
     * at this object, so destroying an older instance cannot clear a newer one.
     */
    static LoginActivity instance;
    private EditText et_phone, et_password;
    private Button btn_login;
    private TextView tv_register, tv_forget_psw;
    private ImageView iv_sina, iv_qq, iv_wechat;
    /**
     * Reused for every navigation and broadcast in this class; each use replaces the previous
     * Intent.
     */
    private Intent intent;
    /**
     * Created lazily on the first login request and reused by later attempts; shown in onBefore
     * and dismissed in onAfter.
     */
    private CustomLoadingDialog loadingDialog;

    private String loginUrl = "https://app.mall.example/user/login.html";   //登录的url
    private String updateHistoryUrl = "https://app.mall.example/historyview/updateHisView.html?"; //同步历史记录的url(将本地历史记录上传到服务器)
    private String thirdLoginUrl = "https://app.mall.example/user/thirdLogin.html?"; //第三方登录的url
    /**
     * Kept as a field because the login success callback reads it through
     * LoginActivity.this.phone, after doLogin's parameter of the same name is out of reach.
     */
    private String phone; //手机号
    /**
     * Set just before doLogin and read again in the success callback, which saves this hash rather
     * than the typed password.
     */
    private String encryptedPassword; //md5加密后的密码
    private SharedPreferences preferences; //存储用户信息
    private  MyApplication app;

    /**
     * Filled in authListener.onComplete and read again inside the nested server callback. unionId
     * is assigned only in the WeChat branch and is only sent or saved when tokenType is "1".
     */
    private String nickname, avatarUrl, token, unionId, tokenType; //第三方授权登录获得的昵称、头像url、授权token、微信unionid、授权类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance=this;
        initViews();
    }

    private void initViews() {

        et_phone = (EditText) this.findViewById(R.id.et_phone);
        et_password = (EditText) this.findViewById(R.id.et_password);

        btn_login = (Button) this.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        tv_register = (TextView) this.findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);

        tv_forget_psw = (TextView) this.findViewById(R.id.tv_forget_psw);
        tv_forget_psw.setOnClickListener(this);

        iv_sina = (ImageView) this.findViewById(R.id.iv_sina);
        iv_sina.setOnClickListener(this);

        iv_qq = (ImageView) this.findViewById(R.id.iv_qq);
        iv_qq.setOnClickListener(this);

        iv_wechat = (ImageView) this.findViewById(R.id.iv_wechat);
        iv_wechat.setOnClickListener(this);

        // The same preferences file is reopened by the login callback and by authListener to save
        // the phone and auth data.
        preferences = this.getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
        String myPhone = preferences.getString("phone", ""); //取得已存储的手机号

        //如果手机号不为空则填入手机号输入框
        if (StringUtils.isNotBlank(myPhone)) {
            et_phone.setText(myPhone);
            et_phone.setSelection(myPhone.length());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login: //点击登录按钮
            	
                // Both inputs are trimmed, so a field holding only spaces counts as empty below.
                phone = et_phone.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                
                
                // Checks run in order and stop at the first failure: empty phone, length not 11,
                // empty password, then no network. The length test counts characters only, so an
                // 11-character entry with letters still reaches the server.
                if ("".equals(phone)) {
                    MyToast.showMessage(this, this.getString(R.string.please_enter_the_phone_number));
                } else if (phone.length() != 11) {
                    MyToast.showMessage(this, this.getString(R.string.please_enter_the_correct_phone_number));
                } else if ("".equals(password)) {
                    MyToast.showMessage(this, this.getString(R.string.please_enter_the_password));
                } else if (NetworkUtils.isNetworkConnected(this)) {
                    // The password is hashed only once every check has passed; the server receives
                    // the hash, never the raw text.
                    encryptedPassword = Md5Utils.md5Hex(password); //md5加密后的密码
                    doLogin(phone, encryptedPassword);
                } else {
                    MyToast.showMessage(this, this.getString(R.string.network_is_not_connected));
                }
                break;

            case R.id.tv_register: //点击注册按钮
                // flag 0 is passed to RegisterActivity, and this screen is finished so it is
                // removed from the back stack behind registration.
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("flag", 0);
                this.startActivity(intent);
                this.finish();
                break;

            case R.id.tv_forget_psw: //点击忘记密码按钮
                // Like registration, the login screen is finished after starting the next one.
                intent = new Intent(this, ForgetPasswordActivity.class);
                this.startActivity(intent);
                this.finish();
                break;

            case R.id.iv_sina: //点击新浪微博头像
                // All three social icons share authThirdParty and differ only in the SHARE_MEDIA
                // value.
                authThirdParty(SHARE_MEDIA.SINA);
                break;

            case R.id.iv_qq: //点击QQ头像
                authThirdParty(SHARE_MEDIA.QQ);
                break;

            case R.id.iv_wechat: //点击微信头像
                authThirdParty(SHARE_MEDIA.WEIXIN);
                break;

        }
    }

    /*
     * 方法描述：执行登录
     *
     * */
    private void doLogin(final String phone, final String psw) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("passWord", psw);
        // The map returned by RequestSigner is the one actually posted; the phone and the hashed
        // password go under "phone" and "passWord".
        Map<String, String> postParams = RequestSigner.addCommonStringParams(params);

        // The tag lets onDestroy cancel this request through cancelTag if the screen closes while
        // it is running.
        OkGo.<String>post(loginUrl)
                .params(postParams)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // Lazy creation means one dialog object serves every retry on this screen.
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(LoginActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        // An empty or blank body gets the same network-failure toast as onError.
                        if (StringUtils.isNotBlank(s)) {
                            // The parsed code is turned into a String with + "" so it can be
                            // compared with "1" and "-1" below.
                            String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
                            if ("1".equals(responseCode)) {
                                try {
                                    // The body is parsed again to reach the nested responseObj. A
                                    // missing userId or interfaceToken throws JSONException before
                                    // anything is stored, and the catch only prints it, so the
                                    // screen stays open.
                                    JSONObject responseObject = new JSONObject(s);
                                    JSONObject responseObj = responseObject.getJSONObject("responseObj");
                                    String userId = responseObj.getString("userId"); //获得返回数据中的用户id
                                    String interfaceToken = responseObj.getString("interfaceToken"); //获得返回数据中的interfaceToken
                                    app = (MyApplication) getApplication();
                                    app.setUserToken(userId);
                                    app.setInterfaceToken(interfaceToken);  //将userId和interfaceToken保存进全局变量中

                                    // Reopened because this callback runs later, and syncHistory
                                    // may have pointed the shared preferences field at another
                                    // file on an earlier login.
                                    preferences = LoginActivity.this.getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("phone", LoginActivity.this.phone);  //保存手机号
                                    // The value saved under "passWord" is the MD5 hash from
                                    // onClick.
                                    editor.putString("passWord", encryptedPassword); //保存密码
                                    editor.commit();

                                    // Called after commit because syncHistory reassigns the
                                    // preferences field to the history file; the user file's
                                    // editor is already done by then.
                                    syncHistory(); //同步历史记录（将本地历史记录上传到服务器）
                                    // Uses the userId just parsed, so the push alias matches the
                                    // id stored in MyApplication.
                                    bindPushAlias(userId); //绑定推送别名

                                    intent = new Intent();
                                    intent.setAction("loginChanged");
                                    String packageName=LoginActivity.this.getPackageName();
                                    // setPackage limits delivery to receivers inside this app.
                                    intent.setPackage(packageName);
                                    LoginActivity.this.sendBroadcast(intent); //发送登录状态改变广播
                                    
                                    // A second broadcast is sent only when "activity" is present
                                    // and is "1" or "2", and its type extra matches that value.
                                    // For example, activity "2" with no imgurl sends type 2 with
                                    // imgurl "".
                                    if(!responseObj.isNull("activity")){
                                    	String activity = responseObj.getString("activity"); //1或2时发送提示广播
                                    	if("1".equals(activity) || "2".equals(activity)){
                                    		String imgUrl ="";
                                    		if(!responseObj.isNull("imgurl")){
                                    			imgUrl = responseObj.getString("imgurl"); //图片url
                                    		}
                                    		intent=new Intent();
                                    		intent.setAction("showHint");
                                    		intent.putExtra("imgurl", imgUrl);
                                    		if("1".equals(activity)){
                                    			intent.putExtra("type", 1);
                                    		}else if("2".equals(activity)){
                                    			intent.putExtra("type", 2);
                                    		}
                                    		intent.setPackage(packageName);
                                    		LoginActivity.this.sendBroadcast(intent);  //发送弹出提示广播
                                    	}
                                    }
                                    
                                    
                                    // finish is reached only on this full-success path; every
                                    // other outcome leaves the form open for another try.
                                    LoginActivity.this.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // For "-1" the server's responseMsg is shown; any other non-"1"
                                // code gets the generic unknown-error text.
                                if ("-1".equals(responseCode)) {
                                    String responseMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
                                    MyToast.showMessage(LoginActivity.this, responseMsg); //错误提示
                                } else {
                                    MyToast.showMessage(LoginActivity.this, LoginActivity.this.getString(R.string.unknown_error)); //未知错误
                                }
                            }
                        } else {
                            MyToast.showMessage(LoginActivity.this, "登录失败，" + LoginActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyToast.showMessage(LoginActivity.this, "登录失败，" + LoginActivity.this.getString(R.string.please_check_the_network_or_try_again_later));
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // The null check covers a run of onAfter where onBefore never created the
                        // dialog.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }
    
    /*
     * 方法描述：绑定推送别名
     * 
     * */
    private void bindPushAlias(final String userId){
    	// Registers the user id as an alias under the type "SINA_WEIBO" on both login paths; the
    	// callback only writes a log line.
    	PushAgent.getInstance(this).addAlias(userId,"SINA_WEIBO", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
                Log.i(LoginActivity.class.getName(), "alias was add successfully.");
			}
		});
    }

    /*
     * 方法描述：同步浏览记录
     *
     * */
    private void syncHistory() {
        // In the history file, each key is a browse time and each value a commodity id, as the
        // names below show. Each value is cast to String, so entries must be stored as strings.
        preferences = this.getSharedPreferences("com.evsalio.lequan.activity_history", Context.MODE_PRIVATE);
        Map<String, ?> hisMap = preferences.getAll();
        // With no local history nothing is sent, and the upload is skipped.
        if(hisMap.size()>0){
        	// Both lists are built with a leading comma that substring(1) removes. Entries
        	// {"t1":"5","t2":"9"} give ",t1,t2" and ",5,9", which become "t1,t2" and "5,9". Both
        	// come from one pass over the entries, so times and ids line up by position.
        	StringBuffer keysBuffer = new StringBuffer();
            StringBuffer valuesBuffer = new StringBuffer();
            for (Map.Entry<String, ?> hisItem : hisMap.entrySet()) {
                keysBuffer.append("," + hisItem.getKey());
                valuesBuffer.append("," + (String) hisItem.getValue());
            }
            app = (MyApplication) getApplication();
            
            Map<String, String> params=new HashMap<>();

            String createTimes = keysBuffer.substring(1).toString(); //创建时间的字符串
            String commodityIds = valuesBuffer.substring(1).toString(); //商品id的字符串

            params.put("createTime", createTimes); //浏览时间
            params.put("commodityId", commodityIds); //商品id
            // Signed with the user data in app, which the login callback has already filled before
            // calling this method.
            Map<String, String> postParams = RequestSigner.addSignedUserStringParams(params, app);
        	
            // Not tagged, so cancelTag in onDestroy does not stop it, and it can finish after this
            // screen has closed.
            OkGo.<String>post(updateHistoryUrl)
                    .params(postParams)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
                            // Local history is cleared only when the server returns "1"; otherwise
                            // it stays and is sent again on the next phone login.
                            if ("1".equals(responseCode)) {
                                //清空本地浏览记录
                                preferences = LoginActivity.this.getSharedPreferences("com.evsalio.lequan.activity_history", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.commit();
                            }
                        }
                    });

        }
    }

    /*
     * 方法描述：第三方授权登录
     *
     * */
    private void authThirdParty(SHARE_MEDIA platform){
        // Asks the SDK to authorise before fetching user info; the result arrives at authListener.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        umShareAPI.setShareConfig(config);
        umShareAPI.getPlatformInfo(this, platform, authListener);
    }

    /***
     * UMAuth回调器，SDK自定义的回调器，请用Override注解以避免方法名写错
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Each platform sets its own token source and tokenType code: "2" for Sina, "0" for
            // QQ, "1" for WeChat. Any other platform leaves the fields as they were from an
            // earlier attempt.
            switch (platform) {
                case SINA: //新浪微博授权登录
                    nickname = data.get("screen_name"); //用户昵称
                    avatarUrl = data.get("profile_image_url"); //用户头像url
                    token = data.get("uid"); //授权凭证
                    tokenType = "2"; //授权类型
                    break;

                case QQ: //QQ授权登录
                    nickname = data.get("screen_name"); //用户昵称
                    avatarUrl = data.get("profile_image_url"); //用户头像url
                    token = data.get("uid"); //授权凭证
                    tokenType = "0"; //授权类型
                    break;

                case WEIXIN: //微信授权登录
                    nickname = data.get("screen_name"); //用户昵称
                    avatarUrl = data.get("profile_image_url"); //用户头像url
                    token = data.get("openid"); //授权凭证
                    unionId = data.get("unionid"); //微信unionid
                    tokenType = "1"; //授权类型
                    break;
            }

            //保存授权信息
            preferences = LoginActivity.this.getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("token", token); //授权凭证token
            editor.putString("tokenType", tokenType); //授权类型
            if("1".equals(tokenType)){
            	editor.putString("unionid", unionId); //微信unionid，1：微信登录
            }
            editor.commit();

            // Replaces a blank nickname with "" so BindChooseActivity receives a value.
            if (!StringUtils.isNotBlank(nickname)) { //如果昵称为空则赋值""
                nickname = "";
            }

            // A blank token or type skips the server call and shows "授权失败".
            if (StringUtils.isNotBlank(token) && StringUtils.isNotBlank(tokenType)) { //如果授权信息不为空
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("tokenType", tokenType);
                if("1".equals(tokenType)){
                	params.put("unionid", unionId);
                }
                Map<String, String> postParams = RequestSigner.addCommonStringParams(params);

                // This request has no tag and no loading dialog, unlike doLogin, and a non-"1"
                // code is ignored without a message.
                OkGo.<String>post(thirdLoginUrl).params(postParams).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";

                        if ("1".equals(responseCode)) {
                            // responseObj is first read as a plain value: "0" means the account
                            // has no bound phone. Any other value is treated as an object holding
                            // userId and interfaceToken.
                            String responseType = JsonUtils.parse(s, null, "responseObj", -1) + "";

                            if ("0".equals(responseType)) { //0：没有绑定到手机
                                intent = new Intent(LoginActivity.this, BindChooseActivity.class);
                                intent.putExtra("name", nickname);
                                intent.putExtra("url", avatarUrl);
                                intent.putExtra("token", token);
                                intent.putExtra("tokenType", tokenType);
                                if("1".equals(tokenType)){
                                	intent.putExtra("unionid", unionId);
                                }
                                // This screen is not finished here, so it stays behind
                                // BindChooseActivity.
                                LoginActivity.this.startActivity(intent);

                            } else { //已经绑定到手机
                                // Same session setup as doLogin, except no phone or password is
                                // saved and local history is not uploaded.
                                try {
                                    JSONObject responseObject = new JSONObject(s);
                                    JSONObject responseObj = responseObject.getJSONObject("responseObj");
                                    String userId = responseObj.getString("userId"); //获得返回数据中的用户id
                                    String interfaceToken = responseObj.getString("interfaceToken"); //获得返回数据中的interfaceToken
                                    app = (MyApplication) getApplication();
                                    app.setUserToken(userId);
                                    app.setInterfaceToken(interfaceToken);  //将userId和interfaceToken保存进全局变量中
                                    bindPushAlias(userId); //绑定推送别名

                                    intent = new Intent();
                                    intent.setAction("loginChanged");
                                    String packageName=LoginActivity.this.getPackageName();
                                    intent.setPackage(packageName);
                                    LoginActivity.this.sendBroadcast(intent); //发送登录状态改变广播

                                    LoginActivity.this.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            } else {
                MyToast.showMessage(LoginActivity.this, "授权失败");
            }
        }      

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The SDK reports a failed authorisation here; no server request is made.
            MyToast.showMessage(LoginActivity.this, "授权失败");
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A cancelled authorisation only shows a toast and leaves the fields unchanged.
            MyToast.showMessage(LoginActivity.this, "授权取消");
        }
    };

    /**
     * 回调。 第三方登录需在 onActivityResult 中添加代码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK needs these results forwarded to call authListener after the social app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the SDK's hold on this activity, and cancelTag stops only the tagged
        // doLogin request.
        UMShareAPI.get(this).release();
        OkGo.getInstance().cancelTag(this);
        if (instance == this) {
            instance = null;
        }
    }

}

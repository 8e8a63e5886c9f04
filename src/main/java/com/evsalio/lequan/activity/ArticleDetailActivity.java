/*
 * Shows one article in a JavaScript-bridge WebView, with native like, collect, comment and share
 * controls over it. onCreate reads the Serializable "article" extra, and initView then loads the
 * page, fetches the user's like and collect state and registers a login broadcast. The liked and
 * collected flags, the three counts and replyCommentId are shared state: the toggle and comment
 * requests read them, and change them only after the server answers with code 1. Comment popups,
 * opened from native taps or bridge calls, report back through MessageHandler, which calls
 * postComment. Taps in the page on product or group-buy links open native screens.
 */
package com.evsalio.lequan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Article;
import com.evsalio.lequan.util.ContentEncoder;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.CommentPopup;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener{
	private Intent intent;
	private MyApplication app;
	private BroadcastReceiver loginReceiver;
	private CustomLoadingDialog loadingDialog;
	/**
	 * userId holds the app's user token. It is re-read on each like or collect tap and on the
	 * login broadcast, and null means logged out.
	 */
	private String userId,articleId;
	private RelativeLayout likeLayout,commentLayout,collectionLayout;
	private FrameLayout doLayout;
	private ImageView likeIcon,collectionIcon;
	private BridgeWebView webView;
	private TextView titleView,likeNumView,commentNumView,collectionNumView;
	/**
	 * The counts start from the Article passed in. After that they only move by one locally after
	 * a successful request; they are never re-read from the server.
	 */
	private int likeCount,commentCount,collectionCount;
	private Article article;
	private String likeStatusUrl = "http://app.portal.example/community/getCommunityLikeType.html?";//获取收藏/点赞状态
	private String updateLikeUrl = "http://app.portal.example/community/updateCommunityLikeType.html?";//设置点赞状态
	private String defaultUrl="http://app.portal.example/.html?";
	/**
	 * Passed to every CommentPopup, which sends what 1 for a new comment or 2 for a reply back to
	 * this activity.
	 */
	private MessageHandler handler =new MessageHandler(this);
	private  String addCommentUrl="http://app.portal.example/community/addCommunityComment.html?";//发表文章评论
	/**
	 * Set by replyToComment from bridge data, and read only by postComment when type is 2. It
	 * keeps its last value between replies.
	 */
	private String replyCommentId;
	/**
	 * Both flags stay false until loadLikeStatus gets a record. They decide whether
	 * toggleLikeOrCollect asks to set or to clear.
	 */
	private boolean collected = false;
	private boolean liked = false;
	private CommentPopup commentPopup;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		app = (MyApplication)getApplication();
		Bundle extras = getIntent().getExtras();
		// If the extras or the "article" entry are missing, the activity shows a toast and
		// finishes before initView runs. In that case loginReceiver stays null, which is why
		// onDestroy checks it.
		if(extras!=null){
			article = (Article) extras.getSerializable("article");  
			if(article!=null){
				articleId = article.getId();
				initView();
			}else{
				MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.program_exception));
				finish();
			}
		}else{
			MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.program_exception));
			finish();
		}
	}

	private void initView(){
		titleView = (TextView) findViewById(R.id.tv_header);
		String title = article.getTitle();
		titleView.setText(title);

		doLayout = (FrameLayout) findViewById(R.id.layout_do);
		doLayout.setVisibility(View.VISIBLE);
		doLayout.setOnClickListener(this);

		likeLayout = (RelativeLayout) findViewById(R.id.rl_like);
		likeLayout.setOnClickListener(this);
		likeIcon = (ImageView) findViewById(R.id.iv_like);
		likeNumView = (TextView) findViewById(R.id.tv_like_num);
		// These are copied before the views exist so that updateCountTexts and the toggles work on
		// the same fields.
		likeCount = article.getLikeCount();
		commentCount = article.getCommentCount();
		collectionCount = article.getCollectionCount();

		commentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
		commentLayout.setOnClickListener(this);
		commentNumView = (TextView) findViewById(R.id.tv_comment_num);

		collectionLayout = (RelativeLayout) findViewById(R.id.rl_collection);
		collectionLayout.setOnClickListener(this);
		collectionIcon = (ImageView) findViewById(R.id.iv_collection);
		collectionNumView = (TextView) findViewById(R.id.tv_collection_num);

		//初始化WebView
		webView = (BridgeWebView) findViewById(R.id.webView);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new DetailWebViewClient(webView));
		webView.setDefaultHandler(new DefaultBridgeHandler());
		// The same URL is rebuilt in onClick when sharing, so both places must change together.
		String url = "http://h5.portal.example/community/getCommunityApp.html?communityId="+articleId;
		webView.loadUrl(url);

		// This only starts an asynchronous fetch when logged in. The icons change later, in the
		// response callback.
		refreshUserData();

		// Offline, the count views are never filled here and keep whatever text the layout gives
		// them.
		if(NetworkUtils.isNetworkConnected(this)){
			updateCountTexts();
		}else{
			MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.network_is_not_connected));
		}

		//注册广播接收者，接收用户登录消息
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshUserData();
			}
		};
		// Any "loginChanged" broadcast re-runs refreshUserData. This restores the icon state after
		// the user logs in from LoginActivity.
		IntentFilter filter=new IntentFilter();
		filter.addAction("loginChanged");
		registerReceiver(loginReceiver,filter);

		//响应网页中使用注册的处理器
		webView.registerHandler("methodInJava", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callBack) {
				// The page sends JSON such as
				// {"code":10009,"obj":{"commentId":"c1","nickName":"Ann"}}, which passes the obj
				// text to replyToComment. If code or obj is missing, the JSONException is caught
				// and the page gets no callback. Other codes are ignored.
				if(StringUtils.isNotBlank(data)){
					try {
						JSONObject dataJson = new JSONObject(data);
						int functionId = dataJson.getInt("code");
						String objStr = dataJson.getJSONObject("obj").toString();
						switch (functionId){
							case 10008:
								showCommentInput(objStr, callBack);
								break;
							case 10009:
								replyToComment(objStr, callBack);
								break;
							default:
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	//跳转到评论输入窗口
	private void showCommentInput(String objStr, CallBackFunction callBack){
		// A tap while the popup is open closes it instead, but the page is still called back. When
		// logged out, the login screen opens and the page hears nothing.
		if(app.getUserToken()!=null) {
			if (commentPopup != null && commentPopup.isShowing()) {
				commentPopup.dismissPopup(ArticleDetailActivity.this);
			} else {
				commentPopup = new CommentPopup(ArticleDetailActivity.this, handler, null);
				commentPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			callBack.onCallBack("10008回传H5");
		}else{
			intent = new Intent(ArticleDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	//跳转到回复评论窗口
	private void replyToComment(String objStr, CallBackFunction callBack){
		if(app.getUserToken()!=null) {
			// A blank objStr does nothing. A missing commentId or nickName throws before the popup
			// or the callback, and is only printed.
			if (StringUtils.isNotBlank(objStr)) {
				try {
					JSONObject jsonObj = new JSONObject(objStr);
					// This is stored before the toggle check, so it changes even when the tap only
					// dismisses an open popup.
					replyCommentId = jsonObj.getString("commentId");
					String nickName = jsonObj.getString("nickName");
					if (commentPopup != null && commentPopup.isShowing()) {
						commentPopup.dismissPopup(ArticleDetailActivity.this);
					} else {
						commentPopup = new CommentPopup(ArticleDetailActivity.this, handler, nickName);
						commentPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
					callBack.onCallBack("10009回传H5");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			intent = new Intent(ArticleDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	//从应用实例中刷新用户数据，更新视图中点赞/收藏图标（在初始化视图、收到登录广播时）
	private void refreshUserData(){
		// Logged out does nothing here. liked, collected and the icons keep their current values.
		userId = app.getUserToken();
		if(userId!=null){//若登录，则还原点赞/收藏视图状态
			if(NetworkUtils.isNetworkConnected(this)) {
				loadLikeStatus();
			}else{
				MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.network_is_not_connected));
			}
		}
	}
	//更新点赞、评论、收藏的数量的文本
	private void updateCountTexts(){
		likeNumView.setText(""+likeCount);
		commentNumView.setText(""+commentCount);
		collectionNumView.setText(""+collectionCount);
	}
	//加载收藏/点赞状态
	private void loadLikeStatus(){
		Map<String, String> map = new HashMap<>();
		map.put("communityId", articleId);
		Map<String,String> params = RequestSigner.addSignedUserStringParams(map, app);
		// The tag lets onDestroy cancel this request with cancelTag(this).
		OkGo.post(likeStatusUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				parseLikeStatus(s, call, response);
			}
			public void parseLikeStatus(String s, Call call, Response response) {
				// JsonUtils.parse falls back to -1, and the result is turned into text so it can
				// be compared with "1". Any other code, or a failed request, leaves the icons
				// alone.
				String responseCode = ""+ JsonUtils.parse(s,null,"responseCode", -1);
				if("1".equals(responseCode)) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						JSONObject responseObj = jsonObject.getJSONObject("responseObj");
						JSONObject articleLikeObj = responseObj.getJSONObject("communityLike");
						// Both flags are set only when collectionType is not null. If likeType is
						// absent, getInt throws after the collection state is already applied, and
						// the like state stays as it was.
						if (!articleLikeObj.isNull("collectionType")) {//有点赞、收藏记录
							if (articleLikeObj.getInt("collectionType") == 1) {//已收藏
								collected = true;
								collectionIcon.setImageResource(R.drawable.ic_collection_s);
							}else{
								collected = false;
								collectionIcon.setImageResource(R.drawable.ic_collection_n);
							}
							if (articleLikeObj.getInt("likeType") == 1) {//已点赞
								liked = true;
								likeIcon.setImageResource(R.drawable.ic_article_like_s);
							}else{
								liked = false;
								likeIcon.setImageResource(R.drawable.ic_article_like_n);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * type 1 is like and type 2 is collect; any other value returns with no request. The value
	 * sent is the opposite of the current flag, for example "0" when liked is true.
	 */
	private void toggleLikeOrCollect(final int type){
		Map<String, String> map = new HashMap<>();
		map.put("communityId", articleId);
		if (type==1) {
			if (liked) {
				map.put("likeType", "0");
			} else {
				map.put("likeType", "1");
			}
		}else if(type==2){
			if (collected) {
				map.put("collectionType", "0");//已收藏则传0（取消）
			} else {
				map.put("collectionType", "1");//未收藏则传1（收藏）
			}
		}else{
			return;
		}
		// The flags and counts are not flipped here. handleToggleResponse does that only on code
		// 1, so a failed request leaves the view as it was.
		Map<String,String> params = RequestSigner.addSignedUserStringParams(map, app);
		OkGo.post(updateLikeUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				handleToggleResponse(s, call, response);
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			}

			@Override
			public void onAfter(String s, Exception e) {
				// Runs after success or error alike, and re-enables both layouts that onClick
				// disabled before the request.
				restoreClickable(s, e);
			}
			public void handleToggleResponse(String s, Call call, Response response) {
				String responseCode = ""+ JsonUtils.parse(s,null,"responseCode", -1);
				if("1".equals(responseCode)) {//请求服务器成功返回
					// Example: liked is false and likeCount is 5. A code of 1 makes liked true and
					// likeCount 6, shows "6" and sets the selected icon. Unliking reverses each
					// step.
					switch (type){
						case 1:
							if(liked){
								liked=false;
								likeCount--;
								likeNumView.setText("" + likeCount);
								likeIcon.setImageResource(R.drawable.ic_article_like_n);
							}else{
								liked=true;
								likeCount++;
								likeNumView.setText("" + likeCount);
								likeIcon.setImageResource(R.drawable.ic_article_like_s);
							}
							break;
						case 2:
							if(collected){
								collected=false;
								collectionCount--;
								collectionNumView.setText("" + collectionCount);
								collectionIcon.setImageResource(R.drawable.ic_collection_n);
							}else{
								collected=true;
								collectionCount++;
								collectionNumView.setText("" + collectionCount);
								collectionIcon.setImageResource(R.drawable.ic_collection_s);
								MyToast.showMessage(ArticleDetailActivity.this, "收藏成功");
							}
							break;
						default:
							break;
					}
				}else if("-1".equals(responseCode)){
					// Code -1 shows the server's responseMsg. Any other code shows the generic
					// unknown_error text.
					String responseMsg=""+JsonUtils.parse(s,null,"responseMsg", -1);
					MyToast.showMessage(ArticleDetailActivity.this,responseMsg);
				}else{
					MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.unknown_error));
				}
			}

			//恢复按钮状态
			public void restoreClickable(String s, Exception e) {
				likeLayout.setClickable(true);
				collectionLayout.setClickable(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_comment:
				// Same open-or-close toggle as showCommentInput, but with no page callback.
				if(app.getUserToken()!=null) {
					if (commentPopup != null && commentPopup.isShowing()) {
						commentPopup.dismissPopup(ArticleDetailActivity.this);
					} else {
						commentPopup = new CommentPopup(ArticleDetailActivity.this, handler, null);
						commentPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}else{
					intent = new Intent(ArticleDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rl_like://点赞
				userId = app.getUserToken();
				if(userId!=null){
					if(NetworkUtils.isNetworkConnected(this)) {
						// Disabling the layout before the request stops a second tap from sending
						// a duplicate toggle while one is in flight.
						likeLayout.setClickable(false);
						toggleLikeOrCollect(1);
					}else{
						MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.network_is_not_connected));
					}
				}else{
					intent = new Intent(ArticleDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rl_collection:
				userId = app.getUserToken();
				if(userId!=null){
					if(NetworkUtils.isNetworkConnected(this)) {
						collectionLayout.setClickable(false);
						toggleLikeOrCollect(2);
					}else{
						MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.network_is_not_connected));
					}
				}else{
					intent = new Intent(ArticleDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layout_do://分享
			    // The regex matches the last dot, so "/a/b.jpg" becomes "/a/b_250x250.jpg" before
			    // the image host is prefixed. A name with no dot is left as is. A null image
			    // leaves imgUrl empty, and sharing is refused with a toast.
			    String img = article.getListImg();
                String imgUrl = "";
                if (img!=null){
                    imgUrl = "http://img.portal.example"+img.replaceFirst("\\.(?=[^.]*$)", "_250x250.");
                }
				String title = article.getTitle();
				String desc = article.getSubTitle();
				String url = "http://h5.portal.example/community/getCommunityApp.html?communityId="+article.getId();
				if(StringUtils.isNotBlank(imgUrl)){
					shareArticle(imgUrl, title, desc, url);
				}else{
					MyToast.showMessage(this,"此内容不支持分享");
				}
			default:break;
		}
	}

	/**
	 * 发表评论或回复
	 * @param type
	 * @param commentContent
	 */
	private void postComment(int type, String commentContent){
		//对评论内容进行编码
		String encodeContent= null;
		try {
			encodeContent = ContentEncoder.escapeSupplementaryChars(commentContent);
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<>();
		map.put("communityId", articleId);
		map.put("content", encodeContent);
		// Only replies carry superiorId. New comments go out with just communityId and content.
		if(type==2) {
			map.put("superiorId", replyCommentId);
		}
		Map<String,String> params = RequestSigner.addSignedUserStringParams(map, app);
		OkGo.post(addCommentUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				handleCommentResponse(s, call, response);
			}

			@Override
			public void onBefore(BaseRequest request) {
				// The dialog is created once and reused. onBefore shows it before each post and
				// onAfter hides it whatever the outcome.
				if (loadingDialog == null) {
					loadingDialog = CustomLoadingDialog.createDialog(ArticleDetailActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onAfter(String s, Exception e) {
				dismissLoading(s, e);
			}

			public void handleCommentResponse(String s, Call call, Response response) {
				String responseCode = ""+ JsonUtils.parse(s,null,"responseCode", -1);
				if("1".equals(responseCode)) {//请求服务器成功返回
					// Only the native count changes; the WebView page is not reloaded.
					commentCount++;
					commentNumView.setText("" + commentCount);
				}else if("-1".equals(responseCode)){
					String responseMsg=""+JsonUtils.parse(s,null,"responseMsg", -1);
					MyToast.showMessage(ArticleDetailActivity.this,responseMsg);
				}else{
					MyToast.showMessage(ArticleDetailActivity.this, getString(R.string.unknown_error));
				}
			}
			public void dismissLoading(String s, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 分享文章
	 * @param imageUrl
	 * @param title
	 * @param text
	 * @param targetUrl
	 */
	private void shareArticle(String imageUrl, String title, String text, String targetUrl){
		// The same network image serves as the image, its thumbnail and the web card's thumbnail.
		UMImage image = new UMImage(ArticleDetailActivity.this, imageUrl);//网络图片
		UMImage thumb = new UMImage(ArticleDetailActivity.this, imageUrl);
		image.setThumb(thumb);

		UMWeb web = new UMWeb(targetUrl);//链接内容

		web.setTitle(title);
		web.setThumb(thumb);
		web.setDescription(text);

		// Offers five platforms and reports the outcome to shareListener.
		new ShareAction(ArticleDetailActivity.this).withMedia(image).withMedia(web).withText(text).setDisplayList(
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,  SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.setCallback(shareListener).open();
	}
	/**
	 * Created when the activity is constructed, so it exists before shareArticle can refer to it.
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
			Log.d("plat", "platform"+platform);
			MyToast.showMessage(ArticleDetailActivity.this, "分享成功");

		}

		/**
		 * @descrption 分享失败的回调
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// Failures are only logged; the user sees no message.
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		/**
		 * @descrption 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			MyToast.showMessage(ArticleDetailActivity.this, "分享取消");
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the share SDK so that it receives what the platform apps
		// return.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Only the key-up event is consumed. The activity's own back handling acts on key up, so
		// the popup closes while the activity stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& commentPopup!=null && commentPopup.isShowing()) {
			commentPopup.dismissPopup(this);
			result = true;
		}else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
		// Cancels any pending like-status, toggle or comment request tagged with this activity.
		OkGo.getInstance().cancelTag(this);
		if (loginReceiver!=null){
			unregisterReceiver(loginReceiver);
		}
	}
	/**
	 * Static, with a WeakReference, so messages still in the queue do not keep a destroyed
	 * activity alive.
	 */
	public static class MessageHandler extends Handler {
		WeakReference<ArticleDetailActivity> activityRef;

		MessageHandler(ArticleDetailActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ArticleDetailActivity articleDetailActivity = activityRef.get();
			// 0 shows a generic error. 1 posts a comment and 2 posts a reply, both reading their
			// text from the "commentContent" bundle key and checking the network first.
			switch (msg.what) {
				case 0:
					MyToast.showMessage(articleDetailActivity,"未知错误");
					break;
				case 1://发表文章评论
					String commentContent = msg.getData().getString("commentContent");
					if(NetworkUtils.isNetworkConnected(articleDetailActivity)){
						articleDetailActivity.postComment(1, commentContent);
					}else{
						MyToast.showMessage(articleDetailActivity, articleDetailActivity.getString(R.string.network_is_not_connected));
					}
					break;
				case 2://发表文章回复
					String replyContent = msg.getData().getString("commentContent");
					if(NetworkUtils.isNetworkConnected(articleDetailActivity)){
						articleDetailActivity.postComment(2, replyContent);
					}else{
						MyToast.showMessage(articleDetailActivity, articleDetailActivity.getString(R.string.network_is_not_connected));
					}
					break;
				default:break;
			}
		}
	}

	/**
	 * 默认的BridgeHandler实现，不做任何处理
	 */
	class DefaultBridgeHandler extends DefaultHandler {

		/**
		 * Left empty so that bridge messages without a registered handler name are dropped.
		 */
		@Override
		public void handler(String data, CallBackFunction function) {
		}

	}
	/**
	 * 拦截商品详情、拼团详情链接并跳转到对应页面
	 */
	class DetailWebViewClient extends BridgeWebViewClient {
		public DetailWebViewClient(BridgeWebView webView) {
			super(webView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {//浏览器加载网页时的拦截页面回调判断
			// Returning true marks the URL as handled. Every http or https URL is taken here, and
			// other schemes go to BridgeWebViewClient.
			boolean result=true;
			if (url.startsWith("http:") || url.startsWith("https:") ) {
				if(url.startsWith("http://h5.portal.example/commodity/detail.html?c=")){//商品详情
					intent = new Intent(ArticleDetailActivity.this, GoodDetailActivity.class);
					// The id is everything after the first '=' that ends the prefix. For example
					// "...?c=123" gives "123", while "...?c=12&x=1" gives "12&x=1".
					String commoditId = url.substring(url.indexOf("=")+1);//截取id参数
					intent.putExtra("commodityId",commoditId);
					startActivity(intent);
				}else if(url.startsWith("http://h5.portal.example/groupBuy/groupBuyDetail.html?groupBuyId=")){//拼团详情
					intent = new Intent(ArticleDetailActivity.this, GroupDetailActivity.class);
					String groupId = url.substring(url.indexOf("=")+1);
					intent.putExtra("groupBuyId",groupId);
					startActivity(intent);
				}else{//其他网页在当前WebView中加载
					// All other web links load in this same WebView, keeping the user inside the
					// activity.
					view.loadUrl(url);
				}
			}else{
				result=super.shouldOverrideUrlLoading(view, url);
			}
			return result;

		}
	}
}

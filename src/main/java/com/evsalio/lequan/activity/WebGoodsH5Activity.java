/*
 * Hosts a bridged WebView that loads the link passed in the launching intent, shows the page title
 * in a header, and lets H5 pages drive native screens, header visibility, back navigation and
 * sharing. During setup it calls several JavaScript handlers and registers one Java handler,
 * methodInJava. That handler reads a numeric code from the request and runs a matching private
 * method with the request's JSON "obj" payload. Share requests from H5 pass through a Handler
 * message before reaching the share SDK, which either shares to one named platform or opens a
 * platform picker. The header share button first asks the page for share data. The user token is
 * given to pages only when the current URL's host is in OWN_HOSTS.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.util.AppUtil;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.MyTextView;
import com.evsalio.lequan.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own click listener, so taps on the header share area reach onClick.
 */
public class WebGoodsH5Activity extends BaseActivity implements View.OnClickListener {

	private LinearLayout headerLayout;
	private MyTextView headerTitle;// 标题
	private FrameLayout doLayout;

	/**
	 * initViews looks this view up again on every call, so onNewIntent reattaches the clients and
	 * bridge handlers to it and reloads it.
	 */
	private BridgeWebView webView;
	private String linkUrl;

	private MyApplication app;
	/**
	 * Holds the token from the application and is read again before each use; null means the user
	 * is not logged in.
	 */
	private String userId;
	/**
	 * Reused for each launch of a login or detail screen; its value means nothing between calls.
	 */
	private Intent intent;
	/**
	 * Sent to the page in the functionInJs and versionCode calls, and compared with the page's
	 * minVersionCode.
	 */
	private int versionCode;
	// 应用自己的H5页面所在的域名，只有这些页面可以拿到userId
	private static final List<String> OWN_HOSTS = Arrays.asList("h5.mall.example", "h5.shop.example",
			"h5.portal.example", "h5.shopdemo.example", "h5.shopping.example", "resource.mall.example",
			"resource.shop.example");

	/**
	 * 友盟分享系列
	 */
	/*
	 * 创建监听器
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
			Log.d("plat", "platform" + platform);

			MyToast.showMessage(WebGoodsH5Activity.this, "分享成功");
		}

		/**
		 * @descrption 分享失败的回调
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// Failures are only logged, and no toast is shown.
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		/**
		 * @descrption 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			MyToast.showMessage(WebGoodsH5Activity.this, "分享取消");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_with_header);
		// Cached here because the share Handler reads the token from it without fetching the
		// application again.
		app = (MyApplication) getApplication();
		// 接收传递参数
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			linkUrl = extras.getString("linkUrl");
			System.out.println("****输出链接 **" + linkUrl);
		}
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The new intent's link replaces the old one, and initViews reloads the page with it
			// and registers the bridge again.
			linkUrl = intent.getExtras().getString("linkUrl");
		}
		initViews();
	}

	private void initViews() {
		headerLayout = (LinearLayout) findViewById(R.id.ll_header);
		headerTitle = (MyTextView) findViewById(R.id.tv_header);
		doLayout = (FrameLayout) findViewById(R.id.layout_do);
		doLayout.setOnClickListener(this);

		// 应用和H5交互
		webView = (BridgeWebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= 21) {
			// 在5.0中默认禁止了https和http混用，以下方式是开启
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebClient(webView));
		webView.setDefaultHandler(new LoggingHandler());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// An empty or null title falls back to the app's string resource.
				String headerText = TextUtils.isEmpty(title) ? getString(R.string.lequan) : title;
				headerTitle.setText(headerText);
			}
		});
		// The handler calls below are made right after loadUrl, in this order, and their replies
		// arrive later through the callbacks.
		webView.loadUrl(linkUrl);
		versionCode = AppUtil.getVersionCode(this);
		// 为jiaoben提供调这个方法获取versionCode的
		webView.callHandler("functionInJs", "" + versionCode, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				System.out.println("**输出JS返回data**" + data);
				// The reply is read as {code, obj}. If parsing fails, code stays 0 and matches no
				// case. If only obj is missing, objJson stays null and openGoodDetail skips it.
				// Only 20001 is handled.
				if (StringUtils.isNotBlank(data)) {
					int code = 0;
					String objJson = null;
					try {
						JSONObject json = new JSONObject(data);
						code = json.getInt("code");
						objJson = json.getJSONObject("obj").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (code) {
					case 20001:
						openGoodDetail(objJson);
						break;
					}
				}
			}
		});

		// 设置版本号
		webView.callHandler("versionCode", "" + versionCode, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				if (StringUtils.isNotBlank(data)) {
					int minVersionCode = 0;
					try {
						JSONObject json = new JSONObject(data);
						minVersionCode = json.getInt("minVersionCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A parse failure leaves minVersionCode at 0, so no warning appears. For
					// example, versionCode 12 with minVersionCode 15 shows the update toast, but
					// the page stays open.
					if (versionCode < minVersionCode) {
						MyToast.showMessage(WebGoodsH5Activity.this, "APP版本低于本活动最低支持版本，请更新app");

					}
				}
			}
		});

		// 为jiaoben提供调这个方法
		webView.callHandler("removeHeader", "removeHeader", new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				// Any reply from the page hides the header, and showHeader below makes it visible
				// again.
				headerLayout.setVisibility(View.GONE);
			}
		});

		// 为jiaoben提供调这个方法
		webView.callHandler("showHeader", "showHeader", new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				headerLayout.setVisibility(View.VISIBLE);
			}
		});

		// 应用和H5交互
		webView.registerHandler("methodInJava", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				System.out.println("**输出data**" + data);
				// Parsing works as in functionInJs. A failure leaves code at 0, which has no case.
				// A missing obj leaves objJson null, which the share and detail methods reject
				// with their blank check. goBack, closeActivity and getUserId ignore the payload.
				if (StringUtils.isNotBlank(data)) {
					int code = 0;
					String objJson = null;
					try {
						JSONObject json = new JSONObject(data);
						code = json.getInt("code");
						objJson = json.getJSONObject("obj").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Codes 10001 to 10007 each map to one method below. The callback is passed
					// along so the method can reply to the page.
					switch (code) {
					case 10001:
						requestShare(objJson, callback);
						break;
					case 10002:
						requestShareWithLogin(objJson, callback);
						break;
					case 10003:
						openGroupBuyDetail(objJson, callback);
						break;
					case 10004:
						openGoodDetailFromLink(objJson, callback);
						break;
					case 10005:
						getUserId(objJson, callback);
						break;
					case 10006:
						goBack(objJson, callback);
						break;
					case 10007:
						closeActivity(objJson, callback);
						break;
					}

				}
			}
		});
	}

	/*
	 * 打开商品详情 json={"id":"1111"}
	 */
	private void openGoodDetail(String json) {
		// A blank json skips everything. If "id" can't be read, id stays null and the detail
		// screen still starts with that null value. Unlike the bridge-driven methods, this one
		// finishes the web screen after the launch.
		if (StringUtils.isNotBlank(json)) {
			String id = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				id = jsonObject.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent detailIntent = new Intent(this, GoodDetailActivity.class);
			detailIntent.putExtra("commodityId", id);
			startActivity(detailIntent);
			finish();
		}
	}

	/*
	 * 分享json回调数据 json={"shareType": WeChat / WeChatTimeline / QQ / qZone / Weibo,
	 * title 标题, content 内容, url 分享链接, needland
	 * 是否需要登录（1或者0：1代表需要登录。0：代表不需要登录）}
	 */
	private void requestShare(String obj, CallBackFunction callback) {
		// Sharing is posted to the Handler rather than run here, so it runs on the Handler's
		// thread. The page gets its reply right after posting, without waiting for the share to
		// finish.
		if (StringUtils.isNotBlank(obj)) {
			Message message = new Message();
			message.what = 0;
			message.obj = obj;
			handler.sendMessage(message);
			callback.onCallBack("10001回传H5");
		}
	}

	// 需要登录才能分享
	private void requestShareWithLogin(String obj, CallBackFunction callback) {
		app = (MyApplication) getApplication();
		userId = app.getUserToken();
		// When the user is not logged in, the login screen opens and the page gets no reply.
		if (userId != null) {
			if (StringUtils.isNotBlank(obj)) {
				// 发送消息 进行分享
				Message message = new Message();
				message.what = 0;
				message.obj = obj;
				handler.sendMessage(message);
				callback.onCallBack("10002回传H5");
			}
		} else {
			// UI handle
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/*
	 * 打开团购详情 json={"id":"22222"}
	 */
	private void openGroupBuyDetail(String json, CallBackFunction callback) {
		if (StringUtils.isNotBlank(json)) {
			String id = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				id = jsonObject.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The activity does not finish here, so going back from the group-buy screen returns
			// to this page.
			intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("groupBuyId", id);
			startActivity(intent);
			callback.onCallBack("10003回传H5");
		}
	}

	/*
	 * 打开商品详情 json={"id":"商品详情链接"}，取最后一个=后面的值作为商品id
	 */
	private void openGoodDetailFromLink(String json, CallBackFunction callback) {
		if (StringUtils.isNotBlank(json)) {
			String id = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				id = jsonObject.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (StringUtils.isNotBlank(id)) {
				Intent detailIntent = new Intent(this, GoodDetailActivity.class);
				// Only the text after the last '=' is kept. For "detail.html?c=123" the extra is
				// "123". With no '=', lastIndexOf returns -1 and the whole string is kept.
				detailIntent.putExtra("commodityId", id.substring(id.lastIndexOf("=") + 1));
				startActivity(detailIntent);
			}
			// The reply is sent even when id is blank and nothing was opened.
			callback.onCallBack("10004回传H5");
		}
	}

	// json任意填写
	private void getUserId(String data, CallBackFunction callback) {
		app = (MyApplication) getApplication();
		userId = app.getUserToken();

		// The token goes back to the page only when the user is logged in and the WebView's
		// current host is in OWN_HOSTS. On any other host the call gets no reply at all.
		if (userId == null) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (isOwnPage(webView.getUrl())) {
			callback.onCallBack(userId);
		}
	}

	private static boolean isOwnPage(String url) {
		return url != null && OWN_HOSTS.contains(Uri.parse(url).getHost());
	}

	// json任意填写
	private void goBack(String data, CallBackFunction callback) {
		// 后退
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
		// The reply is sent after goBack or finish, and finish does not stop this line from
		// running.
		callback.onCallBack("10006回传H5");
	}

	private void closeActivity(String data, CallBackFunction callback) {
		// finish only schedules the close, so the reply on the next line still reaches the page.
		finish();
		callback.onCallBack("10007回传H5");
	}

	/**
	 * The Handler is created with the activity, so it runs on the thread that built it. Only what
	 * 0, the share request, is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String messageJson = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(messageJson);

					// 分享
					String title = jsonObject.getString("title");// 标题
					String content = jsonObject.getString("content");// 内容
					String url = jsonObject.getString("url");// 链接
					if (!jsonObject.isNull("needland") && jsonObject.getInt("needland") == 1) {
						userId = app.getUserToken();
						if (userId == null) {
							// UI handle
							intent = new Intent(WebGoodsH5Activity.this, LoginActivity.class);
							startActivity(intent);
							break;
						}
						// 需要登录才能看的，带上userId
						url += "userId=" + userId;
					}

					// 带shareType的直接调微信分享的，
					if (!jsonObject.isNull("shareType")) {
						// When shareType is present, the share goes directly to that platform.
						// When it is absent, the else branch opens the picker over all platforms.
						String shareType = jsonObject.getString("shareType");
						shareToPlatform(title, content, url, shareType);
					} else {
						// 第三方分享组件分享
						shareToAllPlatforms(title, content, url);
					}
				} catch (JSONException e) {
					// A missing title, content or url ends up here, and nothing is shared.
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * @descrption 该类继承自BridgeWebViewClient，拦截特定链接跳转到原生页面，
	 *             非http/https链接交由父类处理
	 */
	class WebClient extends BridgeWebViewClient {
		public WebClient(BridgeWebView webView) {
			super(webView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handler;
			// Every http or https link is handled here, either loaded in this same view or turned
			// into a native screen. Links with other schemes go to the bridge library's default
			// handling.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// This ranking page gets the token appended when the user is logged in, then loads
				// in place.
				if (url.startsWith("http://h5.mall.example/activityRecommend/recommendRankingByThisWeek.html?")) {
					app = (MyApplication) getApplication();
					userId = app.getUserToken();
					// 已登录时带上userId
					if (userId != null) {
						url += "userId=" + userId;
					}
					view.loadUrl(url);
					handler = true;
				} else if (url.startsWith("http://h5.mall.example/commodity/detail.html?c=")) {
					// 商品详情
					intent = new Intent(WebGoodsH5Activity.this, GoodDetailActivity.class);
					// indexOf finds the first '=', the one right after the prefix. So
					// "...detail.html?c=88&x=1" gives the id "88&x=1".
					String id = url.substring(url.indexOf("=") + 1);
					intent.putExtra("commodityId", id);
					startActivity(intent);
					handler = true;
				} else if (url.startsWith("http://h5.mall.example/groupBuy/groupBuyDetail.html?groupBuyId=")) {
					// 团购详情
					intent = new Intent(WebGoodsH5Activity.this, GroupDetailActivity.class);
					String id = url.substring(url.indexOf("=") + 1);
					intent.putExtra("groupBuyId", id);
					startActivity(intent);
					handler = true;
				} else {
					view.loadUrl(url);
					handler = true;
				}
			} else {
				handler = super.shouldOverrideUrlLoading(view, url);
			}
			return handler;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The share button is hidden while each page loads. It comes back only if the new page
			// answers showShareBtn in onPageFinished.
			doLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// 为jiaoben提供调这个方法第2个参数请随手传递任意String类型
			webView.callHandler("showShareBtn", "showShareBtn", new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					doLayout.setVisibility(View.VISIBLE);
				}
			});

			// The token is read again for each finished page. sentUserId is called only for pages
			// on OWN_HOSTS, and it sends null when the user is logged out.
			userId = app.getUserToken();
			// 为jiaoben提供调这个方法第2个参数请把userId传过去
			if (isOwnPage(url)) {
				webView.callHandler("sentUserId", userId, new CallBackFunction() {

					@Override
					public void onCallBack(String data) {

					}
				});
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 默认处理：拒绝证书有误的连接
			super.onReceivedSslError(view, handler, error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_do:// 分享
			app = (MyApplication) getApplication();
			userId = app.getUserToken();
			// The page gets the token only on an own host while logged in; otherwise it gets an
			// empty string.
			String shareUserId = userId != null && isOwnPage(webView.getUrl()) ? userId : "";
			webView.callHandler("share", shareUserId, new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					// The reply must carry title, content, url and an integer needland. Any
					// missing key throws, and the tap then does nothing.
					try {
						JSONObject json = new JSONObject(data);
						String title = json.getString("title");
						String content = json.getString("content");
						String url = json.getString("url");
						int needland = json.getInt("needland");
						// needland 1 with no token opens login instead of sharing. Unlike the
						// Handler path, this path never adds the token to the url.
						if (needland == 1) {
							if (userId == null) {
								// UI handle
								intent = new Intent(WebGoodsH5Activity.this, LoginActivity.class);
								startActivity(intent);
							} else if (title != null && content != null && url != null) {
								shareToAllPlatforms(title, content, url);
							}
						} else if (title != null && content != null && url != null) {
							shareToAllPlatforms(title, content, url);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
	}

	/**
	 * 监听手机物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. On the first page the activity finishes, and the
		// method still returns false, so the key is not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * The header back button follows the same history-first rule as the hardware key.
	 */
	@Override
	public void onBackClick(View view) {
		// 后退
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	private void shareToPlatform(String title, String content, String url, String shareType) {
		// Image 本地url图片
		UMImage image = new UMImage(this, R.drawable.icon_share);// 本地文件
		UMImage thumb = new UMImage(this, R.drawable.icon_share);
		image.setThumb(thumb);

		// Web
		UMWeb web = new UMWeb(url);
		web.setTitle(title);// 标题
		web.setThumb(thumb);// 缩略图
		web.setDescription(content);// 描述

		// The match is case-sensitive, so "wechat" or any unknown value falls to the default
		// platform.
		SHARE_MEDIA share_media;
		switch (shareType) {
		case "WeChat":
			share_media = SHARE_MEDIA.WEIXIN;// 微信好友
			break;
		case "WeChatTimeline":
			share_media = SHARE_MEDIA.WEIXIN_CIRCLE;// 微信朋友圈
			break;
		case "QQ":
			share_media = SHARE_MEDIA.QQ;// QQ好友
			break;
		case "qZone":
			share_media = SHARE_MEDIA.QZONE;// QQ空间
			break;
		case "Weibo":
			share_media = SHARE_MEDIA.SINA;// 新浪微博
			break;
		default:
			share_media = SHARE_MEDIA.WEIXIN;
			break;
		}

		// Shares directly to the chosen platform without a picker, and results arrive in
		// shareListener.
		new ShareAction(this).setPlatform(share_media)// 传入平台
				.withMedia(image).withMedia(web).withText(content).setCallback(shareListener)// 回调监听器
				.share();
	}

	private void shareToAllPlatforms(String title, String content, String url) {
		UMImage image = new UMImage(this, R.drawable.icon_share);// 本地文件
		UMImage thumb = new UMImage(this, R.drawable.icon_share);// 缩略图

		image.setThumb(thumb);

		// 网页
		UMWeb web = new UMWeb(url);
		web.setTitle(title);// 标题
		web.setThumb(thumb);// 缩略图
		web.setDescription(content);// 描述

		// open shows a picker limited to these five platforms instead of sharing directly.
		new ShareAction(this).withMedia(image).withMedia(web).withText(content)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.SINA)
				.setCallback(shareListener).open();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share SDK so it can complete share flows that return
		// through this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the share SDK's resources tied to this activity.
		UMShareAPI.get(this).release();
	}

	/**
	 * H5调用未注册的方法时使用的默认处理，只打印收到的数据
	 */
	class LoggingHandler extends DefaultHandler {
		/**
		 * Runs for H5 calls to handler names that are not registered. It only prints and never
		 * calls callback, so those calls get no reply.
		 */
		@Override
		public void handler(String data, CallBackFunction callback) {
			System.out.println("**输出自定义回调comein**");
			if (callback != null) {
				System.out.println("**输出自定义回调**" + data);
			}
		}
	}
}

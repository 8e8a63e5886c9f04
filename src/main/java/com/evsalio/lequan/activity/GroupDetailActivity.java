/*
 * Shows one group-buy campaign and lets the user start a group, join one with a token, buy, or
 * share the group's token. The flow starts in onCreate or onNewIntent with a campaign id.
 * Logged-in users are first checked for membership, and that result sets isJoinGroup and groupId.
 * loadDetail then fetches either the member's group or the public campaign, and LoadDetailCallback
 * renders one of two layouts. Starting or joining a group sets the same two fields and calls
 * loadDetail again, so the page redraws in its member form. The content view switches between the
 * detail layout and a failure page, and viewsInitialized tracks which one is showing.
 */
package com.evsalio.lequan.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Group;
import com.evsalio.lequan.entity.GroupBuyGroup;
import com.evsalio.lequan.entity.GroupBuyUserList;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.InputPromptPopupWindow;
import com.evsalio.lequan.view.MyTextView;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RatioImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen shows nothing until the first detail response arrives or loading fails. The view
 * fields are only usable after initViews has run.
 */
public class GroupDetailActivity extends BaseActivity{
	private String groupBuyId;//活动id
	private CustomLoadingDialog loadingDialog;
	private GroupBuyGroup groupBuyGroup;
	private List<GroupBuyUserList> groupBuyUserList;
	private Group group;
	private String userToken;
	/**
	 * Holds the id of the group the user belongs to. It is only assigned when the server reports
	 * membership or a start or join succeeds, and loadDetail reads it only when isJoinGroup is
	 * true.
	 */
	private String groupId;
	private MyApplication app;
	private Intent intent;
	/**
	 * Points at the most recently created instance. onDestroy clears it only if it still refers to
	 * that same instance.
	 */
	static GroupDetailActivity instance;
	/**
	 * Created when the token button is tapped in the non-member layout. It is checked for null
	 * before use, because it does not exist until then.
	 */
	private InputPromptPopupWindow tokenPopup;//input popup

	private TextView headerText;//顶部栏标题
	private RatioImageView picImage;//商品图片
	private TextView titleText;//商品标题
	private TextView descText;//商品简介
	private TextView peopleNumIngText;//多少人正在拼团抢便宜
	private LinearLayout commandLayout;//口令
	private LinearLayout peopleLayout;//参团人员
	private TextView commandText;//拼团口令
	private TextView minPeopleText;//拼多少人成团
	private TextView peopleNumText;//多少人参团
	private MyTextView peoplesText;//参团人员列表
	private TextView specialPriceText;//原价
	private TextView freightPriceText;//惠后价
	private TextView saveMoneyText;//省多少钱
	private TextView timeTypeText;//时间标题
	private TextView timeText;//时间内容
	private TextView peopleNumBotText;//多少人参团
	private TextView specialPriceBotText;//特卖价
	private TextView goSpecialPriceText;//去特卖，跳转购买单独商品
	private TextView buyText;
	private TextView overdateText;
	private TextView groupText;
	private RelativeLayout buyLayout;
	private RelativeLayout overdateLayout;
	private RelativeLayout groupLayout;

	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Each URL ends in "?" so that query parameters can be appended to it. The POST endpoints
	 * receive their parameters through params() instead.
	 */
	private String userIsJoinGroupUrl = "https://app.shopping.example/groupBuy/userIsJoinGroup.html?";
	private String groupBuyGroupUrl = "https://app.shopping.example/groupBuy/groupBuyGroup.html?";
	private String groupBuyDetailUrl = "https://app.shopping.example/groupBuy/groupBuyDetail.html?";
	private String userJoinGroupBuyUrl = "https://app.shopping.example/groupBuy/userJoinGroupBuy.html?";
	private String userGroupGroupBuyUrl = "https://app.shopping.example/groupBuy/userGroupGroupBuy.html?";

	/**
	 * Formats the begin and end times, which are epoch milliseconds, in the device's default time
	 * zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH点mm分");
	/**
	 * Chooses both the endpoint loadDetail calls and the branch handleDetailResponse renders. Once
	 * set to true, nothing in this class sets it back to false.
	 */
	private Boolean isJoinGroup = false;
	/**
	 * Is true only while the detail layout is the content view. showLoadFailed resets it so that
	 * the next successful response inflates the detail layout again and rebinds its views.
	 */
	private Boolean viewsInitialized = false;

	/**
	 * Handles the token popup's submit button: it reads the typed text and tries to join with it.
	 * The popup is dismissed whether or not the network is available.
	 */
	private View.OnClickListener tokenSubmitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtils.isNetworkConnected(GroupDetailActivity.this)) {
				String input = tokenPopup.getInputText();
				joinGroupByToken(input);
			} else {
				MyToast.showMessage(GroupDetailActivity.this, getString(R.string.network_is_not_connected));
			}
			tokenPopup.dismissWithAnimation(GroupDetailActivity.this);
		}
	};

	/**
	 * Serves as the "no token, start a group" button in the non-member layout. Guests are sent to
	 * login instead, and this screen is not reloaded afterwards.
	 */
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtils.isNetworkConnected(GroupDetailActivity.this)) {
				app = (MyApplication) getApplication();
				if(app.getUserToken() != null){
					startGroup();
				}else{
					intent = new Intent(GroupDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			} else {
				MyToast.showMessage(GroupDetailActivity.this, getString(R.string.network_is_not_connected));
			}

		}
	};

	/**
	 * Shares the current group's token. It depends on group and groupBuyGroup, which are filled by
	 * the member branch of handleDetailResponse. That branch is the only place this listener is
	 * attached.
	 */
	private View.OnClickListener joinGroupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String groupBuyName = group.getGroupBuyName();
			String id = group.getId();
			String token = groupBuyGroup.getGroupBuytoken();
			share(groupBuyName, id, token);
		}
	};

	/**
	 * No layout is set here. The content view is chosen later, by a detail response through
	 * initViews or by showLoadFailed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			groupBuyId = bundle.getString("groupBuyId");
			if (StringUtils.isNotBlank(groupBuyId)) {
				loadData();
			} else {
				showLoadFailed();
			}
		} else {
			showLoadFailed();
		}
	}

	/**
	 * Reuses this instance for a new campaign id and loads it the same way onCreate does. The
	 * extras must contain a non-blank groupBuyId, or the failure page is shown.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			groupBuyId = bundle.getString("groupBuyId");
			if (StringUtils.isNotBlank(groupBuyId)) {
				loadData();
			} else {
				showLoadFailed();
			}
		} else {
			showLoadFailed();
		}
	}
	/**
	 * Inflates the detail layout and caches every view that handleDetailResponse writes to.
	 * Calling setContentView here replaces the failure page if it was showing.
	 */
	private void initViews(){
		setContentView(R.layout.activity_group_detail);
		picImage = (RatioImageView)findViewById(R.id.iv_pic);
		titleText = (TextView)findViewById(R.id.tv_title);
		descText = (TextView)findViewById(R.id.tv_desc);
		peopleNumIngText = (TextView)findViewById(R.id.tv_people_num_ing);
		commandLayout = (LinearLayout)findViewById(R.id.ll_command);
		peopleLayout = (LinearLayout)findViewById(R.id.ll_people);
		commandText = (TextView)findViewById(R.id.tv_command);
		minPeopleText = (TextView)findViewById(R.id.tv_min_people);
		peopleNumText = (TextView)findViewById(R.id.tv_people_num);
		peoplesText = (MyTextView)findViewById(R.id.tv_peoples);
		specialPriceText = (TextView)findViewById(R.id.tv_special_price);
		freightPriceText = (TextView)findViewById(R.id.tv_freight_price);
		saveMoneyText = (TextView)findViewById(R.id.tv_save_money);
		timeTypeText = (TextView)findViewById(R.id.tv_timetype);
		timeText = (TextView)findViewById(R.id.tv_time);
		peopleNumBotText = (TextView)findViewById(R.id.tv_people_num_bot);
		specialPriceBotText = (TextView)findViewById(R.id.tv_special_price_bot);
		goSpecialPriceText = (TextView)findViewById(R.id.tv_go_special_price);
		buyText = (TextView)findViewById(R.id.tv_buy);
		groupText = (TextView)findViewById(R.id.tv_group);
		buyLayout = (RelativeLayout) findViewById(R.id.rl_buy);
		overdateLayout = (RelativeLayout) findViewById(R.id.rl_overdate);
		overdateText = (TextView)findViewById(R.id.tv_overdate);
		groupLayout = (RelativeLayout) findViewById(R.id.rl_group);
		// One placeholder image covers loading, empty URI and failure. Images are cached on disk
		// only, not in memory.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		viewsInitialized = true;
	}
	/**
	 * With no network, a toast is shown and the failure page appears. Logged-in users go through
	 * the membership check first. Guests skip it and call loadDetail with whatever isJoinGroup
	 * already holds.
	 */
	private void loadData(){
		if (NetworkUtils.isNetworkConnected(this)) {
			app = (MyApplication) getApplication();
			userToken = app.getUserToken();
			if (userToken != null) {
				requestGroupInfo(groupBuyId);
			} else {
				loadDetail();
			}
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
			showLoadFailed();
		}
	}

	/**
	 * Replaces the content view, so view fields cached by initViews no longer belong to the
	 * screen. Setting viewsInitialized to false forces them to be rebound.
	 */
	private void showLoadFailed(){
		setContentView(R.layout.activity_loading_failed_page);
		headerText = (TextView)findViewById(R.id.tv_header);
		headerText.setText(getString(R.string.group_buy_detail));
		viewsInitialized = false;

	}
    /**
     * Asks the server whether the logged-in user is already in a group for this campaign. The
     * request carries the campaign id and signed user parameters. A code of "1" stores isJoinGroup
     * (and groupId when true), then loads the detail. A code of "-1" shows the server's message,
     * and any other result or a network error shows the failure page.
     */
    private void requestGroupInfo(String groupBuyId){
		app = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupBuyId", groupBuyId);
		Map<String, String> paramsS = RequestSigner.addSignedUserStringParams(params,app);
		OkGo.<String>post(userIsJoinGroupUrl).tag(this)
				.params(paramsS)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String body, Call call, Response response) {
						// Prefixing an empty string turns whatever JsonUtils.parse returns into
						// text. The response code is therefore compared as a string, "1" or "-1".
						String codeStr = ""+ JsonUtils.parse(body, null, "responseCode", -1);
						if("1".equals(codeStr)){
							//从服务器获取拼团标识
							try{
								JSONObject obj =new JSONObject(body);
								obj = obj.getJSONObject("responseObj");
								// If this is false, groupId is left unchanged and loadDetail takes
								// the public campaign path.
								isJoinGroup = obj.getBoolean("isJoinGroup");
								if(isJoinGroup){
									groupId = obj.getString("groupId");
								}
								loadDetail();
							}catch(JSONException e){
								e.printStackTrace();
							}
						}else if("-1".equals(codeStr)){
							String msg = ""+ JsonUtils.parse(body, null, "responseMsg", -1);
							MyToast.showMessage(GroupDetailActivity.this, msg);
							showLoadFailed();
						}else{
							MyToast.showMessage(GroupDetailActivity.this, getString(R.string.unknown_error));
							showLoadFailed();
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						showLoadFailed();
					}
				});
	}

	/**
	 * Members get a signed POST with groupId to the group endpoint. Everyone else gets a GET whose
	 * URL has groupBuyId and a signature appended. Both requests are handled by a new
	 * LoadDetailCallback, which shows and hides the loading dialog.
	 */
	private void loadDetail(){//加载页面信息
		if(isJoinGroup){
			Map<String, String> params = new HashMap<>();
			app = (MyApplication) getApplication();
			params.put("groupId", groupId);
			Map<String, String> paramsS = RequestSigner.addSignedUserStringParams(params,app);

			OkGo.<String>post(groupBuyGroupUrl).params(paramsS).tag(this).execute(new LoadDetailCallback());
		}else{
			Map<String, Object> params = new HashMap<>();
			params.put("groupBuyId", groupBuyId);
			OkGo.<String>get(RequestSigner.appendSignToParams(groupBuyDetailUrl, params)).tag(this).execute(new LoadDetailCallback());
		}
	}
    /**
     * Sends the typed token with the campaign id. On code "1" it marks the user as a member,
     * stores the returned groupId and reloads, so the page redraws in member form with that group.
     * Failures only show a toast, and the current page stays as it is.
     */
    private void joinGroupByToken(String token){//参团
		app = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupBuyToken", token);
		params.put("groupBuyId", groupBuyId);
		Map<String, String> paramsS = RequestSigner.addSignedUserStringParams(params,app);

		OkGo.<String>post(userJoinGroupBuyUrl).tag(this).params(paramsS).execute(new StringCallback() {
			@Override
			public void onSuccess(String body, Call call, Response response) {
				String codeStr = ""+ JsonUtils.parse(body, null, "responseCode", -1);
				if("1".equals(codeStr)){
					//从服务器获取拼团标识
					try{
						JSONObject obj =new JSONObject(body);
						obj = obj.getJSONObject("responseObj");
						isJoinGroup = true;
						groupId = obj.getString("groupId");
						loadDetail();
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else if("-1".equals(codeStr)){
					String msgStr = ""+ JsonUtils.parse(body, null, "responseMsg", -1);
					MyToast.showMessage(GroupDetailActivity.this, msgStr);
				}else{
					MyToast.showMessage(GroupDetailActivity.this, getString(R.string.unknown_error));
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				MyToast.showMessage(GroupDetailActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			}
		});
	}

	/**
	 * Asks the server to open a new group for this campaign with the user as its member. On
	 * success it follows the same steps as joinGroupByToken: set isJoinGroup, store groupId, call
	 * loadDetail.
	 */
	private void startGroup(){//开团
		app = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupBuyId", groupBuyId);
		Map<String, String> paramsS = RequestSigner.addSignedUserStringParams(params,app);

		OkGo.<String>post(userGroupGroupBuyUrl).tag(this)
				.params(paramsS)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String body, Call call, Response response) {
						String codeStr = ""+ JsonUtils.parse(body, null, "responseCode", -1);
						if("1".equals(codeStr)){
							//从服务器获取拼团标识
							try{
								JSONObject obj =new JSONObject(body);
								obj = obj.getJSONObject("responseObj");
								isJoinGroup = true;
								groupId = obj.getString("groupId");
								loadDetail();
							}catch(JSONException e){
								e.printStackTrace();
							}
						}else if("-1".equals(codeStr)){
							String msgStr = ""+ JsonUtils.parse(body, null, "responseMsg", -1);
							MyToast.showMessage(GroupDetailActivity.this, msgStr);
						}else{
							MyToast.showMessage(GroupDetailActivity.this, getString(R.string.unknown_error));
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						// The "组团失败," prefix is only used here, because this error toast is for
						// starting a group rather than joining one.
						MyToast.showMessage(GroupDetailActivity.this,"组团失败,"+ getString(R.string.please_check_the_network_or_try_again_later));
					}
				});
	}


	/**
	 * The share title and the link both carry the token, so whoever opens the link can join this
	 * group. The link is built from the campaign id and the token. The share panel offers exactly
	 * five platforms, and results are reported to shareListener.
	 */
	private void share(String groupBuyName, String id, String token) {
		String title = groupBuyName + "参团口令：" + token;
		String targetUrl = "http://h5.shopping.example/groupBuy/groupBuyDetail.html?groupBuyId=" + id + "&groupBuyToken=" + token;
		UMImage image = new UMImage(this, R.drawable.icon_share);
		UMImage thumb = new UMImage(this, R.drawable.icon_share);
		image.setThumb(thumb);
		UMWeb web = new UMWeb(targetUrl);
		web.setTitle(title);
		web.setThumb(thumb);
		web.setDescription("低价参团，拼到即赚到");
		new ShareAction(this)
				.withMedia(image)
				.withMedia(web)
				.withText("低价参团，拼到即赚到")
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.setCallback(shareListener)
				.open();
	}

	/**
	 * Only success and cancel show a toast. Errors are just logged, and onStart does nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
			Log.d("plat","platform" + platform);
			MyToast.showMessage(GroupDetailActivity.this,"分享成功");
		}

		@Override
		public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
			if(t != null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		@Override
		public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
			MyToast.showMessage(GroupDetailActivity.this,"分享取消");
		}
	};

	/**
	 * Forwards results so the share SDK can finish a share that returned from another app. Without
	 * this call, shareListener may never be called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On back-key release with the token popup open, only the popup closes and the event counts as
	 * handled, so the activity stays open. Every other key event, including the back-key press,
	 * goes through the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isExit = true;//关闭口令弹窗时视为已处理
		//返回键抬起时，若口令弹窗正在显示，则只关闭弹窗
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (tokenPopup != null && tokenPopup.isShowing()) {
				tokenPopup.dismissWithAnimation(this);
			} else {
				isExit = super.dispatchKeyEvent(event);
			}
		} else {
			isExit = super.dispatchKeyEvent(event);
		}
		return isExit;
	}

	/**
	 * Releases the share SDK's resources tied to this activity. The identity check keeps a newer
	 * instance from being cleared by an older one being destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Handles responses from both detail endpoints. onBefore creates the loading dialog once and
	 * shows it for each request, onAfter dismisses it, and an error switches to the failure page.
	 */
	class LoadDetailCallback extends StringCallback {
		@Override
		public void onAfter(String s, Exception e) {
			hideLoading(s, e);
		}

		@Override
		public void onSuccess(String s, Call call, Response response) {
			handleDetailResponse(s, call, response);
		}

		public void hideLoading(String s, Exception e) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onBefore(BaseRequest request) {
			if (loadingDialog == null) {
				loadingDialog = CustomLoadingDialog.createDialog(GroupDetailActivity.this);
			}
			loadingDialog.show();
		}

		@Override
		public void onError(Call call, Response response, Exception e) {
			showLoadFailed();
		}

		/**
		 * With code "1", draws either the member view (group token, member list, buy and share
		 * buttons) or the non-member view (token-entry and start-group buttons). Which one depends
		 * on isJoinGroup. With code "-1", the server's message is shown before the failure page;
		 * any other code shows a generic error and the failure page.
		 */
		public void handleDetailResponse(String s, Call call, Response response) {
			int groupBuyCount = 0;//参加此拼团活动的人数
			int groupCount = 0;//本团参团人数
			String codeStr = "" + JsonUtils.parse(s, null, "responseCode", -1);
			if ("1".equals(codeStr)) {//success
				if(isJoinGroup){
					//已经参团
					Boolean isBuy = false;//true,已经购买过该拼团，false,还没有购买过该拼团
					try {
						JSONObject obj =new JSONObject(s);
						obj = obj.getJSONObject("responseObj");
						// The parsed result is cast to a list without checking. It may be null,
						// and that case is checked before the loop below.
						groupBuyUserList = (List<GroupBuyUserList>) JsonUtils.parse(obj.toString(), new GroupBuyUserList(), "groupBuyUserList",
								1);
						groupBuyCount = obj.getInt("groupBuyCount");
						isBuy = obj.getBoolean("isBuy");
						groupCount = obj.getInt("groupCount");
						JSONObject groupResult = obj.getJSONObject("groupBuy");
						Gson gson = new Gson();
						group = gson.fromJson(groupResult.toString(), Group.class);
						JSONObject groupBuyResult = obj.getJSONObject("groupBuyGroup");
						groupBuyGroup = gson.fromJson(groupBuyResult.toString(), GroupBuyGroup.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The views are inflated only once for repeated loads. On later loads they are
					// reused, and their text and listeners are overwritten in place.
					if (!viewsInitialized) {
						initViews();
					}
					// The server sends a relative image path, which is joined to the image host.
					imageLoader.displayImage("http://img.shopping.example" + group.getGroupBuyImage(), picImage, displayOptions);
					String nameStr = group.getGroupBuyName();
					titleText.setText(nameStr);
					descText.setText(group.getGroupBuyDesc());
					commandLayout.setVisibility(View.VISIBLE);
					peopleLayout.setVisibility(View.VISIBLE);
					peopleNumIngText.setText("本活动有" + groupBuyCount + "人正在拼团抢便宜，售完即止！");
					String tokenStr = groupBuyGroup.getGroupBuytoken();
					commandText.setText(tokenStr);

					// A long press copies the displayed token to the clipboard so the user can
					// paste it elsewhere.
					commandText.setOnLongClickListener(new View.OnLongClickListener() {
						@SuppressLint("NewApi")
						@Override
						public boolean onLongClick(View v) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText("shoppingText", commandText.getText()));
							MyToast.showMessage(GroupDetailActivity.this, "已复制");
							return true;
						}
					});
					minPeopleText.setText(group.getMinimumNumber() + "人\n成团");
					// Builds one line of member phone numbers, each masked by StringUtils and
					// followed by three spaces.
					StringBuffer str = new StringBuffer();
					if (groupBuyUserList != null) {
						for (int i = 0; i < groupBuyUserList.size(); i++) {
							str.append(StringUtils.maskPhoneNumber(groupBuyUserList.get(i).getPhone()) + "   ");
						}
					}
					// The group counts as formed once its member count reaches the minimum. For
					// example, with a minimum of 3, a count of 3 prints the "已经成团" text and a
					// count of 2 does not.
					if (groupCount >= group.getMinimumNumber()) {
						peopleNumText.setText("该拼团已有" + groupCount + "人参团，已经成团。");
						peoplesText.setText(str.toString());
					} else {
						peopleNumText.setText("该拼团已有" + groupCount + "人参团");
						peoplesText.setText(str.toString());
					}

					// Prices are integer cents and are divided by 100.00 to get a double. For
					// example, an original price of 2990 and a group price of 1990 give 29.9 and
					// 19.9, and the saving is 1000 cents, passed on as 10.0, before trailing zeros
					// are trimmed.
					int originalPrice = group.getOprice();
					specialPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(originalPrice / 100.00));
					int nowPrice = group.getGroupBuyPrice();
					freightPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(nowPrice / 100.00));
					saveMoneyText.setText("省￥" + PriceFormatter.trimTrailingZeros((originalPrice - nowPrice) / 100.00));
					// Begin and end times are epoch milliseconds. Both are formatted up front,
					// although each status branch below uses only one of them.
					long endTime = group.getEndTime();
					Date endTimeDate = new Date(endTime);
					String endTimeStr = dateFormat.format(endTimeDate);

					long beginTime = group.getBeginTime();
					Date beginTimeDate = new Date(beginTime);
					String beginTimeStr = dateFormat.format(beginTimeDate);

					peopleNumBotText.setText("已经有" + groupBuyCount + "人参团");
					// The bottom "特卖价" label shows the original price from getOprice, not the
					// group price.
					specialPriceBotText.setText("特卖价：￥" + PriceFormatter.trimTrailingZeros(originalPrice / 100.00));
					// Opens the single-item product page for this campaign's commodity.
					goSpecialPriceText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent = new Intent(GroupDetailActivity.this, GoodDetailActivity.class);
							intent.putExtra("commodityId", group.getCommodityId());
							startActivity(intent);
						}
					});
					// Status 2 means not started and shows the begin time. Status 3 means ended
					// and shows the end time. Any other value is treated as active, which hides
					// the expiry banner and shows the buy and group buttons.
					int groupStatus = group.getGroupStatus();
					if (groupStatus == 2) {//未开始
						timeTypeText.setText("开始时间");
						timeText.setText(beginTimeStr);
						overdateLayout.setVisibility(View.VISIBLE);
						overdateText.setText(getString(R.string.the_activity_not_begin));
					} else if (groupStatus == 3) {//已经结束
						timeTypeText.setText("结束时间");
						timeText.setText(endTimeStr);
						overdateLayout.setVisibility(View.VISIBLE);
						overdateText.setText(getString(R.string.the_activity_has_expired));
					} else {//正常拼团时间
						timeTypeText.setText("结束时间");
						timeText.setText(endTimeStr);
						overdateLayout.setVisibility(View.GONE);
						buyLayout.setVisibility(View.VISIBLE);
						// A member who has already bought sees a non-clickable label. Otherwise
						// the button opens checkout for this group.
						if (isBuy) {
							buyText.setText("您已经购买");
							buyLayout.setClickable(false);
						} else {
							buyText.setText("参团成功\n立即购买");
							buyLayout.setOnClickListener(new View.OnClickListener() {
								@Override

								public void onClick(View v) {
									intent = new Intent(GroupDetailActivity.this, GroupAccountActivity.class);
									// Checkout receives the group record's own id, taken from
									// groupBuyGroup, not from the campaign.
									intent.putExtra("groupId", groupBuyGroup.getId());
									startActivity(intent);
								}
							});
						}
						// In the member view, this button shares the group's token and does not
						// start a new group.
						groupLayout.setVisibility(View.VISIBLE);
						groupText.setText("本团口令" + tokenStr + "\n我要组团");
						groupLayout.setOnClickListener(joinGroupListener);
					}
				} else {
					//还没有参加拼团
					try {
						JSONObject obj =new JSONObject(s);
						obj = obj.getJSONObject("responseObj");
						// Non-members receive only the campaign and its total participant count.
						// There is no group, token or member list, so those sections are hidden
						// below.
						groupBuyCount = obj.getInt("groupBuyCount");
						JSONObject groupResult = obj.getJSONObject("groupBuy");
						Gson gson = new Gson();
						group = gson.fromJson(groupResult.toString(), Group.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!viewsInitialized) {
						initViews();
					}
					imageLoader.displayImage("http://img.shopping.example" + group.getGroupBuyImage(), picImage, displayOptions);
					titleText.setText(group.getGroupBuyName());
					descText.setText(group.getGroupBuyDesc());
					commandLayout.setVisibility(View.GONE);
					peopleLayout.setVisibility(View.GONE);
					int originalPrice = group.getOprice();
					specialPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(originalPrice / 100.00));
					int nowPrice = group.getGroupBuyPrice();
					freightPriceText.setText("￥" + PriceFormatter.trimTrailingZeros(nowPrice / 100.00));
					saveMoneyText.setText("省￥" + PriceFormatter.trimTrailingZeros((originalPrice - nowPrice) / 100.00));
					long endTime = group.getEndTime();
					Date endTimeDate = new Date(endTime);
					String endTimeStr = dateFormat.format(endTimeDate);
					long beginTime = group.getBeginTime();
					Date beginTimeDate = new Date(beginTime);
					String beginTimeStr = dateFormat.format(beginTimeDate);
					peopleNumBotText.setText("已经有" + groupBuyCount + "人参团");
					specialPriceBotText.setText("特卖价：￥" + PriceFormatter.trimTrailingZeros(originalPrice / 100.00));
					goSpecialPriceText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent = new Intent(GroupDetailActivity.this, GoodDetailActivity.class);
							intent.putExtra("commodityId", group.getCommodityId());
							startActivity(intent);
						}
					});
					int groupStatus = group.getGroupStatus();
					if (groupStatus == 2) {//未开始
						timeTypeText.setText("开始时间");
						timeText.setText(beginTimeStr);
						overdateLayout.setVisibility(View.VISIBLE);
						overdateText.setText(getString(R.string.the_activity_not_begin));
					} else if (groupStatus == 3) {//已经结束
						timeTypeText.setText("结束时间");
						timeText.setText(endTimeStr);
						overdateLayout.setVisibility(View.VISIBLE);
						overdateText.setText(getString(R.string.the_activity_has_expired));
					} else {//正常拼团时间
						timeTypeText.setText("结束时间");
						timeText.setText(endTimeStr);
						overdateLayout.setVisibility(View.GONE);
						buyLayout.setVisibility(View.VISIBLE);
						buyText.setText("我有口令\n我要参团");
						// Tapping again while the popup is open closes it. A guest is sent to
						// login instead of getting the popup.
						buyLayout.setOnClickListener(new View.OnClickListener() {
							@Override

							public void onClick(View v) {
								app = (MyApplication) getApplication();
								if(app.getUserToken() != null){
									if (tokenPopup != null && tokenPopup.isShowing()) {
										tokenPopup.dismissWithAnimation(GroupDetailActivity.this);
									} else {
										tokenPopup = new InputPromptPopupWindow(GroupDetailActivity.this, "请输入口令", tokenSubmitListener);
										// The popup is anchored to the root view of the detail
										// layout and shown at the bottom center.
										tokenPopup.showAtLocation((View) findViewById(R.id.layout_activity),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									}
								}else{
									intent = new Intent(GroupDetailActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							}
						});
						groupLayout.setVisibility(View.VISIBLE);
						groupText.setText("我没有口令\n我要组团");
						// For non-members, this button starts a new group through
						// buyClickListener.
						groupLayout.setOnClickListener(buyClickListener);
					}
				}
			} else if ("-1".equals(codeStr)) {//warn
				String msgStr = "" + JsonUtils.parse(s, null, "responseMsg", -1);
				MyToast.showMessage(GroupDetailActivity.this, msgStr);
				showLoadFailed();
			} else {//unknown error
				MyToast.showMessage(GroupDetailActivity.this, getString(R.string.unknown_error));
				showLoadFailed();
			}
		}
	}
}

/*
 * Builds the signed-in user's profile page (avatar, nickname, balance, order-status badges, fans
 * and sales figures) and sends taps on each entry to another screen. initViews binds the views and
 * registers a broadcast receiver. It then calls refreshUserInfo, which the pull-to-refresh
 * listener and the receiver also call. refreshUserInfo either resets the page for a signed-out
 * user or posts a signed request whose callback parses the JSON reply into the views. The parse
 * also stores integral, balance and isMaster, which onClick later reads to pick a destination and
 * its extras. onDestroy releases the receiver and any pending requests tagged with the fragment.
 */
package com.evsalio.lequan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CircleImageView;
import com.evsalio.lequan.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private PullToRefreshScrollView scrollView;
	private TextView loginText;
	private TextView nicknameText;
	private TextView balanceText;
	private TextView expertText;
	private TextView moneyText;
	private TextView fansText;
	private TextView salesText;
	private TextView recommendText;
	private FrameLayout settingLayout;
	private FrameLayout messageLayout;
	private CircleImageView avatarImage;
	private TextView waitPayCountText;
	private TextView waitDeliveryCountText;
	private TextView deliveredCountText;
	private TextView salesReturnCountText;
	private RelativeLayout waitPayLayout;
	private RelativeLayout waitDeliveryLayout;
	private RelativeLayout deliveredLayout;
	private RelativeLayout salesReturnLayout;
	private LinearLayout infoLayout;
	private LinearLayout allOrdersLayout;
	private LinearLayout couponsLayout;
	private LinearLayout collectionsLayout;
	private LinearLayout historyLayout;
	private LinearLayout integralLayout;
	private LinearLayout signinLayout;
	private LinearLayout rulesLayout;
	private LinearLayout walletLayout;
	private LinearLayout fansLayout;
	private LinearLayout salesLayout;
	private LinearLayout groupBuyLayout;
	private LinearLayout shareFriendsLayout;
	private LinearLayout callCenterLayout;
	/**
	 * Points total from the last parsed reply. It is passed as a String extra when the points
	 * screen opens.
	 */
	private int integral;
	/**
	 * Raw integer balance from the server. It is displayed divided by 100 and passed unchanged to
	 * BalanceActivity from the wallet entry.
	 */
	private int balance;
	private boolean isShare;
	/**
	 * False until a reply carries a non-null isMaster, and unchanged when a later reply omits it.
	 * It decides whether wallet, fans, sales and share open their own screens or ShowHtmlActivity
	 * with flag 0.
	 */
	private boolean isMaster;
	private DisplayImageOptions avatarOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept in a field so initViews can unregister the previous instance and onDestroy can
	 * unregister it.
	 */
	private BroadcastReceiver refreshReceiver;
	private MyApplication app;
	private String token;
	private String userInfoUrl = "http://app.shop.example/user/detail.html?";
	/**
	 * Shared by every click branch and toLogin; each branch replaces it before starting the
	 * activity.
	 */
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_personal, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scroll_view_root);
		// A pull first stamps the current time on the header, then reloads the user data.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				updateRefreshTime(refreshView);
				refreshUserInfo();
			}
		});
		settingLayout = (FrameLayout) rootView.findViewById(R.id.fl_setting);
		settingLayout.setOnClickListener(this);
		messageLayout = (FrameLayout) rootView.findViewById(R.id.fl_message);
		messageLayout.setOnClickListener(this);
		loginText = (TextView) rootView.findViewById(R.id.tv_login);
		loginText.setOnClickListener(this);
		nicknameText = (TextView) rootView.findViewById(R.id.tv_nickname);
		balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
		balanceText.setOnClickListener(this);
		expertText = (TextView) rootView.findViewById(R.id.tv_daren);
		expertText.setOnClickListener(this);
		couponsLayout = (LinearLayout) rootView.findViewById(R.id.ll_coupons);
		couponsLayout.setOnClickListener(this);
		collectionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_collections);
		collectionsLayout.setOnClickListener(this);
		historyLayout = (LinearLayout) rootView.findViewById(R.id.ll_browsing_history);
		historyLayout.setOnClickListener(this);
		integralLayout = (LinearLayout) rootView.findViewById(R.id.ll_integral);
		integralLayout.setOnClickListener(this);
		signinLayout = (LinearLayout) rootView.findViewById(R.id.ll_signin);
		signinLayout.setOnClickListener(this);
		allOrdersLayout = (LinearLayout) rootView.findViewById(R.id.ll_all_orders);
		allOrdersLayout.setOnClickListener(this);
		waitPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_payment_n);
		waitPayLayout.setOnClickListener(this);
		waitDeliveryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shipments_n);
		waitDeliveryLayout.setOnClickListener(this);
		deliveredLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shipments_s);
		deliveredLayout.setOnClickListener(this);
		salesReturnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_slaes_return);
		salesReturnLayout.setOnClickListener(this);
		waitPayCountText = (TextView) rootView.findViewById(R.id.tv_payment_n_amount);
		waitDeliveryCountText = (TextView) rootView.findViewById(R.id.tv_shipments_n_amount);
		deliveredCountText = (TextView) rootView.findViewById(R.id.tv_shipments_s_amount);
		salesReturnCountText = (TextView) rootView.findViewById(R.id.tv_slaes_return_amount);
		rulesLayout = (LinearLayout) rootView.findViewById(R.id.ll_rules);
		rulesLayout.setOnClickListener(this);
		infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info);
		loginText = (TextView) rootView.findViewById(R.id.tv_login);
		loginText.setOnClickListener(this);
		walletLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet);
		walletLayout.setOnClickListener(this);
		fansLayout = (LinearLayout) rootView.findViewById(R.id.ll_fans);
		fansLayout.setOnClickListener(this);
		salesLayout = (LinearLayout) rootView.findViewById(R.id.ll_sales);
		salesLayout.setOnClickListener(this);
		moneyText = (TextView) rootView.findViewById(R.id.tv_money);
		fansText = (TextView) rootView.findViewById(R.id.tv_fans);
		salesText = (TextView) rootView.findViewById(R.id.tv_sales);
		recommendText = (TextView) rootView.findViewById(R.id.tv_recommend_person);
		groupBuyLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_groupbuy);
		groupBuyLayout.setOnClickListener(this);
		shareFriendsLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_friends);
		shareFriendsLayout.setOnClickListener(this);
		callCenterLayout = (LinearLayout) rootView.findViewById(R.id.ll_call_center);
		callCenterLayout.setOnClickListener(this);
		avatarImage = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
		avatarImage.setOnClickListener(this);
		// The default avatar icon covers both an empty URI and a failed load; images are cached on
		// disk but not in memory.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_ava).showImageOnFail(R.drawable.icon_ava)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
		// initViews runs on every onCreateView, so a receiver left from an earlier view is removed
		// first to avoid two registrations.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshUserInfo();
			}
		};
		// Any of these five actions triggers a full reload; the receiver ignores the action and
		// its extras.
		IntentFilter filter = new IntentFilter();
		filter.addAction("loginChanged");
		filter.addAction("infoChanged");
		filter.addAction("account");
		filter.addAction("pay");
		filter.addAction("balance");
		getActivity().registerReceiver(refreshReceiver, filter);
		// First load when the view is created; it is not delayed until the first pull.
		refreshUserInfo();
	}

	/**
	 * Reads the token from the application on every call, so a login or logout made elsewhere
	 * shows here. Every path must end in onRefreshComplete, either directly or through the
	 * request's onAfter, or the pull indicator keeps spinning.
	 */
	private void refreshUserInfo() {
		app = (MyApplication) getActivity().getApplication();
		token = app.getUserToken();
		System.out.println("**输出**" + token);
		if (token != null) {
			infoLayout.setVisibility(View.VISIBLE);
			loginText.setVisibility(View.GONE);
			// With no connection no request is sent, so the spinner is stopped here.
			if (NetworkUtils.isNetworkConnected(getActivity())) {
				requestUserInfo();
			} else {
				scrollView.onRefreshComplete();
				MyToast.showMessage(getActivity(),
						getString(R.string.network_is_not_connected));
			}
		} else {
			// INVISIBLE rather than GONE keeps the info block's space, so the login text appears
			// without the layout shifting.
			infoLayout.setVisibility(View.INVISIBLE);
			loginText.setVisibility(View.VISIBLE);
			// Clears the figures left from a previous user so a signed-out page shows zero balance
			// and no badges.
			balanceText.setText("余额0");
			showBadge(waitPayCountText, 0);
			showBadge(waitDeliveryCountText, 0);
			showBadge(deliveredCountText, 0);
			moneyText.setText("");
			fansText.setText("");
			salesText.setText("");
			recommendText.setText("");
			scrollView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// Every entry except the call center checks the token first and opens LoginActivity when
		// none is stored. The order entries pass a status extra to OrdersActivity: 10 for all
		// orders, 0 for wait-pay, 1 for wait-delivery, 2 for delivered and 4 for returns.
		switch (v.getId()) {
		case R.id.tv_login:
			toLogin();
			break;
		case R.id.iv_avatar:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.tv_balance:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), BalanceActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_signin:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_all_orders:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), OrdersActivity.class);
				intent.putExtra("status", 10);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.rl_payment_n:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), OrdersActivity.class);
				intent.putExtra("status", 0);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.rl_shipments_n:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), OrdersActivity.class);
				intent.putExtra("status", 1);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.rl_shipments_s:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), OrdersActivity.class);
				intent.putExtra("status", 2);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.rl_slaes_return:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), OrdersActivity.class);
				intent.putExtra("status", 4);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_coupons:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), CouponsActivity.class);
				intent.putExtra("flag", "redEnvelope");
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_my_collections:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), CollectionsActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_browsing_history:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), BrowsingHistoryActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_integral:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), IntegralActivity.class);
				// Concatenating with an empty string sends the points as a String, so the points
				// screen must read a string extra.
				intent.putExtra("integral", integral + "");
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_share_friends:
			app = (MyApplication) getActivity().getApplication();
			// This local holds the token appended as the userId query value of the share page
			// opened for master users.
			String token = app.getUserToken();
			if (app.getUserToken() != null) {
				if (isMaster) {
					intent = new Intent(getActivity(), WebGoodsH5Activity.class);
					intent.putExtra(
							"linkUrl","https://h5.shop.example/share/shareToFriendPage.html?userId="
									+ token);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), ShowHtmlActivity.class);
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
			} else {
				toLogin();
			}
			break;
		// The only entry with no token check; it opens for signed-out users too.
		case R.id.ll_call_center:
			intent = new Intent(getActivity(), CallCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_daren:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), ShowHtmlActivity.class);
				// Non-masters get flag 0 and masters flag 1; the rules entry always sends 1.
				if (!isMaster) {
					intent.putExtra("flag", 0);
				} else {
					intent.putExtra("flag", 1);
				}
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_rules:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), ShowHtmlActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.ll_wallet:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				if (isMaster) {
					intent = new Intent(getActivity(), BalanceActivity.class);
					// The raw integer balance goes as an int extra, not the divided display value.
					intent.putExtra("balance", balance);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), ShowHtmlActivity.class);
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
			} else {
				toLogin();
			}
			break;
		case R.id.ll_fans:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				if (isMaster) {
					intent = new Intent(getActivity(), FansActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), ShowHtmlActivity.class);
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
			} else {
				toLogin();
			}
			break;
		case R.id.ll_sales:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				if (isMaster) {
					intent = new Intent(getActivity(), FansOrdersActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), ShowHtmlActivity.class);
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
			} else {
				toLogin();
			}
			break;
		case R.id.ll_my_groupbuy:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), GroupBuyingActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.fl_setting:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.fl_message:
			app = (MyApplication) getActivity().getApplication();
			if (app.getUserToken() != null) {
				intent = new Intent(getActivity(), MessageActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;
		}

	}

	private void toLogin() {
		intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Signs the parameters through RequestSigner using the application and posts them. The request
	 * is tagged with this fragment so onDestroy's cancelTag can drop it. onSuccess fills the
	 * views, onError only shows a toast, and onAfter ends the pull-to-refresh in both cases.
	 */
	private void requestUserInfo() {
		app = (MyApplication) getActivity().getApplication();
		Map<String, String> signParams = new HashMap<>();
		signParams = RequestSigner.addSignedUserStringParams(signParams, app);
		OkGo.post(userInfoUrl).params(signParams)
				.tag(this).execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						parseUserInfo(s, call, response);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						// After the fragment is detached getActivity returns null, and getString
						// would also fail, so the toast is skipped.
						if (getActivity() != null) {
							MyToast.showMessage(getActivity(), getString(R.string.please_check_the_network_or_try_again_later));
						}
					}

					@Override
					public void onAfter(@Nullable String s, @Nullable Exception e) {
						finishRefresh(s, e);
					}

					// Fills the views only when the body is non-blank and responseCode is 1. The
					// code is compared through its string form, so a numeric 1 and the string "1"
					// both pass; any other code leaves the views unchanged.
					private  void parseUserInfo(String s, Call call, Response response) {
						System.out.println("**输出个人信息**" + s);
						if (StringUtils.isNotBlank(s)) {
							Object responseCode = JsonUtils.parse(s, null,
									"responseCode", -1);
							if ("1".equals(responseCode + "")) {
								int waitPay = 0;
								int waitDelivery = 0;
								int delivered = 0;
								String image = null;
								String nickName = null;
								int countFans = 0;
								String parentName = null;
								int consumption = 0;
								// Keys are read in order. A JSONException stops at the failing
								// key, but the view update below still runs: earlier values are
								// kept, later locals stay 0 or null, and integral, balance and
								// isMaster keep their previous values. For example, if countFans
								// is missing, fans shows "0人" and sales shows 0.
								try {
									JSONObject jsonObj = new JSONObject(s)
											.getJSONObject("responseObj");
									waitPay = jsonObj.getInt("waitPay");
									waitDelivery = jsonObj.getInt("waitDelivery");
									delivered = jsonObj.getInt("delivered");
									image = jsonObj.getString("image");
									nickName = jsonObj.getString("nickName");
									integral = jsonObj.getInt("integral");
									balance = jsonObj.getInt("balance");
									// Null or absent flags leave both the field and the
									// application's copy as they were.
									if (!jsonObj.isNull("isShare")) {
										isShare = jsonObj.getBoolean("isShare");
										app.setShareBoardEnabled(isShare);
									}
									if (!jsonObj.isNull("isMaster")) {
										isMaster = jsonObj.getBoolean("isMaster");
										app.setMaster(isMaster);
									}
									countFans = jsonObj.getInt("countFans");
									consumption = jsonObj.getInt("consumption");
									if (!jsonObj.isNull("parentName")) {
										parentName = jsonObj.getString("parentName");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The image path from the reply is joined to the image host; the
								// default icon covers empty or failed loads.
								imageLoader.displayImage("http://img.shop.example" + image, avatarImage, avatarOptions);
								if (StringUtils.isNotBlank(nickName)) {
									nicknameText.setText(nickName);
								} else {
									nicknameText.setText("昵称暂无");
								}
								// The label follows the field, so it can reflect a value from an
								// earlier reply when this one omitted isMaster.
								if (isMaster) {
									expertText.setText("乐推达人");
								} else {
									expertText.setText("成为乐推达人");
								}
								// The server value is divided by 100 before formatting. For
								// example, 1250 becomes 12.5, which feeds both the header balance
								// and the wallet amount.
								String price = PriceFormatter.trimTrailingZeros(balance / 100d);
								balanceText.setText("余额" + price);
								moneyText.setText(price + "元");
								showBadge(waitPayCountText, waitPay);
								showBadge(waitDeliveryCountText, waitDelivery);
								showBadge(deliveredCountText, delivered);
								fansText.setText(countFans + "人");
								// Consumption uses the same divide-by-100 conversion; for example,
								// 3000 becomes 30.
								String tr = PriceFormatter.trimTrailingZeros(consumption / 100d);
								salesText.setText(tr + "元");
								// Cleared when there is no referrer, so a name from an earlier
								// user does not stay on screen.
								if (StringUtils.isNotBlank(parentName)) {
									recommendText.setText("你是由[" + parentName + "]推荐");
								} else {
									recommendText.setText("");
								}
							}
						}
					}

					// Called from onAfter, so it runs after both success and error and always
					// stops the pull indicator.
					private void finishRefresh(String s, Exception e) {
						scrollView.onRefreshComplete();
					}
				});
	}

	// Hides the badge for zero, caps the shown count at 99+
	private void showBadge(TextView textView, int number) {
		// Any nonzero value, including a negative one such as -1, is written as text and shown.
		if (number == 0) {
			textView.setVisibility(View.GONE);
		} else {
			if (number > 99) {
				textView.setText("99+");
			} else {
				textView.setText(number + "");
			}
			// Restored explicitly because an earlier call with zero may have set the badge to
			// GONE.
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		// Only the login/info visibility is refreshed here; no request is sent, so the figures
		// update only through broadcasts or a pull.
		super.onResume();
		// Starts page tracking for this fragment; onPause ends it under the same page name.
		MobclickAgent.onPageStart("PersonalFragment");
		app = (MyApplication) getActivity().getApplication();
		if (app.getUserToken() != null) {
			infoLayout.setVisibility(View.VISIBLE);
			loginText.setVisibility(View.GONE);
		} else {
			infoLayout.setVisibility(View.INVISIBLE);
			loginText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalFragment");
	}

	/**
	 * Puts the current date and time, in abbreviated form, into the pull header's last-updated
	 * label. It does nothing when the fragment is detached.
	 */
	private void updateRefreshTime(PullToRefreshBase<ScrollView> refreshView) {
		if (getActivity() != null) {
			String label = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_TIME);
			ILoadingLayout loadingLayoutProxy = refreshView
					.getLoadingLayoutProxy();
			loadingLayoutProxy.setLastUpdatedLabel(label);
		}
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered in initViews and cancels the requests tagged with this
		// fragment in requestUserInfo.
		getActivity().unregisterReceiver(refreshReceiver);
		OkGo.getInstance().cancelTag(this);
		super.onDestroy();
	}

}

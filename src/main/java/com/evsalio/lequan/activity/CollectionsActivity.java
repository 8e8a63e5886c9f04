/*
 * Shows the user's saved commodities and saved articles as two swipeable pages, each a paged
 * pull-to-refresh list filled by signed OkGo POST requests. The ViewPager, the tab headers and
 * currentTab are kept in step by onPageSelected, and onRefresh and onLoadMore read currentTab to
 * decide which list to reload or extend. A long press on a commodity opens a confirmation popup,
 * and the row is removed only after the cancel request answers with code 1. Each commodity row's
 * share button fills the share fields, then either opens a Umeng share board or shares directly.
 * The board's extra button saves server-supplied pictures to the gallery, copies text and offers
 * to open WeChat.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Article;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.ImageSaver;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.AuthPopup;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PromptPopup;
import com.evsalio.lequan.view.RatioImageView;
import com.evsalio.lequan.view.XListView;
import com.evsalio.lequan.view.XListView.OnXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionsActivity extends BaseActivity implements OnClickListener, OnXListViewListener {
	/**
	 * Tab indexes are also ViewPager page indexes, so they must match the order in which views are
	 * added to pageViews in initViews.
	 */
	public static final int TAB_COMMODITY = 0;
	public static final int TAB_ARTICLE = 1;

	private MyApplication app;
	private CustomLoadingDialog loadingDialog;
	private PromptPopup deleteDialog;
	private AuthPopup authDialog;

	/**
	 * Backs CommodityAdapter; the click handlers subtract one from the XListView position to index
	 * into this list.
	 */
	private List<Commodity> commodities;
	private List<Article> articles;
	private Intent intent;

	/**
	 * Index into commodities chosen by the last long press, read later by deleteCommodity when
	 * building the request and again in its success callback to remove the row.
	 */
	private int selectedPosition;
	/**
	 * The share fields are all written together by a row's share button and read afterwards by
	 * shareDirectly, the share board listener and downloadSharePictures, so they always describe
	 * the last commodity whose share button was tapped.
	 */
	private String shareCommodityId;
	private String shareImageUrl;
	private String shareTitle;
	private String shareDescription;
	private String shareWebUrl;
	private String copyText;

	private View commodityView;
	private View commodityIndicator;
	private View articleView;
	private View articleIndicator;
	private ViewPager viewPager;
	private List<View> pageViews;

	private TextView titleView;
	private TextView commodityTabText;
	private TextView articleTabText;
	private TextView commodityEmptyView;
	private TextView articleEmptyView;
	private LinearLayout commodityTab;
	private LinearLayout articleTab;

	private LinearLayout tipsLayout;
	private ImageView closeIcon;
	private XListView commodityList;
	private XListView articleList;
	private CommodityAdapter commodityAdapter;
	private ArticleAdapter articleAdapter;

	private DisplayImageOptions smallImageOptions;
	private DisplayImageOptions wideImageOptions;

	/**
	 * Set only by updateTabs; decides which list onRefresh and onLoadMore act on.
	 */
	private int currentTab = TAB_COMMODITY;
	/**
	 * Once the tips bar is closed this stays false, so later commodity loads do not show the bar
	 * again while this activity lives.
	 */
	private boolean showTips = true;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private String listUrl = "https://app.mall.example/collection/store/list.html?";
	private String collectionListUrl = "https://app.mall.example/community/getCollectionList.html?";
	private String cancelUrl = "https://app.mall.example/collection/store/cancle.html?";
	private String shareCommodityUrl = "https://app.mall.example/commodity/shareCommodity.html?";

	/**
	 * Only the very first commodity load shows the loading dialog, so later pull-to-refresh and
	 * load-more requests run without it.
	 */
	private boolean firstLoad = true;
	/**
	 * Set in downloadSharePictures' onSuccess and consumed and reset in its onAfter, which is
	 * where the clipboard copy and popup happen.
	 */
	private boolean pictureSaved = false;

	/**
	 * One-based number of the next page to request; each successful load increments it, and
	 * onRefresh resets it to 1.
	 */
	private int commodityPage = 1;
	private int articlePage = 1;

	// 分享时是否显示带图文分享按钮的分享面板
	private boolean useShareBoard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collections);
		app = (MyApplication) getApplication();
		// Read before initViews so the share buttons created by the adapter already see the final
		// choice between share board and direct share.
		useShareBoard = app.isShareBoardEnabled();
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_header);
		titleView.setText(getString(R.string.my_collections));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		commodityTab = (LinearLayout) findViewById(R.id.ll_commodity);
		commodityTab.setOnClickListener(this);
		commodityIndicator = findViewById(R.id.view_commodity);
		articleTab = (LinearLayout) findViewById(R.id.ll_article);
		articleTab.setOnClickListener(this);
		commodityTabText = (TextView) findViewById(R.id.tv_commodity);
		articleTabText = (TextView) findViewById(R.id.tv_article);
		articleIndicator = findViewById(R.id.view_article);

		// Both pages are inflated once and the same instances are reused by ViewPagerAdapter, so
		// the finds below can be done on them right away.
		commodityView = getLayoutInflater().inflate(R.layout.view_collection_commodity, null);
		articleView = getLayoutInflater().inflate(R.layout.view_collection_article, null);

		pageViews = new ArrayList<>();
		pageViews.add(commodityView);
		pageViews.add(articleView);

		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(TAB_COMMODITY);

		commodityEmptyView = (TextView) commodityView.findViewById(R.id.tv_no_data);
		articleEmptyView = (TextView) articleView.findViewById(R.id.tv_no_data);

		tipsLayout = (LinearLayout) commodityView.findViewById(R.id.layout_tips);
		closeIcon = (ImageView) commodityView.findViewById(R.id.iv_close);
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the tips bar and records the choice so loadCommodities will not show it
				// again.
				showTips = false;
				tipsLayout.setVisibility(View.GONE);
			}
		});

		commodities = new ArrayList<>();
		commodityList = (XListView) commodityView.findViewById(R.id.xlistview);
		commodityAdapter = new CommodityAdapter(this);
		commodityList.setAdapter(commodityAdapter);
		commodityList.setXListViewListener(this);
		// Load more starts enabled; loadCommodities turns it off when the last page arrives or the
		// list is empty.
		commodityList.setPullLoadEnable(true);

		commodityList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				intent = new Intent(CollectionsActivity.this, GoodDetailActivity.class);
				intent.putExtra("commodityId", commodities.get(position - 1).getId());
				startActivity(intent);
			}
		});

		commodityList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Stores the list index for deleteCommodity; a second long press while the popup
				// is showing just closes it instead of opening another.
				selectedPosition = position - 1;
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.hideWithAnimation(CollectionsActivity.this);
				} else {
					deleteDialog = new PromptPopup(CollectionsActivity.this, "是否确认删除?", "确认", confirmDeleteListener);
					deleteDialog.showAtLocation((View) findViewById(R.id.layout_activity),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return true;
			}
		});

		articles = new ArrayList<>();
		articleList = (XListView) articleView.findViewById(R.id.xlistview);
		articleAdapter = new ArticleAdapter(this);
		articleList.setAdapter(articleAdapter);
		articleList.setXListViewListener(this);
		articleList.setPullLoadEnable(true);

		articleList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Article article = articles.get(position - 1);
				// Articles with a blank id are ignored on click, so no page opens.
				if (StringUtils.isNotBlank(article.getId())) {
					intent = new Intent(CollectionsActivity.this, WebGoodsH5Activity.class);
					// The H5 page is addressed by the article id plus type=android and handed to
					// WebGoodsH5Activity as linkUrl.
					String linkUrl = "http://h5.mall.example/community/getCommunityApp.html?communityId="
							+ article.getId() + "&type=android";
					intent.putExtra("linkUrl", linkUrl);
					startActivity(intent);
				}
			}
		});

		// Both option sets keep decoded images out of memory cache but cache downloads on disk,
		// honour EXIF orientation, and show a placeholder when the URI is empty or loading fails;
		// they differ only in placeholder shape.
		smallImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();

		wideImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_loading_600_200)
				.showImageOnFail(R.drawable.image_loading_600_200).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();

		// Both lists are fetched up front so switching tabs shows data without waiting; when
		// offline only a toast appears and both lists stay empty.
		if (NetworkUtils.isNetworkConnected(this)) {
			loadCommodities();
			loadArticles();
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
	}

	/**
	 * Requests page commodityPage with ten items, appends the result to commodities and advances
	 * the page. For example with pages = 3, requests go out for pages 1, 2 and 3; after page 3
	 * arrives commodityPage equals totalPage, so load more is disabled, and the counter moves on
	 * to 4.
	 */
	private void loadCommodities() {
		app = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<>();
		params.put("pageSize", "10");
		params.put("pageNumber", commodityPage + "");
		// The signer returns the map to send, so the result replaces params instead of relying on
		// it being changed in place.
		params = RequestSigner.addSignedUserStringParams(params, app);
		OkGo.<String>post(listUrl)
				.params(params)
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						// Clears firstLoad before creating the dialog so only this first request
						// ever shows it from here.
						if (firstLoad) {
							firstLoad = false;
							loadingDialog = CustomLoadingDialog.createDialog(CollectionsActivity.this);
							loadingDialog.show();
						}
					}

					@Override
					public void onSuccess(String t, Call call, Response response) {
						// The parsed code is turned into a string so it can be compared with "1"
						// whatever type JsonUtils returns.
						String responseCode = JsonUtils.parse(t, null, "responseCode", -1) + "";
						if ("1".equals(responseCode)) {
							// Stays 0 if the JSON cannot be read, in which case the page check
							// below never matches and load more stays enabled.
							int totalPage = 0;
							try {
								JSONObject responseObj = new JSONObject(t).getJSONObject("responseObj");
								List<Commodity> tempList = (List<Commodity>) JsonUtils.parse(responseObj.toString(), new Commodity(),
										"list", 1);
								if (tempList != null) {
									commodities.addAll(tempList);
									// addAll has already copied the references into commodities,
									// so clearing the temporary list leaves the adapter's data
									// intact.
									tempList.clear();
								}
								totalPage = responseObj.getInt("pages");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Uses equality, so load more is switched off exactly when the page
							// just received is the last one reported by the server.
							if (commodityPage == totalPage) {
								commodityList.setPullLoadEnable(false);
							}
							commodityPage++;
							// With nothing saved the list is hidden and the empty text shown;
							// otherwise the tips bar may reappear and the adapter is refreshed.
							if (commodities == null || commodities.size() == 0) {
								commodityList.setPullLoadEnable(false);
								commodityEmptyView.setVisibility(View.VISIBLE);
								commodityList.setVisibility(View.GONE);
							} else {
								if (showTips) {
									tipsLayout.setVisibility(View.VISIBLE);
								}
								commodityEmptyView.setVisibility(View.GONE);
								commodityList.setVisibility(View.VISIBLE);
								commodityAdapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onAfter(String s, Exception e) {
						// onAfter runs after both success and error, so the pull and load-more
						// animations always stop and the dialog, if one exists, is dismissed.
						finishRefresh(commodityList);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(CollectionsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
					}
				});

	}

	/**
	 * Same paging scheme as loadCommodities, but the page key is pageNum, the items come from
	 * communityList, no loading dialog is shown, and code -1 shows the server's message.
	 */
	private void loadArticles() {
		Map<String, String> params = new HashMap<>();
		params.put("pageSize", "10");
		params.put("pageNum", articlePage + "");
		params = RequestSigner.addSignedUserStringParams(params, app);
		OkGo.<String>post(collectionListUrl)
				.params(params)
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
						if ("1".equals(responseCode)) {
							try {
								int totalPage = 0;
								JSONObject responseObj = new JSONObject(s).getJSONObject("responseObj");
								List<Article> tempList = (List<Article>) JsonUtils.parse(responseObj.toString(), new Article(),
										"communityList", 1);
								if (tempList != null) {
									articles.addAll(tempList);
									tempList.clear();
								}
								totalPage = responseObj.getInt("pages");
								// Load more is disabled when this page equals the reported page
								// count; the counter is advanced afterwards so the next load asks
								// for the following page.
								if (articlePage == totalPage) {
									articleList.setPullLoadEnable(false);
								}
								articlePage++;
								if (articles == null || articles.size() == 0) {
									articleList.setPullLoadEnable(false);
									articleEmptyView.setVisibility(View.VISIBLE);
									articleList.setVisibility(View.GONE);
								} else {
									articleEmptyView.setVisibility(View.GONE);
									articleList.setVisibility(View.VISIBLE);
									articleAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if ("-1".equals(responseCode)) {
							// For code -1 the server's responseMsg text is shown as is; any other
							// code shows a generic unknown-error toast.
							String responseMsg = JsonUtils.parse(s, null, "responseMsg", -1) + "";
							MyToast.showMessage(CollectionsActivity.this, responseMsg);
						} else {
							MyToast.showMessage(CollectionsActivity.this, getString(R.string.unknown_error));
						}
					}

					@Override
					public void onAfter(String s, Exception e) {
						finishRefresh(articleList);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(CollectionsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
					}
				});
	}

	/**
	 * Sends the id of the commodity at selectedPosition; the local row is removed only when the
	 * server answers with code 1, so on failure the list is left unchanged.
	 */
	private void deleteCommodity() {
		app = (MyApplication) getApplication();
		Map<String, String> params = new HashMap<>();
		params.put("commodityId", commodities.get(selectedPosition).getId());
		params = RequestSigner.addSignedUserStringParams(params, app);

		OkGo.<String>post(cancelUrl)
				.params(params)
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						// Reuses the dialog created by the first commodity load when there is one,
						// creating it only if none exists yet.
						if (loadingDialog == null) {
							loadingDialog = CustomLoadingDialog.createDialog(CollectionsActivity.this);
						}
						loadingDialog.show();
					}

					@Override
					public void onSuccess(String t, Call call, Response response) {
						String responseCode = JsonUtils.parse(t, null, "responseCode", -1) + "";
						if ("1".equals(responseCode)) {
							// Removes by index, so selectedPosition must still point at the row
							// that was long-pressed when the answer arrives.
							commodities.remove(selectedPosition);
							if (commodities.size() == 0) {
								// When the last item is deleted the tips bar is hidden together
								// with the list and the empty text is shown.
								tipsLayout.setVisibility(View.GONE);
								commodityEmptyView.setVisibility(View.VISIBLE);
								commodityList.setVisibility(View.GONE);
							} else {
								commodityEmptyView.setVisibility(View.GONE);
								commodityList.setVisibility(View.VISIBLE);
							}
							commodityAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onAfter(String s, Exception e) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(CollectionsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
					}
				});

	}

	/**
	 * Asks the server for the share pictures of shareCommodityId (sent under the key CommodityId),
	 * whose responseObj is a list of Base64 strings. Each non-blank entry is decoded to a bitmap
	 * and saved to the gallery through ImageSaver; a non-empty list sets pictureSaved so onAfter
	 * copies the text and shows the popup.
	 */
	private void downloadSharePictures() {
		Map<String, String> params = new HashMap<>();
		params.put("CommodityId", shareCommodityId);
		params = RequestSigner.addSignedUserStringParams(params, app);
		OkGo.<String>post(shareCommodityUrl)
				.params(params)
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String t, Call call, Response response) {
						String responseCode = JsonUtils.parse(t, null, "responseCode", -1) + "";
						if ("1".equals(responseCode)) {
							List<String> list = (List<String>) JsonUtils.parse(t, new String(), "responseObj", 1);
							if (list != null && list.size() > 0) {
								for (int i = 0, size = list.size(); i < size; i++) {
									String item = list.get(i);
									if (StringUtils.isNotBlank(item)) {
										// Base64.DEFAULT accepts the standard alphabet and
										// tolerates line breaks in the encoded text.
										byte[] byteArray = Base64.decode(item, Base64.DEFAULT);
										Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
										ImageSaver.saveToGallery(CollectionsActivity.this, bitmap);
									}
								}
								// Set whenever the list was non-empty, even if every entry was
								// blank and nothing was saved.
								pictureSaved = true;
							}
						} else if ("-1".equals(responseCode)) {
							String responseMsg = JsonUtils.parse(t, null, "responseMsg", -1) + "";
							MyToast.showMessage(CollectionsActivity.this, responseMsg);
						} else {
							MyToast.showMessage(CollectionsActivity.this, getString(R.string.unknown_error));
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						if (loadingDialog == null) {
							loadingDialog = CustomLoadingDialog.createDialog(CollectionsActivity.this);
						}
						loadingDialog.show();
					}

					@Override
					public void onAfter(String s, Exception e) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						// Runs after the loading dialog is dismissed, so the popup is not covered;
						// the flag is reset first so a later request starts clean.
						if (pictureSaved) {
							pictureSaved = false;
							// A null or blank description is replaced by an empty string before it
							// is put on the clipboard.
							if (!StringUtils.isNotBlank(copyText)) {
								copyText = "";
							}
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							// The commodity description goes onto the clipboard as plain text
							// under the label shareText, ready to paste after the saved pictures.
							clipboard.setPrimaryClip(ClipData.newPlainText("shareText", copyText));
							showWeChatAuthDialog();
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(CollectionsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
					}
				});

	}

	/**
	 * Toggles the popup: when it is already showing it is hidden, otherwise a new one is built
	 * with the text and button label and the open listener.
	 */
	private void showWeChatAuthDialog() {
		if (authDialog != null && authDialog.isShowing()) {
			authDialog.hideWithAnimation(this);
		} else {
			String contentTxt = getString(R.string.auth_content_6);
			String btnTxt = getString(R.string.auth_title_2);
			authDialog = new AuthPopup(this, 2, contentTxt, 1, btnTxt, openWeChatListener);
			authDialog.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	// 打开微信Listener
	private OnClickListener openWeChatListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the app's launcher activity by explicit component, and catches
			// ActivityNotFoundException, which is thrown when that app is not installed, to show a
			// toast instead.
			try {
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// FLAG_ACTIVITY_NEW_TASK makes the other app open in its own task rather than on
				// top of this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cmp);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				MyToast.showMessage(CollectionsActivity.this, "暂未发现微信");
				e.printStackTrace();
			}
			// The popup is hidden whether or not the launch succeeded.
			authDialog.hideWithAnimation(CollectionsActivity.this);
		}
	};

	/**
	 * Lists five platforms plus one custom button whose keyword is share_picture_with_text; every
	 * tap on the board is routed to shareBoardListener.
	 */
	private void openShareBoard() {
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.addButton("share_picture_with_text", "share_picture_with_text", "ic_share_img_text", "ic_share_img_text")
				.setShareboardclickCallback(shareBoardListener).open();
	}

	/**
	 * Attaches both an image and a web link built from the share fields, using the same image URL
	 * for the picture and its thumbnail, and reports the outcome to umShareListener.
	 */
	private void shareDirectly() {
		UMImage image = new UMImage(this, shareImageUrl);
		UMImage thumb = new UMImage(this, shareImageUrl);
		image.setThumb(thumb);
		UMWeb web = new UMWeb(shareWebUrl);
		web.setTitle(shareTitle);
		web.setThumb(thumb);
		web.setDescription(shareDescription);
		new ShareAction(this)
				.withMedia(image)
				.withMedia(web)
				.withText(shareDescription)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.setCallback(umShareListener).open();
	}

	private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia) {
			// A null SHARE_MEDIA means a custom button was tapped, and the keyword identifies
			// which one; only share_picture_with_text is handled.
			if (shareMedia == null) {
				if (snsPlatform.mKeyword.equals("share_picture_with_text")) {
					// Asks checkPermission for WRITE_EXTERNAL_STORAGE with request code 1, passing
					// one Runnable that downloads the pictures and one that shows a cancel toast.
					checkPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
						@Override
						public void run() {
							downloadSharePictures();
						}
					}, new Runnable() {
						@Override
						public void run() {
							MyToast.showMessage(CollectionsActivity.this, "取消图文分享");
						}
					});
				}
			} else {
				// Builds the same image and link content as shareDirectly, but sends it straight
				// to the platform chosen on the board with share() instead of opening a panel.
				UMImage image = new UMImage(CollectionsActivity.this, shareImageUrl);
				UMImage thumb = new UMImage(CollectionsActivity.this, shareImageUrl);
				image.setThumb(thumb);
				UMWeb web = new UMWeb(shareWebUrl);
				web.setTitle(shareTitle);
				web.setThumb(thumb);
				web.setDescription(shareDescription);
				new ShareAction(CollectionsActivity.this)
						.setPlatform(shareMedia)
						.setCallback(umShareListener)
						.withMedia(image)
						.withMedia(web)
						.withText(shareDescription)
						.share();
			}
		}

	};

	/**
	 * Only success and cancel produce toasts; an error is written to the log and the user sees
	 * nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			MyToast.showMessage(CollectionsActivity.this, "分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			MyToast.showMessage(CollectionsActivity.this, "分享取消");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the Umeng share API can complete shares and logins that went through
		// other apps' activities.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	// 删除物品Listener
	private OnClickListener confirmDeleteListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (NetworkUtils.isNetworkConnected(CollectionsActivity.this)) {
				deleteCommodity();
			} else {
				MyToast.showMessage(CollectionsActivity.this, getString(R.string.network_is_not_connected));
			}
			// The popup is hidden whether the delete was sent or the offline toast was shown.
			deleteDialog.hideWithAnimation(CollectionsActivity.this);
		}
	};

	@Override
	public void onClick(View v) {
		// Tab clicks only move the pager; colours and currentTab change later through
		// onPageSelected.
		switch (v.getId()) {
		case R.id.ll_commodity:
			viewPager.setCurrentItem(TAB_COMMODITY);
			break;
		case R.id.ll_article:
			viewPager.setCurrentItem(TAB_ARTICLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0 selects the commodity tab and any other index the article tab; the selected tab gets
	 * red text and a red indicator, the other the plain colours.
	 */
	private void updateTabs(int index) {
		if (index == 0) {
			currentTab = TAB_COMMODITY;
			commodityTabText.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
			articleTabText.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
			commodityIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_red));
			articleIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_bg));

		} else {
			currentTab = TAB_ARTICLE;
			commodityTabText.setTextColor(ContextCompat.getColor(this, R.color.lequan_header_title));
			articleTabText.setTextColor(ContextCompat.getColor(this, R.color.lequan_red));
			commodityIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_bg));
			articleIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.lequan_red));
		}
	}

	/**
	 * Stops both the refresh and load-more animations, since either may be running, then stamps
	 * the list with the current date and time in abbreviated form.
	 */
	private void finishRefresh(XListView list) {
		list.stopRefresh();
		list.stopLoadMore();
		String date = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list.setRefreshTime(date);
	}

	/**
	 * Does the same as finishRefresh(XListView) but picks the list from currentTab.
	 */
	private void finishRefresh() {
		if (currentTab == TAB_COMMODITY) {
			commodityList.stopRefresh();
			commodityList.stopLoadMore();
			if (this != null) {
				String date = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				commodityList.setRefreshTime(date);
			}
		} else {
			articleList.stopRefresh();
			articleList.stopLoadMore();
			if (this != null) {
				String date = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				articleList.setRefreshTime(date);
			}
		}

	}

	@Override
	public void onRefresh() {
		if (NetworkUtils.isNetworkConnected(this)) {
			if (currentTab == TAB_COMMODITY) {
				// The list is cleared and the adapter notified before the request, so the old rows
				// disappear at once.
				commodities.clear();
				commodityAdapter.notifyDataSetChanged();
				commodityPage = 1;
				// Load more is re-enabled because reaching the last page earlier may have turned
				// it off.
				commodityList.setPullLoadEnable(true);
				loadCommodities();
			} else {
				articles.clear();
				articleAdapter.notifyDataSetChanged();
				articlePage = 1;
				articleList.setPullLoadEnable(true);
				loadArticles();
			}
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
	}

	/**
	 * Requests the next page using the stored page counter of the current tab without clearing
	 * anything.
	 */
	@Override
	public void onLoadMore() {
		if (NetworkUtils.isNetworkConnected(this)) {
			if (currentTab == TAB_COMMODITY) {
				loadCommodities();
			} else {
				loadArticles();
			}
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key release first closes an open delete popup, then an open auth popup, consuming
		// the event; otherwise normal handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && deleteDialog != null
				&& deleteDialog.isShowing()) {
			deleteDialog.hideWithAnimation(this);
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && authDialog != null
				&& authDialog.isShowing()) {
			authDialog.hideWithAnimation(this);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the Umeng share resources, then cancels every request tagged with this activity so
		// no callback touches the views after destruction.
		UMShareAPI.get(this).release();
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * Each page object is the view itself, which is why isViewFromObject compares by identity and
	 * the same instances are added and removed.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
	}

	/**
	 * Only page selection matters; it keeps the tab styling and currentTab in step with swipes as
	 * well as tab clicks.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			updateTabs(position);
		}
	}

	/**
	 * Uses the view-holder pattern: a recycled row keeps its CommodityHolder as tag so the finds
	 * run only once per row view.
	 */
	private class CommodityAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private CommodityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commodities == null ? 0 : commodities.size();
		}

		@Override
		public Object getItem(int position) {
			return commodities == null ? null : commodities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommodityHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_my_collections, parent, false);
				holder = new CommodityHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				holder.shareView = (ImageView) convertView.findViewById(R.id.iv_share);
				convertView.setTag(holder);
			} else {
				holder = (CommodityHolder) convertView.getTag();
			}
			// The regex matches the last dot, so "/a/b.jpg" becomes "/a/b_400x400.jpg"; a path
			// with no dot is left unchanged.
			String uri = commodities.get(position).getCommodityImages();
			if (uri != null) {
				String middleUri = uri.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
				imageLoader.displayImage("http://img.mall.example" + middleUri, holder.imageView, smallImageOptions);
			} else {
				imageLoader.displayImage("http://img.mall.example" + uri, holder.imageView, smallImageOptions);
			}
			holder.descView.setText(commodities.get(position).getCommodityName());
			// The integer price is divided by 100.0, so 1999 becomes 19.99 before PriceFormatter
			// formats it.
			int temp = commodities.get(position).getCprice();
			double price = (temp / 100.0);
			holder.priceView.setText("￥" + PriceFormatter.trimTrailingZeros(price));
			// The listener is set again on every bind because rows are recycled; the final
			// position captured here picks the commodity shared.
			holder.shareView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 分享
					shareCommodityId = commodities.get(position).getId();
					// The shared image uses the stored image path without the size suffix added
					// for the list thumbnail.
					shareImageUrl = "http://img.mall.example" + commodities.get(position).getCommodityImages();
					shareTitle = getString(R.string.share_app_name);
					shareDescription = commodities.get(position).getCommodityName();
					shareWebUrl = "http://h5.mall.example/commodity/detail.html?c=" + commodities.get(position).getId();
					copyText = commodities.get(position).getDescription();
					if (useShareBoard) {
						openShareBoard();
					} else {
						shareDirectly();
					}

				}
			});
			return convertView;
		}

		class CommodityHolder {
			private ImageView imageView;
			private TextView descView;
			private TextView priceView;
			private ImageView shareView;
		}

	}

	/**
	 * Shows two row layouts chosen by each article's community type, each recycled separately;
	 * ListView requires every type to lie between 0 and getViewTypeCount() - 1, that is 0 or 1
	 * here.
	 */
	private class ArticleAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArticleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return articles == null ? 0 : articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles == null ? null : articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return articles.get(position).getCommunityType();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleType0Holder holder0 = null;
			ArticleType1Holder holder1 = null;
			String title = articles.get(position).getTitle();
			String subTitle = articles.get(position).getSubTitle();
			String uri = articles.get(position).getListImg();
			int like = articles.get(position).getLikeCount();
			// The type decides both the layout inflated and the holder class stored in the tag, so
			// a recycled view always carries the holder that matches its type.
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 0:
					holder0 = new ArticleType0Holder();
					convertView = inflater.inflate(R.layout.item_article_type0, parent, false);
					holder0.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder0.subTitleView = (TextView) convertView.findViewById(R.id.tv_subTitle);
					holder0.imageView = (RatioImageView) convertView.findViewById(R.id.iv_img);
					holder0.likeView = (TextView) convertView.findViewById(R.id.tv_like);
					convertView.setTag(holder0);
					break;
				case 1:
					holder1 = new ArticleType1Holder();
					convertView = inflater.inflate(R.layout.item_article_type1, parent, false);
					holder1.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder1.subTitleView = (TextView) convertView.findViewById(R.id.tv_subTitle);
					holder1.imageView = (RatioImageView) convertView.findViewById(R.id.iv_img);
					holder1.likeView = (TextView) convertView.findViewById(R.id.tv_like);
					convertView.setTag(holder1);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
					holder0 = (ArticleType0Holder) convertView.getTag();
					break;
				case 1:
					holder1 = (ArticleType1Holder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			switch (type) {
			case 0:
				holder0.titleView.setText(title);
				holder0.subTitleView.setText(subTitle);
				if (uri != null) {
					// Type 0 rows get the wide 750x375 image with the wide placeholder; type 1
					// rows below get 400x300 with the small one.
					String middleUri = uri.replaceFirst("\\.(?=[^.]*$)", "_750x375.");
					imageLoader.displayImage("http://img.mall.example" + middleUri, holder0.imageView, wideImageOptions);
				} else {
					imageLoader.displayImage("http://img.mall.example" + uri, holder0.imageView, wideImageOptions);
				}
				holder0.likeView.setText("点赞数" + like);
				break;
			case 1:
				holder1.titleView.setText(title);
				holder1.subTitleView.setText(subTitle);
				if (uri != null) {
					String middleUri = uri.replaceFirst("\\.(?=[^.]*$)", "_400x300.");
					imageLoader.displayImage("http://img.mall.example" + middleUri, holder1.imageView, smallImageOptions);
				} else {
					imageLoader.displayImage("http://img.mall.example" + uri, holder1.imageView, smallImageOptions);
				}
				holder1.likeView.setText("点赞数" + like);
				break;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Has the same fields as ArticleType0Holder but is a separate class, so each holder is
		 * cast back to the layout it was created for.
		 */
		class ArticleType1Holder {
			private TextView titleView;
			private TextView subTitleView;
			private RatioImageView imageView;
			private TextView likeView;
		}

		class ArticleType0Holder {
			private TextView titleView;
			private TextView subTitleView;
			private RatioImageView imageView;
			private TextView likeView;
		}
	}

}

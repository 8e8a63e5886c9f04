/*
 * Shows a paged, pull-to-refresh list of community articles, ten per page, and opens
 * ArticleDetailActivity with the tapped Article. onRefresh clears the list, resets the page
 * counter and fetches page 1. onLoadMore fetches whatever page the counter holds. loadArticles
 * appends the results, advances articlePage and turns off load-more once the server's page count
 * is reached. ArticleAdapter draws each row with one of two layouts chosen by the article's
 * communityType and loads a size-suffixed list image. Every request is tagged with the activity
 * and cancelled in onDestroy.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.entity.Article;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RatioImageView;
import com.evsalio.lequan.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 返佣社区：文章列表，点击打开文章详情
 */
public class CommunityActivity extends BaseActivity implements XListView.OnXListViewListener {

	private TextView headerView;
	private XListView articleList;
	private TextView emptyView;
	private ArticleAdapter articleAdapter;
	/**
	 * Shared by the click handler, the adapter and loadArticles; it only grows between refreshes.
	 */
	private List<Article> articles = new ArrayList<>();
	/**
	 * The next page to request, starting at 1; loadArticles advances it only after a successful
	 * parse.
	 */
	private int articlePage = 1;
	private Intent intent;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;
	private String articleListUrl = "http://app.mall.example/community/getCommunityList.html?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);

		initHeader();
		initViews();
	}

	private void initHeader() {
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.community));
	}

	private void initViews() {
		emptyView = (TextView) findViewById(R.id.tv_no_data);
		articleList = (XListView) findViewById(R.id.xlistview);
		articleAdapter = new ArticleAdapter(this);
		articleList.setAdapter(articleAdapter);
		articleList.setXListViewListener(this);
		articleList.setPullLoadEnable(true);
		// 列表有一个下拉刷新的头部，位置需减一
		articleList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A new intent is built on each tap, carrying the tapped Article under the key
				// "article".
				intent = new Intent(CommunityActivity.this, ArticleDetailActivity.class);
				intent.putExtra("article", articles.get(position - 1));
				startActivity(intent);
			}
		});
		// Disk cache only, no memory cache; the same placeholder is used for a null URI and for a
		// failed load, which covers rows without a list image.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();
		// The first page is loaded through onRefresh, so the connectivity check and the state
		// reset also apply to the initial load.
		onRefresh();
	}

	private void loadArticles() {
		Map<String, String> params = new HashMap<>();
		params.put("pageSize", "10");
		params.put("pageNum", articlePage + "");
		OkGo.<String>post(articleListUrl)
				.params(RequestSigner.addCommonStringParams(params))
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						// The parsed code is turned into text, so a numeric 1 and a string "1"
						// both count as success.
						String responseCode = JsonUtils.parse(s, null, "responseCode", -1) + "";
						if ("1".equals(responseCode)) {
							try {
								JSONObject responseObj = new JSONObject(s).getJSONObject("responseObj");
								// Parses the communityList array inside responseObj into Article
								// instances, using a blank Article as the template.
								List<Article> tempList = (List<Article>) JsonUtils.parse(responseObj.toString(), new Article(),
										"communityList", 1);
								if (tempList != null) {
									articles.addAll(tempList);
								}
								// For example, when pages is 3, the response for page 3 switches
								// load-more off and articlePage becomes 4.
								if (articlePage >= responseObj.getInt("pages")) {
									articleList.setPullLoadEnable(false);
								}
								articlePage++;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This runs even after a parse error, so the empty view reflects
							// whatever articles are held.
							emptyView.setVisibility(articles.size() == 0 ? View.VISIBLE : View.GONE);
							articleAdapter.notifyDataSetChanged();
						} else {
							// On a non-success code the list and the page counter are left as they
							// were, and the server's responseMsg is shown.
							MyToast.showMessage(CommunityActivity.this, JsonUtils.parse(s, null, "responseMsg", -1) + "");
						}
					}

					@Override
					public void onAfter(String s, Exception e) {
						articleList.stopRefresh();
						articleList.stopLoadMore();
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						MyToast.showMessage(CommunityActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
					}
				});
	}

	@Override
	public void onRefresh() {
		if (NetworkUtils.isNetworkConnected(this)) {
			// Clearing and notifying before the request removes the old rows right away instead of
			// when the reply arrives.
			articles.clear();
			articleAdapter.notifyDataSetChanged();
			articlePage = 1;
			// Re-enables load-more, which loadArticles may have switched off after the last page.
			articleList.setPullLoadEnable(true);
			loadArticles();
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtils.isNetworkConnected(this)) {
			// Does not reset anything; it relies on articlePage as left by the last successful
			// load.
			loadArticles();
		} else {
			MyToast.showMessage(this, getString(R.string.network_is_not_connected));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag keeps pending callbacks from touching views after the activity is
		// gone.
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * 文章：communityType 0 大图，1 小图
	 */
	private class ArticleAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private ArticleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// communityType must be 0 or 1, because getViewTypeCount reports two types and
			// ListView accepts types only in that range.
			return articles.get(position).getCommunityType();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleHolder holder;
			int type = getItemViewType(position);
			if (convertView == null) {
				// A recycled convertView always comes from the same view type, so its holder
				// matches the layout chosen here.
				convertView = inflater.inflate(type == 0 ? R.layout.item_article_type0 : R.layout.item_article_type1, parent, false);
				holder = new ArticleHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.subTitleView = (TextView) convertView.findViewById(R.id.tv_subTitle);
				holder.imageView = (RatioImageView) convertView.findViewById(R.id.iv_img);
				holder.likeView = (TextView) convertView.findViewById(R.id.tv_like);
				convertView.setTag(holder);
			} else {
				holder = (ArticleHolder) convertView.getTag();
			}
			Article article = articles.get(position);
			holder.titleView.setText(article.getTitle());
			holder.subTitleView.setText(article.getSubTitle());
			holder.likeView.setText("点赞数" + article.getLikeCount());
			if (article.getListImg() != null) {
				// The regex matches only the last dot; with type 0, "/p/a.jpg" becomes
				// "/p/a_750x375.jpg". A path without a dot is left unchanged.
				String size = type == 0 ? "_750x375." : "_400x300.";
				imageLoader.displayImage("http://img.mall.example" + article.getListImg().replaceFirst("\\.(?=[^.]*$)", size), holder.imageView, imageOptions);
			} else {
				// Passing null makes the loader show the empty-URI placeholder instead of an image
				// left over in a recycled row.
				imageLoader.displayImage(null, holder.imageView, imageOptions);
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ArticleHolder {
		TextView titleView;
		TextView subTitleView;
		RatioImageView imageView;
		TextView likeView;
	}
}

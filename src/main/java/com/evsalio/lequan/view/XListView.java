/*
 * ListView with pull-down refresh and pull-up load-more, both driven from onTouchEvent. Finger
 * moves at the top grow the header's visible height, and moves at the bottom grow the footer's
 * bottom margin, each by 1/1.8 of the finger travel. On release, a stretch past the header height
 * or past 50 px starts the matching callback, and a Scroller springs the view back, stepped by
 * computeScroll. Callers end each operation with stopRefresh or stopLoadMore, which clear the busy
 * flags that block repeat triggers.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 支持下拉刷新、上拉加载更多的ListView
 * 头部(XListViewHeader)占列表第0行，底部(XListViewFooter)在setAdapter时加到最后
 */
public class XListView extends ListView {

	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;		//回弹时长
	private final static int PULL_LOAD_MORE_DELTA = 50;	//上拉超过此距离松开即加载更多
	/**
	 * A 90 px finger move stretches the header or footer by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;		//手指移动距离与头部/底部伸展距离之比

	/**
	 * -1 means no gesture is in progress.
	 */
	private float lastY = -1;
	private Scroller scroller;
	/**
	 * Selects whether the running Scroller animation drives the header or the footer; a new reset
	 * overwrites it.
	 */
	private int scrollBack;
	private OnXListViewListener listViewListener;

	private XListViewHeader headerView;
	private View headerContent;
	private TextView headerTimeView;
	/**
	 * Pixel threshold for starting a refresh, and the header's resting height while a refresh
	 * runs.
	 */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh; it blocks a second refresh and keeps the header
	 * open at headerHeight.
	 */
	private boolean pullRefreshing = false;

	private XListViewFooter footerView;
	private boolean footerAdded = false;
	private boolean enablePullLoad = false;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable(true); startLoadMore ignores
	 * calls while it is set.
	 */
	private boolean pullLoading = false;

	/**
	 * 下拉刷新、上拉加载更多的监听器
	 */
	public interface OnXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		headerView = new XListViewHeader(context);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// Added as a non-selectable header with no data, which makes it list position 0.
		addHeaderView(headerView, null, false);
		footerView = new XListViewFooter(context);
		// Hidden until setPullLoadEnable(true) shows it.
		footerView.hide();
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证在最后
		if (!footerAdded) {
			// The flag stops a second setAdapter call from adding the footer again. Adding it
			// before super.setAdapter also meets the older ListView rule that footers come before
			// the adapter.
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(OnXListViewListener listener) {
		listViewListener = listener;
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Only the header's inner content is hidden; the header view stays in the list.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 开启或关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Clears any leftover loading state, so the footer accepts a new pull.
			pullLoading = false;
			footerView.show();
			footerView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			footerView.hide();
		}
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (pullRefreshing) {
			pullRefreshing = false;
			headerView.setState(XListViewHeader.STATE_NORMAL);
			// With pullRefreshing now false, resetHeaderHeight animates the header down to 0.
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		headerTimeView.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN set a start point, the current position becomes the start, so the
		// first move gives deltaY 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw screen coordinates keep the delta steady while the list content moves under
				// the finger.
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header wins over the footer. At the top of the list, pulling down grows the
				// header, and pushing up shrinks it while part of it still shows.
				if (enablePullRefresh && getFirstVisiblePosition() == 0
						&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1
						&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
					// Negated so that moving the finger up, a negative deltaY, grows the footer
					// margin.
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// Any action other than down or move, such as up or cancel, ends the gesture:
				// lastY is cleared and a trigger is decided before the spring-back.
				lastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// With headerHeight 60 px, releasing at height 75 starts a refresh and the
					// header springs back to 60; releasing at 50 collapses it to 0.
					if (enablePullRefresh && !pullRefreshing && headerView.getVisiableHeight() > headerHeight) {
						startRefresh();
					}
					resetHeaderHeight();
				}
				if (getLastVisiblePosition() == getCount() - 1) {
					// A footer margin above 50 px at release starts loading; the margin springs
					// back to 0 either way.
					if (enablePullLoad && footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		// Calling super keeps normal list scrolling and item clicks working alongside the
		// stretching.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value to the header or the footer and posts
		// another redraw until the animation ends.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private void updateHeaderHeight(float delta) {
		// The delta is cast to int, so finger moves under 1.8 px add nothing.
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		if (!pullRefreshing) {
			// The state is left alone during a refresh, so the loading look stays.
			headerView.setState(headerView.getVisiableHeight() > headerHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to its top row while the header grows.
		setSelection(0);
	}

	/**
	 * 头部回弹：刷新中停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		// Nothing to animate when the header is collapsed, or when a refresh is running and the
		// header is already at or below its resting height.
		if (height == 0 || (pullRefreshing && height <= headerHeight)) {
			return;
		}
		int finalHeight = pullRefreshing ? headerHeight : 0;
		scrollBack = SCROLLBACK_HEADER;
		// startScroll takes a start value and a delta. At height 100 while refreshing, with
		// headerHeight 60, it animates from 100 by -40.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The sum comes first, so READY or NORMAL reflects the new margin: margin 40 plus 20 gives
		// 60, above 50, so READY.
		int height = footerView.getBottomMargin() + (int) delta;
		if (!pullLoading) {
			footerView.setState(height > PULL_LOAD_MORE_DELTA
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		footerView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		pullRefreshing = true;
		headerView.setState(XListViewHeader.STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Protects both the release path and footer taps from loading while load-more is disabled
		// or a load is already running.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footerView.setState(XListViewFooter.STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}
}

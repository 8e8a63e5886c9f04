/*
 * Provides pull-to-refresh for a LinearLayout whose first child is a header inflated in the
 * constructor and whose second child is the content. onInterceptTouchEvent takes over a downward
 * drag once the content is scrolled to its top, and onTouchEvent then moves the header by changing
 * its top margin. On release, the header either animates to fully shown and calls the refresh
 * listener, or slides back out of sight. The Scroller animations are applied frame by frame in
 * computeScroll. Callers must call finishRefresh after refreshing, to hide the header and allow
 * the next refresh callback.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 *  描述:实现下拉刷新的自定义控件
 */

public class RefreshableView extends LinearLayout {
    private static final String TAG = "RefreshableView";
    //刷新View隐藏时的顶部Margin值
    private int hiddenMargin = -60;
    /**
     * Last raw Y seen, shared by the intercept and touch handlers so that each move is measured
     * against the previous event.
     */
    private int lastTouchY;
    private Scroller scroller;
    private TextView timeView, hintView;
    private ProgressBar progressBar;
    private ImageView arrowView;
    private String releaseText, pullDownText;
    private OnRefreshListener refreshListener;
    private View headerView;
    private Context context;
    private int firstInput;
    private Long lastRefreshTime = null;
    private boolean locked = false;
    private boolean refreshEnabled = true;
    /**
     * True from the listener call until finishRefresh, so further releases during a refresh do not
     * call the listener again.
     */
    private boolean refreshing = false;

    public RefreshableView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    // 初始化view
    private void initViews() {
        scroller = new Scroller(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
        arrowView = (ImageView) headerView.findViewById(R.id.indicator);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress);
        hintView = (TextView) headerView.findViewById(R.id.refresh_hint);
        timeView = (TextView) headerView.findViewById(R.id.refresh_time);
        // Header height equals the size of the hidden margin, so a top margin of -60 places it
        // just above the visible area and a margin of 0 shows it fully.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, -hiddenMargin);
        lp.topMargin = hiddenMargin;
        lp.gravity = Gravity.CENTER;
        addView(headerView, lp);
        pullDownText = context.getResources().getString(R.string.refresh_down_text);
        releaseText = context.getResources().getString(R.string.refresh_release_text);
    }

    private void setRefreshText(String status) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "ACTION_UP");
                onTouchRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "ACTION_MOVE");
                int topMargin = touchY - lastTouchY;
                // Each move pulls the header by its delta while refresh is enabled; the locked
                // check lets only small downward deltas of 0 to 5 through while locked.
                if (refreshEnabled && (topMargin < 6 && topMargin > -1 || !locked)) {
                    pullHeader(topMargin);   //下拉举动
                }
                lastTouchY = touchY;
                break;
        }
        // Always consumes the event, so the following move and up events keep reaching this view.
        return true;
    }

    /**
     * 松手的时候，决定显示刷新或者隐藏
     */
    private void onTouchRelease() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        Log.i(TAG, "fling()" + lp.topMargin);
        // Any positive margin, meaning the header was pulled fully into view, starts a refresh;
        // any other margin slides the header away.
        if (lp.topMargin > 0 && refreshEnabled) showRefreshing();
        else hideHeader();
    }

    private void hideHeader() {
        int topMargin = ((LayoutParams) headerView.getLayoutParams()).topMargin;
        // The scroll delta is the fixed -60, not the distance to the hidden position, so from -20
        // it aims for -80 and the clamp in computeScroll stops it at -60.
        scroller.startScroll(0, topMargin, 0, hiddenMargin);
        invalidate();
    }

    private void showRefreshing() {
        int topMargin = ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        timeView.setVisibility(GONE);
        hintView.setVisibility(GONE);

        //将头部View滚动回原处
        scroller.startScroll(0, topMargin, 0, 0 - topMargin);
        invalidate();
        if (refreshListener != null && !refreshing) {
            refreshListener.onRefresh(this);
            refreshing = true;
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while an animation runs; each frame writes the current Y as
        // the margin and invalidates to request the next frame.
        if (scroller.computeScrollOffset()) {
            int topMargin = scroller.getCurrY();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            // Clamps at the hidden margin, so the over-long scrolls from hideHeader and
            // finishRefresh never push the header further up.
            lp.topMargin = Math.max(topMargin, hiddenMargin);
            headerView.setLayoutParams(lp);
            headerView.invalidate();
            invalidate();
        }
    }

    private void pullHeader(int topMargin) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        // Only downward moves grow the margin, by 30% of the finger distance with the fraction
        // truncated: a 20-pixel move adds 6, and upward moves leave the margin unchanged.
        if (topMargin > 0) {
            lp.topMargin = (int) (lp.topMargin + topMargin * 0.3F);
            headerView.setLayoutParams(lp);
            headerView.invalidate();
            invalidate();
        }

        timeView.setVisibility(VISIBLE);
        if (lastRefreshTime != null) setRefreshTime(lastRefreshTime);
        hintView.setVisibility(VISIBLE);
        arrowView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // Once the header is fully shown, the hint switches to the release text with an up arrow.
        if (lp.topMargin > 0) {
            hintView.setText(R.string.refresh_release_text);
            arrowView.setImageResource(R.drawable.refresh_arrow_up);
        } else {
            hintView.setText(R.string.refresh_down_text);
            arrowView.setImageResource(R.drawable.refresh_arrow_down);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh(RefreshableView view);
    }

    /**
     * 设置上次刷新时间
     */
    private void setRefreshTime(Long lastRefreshTime) {
    }

    /**
     * 刷新结束
     */
    public void finishRefresh() {
        Log.i(TAG, "执行了=====finishRefresh");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        int topMargin = lp.topMargin;
        arrowView.setVisibility(VISIBLE);
        timeView.setVisibility(VISIBLE);
        // Scrolls by -60 from the current margin, which is normally 0 after showRefreshing, so it
        // ends at the hidden position.
        scroller.startScroll(0, topMargin, 0, hiddenMargin);
        invalidate();
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int touchY = (int) ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = touchY - lastTouchY;
                lastTouchY = touchY;
                // Intercepts only downward moves of more than 6 pixels while the content is at its
                // top, so ordinary scrolling still reaches the content.
                if (delta > 6 && isChildAtTop())
                    return true;
        }
        return false;
    }

    /**
     * 判断子View是否滚动到顶
     */
    private boolean isChildAtTop() {
        // The content is child 1 because the header is added first in initViews. With no content,
        // or a view of another type, this returns false and the drag is never intercepted.
        if (getChildCount() > 1) {
            View body = getChildAt(1);
            if (body instanceof ListView) {
                View firstChild = ((ListView) body).getChildAt(0);
                // 空列表视为在顶部
                if (firstChild == null) {
                    return true;
                }
                int top = firstChild.getTop();
                top -= ((ListView) body).getListPaddingTop();
                // The top counts as reached when the first item lies within 3 pixels of the list's
                // top padding and is the adapter's first position.
                return Math.abs(top) < 3 && ((ListView) body).getFirstVisiblePosition() == 0;
            }
            if (body instanceof ScrollView) {
                return ((ScrollView) body).getScrollY() == 0;
            }
        }
        return false;
    }
}

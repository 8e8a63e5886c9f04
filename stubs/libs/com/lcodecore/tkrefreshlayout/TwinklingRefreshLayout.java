// Stand-in for TwinklingRefreshLayout: a FrameLayout around one content view. Pulling down at the content's top
// shows the header and, released past its height, refreshes; pulling up at its bottom loads more the same way.
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final float headHeight, maxHeadHeight, bottomHeight, maxBottomHeight;
    private final int touchSlop;
    private View content;
    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true, enableLoadmore = true, pureScroll, refreshing, loading;
    private float downY, offset;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * No tr_ layout attributes are read here: the heights stay fixed at 60 dp (head), 120 dp (max
     * head), 50 dp (bottom) and 100 dp (max bottom), and refresh, load-more and pure-scroll mode
     * change only through the setters. The library also takes these settings from the layout's tr_
     * attributes.
     */
    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        headHeight = 60 * dp;
        maxHeadHeight = 120 * dp;
        bottomHeight = 50 * dp;
        maxBottomHeight = 100 * dp;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) removeView(header.getView());
        header = headerView;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.TOP));
        setOffset(offset);
    }

    public void setBottomView(IBottomView bottomView) {
        if (bottom != null) removeView(bottom.getView());
        bottom = bottomView;
        addView(bottom.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) bottomHeight, Gravity.BOTTOM));
        setOffset(offset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Pulling only bounces the content: no header, no footer, no refresh or loading. */
    public void setPureScrollModeOn(boolean on) {
        pureScroll = on;
    }

    /** This stand-in only moves the content along with the header (no floating header). */
    public void setFloatRefresh(boolean floatRefresh) {
    }

    /** This stand-in shows no header or footer when a fling overshoots the content's edge. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void finishRefreshing() {
        if (!refreshing) return;
        refreshing = false;
        header.onFinish();
        animateTo(0);
    }

    public void finishLoadmore() {
        if (!loading) return;
        loading = false;
        bottom.onFinish();
        animateTo(0);
    }

    private boolean canPullDown() {
        return (pureScroll || enableRefresh && header != null) && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return (pureScroll || enableLoadmore && bottom != null) && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && canPullDown() || dy < -touchSlop && canPullUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loading) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                if (dy > 0 && canPullDown()) {
                    setOffset(Math.min(dy, maxHeadHeight));
                    if (!pureScroll) header.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                } else if (dy < 0 && canPullUp()) {
                    setOffset(Math.max(dy, -maxBottomHeight));
                    if (!pureScroll) bottom.onPullingUp(-offset / bottomHeight, maxBottomHeight, bottomHeight);
                } else {
                    setOffset(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    private void release() {
        if (!pureScroll && offset >= headHeight) {
            refreshing = true;
            animateTo(headHeight);
            header.startAnim(maxHeadHeight, headHeight);
            if (listener != null) listener.onRefresh(this);
        } else if (!pureScroll && offset <= -bottomHeight) {
            loading = true;
            animateTo(-bottomHeight);
            bottom.startAnim(maxBottomHeight, bottomHeight);
            if (listener != null) listener.onLoadMore(this);
        } else {
            if (!pureScroll && offset > 0) header.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
            animateTo(0);
        }
    }

    private void animateTo(final float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (target == 0 && header != null) header.reset();
                if (target == 0 && bottom != null) bottom.reset();
            }
        });
        animator.start();
    }

    /** offset > 0: pulled down by that much; offset < 0: pulled up. */
    private void setOffset(float y) {
        offset = y;
        if (content != null) content.setTranslationY(y);
        if (header != null) header.getView().setTranslationY(y - headHeight);
        if (bottom != null) bottom.getView().setTranslationY(y + bottomHeight);
    }
}

// Stand-in for handmark pulltorefresh's PullToRefreshBase: a FrameLayout around a refreshable view (children
// declared inside it in a layout go into that view). Pulling down at the view's top shows a header and, released
// past its height, calls the listener until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only pulling down from the top is handled here; the library also has modes set through setMode,
 * a pull-up footer and setRefreshing to start a refresh from code.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    private final T refreshableView;
    private final LoadingLayout header;
    private final float headHeight;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY, offset;
    private ValueAnimator animator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        headHeight = 60 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        header = new LoadingLayout(context);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.TOP));
        setOffset(0);
    }

    /**
     * Takes only the context, so the inner view gets none of the layout's attributes, whereas the
     * library's createRefreshableView also receives the AttributeSet.
     */
    protected abstract T createRefreshableView(Context context);

    /** Views added to this layout (its children in a layout file) go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.state.setText("下拉刷新");
        animateTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop
                && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0, Math.min((ev.getY() - downY) / 2, 2 * headHeight)));
                header.state.setText(offset >= headHeight ? "松开刷新" : "下拉刷新");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= headHeight) {
                    refreshing = true;
                    header.state.setText("正在刷新...");
                    animateTo(headHeight);
                    if (listener != null) listener.onRefresh(this);
                } else {
                    animateTo(0);
                }
                break;
        }
        return true;
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float y) {
        offset = y;
        refreshableView.setTranslationY(y);
        header.setTranslationY(y - headHeight);
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header: the pull state above the last-updated label. */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        final TextView state, updated;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            state = new TextView(context);
            state.setText("下拉刷新");
            addView(state);
            updated = new TextView(context);
            updated.setVisibility(GONE);
            addView(updated);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            updated.setText(label);
            updated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }
}

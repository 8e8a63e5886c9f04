/*
 * Shows one page per data item in a ViewPager, with a row of indicator dots kept in step with the
 * selected page and optional timed paging. setPages installs a fresh adapter whose instantiateItem
 * asks the HolderCreator for a new BannerViewHolder per page and binds the item at that position.
 * setPageIndicator builds one dot per item, so calling it before setPages leaves no dots until
 * setPages rebuilds them from the stored ids. Auto-turning is a Runnable that posts itself again
 * on this view's queue; startTurning begins it and stopTurning cancels it.
 */
package com.evsalio.lequan.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsalio.lequan.activity.R;

import java.util.List;

/**
 * 轮播图：ViewPager翻页，底部页码指示点，可自动翻页，可监听页面点击
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * 指示点的对齐方式
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private HolderCreator holderCreator;
    private List<T> datas;
    /**
     * Two drawable ids: index 0 for unselected dots, index 1 for the selected dot; kept so
     * setPages can rebuild the dots for new data.
     */
    private int[] indicatorIds;
    private OnPageClickListener onPageClickListener;
    /**
     * Checked by turningTask on each run, so clearing it also ends a chain whose next run is
     * already posted.
     */
    private boolean turning;
    private long autoTurningTime;

    private Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            // The count is read on every run, so a list set later through setPages takes effect on
            // the next tick.
            int count = datas == null ? 0 : datas.size();
            if (turning && count > 1) {
                // Advances one page and wraps to the first: with 3 items, page 2 goes to (2 + 1) %
                // 3 = 0. With one item or none, nothing is posted again and the loop ends until
                // startTurning is called.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                postDelayed(turningTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_convenient_banner, this);
        viewPager = (ViewPager) findViewById(R.id.cb_view_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.cb_indicator);
        // Keeps the dots in step with every page change, whether it comes from a swipe,
        // setCurrentItem or the auto-turn.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * 设置页面
     * @param holderCreator 为每一页创建BannerViewHolder
     * @param datas 每一页的数据
     */
    public ConvenientBanner<T> setPages(HolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
        // A new adapter on each call makes the pager drop pages built for the old data.
        viewPager.setAdapter(new BannerPagerAdapter());
        // The dot count depends on the item count, so dots are rebuilt for the new list when ids
        // were set earlier.
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * 设置页码指示点
     * @param ids 未选中、选中两个图片资源
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        // Old dots are cleared first so repeated calls don't pile them up.
        indicatorLayout.removeAllViews();
        int count = datas == null ? 0 : datas.size();
        int padding = getResources().getDimensionPixelSize(R.dimen.banner_indicator_padding);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            indicatorLayout.addView(dot);
        }
        // Marks the current page at once, because no page-change event fires for the page already
        // showing.
        updateIndicator(viewPager.getCurrentItem());
        return this;
    }

    /**
     * 设置页码指示点的对齐方式
     */
    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    /**
     * 开始自动翻页
     * @param autoTurningTime 翻页间隔（毫秒）
     */
    public void startTurning(long autoTurningTime) {
        // Cancels any pending run first, so two calls don't start two chains turning at twice the
        // rate.
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        // The first turn happens after one full interval, not immediately.
        postDelayed(turningTask, autoTurningTime);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turningTask);
    }

    public boolean isTurning() {
        return turning;
    }

    /**
     * Gives image index 1 to the dot whose index equals position and index 0 to every other dot; a
     * position past the dot count leaves all dots unselected.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count equals the data size, with no extra pages for endless looping.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new holder and view are made for every page the pager instantiates; nothing is
            // reused. The cast relies on the creator returning a BannerViewHolder for T.
            BannerViewHolder<T> holder = (BannerViewHolder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.updateView(getContext(), position, datas.get(position));
            // position is captured per page, so the listener receives the data index of the page
            // that was tapped.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPageClickListener != null) {
                        onPageClickListener.onPageClick(position);
                    }
                }
            });
            container.addView(view);
            // The view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

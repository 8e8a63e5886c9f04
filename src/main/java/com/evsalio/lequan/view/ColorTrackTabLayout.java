/*
 * Horizontal tab bar driven by a ViewPager. setupWithViewPager builds one TextView per adapter
 * page and subscribes to page changes. Each scroll event goes through track, which blends the
 * colors of the current and next tabs, scrolls the current tab toward the middle and records
 * position and offset. dispatchDraw then reads those two values to draw an indicator that slides
 * between tabs.
 */
package com.evsalio.lequan.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 可横向滚动的标签栏：标签取自 ViewPager 适配器的页标题，滑动时文字颜色随页面偏移渐变，
 * 选中的标签滚动到可见处；指示线高度为 0 时不画。
 */
public class ColorTrackTabLayout extends HorizontalScrollView {
    /**
     * The only child of the scroll view; track and dispatchDraw assume every child in it is a
     * TextView.
     */
    private LinearLayout tabStrip;
    private ViewPager viewPager;
    private int indicatorHeight;
    private int tabPaddingLeft;
    private int tabPaddingRight;
    private int selectedColor;
    private int normalColor;
    /**
     * Written only by track and read by dispatchDraw; the offset is the fraction, from 0 to 1, of
     * the way toward the next page.
     */
    private int currentPosition;
    private float currentOffset;
    private Paint indicatorPaint = new Paint();
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge, so during a drag between pages 1 and 2 it
            // stays 1 while the offset rises.
            track(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset to 0 so the indicator snaps fully under the selected tab.
            track(position, 0);
        }
    };

    public ColorTrackTabLayout(Context context) {
        this(context, null);
    }

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets a narrow strip stretch to the full width instead of hugging the left edge.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        selectedColor = ContextCompat.getColor(context, R.color.lequan_red);
        normalColor = ContextCompat.getColor(context, R.color.lequan_header_title);
        indicatorPaint.setColor(selectedColor);
        // Defaults to 2 dp; at density 3 that is 6 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /**
     * Takes pixels, not dp; a value of 0 or less turns the indicator off.
     */
    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /**
     * Stored for tabs created later and also applied to tabs that already exist, so it works
     * before or after setupWithViewPager.
     */
    public void setTabPadding(int left, int right) {
        tabPaddingLeft = left;
        tabPaddingRight = right;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setPadding(left, 0, right, 0);
        }
    }

    /**
     * Tabs are built only here, so call again after the adapter's page count or titles change.
     */
    public void setupWithViewPager(ViewPager pager) {
        // Detaching from the previous pager keeps one pager's scrolling from recoloring tabs meant
        // for another.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter leaves the strip empty; the track call below then finds no
        // tab and does nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPaddingLeft, 0, tabPaddingRight, 0);
            // A final copy so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(pageListener);
        // Colors the initial selection right away, since no page event fires until the user moves.
        track(pager.getCurrentItem(), 0);
    }

    /**
     * 当前页的标签由选中色渐变为普通色，下一页的标签反之；其余标签为普通色。
     */
    private void track(int position, float offset) {
        // Called on every scroll frame, so this loop recolors all tabs each time.
        currentPosition = position;
        currentOffset = offset;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            int color = normalColor;
            if (i == position) {
                // Example: position 1 and offset 0.25 give tab 1 a color 25% of the way from
                // selected to normal, and tab 2 the reverse.
                color = (Integer) evaluator.evaluate(offset, selectedColor, normalColor);
            } else if (i == position + 1) {
                color = (Integer) evaluator.evaluate(offset, normalColor, selectedColor);
            }
            ((TextView) tabStrip.getChildAt(i)).setTextColor(color);
        }
        // getChildAt returns null for an index past the last tab, such as after the strip is
        // emptied.
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centers the tab: left 300, width 100 and view width 400 give 300 − 150 = 150,
            // putting the tab's middle at the viewport's middle; smoothScrollTo keeps the result
            // within the scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Forces dispatchDraw so the indicator follows the new offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the indicator lies on top of the tab text area.
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(currentPosition);
        if (indicatorHeight <= 0 || tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(currentPosition + 1);
        // Example: current tab spans 0 to 100, next spans 100 to 260, offset 0.5, so the bar spans
        // 50 to 180.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Drawn along the bottom edge of this view, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}

/*
 * Shows a list of images full screen: the launching intent supplies a start index and a list of
 * image URLs, the pager shows one page per URL, and a row of dots marks the current page. onCreate
 * reads the extras before initViews because the dot array is sized from the URL list, and the
 * page-change listener repaints the dots whenever the page changes.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.view.HackyViewPager;
import com.evsalio.lequan.view.ImageShowerPager;

import java.util.ArrayList;

public class ImageShowerActivity extends BaseActivity {
    private HackyViewPager imagePager;
    private ArrayList<String> imageUrls;
    private LinearLayout pointsLayout;
    private ImageView pointView;
    private ImageView[] pointViews;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        // Bundle.getInt returns 0 when "index" is absent, so the viewer then opens on the first
        // image.
        index = getIntent().getExtras().getInt("index");
        // Every size in this class comes from this list; the dots, the adapter count and the
        // listener all depend on it.
        imageUrls = getIntent().getStringArrayListExtra("list");
        initViews();
        imagePager.setAdapter(new ImagePagerAdapter());
        // The adapter is set first so that the jump to the start index has pages to select.
        imagePager.setCurrentItem(index);
        // Leaves a 20-pixel gap between neighbouring pages while swiping.
        imagePager.setPageMargin(20);
        imagePager.setOnPageChangeListener(new PageChangeListener());
    }

    private void initViews() {
        imagePager = (HackyViewPager) findViewById(R.id.image_pager);
        pointsLayout = (LinearLayout) findViewById(R.id.layout_points);
        pointViews = new ImageView[imageUrls.size()];
        for (int i = 0; i < imageUrls.size(); i++) {
            pointView = new ImageView(this);
            // Each dot is 20 by 20 pixels with 5 pixels of horizontal padding.
            pointView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            pointView.setPadding(5, 0, 5, 0);
            pointViews[i] = pointView;
            if (i == index) {
                pointViews[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_focused));
            } else {
                pointViews[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_unfocused));
            }
            pointsLayout.addView(pointViews[i]);
        }
        // A single image shows no dots; with an empty list the layout stays visible but holds
        // none.
        if (imageUrls.size() == 1) {
            pointsLayout.setVisibility(View.GONE);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is built for each position the pager requests; this local shadows
            // the pager field of the same name.
            ImageShowerPager imagePager = new ImageShowerPager(ImageShowerActivity.this);
            imagePager.setData(imageUrls.get(position));
            ((ViewPager) container).addView(imagePager);
            return imagePager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageShowerPager) object);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset to unfocused before the selected one is focused, for example
            // selecting page 1 of three leaves dots 0 and 2 unfocused.
            for (int i = 0; i < pointViews.length; i++) {
                pointViews[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_unfocused));

                if (position == i) {
                    pointViews[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_focused));

                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

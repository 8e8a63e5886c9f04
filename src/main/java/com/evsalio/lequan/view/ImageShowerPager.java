/*
 * One page of the image viewer: a FrameLayout holding a single full-size ImageView that fits the
 * picture while keeping its aspect ratio. setData starts an asynchronous load of the URL into that
 * view.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览的一页：整屏显示一张网络图片。
 */
public class ImageShowerPager extends FrameLayout {
    private ImageView imageView;

    public ImageShowerPager(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}

package com.evsalio.lequan.view.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * 轮播图一页的视图持有者
 */
public interface BannerViewHolder<T> {
    /**
     * 创建这一页的视图
     */
    View createView(Context context);

    /**
     * 用第position条数据刷新这一页
     */
    void updateView(Context context, int position, T data);
}

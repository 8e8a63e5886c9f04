/*
 * Factory the banner calls once per page to get a fresh holder.
 */
package com.evsalio.lequan.view.convenientbanner;

/**
 * 为轮播图的每一页创建一个BannerViewHolder
 */
public interface HolderCreator<Holder> {
    Holder createHolder();
}

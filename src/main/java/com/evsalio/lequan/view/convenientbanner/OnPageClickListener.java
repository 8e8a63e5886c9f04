/*
 * Callback the banner fires with the data index of a tapped page.
 */
package com.evsalio.lequan.view.convenientbanner;

/**
 * 轮播图页面点击监听
 */
public interface OnPageClickListener {
    void onPageClick(int position);
}

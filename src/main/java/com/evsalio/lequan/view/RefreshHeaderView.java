/*
 * Pull-to-refresh header for TwinklingRefreshLayout. It inflates an arrow, a progress bar and a
 * hint text into itself and switches between them as the layout reports the pull. Pulling past the
 * header height flips the arrow and shows the release hint, startAnim swaps the arrow for the
 * spinner, and reset restores the idle look for the next pull.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;
import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * TwinklingRefreshLayout的下拉刷新头部：箭头、加载进度、提示文字
 */
public class RefreshHeaderView extends FrameLayout implements IHeaderView {
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView hintView;

    public RefreshHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this);
        arrowView = (ImageView) findViewById(R.id.iv_refresh_arrow);
        progressBar = (ProgressBar) findViewById(R.id.pb_refresh);
        hintView = (TextView) findViewById(R.id.tv_refresh_hint);
    }

    @Override
    public View getView() {
        // The header view handed to the layout is this frame itself.
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // fraction为下拉距离与头部高度之比，超过1时松开即刷新
        if (fraction < 1f) {
            hintView.setText(R.string.xlistview_header_hint_normal);
            // Rotation is set to absolute values, so repeated calls on the same side of the
            // threshold change nothing. For example, fraction 0.6 keeps the arrow at 0 and 1.2
            // turns it to 180.
            arrowView.setRotation(0);
        } else {
            hintView.setText(R.string.xlistview_header_hint_ready);
            arrowView.setRotation(180);
        }
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // Only the below-threshold case is handled here: a release past the threshold leaves the
        // ready hint and the flipped arrow unchanged.
        if (fraction < 1f) {
            hintView.setText(R.string.xlistview_header_hint_normal);
            arrowView.setRotation(0);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        hintView.setText(R.string.xlistview_header_hint_loading);
        arrowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void reset() {
        hintView.setText(R.string.xlistview_header_hint_normal);
        arrowView.setRotation(0);
        // startAnim hid the arrow, so reset must show it again as well as restoring the text and
        // rotation.
        arrowView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}

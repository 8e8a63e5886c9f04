// Stand-in for TwinklingRefreshLayout's header type: what the layout calls on the view shown above the content.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** fraction = pulled distance / headHeight (1 or more: releasing refreshes). */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** The finger left before the refresh point; the header slides back. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** Refreshing has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Refreshing is done; the header slides back, then reset() follows. */
    void onFinish();

    void reset();
}

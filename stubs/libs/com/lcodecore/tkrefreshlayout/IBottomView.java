// Stand-in for TwinklingRefreshLayout's footer type: what the layout calls on the view shown below the content.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    /** fraction = pulled distance / bottomHeight (1 or more: releasing loads more). */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading has started. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** Loading is done; the footer slides back, then reset() follows. */
    void onFinish();

    void reset();
}

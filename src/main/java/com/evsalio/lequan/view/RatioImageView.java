/*
 * Makes an ImageView's height follow its measured width through a width-to-height ratio, which is
 * read from a layout attribute or set in code.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 *描述:自定义比例尺ImageView，能够按照给定比例来显示图像
 */

public class RatioImageView extends ImageView {
    private float ratio = 0;  //初始值0，xml或setRatio()可改

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read from the res-auto namespace; the three-argument constructor does not read it and
        // leaves ratio at 0.
        ratio = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "ratio", 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = heightMeasureSpec;
        // A ratio of zero keeps the parent's height spec. Otherwise the height is forced exactly:
        // for example, width 300 with ratio 1.5 gives height 200, with any fraction truncated.
        if (ratio != 0){
            heightSize = View.MeasureSpec.makeMeasureSpec((int)(widthSize / ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSize);
    }
}

/*
 * TextView that always reports itself focused, so the marquee runs without the view actually
 * holding focus.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：一直当作已获得焦点，单行且 ellipsize="marquee" 时过长的文字会滚动显示。
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // A marquee only animates on a focused or selected TextView, hence the constant true.
        return true;
    }
}

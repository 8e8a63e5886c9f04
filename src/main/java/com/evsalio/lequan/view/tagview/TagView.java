/*
 * TextView subclass with no behaviour of its own, used as the type of each tag's view.
 */
package com.evsalio.lequan.view.tagview;

import android.content.Context;
import android.widget.TextView;

/**
 * TagListView 中显示一个标签的文字控件。
 */
public class TagView extends TextView {

    public TagView(Context context) {
        super(context);
    }
}

/*
 * Builds one TagView per Tag and adds it to this MyViewGroup. Each view carries its tag's title
 * and a colour chosen by the checked flag. Its click hook reports both the view and the tag to the
 * listener.
 */
package com.evsalio.lequan.view.tagview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.view.MyViewGroup;

import java.util.List;

/**
 * 标签流式布局：每个 Tag 显示为一个 TagView，一行放不下时换行，点击时回调 OnTagClickListener。
 */
public class TagListView extends MyViewGroup {
    private OnTagClickListener onTagClickListener;

    public TagListView(Context context) {
        super(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<Tag> tags) {
        // Each call replaces every earlier tag view, so the list given is the whole set, not an
        // addition.
        removeAllViews();
        // 6dp in pixels for this screen, for example 18 px at density 3; the views use twice this
        // horizontally and as their right and bottom margins.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (final Tag tag : tags) {
            final TagView tagView = new TagView(getContext());
            tagView.setText(tag.getTitle());
            tagView.setBackgroundResource(R.drawable.tag_bg);
            tagView.setPadding(padding * 2, padding, padding * 2, padding);
            // The colour is chosen once, here; a later change to the Tag shows only after another
            // setTags call.
            tagView.setTextColor(ContextCompat.getColor(getContext(), tag.isChecked() ? R.color.lequan_red : R.color.lequan_header_title));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after
                    // setTags.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, tag);
                    }
                }
            });
            MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            // Right and bottom margins only, so each tag is followed by a 12dp gap to its right
            // and below it.
            params.setMargins(0, 0, padding * 2, padding * 2);
            addView(tagView, params);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }
}

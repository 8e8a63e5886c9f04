/*
 * Drop-down "more" menu in a PopupWindow. setItems rebuilds one TextView row per item, and each
 * row remembers its index. A tap dismisses the window and then reports that index to the listener.
 * showAt toggles the menu, and the focusable, outside-touchable setup lets taps outside close it.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.MoreMenuItem;

import java.util.List;

/**
 * 标题栏右上角的"更多"菜单：在锚点下方列出各项，点击一项后关闭并回调其位置。
 */
public class MoreMenu extends PopupWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    /**
     * Kept so that setItems can inflate rows later.
     */
    private Context context;
    private LinearLayout itemsLayout;
    private OnMenuItemClickListener listener;

    public MoreMenu(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_more_menu, null);
        itemsLayout = (LinearLayout) contentView.findViewById(R.id.ll_more_menu);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent drawable still gives the window a background, which outside-touch
        // dismissal of a PopupWindow depends on in older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setItems(List<MoreMenuItem> items) {
        // Old rows are removed, so a second setItems call replaces the list instead of appending
        // to it.
        itemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            // The anonymous listener needs a final copy of the loop index; the third row reports
            // 2, for example.
            final int position = i;
            TextView itemView = (TextView) inflater.inflate(R.layout.item_more_menu, itemsLayout, false);
            itemView.setText(items.get(i).getTitle());
            // The icon is placed to the left of the text at its intrinsic size.
            itemView.setCompoundDrawablesWithIntrinsicBounds(items.get(i).getIcon(), null, null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the callback, so the menu is already closed
                    // when the listener acts.
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(position);
                    }
                }
            });
            itemsLayout.addView(itemView);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 在锚点下方显示；已显示时关闭。
     */
    public void showAt(View anchor) {
        // Calling showAt while the menu is open closes it, so one button can both open and close
        // the menu.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}

/*
 * Slide-up prompt with a message, one action button and a cancel button that closes it.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 底部弹出的授权提示框：说明文字、操作按钮、取消按钮
 */
public class AuthPopup extends AnimatedPopup {
    /**
     * @param contentLines 说明文字最多显示的行数
     * @param content      说明文字
     * @param buttonLines  按钮文字最多显示的行数
     * @param buttonText   按钮文字
     * @param onClick      按钮的点击监听（不关闭弹框，由调用方调用hideWithAnimation）
     */
    public AuthPopup(Context context, int contentLines, String content, int buttonLines,
                     String buttonText, OnClickListener onClick) {
        // ARGB shade with alpha 0xb0 over black; tv_cancel closes through the base class listener.
        super(context, R.layout.popup_auth, 0xb0000000, R.id.tv_cancel);
        View contentView = getContentView();
        TextView textView = (TextView) contentView.findViewById(R.id.tv_content);
        // Lines are capped before the text is set, so longer text is cut off at contentLines.
        textView.setMaxLines(contentLines);
        textView.setText(content);
        TextView buttonView = (TextView) contentView.findViewById(R.id.tv_sure);
        buttonView.setMaxLines(buttonLines);
        buttonView.setText(buttonText);
        // Only this listener is attached to the button, so tapping it leaves the popup open until
        // the caller hides it.
        buttonView.setOnClickListener(onClick);
    }
}

/*
 * Confirmation popup built on AnimatedPopup from its layout, a semi-transparent black shade and
 * the id of the cancel button. The constructor fills in the prompt and the confirm text and
 * attaches the caller's listener to the confirm button.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 底部弹出的确认提示框：提示语、确认按钮、取消按钮
 */
public class PromptPopup extends AnimatedPopup {
    /**
     * @param prompt   提示语
     * @param sureText 确认按钮文字
     * @param onClick  确认按钮的点击监听（不关闭弹框，由调用方调用hideWithAnimation）
     */
    public PromptPopup(Context context, String prompt, String sureText, OnClickListener onClick) {
        super(context, R.layout.popup_prompt, 0xb0000000, R.id.tv_cancel);
        View contentView = getContentView();
        ((TextView) contentView.findViewById(R.id.tv_prompt)).setText(prompt);
        TextView sureView = (TextView) contentView.findViewById(R.id.tv_sure);
        sureView.setText(sureText);
        sureView.setOnClickListener(onClick);
    }
}

package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 底部弹出的确认提示框：提示语、确认按钮、取消按钮
 */
public class PromptPopup extends PopupWindow {
    private View popupLayout;

    /**
     * @param prompt   提示语
     * @param sureText 确认按钮文字
     * @param onClick  确认按钮的点击监听（不关闭弹框，由调用方调用hideWithAnimation）
     */
    public PromptPopup(final Context context, String prompt, String sureText, OnClickListener onClick) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_prompt, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setFocusable(true);

        popupLayout = contentView.findViewById(R.id.layout_popup);
        ((TextView) contentView.findViewById(R.id.tv_prompt)).setText(prompt);
        TextView sureView = (TextView) contentView.findViewById(R.id.tv_sure);
        sureView.setText(sureText);
        sureView.setOnClickListener(onClick);
        OnClickListener hideListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation(context);
            }
        };
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(hideListener);
        //点击弹框之外的区域时关闭
        contentView.setOnClickListener(hideListener);

        popupLayout.startAnimation(slide(1, 0));
    }

    /**
     * 播放退出动效后关闭弹框
     */
    public void hideWithAnimation(Context context) {
        Animation animation = slide(0, 1);
        animation.setFillAfter(true);
        popupLayout.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(200);
        return animation;
    }
}

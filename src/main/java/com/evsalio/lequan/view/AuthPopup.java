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
 * 底部弹出的授权提示框：说明文字、操作按钮、取消按钮
 */
public class AuthPopup extends PopupWindow {
    private View popupLayout;

    /**
     * @param contentLines 说明文字最多显示的行数
     * @param content      说明文字
     * @param buttonLines  按钮文字最多显示的行数
     * @param buttonText   按钮文字
     * @param onClick      按钮的点击监听（不关闭弹框，由调用方调用hideWithAnimation）
     */
    public AuthPopup(final Context context, int contentLines, String content, int buttonLines,
                     String buttonText, OnClickListener onClick) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_auth, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setFocusable(true);

        popupLayout = contentView.findViewById(R.id.layout_popup);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_content);
        textView.setMaxLines(contentLines);
        textView.setText(content);
        TextView buttonView = (TextView) contentView.findViewById(R.id.tv_sure);
        buttonView.setMaxLines(buttonLines);
        buttonView.setText(buttonText);
        buttonView.setOnClickListener(onClick);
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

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
 * 底部弹出的选择图片来源框：拍照、从相册选择、取消
 */
public class CameraPopup extends PopupWindow {
    /**
     * 是否有选图弹框正在显示，由调用方在显示和关闭时维护
     */
    public static boolean shown;

    private View popupLayout;

    /**
     * @param cameraText    第一项文字（拍照）
     * @param albumText     第二项文字（从相册选择）
     * @param cameraOnClick 第一项的点击监听
     * @param albumOnClick  第二项的点击监听
     */
    public CameraPopup(final Context context, String cameraText, String albumText,
                       OnClickListener cameraOnClick, OnClickListener albumOnClick) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_camera, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setFocusable(true);

        popupLayout = contentView.findViewById(R.id.layout_popup);
        TextView cameraView = (TextView) contentView.findViewById(R.id.tv_camera);
        cameraView.setText(cameraText);
        cameraView.setOnClickListener(cameraOnClick);
        TextView albumView = (TextView) contentView.findViewById(R.id.tv_album);
        albumView.setText(albumText);
        albumView.setOnClickListener(albumOnClick);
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

/*
 * Slide-up picker with two caller-labelled choices and a cancel button; the base class handles
 * showing, dimming and closing.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 底部弹出的选择图片来源框：拍照、从相册选择、取消
 */
public class CameraPopup extends AnimatedPopup {
    /**
     * 是否有选图弹框正在显示，由调用方在显示和关闭时维护
     */
    public static boolean shown;

    /**
     * @param cameraText    第一项文字（拍照）
     * @param albumText     第二项文字（从相册选择）
     * @param cameraOnClick 第一项的点击监听
     * @param albumOnClick  第二项的点击监听
     */
    public CameraPopup(Context context, String cameraText, String albumText,
                       OnClickListener cameraOnClick, OnClickListener albumOnClick) {
        // tv_cancel and taps outside the popup body close it through the base class.
        super(context, R.layout.popup_camera, 0xb0000000, R.id.tv_cancel);
        View contentView = getContentView();
        TextView cameraView = (TextView) contentView.findViewById(R.id.tv_camera);
        cameraView.setText(cameraText);
        cameraView.setOnClickListener(cameraOnClick);
        TextView albumView = (TextView) contentView.findViewById(R.id.tv_album);
        albumView.setText(albumText);
        // Neither choice listener closes the popup, so callers must call hideWithAnimation
        // themselves if it should close.
        albumView.setOnClickListener(albumOnClick);
    }
}

/*
 * Activity popup built on AnimatedPopup from a layout, a shade colour and the id of the close
 * button. The constructor loads the activity image from the network into the image view and, if
 * given a listener, attaches it to the image. The two overrides return this popup's enter and exit
 * animations.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evsalio.lequan.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 登录后首页弹出的活动提示框：一张活动图片和关闭按钮；传入点击监听时，点击图片执行该监听（如去领优惠券）。
 */
public class HintPopup extends AnimatedPopup {
    public HintPopup(Context context, String imgurl) {
        this(context, imgurl, null);
    }

    /**
     * @param imgurl  活动图片地址（图片服务器上的路径）
     * @param onClick 点击图片的监听，为null时点击图片不做处理（不关闭弹框，由调用方调用hideWithAnimation）
     */
    public HintPopup(Context context, String imgurl, OnClickListener onClick) {
        super(context, R.layout.popup_hint, context.getResources().getColor(R.color.hint_popup_shade), R.id.tv_close);
        ImageView hintImage = (ImageView) getContentView().findViewById(R.id.iv_hint);
        // imgurl is appended straight to the fixed server prefix with no separator added, so it
        // must carry its own leading path separator.
        ImageLoader.getInstance().displayImage("http://img.mall.example" + imgurl, hintImage);
        // With a null listener the image gets no click handler at all, so tapping it does nothing.
        if (onClick != null) {
            hintImage.setOnClickListener(onClick);
        }
    }

    @Override
    Animation enterAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.up_rotation_enter);
    }

    @Override
    Animation exitAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.rotation_alpha_exit);
    }
}

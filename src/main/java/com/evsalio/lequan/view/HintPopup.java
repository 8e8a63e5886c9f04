package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evsalio.lequan.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 登录后首页弹出的活动提示框：一张活动图片和关闭按钮；传入点击监听时，点击图片执行该监听（如去领优惠券）。
 */
public class HintPopup extends PopupWindow {
    private View popupLayout;

    public HintPopup(Context context, String imgurl) {
        this(context, imgurl, null);
    }

    /**
     * @param imgurl  活动图片地址（图片服务器上的路径）
     * @param onClick 点击图片的监听，为null时点击图片不做处理（不关闭弹框，由调用方调用hideWithAnimation）
     */
    public HintPopup(final Context context, String imgurl, OnClickListener onClick) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_hint, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.hint_popup_shade)));
        setFocusable(true);

        popupLayout = contentView.findViewById(R.id.layout_popup);
        ImageView hintImage = (ImageView) contentView.findViewById(R.id.iv_hint);
        ImageLoader.getInstance().displayImage("http://img.mall.example" + imgurl, hintImage);
        if (onClick != null) {
            hintImage.setOnClickListener(onClick);
        }
        OnClickListener hideListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation(context);
            }
        };
        contentView.findViewById(R.id.tv_close).setOnClickListener(hideListener);
        //点击弹框之外的区域时关闭
        contentView.setOnClickListener(hideListener);

        popupLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_rotation_enter));
    }

    /**
     * 播放退出动效后关闭弹框
     */
    public void hideWithAnimation(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotation_alpha_exit);
        animation.setFillAfter(true);
        popupLayout.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, animation.getDuration());
    }
}

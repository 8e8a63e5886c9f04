/*
 * Base for full-screen dimmed popups. The constructor inflates the layout, wires closing to a
 * close button and to taps on the root view, and starts the enter animation on the inner view with
 * id layout_popup. hideWithAnimation plays the exit animation and dismisses once it has run its
 * length. Subclasses override enterAnimation and exitAnimation to change the motion.
 */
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

import com.evsalio.lequan.activity.R;

/**
 * 铺满屏幕、背景变暗的弹框：弹框主体（id为layout_popup）进入时播放动效；点击关闭按钮或弹框之外的区域时
 * 播放退出动效后关闭。默认动效为从底部滑入、滑出。
 */
abstract class AnimatedPopup extends PopupWindow {
    /**
     * Every layout passed in must contain a view with id layout_popup, or the animation calls
     * throw NullPointerException.
     */
    private View popupLayout;

    /**
     * @param layoutId   弹框的布局
     * @param shadeColor 弹框之外区域的背景色
     * @param closeId    关闭按钮的id
     */
    AnimatedPopup(final Context context, int layoutId, int shadeColor, int closeId) {
        super(context);
        // Inflated without a parent, since the PopupWindow supplies the window.
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(shadeColor));
        // Focusable so the popup takes touches and the back key while it is shown.
        setFocusable(true);

        popupLayout = contentView.findViewById(R.id.layout_popup);
        OnClickListener hideListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation(context);
            }
        };
        // closeId must exist in the layout, or this throws NullPointerException.
        contentView.findViewById(closeId).setOnClickListener(hideListener);
        //点击弹框之外的区域时关闭
        contentView.setOnClickListener(hideListener);

        // This runs inside the base constructor, so a subclass override of enterAnimation runs
        // before that subclass's own fields are assigned.
        popupLayout.startAnimation(enterAnimation(context));
    }

    /**
     * 进入动效：从底部滑入
     */
    Animation enterAnimation(Context context) {
        return slide(1, 0);
    }

    /**
     * 退出动效：滑出到底部
     */
    Animation exitAnimation(Context context) {
        return slide(0, 1);
    }

    /**
     * 播放退出动效后关闭弹框
     */
    public void hideWithAnimation(Context context) {
        // The context argument is passed to exitAnimation; the default slide ignores it.
        Animation animation = exitAnimation(context);
        // Keeps the view at its final off-screen position until dismiss, so it does not jump back
        // for a frame.
        animation.setFillAfter(true);
        popupLayout.startAnimation(animation);
        // new Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, animation.getDuration());
    }

    private static Animation slide(float fromY, float toY) {
        // The Y values are fractions of the view's own height, so 1 means shifted down by one full
        // height, just below its laid-out position.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(200);
        return animation;
    }
}

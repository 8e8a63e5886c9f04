/*
 * Full-screen dimmed popup that shows the check-in rules with an entry animation. Tapping the
 * close text or the backdrop calls close, which plays the exit animation on the rules box and
 * dismisses the window 200 ms later.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evsalio.lequan.activity.R;

/**
 * 签到规则弹窗：铺满屏幕的半透明背景上显示规则，点"知道了"或背景处关闭。
 */
public class SigninRulesView extends PopupWindow {

    private LinearLayout rulesLayout;

    public SigninRulesView(final Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_signin_rules, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Focusable, so the popup window receives key input such as back.
        setFocusable(true);

        rulesLayout = (LinearLayout) contentView.findViewById(R.id.layout_signin_rules);
        rulesLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_rotation_enter));
        contentView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(context);
            }
        });
        // The content view is the full-screen backdrop, so any tap that no child consumes closes
        // the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(context);
            }
        });
    }

    /**
     * 播放退出动效后关闭。
     */
    public void close(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotation_alpha_exit);
        // Fill-after holds the box at its final exit frame, so it does not reappear during the
        // wait.
        animation.setFillAfter(true);
        rulesLayout.startAnimation(animation);
        // Posted on the calling thread's looper; the 200 ms delay lets the exit animation play
        // before dismiss.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }
}

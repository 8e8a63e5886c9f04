/*
 * Full-screen dimmed input sheet for writing a comment. Send passes the trimmed text to the
 * caller's Handler and then closes with an exit animation; touches above the input panel also
 * close it. Whether the message is a new comment or a reply is decided by whether nickName was
 * given.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.util.StringUtils;

/**
 * 文章评论输入框：nickName 为空时发表评论（what 1），否则回复该用户（what 2），内容放在 "commentContent"
 */
public class CommentPopup extends PopupWindow {

    /**
     * Kept so the touch listener can close the popup with the constructor's context.
     */
    private Context context;
    private View contentView;
    private LinearLayout promptLayout;
    private EditText commentEdit;

    public CommentPopup(final Context context, final Handler handler, final String nickName) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_comment_popup, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // Focusable so the EditText can take keyboard input inside the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        promptLayout = (LinearLayout) contentView.findViewById(R.id.layout_prompt);
        // Only the input panel animates; the dim background appears at once.
        promptLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popup_down_enter));

        commentEdit = (EditText) contentView.findViewById(R.id.et_comment);
        // With a null nickName, the hint from the layout is left unchanged.
        if (nickName != null) {
            commentEdit.setHint("回复" + nickName + "：");
        }
        TextView sendButton = (TextView) contentView.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                // Blank or whitespace-only input, rejected after trimming, shows a prompt and
                // sends nothing.
                if (!StringUtils.isNotBlank(content)) {
                    MyToast.showMessage(context, "请输入评论内容");
                    return;
                }
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("commentContent", content);
                msg.setData(b);
                // The same null check decides both the hint and the message kind, so a reply popup
                // always sends 2.
                msg.what = nickName == null ? 1 : 2;
                // The Handler delivers the message on its own looper; the popup starts closing
                // without waiting for it to be handled.
                handler.sendMessage(msg);
                dismissPopup(context);
            }
        });

        // 点击输入框以外的区域关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lifted above the panel's top edge closes the popup, so drags that
                // end over the panel do not.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < promptLayout.getTop()) {
                    dismissPopup(CommentPopup.this.context);
                }
                // Consumes every touch that reaches the root, so nothing behind the popup receives
                // it.
                return true;
            }
        });
    }

    /**
     * Public so callers can close the popup with the same animation.
     */
    public void dismissPopup(Context context) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
        // Holds the panel at its end position until dismiss runs, preventing a flash back into
        // view.
        anim.setFillAfter(true);
        promptLayout.startAnimation(anim);
        // Dismiss waits a fixed 200 ms rather than the loaded animation's own duration.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }
}

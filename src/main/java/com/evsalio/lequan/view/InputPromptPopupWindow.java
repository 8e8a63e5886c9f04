/*
 * Shows a full-screen popup whose animated panel holds a title, a text field, a confirm button and
 * a cancel button. The caller's listener handles confirm and reads the trimmed text through
 * getInputText. Cancel and any touch released above or below the panel close the popup through
 * dismissWithAnimation, which animates the panel out and dismisses 200 ms later.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 带输入框的弹出窗口
 */
public class InputPromptPopupWindow extends PopupWindow 
{

	private View contentView;
	private TextView cancelView,sureView,titleView;
	private LinearLayout promptLayout;
	private EditText editText;//输入框
	
	public InputPromptPopupWindow(final Context context,String title,OnClickListener onClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.view_inputprompt,null);
		setContentView(contentView);
		
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		update();
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setFocusable(true);
		
		setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This call replaces the mode set on the line above; ADJUST_RESIZE shrinks the focusable
		// window to make room for the soft keyboard.
		setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNCHANGED | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//防止软键盘挡住输入框
		

		//初始化动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_rotation_enter);
		promptLayout = (LinearLayout) contentView.findViewById(R.id.layout_inputprompt);
		promptLayout.startAnimation(animation);
		
		//标题
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		titleView.setText(title);
		
		//编辑输入框
		editText = (EditText) contentView.findViewById(R.id.edit);
		
		//确定按钮
		sureView = (TextView) contentView.findViewById(R.id.tv_sure);
		sureView.setOnClickListener(onClick);
		
		//取消按钮
		cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
		// Cancel only closes the popup; nothing is passed back to the caller.
		cancelView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dismissWithAnimation(context);
			}
		});
		
		//点击输入区域之外时退出
		contentView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{			
				//当用户点击了dialog之外的区域。应该取消dialog
				int top = contentView.findViewById(R.id.layout_inputprompt).getTop();
                int bottom = contentView.findViewById(R.id.layout_inputprompt).getBottom();
                int y = (int) arg1.getY();
                 if (arg1.getAction() == MotionEvent.ACTION_UP) 
                 {
					// Only the vertical position counts: with the panel spanning y 400 to 900, a
					// release at 300 or 950 dismisses, while one at 600 keeps the popup open even
					// if it lies beside the panel.
					if (y < top || y > bottom)
					{
						dismissWithAnimation(context);
					}
                }
				// Returning true for the down event as well keeps the up event coming to this
				// listener.
				return true;
			}
		});
	}
	
	/**
	 * 获取输入框的文本
	 * @return
	 */
	public String getInputText()
	{
		// Input made only of spaces comes back as an empty string.
		return editText.getText().toString().trim();
	}
	
	
	/**
	 * 播放退出动效后关闭窗口
	 */
	public void dismissWithAnimation(Context context)
	{
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotation_alpha_exit);
		//设置动画结束时的状态
		animation.setFillAfter(true);
		promptLayout.startAnimation(animation);
		
		//0.2s后关闭窗口
		Handler handler = new Handler();
		// The Handler binds to the calling thread's Looper, so call this from a thread that has
		// one, normally the UI thread.
		handler.postDelayed(new Runnable()
		{			
			@Override
			public void run()
			{
				dismiss();
			}
		}, 200);
	}
}

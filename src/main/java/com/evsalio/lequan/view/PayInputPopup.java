/*
 * Full-screen dimmed popup for entering a payment amount. The constructor inflates the layout,
 * starts the entry animation on the prompt box, sets the title and a numeric decimal input, and
 * gives the confirm click to the caller. The caller reads the amount with getInputText and closes
 * the popup with hideWithAnimation, which plays the exit animation and dismisses 200 ms later.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 输入付款金额的弹出窗口
 */
public class PayInputPopup extends PopupWindow
{
	private View contentView;
	private LinearLayout promptLayout;
	private TextView titleView, sureView;
	private EditText editText;//金额输入框

	public PayInputPopup(Context context, String title, OnClickListener onClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.view_input, null);
		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A semi-transparent black drawable fills the whole window and forms the dimmed backdrop
		// around the prompt box.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		//初始化动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_rotation_enter);
		// The animated box is kept in a field so hideWithAnimation can run the exit animation on
		// the same view.
		promptLayout = (LinearLayout) contentView.findViewById(R.id.layout_inputprompt);
		promptLayout.startAnimation(animation);

		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		titleView.setText(title);

		editText = (EditText) contentView.findViewById(R.id.edit);
		// Accepts digits and a decimal point only; the result is still a string and may be empty.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		sureView = (TextView) contentView.findViewById(R.id.tv_sure);
		// Confirm does not close the popup on its own; the caller's listener decides when to call
		// hideWithAnimation.
		sureView.setOnClickListener(onClick);
	}

	/**
	 * 获取输入的金额
	 */
	public String getInputText()
	{
		// Trimmed input, which is an empty string when nothing was typed.
		return editText.getText().toString().trim();
	}

	/**
	 * 播放退出动效后关闭窗口
	 */
	public void hideWithAnimation(Context context)
	{
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotation_alpha_exit);
		// Fill-after holds the box at the last exit frame, so it does not jump back before the
		// window closes.
		animation.setFillAfter(true);
		promptLayout.startAnimation(animation);

		//0.2s后关闭窗口
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs 200 ms later on the looper of the thread that called hideWithAnimation, so
				// call that method on the main thread. The delay lets the exit animation play
				// first.
				dismiss();
			}
		}, 200);
	}
}

/*
 * Shows a full-screen payment popup built around a PayView, in one of three forms, each tied to
 * one caller's Handler type. When the PayView reports that input is finished, its password is put
 * in a Bundle under the key "password" and posted to that Handler as a Message. The popup then
 * animates out and dismisses after 200 ms. The FastPayActivity form takes the message code from
 * payType and sends it at once. The other two forms always send code 3 after 250 ms, show the
 * amount, and post code 0 when cancel is pressed.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.activity.FastPayActivity;
import com.evsalio.lequan.activity.LePayFragment;
import com.evsalio.lequan.activity.PaymentActivity;
import com.evsalio.lequan.activity.R;

public class PayPopupWindow extends PopupWindow 
{
	private PayView payView;

	private View contentView;
	/**
	 * Only the handler matching the constructor used is set; the other two stay null.
	 */
	private FastPayActivity.FastPayHandler fastPayHandler ;
	private LePayFragment.PayHandler lePayHandler ;
	private PaymentActivity.PaymentMessageHandler paymentHandler;
	/**
	 * Every constructor stores this, but only the FastPayActivity form's finish listener reads it.
	 */
	private int payType ;
	private TextView merchantView,moneyView;

	public PayPopupWindow(final Context context, FastPayActivity.FastPayHandler handler ,int payType,String password)
	{
		super(context);
		this.fastPayHandler = handler;
		this.payType = payType;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.pop_pay_window,null);
		setContentView(contentView);
		
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		update();
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		//初始化动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_down_enter);
		payView = (PayView) contentView.findViewById(R.id.pv_pop_win);
		payView.startAnimation(animation);
		// The password argument is shown as the PayView's title text.
		payView.getTitle().setText(password);

		payView.setOnFinishInput(new PayView.OnFinishInputListener() 
		{
			@Override
			public void onInputFinished() 
			{
				String pwd = payView.getPassword();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("password", pwd);
				msg.setData(bundle);
				
				// payType 1 and 2 pass through as message codes; any other value, such as 0 or 5,
				// becomes code 0.
				if(PayPopupWindow.this.payType == 1)
				{
					msg.what = 1;
				}
				else if(PayPopupWindow.this.payType == 2)
				{
					msg.what = 2;
				}
				else
				{
					msg.what = 0;
				}
				PayPopupWindow.this.fastPayHandler.sendMessage(msg);
				dismissWithAnimation(context);
			}
		});
		payView.getCancel().setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// In this form, cancel only closes the popup and posts no message to
				// fastPayHandler.
				dismissWithAnimation(context);
				
			}
		});
	}
	
	public PayPopupWindow(final Context context,PaymentActivity.PaymentMessageHandler handler,
			String merchantName,String money ,int payType,String password)
	{
		super(context);
		this.paymentHandler = handler;
		this.payType = payType;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.pop_pay_window,null);
		setContentView(contentView);
		
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		update();
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		//初始化动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_down_enter);
		payView = (PayView) contentView.findViewById(R.id.pv_pop_win);
		merchantView = (TextView)contentView.findViewById(R.id.tv_merchant_name);
		// The merchant line is made visible only in this form.
		merchantView.setVisibility(View.VISIBLE);
		merchantView.setText(merchantName);
		moneyView = (TextView)contentView.findViewById(R.id.tv_money);
		moneyView.setVisibility(View.VISIBLE);
		// The amount is appended to the HTML source, so it is parsed as markup too; for money
		// "12.50" the text shows the small label followed by 12.50.
		moneyView.setText(Html.fromHtml("<small>支付金额￥:</small>"+money));
		payView.startAnimation(animation);
		payView.getTitle().setText(password);

		payView.setOnFinishInput(new PayView.OnFinishInputListener() 
		{
			@Override
			public void onInputFinished() 
			{
				String pwd = payView.getPassword();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("password", pwd);
				msg.setData(bundle);
				
				msg.what = 3;
				// With a 250 ms delay, the message arrives about 50 ms after the popup's scheduled
				// 200 ms dismiss.
				paymentHandler.sendMessageDelayed(msg, 250);
				dismissWithAnimation(context);
			}
		});
		payView.getCancel().setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Message msg = new Message();
				msg.what = 0;
				// Code 0 carries no Bundle, which sets cancel apart from finished input, since
				// finished input always uses code 3.
				paymentHandler.sendMessage(msg);
				dismissWithAnimation(context);
			}
		});
	}

	public PayPopupWindow(final Context context,LePayFragment.PayHandler handler,
			String money ,int payType,String password)
	{
		super(context);
		this.lePayHandler = handler;
		this.payType = payType;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.pop_pay_window,null);
		setContentView(contentView);
		
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		update();
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		//初始化动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_down_enter);
		payView = (PayView) contentView.findViewById(R.id.pv_pop_win);
		moneyView = (TextView)contentView.findViewById(R.id.tv_money);
		moneyView.setVisibility(View.VISIBLE);
		moneyView.setText(Html.fromHtml("<small>支付金额￥:</small>"+money));
		payView.startAnimation(animation);
		payView.getTitle().setText(password);

		payView.setOnFinishInput(new PayView.OnFinishInputListener() 
		{
			@Override
			public void onInputFinished() 
			{
				String pwd = payView.getPassword();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("password", pwd);
				msg.setData(bundle);
				
				msg.what = 3;
				// Same 250 ms delay as the PaymentActivity form, so delivery comes after the 200
				// ms dismiss is due.
				lePayHandler.sendMessageDelayed(msg, 250);
				dismissWithAnimation(context);
			}
		});
		payView.getCancel().setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Message msg = new Message();
				msg.what = 0;
				// Code 0 with no Bundle marks cancel for this handler, apart from code 3 for
				// finished input.
				lePayHandler.sendMessage(msg);
				dismissWithAnimation(context);
			}
		});
	}
	
	/**
	 * 播放退出动效后关闭窗口
	 */
	public void dismissWithAnimation(Context context)
	{
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
		//设置动画结束时的状态
		animation.setFillAfter(true);
		// With fill-after set, the PayView stays at the exit animation's last frame until the
		// delayed dismiss.
		payView.startAnimation(animation);
		
		//0.2s后关闭窗口
		Handler handler = new Handler();
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, normally the UI thread; the 200 ms delay is fixed and not read from the animation.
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

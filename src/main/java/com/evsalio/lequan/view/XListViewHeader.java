/*
 * Pull-down header for a list, with an arrow, a hint text and a progress bar inside a container
 * whose height the owning list sets. setState moves between normal, ready-to-release and loading.
 * It turns the arrow up on entering ready, turns it back down when ready falls to normal, and
 * swaps the arrow for the progress bar while loading. The current state is stored, so a repeated
 * call with the same state does nothing.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 异步列表下拉头组件
 * 
 */
public class XListViewHeader extends LinearLayout {
	
	public final static int STATE_NORMAL = 0;	//正常状态
	public final static int STATE_READY = 1;		//释放刷新
	public final static int STATE_LOADING = 2;	//加载中

	private int state = STATE_NORMAL;

	private LinearLayout container;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintTextView;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	
	/**
	 * Milliseconds for each half-turn of the arrow.
	 */
	private final int ROTATE_DURATION = 180;

	/**
	 * 构造方法
	 * @param context 当前运行上下文
	 */
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 构造方法
	 * @param context 当前运行上下文
	 * @param attrs 属性值集合
	 */
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 初始化试图  
	 * @param context 当前运行上下文
	 */
	private void initView(Context context) {
		// The container starts at height 0, so the header shows nothing until setVisiableHeight
		// grows it; bottom gravity keeps the arrow and text against the lower edge as it grows.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);
		
		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
		
		// Both rotations turn about the arrow's own center, and fillAfter keeps the end angle, so
		// after rotateUp the arrow stays flipped until rotateDown or clearAnimation.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(ROTATE_DURATION);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(ROTATE_DURATION);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * 设置状态
	 * @param state 状态
	 * STATE_NORMAL 正常状态
	 * STATE_READY 释放刷新
	 * STATE_LOADING 加载中
	 */
	public void setState(int state) {
		// The early return keeps the arrow animation from restarting on repeated calls with the
		// same state.
		if (state == this.state) return ;
		
		if (state == STATE_LOADING)									//正在加载
		{ 
			arrowImage.clearAnimation();							//清除动画	
			arrowImage.setVisibility(View.INVISIBLE);				//不显示箭头
			progressBar.setVisibility(View.VISIBLE);				//显示加载状态
		} else {
			arrowImage.setVisibility(View.VISIBLE);					//显示箭头
			progressBar.setVisibility(View.INVISIBLE);				//不显示加载状态
		}
		
		switch(state)
		{
			case STATE_NORMAL:
				// Coming from READY the arrow turns back down; coming from LOADING its animation
				// is cleared and it reappears at its resting angle.
				if (this.state == STATE_READY)						//强制取消释放刷新
				{
					arrowImage.startAnimation(rotateDownAnimation);
				}
				if (this.state == STATE_LOADING) 					//加载中，执行清除动画
				{
					arrowImage.clearAnimation();
				}
				hintTextView.setText(R.string.xlistview_header_hint_normal);
				break;
				
			case STATE_READY:
				if (this.state != STATE_READY) 
				{
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUpAnimation);
					hintTextView.setText(R.string.xlistview_header_hint_ready);
				}
				break;
				
			case STATE_LOADING:
				hintTextView.setText(R.string.xlistview_header_hint_loading);
				break;
				
			default:
				break;
		}
		//重置状态
		this.state = state;
	}
	
	/**
	 * 设置当前可视高度
	 * @param height 可视高度
	 */
	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, so -20 fully collapses the header.
		if (height < 0) height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	/**
	 * 获取当前可视的高度
	 * @return 可视的高度
	 */
	public int getVisiableHeight() {
		// Gives the height from the last layout pass, which can lag behind a height just set
		// through setVisiableHeight.
		return container.getHeight();
	}

}
